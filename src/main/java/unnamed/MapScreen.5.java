package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Map screen: key handling, scrolling, cell selection and menu navigation.
public final class MapScreen {
	public static int mode;
	public static int selectedIndex;
	public static int selectedIndex3;
	private int cursorX;
	private int cursorY;
	private int dragX;
	private int dragY;
	public int bottomBarHeight = 0;
	public Image cursorImage;
	public Image arrowImage;
	public Image pinImage;
	public static Image arrowIcon;
	public Image checkIcon;
	public static Image cursorImage3;
	public static Image headerImage;

	private boolean needsRedraw;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_TOP = 2;
	private static final int EDGE_BOTTOM = 3;
	private int maxRowA;
	private int maxColA;
	private int maxRowB;
	private int maxColB;
	public boolean flag;
	private int scrollDirection;
	private int scrollOffsetX;
	private int scrollOffsetY;
	public GameCanvas gameCanvas;
	public RouteStep[] mapLayers;
	private String gameTitle;
	private String gameVersion;
	public MapLayer mapData;
	public String currentLabel;
	public int scrollOffset;
	public int itemCount;
	public Image[] imageFrames;
	public int[] frameIndexes;
	public int[] frameDelays;
	public int[] frameOrder;
	public int[] frameSteps;
	private boolean inMenu;
	public Vector menuItems;
	public int menuCount;
	public int menuCursor;
	public int menuTop;
	public int menuBottom;
	private boolean inSubMenu;
	public Vector subMenuItems;
	public int subCursor;
	public int subTop;
	public int subBottom;
	public int subVisible;
	public int scrollOffset2;
	private boolean showCoordinates = true;
	private String keyBuffer = "";
	public boolean confirmGprs = true;
	public int hintLevel = 0;
	public MapPoint flagA;
	public MapPoint flagB;
	public String[] menuItems2 = {"Gezme Modu", "Yol Noktalar\u0131", "\u00d6nemli Noktalar", "\u00d6l\u00e7ek", "Gezgin"};
	public int[] gridCells;
	private boolean messageVisible;
	public long lastUpdateTime;
	public static final int MODE_WAYPOINTS = 1;
	private int helpMode;
	private boolean helpOpen;
	public int targetX;
	private int[] helpSelection;
	private long keyTime;
	private int keyTimeout;
	public boolean transitionActive;
	public int transitionWidth;
	public int transitionHeight;
	private boolean selectingCell;
	private long waitStart;
	private boolean pickingCell;
	public HttpRequestThread connection;
	private Vector softKeys;
	private Vector tempVectorB;
	private Vector tempVectorC;
	private String[] helpLines;
	private boolean helpVisible;

