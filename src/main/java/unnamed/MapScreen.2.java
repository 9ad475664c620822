package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen {
    public static int mode;          // 0 = map view, -1 = confirm dialog, 2 = route menu, 3 = list screen
    public static int selectedIndex;
    public static int selectedIndex3;
    private Form currentForm;
    private Vector formStack;
    private int cursorX;
    private int cursorY;
    private int mapX;
    private int mapY;
    public int bottomBarHeight = 0;
    private int headerHeight;
    public Image cursorImage;
    public Image arrowDown;
    public Image arrowUp;
    public Image arrowImage;
    public Image pinImage;
    public static Image arrowIcon;
    public Image arrowLeftImage;
    public Image arrowRightImage;
    public Image checkImage;
    private Image mouseIcon;
    public static Image cursorImage2;
    public static Image iconTwo;
    public Image checkIcon;
    public Image tileImage;
    public Image frameImage;
    private Image iconRadioOff;
    private Image iconRadioOn;
    private Image radioOff;
    private Image radioOn;
    private Image iconCompass;
    private Image iconCompassTile;
    public static Image iconTarget;
    private boolean needsRedraw;
    private int maxRowA;
    private int maxColA;
    private int maxRowB;
    private int maxColB;
    public boolean mapVisible;
    private RouteParser routeParser;
    public int currentScreen;
    private String gameTitle;
    private String gameVersion;
    public MapLayer mapData;
    public String[] labels;
    public String currentLabel;
    public int scrollOffset;
    public int itemCount;
    public Image[] imageFrames;
    public int[] frameIndexes;
    public int[] frameDelays;
    public int[] frameOrder;
    public int[] frameSteps;
    private boolean inMenu;
    public int modeMap = 1;
    public int modeLandmark = 2;
    public int menuCursor;
    private boolean inSubMenu;
    public int subVisible;
    private boolean showCoordinates = true;
    public boolean confirmGprs = true;
    public int hintLevel = 0;
    public MapPoint flagA;
    public MapPoint flagB;
    public int[] gridCells;
    public int gridColumns;
    public int gridRows;
    private boolean messageVisible;
    public long lastUpdateTime;
    public boolean hasLocation;
    private boolean helpOpen;
    public int targetX;
    public int targetY;
    public boolean transitionActive;
    public Vector results;
    public String requestParams;
    public HttpRequestThread connection;
    private MapPoint pendingFavorite;
    public Vector favorites;
    private ButtonArea confirmButton;
    // tap regions of the dialog soft keys
    private Vector softKeys;
    // tap regions of the route menu options
    private Vector optionRects;
    // tap regions of the list screen rows
    private Vector cachedSoftKeys;
    private boolean helpVisible;

    /**
     * Order matters: the mode checks, then help and loading, each return before the map layers are
     * drawn. Input, scroll animation and camera only run when the full map path is reached, or
     * after the route menu is skipped by mode not being 2.
     */
    public final void paint(Graphics g) {
        // handle mode switches and overlays before redrawing map layers
        if (mode == 1) {
            drawMapView(g);
            if (messageVisible) {
                drawMessage(g);
                if (currentForm != null) {
                    currentForm.requestRedraw();
                }
            }
            return;
        }
        if (mode == -1) {
            drawConfirmDialog(g);
            return;
        }
        if (mode == 3) {
            drawOptionsMenu(g);
            return;
        }
        if (helpOpen) {
            drawHelpScreen(g);
            return;
        }

        // While a location is pending only the loading screen is drawn. needsRedraw is forced true
        // so the full map repaints once loading ends.
        if (hasLocation) {
            drawLoading(g);
            needsRedraw = true;
            return;
        }

        if (mapVisible) {
            stepScroll(g);
        }

        if (transitionActive) {
            drawTransition(g);
        }

        if (needsRedraw) {
            drawBackdrop(g);
            drawHud(g);

            // set clip only for tile drawing
            if (!transitionActive) {
                g.setClip(0, headerHeight, ScreenConfig.width, ScreenConfig.height - headerHeight);
            }

            drawMapTiles(g);
            drawPaths(g);
            drawSprites(g);

            // The 64x64 frame is centred on the cursor: offset by 32 in both axes. Zoom level 3
            // shows no frame and no coordinate labels.
            if (mapData.zoomLevel != 3) {
                g.setColor(0xFF);
                g.drawRect(
                        cursorX - 32 + mapX,
                        cursorY - 32 + headerHeight + mapY,
                        64, 64
                );

                if (showCoordinates) {
                    g.setColor(0xFF0000);
                    g.setFont(ScreenConfig.smallFont);
                    // At zoom 1 one cell is 8 pixels, so cursorX 20, cursorY 9 is labelled "2,3"
                    // (row, column). The loop then outlines the 16 by 8 grid of 64-pixel blocks
                    // covering 1024x512 pixels. Each block gets its own "row,column" label.
                    if (mapData.zoomLevel == 1) {
                        g.drawString(new StringBuffer().append(cursorY / 8 + 1).append(",").append(cursorX / 8 + 1).toString(), cursorX + mapX - 32, cursorY + headerHeight + mapY - 32, 20);
                        for (int x = 0; x < 1024; x += 64) {
                            for (int y = 0; y < 512; y += 64) {
                                g.setColor(0);
                                g.drawRect(
                                        x + mapX,
                                        y + headerHeight + mapY,
                                        64, 64
                                );
                                g.drawString(new StringBuffer(String.valueOf(y / 64 + 1)).append(",").append(x / 64 + 1).toString(), x + mapX + 2, y + headerHeight + mapY + 2, 20);
                            }
                        }
                    } else if (mapData.zoomLevel == 2) {
                        // At zoom 2 each map block holds 8x8 cells of 64 pixels. So row 2, cursorY
                        // 130 gives (2-1)*8 + 2 + 1 = 11.
                        g.drawString(new StringBuffer().append((mapData.row - 1) * 8 + cursorY / 64 + 1).append(",").append((mapData.column - 1) * 8 + cursorX / 64 + 1).toString(), cursorX - 32 + mapX, cursorY - 32 + headerHeight + mapY, 20);
                    }
                }
            }

            if (showCoordinates) {
                g.setColor(0xFF0000);
                g.fillRect(0, headerHeight, 40, 10);
                g.setColor(0xFFFFFF);
                g.drawString(new StringBuffer().append(mapData.row).append("x").append(mapData.column).toString(), 2, headerHeight, 20);
            }

            // draw cursor marker and edge arrows while picking a point on the map
            if (mapData.cursorMode == 1) {
                // Edge arrows appear when the cursor is within 20 pixels of a view border. They
                // show only if a neighbouring block exists in that direction. maxRowA/maxColA
                // bound zoom 2 and maxRowB/maxColB bound zoom 3. Zoom 1 never shows arrows.
                int rightEdge = mapData.viewWidth - 20;
                int bottomEdge = mapData.viewHeight - headerHeight - 20;

                g.drawImage(mouseIcon, cursorX + mapX, headerHeight + cursorY + mapY, 3);

                if (mapData.zoomLevel != 1) {
                    if (cursorX < 20 && mapData.column > 1) {
                        g.drawImage(arrowImage, 0, headerHeight + cursorY + mapY, 20);
                    }
                    if (cursorX > rightEdge && (mapData.zoomLevel == 2 && mapData.column < maxColA || mapData.zoomLevel == 3 && mapData.column < maxColB)) {
                        g.drawImage(pinImage, mapData.viewWidth - pinImage.getWidth() + mapX, headerHeight + cursorY + mapY, 20);
                    }
                    if (cursorY < 20 && mapData.row > 1) {
                        g.drawImage(arrowUp, cursorX + mapX, headerHeight, 20);
                    }
                    if (cursorY > bottomEdge && (mapData.zoomLevel == 2 && mapData.row < maxRowA || mapData.zoomLevel == 3 && mapData.row < maxRowB)) {
                        g.drawImage(arrowDown, cursorX + mapX, ScreenConfig.height - arrowDown.getHeight(), 20);
                    }
                }
            }

            // reset clip
            if (!transitionActive) {
                g.setClip(0, 0, ScreenConfig.width, ScreenConfig.height);
                g.setColor(0xFF0000);
            }

            // draw bottom bar and the mini-map overview
            if (!mapVisible && !transitionActive) {
                drawBottomBar(g);
                if (mapData.showMiniMap) {
                    g.drawImage(iconCompass, ScreenConfig.width - 1, headerHeight + 1, 24);
                    // The overview marker is placed on a 16-column grid of 6-pixel steps inside
                    // the compass image. tileIndex 18 gives column (17 % 16) = 1 and row 17 / 16 =
                    // 1, so the marker sits 6 pixels right and 6 down.
                    int compassTile = tileIndex();
                    g.drawImage(
                            iconCompassTile,
                            ScreenConfig.width - 1 - iconCompass.getWidth() + (compassTile - 1) % 16 * 6 + 1,
                            headerHeight + 1 + (compassTile - 1) / 16 * 6 + 1,
                            20
                    );
                }
            }

            // The menu is drawn only when selectedIndex3 is 1. Any other value hides both the menu
            // and the submenu even when inMenu or inSubMenu is set.
            if (inMenu || inSubMenu) {
                if (selectedIndex3 != 0) {
                    if (selectedIndex3 == 1) {
                        drawMenu(g);
                        if (inSubMenu) {
                            drawSubMenu(g);
                        }
                    }
                }
            }

            // Cleared before the translate check so a shaking or offset Graphics can re-request a
            // redraw.
            needsRedraw = false;

            if (showCoordinates) {
                g.setColor(0xFF0000);
                g.fillRect(ScreenConfig.width - 60, 0, 60, 20);
                g.setColor(0xFFFFFF);
                g.setFont(ScreenConfig.smallFont);
                g.drawString(new StringBuffer(String.valueOf(cursorX)).append(",").append(cursorY).toString(), ScreenConfig.width - 30, 2, 17);
            }

            // A translation of more than 2 pixels in either axis keeps the frame dirty, so the
            // next paint redraws at the settled position.
            if (Math.abs(g.getTranslateY()) > 2 || Math.abs(g.getTranslateX()) > 2) {
                needsRedraw = true;
            }
        }
        if (helpVisible) {
            drawTextLines(g);
        }

        if (mode == 2) {
            drawRouteMenu(g);
            return;
        }

        if (messageVisible) {
            drawMessage(g);
            needsRedraw = true; // keep redrawing while overlay visible
        }

        // Target coordinates are reset to -1 every frame before input runs. A tap must set them
        // again in the same frame.
        if (!inMenu && !inSubMenu) {
            targetX = -1;
            targetY = -1;
            handleInput();
        } else {
            targetX = -1;
            targetY = -1;
            handleMenuKeys();
        }

        updateScrollAnimation();
        updateCamera();
    }

    /**
     * Returns a 1-based index into a 16-wide grid of overview cells. At zoom 3 one overview cell
     * spans 8 rows and 8 columns, so row 9, column 17 gives 1*16 + 3 = 19. Any other zoom level
     * returns 1.
     */
    private int tileIndex() {
        if (mapData.zoomLevel == 3) {
            return ((mapData.row - 1) / 8 + 1 - 1) * 16 + ((mapData.column - 1) / 8 + 1);
        } else if (mapData.zoomLevel == 2) {
            return (mapData.row - 1) * 16 + mapData.column;
        } else if (mapData.zoomLevel == 1) {
            int tileX = cursorX / 64 + 1;
            int tileY = cursorY / 64 + 1;
            return (tileY - 1) * 16 + tileX;
        } else {
            return 1;
        }
    }

    /**
     * Key handling comes first. Back and connect return without drawing, so this frame shows
     * whatever was painted before.
     */
    private void drawConfirmDialog(Graphics g) {
        // handle soft key events
        if (StringUtil.isKeyPressed(3)) { // back
            // Back returns to the mode saved in selectedIndex. Both touch-region sets are dropped
            // so the next dialog rebuilds them for its own layout.
            mode = selectedIndex;
            needsRedraw = true;
            // clear touch rects
            confirmButton = null;
            softKeys = null;
            StringUtil.clearKeys();
            return;
        }

        // toggle the ask-always checkbox
        if (StringUtil.isKeyPressed(5)) {
            confirmGprs = !confirmGprs;
            StringUtil.clearKeys();
            // continue to redraw
        } else if (StringUtil.isKeyPressed(1)) {
            // Only these request types push the current form, so it can be returned to after the
            // response.
            if (itemCount == 10 || itemCount == 11 || itemCount == 17 || itemCount == 12) {
                if (formStack == null) {
                    formStack = new Vector();
                }
                formStack.addElement(currentForm);
            }
            prepareRequest();
            // itemCount carries the request type chosen by showConfirm, e.g. 14 for a route, 16
            // for location, 13 or 18 for details.
            connection = new HttpRequestThread(this, requestParams, itemCount);
            connection.start();
            StringUtil.clearKeys();
            softKeys = null;
            confirmButton = null;
            return;
        }

        // draw dialog background
        drawPanelBackground(g);

        int textY = ScreenConfig.contentTop + 2;
        g.setFont(ScreenConfig.largeFont);
        StringUtil.setTextStyle(2);
        StringUtil.drawText(g, currentLabel, ScreenConfig.width / 2, textY, 17);
        textY += StringUtil.lineHeight() + 5;

        // draw message lines
        StringUtil.setTextStyle(0);
        g.setFont(ScreenConfig.smallFont);
        for (int i = 0; i < labels.length; i++) {
            StringUtil.drawText(g, labels[i], ScreenConfig.width / 2, textY, 17);
            textY += StringUtil.lineHeight() + 1;
        }

        // draw buttons depending on dialog type
        if (itemCount == 0 || itemCount == 1) {
            g.setClip(0, 0, ScreenConfig.width, ScreenConfig.height);
            g.drawImage(checkImage, 0, ScreenConfig.height - bottomBarHeight, 20);
            StringUtil.setTextStyle(1);
            StringUtil.drawText(g, "Geri", ScreenConfig.width - 2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, 40);
            if (softKeys == null) {
                softKeys = new Vector();
                softKeys.addElement(null);
                softKeys.addElement(null);
                softKeys.addElement(new ButtonArea(ScreenConfig.width - 2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Geri"), StringUtil.lineHeight(), 40));
            }
        } else if (itemCount == 10 || itemCount == 11 || itemCount == 12 || itemCount == 16 || itemCount == 17 || itemCount == 13 || itemCount == 18 || itemCount == 14) {
            textY += 5;
            g.setFont(ScreenConfig.largeFont);
            if (confirmGprs) {
                g.drawImage(iconRadioOn, 15, textY, 20);
            } else {
                g.drawImage(iconRadioOff, 15, textY, 20);
            }
            // frame around the checkbox
            g.drawRect(14, textY - 1, iconRadioOff.getWidth(), iconRadioOff.getHeight());
            StringUtil.drawText(g, "Her Zaman Sor", 15 + iconRadioOff.getWidth() + 4, textY, 16 | 4);

            // tap region of the checkbox
            if (confirmButton == null) {
                confirmButton = new ButtonArea(14, textY - 1, iconRadioOff.getWidth(), iconRadioOff.getHeight(), 16 | 4);
            }

            // draw soft keys
            g.setClip(0, 0, ScreenConfig.width, ScreenConfig.height);
            g.drawImage(checkImage, 0, ScreenConfig.height - bottomBarHeight, 20);
            g.setFont(ScreenConfig.largeFont);
            StringUtil.setTextStyle(1);
            StringUtil.drawText(g, "Bağlan", 2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, 36);
            StringUtil.drawText(g, "Değiştir", ScreenConfig.width / 2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, 32 | 1);
            StringUtil.drawText(g, "İptal", ScreenConfig.width - 2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, 40);

            if (softKeys == null) {
                softKeys = new Vector();
                softKeys.addElement(new ButtonArea(2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Bağlan"), StringUtil.lineHeight(), 36));
                softKeys.addElement(new ButtonArea(ScreenConfig.width / 2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Değiştir"), StringUtil.lineHeight(), 32 | 1));
                softKeys.addElement(new ButtonArea(ScreenConfig.width - 2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("İptal"), StringUtil.lineHeight(), 40));
            }
        }
    }

    /**
     * Drawing and key handling share this method. Layout offsets 55, 85 and 115 must match those
     * in buildOptionRects, or taps hit the wrong option.
     */
    private void drawRouteMenu(Graphics g) {

        drawPanelBackground(g);
        int textY = ScreenConfig.contentTop + 2;
        g.setFont(ScreenConfig.smallFont);
        StringUtil.setTextStyle(2);
        StringUtil.drawText(g, "YOL TARİFİ", ScreenConfig.width / 2, textY, 17);

        StringUtil.setTextStyle(0);

        if (currentScreen == 1) {
            StringUtil.drawText(g, "BAŞLAMA NOKTASI SEÇİMİ", ScreenConfig.width / 2, textY + 25, 17);
        } else {
            StringUtil.drawText(g, "VARIŞ NOKTASI SEÇİMİ", ScreenConfig.width / 2, textY + 25, 17);
        }

        // draw option buttons (centered)
        g.drawImage(tileImage, ScreenConfig.width / 2, textY + 55, 17);
        g.drawImage(tileImage, ScreenConfig.width / 2, textY + 85, 17);
        g.drawImage(tileImage, ScreenConfig.width / 2, textY + 115, 17);

        // highlight selected option
        if (hintLevel == 0) {
            g.drawImage(frameImage, ScreenConfig.width / 2, textY + 55, 17);
        } else if (hintLevel == 1) {
            g.drawImage(frameImage, ScreenConfig.width / 2, textY + 85, 17);
        } else if (hintLevel == 2) {
            g.drawImage(frameImage, ScreenConfig.width / 2, textY + 115, 17);
        }

        g.setFont(ScreenConfig.largeFont);
        StringUtil.setTextStyle(1);
        StringUtil.drawText(g, "Haritadan Seç", ScreenConfig.width / 2, textY + 55 + (tileImage.getHeight() - StringUtil.lineHeight()) / 2, 17);
        StringUtil.drawText(g, "Arama Başlatarak Seç", ScreenConfig.width / 2, textY + 85 + (tileImage.getHeight() - StringUtil.lineHeight()) / 2, 17);
        StringUtil.drawText(g, "Favorilerimden Seç", ScreenConfig.width / 2, textY + 115 + (tileImage.getHeight() - StringUtil.lineHeight()) / 2, 17);
        g.setClip(0, 0, ScreenConfig.width, ScreenConfig.height);
        g.drawImage(checkImage, 0, ScreenConfig.height - bottomBarHeight, 20);
        StringUtil.setTextStyle(1);
        StringUtil.drawText(g, "Seç", ScreenConfig.width / 2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, 32 | 1);
        StringUtil.drawText(g, "İptal", ScreenConfig.width - 2, ScreenConfig.height - (bottomBarHeight - StringUtil.lineHeight()) / 2, 40);
        // handle keys
        if (StringUtil.isKeyPressed(8)) {
            // move selection down
            if (hintLevel != 2) {
                hintLevel++;
            }
            StringUtil.clearKeys();
            return;
        }

        if (StringUtil.isKeyPressed(2)) {
            // move selection up
            if (hintLevel != 0) {
                hintLevel--;
            }
            StringUtil.clearKeys();
        } else if (StringUtil.isKeyPressed(5)) {
            // confirm selected option
            if (hintLevel == 0) {
                // Option 0 hands control back to the map in point-picking mode. The tapped point
                // later reaches setRoutePoint.
                mode = 0;
                needsRedraw = true;
                // pick the point on the map
                mapData.cursorMode = 1;
                if (currentScreen == 1) {
                    showMessage("Başlangıç Noktası Seçiniz", 3);
                } else {
                    showMessage("Bitiş Noktası Seçiniz", 3);
                }
            } else if (hintLevel == 1) {
                chooseAddressSearch();
            } else if (hintLevel == 2) {
                showFavorites();
            }
            optionRects = null;
            StringUtil.clearKeys();

        } else if (StringUtil.isKeyPressed(3)) {
            // cancel / back
            mode = 0;
            currentScreen = 0;
            needsRedraw = true;
            optionRects = null;
            StringUtil.clearKeys();
        }
    }

    private void buildOptionRects() {
        optionRects = new Vector();
        optionRects.addElement(new ButtonArea(ScreenConfig.width / 2, ScreenConfig.contentTop + 2 + 55, tileImage.getWidth(), tileImage.getHeight(), 16 | 1));
        optionRects.addElement(new ButtonArea(ScreenConfig.width / 2, ScreenConfig.contentTop + 2 + 85, tileImage.getWidth(), tileImage.getHeight(), 16 | 1));
        optionRects.addElement(new ButtonArea(ScreenConfig.width / 2, ScreenConfig.contentTop + 2 + 115, tileImage.getWidth(), tileImage.getHeight(), 16 | 1));

    }

    /**
     * Row rectangles are stacked vertically with gridRows as the gap. Rows whose gridCells entry
     * is 0 are shifted 64 pixels right. The header line is counted twice: once before the loop and
     * once for each row before its rectangle.
     */
    private void buildListRects() {

        int textY = 0;
        int cx = 0;
        cachedSoftKeys = new Vector();
        radioOff.getWidth();
        textY = ScreenConfig.contentTop + 2;
        textY += StringUtil.lineHeight() + gridRows;
        for (int i = 0; i < gridColumns; i++) {

            // rows marked 0 are indented
            if (gridCells[i] == 0) {
                cx = ScreenConfig.width / 2 - radioOff.getWidth() / 2 - 1 + 64;
            } else {
                cx = ScreenConfig.width / 2 - radioOff.getWidth() / 2 - 1;
            }

            textY += StringUtil.lineHeight() + gridRows;
            cachedSoftKeys.addElement(
                    new ButtonArea(
                            cx,
                            textY - 1,
                            41,
                            radioOff.getHeight() + 2,
                            20
                    )
            );
            textY += (radioOn.getHeight() + gridRows);
        }

    }

    /**
     * Sets the route start or destination point. After the destination is set the
     * route request is sent, asking for confirmation first when confirmGprs is set.
     */
    private void setRoutePoint(int level, int x, int y, int worldX, int worldY) {
        // The start point is stored as "level,x,y,worldX,worldY" in gameTitle, then the menu
        // reopens for the destination. The destination joins both strings with "@" to form the
        // route request.
        if (currentScreen == 1) {
            flagA = new MapPoint("Tarif Başlangıcı", worldX, worldY, (short) 0, (short) -4, (short) -1);
            flagA.x = x;
            flagA.y = y;
            flagA.setLevel(level);
            gameTitle = new StringBuffer(String.valueOf(level)).append(",").append(x).append(",").append(y).append(",").append(worldX).append(",").append(worldY).toString();
            mode = 2;
            hintLevel = 0;
            currentScreen = 2;
            buildOptionRects();
            return;
        } else if (currentScreen == 2) {
            flagB = new MapPoint("Tarif Varışı", worldX, worldY, (short) 0, (short) -5, (short) -1);
            flagB.x = x;
            flagB.y = y;
            flagB.setLevel(level);
            gameVersion = new StringBuffer(String.valueOf(level)).append(",").append(x).append(",").append(y).append(",").append(worldX).append(",").append(worldY).toString();

            requestParams = new StringBuffer(String.valueOf(gameTitle)).append("@").append(gameVersion).toString();
            if (confirmGprs) {
                showConfirm("'Yol Tarifi' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 14);
                return;
            }
            prepareRequest();
            connection = new HttpRequestThread(this, requestParams, 14);
            connection.start();
        }

    }

    private void chooseAddressSearch() {
        if (isDirty()) {
            saveChanges();
        }
        showAddressSearchForm();
    }

    private void chooseNearMe() {
        if (isDirty()) {
            saveChanges();
        }
        showNearMeForm();
    }

    private void choosePharmacy() {
        if (isDirty()) {
            saveChanges();
        }
        showPharmacyForm();
    }

    private void useSelectedPoint() {
        pendingFavorite = null;
        if (mapData.cursorMode == 0) {
            showAddFavorite(mapData.getCursorPoi());
        } else {
            showAddFavorite((MapPoint) null);
        }
    }

    private void requestMyLocation() {
        // The location request carries only the separator "@" as parameters.
        requestParams = "@";
        if (confirmGprs) {
            showConfirm("'Neredeyim' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 16);
            return;
        }
        prepareRequest();
        connection = new HttpRequestThread(this, requestParams, 16);
        connection.start();
    }

    /**
     * Clears any earlier route and its drawing layer before starting again at the start-point
     * step.
     */
    private void startRouteSetup() {
        routeParser = null;
        flagA = null;
        flagB = null;
        StringUtil.clearLayer(10);
        mode = 2;

        buildOptionRects();
        hintLevel = 0;
        currentScreen = 1;
    }

    public final void resetRoute() {
        routeParser = null;
        flagA = null;
        flagB = null;
        currentScreen = 0;
        StringUtil.clearLayer(10);
    }

    /**
     * Requests details for the point under the cursor.
     */
    private void requestDetails() {

        // Without cached info the point's coordinates, icon and zoom are sent as a ";"-terminated
        // list with type 18. With cached info, that text is sent instead: confirmed as type 13, or
        // sent directly as type 11.
        String details = null;
        if ((details = mapData.getCursorPoi().info) == null) {
            MapPoint selectedPoi = mapData.getCursorPoi();

            String x = new StringBuffer().append(selectedPoi.x).toString();
            String y = new StringBuffer().append(selectedPoi.y).toString();
            String worldX = new StringBuffer().append(selectedPoi.worldX).toString();
            String worldY = new StringBuffer().append(selectedPoi.worldY).toString();
            String iconIndex = new StringBuffer().append(selectedPoi.iconIndex).toString();
            String tmp = new StringBuffer().append(mapData.zoomLevel).toString();

            requestParams = new StringBuffer(String.valueOf(x)).append(";").append(y).append(";").append(worldX).append(";").append(worldY).append(";").append(iconIndex).append(";").append(tmp).append(";").toString();
            if (confirmGprs) {
                showConfirm("'Ayrıntı' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 18);
                return;
            }
            prepareRequest();
            connection = new HttpRequestThread(this, requestParams, 18);
            connection.start();
            return;
        }
        requestParams = details;

        if (confirmGprs) {
            showConfirm("'Ayrıntı' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 13);
            return;
        }
        prepareRequest();
        connection = new HttpRequestThread(this, requestParams, 11);
        connection.start();
    }

    public final void selectResult(String id) {
        // id must be a decimal index inside results. Otherwise parseInt or elementAt throws.
        int resultID = Integer.parseInt(id);
        MapPoint selPoint = (MapPoint) results.elementAt(resultID);

        setRoutePoint(3, selPoint.x, selPoint.y, selPoint.worldX, selPoint.worldY);
    }

    /**
     * Selects a favorite by id and uses it as route point.
     * @param id Favorite ID or identifier string
     */
    public final void selectFavorite(String id) {
        // When no favorite has a matching id, sel stays null and the call below throws.
        FavoriteEntry sel = null;
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteEntry temp = (FavoriteEntry) favorites.elementAt(i);
            if (temp.id.equals(id)) {
                sel = (FavoriteEntry) favorites.elementAt(i);
                break;
            }
        }

        setRoutePoint(sel.level, sel.x, sel.y, sel.getWorldX(), sel.getWorldY());
    }

    /**
     * Prepares the list screen from gridCells and opens it.
     */
    private void setupGridList() {

        // One list row per gridCells entry, with a 2-pixel gap. The list opens on the first row.
        gridColumns = gridCells.length;
        gridRows = 2;
        radioOff.getHeight();
        mode = 3;
        menuCursor = 0;

        buildListRects();

    }

}
