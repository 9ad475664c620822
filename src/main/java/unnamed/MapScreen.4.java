package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen {

	public static int mode;
	public static int selectedIndex;

	private int mapX;
	private int mapY;
	public int bottomBarHeight = 0;
	private int headerHeight;

	public Image cursorImage;
	public Image cursorLabel;
	public static Image arrowIcon;
	public static Image flagImageB;
	public Image arrowLeftImage;
	public Image arrowRightImage;
	public Image checkImage;
	private Image pointerIcon;
	private Image scrollIcon;
	private Image toolIcon;
	public static Image cursorImage2;
	public static Image typeIcon;
	private Image typeIconEight;
	private Image typeIconThree;
	private Image typeIconOne;
	private Image badgeThree;
	private Image badgeOne;
	private Image markIcon;
	private Image badgeFour;
	private Image badgeSeventeen;
	public Image checkIcon;
	private Image halo;
	public static Image cursorImage3;
	private Image keyIcon;
	private Image bufferImage;
	private Image okIcon;
	private Image[] keyIcons;
	private Image routeDot;
	private Image routeDotSelected;
	public static Image headerImage;

	private boolean needsRedraw;
	private boolean showAllPoints;
	private boolean includeInactive;
	public boolean flag;
	public MapCanvas canvas;
	private RouteParser routeParser;
	public RoutePoint[] mapLayers;
	public int currentScreen;
	private int selectedRouteIndex;
	public MapData mapData;

	// map tiles and their positions and sizes
	public Image[] imageFrames;
	public int[] frameIndexes;
	public int[] frameDelays;
	public int[] frameOrder;
	public int[] frameSteps;

	private boolean inMenu;
	public Vector menuItems;
	public int menuCount;
	public int menuItemWidth;
	public int modeMap = 1;
	public int modeLandmark = 2;
	public int itemColor = 0;
	public int menuCursor;
	public int menuTop;
	public int menuBottom;

	private boolean inSubMenu;
	public Vector subMenuItems;
	public int subCursor;
	public int subTop;
	public int subBottom;
	public int scrollOffset2;
	public int menuDepth = 0;

	public MapPoint flagA;
	public MapPoint flagB;

	private boolean messageVisible;
	private int[] helpSelection;
	private long keyTime;
	private int keyTimeout;
	public boolean transitionActive;

	public Vector routeStops;
	public MapPoint currentLocation;
	public Vector favorites;

	private ButtonArea leftArrowArea;
	private ButtonArea rightArrowArea;
	private Vector pointerAreas;
	private boolean repeatPending;
	private int repeatKey;
	private Vector softKeys;
	private Vector tempVectorB;
	private Vector tempVectorC;

	private void drawBottomBar(Graphics g) {
		StringUtil.selectFont(1);
		g.setFont(ScreenConfig.font);
		if (!this.inMenu) {
			if (this.mapData.selectedIndex == 0) {
				if (this.rectsOverlap(0 + this.arrowLeftImage.getWidth(), ScreenConfig.height - this.arrowLeftImage.getHeight(), this.arrowLeftImage.getWidth(), this.arrowLeftImage.getHeight(), this.mapData.getCursorPoi().getX() + this.mapX, this.mapData.getCursorPoi().getY() + this.headerHeight + this.mapY, 12, 12)) {
				}
			}
			else {
				this.arrowLeftImage.getWidth();
				this.arrowLeftImage.getHeight();
				this.arrowLeftImage.getWidth();
				this.arrowLeftImage.getHeight();
			}

			g.drawImage(this.arrowLeftImage, 0, ScreenConfig.height - this.arrowLeftImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			// The arrow hit areas are built on the first draw only. Later changes to screen size
			// or images do not move them.
			if (this.leftArrowArea == null) {
				this.leftArrowArea = new ButtonArea(0, ScreenConfig.height - this.arrowLeftImage.getHeight(), this.arrowLeftImage.getWidth(), this.arrowLeftImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			g.drawImage(this.arrowRightImage, ScreenConfig.width - 1, ScreenConfig.height - 1, Graphics.RIGHT | Graphics.BOTTOM);
			if (this.rightArrowArea == null) {
				this.rightArrowArea = new ButtonArea(ScreenConfig.width - 1, ScreenConfig.height - 1, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
			}
			// a pressed key is shown for a few seconds
			if (this.helpSelection[0] != -1 && System.currentTimeMillis() - this.keyTime <= this.keyTimeout * 1000) {
				if (this.helpSelection[0] == 35) {
					g.drawImage(this.keyIcon, ScreenConfig.width / 2 - this.keyIcon.getWidth(), ScreenConfig.height - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
				}
				else {
					g.drawImage(this.bufferImage, ScreenConfig.width / 2 - this.keyIcon.getWidth(), ScreenConfig.height - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
				}
				g.drawImage(this.okIcon, ScreenConfig.width / 2, ScreenConfig.height - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
				// Directional touch areas are dropped while the key hint is shown, so touches
				// there do nothing until the bar is rebuilt.
				this.pointerAreas = null;
			}
			else {
				// Without pointer support the centre icon follows the type of the first menu item,
				// so menuItems must hold at least one element here.
				if (!((Canvas)this.getGameHost()).hasPointerEvents()) {
					this.resetSelection();
					int j = ((ItemInfo)this.menuItems.elementAt(0)).type;

					this.pointerAreas = null;

					if (j == 8) {
						g.drawImage(this.typeIconEight, ScreenConfig.width / 2, ScreenConfig.height, Graphics.HCENTER | Graphics.BOTTOM);
					}
					else if (j == 3) {
						g.drawImage(this.typeIconThree, ScreenConfig.width / 2, ScreenConfig.height, Graphics.HCENTER | Graphics.BOTTOM);
					}
					else if (j == 1) {
						g.drawImage(this.typeIconOne, ScreenConfig.width / 2, ScreenConfig.height, Graphics.HCENTER | Graphics.BOTTOM);
					}
				}
				else {
					g.drawImage(this.toolIcon, ScreenConfig.width / 2, ScreenConfig.height, Graphics.HCENTER | Graphics.BOTTOM);
					// touch areas of the four directions
					this.pointerAreas = new Vector();
					this.pointerAreas.addElement(new ButtonArea(ScreenConfig.width / 2 - 4, ScreenConfig.height - this.toolIcon.getHeight(), 8, 8, Graphics.LEFT | Graphics.TOP));
					this.pointerAreas.addElement(new ButtonArea(ScreenConfig.width / 2 - 4, ScreenConfig.height - 8, 8, 8, Graphics.LEFT | Graphics.TOP));
					this.pointerAreas.addElement(new ButtonArea(ScreenConfig.width / 2 - this.toolIcon.getWidth() / 2, ScreenConfig.height - this.toolIcon.getHeight() / 2 - 4, 8, 8, Graphics.LEFT | Graphics.TOP));
					this.pointerAreas.addElement(new ButtonArea(ScreenConfig.width / 2 + 4, ScreenConfig.height - this.toolIcon.getHeight() / 2 - 4, 8, 8, Graphics.LEFT | Graphics.TOP));
				}
				if (this.mapData.dirty) {
					g.drawImage(this.scrollIcon, ScreenConfig.width - this.arrowRightImage.getWidth() - 3, ScreenConfig.height - 3, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
			// Screens 1 and 2 show the same centre label, and neither shows it in mode 2.
			if (this.currentScreen == 1 && mode != 2) {
				StringUtil.drawString(g, "Se\u00e7", ScreenConfig.width / 2, ScreenConfig.height - 3, Graphics.HCENTER | Graphics.BOTTOM);
			}
			else if (this.currentScreen == 2 && mode != 2) {
				StringUtil.drawString(g, "Se\u00e7", ScreenConfig.width / 2, ScreenConfig.height - 3, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	private void drawMenu(Graphics g) {
		// The menu is clipped to a strip menuCount + 5 pixels tall, sitting directly on top of the
		// bottom bar.
		g.setClip(0, ScreenConfig.height - bottomBarHeight - (menuCount + 5), ScreenConfig.width, (menuCount + 5));
		g.drawImage(cursorImage, (menuBottom - (cursorImage.getWidth() - menuItemWidth)), (ScreenConfig.height - bottomBarHeight) - (menuCount + 5), Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < menuItems.size(); i++) {
			ItemInfo menuItem;
			menuItem = (ItemInfo)this.menuItems.elementAt(i);
			g.setColor(this.itemColor);
			if (!menuItem.active) {
				g.setColor(14737523);
			}
			if (this.menuCursor == i) {
				g.setColor(12044759);
				// Row i starts at the strip top plus modeMap plus i times (lineHeight + modeMap).
				// With lineHeight 12 and modeMap 1, row 2 starts 1 + 2 * 13 = 27 pixels down.
				g.fillRect(menuBottom, ScreenConfig.height - bottomBarHeight - menuCount + this.modeMap + i * (StringUtil.lineHeight() + this.modeMap), this.menuItemWidth - this.modeLandmark - 2, StringUtil.lineHeight());
			}
			if (this.tempVectorB == null) {
				this.tempVectorB = new Vector();
			}
			// Hit areas are appended only while fewer than the item count exist. After the first
			// full draw they are kept as they were, even if the cursor moves or the rows shift.
			if (this.tempVectorB != null && this.tempVectorB.size() < this.menuItems.size()) {
				this.tempVectorB.addElement(new ButtonArea(menuBottom, ScreenConfig.height - bottomBarHeight - menuCount + this.modeMap + i * (StringUtil.lineHeight() + this.modeMap), this.menuItemWidth - this.modeLandmark, StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP));
			}
			// Same row origin as the highlight and the hit area above. All three must stay in step
			// or taps will miss the rows that are drawn.
			int menuItemPosY = ScreenConfig.height - bottomBarHeight - menuCount + this.modeMap + i * (StringUtil.lineHeight() + this.modeMap);
			if (menuItem.type == 0) {
				// separator line
				g.setColor(12236470);
				g.drawLine(menuBottom + modeLandmark, menuItemPosY + StringUtil.lineHeight() / 2, menuBottom + menuItemWidth - (2 * modeLandmark), menuItemPosY + StringUtil.lineHeight() / 2);
			}
			else {
				g.setColor(0xFF);
				StringUtil.selectFont(2);
				StringUtil.drawString(g, menuItem.color, menuBottom + modeLandmark, menuItemPosY, Graphics.LEFT | Graphics.TOP);
			}
			if (menuItem.marked) {
				g.drawImage(this.markIcon, menuBottom + menuItemWidth - modeLandmark, menuItemPosY + StringUtil.lineHeight() / 2 - this.markIcon.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.type == 4) {
				g.drawImage(this.badgeFour, menuBottom + menuItemWidth - modeLandmark, menuItemPosY + StringUtil.lineHeight() / 2 - this.badgeFour.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.type == 8) {
				// The vertical centring uses the height of badgeFour for every badge. Badges of
				// another height therefore sit off centre.
				g.drawImage(this.checkIcon, menuBottom + menuItemWidth - modeLandmark, menuItemPosY + StringUtil.lineHeight() / 2 - this.badgeFour.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.type == 3) {
				g.drawImage(this.badgeThree, menuBottom + menuItemWidth - modeLandmark, menuItemPosY + StringUtil.lineHeight() / 2 - this.badgeFour.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.type == 1) {
				g.drawImage(this.badgeOne, menuBottom + menuItemWidth - modeLandmark, menuItemPosY + StringUtil.lineHeight() / 2 - this.badgeFour.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.type == 17) {
				g.drawImage(this.badgeSeventeen, menuBottom + menuItemWidth - modeLandmark, menuItemPosY + StringUtil.lineHeight() / 2 - this.badgeFour.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
		}

		g.setClip(0, 0, ScreenConfig.width, ScreenConfig.height);
		g.drawImage(this.checkImage, 0, ScreenConfig.height - this.bottomBarHeight, Graphics.LEFT | Graphics.TOP);
		g.setFont(ScreenConfig.font);

		StringUtil.selectFont(1);
		StringUtil.drawString(g, "Kapat", 1, ScreenConfig.height - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		StringUtil.drawString(g, "Se\u00e7", ScreenConfig.width / 2, ScreenConfig.height - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

		if (this.softKeys == null) {
			this.softKeys = new Vector();
			this.softKeys.addElement(new ButtonArea(1, ScreenConfig.height - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.stringWidth("Kapat"), StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP));
			this.softKeys.addElement(new ButtonArea(ScreenConfig.width / 2, ScreenConfig.height - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.stringWidth("Se\u00e7"), StringUtil.lineHeight(), Graphics.HCENTER | Graphics.TOP));
			// The null third entry fills index 2, so the soft key positions keep their slots.
			this.softKeys.addElement(null);
		}

		int i2;
		if (!this.inSubMenu) {
			// mapCode returns -1 when the item type has no key shortcut, and then no hint is
			// drawn. Otherwise the result indexes keyIcons.
			i2 = ItemInfo.mapCode(((ItemInfo)this.menuItems.elementAt(this.menuCursor)).type);
		}
		else {
			i2 = ItemInfo.mapCode(((ItemInfo)this.subMenuItems.elementAt(this.subBottom)).type);
		}
		if (i2 != -1) {
			g.drawImage(this.bufferImage, ScreenConfig.width - bufferImage.getWidth() * 2, ScreenConfig.height - bottomBarHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			g.drawImage(this.keyIcons[i2], ScreenConfig.width - bufferImage.getWidth(), ScreenConfig.height - bottomBarHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	private void drawSubMenu(Graphics g) {
		// The submenu is anchored to the row below the menu cursor, using the same row formula as
		// drawMenu.
		int i = ScreenConfig.height - this.bottomBarHeight - this.menuCount + this.modeMap + (this.menuCursor + 1) * (StringUtil.lineHeight() + this.modeMap);
		int i2 = i + 2;
		// The clip adds 2 pixels of slack on each side of the submenu box.
		g.setClip(menuBottom + menuItemWidth - scrollOffset2, i2 - subCursor - 2, subTop + 4, subCursor + 4);
		g.drawImage(cursorImage, menuBottom + menuItemWidth - scrollOffset2 + modeLandmark - (cursorImage.getWidth() - subTop), (i2 - subCursor) - 2, Graphics.LEFT | Graphics.TOP);
		for (int i3 = 0; i3 < this.subMenuItems.size(); ++i3) {
			g.setColor(this.itemColor);
			if (!((ItemInfo)this.subMenuItems.elementAt(i3)).active) {
				g.setColor(14737523);
			}
			if (this.subBottom == i3) {
				g.setColor(12044759);
				g.fillRect(menuBottom + menuItemWidth - scrollOffset2, i2 - subCursor + modeMap + i3 * (StringUtil.lineHeight() + modeMap), subTop - 2, StringUtil.lineHeight());
			}
			if (tempVectorC == null) {
				tempVectorC = new Vector();
			}
			if (tempVectorC != null && tempVectorC.size() < subMenuItems.size()) {
				tempVectorC.addElement(new ButtonArea(menuBottom + menuItemWidth - scrollOffset2, i2 - subCursor + modeMap + i3 * (StringUtil.lineHeight() + modeMap), subTop, StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP));
			}
			String str = ((ItemInfo)this.subMenuItems.elementAt(i3)).color;
			StringUtil.selectFont(2);
			StringUtil.drawString(g, str, menuBottom + menuItemWidth - scrollOffset2 + modeLandmark, i2 - subCursor + modeMap + i3 * (StringUtil.lineHeight() + modeMap), Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, ScreenConfig.width, ScreenConfig.height);
	}

	private void drawMapTiles(Graphics g) {
		// Only level 1 uses bitmap tiles. Levels 2 and 3 start from a flat fill, and drawPaths
		// draws the vector outlines on top of it.
		if (this.mapData.level == 1) {
			this.loadVisibleTiles();
			// loadVisibleTiles sets tiles outside the view to null, so the null check here skips
			// them.
			for (int i = 0; i < this.imageFrames.length; i++) {
				if (this.imageFrames[i] != null) {
					g.drawImage(this.imageFrames[i], this.frameIndexes[i] + this.mapX, this.headerHeight + this.frameDelays[i] + this.mapY, Graphics.LEFT | Graphics.TOP);
				}
			}
		} else if (this.mapData.level == 2) {
			g.setColor(13544109);
			g.fillRect(0, 0, ScreenConfig.width, ScreenConfig.height);
		} else if (this.mapData.level == 3) {
			g.setColor(13544109);
			g.fillRect(0, 0, ScreenConfig.width, ScreenConfig.height);
		}
	}

	private void drawBackdrop(Graphics g) {
		if (((Canvas)this.getGameHost()).hasPointerEvents()) {
			// The fill is a fixed 640x480 area. It is only painted on touch hosts with equal x and
			// y, or on screens larger than 512 in either direction.
			if (getGameHost().x == getGameHost().y || ScreenConfig.width > 512 || ScreenConfig.height > 512) {
				g.setColor(2329812);
				g.fillRect(0, 0, 640, 480);
			}
		}
	}

	private void drawBorder(Graphics g) {
		// Screens 220 pixels tall or less lose their margin for good, because the shared
		// ScreenConfig value is changed here.
		if (ScreenConfig.height <= 220) {
			ScreenConfig.margin = 0;
		}
		g.setClip(ScreenConfig.margin, ScreenConfig.margin, ScreenConfig.width - 2 * ScreenConfig.margin, ScreenConfig.height - this.bottomBarHeight - 2 * ScreenConfig.margin);
		g.setColor(0xFFFFFF);
		g.fillRect(ScreenConfig.margin, ScreenConfig.margin, ScreenConfig.width - 2 * ScreenConfig.margin, ScreenConfig.height - this.bottomBarHeight - 2 * ScreenConfig.margin);
		g.setColor(0x155284);
		g.drawRect(ScreenConfig.margin, ScreenConfig.margin, ScreenConfig.width - 2 * ScreenConfig.margin - 1, ScreenConfig.height - this.bottomBarHeight - 2 * ScreenConfig.margin - 1);
	}

	private void loadVisibleTiles() {
		for (int abc = 0; abc < imageFrames.length; abc++) {
			if (this.isInView(this.mapX + this.frameIndexes[abc], this.headerHeight + this.mapY + this.frameDelays[abc], this.frameOrder[abc], this.frameSteps[abc])) {
				if (this.imageFrames[abc] == null) {
					// File names are one-based and padded to two digits. Index 0 loads map_01.png
					// and index 9 loads map_10.png. Indexes of 99 and above give three-digit
					// names.
					if ((abc + 1) < 10)
						imageFrames[abc] = StringUtil.loadImage("/map/map_0" + (abc + 1) + ".png");
					else
						imageFrames[abc] = StringUtil.loadImage("/map/map_" + (abc + 1) + ".png");
				}
			}
			else {
				// tiles out of view are released
				imageFrames[abc] = null;
			}
		}
	}

	/**
	 * A rectangle that only touches the left or top edge counts as out of view. Because of that,
	 * its tile is released.
	 */
	private boolean isInView(int x, int y, int width, int height) {
		if (x + width <= 0)
			return false;
		if (x > 0 + ScreenConfig.width)
			return false;

		if (y + height <= this.headerHeight)
			return false;
		// This reduces to y > ScreenConfig.height. The header is added and then subtracted again.
		if (y > this.headerHeight + (ScreenConfig.height - this.headerHeight))
			return false;

		return true;
	}

	private void drawPaths(Graphics g) {

		if (this.mapData.places != null) {
			int length0 = this.mapData.places.length;
			for (int i = 0; i < length0; i++) {

				CoordPath path = this.mapData.places[i];
				int layerSize = path.layer;
				// A layer value outside 0 to 3 keeps the colour left over from the previous path.
				if (this.mapData.level == 2) {
					if (layerSize == 0) {
						g.setColor(11426053);
					}
					if (layerSize == 1) {
						g.setColor(16776142);
					}
					if (layerSize == 2) {
						g.setColor(16777215); // #ffffff
					}
					if (layerSize == 3) {
						g.setColor(19880);
					}
				} else if (this.mapData.level == 3) {
					if (layerSize == 0) {
						g.setColor(16776142);
					}
					if (layerSize == 1) {
						g.setColor(16776142);
					}
					if (layerSize == 2) {
						g.setColor(16777215); // #ffffff
					}
					if (layerSize == 3) {
						g.setColor(19880);
					}
				}

				int size3 = path.xs.size();
				for (int j = 0; j < size3; j++) {
					// Each point except the last draws a segment to the next one. The last point
					// only closes the outline, and only for level 3 layer 0.
					if (j + 1 <= size3 - 1) {
						int x1 = ((Integer) path.xs.elementAt(j)).intValue();
						int y1 = ((Integer) path.ys.elementAt(j)).intValue();
						int x2 = ((Integer) path.xs.elementAt(j + 1)).intValue();
						int y2 = ((Integer) path.ys.elementAt(j + 1)).intValue();
						g.drawLine(x1 + this.mapX, y1 + this.headerHeight + this.mapY, x2 + this.mapX, y2 + this.headerHeight + this.mapY);
						// The same segment is drawn again one pixel down and right, which makes
						// the line two pixels thick.
						if (this.mapData.level == 3 && (layerSize == 0 || layerSize == 1)) {
							g.drawLine(x1 + this.mapX + 1, y1 + this.headerHeight + this.mapY + 1, x2 + this.mapX + 1, y2 + this.headerHeight + this.mapY + 1);
						}
						if (this.mapData.level == 2 && (layerSize == 3)) {
							g.drawLine(x1 + this.mapX + 1, y1 + this.headerHeight + this.mapY + 1, x2 + this.mapX + 1, y2 + this.headerHeight + this.mapY + 1);
						}
					} else {
						// closes the outline back to its first point
						if (this.mapData.level == 3 && layerSize == 0) {
							int x1 = ((Integer) path.xs.elementAt(j)).intValue();
							int y1 = ((Integer) path.ys.elementAt(j)).intValue();
							int x2 = ((Integer) path.xs.elementAt(0)).intValue();
							int y2 = ((Integer) path.ys.elementAt(0)).intValue();
							g.drawLine(x1 + this.mapX, y1 + this.headerHeight + this.mapY, x2 + this.mapX, y2 + this.headerHeight + this.mapY);
							g.drawLine(x1 + this.mapX + 1, y1 + this.headerHeight + this.mapY + 1, x2 + this.mapX + 1, y2 + this.headerHeight + this.mapY + 1);
						}
					}
				}
			}
		} else {
			if (this.mapData.level != 1) {
				g.setColor(0xD7BBBD);
				// With no vector places, a 4x4 grid of 128-pixel cells is drawn. The vertical
				// lines start at headerHeight without mapY, so only their far end scrolls.
				for (int i = 0; i < 4; i++) {
					g.drawLine(0 + this.mapX, this.headerHeight + (i * 128) + this.mapY, 128 * 4 + this.mapX, this.headerHeight + (i * 128) + this.mapY);
					g.drawLine(0 + (i * 128) + this.mapX, this.headerHeight, (i * 128) + this.mapX, this.headerHeight + 128 * 4 + this.mapY);
				}
			}
		}

		if (this.routeParser != null) {
			g.setColor(0xFF0000);
			if (this.mapLayers != null) {
				for (int i = 0; i < this.mapLayers.length; i++) {
					// The route is drawn as an open polyline of consecutive points, two pixels
					// thick. A single point draws nothing.
					if (i + 1 < this.mapLayers.length) {
						int x1 = this.mapLayers[i].x;
						int y1 = this.mapLayers[i].y;
						int x2 = this.mapLayers[i + 1].x;
						int y2 = this.mapLayers[i + 1].y;
						g.drawLine(x1 + this.mapX, this.headerHeight + y1 + this.mapY, x2 + this.mapX, this.headerHeight + y2 + this.mapY);
						g.drawLine(x1 + this.mapX + 1, this.headerHeight + y1 + this.mapY + 1, x2 + this.mapX + 1, this.headerHeight + y2 + this.mapY + 1);
					}
				}
			}
		}

	}

	private void drawSprites(Graphics g) {
		int mapSpriteITEMx = 0;
		int mapSpriteITEMy = 0;
		if (this.mapData.pois != null) {
			MapPoint point = null;
			if (this.routeStops != null && this.routeStops.size() > 0) {
				// point stays null when there are no route stops. The highlighted branch below
				// dereferences it, so a highlighted POI requires a non-empty routeStops.
				point = (MapPoint)this.routeStops.elementAt(this.selectedRouteIndex);
			}
			int iconType = -1;
			for (int i = 0; i < this.mapData.pois.size(); i++) {
				MapPoint poi = (MapPoint)this.mapData.pois.elementAt(i);
				short iconindex = poi.iconIndex;
				short group = poi.group;
				// The overlap test places the icon box at the POI position as its top-left corner,
				// while the icon itself is drawn centred on that position.
				if (this.rectsOverlap(poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY, MapPoint.iconFor(group, iconindex).getWidth(), MapPoint.iconFor(group, iconindex).getHeight(), 0, 0, ScreenConfig.width, ScreenConfig.height)) {
					// Group 1 shows only with includeInactive, and group 0 only with
					// showAllPoints. Selected or highlighted points always pass.
					if ((group == 1 && this.includeInactive) || (group == 0 && this.showAllPoints) || poi.selected || poi.highlighted) {
						// A selected group 1 point that is not highlighted gets no icon here, but
						// it still gets its label below.
						if (group != 1 || !poi.selected || poi.highlighted) {
							if (this.mapData.selectedIndex == 0 && i == this.mapData.cursor) {
								// the cursor point is drawn last, above the others
								iconType = i;
							}
							else {
								g.drawImage(MapPoint.iconFor(group, iconindex), poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY, Graphics.HCENTER | Graphics.VCENTER);
							}
						}
						if (poi.highlighted) {
							if (point.name.equals(poi.name) && point.worldX == poi.worldX && point.worldY == poi.worldY) {
								g.drawImage(this.routeDotSelected, poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY - MapPoint.iconFor(group, iconindex).getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
							}
							else {
								g.drawImage(this.routeDot, poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY - MapPoint.iconFor(group, iconindex).getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
							}
						}

						// Selected group 1 points get their raw name centred on the point. The
						// three listed group 0 icon indexes get a formatted label above the icon.
						// No label is drawn during a transition or while flag is set.
						if ((group == 1 && poi.selected) || (group == 0 && iconindex == 117) || (group == 0 && iconindex == 35) || (group == 0 && iconindex == 125)) {
							if (!this.transitionActive && !this.flag) {
								if ((group == 0 && iconindex == 117) || (group == 0 && iconindex == 35) || (group == 0 && iconindex == 125)) {
									StringUtil.drawLabel(g, StringUtil.formatLabel(poi.name), poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY - MapPoint.iconFor(group, iconindex).getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM, poi.poiType, this.headerHeight);
								}
								else {
									StringUtil.drawLabel(g, poi.name, poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY, Graphics.HCENTER | Graphics.VCENTER, poi.poiType, this.headerHeight);
								}
							}
						}

						// If the cursor POI is filtered out or off screen, these stay 0,0, and the
						// pointer is drawn in the top-left corner.
						if (i == this.mapData.cursor && this.mapData.selectedIndex == 0) {
							mapSpriteITEMx = poi.getX() + this.mapX - 3;
							mapSpriteITEMy = this.headerHeight + poi.getY() + this.mapY;
						}

					}
				}
			}
			if (this.mapData.selectedIndex == 0) {

				// Only set when the cursor POI passed every filter above. It is redrawn from
				// getCursorPoi, which is expected to be the POI at mapData.cursor.
				if (iconType != -1) {
					MapPoint cursorPoi = mapData.getCursorPoi();
					g.drawImage(MapPoint.iconFor(cursorPoi.group, cursorPoi.iconIndex), cursorPoi.getX() + mapX, this.headerHeight + cursorPoi.getY() + this.mapY, Graphics.HCENTER | Graphics.VCENTER);
				}

				g.drawImage(this.pointerIcon, mapSpriteITEMx, mapSpriteITEMy, Graphics.LEFT | Graphics.TOP);
			}
		}

		if (this.favorites != null) {
			for (int i = 0; i < this.favorites.size(); i++) {
				FavoriteEntry favoriteEntry = (FavoriteEntry)this.favorites.elementAt(i);
				int[] array3 = favoriteEntry.getCoords(this.mapData.level);
				int[] array4 = favoriteEntry.getCells(this.mapData.level);
				// The coordinate order is crossed: element 0 is compared to tileY and element 1 to
				// tileX. The flags below follow the same rule.
				if (array3[0] == this.mapData.tileY && array3[1] == this.mapData.tileX) {
					g.drawImage(headerImage, array4[0] + this.mapX, this.headerHeight + array4[1] + this.mapY, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}

		if (this.currentLocation != null) {
			// This maps a one-based grid cell to a one-based level 2 tile, eight cells per tile.
			// Cells 1 to 8 give tile 1 and cell 9 gives tile 2.
			int cgridandlevel = (this.currentLocation.gridX - 1) / 8 + 1;
			int rgridandlevel = (this.currentLocation.gridY - 1) / 8 + 1;

			// Level 1 always shows the location. Level 2 needs the matching tile, and level 3
			// needs the exact grid cell, compared crosswise as above.
			if ((this.mapData.level == 1) || (this.mapData.level == 2 && cgridandlevel == this.mapData.tileY && rgridandlevel == this.mapData.tileX) || (this.mapData.level == 3 && this.currentLocation.gridX == this.mapData.tileY && this.currentLocation.gridY == this.mapData.tileX)) {
				int x;
				int y;
				if (this.mapData.level == 1) {
					x = this.currentLocation.level1X;
					y = this.currentLocation.level1Y;
				} else if (this.mapData.level == 2) {
					x = this.currentLocation.level2X;
					y = this.currentLocation.level2Y;
				} else {
					x = this.currentLocation.getX();
					y = this.currentLocation.getY();
				}

				g.drawImage(cursorImage3, x + this.mapX, this.headerHeight + y + this.mapY, Graphics.HCENTER | Graphics.VCENTER);

				if (this.mapData.level == 2 && halo != null) {
					g.drawImage(this.halo, x + this.mapX - halo.getWidth() / 2, this.headerHeight + y + this.mapY - halo.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		// Route flags are hidden on screen 0. Each flag shows only when it lies in the tile
		// currently displayed.
		if (this.currentScreen != 0) {
			if (this.flagA != null) {
				int[] array5 = this.flagA.getCoords(this.mapData.level);
				int[] array6 = this.flagA.getCells(this.mapData.level);
				if (array5[0] == this.mapData.tileY && array5[1] == this.mapData.tileX) {
					g.drawImage(arrowIcon, array6[0] + this.mapX, this.headerHeight + array6[1] + this.mapY, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
			if (this.flagB != null) {
				int[] array7 = this.flagB.getCoords(this.mapData.level);
				int[] array8 = this.flagB.getCells(this.mapData.level);
				if (array7[0] == this.mapData.tileY && array7[1] == this.mapData.tileX) {
					g.drawImage(flagImageB, array8[0] + this.mapX, this.headerHeight + array8[1] + this.mapY, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}
	}

	private void handleInput() {
		// Any key hides the message, but the same key is still handled below in this frame.
		if (this.messageVisible) {
			if (StringUtil.getKey() != 0) {
				this.hideMessage();
			}
		}
		this.handleKeyInput();
		// Only one of these actions runs per frame, in the order 5, 3, 1, '1', '3'. clearKeys
		// stops the key from firing again on the next frame.
		if (StringUtil.isKeyDown(5) && !this.isAnimating()) {
			this.resetSelection();
			this.clearCursorState();
			this.menuCursor = 0;
			this.activateMenuItem();
			StringUtil.clearKeys();
		} else if (StringUtil.isKeyDown(3) && !this.isAnimating()) {
			this.moveSelectionUp();
			needsRedraw = true;
			StringUtil.clearKeys();
		} else if (StringUtil.isKeyDown(1) && !this.isAnimating()) {
			this.enterMainMenu();
			needsRedraw = true;
			StringUtil.clearKeys();
		} else if (StringUtil.getKey() == '1') {
			this.selectCellAtCursor();
			StringUtil.clearKeys();
		} else if (StringUtil.getKey() == '3') {
			this.selectGridCell();
			StringUtil.clearKeys();
		}
		// The repeat move runs before the held directions, so one frame can move the cursor twice.
		if (this.repeatPending) {
			this.moveCursor(this.repeatKey);
		}
		// Each held direction moves on its own, so two keys held together give a diagonal step.
		if ((StringUtil.isKeyDown(4) || StringUtil.isKeyDown(6) || StringUtil.isKeyDown(2) || StringUtil.isKeyDown(8)) && !this.isAnimating()) {
			if (StringUtil.isKeyDown(4)) {
				this.moveCursor(4);
			}
			if (StringUtil.isKeyDown(6)) {
				this.moveCursor(6);
			}
			if (StringUtil.isKeyDown(2)) {
				this.moveCursor(2);
			}
			if (StringUtil.isKeyDown(8)) {
				this.moveCursor(8);
			}
		}
	}

}