	/**
	 * Moves the cursor 4 pixels per key press (keypad codes 4 = left, 6 = right, 2 = up, 8 = down)
	 * when the map is in free-cursor mode (selectedIndex 1). In group mode (selectedIndex 0) the
	 * press jumps to the neighbouring group instead. On levels 2 and 3, pushing past an edge loads
	 * the adjacent tile. Level 1 never scrolls.
	 */
	private void moveCursor(int direction) {
		int edge = 0;
		int offsetX = -1;
		int offsetY = -1;
		this.flag = false;
		int maxX = this.mapData.panX - 0;
		int maxY = this.mapData.panY - 0;
		// Tile coordinates are 1-based, so a tile can only be left of this one when tileX > 1.
		// offsetY is taken from the current tile, so only offsetX can stay -1 and cancel the
		// scroll.
		if (direction == 4) {
			edge = EDGE_LEFT;
			if (this.mapData.selectedIndex == 1) {
				this.cursorX -= 4;
				if (this.cursorX < 0) {
					this.cursorX = 0;
					if (this.mapData.level != 1) {
						if ((this.mapData.level == 2)
								|| (this.mapData.level == 3)) {
							if (this.mapData.tileX > 1) {
								offsetX = this.mapData.tileX - 1;
							}
							offsetY = this.mapData.tileY;
						}
						if ((offsetX != -1) && (offsetY != -1)) {
							// The new tile slides in from the side opposite the key. Moving left
							// stores EDGE_RIGHT, and stepScroll then starts the slide from a
							// negative X offset.
							this.scrollDirection = EDGE_RIGHT;
							this.flag = true;
						}
					}
				}
			}
		}
		if (direction == 6) {
			edge = EDGE_RIGHT;
			if (this.mapData.selectedIndex == 1) {
				this.cursorX += 4;
				// The right and bottom limits are panX and panY. Past them, the tile bounds are
				// maxColA/maxRowA on level 2 and maxColB/maxRowB on level 3.
				if (this.cursorX > maxX) {
					this.cursorX = maxX;
					if (this.mapData.level != 1) {
						if (this.mapData.level == 2) {
							if (this.mapData.tileX < this.maxColA) {
								offsetX = this.mapData.tileX + 1;
							}
							offsetY = this.mapData.tileY;
						} else if (this.mapData.level == 3) {
							if (this.mapData.tileX < this.maxColB) {
								offsetX = this.mapData.tileX + 1;
							}
							offsetY = this.mapData.tileY;
						}
						if ((offsetX != -1) && (offsetY != -1)) {
							this.scrollDirection = EDGE_LEFT;
							this.flag = true;
						}
					}
				}
			}
		}
		if (direction == 2) {
			edge = EDGE_TOP;
			if (this.mapData.selectedIndex == 1) {
				this.cursorY -= 4;
				if (this.cursorY < 0) {
					this.cursorY = 0;
					if (this.mapData.level != 1) {
						if ((this.mapData.level == 2)
								|| (this.mapData.level == 3)) {
							if (this.mapData.tileY > 1) {
								offsetY = this.mapData.tileY - 1;
							}
							offsetX = this.mapData.tileX;
						}
						if ((offsetX != -1) && (offsetY != -1)) {
							// Moving up stores 3 (EDGE_BOTTOM), so the new tile enters from above;
							// moving down stores 2.
							this.scrollDirection = 3;
							this.flag = true;
						}
					}
				}
			}
		}
		if (direction == 8) {
			edge = EDGE_BOTTOM;
			if (this.mapData.selectedIndex == 1) {
				this.cursorY += 4;
				if (this.cursorY > maxY) {
					this.cursorY = maxY;
					if (this.mapData.level != 1) {
						if (this.mapData.level == 2) {
							if (this.mapData.tileY < this.maxRowA) {
								offsetY = this.mapData.tileY + 1;
							}
							offsetX = this.mapData.tileX;
						} else if (this.mapData.level == 3) {
							if (this.mapData.tileY < this.maxRowB) {
								offsetY = this.mapData.tileY + 1;
							}
							offsetX = this.mapData.tileX;
						}
						if ((offsetX != -1) && (offsetY != -1)) {
							this.scrollDirection = 2;
							this.flag = true;
						}
					}
				}
			}
		}
		// If the target tile has no data, the cursor is pushed a further 4 pixels back from the
		// edge it hit, so the same press does not retry at once. No scroll starts.
		if (this.flag) {
			if (!isWalkable(this.mapData.level, offsetY, offsetX)) {
				this.flag = false;
				if (edge == 3) {
					this.cursorY -= 4;
				}
				if (edge == 2) {
					this.cursorY += 4;
				}
				if (edge == 0) {
					this.cursorX += 4;
				}
				if (edge == 1) {
					this.cursorX -= 4;
				}
				showMessage("İstediğiniz bölgenin verisi mevcut değil", 3);
				this.needsRedraw = true;
				return;
			}
			startScroll(offsetY, offsetX);
			Move.clearKey();
		} else {
			if (this.mapData.selectedIndex == 0) {
				selectGroup(findNeighbor(this.mapData.cursor, edge));
				Move.clearKey();
			}
		}
		this.needsRedraw = true;
	}

