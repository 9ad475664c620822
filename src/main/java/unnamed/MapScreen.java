package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen {
	public static int mode;
	public static int selectedIndex;
	public static int selectedIndex3;
	private ListScreen overlay;
	private Vector items;
	private int cursorX;
	private int cursorY;
	private int mapX;
	private int mapY;
	private int dragX;
	private int dragY;
	private int viewStartX;
	private int viewStartY;
	private int viewEndX;
	private int viewEndY;
	public int bottomBarHeight = 0;
	private int scrollStep;
	public Image cursorImage;
	public Image arrowDownImage;
	public Image arrowUpImage;
	public Image arrowLeftImage;
	public Image arrowRightImage;
	public static Image startPointImage;
	public static Image endPointImage;
	public Image menuIconImage;
	public Image settingsImage;
	public Image menuBarImage;
	private Image mouseImage;
	private Image mouse2Image;
	private Image scrollIcon;
	private Image directionsImage;
	public static Image loadingImage1;
	public static Image loadingImage2;
	public static Image loadingImage3;
	public static Image loadingEarthImage;
	private Image detailImage;
	private Image zoomInImage;
	private Image zoomOutImage;
	private Image zoomInSmallImage;
	private Image zoomOutSmallImage;
	private Image subMenuSmallImage;
	private Image searchIconSmall;
	private Image settingsSmallImage;
	public Image detailSmallImage;
	public Image showOnMapSmallImage;
	private Image headerLogoImage;
	public Image linkBackImage;
	public Image linkBack2Image;
	private Image checkOffImage;
	private Image checkOnImage;
	private Image optionShowImage;
	private Image optionHideImage;
	private Image optionBrowseMapImage;
	private Image optionPointsImage;
	private Image navigatorImage;
	private Image navigatorIndicatorImage;
	private Image notifierImage1;
	private Image notifierImage2;
	private Image lbsIcon;
	public static Image lbsPointImage;
	private Image poundImage;
	private Image starImage;
	private Image keyBlankImage;
	private Image[] digitImages;
	private Image pinBlueImage;
	private Image pinRedImage;
	public static Image favoriteImage;
	private boolean needsRedraw;
	private boolean showAllPoints;
	private boolean includeInactive;
	private boolean routeUpdatePending;
	private int mapPixelWidth;
	private int mapPixelHeight;
	private int mapTileRows;
	private int mapTileColumns;
	private int gridHeight;
	private int gridWidth;
	public boolean menuOpen;
	private int pointerX;
	private int pointerY;
	private int pointerMoves;
	public GameCanvas gameCanvas;
	private RouteParser routeParser;
	public RouteSegment[] mapLayers;
	public int currentScreen;
	private String statusText;
	private String statusTitle;
	private int selectedIndex2;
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
	private boolean menuLayoutDone;
	public Vector menuItems;
	public int menuCount;
	public int menuItemWidth;
	public int modeMap = 1;
	public int modeLandmark = 2;
	public int modeNone = 0;
	public int menuCursor;
	public int menuScroll;
	public int menuBottom;
	private boolean subMenuOpen;
	public Vector subMenuItems;
	public int subCursor;
	public int subTop;
	public int subMenuIndex;
	public int subMenuScroll;
	public int scrollOffset2;
	private boolean initializing = true;
	private String keyBuffer = "";
	public boolean confirmGprs = true;
	public int optionIndex = 0;
	public MapPoint startPoint;
	public MapPoint endPoint;
	public String[] modeNames = {"Gezme Modu", "Yol Noktalar\u0131", "\u00d6nemli Noktalar", "\u00d6l\u00e7ek", "Gezgin"};
	public int[] optionStates;
	public int optionCursor;
	public int optionTop;
	public int lastTileX;
	private String typedText;
	private long keyTimestamp;
	private int keyMode;
	private String helpText;
	private String[] helpLines;
	private boolean messageVisible;
	public int lastTileY;
	public long lastUpdateTime;
	public boolean hasLocation;
	public String[] longKeyLabels;
	public String[] menuValues;
	private int helpMode;
	private boolean helpOpen;
	public int targetX;
	public int targetY;
	private int[] lastHitCoords;
	private long lastTapTime;
	private int tapThreshold;
	public boolean transitionActive;
	public int transitionWidth;
	public int transitionHeight;
	private boolean selectingCell;
	private long waitStart;
	private boolean pickingCell;
	public Vector results;
	public MapPoint currentLocation;
	public int accuracyMeters;
	public String searchLabel;
	public String requestParams;
	public int searchCategory;
	public int searchPage;
	public int pageSize;
	public char fieldSeparator;
	public char recordSeparator;
	public Request request;
	private MapPoint selectedPoint;
	public Vector favorites;
	private String pendingQuery;
	private Worker searchWorker;
	private Worker detailWorker;
	private Worker routeWorker;
	private Vector pendingRequests;
	private boolean requestRunning;
	private int requestCount;
	private Vector cachedNames;
	private Vector cachedCodes;
	private Vector cachedGroups;
	private Vector cachedItems;
	private Vector cachedPages;
	private String[] cachedLabels;
	private boolean cacheLoaded;

	public MapScreen(GameCanvas gameCanvas) {
		optionStates = new int[]{1, 0, 1, 0, 1};
		keyMode = 2;
		longKeyLabels = new String[]{"\u00c7\u0131k\u0131\u015f", "Uzakla\u015f", "Neredeyim", "Yak\u0131nla\u015f",
				"Favorilerime Ekle", "Ayr\u0131nt\u0131", "Tarif Ba\u015flat", "Ara", "N\u00f6bet\u00e7i Eczaneler",
				"En Yak\u0131n"};
		menuValues = new String[]{"Gezme Modu", "Yol Noktalar\u0131 Modu", "\u00d6nemli Noktalar Modu", "\u00d6l\u00e7ek Modu",
				"Gezgin Modu"};
		targetX = -1;
		targetY = -1;
		lastHitCoords = new int[]{-1, -1};
		tapThreshold = 2;
		pageSize = 8;
		fieldSeparator = ';';
		recordSeparator = '@';
		searchWorker = null;
		detailWorker = null;
		routeWorker = null;
		pendingRequests = null;
		requestRunning = false;
		cachedNames = null;
		cachedCodes = null;
		cachedGroups = null;
		cachedItems = null;
		cachedPages = null;
		cacheLoaded = false;
		this.gameCanvas = gameCanvas;
		loadAssets();
	}

	private void loadAssets() {
		mode = 0;
		selectedIndex3 = 1;
		AppState.reset();
		MapPoint.init();
		menuBarImage = ResourceLoader.loadImage("/menu/menuBar.png");
		bottomBarHeight = menuBarImage.getHeight();
		cursorImage = ResourceLoader.loadImage("/messageBack.png");
		menuIconImage = ResourceLoader.loadImage("/menu/menuicon.png");
		ResourceLoader.loadImage("/menu/navicon.png");
		settingsImage = ResourceLoader.loadImage("/menu/settings.png");
		arrowDownImage = ResourceLoader.loadImage("/arrowdown.png");
		arrowLeftImage = ResourceLoader.loadImage("/arrowleft.png");
		arrowRightImage = ResourceLoader.loadImage("/arrowright.png");
		arrowUpImage = ResourceLoader.loadImage("/arrowup.png");
		startPointImage = ResourceLoader.loadImage("/startPoint.png");
		endPointImage = ResourceLoader.loadImage("/endPoint.png");
		loadingImage1 = ResourceLoader.loadImage("/loading1.png");
		loadingImage2 = ResourceLoader.loadImage("/loading2.png");
		loadingImage3 = ResourceLoader.loadImage("/loading3.png");
		loadingEarthImage = ResourceLoader.loadImage("/loadingearth.png");
		mouseImage = ResourceLoader.loadImage("/mouse.png");
		mouse2Image = ResourceLoader.loadImage("/mouse2.png");
		ResourceLoader.loadImage("/popUp.png");
		detailImage = ResourceLoader.loadImage("/menu/detay.png");
		zoomInImage = ResourceLoader.loadImage("/menu/yakinlas.png");
		zoomOutImage = ResourceLoader.loadImage("/menu/uzaklas.png");
		searchIconSmall = ResourceLoader.loadImage("/menu/ara_sm.png");
		zoomInSmallImage = ResourceLoader.loadImage("/menu/yakinlas_sm.png");
		zoomOutSmallImage = ResourceLoader.loadImage("/menu/uzaklas_sm.png");
		detailSmallImage = ResourceLoader.loadImage("/menu/detay_sm.png");
		settingsSmallImage = ResourceLoader.loadImage("/menu/settings_sm.png");
		subMenuSmallImage = ResourceLoader.loadImage("/menu/submenu_sm.png");
		showOnMapSmallImage = ResourceLoader.loadImage("/menu/haritadagoster_sm.png");
		headerLogoImage = ResourceLoader.loadImage("/headerlogo.png");
		linkBackImage = ResourceLoader.loadImage("/linkBack.png");
		linkBack2Image = ResourceLoader.loadImage("/linkBack2.png");
		checkOffImage = ResourceLoader.loadImage("/check0.png");
		checkOnImage = ResourceLoader.loadImage("/check1.png");
		optionShowImage = ResourceLoader.loadImage("/optiongoster.png");
		optionHideImage = ResourceLoader.loadImage("/optiongosterme.png");
		optionBrowseMapImage = ResourceLoader.loadImage("/optionharitagez.png");
		optionPointsImage = ResourceLoader.loadImage("/optionnoktalar.png");
		navigatorImage = ResourceLoader.loadImage("/gezgin.png");
		navigatorIndicatorImage = ResourceLoader.loadImage("/gezgingosterge.png");
		notifierImage1 = ResourceLoader.loadImage("/notifier1.png");
		notifierImage2 = ResourceLoader.loadImage("/notifier2.png");
		starImage = ResourceLoader.loadImage("/star.png");
		poundImage = ResourceLoader.loadImage("/pound.png");
		keyBlankImage = ResourceLoader.loadImage("/keyblank.png");
		digitImages = new Image[10];
		for (int i = 0; i <= 9; i++) {
			digitImages[i] = ResourceLoader.loadImage(new StringBuffer("/").append(i).append(".png").toString());
		}
		pinBlueImage = ResourceLoader.loadImage("/pinblue.png");
		pinRedImage = ResourceLoader.loadImage("/pinred.png");
		favoriteImage = ResourceLoader.loadImage("/pois/favorite.png");
		// The directions image is only loaded on devices that report pointer events.
		// directionsImage stays null everywhere else.
		if (getGameHost().hasPointerEvents()) {
			directionsImage = ResourceLoader.loadImage("/directions.png");
		}
		lbsPointImage = ResourceLoader.loadImage("/lbspoint.png");
		// doneLoading is called only after the last of the batch of images is loaded.
		ResourceLoader.doneLoading();
		scrollStep = 20;
		mapPixelWidth = 1024;
		mapPixelHeight = 512;
		mapTileColumns = mapPixelWidth / 64;
		mapTileRows = mapPixelHeight / 64;
		// Each 64 px tile column holds 8 grid cells, so a 1024 x 512 map gives a 16 x 8 tile grid
		// and a 128 x 64 cell grid.
		gridWidth = mapTileColumns * 8;
		gridHeight = mapTileRows * 8;
		startPoint = null;
		endPoint = null;
		pendingQuery = null;
		showAllPoints = false;
		includeInactive = false;
		loadSettings();
		// no saved position: start on the overview map
		if (!restoreLastLocation()) {
			initLevelOne(1, 1);
			centerOn(535, 355);
		}
		needsRedraw = true;
		menuOpen = false;
		transitionActive = false;
		helpOpen = false;
		new StartupTask();
		// initializing is cleared only after settings, the map and the startup task are set up.
		Object unused = null;
		initializing = false;
		cacheLoaded = false;
		loadFavorites();
	}

	private void showSearchResults() {
		overlay = new ListScreen(this, "foundpoi", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		overlay.addSpacer(10);
		overlay.addLabel("title", "ARAMA SONU\u00c7LARI", -2, true, false);
		// The title is made selectable so the list has a focus target even when there are no
		// results.
		overlay.itemAt(-1).selectable = true;
		overlay.addSpacer(5);
		if (results != null && results.size() != 0) {
			if (searchLabel != null) {
				overlay.addLabel("text", new StringBuffer("Aranan: ").append(searchLabel).toString(), 5, true, false);
				overlay.itemAt(-1).spacing = 3;
			}
			overlay.markLinksStart();
			for (int i = 0; i < results.size(); i++) {
				MapPoint point = (MapPoint) results.elementAt(i);
				// Only highlighted results are listed. The link id is the index in results, so ids
				// can skip numbers, while the shown number is that index plus one.
				if (point.highlighted) {
					overlay.addLink(new StringBuffer().append(i).toString(),
							new StringBuffer(String.valueOf(i + 1)).append("- ").append(point.name).toString(), 10,
							true, false, point.iconIndex, point.label);
				}
			}
		} else {
			overlay.addSpacer(15);
			overlay.addLabel("warn",
					"Arama kriterlerinize uygun sonu\u00e7 bulunamad\u0131. Daha detayl\u0131 arama i\u00e7in Detayl\u0131 Arama'y\u0131 kullan\u0131n\u0131z.",
					-2, true, false);
		}
		// markLinksEnd runs on both branches, but markLinksStart only runs when there are results.
		overlay.markLinksEnd();
		overlay.selectVisibleItem();
		// Mode 1 marks a list overlay as active. drawScreen then paints the overlay instead of the
		// map.
		mode = 1;
		overlay.requestRedraw();
		needsRedraw = true;
		routeUpdatePending = false;
	}

	private void showPoiDetail(String details) {
		overlay = new ListScreen(this, "poidetail", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		overlay.addSpacer(10);
		overlay.addLabel("title", "ADRES DETAYI", -2, true, false);
		overlay.itemAt(-1).selectable = true;
		overlay.addSpacer(10);
		overlay.addLabel("detail", details, 5, true, false);
		mode = 1;
		overlay.requestRedraw();
		needsRedraw = true;
	}

	private void showErrorMessage(String message) {
		overlay = new ListScreen(this, "error", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		overlay.addSpacer(10);
		overlay.addLabel("title", "HATA MESAJI", -2, true, false);
		overlay.itemAt(-1).selectable = true;
		overlay.addSpacer(5);
		overlay.addSpacer(30);
		overlay.addLabel("msg", message, -2, true, false);
		mode = 1;
		overlay.requestRedraw();
		needsRedraw = true;
	}

	private void beginLoading() {
		showLoading();
	}

	// Opens a message box and remembers the mode to return to.
	private void openTextView(String text, String title, int menuMode) {
		// Text is wrapped 30 px narrower than the screen to leave room for the box's side margins.
		labels = ResourceLoader.wrapLines(text, Resources.screenWidth - 30);
		currentLabel = title;
		itemCount = menuMode;
		// Height of the message box in pixels: 3 px top margin, one title line, 15 px gap, one
		// line plus 2 px per wrapped text line, 3 px bottom margin. With a 12 px line height and 4
		// lines this is 3 + 12 + 15 + 4 * 14 + 3 = 89.
		scrollOffset = 3 + ResourceLoader.lineHeight() + 15 + labels.length * (ResourceLoader.lineHeight() + 2) + 3;
		// these message types need one more line below the text
		if (itemCount == 10 || itemCount == 11 || itemCount == 16 || itemCount == 13 || itemCount == 18
				|| itemCount == 17 || itemCount == 12) {
			scrollOffset += ResourceLoader.lineHeight() + 2;
		}
		// The previous mode is kept in selectedIndex before mode becomes -1, so closing the box
		// can return to it.
		selectedIndex = mode;
		mode = -1;
	}

	private void initLevelOne(int row, int col) {
		loadMapLevel(1, row, col);
		initGridArrays();
		scrollIcon = ResourceLoader.loadImage("/scale-1.png");
	}

	private void initLevelTwo(int row, int col) {
		loadMapLevel(2, row, col);
		scrollIcon = ResourceLoader.loadImage("/scale-2.png");
	}

	private void initLevelThree(int row, int col) {
		loadMapLevel(3, row, col);
		scrollIcon = ResourceLoader.loadImage("/scale-3.png");
	}

	private void showLoading() {
		lastUpdateTime = System.currentTimeMillis();
		lastTileY = 0;
		hasLocation = true;
		mode = 0;
	}

	private void hideLoading() {
		hasLocation = false;
	}

	private void closeMapLevel() {
		if (mapData == null) {
			return;
		}
		if (mapData.level == 1) {
			closeLevelOne();
			return;
		}
		if (mapData.level == 2) {
			closeLevelTwo();
			return;
		}
		if (mapData.level == 3) {
			closeLevelThree();
		}
	}

	private void closeLevelOne() {
		clearGridArrays();
		mapData = null;
		ResourceLoader.setState(10);
	}

	private void closeLevelTwo() {
		mapData = null;
		ResourceLoader.setState(10);
	}

	private void closeLevelThree() {
		mapData = null;
		ResourceLoader.setState(10);
	}

	private void loadMapLevel(int level, int row, int col) {
		ResourceLoader.log(new StringBuffer("initializing map for level: ").append(level).append(" - gridrow: ").append(row)
				.append(" - gridcol: ").append(col).toString(), 1);
		// Result coordinates are recomputed for the zoom that is about to be left. This has to run
		// before closeMapLevel, while the old zoom is still set.
		if (hasResults() && (selectingCell || pickingCell)) {
			recoordinateResults();
		}
		// The old layer is released before a new MapLayer is built, so two layers are never held
		// at once.
		closeMapLevel();
		mapData = new MapLayer();
		mapData.setZoom(level);
		if (level == 1) {
			// The overview map is 1024 x 512 pixels. Deeper levels are 512 x 512 per cell.
			mapData.setPan(1024, 512);
		} else {
			mapData.setPan(512, 512);
		}
		// the overview map has a single grid cell
		if (level == 1) {
			// Row and column are forced to 1 on level 1, whatever the caller passed.
			row = 1;
			col = 1;
		}
		mapData.tileY = row;
		mapData.tileX = col;
		mapData.cursor = 0;
		mapData.load();
		// Settings and map mode are applied after load, because they act on the freshly loaded
		// layer.
		applySettings();
		applyMapMode(1, false);
		if (hasResults()) {
			addResultsToMap();
		}
		if (currentLocation != null) {
			// Level 2 cells group 8 by 8 level 3 cells, both counted from 1. Level 3 cell 17 gives
			// (17 - 1) / 8 + 1 = 3.
			int rowOfCurPoint = (currentLocation.gridX - 1) / 8 + 1;
			int colOfCurPoint = (currentLocation.gridY - 1) / 8 + 1;
			// Because of the trailing "&& mapData.level == 2", the accuracy icon is only loaded on
			// level 2, and only when the location falls inside the shown level 2 cell.
			if ((mapData.level == 1
					|| mapData.level == 2 && rowOfCurPoint == mapData.tileY && colOfCurPoint == mapData.tileX
					|| mapData.level == 3 && currentLocation.gridX == mapData.tileY && currentLocation.gridY == mapData.tileX)
					&& mapData.level == 2) {
				// the accuracy circle grows with the location accuracy in meters
				if (accuracyMeters <= 175) {
					lbsIcon = ResourceLoader.loadImage("/lbs21x21.png");
				} else if (accuracyMeters <= 350) {
					lbsIcon = ResourceLoader.loadImage("/lbs43x43.png");
				} else if (accuracyMeters <= 700) {
					lbsIcon = ResourceLoader.loadImage("/lbs87x87.png");
				} else {
					lbsIcon = ResourceLoader.loadImage("/lbs175x175.png");
				}
			}
		}
		// Route segments are looked up again for the new level and cell, since the old mapLayers
		// belong to the old view.
		if (routeParser != null) {
			mapLayers = routeParser.findSegments(mapData.level, mapData.tileY, mapData.tileX);
		}
	}

	private void centerOn(int x, int y) {
		cursorX = x;
		cursorY = y;
		dragX = 0;
		dragY = 0;
		// The map is offset so the point sits mid-screen. The 12 px taken off first is the width
		// of the cursor marker.
		mapX = (Resources.screenWidth - 12) / 2 - cursorX;
		mapY = (Resources.screenHeight - 12) / 2 - cursorY;
		// The offset is clamped so no empty space shows past the map edges. On maps smaller than
		// the screen, the second clamp wins and the map sticks to the right or bottom.
		if (mapX > 0) {
			mapX = 0;
		}
		if (mapX + mapData.pixelWidth < Resources.screenWidth) {
			mapX = Resources.screenWidth - mapData.pixelWidth;
		}
		if (mapY > 0) {
			mapY = 0;
		}
		// The vertical clamp keeps one spare pixel at the bottom, unlike the horizontal one.
		if (mapY + mapData.pixelHeight < Resources.screenHeight - 1) {
			mapY = Resources.screenHeight - 1 - mapData.pixelHeight;
		}
		updateCamera();
	}

	// 8 x 4 tiles of 128 x 128 pixels
	private void initGridArrays() {
		frameIndexes = new int[32];
		frameDelays = new int[32];
		frameOrder = new int[32];
		frameSteps = new int[32];
		for (int i = 0; i < 32; i++) {
			// Tile i sits at column i % 8 and row i / 8. Tile 9 is at (128, 128).
			frameIndexes[i] = 0 + i % 8 * 128;
			frameDelays[i] = 0 + i / 8 * 128;
			frameOrder[i] = 128;
			frameSteps[i] = 128;
		}
		// The image slots start empty and line up one to one with the 32 tile entries.
		imageFrames = new Image[frameIndexes.length];
	}

	private void clearGridArrays() {
		frameIndexes = null;
		frameDelays = null;
		frameOrder = null;
		frameSteps = null;
		imageFrames = null;
	}

	private boolean hasResults() {
		if (results != null && results.size() > 0) {
			return true;
		}
		return false;
	}

	private void addResultsToMap() {
		ResourceLoader.log("adding search results to map...", 1);
		if (mapData.level == 3) {
			for (int i = 0; i < results.size(); i++) {
				if (((MapPoint) results.elementAt(i)).gridY == mapData.tileX
						&& ((MapPoint) results.elementAt(i)).gridX == mapData.tileY) {
					mapData.addPoi((MapPoint) results.elementAt(i));
				}
			}
			return;
		}
		if (mapData.level == 2) {
			// Only the single result at selectedIndex2 is placed on levels 1 and 2. That index
			// must be valid in results.
			int rowOfPoint = (((MapPoint) results.elementAt(selectedIndex2)).gridY - 1) / 8 + 1;
			int colOfPoint = (((MapPoint) results.elementAt(selectedIndex2)).gridX - 1) / 8 + 1;
			// The row here is compared with tileX and the column with tileY. This mirrors the
			// swapped use of gridX and gridY on level 3.
			if (rowOfPoint == mapData.tileX && colOfPoint == mapData.tileY) {
				mapData.addPoi((MapPoint) results.elementAt(selectedIndex2));
				return;
			}
		} else if (mapData.level == 1) {
			mapData.addPoi((MapPoint) results.elementAt(selectedIndex2));
		}
	}

	private void recoordinateResults() {
		int startX = 0;
		int startY = 0;
		int endX = 0;
		int endY = 0;
		ResourceLoader.log("recoordinating found points...", 1);
		for (int i = 0; i < results.size(); i++) {
			if (pickingCell) {
				if (MapLayer.getZoom() == 3) {
					int worldX = ((MapPoint) results.elementAt(i)).worldX;
					int worldY = ((MapPoint) results.elementAt(i)).worldY;
					int cellX = (((MapPoint) results.elementAt(i)).gridX - 1) % 8;
					int cellY = (((MapPoint) results.elementAt(i)).gridY - 1) % 8;
					// Converts a level 3 position to level 2 pixels. A level 3 cell covers 64
					// level 2 pixels, and positions shrink by 8. Cell column 2 at worldX 200 gives
					// 2 * 64 + 25 = 153. Note that the cell from gridY goes with X.
					int level2X = cellY * 64 + worldX / 8;
					int level2Y = cellX * 64 + worldY / 8;
					((MapPoint) results.elementAt(i)).level2X = level2X;
					((MapPoint) results.elementAt(i)).level2Y = level2Y;
				} else if (MapLayer.getZoom() == 2) {
					int worldX = ((MapPoint) results.elementAt(i)).worldX;
					int worldY = ((MapPoint) results.elementAt(i)).worldY;
					// Converts a level 2 position to level 1 pixels. Each level 2 cell covers 8
					// level 1 pixels, and positions shrink by 64. gridY 3 at worldX 320 gives 2 *
					// 8 + 5 = 21.
					int level1X = (((MapPoint) results.elementAt(i)).gridY - 1) * 8 + worldX / 64;
					int level1Y = (((MapPoint) results.elementAt(i)).gridX - 1) * 8 + worldY / 64;
					((MapPoint) results.elementAt(i)).level1X = level1X;
					((MapPoint) results.elementAt(i)).level1Y = level1Y;
				}
			}
		}
	}

	private void clearResults() {
		// Level 3 layers only clear marks, while other levels remove the marked points. After this
		// call results is null, so hasResults returns false.
		if (mapData.level == 3) {
			mapData.clearMarks();
		} else {
			mapData.removeMarked();
		}
		results.removeAllElements();
		results = null;
		ResourceLoader.setState(10);
	}

	private void buildMainMenu() {
		menuItems = new Vector();
		// Screens 1 and 2 pick the route's start and end points. Zoom entries are hidden at the
		// deepest level (3) and at the overview (1).
		if (currentScreen == 1 || currentScreen == 2) { // picking the route's start or end point
			if (currentScreen == 1) {
				addMenuItem("Se\u00e7(Ba\u015flang\u0131\u00e7)", 15, -1);
			} else {
				addMenuItem("Se\u00e7(Var\u0131\u015f)", 15, -1);
			}
			addMenuItem("Tarifi \u0130ptal Et", 16, -1);
			if (mapData.level != 3) {
				addMenuItem(new StringBuffer().append(Resources.getString("zoomin")).toString(), 3, -1);
			}
			if (mapData.level != 1) {
				addMenuItem(new StringBuffer().append(Resources.getString("zoomout")).toString(), 1, -1);
			}
			// "Ayrıntı" is left out when the cursor point has iconIndex -2.
			if (mapData.hoverState == 0 && mapData.getCursorPoi().iconIndex != -2) {
				addMenuItem("Ayr\u0131nt\u0131", 8, -1);
			}
		} else {
			if (mapData.hoverState == 0) {
				addMenuItem("Ayr\u0131nt\u0131", 8, -1);
				addMenuItem("Favorilerime Ekle", 20, -1);
			}
			if (mapData.level != 3) {
				addMenuItem(new StringBuffer().append(Resources.getString("zoomin")).toString(), 3, -1);
			}
			if (mapData.level != 1) {
				addMenuItem(new StringBuffer().append(Resources.getString("zoomout")).toString(), 1, -1);
			}
			addMenuItem("Arama", 102, -1);
			((ItemInfo) menuItems.elementAt(menuItems.size() - 1)).marked = true;
			addMenuItem("Favorilerim", 104, -1);
			((ItemInfo) menuItems.elementAt(menuItems.size() - 1)).marked = true;
			if (currentScreen == 0 || currentScreen == 3) {
				addMenuItem("Yol Tarifi", 103, -1);
				((ItemInfo) menuItems.elementAt(menuItems.size() - 1)).marked = true;
			}
			addMenuItem("Neredeyim", 18, -1);
			addMenuItem("Se\u00e7enekler", 17, -1);
		}
		addMenuItem("Yard\u0131m", -2, -1);
		addMenuItem("\u00c7\u0131k\u0131\u015f", -1, -1);
	}

	private void addMenuItem(String text, int code, int index) {
		ItemInfo newItem = new ItemInfo(text, code);
		if (index == -1) {
			menuItems.addElement(newItem);
			return;
		}
		menuItems.insertElementAt(newItem, index);
	}

	private void buildSubMenu() {
		subMenuItems = new Vector();
		// The sub menu is built from the main menu item under menuCursor, so menuItems must be
		// built first.
		int specialEvent = ((ItemInfo) menuItems.elementAt(menuCursor)).code;
		if (specialEvent == 102) {
			if (hasResults()) {
				addSubMenuItem("Sonu\u00e7lara D\u00f6n", 14, -1);
				addSubMenuItem("Sonu\u00e7lar\u0131 Temizle", 9, -1);
			}
			addSubMenuItem("Ara", 4, -1);
			addSubMenuItem("En Yak\u0131n..", 10, -1);
			addSubMenuItem("N\u00f6bet\u00e7i Eczane", 19, -1);
			return;
		}
		if (specialEvent == 103) {
			if (currentScreen == 0) {
				addSubMenuItem("Tarif Ba\u015flat", 12, -1);
				return;
			}
			if (currentScreen == 3 && routeParser != null) {
				addSubMenuItem("Tarifi Sil", 11, -1);
				addSubMenuItem("Tarif Detay\u0131", 13, -1);
				addSubMenuItem("Yeni Tarif Ba\u015flat", 12, -1);
				return;
			}
		} else if (specialEvent == 104) {
			addSubMenuItem("Favorilerime Ekle", 20, -1);
			addSubMenuItem("Favoriler Listesi", 21, -1);
		}
	}

	private void addSubMenuItem(String text, int code, int index) {
		ItemInfo newItem = new ItemInfo(text, code);
		if (index == -1) {
			subMenuItems.addElement(newItem);
			return;
		}
		subMenuItems.insertElementAt(newItem, index);
	}

	private void layoutMenu() {
		// Menu height is one pixel border plus one line and one pixel for each item, since modeMap
		// is 1.
		menuCount = modeMap + menuItems.size() * (ResourceLoader.lineHeight() + modeMap);
		String[] sourceItems = new String[menuItems.size()];
		for (int i = 0; i < sourceItems.length; i++) {
			sourceItems[i] = ((ItemInfo) menuItems.elementAt(i)).label;
		}
		// The icon width is appended as digits to the longest label before it is measured. The
		// width therefore grows by the width of that number text, not by the icon itself.
		menuItemWidth = modeLandmark * 2
				+ ResourceLoader.stringWidth(new StringBuffer(String.valueOf(sourceItems[ResourceLoader.longestIndex(sourceItems)]))
						.append(searchIconSmall.getWidth()).toString())
				+ 2;
		menuBottom = 0;
	}

	private void layoutSubMenu() {
		subCursor = modeMap + subMenuItems.size() * (ResourceLoader.lineHeight() + modeMap);
		String[] sourceItems = new String[subMenuItems.size()];
		for (int i = 0; i < sourceItems.length; i++) {
			sourceItems[i] = ((ItemInfo) subMenuItems.elementAt(i)).label;
		}
		subTop = modeLandmark * 2 + ResourceLoader.stringWidth(sourceItems[ResourceLoader.longestIndex(sourceItems)]) + 2;
		scrollOffset2 = 10;
		// keep the sub menu inside the screen
		if (menuBottom + menuItemWidth - 10 + subTop > Resources.screenWidth) {
			// The sub menu is shifted left by however far it would run past the right edge of the
			// screen.
			scrollOffset2 += menuBottom + menuItemWidth - 10 + subTop - Resources.screenWidth;
		}
	}

	private void drawScreen(Graphics graphics) {
		// Mode -1 is the message box set up by openTextView, drawn over the map.
		if (mode == -1) {
			drawMapScreen(graphics);
			return;
		}
		if (overlay == null) {
			return;
		}
		// The message is hidden once resource loading has pending work.
		if (messageVisible && ResourceLoader.pendingCount() != 0) {
			hideMessage();
		}
		// When the overlay has a parent, the parent is painted instead, so the parent owns the
		// drawing.
		if (overlay.hasParent()) {
			overlay.parent.paint(graphics);
			return;
		}
		overlay.paint(graphics);
	}
}
