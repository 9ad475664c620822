package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen {
   private static final int MODE_POINTS = 0;
   private static final int MODE_MAP = 1;
   private static final int DIR_RIGHT = 1;
   private static final int DIR_LEFT = 0;
   private static final int DIR_DOWN = 3;
   private static final int DIR_UP = 2;
   private static final int SCROLL_TOLERANCE = 5;
   private static final String OBJECT_PREFIX = "O;";
   public static int mode;
   public static int subMode;
   private int cursorX;
   private int cursorY;
   private int mapX;
   private int mapY;
   private int dragX;
   private int dragY;
   private int scrollDirX;
   private int scrollDirY;
   private int scrollStepX;
   private int scrollStepY;
   public int bottomBarHeight = 0;
   private int headerHeight;
   public Image cursorImage;
   public Image cursorIcon;
   public Image arrowImage;
   public Image pinImage;
   public static Image arrowIcon;
   public Image arrowRightImage;
   public Image checkImage;
   public static Image cursorImage2;
   public static Image iconTwo;
   public static Image loadFrame2;
   public static Image loadOverlay;
   private Image headerBar;
   private Image radioOff;
   private Image radioOn;
   private Image firstOptionOn;
   private Image firstOptionOff;
   private Image tooltipLeft;
   private Image tooltipRight;
   public static Image cursorImage3;
   private Image keyIcon;
   private Image bufferImage;
   private Image okIcon;
   private Image[] keyIcons;
   private boolean needsRedraw;
   private boolean showAllPoints;
   private boolean includeInactive;
   public MapLayer mapData;
   public String[] labels;
   public Vector menuItems;
   public int menuCount;
   public int menuItemWidth;
   public int modeMap = 1;
   public int modeLandmark = 2;
   private boolean showCoordinates = true;
   public String[] menuItems2 = new String[]{"Gezme Modu", "Yol Noktaları", "Önemli Noktalar", "Ölçek", "Gezgin"};
   public int[] gridCells;
   public int gridColumns;
   public int gridRows;
   public int lastTileX;
   private String savedSettings;
   private long messageStartTime;
   private int messageDuration;
   private String messageText;
   private String[] messageLines;
   private boolean messageVisible;
   public int lastTileY;
   public long lastUpdateTime;
   public String[] longKeyLabels;
   public String[] menuValues;
   private int helpMode;
   private boolean helpOpen;
   public int targetX;
   public int targetY;
   private int[] helpSelection;
   public MapPoint currentLocation;
   public Vector favorites;
   private Vector softKeys;
   private Vector cachedSoftKeys;


   /**
    * Draws the options list and also handles its keys, once per frame. Row i shows menuItems2[i]
    * and the state of gridCells[i], and the row count comes from gridColumns. Row 0 uses its own
    * pair of images; the other rows use the radio images.
    */
   private void drawOptionsMenu(Graphics g) {
      this.drawBorder(g);
      int y = ScreenInfo.contentTop + 2;
      if(ScreenInfo.height > 220) {
         g.setFont(ScreenInfo.mainFont);
         UiUtils.setTextStyle(2);
         UiUtils.drawText(g, "SEÇENEKLER", ScreenInfo.width / 2, y, 17);
         y += UiUtils.textHeight() + this.gridRows;
      }

      UiUtils.setTextStyle(0);

      for(int i = 0; i < this.gridColumns; ++i) {
         g.setColor(12236992);
         if(i == this.lastTileX) {
            g.setColor(8132118);
         }

         g.setColor(-1);
         UiUtils.drawText(g, this.menuItems2[i], ScreenInfo.width / 2, y, 17);
         y += UiUtils.textHeight() + this.gridRows;
         if(i == this.lastTileX) {
            g.setColor(1797543);
            // The selected row gets a filled highlight behind its option icon, inside the two
            // outline rectangles drawn below.
            g.fillRect(ScreenInfo.width / 2 - this.radioOff.getWidth() / 2 - 1, y - 1, this.radioOff.getWidth() + 2, this.radioOff.getHeight() + 2);
         }

         g.setColor(1464460);
         g.drawRect(ScreenInfo.width / 2 - this.radioOff.getWidth() / 2 - 3, y - 3, this.radioOff.getWidth() + 5, this.radioOff.getHeight() + 5);
         g.drawRect(ScreenInfo.width / 2 - this.radioOff.getWidth() / 2 - 2, y - 2, this.radioOff.getWidth() + 3, this.radioOff.getHeight() + 3);
         if(i == 0) {
            if(this.gridCells[i] == 0) {
               g.drawImage(this.firstOptionOff, ScreenInfo.width / 2, y, 17);
            } else {
               g.drawImage(this.firstOptionOn, ScreenInfo.width / 2, y, 17);
            }
         }

         if(i == 1) {
            if(this.gridCells[i] == 0) {
               g.drawImage(this.radioOff, ScreenInfo.width / 2, y, 17);
            } else {
               g.drawImage(this.radioOn, ScreenInfo.width / 2, y, 17);
            }
         }

         if(i == 2) {
            if(this.gridCells[i] == 0) {
               g.drawImage(this.radioOff, ScreenInfo.width / 2, y, 17);
            } else {
               g.drawImage(this.radioOn, ScreenInfo.width / 2, y, 17);
            }
         }

         if(i == 3) {
            if(this.gridCells[i] == 0) {
               g.drawImage(this.radioOff, ScreenInfo.width / 2, y, 17);
            } else {
               g.drawImage(this.radioOn, ScreenInfo.width / 2, y, 17);
            }
         }

         if(i == 4) {
            if(this.gridCells[i] == 0) {
               g.drawImage(this.radioOff, ScreenInfo.width / 2, y, 17);
            } else {
               g.drawImage(this.radioOn, ScreenInfo.width / 2, y, 17);
            }
         }

         y += this.radioOn.getHeight() + this.gridRows;
      }

      g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
      g.drawImage(this.checkImage, 0, ScreenInfo.height - this.bottomBarHeight, 20);
      UiUtils.setTextStyle(1);
      UiUtils.drawText(g, "İptal", ScreenInfo.width - 2, ScreenInfo.height - this.bottomBarHeight + (this.bottomBarHeight - UiUtils.textHeight()) / 2, 24);
      UiUtils.drawText(g, "Kaydet", 2, ScreenInfo.height - this.bottomBarHeight + (this.bottomBarHeight - UiUtils.textHeight()) / 2, 20);
      // The soft-key areas are built once and cached until softKeys is set to null. Index 0 is the
      // left key, 1 is the middle key and 2 is the right key; null means there is no key in that
      // slot.
      if(this.softKeys == null) {
         this.softKeys = new Vector();
         this.softKeys.addElement(new ButtonArea(2, ScreenInfo.height - this.bottomBarHeight + (this.bottomBarHeight - UiUtils.textHeight()) / 2, UiUtils.textWidth("Kaydet"), UiUtils.textHeight(), 20));
         this.softKeys.addElement((Object)null);
         this.softKeys.addElement(new ButtonArea(ScreenInfo.width - 2, ScreenInfo.height - this.bottomBarHeight + (this.bottomBarHeight - UiUtils.textHeight()) / 2, UiUtils.textWidth("İptal"), UiUtils.textHeight(), 24));
      }

      if(UiUtils.isKeyPressed(8)) {
         // Down moves the selection to the next row and wraps from the last row back to 0.
         this.lastTileX = (this.lastTileX + 1) % this.gridColumns;
         UiUtils.clearKeys();
      } else if(UiUtils.isKeyPressed(2)) {
         // Adding gridColumns keeps the value non-negative before the modulo. For example, with 5
         // rows, row 0 moves up to (0-1+5)%5 = 4.
         this.lastTileX = (this.lastTileX - 1 + this.gridColumns) % this.gridColumns;
         UiUtils.clearKeys();
      } else if(UiUtils.isKeyPressed(4)) {
         // Left and right force the option off (0) or on (1). Key 5 toggles it instead.
         this.gridCells[this.lastTileX] = 0;
         this.refreshOptions();
         UiUtils.clearKeys();
      } else if(UiUtils.isKeyPressed(6)) {
         this.gridCells[this.lastTileX] = 1;
         this.refreshOptions();
         UiUtils.clearKeys();
      } else if(UiUtils.isKeyPressed(3)) {
         // Cancel reloads the stored values, which throws away any unsaved toggles, and then
         // returns to mode 0.
         this.loadSettings();
         mode = 0;
         UiUtils.clearKeys();
      } else if(UiUtils.isKeyPressed(5)) {
         if(this.gridCells[this.lastTileX] == 0) {
            this.gridCells[this.lastTileX] = 1;
         } else {
            this.gridCells[this.lastTileX] = 0;
         }

         this.cachedSoftKeys = null;
         UiUtils.clearKeys();
      } else if(UiUtils.isKeyPressed(1)) {
         // Save comes before apply, so the record always holds the values being applied.
         this.saveSettings();
         this.applySettings();
         mode = 0;
         this.needsRedraw = true;
         this.cachedSoftKeys = null;
         UiUtils.clearKeys();
      }

   }

   private void loadSettings() {
      RecordMapStore store = new RecordMapStore();
      this.savedSettings = store.getObjectEntry();
      if(this.savedSettings != null) {
         // The stored entry starts with its record id; the option values follow it
         String settings = this.savedSettings.substring(this.savedSettings.indexOf(";") + 1, this.savedSettings.length());
         // A malformed value throws NumberFormatException here. It is not caught, so store.close()
         // below is skipped in that case.
         this.gridCells[0] = Integer.parseInt(UiUtils.getToken(settings, 1, ';'));
         this.gridCells[1] = Integer.parseInt(UiUtils.getToken(settings, 2, ';'));
         this.gridCells[2] = Integer.parseInt(UiUtils.getToken(settings, 3, ';'));
         this.gridCells[3] = Integer.parseInt(UiUtils.getToken(settings, 4, ';'));
         this.gridCells[4] = Integer.parseInt(UiUtils.getToken(settings, 5, ';'));
      } else {
         // These are the defaults when nothing has been stored yet: option 0 = 1 (map mode), and
         // options 1 to 4 alternate 0,1,0,1.
         this.gridCells[0] = 1;
         this.gridCells[1] = 0;
         this.gridCells[2] = 1;
         this.gridCells[3] = 0;
         this.gridCells[4] = 1;
      }

      store.close();
   }

   /**
    * Turns the stored option values into behaviour. Options 1 and 2 are inverted: a value of 0
    * turns the flag on. If turning a group off could hide the current point in points mode, the
    * nearest point is selected again.
    */
   private void applySettings() {
      this.applyMapMode(this.gridCells[0], false);
      if(this.gridCells[1] == 0) {
         this.includeInactive = true;
      } else {
         this.includeInactive = false;
         if(this.mapData.selectedIndex == MODE_POINTS && !this.mapData.getCursorPoi().selected) {
            this.selectGroup(this.findNearestPoint(this.cursorX, this.cursorY));
         }
      }

      if(this.gridCells[2] == 0) {
         this.showAllPoints = true;
      } else {
         this.showAllPoints = false;
         if(this.mapData.selectedIndex == MODE_POINTS && !this.mapData.getCursorPoi().selected) {
            this.selectGroup(this.findNearestPoint(this.cursorX, this.cursorY));
         }
      }

      if(this.gridCells[3] == 0) {
         this.mapData.dirty = true;
      } else {
         this.mapData.dirty = false;
      }

      if(this.gridCells[4] == 0) {
         this.mapData.visible = true;
      } else {
         this.mapData.visible = false;
      }

   }

   /**
    * Switches between points and map navigation. Points mode needs a list of points; without one,
    * the mode falls back to map and a notice is shown even when showMessage is false.
    */
   private void applyMapMode(int mode, boolean showMessage) {
      if(mode == MODE_MAP) {
         this.mapData.selectedIndex = MODE_MAP;
         if(showMessage) {
            this.showMessage("Harita Üzerinde Gez", 2);
         }
      }

      if(mode == MODE_POINTS) {
         if(this.mapData.pois != null) {
            this.mapData.selectedIndex = MODE_POINTS;
            this.selectGroup(this.findNearestPoint(this.cursorX, this.cursorY));
            if(showMessage) {
               this.showMessage("Noktalar Üzerinde Gez", 2);
            }
         } else {
            // Without points of interest only map navigation is possible
            this.mapData.selectedIndex = MODE_MAP;
            this.showMessage("Önemli nokta yok. Gezme Modu: Harita", 3);
         }
      }

      // Option 0 is written back from the mode that was actually applied. If there are no points,
      // it shows map mode even when points mode was requested.
      this.gridCells[0] = this.mapData.selectedIndex;
      this.needsRedraw = true;
   }

   private void saveSettings() {
      RecordMapStore store = new RecordMapStore();

      try {
         store.open();
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      // The record is "O;" followed by each option value and a ';'. Five options give
      // "O;1;0;1;0;1;". loadSettings relies on this layout.
      StringBuffer buffer = new StringBuffer(OBJECT_PREFIX);

      for(int i = 0; i < this.gridCells.length; ++i) {
         buffer.append(new StringBuffer(String.valueOf(this.gridCells[i])).append(";").toString());
      }

      try {
         // savedSettings is set only by loadSettings. If it is null, no record existed at the last
         // load and a new one is added. Otherwise the record id is the text before its first ';'.
         if(this.savedSettings == null) {
            store.addRecord(buffer.toString());
         } else {
            store.updateRecord(Integer.valueOf(this.savedSettings.substring(0, this.savedSettings.indexOf(";"))), buffer.toString());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      store.close();
   }

   /**
    * The duration is in seconds. Text wider than the screen minus 6 px, or text containing a
    * newline, is pre-wrapped into lines, and drawMessage then draws a box instead of the tooltip.
    */
   public final void showMessage(String text, int duration) {
      this.messageDuration = duration;
      this.messageText = text;
      this.messageStartTime = System.currentTimeMillis();
      this.messageVisible = true;
      this.needsRedraw = true;
      this.messageLines = null;
      UiUtils.setTextStyle(2);
      // Long or multi-line messages are wrapped into a box instead of a tooltip
      if(UiUtils.textWidth(this.messageText) > ScreenInfo.width - 6 || this.messageText.indexOf("\n") != -1) {
         this.messageLines = UiUtils.wrapText(this.messageText, ScreenInfo.width - 20);
      }

   }

   public final void hideMessage() {
      this.messageVisible = false;
   }

   private void drawMessage(Graphics g) {
      // The tooltip sits just above the bottom bar. Its width follows the text plus the right cap
      // image and 6 px of padding.
      int boxY = ScreenInfo.height - this.bottomBarHeight - 2 - this.tooltipLeft.getHeight();
      int boxWidth = UiUtils.textWidth(this.messageText) + this.tooltipRight.getWidth() + 6;
      if(this.messageLines != null) {
         g.setColor(3434900);
         g.fillRect(10, ScreenInfo.height - this.bottomBarHeight - this.messageLines.length * (UiUtils.textHeight() + 2), ScreenInfo.width - 20, this.messageLines.length * (UiUtils.textHeight() + 2));
         g.setColor(16777215);
         g.fillRect(12, ScreenInfo.height - this.bottomBarHeight - this.messageLines.length * (UiUtils.textHeight() + 2) + 2, ScreenInfo.width - 24, this.messageLines.length * (UiUtils.textHeight() + 2) - 4);
         UiUtils.setTextStyle(2);

         for(int i = 0; i < this.messageLines.length; ++i) {
            UiUtils.drawText(g, this.messageLines[i], ScreenInfo.width / 2, ScreenInfo.height - this.bottomBarHeight - this.messageLines.length * (UiUtils.textHeight() + 2) + i * (UiUtils.textHeight() + 2), 17);
         }
      } else {
         // The left image is clipped to stop where the right cap begins, and the cap is drawn at
         // the far end. Together they stretch the tooltip to any text width.
         g.setClip(ScreenInfo.width / 2 - boxWidth / 2, boxY, boxWidth - this.tooltipRight.getWidth() - 1, this.tooltipLeft.getHeight());
         g.drawImage(this.tooltipLeft, ScreenInfo.width / 2 - boxWidth / 2, boxY, 20);
         g.setClip(ScreenInfo.width / 2 - boxWidth / 2, boxY, boxWidth, this.tooltipLeft.getHeight());
         g.drawImage(this.tooltipRight, ScreenInfo.width / 2 - boxWidth / 2 + boxWidth - this.tooltipRight.getWidth() + 1, boxY, 17);
         g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
         UiUtils.setTextStyle(2);
         g.setFont(ScreenInfo.mainFont);
         UiUtils.drawText(g, this.messageText, ScreenInfo.width / 2, boxY + (this.tooltipLeft.getHeight() - UiUtils.textHeight()) / 2, 17);
      }

      // Expiry is checked after drawing, so the message is still drawn on the frame where its time
      // runs out.
      if(System.currentTimeMillis() - this.messageStartTime >= (long)(this.messageDuration * 1000)) {
         this.messageVisible = false;
      }

   }

   private void drawLoading(Graphics g) {
      if(this.lastTileY == 0) {
         g.drawImage(cursorImage2, ScreenInfo.width / 2, ScreenInfo.height / 2, 17);
      } else if(this.lastTileY == 1) {
         g.drawImage(iconTwo, ScreenInfo.width / 2, ScreenInfo.height / 2, 17);
      } else if(this.lastTileY == 2) {
         g.drawImage(loadFrame2, ScreenInfo.width / 2, ScreenInfo.height / 2, 17);
      }

      g.drawImage(loadOverlay, ScreenInfo.width / 2 + cursorImage2.getWidth() / 2 - 10, ScreenInfo.height / 2, 24);
      if(System.currentTimeMillis() - this.lastUpdateTime > 100L) {
         // Cycles the loading frame 0, 1, 2 at most once per 100 ms. The actual speed is also
         // limited by how often this method is called.
         this.lastTileY = ++this.lastTileY % 3;
         this.lastUpdateTime = System.currentTimeMillis();
      }

   }

   /**
    * Shows one of two shortcut lists, chosen by helpMode: 42 lists ten keys with longKeyLabels,
    * and 35 lists five keys with menuValues. Left closes the screen; any other key runs that
    * shortcut and also closes it.
    */
   private void drawHelpScreen(Graphics g) {
      this.drawBorder(g);
      int rowY = ScreenInfo.contentTop + 4;
      g.setFont(ScreenInfo.mainFont);
      UiUtils.setTextStyle(2);
      if(this.helpMode == 42) {
         UiUtils.drawText(g, "İŞLEMLER KISAYOLLARI", ScreenInfo.width / 2, rowY, 17);
      } else {
         UiUtils.drawText(g, "SEÇENEKLER KISAYOLLARI", ScreenInfo.width / 2, rowY, 17);
      }

      UiUtils.setTextStyle(0);
      rowY += UiUtils.textHeight() + 2;
      int i;
      if(this.helpMode == 42) {
         for(i = 0; i < 10; ++i) {
            g.drawImage(this.bufferImage, 10, rowY, 20);
            g.drawImage(this.keyIcons[i], 10 + this.bufferImage.getWidth(), rowY, 20);
            UiUtils.drawText(g, this.longKeyLabels[i], 10 + 2 * this.bufferImage.getWidth() + 5, rowY, 20);
            rowY += this.bufferImage.getHeight() + 2;
         }
      } else if(this.helpMode == 35) {
         for(i = 0; i < 5; ++i) {
            g.drawImage(this.keyIcon, 10, rowY, 20);
            if(i == 0) {
               g.drawImage(this.keyIcons[2], 10 + this.bufferImage.getWidth(), rowY, 20);
            }

            if(i == 1) {
               g.drawImage(this.keyIcons[4], 10 + this.bufferImage.getWidth(), rowY, 20);
            }

            if(i == 2) {
               g.drawImage(this.keyIcons[5], 10 + this.bufferImage.getWidth(), rowY, 20);
            }

            if(i == 3) {
               g.drawImage(this.keyIcons[6], 10 + this.bufferImage.getWidth(), rowY, 20);
            }

            if(i == 4) {
               g.drawImage(this.keyIcons[7], 10 + this.bufferImage.getWidth(), rowY, 20);
            }

            UiUtils.drawText(g, this.menuValues[i], 10 + 2 * this.bufferImage.getWidth() + 5, rowY, 20);
            rowY += this.keyIcon.getHeight() + 2;
         }
      }

      g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
      g.drawImage(this.checkImage, 0, ScreenInfo.height - this.bottomBarHeight, 20);
      UiUtils.setTextStyle(1);
      UiUtils.drawText(g, "Kapat", 2, ScreenInfo.height - this.bottomBarHeight + (this.bottomBarHeight - UiUtils.textHeight()) / 2, 20);
      if(this.softKeys == null) {
         this.softKeys = new Vector();
         this.softKeys.addElement(new ButtonArea(2, ScreenInfo.height - this.bottomBarHeight + (this.bottomBarHeight - UiUtils.textHeight()) / 2, UiUtils.textWidth("Kapat"), UiUtils.textHeight(), 20));
         this.softKeys.addElement((Object)null);
         this.softKeys.addElement((Object)null);
      }

      if(this.helpMode == 35) {
         g.drawImage(this.keyIcon, ScreenInfo.width / 2 - this.keyIcon.getWidth(), ScreenInfo.height - this.bottomBarHeight + (this.bottomBarHeight - UiUtils.textHeight()) / 2, 20);
      } else {
         g.drawImage(this.bufferImage, ScreenInfo.width / 2 - this.keyIcon.getWidth(), ScreenInfo.height - this.bottomBarHeight + (this.bottomBarHeight - UiUtils.textHeight()) / 2, 20);
      }

      g.drawImage(this.okIcon, ScreenInfo.width / 2, ScreenInfo.height - this.bottomBarHeight + (this.bottomBarHeight - UiUtils.textHeight()) / 2, 20);
      if(UiUtils.isKeyPressed(1)) {
         this.helpOpen = false;
         this.needsRedraw = true;
         this.softKeys = null;
         UiUtils.clearKeys();
      } else if(UiUtils.pressedKey() != 0) {
         // Any other key runs the shortcut of the shown group directly
         this.helpSelection[0] = this.helpMode;
         this.helpSelection[1] = UiUtils.pressedKey();
         this.handleCommandKey(this.helpSelection[0], this.helpSelection[1]);
         this.helpOpen = false;
         this.needsRedraw = true;
         UiUtils.clearKeys();
      }

   }

   /**
    * Levels 2 and 3 are walkable only where level 2 has places or points. All other levels always
    * count as walkable.
    */
   private static boolean isWalkable(int level, int x, int y) {
      if(level == 2) {
         if(!MapLayer.hasPlaces(2, x, y) && !MapLayer.hasPois(2, x, y)) {
            return false;
         }
      } else if(level == 3) {
         // Level 3 cells map onto 8x8 blocks of level 2
         int parentGridX = (x - 1) / 8 + 1;
         // Cells are 1-based. For example, x 1 to 8 give parent 1, and x 9 gives (8/8)+1 = 2.
         int parentGridY = (y - 1) / 8 + 1;
         if(!MapLayer.hasPlaces(2, parentGridX, parentGridY) && !MapLayer.hasPois(2, parentGridX, parentGridY)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Advances the scroll animation by one step per call. dragX and dragY hold the remaining
    * distance, and the scrollDir values give the direction.
    */
   private void updateScrollAnimation() {
      if(this.dragX > 0) {
         this.needsRedraw = true;
         // The last step is shortened to the remaining distance, so the map lands exactly on the
         // target and dragX reaches 0.
         if(this.dragX < this.scrollStepX) {
            this.scrollStepX = this.dragX;
         }

         if(this.scrollDirX == DIR_RIGHT) {
            this.mapX += this.scrollStepX;
            this.dragX -= this.scrollStepX;
         }

         if(this.scrollDirX == DIR_LEFT) {
            this.mapX -= this.scrollStepX;
            this.dragX -= this.scrollStepX;
         }
      }

      if(this.dragY > 0) {
         this.needsRedraw = true;
         if(this.dragY < this.scrollStepY) {
            this.scrollStepY = this.dragY;
         }

         if(this.scrollDirY == DIR_DOWN) {
            this.mapY += this.scrollStepY;
            this.dragY -= this.scrollStepY;
         }

         if(this.scrollDirY == DIR_UP) {
            this.mapY -= this.scrollStepY;
            this.dragY -= this.scrollStepY;
         }
      }

   }

   private void updateCamera() {
      if(this.mapData.selectedIndex == MODE_POINTS) {
         // A target of -1 disables horizontal follow.
         if(this.targetX != -1) {
            // This centres the cursor in a view 12 px narrower than the screen. For example, width
            // 240 and cursorX 300 give 114 - 300 = -186.
            this.targetX = (ScreenInfo.width - 12) / 2 - this.cursorX;
            // The offset is kept between 0 and -(panX - viewWidth), so no area outside the map is
            // shown.
            if(this.targetX > 0) {
               this.targetX = 0;
            }

            if(this.targetX + this.mapData.panX < ScreenInfo.width - 12) {
               this.targetX = ScreenInfo.width - 12 - this.mapData.panX;
            }

            if(this.targetX < this.mapX) {
               this.scrollDirX = DIR_LEFT;
            } else {
               this.scrollDirX = DIR_RIGHT;
            }

            // Afterwards the offset is nudged so the cursor itself stays inside the view.
            if(this.cursorX + this.targetX < 0) {
               this.targetX += 0 - this.targetX - this.cursorX;
            }

            if(this.cursorX + this.targetX > ScreenInfo.width - 12) {
               this.targetX -= this.cursorX + this.targetX + 12 - ScreenInfo.width;
            }

            // Scrolling moves at most 5 px per frame. A distance of 23 takes five frames: 5, 5, 5,
            // 5 and 3.
            this.dragX = Math.abs(this.targetX - this.mapX);
            if(this.dragX > SCROLL_TOLERANCE) {
               this.scrollStepX = SCROLL_TOLERANCE;
            } else {
               this.scrollStepX = this.dragX;
            }
         }

         if(this.targetY != -1) {
            this.targetY = (ScreenInfo.height - this.headerHeight - 12) / 2 - this.cursorY;
            if(this.targetY > 0) {
               this.targetY = 0;
            }

            if(this.targetY + this.mapData.panY < ScreenInfo.height - 12 - this.headerHeight) {
               this.targetY = ScreenInfo.height - this.mapData.panY - 12 - this.headerHeight;
            }

            if(this.targetY < this.mapY) {
               this.scrollDirY = DIR_UP;
            } else {
               this.scrollDirY = DIR_DOWN;
            }

            if(this.cursorY + this.targetY < 0) {
               // Same vertical follow as above, using the height minus the header.
               this.targetY += 0 - this.cursorY;
            }

            if(this.cursorY + this.targetY > ScreenInfo.height - 12) {
               this.targetY -= ScreenInfo.height - this.cursorY - 12;
            }

            this.dragY = Math.abs(this.targetY - this.mapY);
            if(this.dragY > SCROLL_TOLERANCE) {
               this.scrollStepY = SCROLL_TOLERANCE;
            } else {
               this.scrollStepY = this.dragY;
            }
         }
      } else if(this.mapData.selectedIndex == MODE_MAP) {
         // Map mode clamps the cursor to the map size and moves the camera directly, with no
         // animation.
         int maxX = this.mapData.panX - 0;
         int maxY = this.mapData.panY - 0;
         if(this.cursorX < 0) {
            this.cursorX = 0;
         }

         if(this.cursorX > maxX) {
            this.cursorX = maxX;
         }

         if(this.cursorY < 0) {
            this.cursorY = 0;
         }

         if(this.cursorY > maxY) {
            this.cursorY = maxY;
         }

         // This centres the cursor. For example, width 240 and cursorX 50 give 70, which the next
         // check clamps to 0.
         this.mapX = ScreenInfo.width / 2 - this.cursorX;
         this.mapY = ScreenInfo.height / 2 - this.cursorY;
         if(this.mapX > 0) {
            this.mapX = 0;
         }

         // This check comes after the > 0 clamp, so it wins when the map is narrower than the
         // screen.
         if(this.mapX + this.mapData.panX < ScreenInfo.width) {
            this.mapX = ScreenInfo.width - this.mapData.panX;
         }

         if(this.mapY > 0) {
            this.mapY = 0;
         }

         if(this.mapY + this.mapData.panY < ScreenInfo.height - this.headerHeight) {
            this.mapY = ScreenInfo.height - this.mapData.panY - this.headerHeight;
         }
      }

   }

   /**
    * Draws the header bar and picks one label for what is under the cursor; only the first match
    * is drawn.
    */
   private void drawHud(Graphics g) {
      g.setColor(1797543);
      g.fillRect(0, 0, ScreenInfo.width, this.headerHeight);
      g.drawImage(this.headerBar, 0, 0, 20);
      // Shows the raw cursor coordinates in the top-right corner.
      if(this.showCoordinates) {
         g.setColor(16711680);
         g.fillRect(ScreenInfo.width - 60, 0, 60, 20);
         g.setColor(16777215);
         g.setFont(ScreenInfo.infoFont);
         g.setColor(0);
         g.drawString(new StringBuffer(String.valueOf(this.cursorX)).append(",").append(this.cursorY).toString(), ScreenInfo.width - 30, 2, 17);
      }

      g.setFont(ScreenInfo.mainFont);
      UiUtils.setTextStyle(1);
      int availableWidth = ScreenInfo.width - this.headerBar.getWidth() - 3;
      int labelWidth = this.headerBar.getWidth();
      int targetX;
      String label;
      if(this.mapData.selectedIndex == MODE_POINTS) {
         if(this.mapData.pois != null && this.mapData.getCursorPoi() != null) {
            label = this.mapData.getCursorPoi().name;
            labelWidth = UiUtils.textWidth(label);
            if(labelWidth > availableWidth) {
               // A label that is too wide is cut to fit and left-aligned after the header image; a
               // label that fits is right-aligned.
               targetX = this.headerBar.getWidth() + 2;

               // Cut the label where it stops fitting and mark it with a dot
               for(int i = 1; i < label.length(); ++i) {
                  if(UiUtils.textWidth(label.substring(0, i)) >= availableWidth) {
                     label = new StringBuffer(String.valueOf(label.substring(0, i - 1))).append(".").toString();
                     break;
                  }
               }
            } else {
               targetX = ScreenInfo.width - 1 - labelWidth;
            }

            UiUtils.drawText(g, label, targetX, 2, 20);
            // In points mode, nothing is labelled when no point is under the cursor.
            return;
         }
      } else if(this.mapData.selectedIndex == MODE_MAP) {
         boolean locationDrawn = false;
         if(this.favorites != null) {
            for(int f = 0; f < this.favorites.size(); ++f) {
               FavoriteEntry favorite = (FavoriteEntry)this.favorites.elementAt(f);
               int[] spot = favorite.coordsFor(this.mapData.level);
               int[] ref = favorite.cellsFor(this.mapData.level);
               // The first index is compared with tileY and the second with tileX; this pairing
               // must match how FavoriteEntry stores them. The cursor must touch the favourite's
               // 12x12 area.
               if(spot[0] == this.mapData.tileY && spot[1] == this.mapData.tileX && rectsOverlap(this.cursorX, this.cursorY, 2, 2, ref[0], ref[1], 12, 12)) {
                  label = new StringBuffer(String.valueOf(favorite.prefix)).append("-").append(favorite.suffix).toString();
                  labelWidth = UiUtils.textWidth(label);
                  if(labelWidth > availableWidth) {
                     targetX = this.headerBar.getWidth() + 2;

                     for(int i = 1; i < label.length(); ++i) {
                        if(UiUtils.textWidth(label.substring(0, i)) >= availableWidth) {
                           label = new StringBuffer(String.valueOf(label.substring(0, i - 1))).append(".").toString();
                           break;
                        }
                     }
                  } else {
                     targetX = ScreenInfo.width - 1 - labelWidth;
                  }

                  UiUtils.drawText(g, label, targetX, 2, 20);
                  locationDrawn = true;
                  break;
               }
            }
         }

         if(this.currentLocation != null && !locationDrawn) {
            // This gives the level-2 tile holding the location, with 8 cells per tile, 1-based.
            int curTileX = (this.currentLocation.x - 1) / 8 + 1;
            int curTileY = (this.currentLocation.y - 1) / 8 + 1;
            // Level 1 always shows the location; level 2 needs its parent tile to match, and level
            // 3 needs its exact cell to match.
            if(this.mapData.level == 1 || this.mapData.level == 2 && curTileX == this.mapData.tileY && curTileY == this.mapData.tileX || this.mapData.level == 3 && this.currentLocation.x == this.mapData.tileY && this.currentLocation.y == this.mapData.tileX) {
               int px;
               int py;
               if(this.mapData.level == 1) {
                  px = this.currentLocation.level1X;
                  py = this.currentLocation.level1Y;
               } else if(this.mapData.level == 2) {
                  px = this.currentLocation.level2X;
                  py = this.currentLocation.level2Y;
               } else {
                  px = this.currentLocation.getX();
                  py = this.currentLocation.getY();
               }

               if(rectsOverlap(this.cursorX, this.cursorY, 2, 2, px, py, cursorImage3.getWidth(), cursorImage3.getHeight())) {
                  label = "Konumunuz";
                  labelWidth = UiUtils.textWidth("Konumunuz");
                  if(labelWidth > availableWidth) {
                     targetX = this.headerBar.getWidth() + 2;

                     for(int i = 1; i < label.length(); ++i) {
                        if(UiUtils.textWidth(label.substring(0, i)) >= availableWidth) {
                           label = new StringBuffer(String.valueOf(label.substring(0, i - 1))).append(".").toString();
                           break;
                        }
                     }
                  } else {
                     targetX = ScreenInfo.width - 1 - labelWidth;
                  }

                  UiUtils.drawText(g, label, targetX, 2, 20);
                  locationDrawn = true;
               }
            }
         }

         // Labels are tried in this order: favourite, own location, a visible point, then the
         // fallback name.
         if(this.mapData.pois != null && !locationDrawn) {
            for(int i = 0; i < this.mapData.pois.size(); ++i) {
               MapPoint poi = (MapPoint)this.mapData.pois.elementAt(i);
               // This uses the same visibility rules as the options: group 1 is shown when
               // includeInactive is set, group 0 when showAllPoints is set, and selected or
               // highlighted points are always shown.
               if(poi.group == 1 && this.includeInactive || poi.group == 0 && this.showAllPoints || poi.selected || poi.highlighted) {
                  // The cursor's hotspot is a 5x5 area offset by (4,5) from its position.
                  if(rectsOverlap(this.cursorX + 4, this.cursorY + 5, 5, 5, poi.getX(), poi.getY(), 12, 12)) {
                     label = poi.name;
                     labelWidth = UiUtils.textWidth(label);
                     if(labelWidth > availableWidth) {
                        targetX = this.headerBar.getWidth() + 2;

                        for(int j = 1; j < label.length(); ++j) {
                           if(UiUtils.textWidth(label.substring(0, j)) >= availableWidth) {
                              label = new StringBuffer(String.valueOf(label.substring(0, j - 1))).append(".").toString();
                              break;
                           }
                        }
                     } else {
                        targetX = ScreenInfo.width - 1 - labelWidth;
                     }

                     UiUtils.drawText(g, label, targetX, 2, 20);
                     locationDrawn = true;
                     break;
                  }
               }
            }
         }

         if(!locationDrawn) {
            // When nothing is under the cursor, the point found by findSelfIndex is named, or a
            // fixed name is shown if there is none.
            int selfIndex = this.mapData.findSelfIndex();
            UiUtils.setTextStyle(1);
            if(selfIndex != -1) {
               UiUtils.drawText(g, ((MapPoint)this.mapData.pois.elementAt(selfIndex)).name, ScreenInfo.width - 2, 2, 24);
            } else {
               UiUtils.drawText(g, "İstanBUL", ScreenInfo.width - 2, 2, 24);
            }
         }

      }
   }

}