	/**
	 * A '*' (42) or '#' (35) prefix is held in helpSelection[0] together with keyTime. If no
	 * second key arrives within keyTimeout seconds, help for that prefix opens instead of a
	 * shortcut. Until then a redraw is requested every call.
	 */
	private void handleKeyInput() {
		if ((this.helpSelection[0] != -1) && (System.currentTimeMillis()
				- this.keyTime > this.keyTimeout * 1000)) {
			this.helpOpen = true;
			this.helpMode = this.helpSelection[0];
			this.needsRedraw = true;
			clearKeyState();
		} else if (this.helpSelection[0] != -1) {
			this.needsRedraw = true;
		}
		// typing 9-0-9 toggles the coordinates, 9-0-7 toggles the help text
		if ((Move.keyCode() == 0) || (Move.keyCode() == 48)
				|| (Move.keyCode() == 57) || (Move.keyCode() == 55)) {
			if (Move.keyCode() == 57) {
				if ((this.keyBuffer.equals(""))
						|| (this.keyBuffer.equals("90"))) {
					this.keyBuffer += "9";
				} else if ((!this.keyBuffer.equals("9"))
						&& (!this.keyBuffer.equals("90"))) {
					this.keyBuffer = "";
				}
			} else if (Move.keyCode() == 55) {
				if (this.keyBuffer.equals("90")) {
					this.keyBuffer += "7";
				} else if ((!this.keyBuffer.equals("9"))
						&& (!this.keyBuffer.equals("90"))) {
					this.keyBuffer = "";
				}
			} else if (Move.keyCode() == 48) {
				if (this.keyBuffer.equals("9")) {
					this.keyBuffer += "0";
				} else if ((!this.keyBuffer.equals("9"))
						&& (!this.keyBuffer.equals("90"))) {
					this.keyBuffer = "";
				}
			}
			if (this.keyBuffer.equals("909")) {
				this.showCoordinates = (!this.showCoordinates);
				this.keyBuffer = "";
				this.needsRedraw = true;
				Move.clearKey();
			} else if (this.keyBuffer.equals("907")) {
				this.helpVisible = (!this.helpVisible);
				// The help text is wrapped only when it is being shown, using the screen width
				// minus 2 pixels of margin.
				if (this.helpVisible) {
					this.helpLines = Move.wrapText(HttpRequestThread.message,
							ScreenConfig.width - 2);
				}
				this.keyBuffer = "";
				this.needsRedraw = true;
				Move.clearKey();
			}
		} else {
			this.keyBuffer = "";
		}
		// '*' or '#' followed by a digit runs a shortcut
		if (Move.keyCode() == 42) {
			clearKeyState();
			this.helpSelection[0] = 42;
			this.keyTime = System.currentTimeMillis();
			Move.clearKey();
			return;
		}
		if (Move.keyCode() == 35) {
			clearKeyState();
			this.helpSelection[0] = 35;
			this.keyTime = System.currentTimeMillis();
			Move.clearKey();
			return;
		}
		// Any non-zero key after a prefix completes the command. Unknown keys fall to the default
		// branch and just drop the prefix without consuming the key.
		if ((Move.keyCode() != 0) && (this.helpSelection[0] != -1)) {
			this.helpSelection[1] = Move.keyCode();
			handleCommandKey(this.helpSelection[0], this.helpSelection[1]);
		}
	}

	/**
	 * prefix is 42 ('*') or 35 ('#') and key is the digit's character code (48 to 57). Keys '1'
	 * and '3' act the same for both prefixes. '#' with 4 to 7 toggles gridCells[1..4], where 0
	 * means shown. The setting is saved after each toggle.
	 */
	private void handleCommandKey(int prefix, int key) {
		switch (key) {
		case 48:
			if (prefix == 42) {
				saveAndClose();
			}
			clearKeyState();
			Move.clearKey();
			return;
		case 49:
			selectCellAtCursor();
			clearKeyState();
			Move.clearKey();
			return;
		case 50:
			if (prefix == 42) {
				showHelp();
			} else if (prefix == 35) {
				if (this.mapData.selectedIndex == 0) {
					applyMapMode(1, true);
				} else {
					applyMapMode(0, true);
				}
			}
			clearKeyState();
			Move.clearKey();
			return;
		case 51:
			selectGridCell();
			clearKeyState();
			Move.clearKey();
			return;
		case 52:
			if (prefix == 42) {
				openSearch();
			} else if (prefix == 35) {
				if (this.gridCells[1] == 0) {
					this.gridCells[1] = 1;
					showMessage("Yol Noktalar\u0131n\u0131 G\u00f6sterme", 2);
				} else {
					this.gridCells[1] = 0;
					showMessage("Yol Noktalar\u0131n\u0131 G\u00f6ster", 2);
				}
				saveSettings();
			}
			clearKeyState();
			Move.clearKey();
			return;
		case 53:
			if (prefix == 42) {
				if (this.mapData.selectedIndex == 0) {
					showSelectionInfo();
				}
			} else if (prefix == 35) {
				if (this.gridCells[2] == 0) {
					this.gridCells[2] = 1;
					showMessage("\u00d6nemli Noktalar\u0131 G\u00f6sterme", 2);
				} else {
					this.gridCells[2] = 0;
					showMessage("\u00d6nemli Noktalar\u0131 G\u00f6ster", 2);
				}
				saveSettings();
			}
			clearKeyState();
			Move.clearKey();
			return;
		case 54:
			if (prefix == 42) {
				openSettings();
			} else if (prefix == 35) {
				if (this.gridCells[3] == 0) {
					this.gridCells[3] = 1;
					showMessage("\u00d6l\u00e7e\u011fi G\u00f6sterme", 2);
				} else {
					this.gridCells[3] = 0;
					showMessage("\u00d6l\u00e7e\u011fi G\u00f6ster", 2);
				}
				saveSettings();
			}
			clearKeyState();
			Move.clearKey();
			return;
		case 55:
			if (prefix == 42) {
				showTravelers();
			} else if (prefix == 35) {
				if (this.gridCells[4] == 0) {
					this.gridCells[4] = 1;
					showMessage("Gezgini G\u00f6sterme", 2);
				} else {
					this.gridCells[4] = 0;
					showMessage("Gezgini G\u00f6ster", 2);
				}
				saveSettings();
			}
			clearKeyState();
			Move.clearKey();
			return;
		case 56:
			if (prefix == 42) {
				showPointsOfInterest();
			}
			clearKeyState();
			Move.clearKey();
			return;
		case 57:
			if (prefix == 42) {
				showWaypoints();
			}
			clearKeyState();
			Move.clearKey();
			return;
		default:
			clearKeyState();
			return;
		}
	}

	private void clearKeyState() {
		this.helpSelection[0] = -1;
		this.helpSelection[1] = -1;
	}

	/**
	 * True while a drag offset, the zoom transition or a tile scroll is still running.
	 */
	private boolean isAnimating() {
		if (this.dragX == 0 && this.dragY == 0 && !this.transitionActive && !this.flag) {
			return false;
		}
		return true;
	}

	private void selectGroup(int group) {
		this.mapData.cursor = group;
		setCursorPosition(this.mapData.currentGroup().getX(), this.mapData.currentGroup().getY());
	}

	/**
	 * Places the cursor on the side where the new tile enters, a few pixels inside the edge. The
	 * cursor is only moved in free-cursor mode, after the tile has been loaded.
	 */
	private void startScroll(int row, int col) {
		int posX = this.cursorX;
		int posY = this.cursorY;
		if (this.scrollDirection == EDGE_RIGHT) {
			scrollOffsetX = 0 - ScreenConfig.width;
			posX = this.mapData.panX - 6;
			posY = this.cursorY;
		} else if (this.scrollDirection == EDGE_LEFT) {
			scrollOffsetX = ScreenConfig.width;
			posX = 2;
			posY = this.cursorY;
		} else if (this.scrollDirection == EDGE_BOTTOM) {
			scrollOffsetY = 0 - ScreenConfig.height;
			posX = this.cursorX;
			posY = this.mapData.panY - 14;
		} else if (this.scrollDirection == 2) {
			scrollOffsetY = ScreenConfig.height;
			posX = this.cursorX;
			posY = 1;
		}
		if (this.mapData.level == 2) {
			loadRegionMap(row, col);
			if (this.mapData.selectedIndex != 0) {
				setCursorPosition(posX, posY);
			}
		} else if (this.mapData.level == 3) {
			loadDetailMap(row, col);
			if (this.mapData.selectedIndex != 0) {
				setCursorPosition(posX, posY);
			}
		}
		this.messageVisible = false;
	}

	/**
	 * Each frame moves the offset 12 pixels toward 0 and ends the scroll once the translation
	 * reaches or passes 0. For example, a 176-pixel-wide screen starts at -176 and finishes after
	 * 15 frames.
	 */
	private void stepScroll(Graphics g) {
		if (this.scrollDirection == EDGE_RIGHT) {
			this.scrollOffsetX += 12;
			g.translate(this.scrollOffsetX, 0);
			if (g.getTranslateX() >= 0) {
				g.translate(0, 0);
				this.flag = false;
			}
		} else if (this.scrollDirection == EDGE_LEFT) {
			this.scrollOffsetX -= 12;
			g.translate(this.scrollOffsetX, 0);
			if (g.getTranslateX() <= 0) {
				g.translate(0, 0);
				this.flag = false;
			}
		} else if (this.scrollDirection == EDGE_BOTTOM) {
			this.scrollOffsetY += 12;
			g.translate(0, this.scrollOffsetY);
			if (g.getTranslateY() >= 0) {
				g.translate(0, 0);
				this.flag = false;
			}
		} else if (this.scrollDirection == 2) {
			this.scrollOffsetY -= 12;
			g.translate(0, this.scrollOffsetY);
			if (g.getTranslateY() <= 0) {
				g.translate(0, 0);
				this.flag = false;
			}
		}
		this.needsRedraw = true;
	}

	/**
	 * The zoom transition is a centred clip square that starts at 4 by 4 pixels.
	 */
	private void startTransition() {
		this.transitionWidth = 4;
		this.transitionHeight = 4;
		this.transitionActive = true;
	}

	/**
	 * Grows the clip 12 pixels per frame. On a 240-pixel-wide screen it goes 16, 28, … and stops
	 * after 20 frames, at 244. The clip is then reset to the whole screen.
	 */
	private void drawTransition(Graphics g) {
		this.transitionWidth += 12;
		this.transitionHeight += 12;
		if (this.transitionWidth >= ScreenConfig.width) {
			this.transitionActive = false;
			g.setClip(0, 0, ScreenConfig.width, ScreenConfig.height);
			this.needsRedraw = true;
		}
		if (this.transitionActive) {
			g.setClip(ScreenConfig.width / 2 - this.transitionWidth / 2,
					ScreenConfig.height / 2 - this.transitionHeight / 2,
					this.transitionWidth, this.transitionHeight);
			g.setColor(0);

			this.needsRedraw = true;
		}
		this.messageVisible = false;
	}

	/**
	 * Zooms in one level. It blocks until 4 seconds have passed since waitStart. Levels 1 and 2
	 * are split into 64-pixel cells, numbered from 1. For a cursor at (130, 70) this picks x = 3,
	 * y = 2.
	 */
	private void selectGridCell() {
		while (System.currentTimeMillis() - this.waitStart < 4000L) {
		}
		if (this.mapData.level == 3) {
			return;
		}
		int x = this.cursorX / 64 + 1;
		int y = this.cursorY / 64 + 1;
		Move.log("actually selected grid: [" + y + "]x[" + x + "]",
				1);

		this.selectingCell = true;
		if (this.mapData.level == 1) {
			if (!isWalkable(2, y, x)) {
				this.selectingCell = false;
				showMessage("İstediğiniz bölgenin verisi mevcut değil", 3);
				return;
			}
			loadRegionMap(y, x);

			if (this.mapData.selectedIndex == MODE_WAYPOINTS) {

				// The detail map is 8 times larger, so the position inside the cell is scaled by
				// 8: 130 % 64 = 2 becomes 16.
				setCursorPosition(this.cursorX % 64 * 8,
						this.cursorY % 64 * 8);
			}
			this.needsRedraw = true;
		} else if (this.mapData.level == 2) {
			// Each region tile holds 8 by 8 detail tiles. For region tileY 2 and cell y 3, the
			// detail row is (2 - 1) * 8 + 3 = 11.
			loadDetailMap((this.mapData.tileY - 1) * 8 + y,
					(this.mapData.tileX - 1) * 8 + x);
			if (this.mapData.selectedIndex == MODE_WAYPOINTS) {
				setCursorPosition(this.cursorX % 64 * 8,
						(this.cursorY) % 64 * 8);
			}
			this.needsRedraw = true;
		}
		this.selectingCell = false;
		startTransition();
	}

	/**
	 * Zooms out one level, the inverse of selectGridCell. For detail row 11, the region row is (11
	 * - 1) / 8 + 1 = 2 and the cell row inside it is (11 - 1) % 8 = 2. The cursor becomes cell *
	 * 64 + old position / 8.
	 */
	private void selectCellAtCursor() {
		if (this.mapData.level == 1) {
			return;
		}
		this.pickingCell = true;
		if (this.mapData.level == 3) {
			int i = (this.mapData.tileY - 1) % 8;
			int j = (this.mapData.tileX - 1) % 8;
			int mx = (this.mapData.tileY - 1) / 8 + 1;
			int my = (this.mapData.tileX - 1) / 8 + 1;
			loadRegionMap(mx, my);
			if (this.mapData.selectedIndex != 0) {
				setCursorPosition(j * 64 + this.cursorX / (8),
						i * 64 + this.cursorY / (8));
			}
			this.needsRedraw = true;
		} else if (this.mapData.level == 2) {
			int i = this.mapData.tileY - 1;
			int j = this.mapData.tileX - 1;
			// Level 1 is a single overview tile, so it is always loaded at (1, 1).
			loadOverviewMap(1, 1);
			if (this.mapData.selectedIndex != 0) {
				setCursorPosition(j * 64 + this.cursorX / (8),
						i * 64 + this.cursorY / (8));
			}
			this.needsRedraw = true;
		}
		this.pickingCell = false;
	}

	/**
	 * Key 5 activates and key 1 or 4 goes back one level. Key 6 only enters submenus, which have a
	 * code above 100. Keys 2 and 8 move the cursor, wrapping at the ends only when selectedIndex3
	 * is 1.
	 */
	private void handleMenuKeys() {
		if ((this.messageVisible) && (Move.keyCode() != 0)) {
			hideMessage();
		}
		if (Move.isPressed(5)) {
			if (this.inSubMenu) {
				activateSubMenuItem();
			} else {
				activateMenuItem();
			}
			Move.clearKey();
			return;
		}
		if (Move.isPressed(1)) {
			if (this.inSubMenu) {
				this.inSubMenu = false;
				this.tempVectorC = null;
				this.needsRedraw = true;
			} else {
				this.inMenu = false;
				this.tempVectorB = null;
				this.softKeys = null;
				this.needsRedraw = true;
			}
			Move.clearKey();
			return;
		}
		if (Move.isPressed(3)) {
			return;
		}
		if (Move.isPressed(6)) {
			if ((this.inSubMenu)
					|| (((ItemInfo) this.menuItems.elementAt(this.menuCursor)).code <= 100)) {
				return;
			}
			activateMenuItem();
			Move.clearKey();
			this.needsRedraw = true;
			return;
		}
		if (Move.isPressed(4)) {
			if (this.inSubMenu) {
				this.inSubMenu = false;
				this.tempVectorC = null;
			} else {
				this.inMenu = false;
				this.tempVectorB = null;
				this.softKeys = null;
			}
			Move.clearKey();
			this.needsRedraw = true;
			return;
		}
		if (Move.isPressed(2)) {
			if (this.inSubMenu) {
				// subVisible is the first visible submenu row. Moving above it scrolls the window
				// up by one.
				if (this.subBottom > 0) {
					if ((this.subBottom == this.subVisible)
							&& (this.subVisible > 0)) {
						this.subVisible -= 1;
						this.subBottom -= 1;
					} else {
						this.subBottom -= 1;
					}
				} else if (selectedIndex3 == 1) {
					this.subBottom = (this.subMenuItems.size() - 1);
				}
			} else if (this.menuCursor > 0) {
				if (this.menuCursor == this.menuTop) {
					this.menuTop -= 1;
					prevMenuItem();
				} else {
					prevMenuItem();
				}
			} else if (selectedIndex3 == 1) {
				this.menuCursor = (this.menuItems.size() - 1);
			}
			Move.clearKey();
			this.needsRedraw = true;
			return;
		}
		if (Move.isPressed(8)) {
			if (this.inSubMenu) {
				if (this.subBottom < this.subMenuItems.size() - 1) {
					// The window shows three rows, so moving down from the third visible row
					// scrolls it by one.
					if (this.subBottom - this.subVisible == 2) {
						this.subVisible += 1;
						this.subBottom += 1;
					} else {
						this.subBottom += 1;
					}
				} else if (selectedIndex3 == 1) {
					this.subBottom = 0;
				}
			} else if (this.menuCursor < this.menuItems.size() - 1) {
				if (this.menuCursor - this.menuTop == 2) {
					this.menuTop += 1;
					nextMenuItem();
				} else {
					nextMenuItem();
				}
			} else if (selectedIndex3 == 1) {
				this.menuCursor = 0;
			}
			Move.clearKey();
			this.needsRedraw = true;
		}
	}

	/**
	 * Skips inactive entries, wrapping at either end. At least one entry in menuItems must be
	 * active, or this never returns.
	 */
	private void prevMenuItem() {
		do {
			this.menuCursor -= 1;
			if (this.menuCursor < 0) {
				this.menuCursor = (this.menuItems.size() - 1);
			}
		} while (!((ItemInfo) this.menuItems.elementAt(this.menuCursor)).active);
	}

	private void nextMenuItem() {
		do {
			this.menuCursor += 1;
			if (this.menuCursor > this.menuItems.size() - 1) {
				this.menuCursor = 0;
			}
		} while (!((ItemInfo) this.menuItems.elementAt(this.menuCursor)).active);
	}

	private void enterMainMenu() {
		buildMainMenu();
		if (selectedIndex3 == 1) {
			addExtraMenuItems();
		}
		this.menuCursor = 0;
		this.inMenu = true;
	}

	private void enterSubMenu() {
		buildSubMenu();
		addSubMenuItems();
		this.subBottom = 0;
		this.inSubMenu = true;
	}

	/**
	 * Inactive entries do nothing. Codes above 100 open a submenu and keep the menu open; every
	 * other code closes the menu and drops its temporary vectors.
	 */
	private void activateMenuItem() {
		if (!((ItemInfo) this.menuItems.elementAt(this.menuCursor)).active) {
			return;
		}
		int id = ((ItemInfo) this.menuItems.elementAt(this.menuCursor)).code;
		if (id == -1) {
			saveAndClose();
		} else if (id == -2) {
			showExitPrompt();
		} else if (id == 3) {
			selectGridCell();
		} else if (id == 1) {
			selectCellAtCursor();
		} else if (id == 8) {
			showSelectionInfo();
		} else if (id == 20) {
			openSearch();
		} else if (id == 15) {
			storePosition(this.mapData.level, this.mapData.tileY,
					this.mapData.tileX, this.cursorX, this.cursorY);
		} else if (id == 16) {
			showAbout();
		} else if (id == 17) {
			toggleLegend();
			this.needsRedraw = true;
			Move.clearKey();
		} else if (id == 18) {
			showHelp();
		} else if (id > 100) {
			enterSubMenu();
		}
		if (!this.inSubMenu) {
			this.inMenu = false;
			this.tempVectorB = null;
			this.softKeys = null;
		}
		this.needsRedraw = true;
	}

	/**
	 * Every submenu action closes both the submenu and the main menu.
	 */
	private void activateSubMenuItem() {
		int subID = ((ItemInfo) this.subMenuItems.elementAt(this.subBottom)).code;
		if (subID == 4) {
			showTravelers();
		} else if (subID == 10) {
			showWaypoints();
		} else if (subID == 19) {
			showPointsOfInterest();
		} else if (subID == 9) {
			enableFreeCursor();
			this.mapData.selectedIndex = 1;
		} else if (subID == 14) {
			if (this.mapData.level == 3) {
				this.mapData.clearMarks();
			} else {
				this.mapData.removeMarked();
			}
			refreshMap();
		} else if (subID == 11) {
			showAbout();
		} else if (subID == 12) {
			openSettings();
		} else if (subID == 13) {
			Move.setScreen(10);
			// The request is identified as title@version and runs on its own thread while the
			// connecting screen is shown.
			this.connection = new HttpRequestThread(this,
					this.gameTitle + "@" + this.gameVersion, 15);
			this.connection.start();
			showConnectingScreen();
		} else if (subID == 20) {
			openSearch();
		} else if (subID == 21) {
			showShareScreen();
		}
		this.inSubMenu = false;
		this.inMenu = false;
		this.tempVectorB = null;
		this.tempVectorC = null;
		this.needsRedraw = true;
		this.softKeys = null;
	}

	public final MIDlet getMidlet() {
		return this.gameCanvas.getMidlet();
	}

	public final GameCanvas getGameHost() {
		return this.gameCanvas.getSetupCanvas();
	}
}
