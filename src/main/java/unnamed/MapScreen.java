/*
 * Runs an offline city map on a MIDP phone. The nested GameCanvas owns the paint thread, key and
 * pointer input, and the start-up states: the screen-size choice, the splash and the exit screen.
 * Once state 700 is reached, it hands each frame to a MapScreen. MapScreen.paint both draws and
 * polls input every frame, switching on the static mode field: 0 for the map with its menus and
 * overlays, 1 for a ListScreen form, -1 for a message or confirmation box, 2 for the route point
 * menu and 3 for the options screen. The map has three zoom levels held in a MapLayer, and the
 * cursor, the mapX/mapY offset and the tileX/tileY cell indices tie the levels together. Network
 * features fill requestParams, may ask for confirmation first, and start an HttpRequestThread
 * whose reply comes back through handleServerResponse, while settings, favorites, the chosen
 * screen size and the last position live as ';'-separated records in a RecordMapStore.
 */
package unnamed;

import com.rennora.sehirrehberi.main.SehirRehberiMIDlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MapScreen {
	/**
	 * Screen mode that paint dispatches on: 0 is the map, 1 is the form in currentForm, -1 is the
	 * message box, 2 is the route point menu drawn over the map, and 3 is the options screen. It
	 * is static, so GameCanvas can also read it when it decides how keys are treated.
	 */
	public static int mode;
	/**
	 * Mode saved by openTextView before it switches to -1, so that the back key of the box can
	 * return to the screen that opened it.
	 */
	public static int previousMode;
	/**
	 * Set to 1 by loadAssets. Only the value 1 draws the menu and submenu, and only 1 lets the
	 * menu cursor wrap around at the ends.
	 */
	public static int menuStyle;
	/**
	 * The ListScreen shown while mode is 1. goBack replaces it with the top of formStack, or
	 * clears it when the stack is empty.
	 */
	private ListScreen currentForm;
	private Vector items;
	private int cursorX;
	private int cursorY;
	/**
	 * Pixel offset added to every map x and y when drawing. It is kept at 0 or below, and it is
	 * clamped so the map's far edge does not pull inside the screen; see centerOn and
	 * updateCamera.
	 */
	private int mapX;
	private int mapY;
	/**
	 * Pixels still to scroll in points mode. updateScrollAnimation moves mapX and mapY by at most
	 * MAX_SCROLL_STEP per frame until these reach 0, and isAnimating reports true until then.
	 */
	private int scrollRemainingX;
	private int scrollRemainingY;
	private int viewStartX;
	private int viewStartY;
	private int viewEndX;
	private int viewEndY;
	/**
	 * Height of menuBarImage, set in loadAssets. Every soft-key label, tap region and dialog
	 * bottom edge is placed relative to it.
	 */
	public int bottomBarHeight = 0;
	/**
	 * Height of the title strip at the top of the map. Every map y coordinate gets it added when
	 * drawn, and loadAssets sets it to 20.
	 */
	private int headerHeight;
	public Image menuBackImage;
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
	private Image scaleImage;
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
	/**
	 * When false, paint skips the map layers and only handles overlays and input. Most state
	 * changes set it, and paint clears it after a full map draw.
	 */
	private boolean needsRedraw;
	/**
	 * True when group 0 points are drawn and can be browsed. applySettings sets it when
	 * optionValues[2] is 0.
	 */
	private boolean showPois;
	/**
	 * True when group 1 points are drawn and can be browsed. applySettings sets it when
	 * optionValues[1] is 0.
	 */
	private boolean showRoadPoints;
	/**
	 * Set after a list reply to request 17. showResultOnMap then zooms out one level after opening
	 * the result's level 3 cell.
	 */
	private boolean pharmacyResults;
	/**
	 * Size of the overview map in pixels, 1024 x 512. Divided by 64, it gives the 16 columns and 8
	 * rows of level 2 cells.
	 */
	private int mapPixelWidth;
	private int mapPixelHeight;
	/**
	 * Level 2 has 8 rows and 16 columns of cells, and level 3 has eight times as many each way, 64
	 * rows and 128 columns. moveCursor and the edge arrows in paint use these as the last valid
	 * cell numbers.
	 */
	private int level2Rows;
	private int level2Cols;
	private int level3Rows;
	private int level3Cols;
	public boolean inMenu;
	private int pointerX;
	private int pointerY;
	private int pointerMoves;
	public GameCanvas gameCanvas;
	/**
	 * Parsed route. It is non-null once a route reply has been loaded, and only then does
	 * drawPaths draw routePoints.
	 */
	private RouteTable routeParser;
	/**
	 * Route points that lie in the cell now shown. They are looked up again on every map load,
	 * because each level and cell has its own part of the route.
	 */
	public GridPoint[] routePoints;
	/**
	 * Route setup stage: 0 is no route, 1 is picking the start, 2 is picking the destination, and
	 * 3 is a loaded route. Start and end flags are drawn only while it is not 0.
	 */
	public int routeStep;
	private String statusText;
	private String statusTitle;
	/**
	 * Index into results of the result marked with the red pin. It is also the one result that
	 * addResultsToMap places on levels 1 and 2.
	 */
	private int selectedResultIndex;
	/**
	 * The layer for the current zoom level and cell. loadMapLevel replaces it on every zoom or
	 * cell change, so references to its points do not survive a move.
	 */
	public MapLayer mapData;
	/**
	 * Wrapped text of the box drawn while mode is -1. Together with dialogTitle, dialogHeight and
	 * dialogType it describes that box, and dialogType also becomes the request type when the box
	 * confirms a connection.
	 */
	public String[] dialogLines;
	public String dialogTitle;
	public int dialogHeight;
	public int dialogType;
	/**
	 * Level 1 image tiles, loaded lazily by loadVisibleTiles and released again when they leave
	 * the view. The four int arrays that follow give each tile's left, top, width and height.
	 */
	public Image[] tileImages;
	public int[] tileLefts;
	public int[] tileTops;
	public int[] tileWidths;
	public int[] tileHeights;
	private boolean menuLayoutDone;
	/**
	 * ItemInfo rows of the main menu, rebuilt by buildMainMenu each time the menu opens and also
	 * on some bottom bar draws.
	 */
	public Vector menuItems;
	public int menuHeight;
	public int menuItemWidth;
	public int menuTopPadding = 1;
	public int menuSidePadding = 2;
	public int modeNone = 0;
	public int menuCursor;
	public int menuScroll;
	public int menuX;
	private boolean inSubMenu;
	public Vector subMenuItems;
	public int subMenuHeight;
	public int subMenuWidth;
	public int subMenuIndex;
	public int subMenuScroll;
	/**
	 * How far the submenu is pulled left over the main menu. layoutSubMenu starts it at 10 and
	 * grows it so the submenu stays inside the screen.
	 */
	public int subMenuOverlap;
	private boolean initializing = true;
	/**
	 * Digits typed so far of a hidden 9-0-9 or 9-0-7 sequence. handleKeyInput advances it and
	 * resets it on any other key.
	 */
	private String keyBuffer = "";
	/**
	 * When true, each network request first opens a confirmation box. The checkbox in that box
	 * flips this value.
	 */
	public boolean confirmGprs = true;
	public int optionIndex = 0;
	public MapPoint routeStart;
	public MapPoint routeEnd;
	/**
	 * Labels of the five rows of the options screen, index-aligned with optionValues.
	 */
	public String[] optionLabels = {"Gezme Modu", "Yol Noktalar\u0131", "\u00d6nemli Noktalar", "\u00d6l\u00e7ek", "Gezgin"};
	/**
	 * Five settings. Entry 0 is the browse mode (0 points, 1 map), and entries 1 to 4 show their
	 * feature when 0 and hide it when 1: road points, important points, scale and navigator.
	 */
	public int[] optionValues;
	public int optionCursor;
	public int optionTop;
	public int selectedOption;
	private String typedText;
	/**
	 * Time the '*' or '#' prefix was pressed. Together with keyTimeout, in seconds, it decides
	 * when the shortcut help opens instead of a shortcut.
	 */
	private long shortcutKeyTime;
	private int keyTimeout;
	private String helpText;
	private String[] responseLines;
	private boolean messageVisible;
	public int loadingFrame;
	public long loadingFrameTime;
	public boolean loadingVisible;
	/**
	 * Labels for '*' followed by 0 to 9, indexed by the digit.
	 */
	public String[] starShortcutLabels;
	/**
	 * Labels for '#' followed by 2, 4, 5, 6 and 7, in that order.
	 */
	public String[] poundShortcutLabels;
	private int helpMode;
	private boolean helpOpen;
	/**
	 * Camera target for points mode, where -1 means none. paint resets both values to -1 before
	 * handling input, and updateCamera only recomputes a target that is not -1.
	 */
	public int targetX;
	public int targetY;
	/**
	 * Pending shortcut: [0] holds the prefix key ('*' or '#') or -1, and [1] holds the key that
	 * followed.
	 */
	private int[] shortcutKeys;
	private long lastTapTime;
	private int tapThreshold;
	/**
	 * True while the zoom-in clip rectangle grows from the screen centre; see drawTransition.
	 */
	public boolean transitionActive;
	public int transitionWidth;
	public int transitionHeight;
	private boolean zoomingIn;
	private long waitStart;
	private boolean zoomingOut;
	/**
	 * Search results as MapPoint objects. null or empty means there are none, and hasResults
	 * checks both cases.
	 */
	public Vector results;
	/**
	 * Last location received from the server (request 16). parseLocationReply fills in its level 1
	 * and level 2 coordinates too.
	 */
	public MapPoint currentLocation;
	/**
	 * Accuracy of the location in meters. It chooses the size of the circle image that
	 * loadMapLevel loads.
	 */
	public int accuracyMeters;
	public String searchLabel;
	/**
	 * Argument string for the next HttpRequestThread. The confirmation box sends whatever is
	 * stored here when the user agrees, so it must be set before the box opens.
	 */
	public String requestParams;
	public int searchCategory;
	public int searchPage;
	/**
	 * Each result record has this many fields, split by fieldSeparator, and records are split by
	 * segmentSeparator; parseResultRecords uses all three.
	 */
	public int fieldCount;
	public char fieldSeparator;
	public char segmentSeparator;
	/**
	 * The request now running. releaseConnection closes it, stops it and drops it.
	 */
	public HttpRequestThread connection;
	private MapPoint selectedPoint;
	/**
	 * FavoriteEntry objects built by loadFavorites. It is null when the store returned no entries.
	 */
	public Vector favorites;
	private String pendingQuery;
	private HttpRequestThread searchWorker;
	private HttpRequestThread detailWorker;
	private HttpRequestThread routeWorker;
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
	/**
	 * Forms to return to. goBack pops the last one, and when the stack is empty it goes back to
	 * the map.
	 */
	private Vector formStack;
	public static Image iconTarget;
	/**
	 * True while stepScroll slides a neighbouring cell into view. Map keys wait until it ends.
	 */
	public boolean tileScrollActive;
	/**
	 * The route ends as "level,x,y,worldX,worldY" strings. Joined with '@', they form the route
	 * request and the route details request.
	 */
	private String routeStartParams;
	private String routeEndParams;
	public int subMenuTop;
	private boolean showCoordinates = true;
	public int routeMenuCursor = 0;
	public int optionCount;
	public int optionSpacing;
	/**
	 * The point chosen for the add-favorite form, or null when the cursor position is to be saved.
	 */
	private MapPoint pendingFavorite;
	/**
	 * Tap area of the ask-always checkbox in the confirmation box. It is built on the first draw
	 * of a box and dropped when the box closes.
	 */
	private Region askAlwaysRegion;
	// tap regions of the dialog soft keys
	private Vector softKeys;
	// tap regions of the route menu options
	private Vector routeMenuRegions;
	// tap regions of the options screen rows
	private Vector optionRowRegions;
	private boolean responseVisible;
	/**
	 * Browse modes stored in mapData.browseMode and in optionValues[0].
	 */
	private static final int MODE_POINTS = 0;
	private static final int MODE_MAP = 1;
	/**
	 * Directions of the points-mode scroll, kept in scrollDirX and scrollDirY.
	 */
	private static final int DIR_RIGHT = 1;
	private static final int DIR_LEFT = 0;
	private static final int DIR_DOWN = 3;
	private static final int DIR_UP = 2;
	/**
	 * Largest scroll step per frame in points mode, in pixels.
	 */
	private static final int MAX_SCROLL_STEP = 5;
	/**
	 * Prefix of the settings record that saveSettings writes.
	 */
	private static final String SETTINGS_PREFIX = "O;";
	public static int subMode;
	private int scrollDirX;
	private int scrollDirY;
	private int scrollStepX;
	private int scrollStepY;
	public Image cursorIcon;
	/**
	 * Settings entry as read from the store. The text before its first ';' is the record id, which
	 * saveSettings uses to update the record instead of adding a new one.
	 */
	private String savedSettings;
	/**
	 * Start time of the notice. With messageDuration in seconds, messageText and messageLines (set
	 * when the text needs wrapping), it describes what drawMessage shows.
	 */
	private long messageStartTime;
	private int messageDuration;
	private String messageText;
	private String[] messageLines;
	public Image cursorLabel;
	public static Image typeIcon;
	public int itemColor = 0;
	public int menuTop;
	public int subMenuCursor;
	public int menuDepth = 0;
	/**
	 * Tap areas of the menu icon and the options icon in the bottom bar. drawBottomBar builds them
	 * once.
	 */
	private Region leftSoftKey;
	private Region rightSoftKey;
	/**
	 * Tap areas of the on-screen arrows, in the order up, down, left, right. It is null when the
	 * arrows are not shown.
	 */
	private Vector directionButtons;
	/**
	 * While a direction arrow is held, handleInput moves the cursor every frame in heldDirection,
	 * until handleRelease clears this flag.
	 */
	private boolean directionHeld;
	private int heldDirection;
	/**
	 * Tap areas of the main menu and submenu rows, added while drawing and dropped when the menu
	 * closes.
	 */
	private Vector menuRowRegions;
	private Vector subMenuRowRegions;
	/**
	 * Edges a move can hit. scrollDirection holds the opposite edge, meaning the side toward which
	 * the old cell slides away.
	 */
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_TOP = 2;
	private static final int EDGE_BOTTOM = 3;
	private int scrollDirection;
	/**
	 * Current translation of the cell slide. It starts a full screen away and moves 12 pixels per
	 * frame toward 0.
	 */
	private int scrollOffsetX;
	private int scrollOffsetY;
	// Response parser
	public int segmentStart;
	public int segmentEnd;
	/**
	 * The last-location record as read. Its leading id lets saveLastLocation update the record in
	 * place.
	 */
	private String lastLocationData;
	public static Image markerImage;
	private Vector listRects;
	private Image bufferImage;


	/**
	 * Full-screen canvas that drives the app. A thread repaints about every 60 ms, paint
	 * dispatches on currentState, and key events are folded into the keysDown and keysHeld bit
	 * masks that isActionPressed reads.
	 */
	public static final class GameCanvas extends Canvas implements Runnable {
		public Thread loopThread;
		public SehirRehberiMIDlet midlet;
		/**
		 * Key/value pairs from /datas/props.dat. applyProps reads the default canvas size and
		 * other options from it.
		 */
		public java.util.Hashtable props;
		/**
		 * Set when the application descriptor supplies its own key codes. isActionPressed then
		 * compares raw key codes for those keys instead of using the bit masks.
		 */
		public static boolean customSoftKeys;
		public static boolean customDirectionKeys;
		public static int frameCounter = 0;
		private static final int FRAME_TIME = 60;
		public MapScreen gameScreen;
		/**
		 * One of the STATE_ constants. setState changes it only after releasing the old state's
		 * resources.
		 */
		public static int currentState = 0;
		private static final int STATE_LOADING    = 100;
		private static final int STATE_SETTINGS   = 200;
		private static final int STATE_GAME       = 700;
		private static final int STATE_EXIT = -1;
		/**
		 * Bit mask of keys pressed since the last read: 256 is fire, 512 the left soft key, 1024
		 * the right soft key, 2048 the menu key, and 1 << game action for the others. keysHeld
		 * keeps the bits of keys still held down.
		 */
		public static int keysDown;
		public static int keysHeld;
		public static int currentKey = 0;
		/**
		 * Fixed codes that keyReleased compares with, even when the soft key codes were
		 * customized.
		 */
		public static final int TAP_LEFT_SOFT = -6;
		public static final int TAP_RIGHT_SOFT = -7;
		/**
		 * Default key codes. readSoftKeyCodes and readDirectionKeyCodes replace them when the
		 * descriptor gives other values.
		 */
		public static int keyUp = -1;
		public static int keyDown = -2;
		public static int keyLeft = -3;
		public static int keyRight = -4;
		public static int keyFire = -5;
		public static int keySoftLeft = -6;
		public static int keySoftRight = -7;
		public static int keySoftMenu = -8;
		public Image exitImage;
		public long exitStartTime;
		public int backgroundColor;
		private Image splashImage;
		public long splashStartTime;
		/**
		 * Candidate {width, height} pairs for the settings screen. On touch devices index i here
		 * and index i of modelNames describe the same model.
		 */
		private java.util.Vector resolutions;
		private String[] helpLines;
		private int resolutionIndex;
		private Image arrowDownImage;
		private Image arrowRightImage;
		private int screenWidth;
		private java.util.Vector modelNames;
		private String[] modelHelpText;
		public int modelIndex;
		public int lastModelIndex;
		public int lastPointerX;
		public int x, y;
		private Region okButton;
		private Region leftArrowButton;
		private Region rightArrowButton;

		/**
		 * Loads props, then reads the saved screen-size entry. With no entry, the size choice
		 * screen opens. With one, the stored size replaces the props size and the splash screen
		 * opens.
		 */
		public GameCanvas(SehirRehberiMIDlet midlet)
		{
			this.midlet = midlet;
			setFullScreenMode(true);
			customSoftKeys = false;
			customDirectionKeys = false;
			loadProps();

			Resources.appVersion = midlet.getAppProperty("MIDlet-Version");
			RecordMapStore store = new RecordMapStore();
			String resolution = store.getResolutionEntry();
			store.close();
			// Without a stored size the user must pick one before the map can be laid out.
			if(resolution == null)
				setState(STATE_SETTINGS); //display resolution selection screen.
			else
			{
				// The entry is split at its first ';': the text before it is the width and the
				// text after it the height.
				int pos = resolution.indexOf(";");
				Resources.screenWidth = Integer.parseInt(resolution.substring(0, pos));
				Resources.screenHeight = Integer.parseInt(resolution.substring(pos + 1, resolution.length()));
				setState(STATE_LOADING);
			}
			Resources.loadBackground();
			clearKeys();
		}

		/**
		 * Reads props.dat and applies it. A read error is only printed.
		 */
		private void loadProps()
		{
			try
			{
				props = loadProperties("/datas/props.dat");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			applyProps();
		}

		public final void showNotify()
		{
		}

		/**
		 * The props size is the default. A descriptor value "fc" overrides the height, with -1
		 * meaning the canvas's real height, and "ga" or "gu" switch on custom soft or direction
		 * key codes.
		 */
		private void applyProps()
		{
			Resources.screenWidth = Integer.parseInt(props.get("canvas_width").toString());

			Resources.screenHeight = Integer.parseInt(props.get("canvas_height").toString());

			if(midlet.getAppProperty("fc") != null)
			{
				try
				{
					if(Integer.parseInt(midlet.getAppProperty("fc")) == -1)
						Resources.screenHeight = this.getHeight();
					else
						Resources.screenHeight = Integer.parseInt(midlet.getAppProperty("fc"));
				}
				catch(Exception ee)
				{
				}
			}

			Integer.parseInt(props.get("tb_type").toString());

			if(midlet.getAppProperty("ga") != null)
			{
				customSoftKeys = true;
				System.out.println("using customized soft keys");
				readSoftKeyCodes();
			}
			if(midlet.getAppProperty("gu") != null)
			{
				customDirectionKeys = true;
				System.out.println("using customized direction keys");
				readDirectionKeyCodes();
			}
		}

		private void showExitScreen()
		{
			setState(STATE_EXIT);
			clearKeys();
		}

		/**
		 * Each call starts a new thread; the loop in run lets any older thread end.
		 */
		public final synchronized void start()
		{
			loopThread = new Thread(this);
			loopThread.start();
		}

		public final synchronized void stop()
		{
			loopThread = null;
		}

		public final void run()
		{
			Thread currentThread = Thread.currentThread();
			try
			{
				// The loop ends once stop() clears loopThread or start() replaces it. This way a
				// thread left over from an earlier start() exits on its next pass instead of
				// painting alongside the new one.
				while (loopThread == currentThread)
				{
					// Measure cycle time.
					long startTime = System.currentTimeMillis();
					// frameCounter runs from 1 to 119 and then resets to 0.
					if (++frameCounter%120 == 0)
					{
						frameCounter = 0;
					}
					// serviceRepaints blocks until the paint has run, so the time measured below
					// includes painting and input handling.
					repaint();
					serviceRepaints();
					// Sleep to maintain constant cycle time.
					long elapsed = System.currentTimeMillis() - startTime;
					// The loop aims at one frame per FRAME_TIME (60 ms), which is about 16 frames a
					// second. If painting takes 60 ms or longer, the loop runs again at once
					// without waiting.
					if (elapsed < FRAME_TIME)
					{
						// wait needs this object's monitor; start and stop are synchronized on the
						// same object.
						synchronized (this)
						{
							wait(FRAME_TIME - elapsed);
						}
					}
				}
			}
			catch (InterruptedException e)
			{
			}
		}

		/**
		 * Releases the current state's data first, then sets up the new one. currentState changes
		 * last, so releaseResources still sees the old state.
		 */
		private void setState(int p_state)
		{
			releaseResources();
			switch(p_state)
			{
			default:
				break;
			case STATE_EXIT:
				exitImage = loadImage("/splash.png");
				exitStartTime = System.currentTimeMillis();
				// The exit background colour is a hex string in props, for example "FF0000";
				// without it black is used.
				if(props.get("exit_back_color") != null)
					backgroundColor = Integer.parseInt(props.get("exit_back_color").toString(), 16);
				else
					backgroundColor = 0x000000;
				break;
			case STATE_LOADING:
				splashImage = loadImage("/splash.png");
				splashStartTime = System.currentTimeMillis();
				break;
			case STATE_SETTINGS:
				// Touch devices get the model list and other devices get the screen-size list.
				// paint and pointerPressed make the same choice.
				if(this.hasPointerEvents())
					this.initModelScreen();
				else
					this.initResolutionScreen();
				break;
			case STATE_GAME:
				// Entering the game builds a new MapScreen, which loads all its images and the
				// start view.
				gameScreen = new MapScreen(this);
				break;
			}
			currentState = p_state;
		}

		/**
		 * Clears the fields of the state being left, runs the collector several times and clears
		 * key state, so that no key pressed on one screen reaches the next.
		 */
		private void releaseResources()
		{
			switch(currentState)
			{
			default:
				break;
			case STATE_EXIT:
				break;
			case STATE_LOADING:
				splashImage = null;
				break;
			case STATE_SETTINGS:
				resolutions = null;
				modelNames = null;
				helpLines = null;
				modelHelpText = null;
				arrowDownImage = null;
				arrowRightImage = null;
				okButton = null;
				leftArrowButton = null;
				rightArrowButton = null;
				break;
			case STATE_GAME:
				break;
			}
			// Screens under 200 pixels tall run the collector 5 times, others 10.
			int n = Resources.screenHeight < 200 ? 5:10;
			for(int i = 0; i <  n; i++)//Do this 5 or 10 times
				System.gc();
			clearKeys();
		}

		/**
		 * Delegates to the drawer for the current state. In the game state the Graphics goes to
		 * MapScreen.paint, which also polls input.
		 */
		public final void paint(Graphics g)
		{
			switch(currentState)
			{
			default:
				break;
			case STATE_LOADING:
				drawSplashScreen(g);
				break;
			case STATE_SETTINGS:
				if(this.hasPointerEvents())
					drawModelScreen(g);
				else
					drawResolutionScreen(g);
				break;
			case STATE_GAME:
				gameScreen.paint(g);
				break;
			case STATE_EXIT:
				this.drawExitScreen(g);
				break;
			}

			// On touch devices the area beyond the chosen Resources size is filled with a solid
			// colour, covering the rest of a larger physical screen.
			if(this.hasPointerEvents())
			{
				g.setColor(0x238CD4);
				g.fillRect(0, Resources.screenHeight, 480, 148);
				g.fillRect(Resources.screenWidth, 0, 148, 640);
			}
		}

		/**
		 * Returns the keys pressed since the last call and resets keysDown to the held keys, so a
		 * key held down keeps reporting as pressed.
		 */
		private static int swapKeyState()
		{
			int ret = keysDown;
			keysDown = keysHeld;
			return ret;
		}

		/**
		 * Soft keys and fire add their fixed bits to both masks. Other keys are mapped through
		 * getGameAction and replace keysDown instead of adding to it.
		 */
		public final void keyPressed(int key)
		{
			currentKey = key;
			// While another Displayable is shown the key is ignored, but currentKey is still
			// recorded.
			if(!isShown())
				return;
			if(key == keySoftLeft)
			{
				keysDown += 512;
				keysHeld += 512;
			}
			else if(key == keySoftRight)
			{
				keysDown += 1024;
				keysHeld += 1024;
			}
			else if(key == keySoftMenu)
			{
				keysDown += 2048;
				keysHeld += 2048;
			}
			else if(key == keyFire)
			{
				keysDown += 256;
				keysHeld += 256;
			}
			else
			{
				// For example, UP is game action 1, giving bit 2, and LEFT is 2, giving bit 4.
				// These match the masks in isActionPressed, and a key with no game action gives
				// bit 1.
				int actionBit = 1 << getGameAction(key);
				keysDown = actionBit;
				keysHeld += actionBit;
			}
		}

		/**
		 * Only the fixed -6 and -7 codes clear the soft key bits. keysHeld is clamped at 0, and
		 * clearKeys then zeroes all key state.
		 */
		public final void keyReleased(int key)
		{
			if(!isShown())
				return;
			if(key == TAP_LEFT_SOFT)
				keysHeld -= 512;
			else if(key == TAP_RIGHT_SOFT)
				keysHeld -= 1024;
			else
			{
				int action = getGameAction(key);
				keysHeld -= 1 << action;
			}
			if(keysHeld < 0)
				keysHeld = 0;
			clearKeys();
		}

		/**
		 * Repeats count as new presses only in the game state while a form is shown (mode 1).
		 */
		public final void keyRepeated(int key)
		{
			if(currentState == STATE_GAME && gameScreen != null)
				if(MapScreen.mode == 1)
					keyPressed(key);
		}

		/**
		 * Resets the key code and both masks; callers use it after a key has been handled so it
		 * does not fire again next frame.
		 */
		public static void clearKeys()
		{
			currentKey = 0;
			keysHeld = 0;
			keysDown = 0;
		}

		// Maps keypad-style codes (1/3 soft keys, 5 fire, 2/8/4/6 directions) to the configured key codes.
		private static int mapGameAction(int func_code)
		{
			if(func_code == 1)
				return keySoftLeft;
			if(func_code == 3)
				return keySoftRight;
			if(func_code == 5)
				return keyFire;
			if(func_code == 2)
				return keyUp;
			if(func_code == 8)
				return keyDown;
			if(func_code == 4)
				return keyLeft;
			if(func_code == 6)
				return keyRight;
			return 0;
		}

		/**
		 * "ga" and "gb" give the soft key codes and "fr" the fire code. If one fails to parse, the
		 * codes parsed before it keep their new values.
		 */
		private void readSoftKeyCodes()
		{
			try
			{
				keySoftLeft = Integer.parseInt(midlet.getAppProperty("ga"));
				keySoftRight = Integer.parseInt(midlet.getAppProperty("gb"));
				keyFire = Integer.parseInt(midlet.getAppProperty("fr"));
			}
			catch(Exception e)
			{
				System.out.println("ERROR:-> Softkey codes problem in Jad");
			}
		}

		/**
		 * "gu", "gd", "gl" and "gr" give the direction codes. A parse error is printed and the
		 * codes read so far stay.
		 */
		private void readDirectionKeyCodes()
		{
			try
			{
				keyUp = Integer.parseInt(midlet.getAppProperty("gu"));
				keyDown = Integer.parseInt(midlet.getAppProperty("gd"));
				keyLeft = Integer.parseInt(midlet.getAppProperty("gl"));
				keyRight = Integer.parseInt(midlet.getAppProperty("gr"));
			}
			catch(Exception e)
			{
				System.out.println("ERROR:-> Direction key codes problem in Jad");
			}
		}

		public final MIDlet getMidlet() {
			return this.midlet;
		}

		public final GameCanvas getSetupCanvas() {
			return this;
		}

		public static int getCurrentKey() {
			return currentKey;
		}

		/**
		 * Maps action codes 1 to 9 (laid out like a keypad, with 2/4/6/8 as up/left/right/down, 5
		 * as fire and 1/3/9 as corners) to a press of the current key. With customSoftKeys set, codes
		 * 1, 3 and 5 compare the raw key code with mapGameAction, and with customDirectionKeys set so do
		 * 2, 4, 6 and 8. In both cases this skips the bit-mask test below.
		 */
		public static boolean isActionPressed(int actionCode) {
			if (customSoftKeys) {
				switch (actionCode) {
				case 1:
					return (currentKey == mapGameAction(1));
				case 3:
					return (currentKey == mapGameAction(3));
				case 5:
					return (currentKey == mapGameAction(5));
				default:
					break;
				}
			}
			if (customDirectionKeys) {
				switch (actionCode) {
				case 2:
					return (currentKey == mapGameAction(2));
				case 4:
					return (currentKey == mapGameAction(4));
				case 6:
					return (currentKey == mapGameAction(6));
				case 8:
					return (currentKey == mapGameAction(8));
				default:
					break;
				}
			}
			// Reading the mask consumes it: keysDown falls back to keysHeld, so later calls in the
			// same frame only see keys that are still held.
			int keyMask = swapKeyState();
			int allowedMask = 0;

			switch (actionCode) {
			case 1:
				allowedMask = 512;
				break;
			case 2:
				allowedMask = 2;
				break;
			case 3:
				allowedMask = 1024;
				break;
			case 4:
				allowedMask = 4;
				break;
			case 5:
				allowedMask = 256;
				break;
			case 6:
				allowedMask = 32;
				break;
			case 8:
				allowedMask = 64;
				break;
			case 9:
				allowedMask = 2048;
				// Code 9 means the menu key bit, except when the current key is '*'.
				if (currentKey == KEY_STAR) {
					allowedMask = 0;
				}
				break;
			default:
				break;
			}

			// numeric keys 1-9 do not count as directions in these cases
			if (actionCode == 2 || actionCode == 8 || actionCode == 4 || actionCode == 6 || actionCode == 1
					|| actionCode == 5 || actionCode == 3 || actionCode == 9) {
				if (currentKey == KEY_NUM1 || currentKey == KEY_NUM2 || currentKey == KEY_NUM3 || currentKey == KEY_NUM4 || currentKey == KEY_NUM5
						|| currentKey == KEY_NUM6 || currentKey == KEY_NUM7 || currentKey == KEY_NUM8 || currentKey == KEY_NUM9) {
					if (actionCode == 1 && currentKey == KEY_NUM7) {
						return false;
					}
					if (actionCode == 3 && currentKey == KEY_NUM9) {
						return false;
					}
					// In the game while a form is shown (mode 1), digit keys are kept for typing
					// and do not count as actions.
					if (currentState == STATE_GAME && MapScreen.mode == 1)
						return false;
				}
			}
			if ((keyMask & allowedMask) != 0)
				return true;

			return false;
		}

		/**
		 * In the settings state, taps on the OK and arrow regions become fire, left and right
		 * presses. Those regions are created by the first paint of that screen.
		 */
		public final void pointerPressed(int pX, int pY) {
			if (currentState == STATE_GAME) {
				this.gameScreen.handlePress(pX, pY);
			} else {
				if (currentState == STATE_SETTINGS) {
					if (this.okButton.contains(pX, pY)) {
						keyPressed(keyFire);
					}
					if (this.leftArrowButton.contains(pX, pY)) {
						keyPressed(keyLeft);
					}
					if (this.rightArrowButton.contains(pX, pY)) {
						keyPressed(keyRight);
					}
				}
			}
			lastPointerX = pX;
		}

		public final void pointerReleased(int pX, int pY) {
			if (currentState == STATE_GAME)
				this.gameScreen.handleRelease(pX, pY);
		}

		public final void pointerDragged(int pX, int pY) {
		}

		/**
		 * Returns null after printing a message when the image cannot be created.
		 */
		static final Image loadImage(String path) {
			try {
				return Image.createImage(path);
			} catch (Exception e) {
				System.out.println("ERROR:-> loadImage err: " + path + "> " + e.toString());
			}
			return null;
		}

		// reads "key: value" or "key=value" lines; lines starting with # are skipped
		static Hashtable loadProperties(String path) throws Exception {
			String line, propText = "";
			byte[] propsData = readResource(path);
			Hashtable props = new Hashtable();
			propText = readModifiedUtf(propsData);
			// lastIdx is the newline before the current line (-1 at the start), and nextIdx is the
			// newline that ends it.
			int lastIdx = -1, nextIdx = propText.indexOf('\n');

			while (nextIdx != -1) {
				line = propText.substring(lastIdx + 1, nextIdx).trim();

				if (line.length() == 0 || line.startsWith("#")) {
					lastIdx = nextIdx;
					nextIdx = propText.indexOf('\n', lastIdx + 1);
					continue;
				}

				int keySeparatorColon = -1;
				int keySeparatorEquals = -1;

				if (line.indexOf(':') != -1) {
					keySeparatorColon = line.indexOf(':');
				}
				if (line.indexOf('=') != -1) {
					keySeparatorEquals = line.indexOf('=');
				}

				// When both ':' and '=' occur, the earlier one separates key from value; otherwise
				// whichever exists is used. For example "a=b:c" gives key "a" and value "b:c".
				int seperator = keySeparatorColon == -1 || keySeparatorEquals == -1 ? keySeparatorEquals == -1
						? line.indexOf(':')
						: line.indexOf('=')
						: keySeparatorEquals < keySeparatorColon ? line.indexOf('=') : line.indexOf(':');

				// A separator at position 0 (empty key) or a missing one (-1) skips the line.
				if (seperator > 0) {
					// A line ending at the separator stores an empty value. One space after the
					// separator is dropped, so "k: v" stores "v".
					if (line.length() == (line.substring(0, seperator).length() + 1)) {
						props.put(line.substring(0, seperator), "");
					} else if (line.charAt(seperator + 1) == ' ')
						props.put(line.substring(0, seperator), line.substring(seperator + 2, line.length()));
					else
						props.put(line.substring(0, seperator), line.substring(seperator + 1, line.length()));
				}

				lastIdx = nextIdx;
				nextIdx = propText.indexOf('\n', lastIdx + 1);
			}
			// Text after the last newline is parsed the same way, but without the blank and '#'
			// checks. When no newline is found past the first character, this part is skipped.
			if (lastIdx > 0) {
				line = propText.substring(lastIdx + 1, propText.length()).trim();
				int keySeparatorColon = -1, keySeparatorEquals = -1;
				if (line.indexOf(':') != -1) {
					keySeparatorColon = line.indexOf(':');
				}
				if (line.indexOf('=') != -1) {
					keySeparatorEquals = line.indexOf('=');
				}
				int seperator = keySeparatorColon == -1 || keySeparatorEquals == -1 ? keySeparatorEquals == -1
						? line.indexOf(':')
						: line.indexOf('=')
						: keySeparatorEquals < keySeparatorColon ? line.indexOf('=') : line.indexOf(':');
				if (seperator > 0) {
					if (line.length() == (line.substring(0, seperator).length() + 1)) {
						props.put(line.substring(0, seperator), "");
					} else if (line.charAt(seperator + 1) == ' ')
						props.put(line.substring(0, seperator), line.substring(seperator + 2, line.length()));
					else
						props.put(line.substring(0, seperator), line.substring(seperator + 1, line.length()));
				}
			}

			return props;
		}

		// prefixes the data with its length so it can be decoded with readUTF
		private static String readModifiedUtf(byte[] data) throws Exception {
			// readUTF expects a two-byte big-endian length before the data, so the length is
			// written first. The file must therefore be under 65536 bytes and in modified UTF-8.
			byte[] utfPropData = new byte[data.length + 2];
			utfPropData[0] = (byte) (data.length >> 8);
			utfPropData[1] = (byte) (data.length & 0xFF);
			System.arraycopy(data, 0, utfPropData, 2, data.length);
			System.gc();

			DataInputStream utfPropDataStream = new DataInputStream(new ByteArrayInputStream(utfPropData));
			String utfPropText = utfPropDataStream.readUTF();
			utfPropDataStream.close();

			return utfPropText;
		}

		/**
		 * Copies the resource one byte at a time into memory. The path must exist, since
		 * getResourceAsStream returns null for a missing one.
		 */
		static byte[] readResource(String path) throws Exception {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = GameCanvas.class.getResourceAsStream(path);
			int b = is.read();
			while (b != -1) {
				bos.write(b);
				b = is.read();
			}
			is.close();

			return bos.toByteArray();
		}

		public final void startExit() {
			showExitScreen();
		}

		/**
		 * Shows the received byte count in kilobytes. For example, 2560 bytes gives 2560/1024 = 2
		 * and (2560 % 1024) * 10 / 1024 = 5, shown as "2.5 kb". Counts under 100 show as "0.1 kb".
		 */
		private void drawExitScreen(Graphics g) {
			g.setColor(backgroundColor);

			g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
			g.drawImage(exitImage,
					(Resources.screenWidth - exitImage.getWidth()) / 2,
					(Resources.screenHeight - exitImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x050B60);

			g.setFont(Resources.boldFont);
			String byteStr;
			if (HttpRequestThread.totalBytes == 0) {
				byteStr = "0 kb";
			} else if (HttpRequestThread.totalBytes < 1024) {
				if (HttpRequestThread.totalBytes < 100) {
					byteStr = "0.1 kb";
				} else if (HttpRequestThread.totalBytes >= 1000) {
					// Values from 1000 to 1023 show as "1 kb", since dividing by 100 would give
					// "0.10".
					byteStr = "1 kb";
				} else {
					// For example, 350 bytes gives 350 / 100 = 3, shown as "0.3 kb".
					byteStr = "0." + (HttpRequestThread.totalBytes / 100) + " kb";
				}

			} else {
				int decimalPart = (int) ((HttpRequestThread.totalBytes % 1024) * 10 / 1024);
				byteStr = HttpRequestThread.totalBytes / 1024 + "." + decimalPart + " kb";
			}

			g.drawString("Toplam Al\u0131nan Veri: " + byteStr,
					Resources.screenWidth / 2,
					Resources.screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
			// Three seconds after exitStartTime the MIDlet exits from inside the paint path.
			if ((System.currentTimeMillis() - exitStartTime) / 1000 >= 3) {
				midlet.exit();
			}
		}

		/**
		 * Fills the screen white, centres the splash image and checks on each repaint whether it
		 * is time to move on.
		 */
		private void drawSplashScreen(Graphics g) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);

			g.drawImage(splashImage,
					(Resources.screenWidth - this.splashImage.getWidth()) / 2,
					(Resources.screenHeight - this.splashImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			// The splash screen moves to state 700 once two whole seconds have passed since
			// splashStartTime. It is checked on every repaint.
			if ((System.currentTimeMillis() - splashStartTime) / 1000 >= 2) {
				this.setState(STATE_GAME);
			}
		}

		/**
		 * Twelve {width, height} candidates, roughly smallest first. The user steps through them
		 * and saves one.
		 */
		private void initResolutionScreen() {
			this.resolutions = new Vector();
			this.resolutions.addElement(new int[] { 176, 208 }); // 0
			this.resolutions.addElement(new int[] { 176, 220 }); // 1
			this.resolutions.addElement(new int[] { 208, 208 }); // 2
			this.resolutions.addElement(new int[] { 208, 320 }); // 3
			this.resolutions.addElement(new int[] { 220, 176 }); // 4
			this.resolutions.addElement(new int[] { 240, 240 }); // 5
			this.resolutions.addElement(new int[] { 240, 260 }); // 6
			this.resolutions.addElement(new int[] { 240, 320 }); // 7
			this.resolutions.addElement(new int[] { 320, 240 }); // 8
			this.resolutions.addElement(new int[] { 320, 320 }); // 9
			this.resolutions.addElement(new int[] { 352, 416 }); // 10
			this.resolutions.addElement(new int[] { 480, 320 }); // 11

			this.screenWidth = getWidth();
			// The help text is wrapped 15 pixels narrower than the real canvas width.
			this.helpLines = wrapText(
					"Sol ve \u00fcstteki oklar, ekran\u0131n\u0131z\u0131n en sa\u011f ve en alt noktalar\u0131na de\u011fene kadar,  sa\u011f-sol tu\u015flarla ekran de\u011ferini de\u011fi\u015ftiriniz ve ok u\u00e7lar\u0131 s\u0131n\u0131rlara de\u011fdi\u011finde Tamam'\u0131 se\u00e7iniz",
					this.screenWidth - 15, Resources.boldFont);
			this.resolutionIndex = 0;
			this.arrowDownImage = loadImage("/arrowdown.png");
			this.arrowRightImage = loadImage("/arrowright.png");
		}

		/**
		 * Draws two lines with arrow heads that end at the candidate's right and bottom edges, so
		 * the user can see whether the candidate matches the visible screen. It also polls keys
		 * each frame.
		 */
		private void drawResolutionScreen(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, 640, 640);

			g.setColor(0xFFF000);
			g.drawLine(4, 0, 4,
					((int[]) this.resolutions.elementAt(resolutionIndex))[1] - this.arrowDownImage.getHeight());
			g.drawLine(8, 0, 8,
					((int[]) this.resolutions.elementAt(resolutionIndex))[1] - this.arrowDownImage.getHeight());
			g.drawImage(this.arrowDownImage, 0,
					((int[]) this.resolutions.elementAt(resolutionIndex))[1] - this.arrowDownImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			g.drawLine(0, 3,
					((int[]) this.resolutions.elementAt(resolutionIndex))[0] - this.arrowRightImage.getWidth(), 3);
			g.drawLine(0, 8,
					((int[]) this.resolutions.elementAt(resolutionIndex))[0] - this.arrowRightImage.getWidth(), 8);
			g.drawImage(this.arrowRightImage,
					((int[]) this.resolutions.elementAt(resolutionIndex))[0] - this.arrowRightImage.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
			g.setFont(Resources.boldFont);

			g.setColor(-1);
			StringUtil.setFontStyle(1);
			int yy = 15, labelWidth = 0;
			StringUtil.drawText(g, "EKRAN TANIMLAMA", screenWidth / 2, yy, Graphics.TOP | Graphics.HCENTER);
			yy += (Resources.boldFont.getHeight() + 2);
			g.setColor(0xFFF000);
			StringUtil.setFontStyle(3);
			StringUtil.drawText(g, "< " + ((int[]) this.resolutions.elementAt(resolutionIndex))[0] + "x"
					+ ((int[]) this.resolutions.elementAt(resolutionIndex))[1] + " >", screenWidth / 2, yy,
					Graphics.TOP | Graphics.HCENTER);
			labelWidth = StringUtil.textWidth("< " + ((int[]) this.resolutions.elementAt(resolutionIndex))[0] + "x"
					+ ((int[]) this.resolutions.elementAt(resolutionIndex))[1] + " >");
			// The tap regions are built on the first paint and then kept, so they use the first
			// label's width.
			if (this.leftArrowButton == null) {
				this.leftArrowButton = new Region(0, yy, (screenWidth - labelWidth) / 2 + StringUtil.textWidth("< "),
						StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP);
			}
			if (this.rightArrowButton == null) {
				this.rightArrowButton = new Region(screenWidth - (screenWidth - labelWidth) / 2 - StringUtil.textWidth(" >"), yy,
						(screenWidth - labelWidth) / 2 + StringUtil.textWidth(" >"), StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP);
			}
			yy += (Resources.boldFont.getHeight() + 2);
			g.setColor(-1);
			StringUtil.setFontStyle(1);
			for (int i = 0; i < this.helpLines.length; i++) {
				StringUtil.drawText(g, helpLines[i], screenWidth / 2, yy, Graphics.TOP | Graphics.HCENTER);
				yy += (Resources.boldFont.getHeight() + 2);
			}
			yy += (Resources.boldFont.getHeight() + 6);
			StringUtil.drawText(g, "Tamam", screenWidth / 2, yy, Graphics.BOTTOM | Graphics.HCENTER);
			if (this.okButton == null) {
				this.okButton = new Region(screenWidth / 2, yy, StringUtil.textWidth("Tamam"), StringUtil.lineHeight(),
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			// Left or up steps back and right or down steps forward, both stopping at the ends.
			// Fire or the left soft key saves the choice.
			if (isActionPressed(4) || isActionPressed(2)) {
				if (resolutionIndex > 0) {
					resolutionIndex--;
				}
				clearKeys();
			} else if (isActionPressed(6) || isActionPressed(8)) {
				if (resolutionIndex < resolutions.size() - 1) {
					resolutionIndex++;
				}
				clearKeys();
			} else if (isActionPressed(5) || isActionPressed(1)) {
				// If the store cannot be opened, nothing is saved and the screen stays open.
				RecordMapStore store = new RecordMapStore();
				try {
					store.open();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				Resources.screenWidth = ((int[]) this.resolutions.elementAt(resolutionIndex))[0];
				Resources.screenHeight = ((int[]) this.resolutions.elementAt(resolutionIndex))[1];

				try {
					// Stored with an "S;" prefix as "S;width;height".
					store.addRecord("S;" + Resources.screenWidth + ";" + Resources.screenHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
				store.close();
				// The regions are cleared so that a later settings screen builds new ones for its
				// own labels.
				setState(STATE_LOADING);
				clearKeys();
				this.okButton = null;
				this.leftArrowButton = null;
				this.rightArrowButton = null;
			}
		}

		// splits the text at newlines and then into lines no wider than width
		static String[] wrapText(String text, int width, Font font) {
			if (text == null) {
				return new String[] { " " };
			}
			Vector wrapped = new Vector();
			int startPos = -1, endPos;

			// Tabs become spaces, then the text is cut at each newline into paragraphs that are
			// wrapped one by one.
			text = text.replace('\t', ' ');
			while ((endPos = text.indexOf('\n', startPos + 1)) >= 0) {
				wrapped.addElement(text.substring(startPos + 1, endPos).replace('\n', ' '));
				startPos = endPos;
			}
			wrapped.addElement(text.substring(startPos + 1, text.length()));

			Vector lines = new Vector();

			for (int line = 0; line < wrapped.size(); line++) {
				String toWrap = (String) wrapped.elementAt(line);

				Vector newLines = new Vector();
				int pos = 0;
				boolean hasMoreText = true;

				while (hasMoreText) {
					// Words are found by searching for the next space after pos. Each piece keeps
					// its leading space, so lines after the first one in a paragraph begin with a
					// space.
					if ((endPos = toWrap.indexOf(" ", pos + 1)) > 0) {
						String buf = toWrap.substring(pos, endPos);
						pos = endPos;
						boolean switched = true;
						char[] chars = buf.toCharArray();
						// A single word wider than width gets a line of its own.
						if (font.charsWidth(chars, 0, chars.length) > width) {
							newLines.addElement(buf);
							continue;
						}
						while (switched) {
							if ((endPos = toWrap.indexOf(" ", pos + 1)) > 0) {
								String word = toWrap.substring(pos, endPos);
								chars = (buf + word).toCharArray();
								if (font.charsWidth(chars, 0, chars.length) > width) {
									newLines.addElement(buf);
									switched = false;
									continue;
								}
								buf = buf + word;
								pos = endPos;
								continue;
							}
							// At the last word, the rest joins the line only if the total is
							// narrower than width; otherwise it goes onto a new line.
							String rest = toWrap.substring(pos, toWrap.length());
							chars = (buf + rest).toCharArray();
							if (font.charsWidth(chars, 0, chars.length) < width) {
								newLines.addElement(buf + rest);
							} else {
								newLines.addElement(buf);
								newLines.addElement(rest);
							}
							switched = false;
							hasMoreText = false;
						}
						continue;
					}
					newLines.addElement(toWrap.substring(pos, toWrap.length()));
					hasMoreText = false;
				}

				for (int i = 0; i < newLines.size(); i++) {
					lines.addElement(newLines.elementAt(i));
				}
			}

			// An empty result gives one line holding a space, so callers can index element 0.
			if (lines.size() == 0) {
				return new String[] { " " };
			} else {
				String theLines[] = new String[lines.size()];

				for (int i = 0; i < theLines.length; i++) {
					theLines[i] = (String) lines.elementAt(i);
				}

				return theLines;
			}
		}

		/**
		 * Pairs each model name with the screen size used for it. The last entry is the fallback
		 * choice for unknown devices.
		 */
		private void initModelScreen() {
			this.resolutions = new Vector();
			this.modelNames = new Vector();
			this.modelNames.addElement("ASUS 525");
			this.resolutions.addElement(new int[] { 240, 260 });
			this.modelNames.addElement("ASUS 525W");

			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("ASUS 526");
			this.resolutions.addElement(new int[] { 240, 300 });

			this.modelNames.addElement("ASUS P550");
			this.resolutions.addElement(new int[] { 240, 300 });

			this.modelNames.addElement("ASUS P565");
			this.resolutions.addElement(new int[] { 480, 512 });
			this.modelNames.addElement("HP 614C");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("HTC DIAMOND");
			this.resolutions.addElement(new int[] { 480, 512 });
			this.modelNames.addElement("HTC TOUCH");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("LG GS20");
			this.resolutions.addElement(new int[] { 240, 270 });
			this.modelNames.addElement("GSMART \u0130300");
			this.resolutions.addElement(new int[] { 240, 230 });
			this.modelNames.addElement("Motorola A1200");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("Motorola E6");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("QTEK(HTC) S200");
			this.resolutions.addElement(new int[] { 240, 320 });
			this.modelNames.addElement("Di\u011fer");
			this.resolutions.addElement(new int[] { 240, 260 });

			lastModelIndex = modelNames.size() - 1;
			this.screenWidth = getWidth();
			this.modelHelpText = wrapText(
					"L\u00fctfen listeden cihaz\u0131n\u0131z\u0131n modelini se\u00e7iniz. Cihaz\u0131n\u0131z\u0131n modelini bilmiyorsan\u0131z ya da listede g\u00f6remiyorsan\u0131z 'Di\u011fer' se\u00e7ene\u011fini se\u00e7iniz.",
					this.screenWidth - 15, Resources.boldFont);
			this.resolutionIndex = 0;
		}

		/**
		 * Same layout and keys as drawResolutionScreen, but the label is a model name and the
		 * saved size comes from that model's pair.
		 */
		private void drawModelScreen(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, 640, 640);

			g.setFont(Resources.boldFont);

			g.setColor(-1);
			StringUtil.setFontStyle(1);
			int yy = 15, labelWidth = 0;
			StringUtil.drawText(g, "MODEL TANIMLAMA", screenWidth / 2, yy, Graphics.TOP | Graphics.HCENTER);
			yy += (Resources.boldFont.getHeight() + 2);
			g.setColor(0xFFF000);
			StringUtil.setFontStyle(3);
			StringUtil.drawText(g, "< " + this.modelNames.elementAt(this.modelIndex) + " >", screenWidth / 2, yy,
					Graphics.TOP | Graphics.HCENTER);
			labelWidth = StringUtil.textWidth("< " + this.modelNames.elementAt(this.modelIndex) + " >");
			if (this.leftArrowButton == null) {
				this.leftArrowButton = new Region(0, yy, (screenWidth - labelWidth) / 2 + StringUtil.textWidth("< "),
						StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP);
			}
			if (this.rightArrowButton == null) {
				this.rightArrowButton = new Region(screenWidth - (screenWidth - labelWidth) / 2 - StringUtil.textWidth(" >"), yy,
						(screenWidth - labelWidth) / 2 + StringUtil.textWidth(" >"), StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP);
			}
			yy += (Resources.boldFont.getHeight() + 2);
			g.setColor(-1);
			StringUtil.setFontStyle(1);
			for (int i = 0; i < this.modelHelpText.length; i++) {
				StringUtil.drawText(g, modelHelpText[i], screenWidth / 2, yy, Graphics.TOP | Graphics.HCENTER);
				yy += (Resources.boldFont.getHeight() + 2);
			}
			yy += (Resources.boldFont.getHeight() + 6);
			StringUtil.drawText(g, "Tamam", screenWidth / 2, yy, Graphics.BOTTOM | Graphics.HCENTER);
			if (this.okButton == null) {
				this.okButton = new Region(screenWidth / 2, yy, StringUtil.textWidth("Tamam"), StringUtil.lineHeight(),
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			if (isActionPressed(4) || isActionPressed(2)) {
				if (this.modelIndex > 0) {
					this.modelIndex--;
				}
				clearKeys();
			} else if (isActionPressed(6) || isActionPressed(8)) {
				if (this.modelIndex < this.modelNames.size() - 1) {
					this.modelIndex++;
				}
				clearKeys();
			} else if (isActionPressed(5) || isActionPressed(1)) {
				RecordMapStore store = new RecordMapStore();
				try {
					store.open();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				Resources.screenWidth = ((int[]) this.resolutions.elementAt(this.modelIndex))[0];
				Resources.screenHeight = ((int[]) this.resolutions.elementAt(this.modelIndex))[1];

				try {
					store.addRecord("S;" + Resources.screenWidth + ";" + Resources.screenHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
				store.close();
				setState(STATE_LOADING);
				clearKeys();
			}
		}
	}

	/**
	 * Sets defaults before loadAssets, which reads the stored settings and last position and so
	 * may overwrite some of them.
	 */
	public MapScreen(GameCanvas gameCanvas) {
		// Defaults: map browsing, road points shown, important points hidden, scale shown,
		// navigator hidden (0 shows, 1 hides).
		optionValues = new int[]{1, 0, 1, 0, 1};
		// A '*' or '#' prefix waits 2 seconds for its digit before the shortcut help opens.
		keyTimeout = 2;
		starShortcutLabels = new String[]{"\u00c7\u0131k\u0131\u015f", "Uzakla\u015f", "Neredeyim", "Yak\u0131nla\u015f",
				"Favorilerime Ekle", "Ayr\u0131nt\u0131", "Tarif Ba\u015flat", "Ara", "N\u00f6bet\u00e7i Eczaneler",
				"En Yak\u0131n"};
		poundShortcutLabels = new String[]{"Gezme Modu", "Yol Noktalar\u0131 Modu", "\u00d6nemli Noktalar Modu", "\u00d6l\u00e7ek Modu",
				"Gezgin Modu"};
		targetX = -1;
		targetY = -1;
		shortcutKeys = new int[]{-1, -1};
		tapThreshold = 2;
		// Result records have 8 fields separated by ';', and records are separated by '@'.
		fieldCount = 8;
		fieldSeparator = ';';
		segmentSeparator = '@';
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

	/**
	 * Loads every image, then sets the map geometry, settings and start view. The order matters,
	 * because loadMapLevel calls applySettings, which reads the optionValues filled by
	 * loadSettings.
	 */
	private void loadAssets() {
		mode = 0;
		menuStyle = 1;
		StringUtil.clearKey();
		MapPoint.init();
		menuBarImage = StringUtil.loadImage("/menu/menuBar.png");
		bottomBarHeight = menuBarImage.getHeight();
		menuBackImage = StringUtil.loadImage("/messageBack.png");
		menuIconImage = StringUtil.loadImage("/menu/menuicon.png");
		settingsImage = StringUtil.loadImage("/menu/settings.png");
		arrowDownImage = StringUtil.loadImage("/arrowdown.png");
		arrowLeftImage = StringUtil.loadImage("/arrowleft.png");
		arrowRightImage = StringUtil.loadImage("/arrowright.png");
		arrowUpImage = StringUtil.loadImage("/arrowup.png");
		startPointImage = StringUtil.loadImage("/startPoint.png");
		endPointImage = StringUtil.loadImage("/endPoint.png");
		loadingImage1 = StringUtil.loadImage("/loading1.png");
		loadingImage2 = StringUtil.loadImage("/loading2.png");
		loadingImage3 = StringUtil.loadImage("/loading3.png");
		loadingEarthImage = StringUtil.loadImage("/loadingearth.png");
		mouseImage = StringUtil.loadImage("/mouse.png");
		mouse2Image = StringUtil.loadImage("/mouse2.png");
		detailImage = StringUtil.loadImage("/menu/detay.png");
		zoomInImage = StringUtil.loadImage("/menu/yakinlas.png");
		zoomOutImage = StringUtil.loadImage("/menu/uzaklas.png");
		searchIconSmall = StringUtil.loadImage("/menu/ara_sm.png");
		zoomInSmallImage = StringUtil.loadImage("/menu/yakinlas_sm.png");
		zoomOutSmallImage = StringUtil.loadImage("/menu/uzaklas_sm.png");
		detailSmallImage = StringUtil.loadImage("/menu/detay_sm.png");
		settingsSmallImage = StringUtil.loadImage("/menu/settings_sm.png");
		subMenuSmallImage = StringUtil.loadImage("/menu/submenu_sm.png");
		showOnMapSmallImage = StringUtil.loadImage("/menu/haritadagoster_sm.png");
		headerLogoImage = StringUtil.loadImage("/headerlogo.png");
		linkBackImage = StringUtil.loadImage("/linkBack.png");
		linkBack2Image = StringUtil.loadImage("/linkBack2.png");
		checkOffImage = StringUtil.loadImage("/check0.png");
		checkOnImage = StringUtil.loadImage("/check1.png");
		optionShowImage = StringUtil.loadImage("/optiongoster.png");
		optionHideImage = StringUtil.loadImage("/optiongosterme.png");
		optionBrowseMapImage = StringUtil.loadImage("/optionharitagez.png");
		optionPointsImage = StringUtil.loadImage("/optionnoktalar.png");
		navigatorImage = StringUtil.loadImage("/gezgin.png");
		navigatorIndicatorImage = StringUtil.loadImage("/gezgingosterge.png");
		notifierImage1 = StringUtil.loadImage("/notifier1.png");
		notifierImage2 = StringUtil.loadImage("/notifier2.png");
		starImage = StringUtil.loadImage("/star.png");
		poundImage = StringUtil.loadImage("/pound.png");
		keyBlankImage = StringUtil.loadImage("/keyblank.png");
		digitImages = new Image[10];
		for (int i = 0; i <= 9; i++) {
			digitImages[i] = StringUtil.loadImage(new StringBuffer("/").append(i).append(".png").toString());
		}
		pinBlueImage = StringUtil.loadImage("/pinblue.png");
		pinRedImage = StringUtil.loadImage("/pinred.png");
		favoriteImage = StringUtil.loadImage("/pois/favorite.png");
		// The on-screen direction pad image is only needed on touch devices.
		if (getGameHost().hasPointerEvents()) {
			directionsImage = StringUtil.loadImage("/directions.png");
		}
		lbsPointImage = StringUtil.loadImage("/lbspoint.png");
		// The garbage collector runs only after the last of the batch of images is loaded.
		StringUtil.collectGarbage(10);
		headerHeight = 20;
		mapPixelWidth = 1024;
		mapPixelHeight = 512;
		// 1024 / 64 = 16 columns and 512 / 64 = 8 rows of level 2 cells, and eight times that for
		// level 3.
		level2Cols = mapPixelWidth / 64;
		level2Rows = mapPixelHeight / 64;
		level3Cols = level2Cols * 8;
		level3Rows = level2Rows * 8;
		routeStart = null;
		routeEnd = null;
		pendingQuery = null;
		showPois = false;
		showRoadPoints = false;
		loadSettings();
		// no saved position: start on the overview map
		if (!restoreLastLocation()) {
			initLevelOne(1, 1);
			// Puts the cursor at pixel (535, 355) of the 1024 x 512 overview.
			centerOn(535, 355);
		}
		needsRedraw = true;
		inMenu = false;
		transitionActive = false;
		helpOpen = false;
		// initializing is cleared only after settings and the map are set up.
		initializing = false;
		cacheLoaded = false;
		loadFavorites();
	}

	/**
	 * Builds the result list: one link per highlighted result, keyed by its index in results, or a
	 * warning when there are none.
	 */
	private void showSearchResults() {
		currentForm = new ListScreen(this, "foundpoi", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(10);
		currentForm.addLabel("title", "ARAMA SONU\u00c7LARI", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(5);
		if (results != null && results.size() != 0) {
			if (searchLabel != null) {
				currentForm.addLabel("text", new StringBuffer("Aranan: ").append(searchLabel).toString(), 5, true, false);
				currentForm.itemAt(-1).fontStyle = 3;
			}
			currentForm.markStripeStart();
			for (int i = 0; i < results.size(); i++) {
				MapPoint point = (MapPoint) results.elementAt(i);
				if (point.highlighted) {
					// The link id is the result's index as text, the form that selectResult and
					// showResultOnMap parse back with Integer.parseInt. The shown number is one
					// higher.
					currentForm.addLink(new StringBuffer().append(i).toString(),
							new StringBuffer(String.valueOf(i + 1)).append("- ").append(point.name).toString(), 10,
							true, false, point.iconIndex, point.label);
				}
			}
		} else {
			currentForm.addSpacer(15);
			currentForm.addLabel("warn",
					"Arama kriterlerinize uygun sonu\u00e7 bulunamad\u0131. Daha detayl\u0131 arama i\u00e7in Detayl\u0131 Arama'y\u0131 kullan\u0131n\u0131z.",
					-2, true, false);
		}
		// markStripeEnd runs on both branches, but markStripeStart only runs when there are results.
		currentForm.markStripeEnd();
		currentForm.selectFirstVisible();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
		// Cleared here; handleServerResponse sets it again after showing pharmacy results.
		pharmacyResults = false;
	}

	/**
	 * Shows the server's detail text for a point as a form with a title.
	 */
	private void showPoiDetail(String details) {
		currentForm = new ListScreen(this, "poidetail", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(10);
		currentForm.addLabel("title", "ADRES DETAYI", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(10);
		currentForm.addLabel("detail", details, 5, true, false);
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	/**
	 * Shows an error text as a form and switches to form mode.
	 */
	private void showErrorMessage(String message) {
		currentForm = new ListScreen(this, "error", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(10);
		currentForm.addLabel("title", "HATA MESAJI", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(5);
		currentForm.addSpacer(30);
		currentForm.addLabel("msg", message, -2, true, false);
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	private void beginLoading() {
		showLoading();
	}

	// Opens a message box and remembers the mode to return to.
	private void openTextView(String text, String title, int type) {
		dialogLines = StringUtil.wrapText(text, Resources.screenWidth - 30);
		dialogTitle = title;
		dialogType = type;
		// Height: 3 pixels at the top, the title line, a 15 pixel gap, each text line plus 2, and
		// 3 pixels at the bottom. With lineHeight 12 and two lines that is 3 + 12 + 15 + 28 + 3 =
		// 61.
		dialogHeight = 3 + StringUtil.lineHeight() + 15 + dialogLines.length * (StringUtil.lineHeight() + 2) + 3;
		// these message types need one more line below the text
		if (dialogType == 10 || dialogType == 11 || dialogType == 16 || dialogType == 13 || dialogType == 18
				|| dialogType == 17 || dialogType == 12) {
			dialogHeight += StringUtil.lineHeight() + 2;
		}
		// The previous mode is kept in previousMode before mode becomes -1, so closing the box
		// can return to it.
		previousMode = mode;
		mode = -1;
	}

	/**
	 * Level 1 also needs the tile arrays; levels 2 and 3 only swap the scale image.
	 */
	private void initLevelOne(int row, int col) {
		loadMapLevel(1, row, col);
		initGridArrays();
		scaleImage = StringUtil.loadImage("/scale-1.png");
	}

	private void initLevelTwo(int row, int col) {
		loadMapLevel(2, row, col);
		scaleImage = StringUtil.loadImage("/scale-2.png");
	}

	private void initLevelThree(int row, int col) {
		loadMapLevel(3, row, col);
		scaleImage = StringUtil.loadImage("/scale-3.png");
	}

	private void showLoading() {
		loadingFrameTime = System.currentTimeMillis();
		loadingFrame = 0;
		loadingVisible = true;
		mode = 0;
	}

	private void hideLoading() {
		loadingVisible = false;
	}

	/**
	 * Drops the current layer with the close routine for its level; only level 1 also clears the
	 * tile arrays.
	 */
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
		StringUtil.collectGarbage(10);
	}

	private void closeLevelTwo() {
		mapData = null;
		StringUtil.collectGarbage(10);
	}

	private void closeLevelThree() {
		mapData = null;
		StringUtil.collectGarbage(10);
	}

	/**
	 * Replaces mapData with a fresh layer for the given level and cell, then applies settings,
	 * search results, the location circle and the route again.
	 */
	private void loadMapLevel(int level, int row, int col) {
		StringUtil.log(new StringBuffer("initializing map for level: ").append(level).append(" - gridrow: ").append(row)
				.append(" - gridcol: ").append(col).toString(), 1);
		// Result coordinates are recalculated only during a zoom; see recoordinateResults.
		if (hasResults() && (zoomingIn || zoomingOut)) {
			recoordinateResults();
		}
		closeMapLevel();
		mapData = new MapLayer();
		mapData.setZoom(level);
		if (level == 1) {
			// Level 1 is 1024 x 512 pixels, and levels 2 and 3 are 512 x 512.
			mapData.setPan(1024, 512);
		} else {
			mapData.setPan(512, 512);
		}
		// the overview map has a single grid cell
		if (level == 1) {
			row = 1;
			col = 1;
		}
		// tileY holds the row and tileX the column, both 1-based.
		mapData.tileY = row;
		mapData.tileX = col;
		mapData.cursor = 0;
		mapData.load();
		applySettings();
		// Map browsing is applied after settings, so the browse mode after a load is map mode and
		// optionValues[0] becomes 1.
		applyMapMode(MODE_MAP, false);
		if (hasResults()) {
			addResultsToMap();
		}
		if (currentLocation != null) {
			// Level 2 cell of the location: level 3 cells 1 to 8 give cell 1, 9 to 16 give cell 2,
			// and so on.
			int rowOfCurPoint = (currentLocation.gridX - 1) / 8 + 1;
			int colOfCurPoint = (currentLocation.gridY - 1) / 8 + 1;
			// The whole test reduces to: level 2 is shown and the location's level 2 cell is the
			// one on screen. Only then is a circle image loaded.
			if ((mapData.level == 1
					|| mapData.level == 2 && rowOfCurPoint == mapData.tileY && colOfCurPoint == mapData.tileX
					|| mapData.level == 3 && currentLocation.gridX == mapData.tileY && currentLocation.gridY == mapData.tileX)
					&& mapData.level == 2) {
				// the accuracy circle grows with the location accuracy in meters
				if (accuracyMeters <= 175) {
					lbsIcon = StringUtil.loadImage("/lbs21x21.png");
				} else if (accuracyMeters <= 350) {
					lbsIcon = StringUtil.loadImage("/lbs43x43.png");
				} else if (accuracyMeters <= 700) {
					lbsIcon = StringUtil.loadImage("/lbs87x87.png");
				} else {
					lbsIcon = StringUtil.loadImage("/lbs175x175.png");
				}
			}
		}
		// Route segments are looked up again for the new level and cell, since the old routePoints
		// belong to the old view.
		if (routeParser != null) {
			routePoints = routeParser.findSegments(mapData.level, mapData.tileY, mapData.tileX);
		}
	}

	/**
	 * Puts the cursor at map pixel (x, y) and scrolls so it sits near the screen centre without
	 * going past the map edges. On a 240-wide screen with cursor x 535 the offset is (240 - 12) /
	 * 2 - 535 = -421. updateCamera then adjusts it again for the browse mode.
	 */
	private void centerOn(int x, int y) {
		cursorX = x;
		cursorY = y;
		scrollRemainingX = 0;
		scrollRemainingY = 0;
		mapX = (Resources.screenWidth - 12) / 2 - cursorX;
		mapY = (Resources.screenHeight - 12) / 2 - cursorY;
		if (mapX > 0) {
			mapX = 0;
		}
		// Keeps the map's right edge at or beyond the right edge of the screen.
		if (mapX + mapData.panX < Resources.screenWidth) {
			mapX = Resources.screenWidth - mapData.panX;
		}
		if (mapY > 0) {
			mapY = 0;
		}
		if (mapY + mapData.panY < Resources.screenHeight - 1) {
			mapY = Resources.screenHeight - 1 - mapData.panY;
		}
		updateCamera();
	}

	// 8 x 4 tiles of 128 x 128 pixels
	private void initGridArrays() {
		tileLefts = new int[32];
		tileTops = new int[32];
		tileWidths = new int[32];
		tileHeights = new int[32];
		for (int i = 0; i < 32; i++) {
			// Tile i sits at column i % 8 and row i / 8, so tile 9 is at (128, 128).
			tileLefts[i] = 0 + i % 8 * 128;
			tileTops[i] = 0 + i / 8 * 128;
			tileWidths[i] = 128;
			tileHeights[i] = 128;
		}
		tileImages = new Image[tileLefts.length];
	}

	private void clearGridArrays() {
		tileLefts = null;
		tileTops = null;
		tileWidths = null;
		tileHeights = null;
		tileImages = null;
	}

	/**
	 * True only for a non-null, non-empty result list.
	 */
	private boolean hasResults() {
		if (results != null && results.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Level 3 places every result whose cell is shown. Levels 1 and 2 place only the selected
	 * result, and level 2 does so only when that result's cell is shown.
	 */
	private void addResultsToMap() {
		StringUtil.log("adding search results to map...", 1);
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
			// Only the single result at selectedResultIndex is placed on levels 1 and 2. That index
			// must be valid in results.
			int rowOfPoint = (((MapPoint) results.elementAt(selectedResultIndex)).gridY - 1) / 8 + 1;
			int colOfPoint = (((MapPoint) results.elementAt(selectedResultIndex)).gridX - 1) / 8 + 1;
			// gridX pairs with tileY (row) and gridY with tileX (column), as in the level 3 check
			// above.
			if (rowOfPoint == mapData.tileX && colOfPoint == mapData.tileY) {
				mapData.addPoi((MapPoint) results.elementAt(selectedResultIndex));
				return;
			}
		} else if (mapData.level == 1) {
			mapData.addPoi((MapPoint) results.elementAt(selectedResultIndex));
		}
	}

	/**
	 * While zooming out, converts each result's position to the coarser level: with zoom 3 to
	 * level 2 pixels, with zoom 2 to level 1 pixels. Zooming in changes nothing here.
	 */
	private void recoordinateResults() {
		StringUtil.log("recoordinating found points...", 1);
		for (int i = 0; i < results.size(); i++) {
			if (zoomingOut) {
				if (MapLayer.getZoom() == 3) {
					int worldX = ((MapPoint) results.elementAt(i)).worldX;
					int worldY = ((MapPoint) results.elementAt(i)).worldY;
					int cellX = (((MapPoint) results.elementAt(i)).gridX - 1) % 8;
					int cellY = (((MapPoint) results.elementAt(i)).gridY - 1) % 8;
					// A level 3 cell is 512 pixels and takes a 64-pixel slot in its level 2 cell,
					// so positions shrink by 8. For example, cell column index 2 and worldX 256
					// give 2 * 64 + 32 = 160.
					int level2X = cellY * 64 + worldX / 8;
					int level2Y = cellX * 64 + worldY / 8;
					((MapPoint) results.elementAt(i)).level2X = level2X;
					((MapPoint) results.elementAt(i)).level2Y = level2Y;
				} else if (MapLayer.getZoom() == 2) {
					int worldX = ((MapPoint) results.elementAt(i)).worldX;
					int worldY = ((MapPoint) results.elementAt(i)).worldY;
					// Each level 3 column is 8 pixels wide on level 1 (1024 / 128), and worldX /
					// 64 places the point inside it. gridY 3 and worldX 128 give 16 + 2 = 18.
					int level1X = (((MapPoint) results.elementAt(i)).gridY - 1) * 8 + worldX / 64;
					int level1Y = (((MapPoint) results.elementAt(i)).gridX - 1) * 8 + worldY / 64;
					((MapPoint) results.elementAt(i)).level1X = level1X;
					((MapPoint) results.elementAt(i)).level1Y = level1Y;
				}
			}
		}
	}

	/**
	 * Removes the result markers from the layer before dropping the list; level 3 uses clearMarks,
	 * the other levels removeHighlighted.
	 */
	private void clearResults() {
		if (mapData.level == 3) {
			mapData.clearMarks();
		} else {
			mapData.removeHighlighted();
		}
		results.removeAllElements();
		results = null;
		StringUtil.collectGarbage(10);
	}

	/**
	 * Item codes drive activateMenuItem. Codes above 100 open submenus (102 search, 103 route, 104
	 * favorites) and get the submenu arrow; -1 exits and -2 opens help.
	 */
	private void buildMainMenu() {
		menuItems = new Vector();
		if (routeStep == 1 || routeStep == 2) { // picking the route's start or end point
			if (routeStep == 1) {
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
			// In points mode, details are offered unless the cursor point has icon -2, the icon
			// given to the current-location point.
			if (mapData.browseMode == MODE_POINTS && mapData.getCursorPoi().iconIndex != -2) {
				addMenuItem("Ayr\u0131nt\u0131", 8, -1);
			}
		} else {
			if (mapData.browseMode == MODE_POINTS) {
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
			// The route entry appears at stage 0 or 3, meaning before any route or after one is
			// loaded.
			if (routeStep == 0 || routeStep == 3) {
				addMenuItem("Yol Tarifi", 103, -1);
				((ItemInfo) menuItems.elementAt(menuItems.size() - 1)).marked = true;
			}
			addMenuItem("Neredeyim", 18, -1);
			addMenuItem("Se\u00e7enekler", 17, -1);
		}
		addMenuItem("Yard\u0131m", -2, -1);
		addMenuItem("\u00c7\u0131k\u0131\u015f", -1, -1);
	}

	/**
	 * index -1 appends; any other value inserts at that position.
	 */
	private void addMenuItem(String text, int code, int index) {
		ItemInfo newItem = new ItemInfo(text, code);
		if (index == -1) {
			menuItems.addElement(newItem);
			return;
		}
		menuItems.insertElementAt(newItem, index);
	}

	/**
	 * Fills the submenu for the main row under menuCursor. Route items depend on routeStep and on
	 * whether a route is parsed.
	 */
	private void buildSubMenu() {
		subMenuItems = new Vector();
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
			if (routeStep == 0) {
				addSubMenuItem("Tarif Ba\u015flat", 12, -1);
				return;
			}
			// At stage 3 with no parsed route, the route submenu stays empty.
			if (routeStep == 3 && routeParser != null) {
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

	/**
	 * Sets the menu height, width and left edge from the current items.
	 */
	private void layoutMenu() {
		// Menu height is one pixel border plus one line and one pixel for each item, since menuTopPadding
		// is 1.
		menuHeight = menuTopPadding + menuItems.size() * (StringUtil.lineHeight() + menuTopPadding);
		String[] sourceItems = new String[menuItems.size()];
		for (int i = 0; i < sourceItems.length; i++) {
			sourceItems[i] = ((ItemInfo) menuItems.elementAt(i)).label;
		}
		// The width is measured on the longest label with the search icon's width appended as
		// digits; for example "Arama" and width 9 are measured as "Arama9". Twice the side padding
		// and 2 more pixels are added.
		menuItemWidth = menuSidePadding * 2
				+ StringUtil.textWidth(new StringBuffer(String.valueOf(sourceItems[StringUtil.longestIndex(sourceItems)]))
						.append(searchIconSmall.getWidth()).toString())
				+ 2;
		menuX = 0;
	}

	/**
	 * Sizes the submenu from its longest label and works out how far it overlaps the menu.
	 */
	private void layoutSubMenu() {
		subMenuHeight = menuTopPadding + subMenuItems.size() * (StringUtil.lineHeight() + menuTopPadding);
		String[] sourceItems = new String[subMenuItems.size()];
		for (int i = 0; i < sourceItems.length; i++) {
			sourceItems[i] = ((ItemInfo) subMenuItems.elementAt(i)).label;
		}
		subMenuWidth = menuSidePadding * 2 + StringUtil.textWidth(sourceItems[StringUtil.longestIndex(sourceItems)]) + 2;
		subMenuOverlap = 10;
		// keep the sub menu inside the screen
		if (menuX + menuItemWidth - 10 + subMenuWidth > Resources.screenWidth) {
			// For example, menu width 100 and submenu 90 on a 176 screen give 0 + 100 - 10 + 90 =
			// 180, so the overlap grows by 4 to 14.
			subMenuOverlap += menuX + menuItemWidth - 10 + subMenuWidth - Resources.screenWidth;
		}
	}

	/**
	 * Paints form mode: the message box if mode is -1, otherwise the form or its parent form. Any
	 * key hides an open notice.
	 */
	private void drawScreen(Graphics graphics) {
		if (mode == -1) {
			drawConfirmDialog(graphics);
			return;
		}
		if (currentForm == null) {
			return;
		}
		if (messageVisible && StringUtil.keyCode() != 0) {
			hideMessage();
		}
		// When the form has a parent, only the parent's paint is called.
		if (currentForm.hasParent()) {
			currentForm.parent.paint(graphics);
			return;
		}
		currentForm.paint(graphics);
	}

	public final void paint(Graphics g) {
		// handle mode switches and overlays before redrawing map layers
		if (mode == 1) {
			drawScreen(g);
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
		// The help screen and the loading indicator replace the map completely. Drawing the
		// loading frame keeps needsRedraw set, so the map repaints once loading ends.
		if (helpOpen) {
			drawHelpScreen(g);
			return;
		}

		if (loadingVisible) {
			drawLoading(g);
			needsRedraw = true;
			return;
		}

		// stepScroll translates g, so the whole map frame below is drawn shifted by the slide
		// offset.
		if (tileScrollActive) {
			stepScroll(g);
		}

		if (transitionActive) {
			drawTransition(g);
		}

		// The map layers are drawn in order: header, tiles, paths, points, then cursor marks,
		// bottom bar and menus on top.
		if (needsRedraw) {
			drawBackdrop(g);
			drawHud(g);

			// set clip only for tile drawing
			if (!transitionActive) {
				g.setClip(0, headerHeight, Resources.screenWidth, Resources.screenHeight - headerHeight);
			}

			drawMapTiles(g);
			drawPaths(g);
			drawSprites(g);

			// Outside level 3, a 64 x 64 frame centred on the cursor marks the area of one cell of
			// the next finer level.
			if (mapData.level != 3) {
				g.setColor(0xFF);
				g.drawRect(
						cursorX - 32 + mapX,
						cursorY - 32 + headerHeight + mapY,
						64, 64
				);

				if (showCoordinates) {
					g.setColor(0xFF0000);
					g.setFont(Resources.smallFont);
					if (mapData.level == 1) {
						// The label is the cursor's level 3 row and column, since level 3 cells
						// are 8 pixels on level 1. The grid below numbers the 16 x 8 level 2
						// cells.
						g.drawString(new StringBuffer().append(cursorY / 8 + 1).append(",").append(cursorX / 8 + 1).toString(), cursorX + mapX - 32, cursorY + headerHeight + mapY - 32, Graphics.LEFT | Graphics.TOP);
						for (int x = 0; x < 1024; x += 64) {
							for (int y = 0; y < 512; y += 64) {
								g.setColor(0);
								g.drawRect(
										x + mapX,
										y + headerHeight + mapY,
										64, 64
								);
								g.drawString(new StringBuffer(String.valueOf(y / 64 + 1)).append(",").append(x / 64 + 1).toString(), x + mapX + 2, y + headerHeight + mapY + 2, Graphics.LEFT | Graphics.TOP);
							}
						}
					} else if (mapData.level == 2) {
						// On level 2 each 64-pixel block is one level 3 cell, and the label adds
						// the cell's offset: tile row 2 and cursorY 130 give 8 + 2 + 1 = 11.
						g.drawString(new StringBuffer().append((mapData.tileY - 1) * 8 + cursorY / 64 + 1).append(",").append((mapData.tileX - 1) * 8 + cursorX / 64 + 1).toString(), cursorX - 32 + mapX, cursorY - 32 + headerHeight + mapY, Graphics.LEFT | Graphics.TOP);
					}
				}
			}

			// Debug strip with the shown cell as row x column.
			if (showCoordinates) {
				g.setColor(0xFF0000);
				g.fillRect(0, headerHeight, 40, 10);
				g.setColor(0xFFFFFF);
				g.drawString(new StringBuffer().append(mapData.tileY).append("x").append(mapData.tileX).toString(), 2, headerHeight, Graphics.LEFT | Graphics.TOP);
			}

			// draw cursor marker and edge arrows while picking a point on the map
			if (mapData.browseMode == MODE_MAP) {
				// Edge arrows appear when the cursor is within 20 pixels of a view border. They
				// show only if a neighbouring block exists in that direction. level2Rows/level2Cols
				// bound zoom 2 and level3Rows/level3Cols bound zoom 3. Zoom 1 never shows arrows.
				int rightEdge = mapData.panX - 20;
				int bottomEdge = mapData.panY - headerHeight - 20;

				g.drawImage(mouseImage, cursorX + mapX, headerHeight + cursorY + mapY, Graphics.HCENTER | Graphics.VCENTER);

				if (mapData.level != 1) {
					if (cursorX < 20 && mapData.tileX > 1) {
						g.drawImage(arrowLeftImage, 0, headerHeight + cursorY + mapY, Graphics.LEFT | Graphics.TOP);
					}
					if (cursorX > rightEdge && (mapData.level == 2 && mapData.tileX < level2Cols || mapData.level == 3 && mapData.tileX < level3Cols)) {
						g.drawImage(arrowRightImage, mapData.panX - arrowRightImage.getWidth() + mapX, headerHeight + cursorY + mapY, Graphics.LEFT | Graphics.TOP);
					}
					if (cursorY < 20 && mapData.tileY > 1) {
						g.drawImage(arrowUpImage, cursorX + mapX, headerHeight, Graphics.LEFT | Graphics.TOP);
					}
					if (cursorY > bottomEdge && (mapData.level == 2 && mapData.tileY < level2Rows || mapData.level == 3 && mapData.tileY < level3Rows)) {
						g.drawImage(arrowDownImage, cursorX + mapX, Resources.screenHeight - arrowDownImage.getHeight(), Graphics.LEFT | Graphics.TOP);
					}
				}
			}

			// reset clip
			if (!transitionActive) {
				g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
				g.setColor(0xFF0000);
			}

			// draw bottom bar and the mini-map overview
			if (!tileScrollActive && !transitionActive) {
				drawBottomBar(g);
				// The navigator is a 16-column grid of 6-pixel squares, and tileIndex gives the
				// 1-based square. For example, index 18 puts the marker at 0-based column 1, row
				// 1, so at (6, 6) plus 1.
				if (mapData.showNavigator) {
					g.drawImage(navigatorImage, Resources.screenWidth - 1, headerHeight + 1, Graphics.RIGHT | Graphics.TOP);
					int compassTile = tileIndex();
					g.drawImage(
							navigatorIndicatorImage,
							Resources.screenWidth - 1 - navigatorImage.getWidth() + (compassTile - 1) % 16 * 6 + 1,
							headerHeight + 1 + (compassTile - 1) / 16 * 6 + 1,
							Graphics.LEFT | Graphics.TOP
					);
				}
			}

			// The menu is drawn only when menuStyle is 1. Any other value hides both the menu
			// and the submenu even when inMenu or inSubMenu is set.
			if (inMenu || inSubMenu) {
				if (menuStyle != 0) {
					if (menuStyle == 1) {
						drawMenu(g);
						if (inSubMenu) {
							drawSubMenu(g);
						}
					}
				}
			}

			needsRedraw = false;

			if (showCoordinates) {
				g.setColor(0xFF0000);
				g.fillRect(Resources.screenWidth - 60, 0, 60, 20);
				g.setColor(0xFFFFFF);
				g.setFont(Resources.smallFont);
				g.drawString(new StringBuffer(String.valueOf(cursorX)).append(",").append(cursorY).toString(), Resources.screenWidth - 30, 2, Graphics.HCENTER | Graphics.TOP);
			}

			// While a slide is in progress the Graphics is still translated, so the next frame is
			// drawn in full too.
			if (Math.abs(g.getTranslateY()) > 2 || Math.abs(g.getTranslateX()) > 2) {
				needsRedraw = true;
			}
		}
		// The debug view of the last reply covers the screen on top of the map.
		if (responseVisible) {
			drawTextLines(g);
		}

		// The route menu draws over the map and handles its own keys, so map input is skipped.
		if (mode == 2) {
			drawRouteMenu(g);
			return;
		}

		if (messageVisible) {
			drawMessage(g);
			needsRedraw = true; // keep redrawing while overlay visible
		}

		// Input runs after drawing, so its effects show on the next frame. An open menu takes the
		// keys; otherwise the map does.
		if (!inMenu && !inSubMenu) {
			targetX = -1;
			targetY = -1;
			handleInput();
		} else {
			targetX = -1;
			targetY = -1;
			handleMenuKeys();
		}

		// The scroll step and the camera clamp run last in each frame.
		updateScrollAnimation();
		updateCamera();
	}

	/**
	 * Returns the 1-based index, in the 16 x 8 navigator grid, of the level 2 cell shown, or the
	 * one under the cursor on level 1. Level 3 maps its cell up first: row 10, column 20 give row
	 * 2, column 3, so (2 - 1) * 16 + 3 = 19.
	 */
	private int tileIndex() {
		if (mapData.level == 3) {
			return ((mapData.tileY - 1) / 8 + 1 - 1) * 16 + ((mapData.tileX - 1) / 8 + 1);
		} else if (mapData.level == 2) {
			return (mapData.tileY - 1) * 16 + mapData.tileX;
		} else if (mapData.level == 1) {
			int tileX = cursorX / 64 + 1;
			int tileY = cursorY / 64 + 1;
			return (tileY - 1) * 16 + tileX;
		} else {
			return 1;
		}
	}

	/**
	 * Draws the message or confirmation box and handles its keys. Types 0 and 1 show only a back
	 * key; the request types add the ask-always checkbox and three soft keys.
	 */
	private void drawConfirmDialog(Graphics g) {
		// handle soft key events
		if (StringUtil.isKeyPressed(3)) { // back
			// Back returns to the mode saved in previousMode. Both touch-region sets are dropped
			// so the next dialog rebuilds them for its own layout.
			mode = previousMode;
			needsRedraw = true;
			// clear touch rects
			askAlwaysRegion = null;
			softKeys = null;
			StringUtil.clearKey();
			return;
		}

		// toggle the ask-always checkbox; the message types 0 and 1 offer only back
		if (StringUtil.isKeyPressed(5) && dialogType > 1) {
			confirmGprs = !confirmGprs;
			StringUtil.clearKey();
			// continue to redraw
		} else if (StringUtil.isKeyPressed(1) && dialogType > 1) {
			// For search-type requests the current form is saved, so goBack can return to it after
			// the reply.
			if (dialogType == 10 || dialogType == 11 || dialogType == 17 || dialogType == 12) {
				if (formStack == null) {
					formStack = new Vector();
				}
				formStack.addElement(currentForm);
			}
			beginLoading();
			// dialogType carries the request type chosen by openTextView, e.g. 14 for a route, 16
			// for location, 13 or 18 for details.
			connection = new HttpRequestThread(this, requestParams, dialogType);
			connection.start();
			StringUtil.clearKey();
			softKeys = null;
			askAlwaysRegion = null;
			return;
		}

		// draw dialog background
		drawBorder(g);

		int textY = Resources.margin + 2;
		g.setFont(Resources.boldFont);
		StringUtil.setFontStyle(2);
		StringUtil.drawText(g, dialogTitle, Resources.screenWidth / 2, textY, Graphics.HCENTER | Graphics.TOP);
		textY += StringUtil.lineHeight() + 5;

		// draw message lines
		StringUtil.setFontStyle(0);
		g.setFont(Resources.smallFont);
		for (int i = 0; i < dialogLines.length; i++) {
			StringUtil.drawText(g, dialogLines[i], Resources.screenWidth / 2, textY, Graphics.HCENTER | Graphics.TOP);
			textY += StringUtil.lineHeight() + 1;
		}

		// draw buttons depending on dialog type
		if (dialogType == 0 || dialogType == 1) {
			g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
			g.drawImage(menuBarImage, 0, Resources.screenHeight - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
			StringUtil.setFontStyle(1);
			StringUtil.drawText(g, "Geri", Resources.screenWidth - 2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.RIGHT | Graphics.BOTTOM);
			// Entries 0 and 1 stay null so that hitTestButtons maps entry 2 to the right soft key.
			if (softKeys == null) {
				softKeys = new Vector();
				softKeys.addElement(null);
				softKeys.addElement(null);
				softKeys.addElement(new Region(Resources.screenWidth - 2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Geri"), StringUtil.lineHeight(), Graphics.RIGHT | Graphics.BOTTOM));
			}
		} else if (dialogType == 10 || dialogType == 11 || dialogType == 12 || dialogType == 16 || dialogType == 17 || dialogType == 13 || dialogType == 18 || dialogType == 14) {
			textY += 5;
			g.setFont(Resources.boldFont);
			if (confirmGprs) {
				g.drawImage(checkOnImage, 15, textY, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(checkOffImage, 15, textY, Graphics.LEFT | Graphics.TOP);
			}
			// frame around the checkbox
			g.drawRect(14, textY - 1, checkOffImage.getWidth(), checkOffImage.getHeight());
			StringUtil.drawText(g, "Her Zaman Sor", 15 + checkOffImage.getWidth() + 4, textY, Graphics.LEFT | Graphics.TOP);

			// tap region of the checkbox
			if (askAlwaysRegion == null) {
				askAlwaysRegion = new Region(14, textY - 1, checkOffImage.getWidth(), checkOffImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			}

			// draw soft keys
			g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
			g.drawImage(menuBarImage, 0, Resources.screenHeight - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
			g.setFont(Resources.boldFont);
			StringUtil.setFontStyle(1);
			StringUtil.drawText(g, "Bağlan", 2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.BOTTOM);
			StringUtil.drawText(g, "Değiştir", Resources.screenWidth / 2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
			StringUtil.drawText(g, "İptal", Resources.screenWidth - 2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.RIGHT | Graphics.BOTTOM);

			// Entry 0 maps to the left soft key, 1 to fire and 2 to the right soft key in
			// hitTestButtons, matching the three labels drawn.
			if (softKeys == null) {
				softKeys = new Vector();
				softKeys.addElement(new Region(2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Bağlan"), StringUtil.lineHeight(), Graphics.LEFT | Graphics.BOTTOM));
				softKeys.addElement(new Region(Resources.screenWidth / 2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Değiştir"), StringUtil.lineHeight(), Graphics.HCENTER | Graphics.BOTTOM));
				softKeys.addElement(new Region(Resources.screenWidth - 2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("İptal"), StringUtil.lineHeight(), Graphics.RIGHT | Graphics.BOTTOM));
			}
		}
	}

	/**
	 * Drawing and key handling share this method. Layout offsets 55, 85 and 115 must match those
	 * in buildRouteMenuRegions, or taps hit the wrong option.
	 */
	private void drawRouteMenu(Graphics g) {

		drawBorder(g);
		int textY = Resources.margin + 2;
		g.setFont(Resources.smallFont);
		StringUtil.setFontStyle(2);
		StringUtil.drawText(g, "YOL TARİFİ", Resources.screenWidth / 2, textY, Graphics.HCENTER | Graphics.TOP);

		StringUtil.setFontStyle(0);

		// The subtitle follows routeStep: 1 picks the start, any other value the destination.
		if (routeStep == 1) {
			StringUtil.drawText(g, "BAŞLAMA NOKTASI SEÇİMİ", Resources.screenWidth / 2, textY + 25, Graphics.HCENTER | Graphics.TOP);
		} else {
			StringUtil.drawText(g, "VARIŞ NOKTASI SEÇİMİ", Resources.screenWidth / 2, textY + 25, Graphics.HCENTER | Graphics.TOP);
		}

		// draw option buttons (centered)
		g.drawImage(linkBackImage, Resources.screenWidth / 2, textY + 55, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(linkBackImage, Resources.screenWidth / 2, textY + 85, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(linkBackImage, Resources.screenWidth / 2, textY + 115, Graphics.HCENTER | Graphics.TOP);

		// highlight selected option
		if (routeMenuCursor == 0) {
			g.drawImage(linkBack2Image, Resources.screenWidth / 2, textY + 55, Graphics.HCENTER | Graphics.TOP);
		} else if (routeMenuCursor == 1) {
			g.drawImage(linkBack2Image, Resources.screenWidth / 2, textY + 85, Graphics.HCENTER | Graphics.TOP);
		} else if (routeMenuCursor == 2) {
			g.drawImage(linkBack2Image, Resources.screenWidth / 2, textY + 115, Graphics.HCENTER | Graphics.TOP);
		}

		g.setFont(Resources.boldFont);
		StringUtil.setFontStyle(1);
		StringUtil.drawText(g, "Haritadan Seç", Resources.screenWidth / 2, textY + 55 + (linkBackImage.getHeight() - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		StringUtil.drawText(g, "Arama Başlatarak Seç", Resources.screenWidth / 2, textY + 85 + (linkBackImage.getHeight() - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		StringUtil.drawText(g, "Favorilerimden Seç", Resources.screenWidth / 2, textY + 115 + (linkBackImage.getHeight() - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
		g.drawImage(menuBarImage, 0, Resources.screenHeight - bottomBarHeight, Graphics.LEFT | Graphics.TOP);
		StringUtil.setFontStyle(1);
		StringUtil.drawText(g, "Seç", Resources.screenWidth / 2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
		StringUtil.drawText(g, "İptal", Resources.screenWidth - 2, Resources.screenHeight - (bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.RIGHT | Graphics.BOTTOM);
		// handle keys
		if (StringUtil.isKeyPressed(8)) {
			// move selection down
			if (routeMenuCursor != 2) {
				routeMenuCursor++;
			}
			StringUtil.clearKey();
			return;
		}

		if (StringUtil.isKeyPressed(2)) {
			// move selection up
			if (routeMenuCursor != 0) {
				routeMenuCursor--;
			}
			StringUtil.clearKey();
		} else if (StringUtil.isKeyPressed(5)) {
			// confirm selected option
			if (routeMenuCursor == 0) {
				mode = 0;
				needsRedraw = true;
				// pick the point on the map
				mapData.browseMode = MODE_MAP;
				if (routeStep == 1) {
					showMessage("Başlangıç Noktası Seçiniz", 3);
				} else {
					showMessage("Bitiş Noktası Seçiniz", 3);
				}
			} else if (routeMenuCursor == 1) {
				chooseAddressSearch();
			} else if (routeMenuCursor == 2) {
				showFavorites();
			}
			// The regions are dropped after a choice; setRoutePoint builds them again when the
			// menu comes back for the destination.
			routeMenuRegions = null;
			StringUtil.clearKey();

		} else if (StringUtil.isKeyPressed(3)) {
			// cancel / back
			mode = 0;
			// Cancelling resets routeStep to 0, which hides both flags, but routeStart keeps its
			// value until the next setup.
			routeStep = 0;
			needsRedraw = true;
			routeMenuRegions = null;
			StringUtil.clearKey();
		}
	}

	/**
	 * Uses the same margin + 2 base as drawRouteMenu's textY, plus 55, 85 and 115, one region per
	 * option in order.
	 */
	private void buildRouteMenuRegions() {
		routeMenuRegions = new Vector();
		routeMenuRegions.addElement(new Region(Resources.screenWidth / 2, Resources.margin + 2 + 55, linkBackImage.getWidth(), linkBackImage.getHeight(), Graphics.HCENTER | Graphics.TOP));
		routeMenuRegions.addElement(new Region(Resources.screenWidth / 2, Resources.margin + 2 + 85, linkBackImage.getWidth(), linkBackImage.getHeight(), Graphics.HCENTER | Graphics.TOP));
		routeMenuRegions.addElement(new Region(Resources.screenWidth / 2, Resources.margin + 2 + 115, linkBackImage.getWidth(), linkBackImage.getHeight(), Graphics.HCENTER | Graphics.TOP));

	}

	/**
	 * Row rectangles are stacked vertically with optionSpacing as the gap. Rows whose optionValues entry
	 * is 0 are shifted 64 pixels right. The header line is counted twice: once before the loop and
	 * once for each row before its rectangle.
	 */
	private void buildOptionRowRegions() {

		int textY = 0;
		int cx = 0;
		optionRowRegions = new Vector();
		textY = Resources.margin + 2;
		textY += StringUtil.lineHeight() + optionSpacing;
		for (int i = 0; i < optionCount; i++) {

			// rows marked 0 are indented
			if (optionValues[i] == 0) {
				cx = Resources.screenWidth / 2 - optionShowImage.getWidth() / 2 - 1 + 64;
			} else {
				cx = Resources.screenWidth / 2 - optionShowImage.getWidth() / 2 - 1;
			}

			textY += StringUtil.lineHeight() + optionSpacing;
			optionRowRegions.addElement(
					new Region(
							cx,
							textY - 1,
							41,
							optionShowImage.getHeight() + 2,
							Graphics.LEFT | Graphics.TOP
					)
			);
			textY += (optionHideImage.getHeight() + optionSpacing);
		}

	}

	/**
	 * Sets the route start or destination point. After the destination is set the
	 * route request is sent, asking for confirmation first when confirmGprs is set.
	 */
	private void setRoutePoint(int level, int x, int y, int worldX, int worldY) {
		// The start point is stored as "level,x,y,worldX,worldY" in routeStartParams, then the menu
		// reopens for the destination. The destination joins both strings with "@" to form the
		// route request.
		if (routeStep == 1) {
			// Icon -4 marks the start and -5 the destination. setLevel records which level the
			// grid and world values belong to.
			routeStart = new MapPoint("Tarif Başlangıcı", worldX, worldY, (short) 0, (short) -4, (short) -1);
			routeStart.gridX = x;
			routeStart.gridY = y;
			routeStart.setLevel(level);
			routeStartParams = new StringBuffer(String.valueOf(level)).append(",").append(x).append(",").append(y).append(",").append(worldX).append(",").append(worldY).toString();
			mode = 2;
			routeMenuCursor = 0;
			routeStep = 2;
			buildRouteMenuRegions();
			return;
		} else if (routeStep == 2) {
			routeEnd = new MapPoint("Tarif Varışı", worldX, worldY, (short) 0, (short) -5, (short) -1);
			routeEnd.gridX = x;
			routeEnd.gridY = y;
			routeEnd.setLevel(level);
			routeEndParams = new StringBuffer(String.valueOf(level)).append(",").append(x).append(",").append(y).append(",").append(worldX).append(",").append(worldY).toString();

			// For example "3,10,20,100,200@3,11,20,50,60".
			requestParams = new StringBuffer(String.valueOf(routeStartParams)).append("@").append(routeEndParams).toString();
			if (confirmGprs) {
				openTextView("'Yol Tarifi' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 14);
				return;
			}
			beginLoading();
			connection = new HttpRequestThread(this, requestParams, 14);
			connection.start();
		}

	}

	/**
	 * Old results are cleared first, so the new search starts empty and their markers leave the
	 * map.
	 */
	private void chooseAddressSearch() {
		if (hasResults()) {
			clearResults();
		}
		showAddressSearchForm();
	}

	private void chooseNearMe() {
		if (hasResults()) {
			clearResults();
		}
		showNearMeForm();
	}

	private void choosePharmacy() {
		if (hasResults()) {
			clearResults();
		}
		showPharmacyForm();
	}

	/**
	 * In points mode the point under the cursor is offered. In map mode null means the cursor
	 * position is saved.
	 */
	private void showAddFavoriteForCursor() {
		pendingFavorite = null;
		if (mapData.browseMode == MODE_POINTS) {
			showAddFavorite(mapData.getCursorPoi());
		} else {
			showAddFavorite(null);
		}
	}

	/**
	 * "@" is the whole argument of request type 16.
	 */
	private void requestMyLocation() {
		requestParams = "@";
		if (confirmGprs) {
			openTextView("'Neredeyim' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 16);
			return;
		}
		beginLoading();
		connection = new HttpRequestThread(this, requestParams, 16);
		connection.start();
	}

	/**
	 * Drops any old route and opens the route menu (mode 2) at stage 1, picking the start.
	 */
	private void startRouteSetup() {
		routeParser = null;
		routeStart = null;
		routeEnd = null;
		StringUtil.collectGarbage(10);
		mode = 2;

		buildRouteMenuRegions();
		routeMenuCursor = 0;
		routeStep = 1;
	}

	/**
	 * Clears the route and its ends and returns to stage 0.
	 */
	public final void resetRoute() {
		routeParser = null;
		routeStart = null;
		routeEnd = null;
		routeStep = 0;
		StringUtil.collectGarbage(10);
	}

	/**
	 * Requests details for the point under the cursor.
	 */
	private void requestDetails() {

		// Without cached info the point's coordinates, icon and zoom are sent as a ";"-terminated
		// list with type 18. With cached info, that text is sent instead, as type 13.
		String details = null;
		if ((details = mapData.getCursorPoi().info) == null) {
			MapPoint selectedPoi = mapData.getCursorPoi();

			String x = new StringBuffer().append(selectedPoi.gridX).toString();
			String y = new StringBuffer().append(selectedPoi.gridY).toString();
			String worldX = new StringBuffer().append(selectedPoi.worldX).toString();
			String worldY = new StringBuffer().append(selectedPoi.worldY).toString();
			String iconIndex = new StringBuffer().append(selectedPoi.iconIndex).toString();
			String level = new StringBuffer().append(mapData.level).toString();

			// For example grid 10,20, point 100,200, icon 5 on level 3 give "10;20;100;200;5;3;".
			requestParams = new StringBuffer(String.valueOf(x)).append(";").append(y).append(";").append(worldX).append(";").append(worldY).append(";").append(iconIndex).append(";").append(level).append(";").toString();
			if (confirmGprs) {
				openTextView("'Ayrıntı' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 18);
				return;
			}
			beginLoading();
			connection = new HttpRequestThread(this, requestParams, 18);
			connection.start();
			return;
		}
		requestParams = details;

		if (confirmGprs) {
			openTextView("'Ayrıntı' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 13);
			return;
		}
		beginLoading();
		connection = new HttpRequestThread(this, requestParams, 13);
		connection.start();
	}

	/**
	 * Uses the result with that index as the next route point. Result coordinates are level 3
	 * ones, so level 3 is passed.
	 */
	public final void selectResult(String id) {
		int resultID = Integer.parseInt(id);
		selectedResultIndex = resultID;
		MapPoint selPoint = (MapPoint) results.elementAt(resultID);

		setRoutePoint(3, selPoint.gridX, selPoint.gridY, selPoint.worldX, selPoint.worldY);
	}

	/**
	 * Selects a favorite by id and uses it as route point.
	 * @param id Favorite ID or identifier string
	 */
	public final void selectFavorite(String id) {
		FavoriteEntry sel = null;
		for (int i = 0; i < favorites.size(); i++) {
			FavoriteEntry temp = (FavoriteEntry) favorites.elementAt(i);
			if (temp.key.equals(id)) {
				sel = (FavoriteEntry) favorites.elementAt(i);
				break;
			}
		}

		// The id must match a favorite's key; otherwise sel stays null.
		setRoutePoint(sel.level, sel.gridX, sel.gridY, sel.worldX, sel.worldY);
	}

	/**
	 * Prepares the list screen from optionValues and opens it.
	 */
	private void openOptions() {

		// One list row per optionValues entry, with a 2-pixel gap. The list opens on the first row.
		optionCount = optionValues.length;
		optionSpacing = 2;
		mode = 3;
		selectedOption = 0;

		buildOptionRowRegions();

	}

	/**
	 * Draws the options list and also handles its keys, once per frame. Row i shows optionLabels[i]
	 * and the state of optionValues[i], and the row count comes from optionCount. Row 0 uses its own
	 * pair of images; the other rows use the radio images.
	 */
	private void drawOptionsMenu(Graphics g) {
		this.drawBorder(g);
		int y = Resources.margin + 2;
		// On screens 220 pixels tall or less the title is left out.
		if(Resources.screenHeight > 220) {
			g.setFont(Resources.boldFont);
			StringUtil.setFontStyle(2);
			StringUtil.drawText(g, "SEÇENEKLER", Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += StringUtil.lineHeight() + this.optionSpacing;
		}

		StringUtil.setFontStyle(0);

		for(int i = 0; i < this.optionCount; ++i) {
			g.setColor(12236992);
			if(i == this.selectedOption) {
				g.setColor(8132118);
			}

			StringUtil.drawText(g, this.optionLabels[i], Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += StringUtil.lineHeight() + this.optionSpacing;
			if(i == this.selectedOption) {
				g.setColor(1797543);
				// The selected row's image gets a filled frame behind it.
				g.fillRect(Resources.screenWidth / 2 - this.optionShowImage.getWidth() / 2 - 1, y - 1, this.optionShowImage.getWidth() + 2, this.optionShowImage.getHeight() + 2);
			}

			g.setColor(1464460);
			g.drawRect(Resources.screenWidth / 2 - this.optionShowImage.getWidth() / 2 - 3, y - 3, this.optionShowImage.getWidth() + 5, this.optionShowImage.getHeight() + 5);
			g.drawRect(Resources.screenWidth / 2 - this.optionShowImage.getWidth() / 2 - 2, y - 2, this.optionShowImage.getWidth() + 3, this.optionShowImage.getHeight() + 3);
			// Row 0 shows which browse mode is set. Rows 1 to 4 show the "show" image for 0 and
			// the "hide" image for 1.
			if(i == 0) {
				if(this.optionValues[i] == 0) {
					g.drawImage(this.optionPointsImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawImage(this.optionBrowseMapImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				}
			}

			if(i == 1) {
				if(this.optionValues[i] == 0) {
					g.drawImage(this.optionShowImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawImage(this.optionHideImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				}
			}

			if(i == 2) {
				if(this.optionValues[i] == 0) {
					g.drawImage(this.optionShowImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawImage(this.optionHideImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				}
			}

			if(i == 3) {
				if(this.optionValues[i] == 0) {
					g.drawImage(this.optionShowImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawImage(this.optionHideImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				}
			}

			if(i == 4) {
				if(this.optionValues[i] == 0) {
					g.drawImage(this.optionShowImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawImage(this.optionHideImage, Resources.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				}
			}

			y += this.optionHideImage.getHeight() + this.optionSpacing;
		}

		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
		g.drawImage(this.menuBarImage, 0, Resources.screenHeight - this.bottomBarHeight, Graphics.LEFT | Graphics.TOP);
		StringUtil.setFontStyle(1);
		StringUtil.drawText(g, "İptal", Resources.screenWidth - 2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.RIGHT | Graphics.TOP);
		StringUtil.drawText(g, "Kaydet", 2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		if(this.softKeys == null) {
			this.softKeys = new Vector();
			this.softKeys.addElement(new Region(2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Kaydet"), StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP));
			this.softKeys.addElement(null);
			this.softKeys.addElement(new Region(Resources.screenWidth - 2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("İptal"), StringUtil.lineHeight(), Graphics.RIGHT | Graphics.TOP));
		}

		if(StringUtil.isKeyPressed(8)) {
			// Down wraps from the last row to row 0.
			this.selectedOption = (this.selectedOption + 1) % this.optionCount;
			StringUtil.clearKey();
		} else if(StringUtil.isKeyPressed(2)) {
			// Adding optionCount keeps the value non-negative before the modulo. For example, with 5
			// rows, row 0 moves up to (0-1+5)%5 = 4.
			this.selectedOption = (this.selectedOption - 1 + this.optionCount) % this.optionCount;
			StringUtil.clearKey();
		} else if(StringUtil.isKeyPressed(4)) {
			// Left sets 0 and right sets 1 for the selected row. The regions are rebuilt because
			// rows with value 0 move their tap area.
			this.optionValues[this.selectedOption] = 0;
			this.buildOptionRowRegions();
			StringUtil.clearKey();
		} else if(StringUtil.isKeyPressed(6)) {
			this.optionValues[this.selectedOption] = 1;
			this.buildOptionRowRegions();
			StringUtil.clearKey();
		} else if(StringUtil.isKeyPressed(3)) {
			// Cancel reloads the stored values, which undoes changes not yet saved.
			this.loadSettings();
			mode = 0;
			StringUtil.clearKey();
		} else if(StringUtil.isKeyPressed(5)) {
			if(this.optionValues[this.selectedOption] == 0) {
				this.optionValues[this.selectedOption] = 1;
			} else {
				this.optionValues[this.selectedOption] = 0;
			}

			this.buildOptionRowRegions();
			StringUtil.clearKey();
		} else if(StringUtil.isKeyPressed(1)) {
			// Save writes the store first, then applies the values to the map.
			this.saveSettings();
			this.applySettings();
			mode = 0;
			this.needsRedraw = true;
			this.optionRowRegions = null;
			StringUtil.clearKey();
		}

	}

	/**
	 * Without a stored entry, the same defaults as the constructor are restored.
	 */
	private void loadSettings() {
		RecordMapStore store = new RecordMapStore();
		this.savedSettings = store.getSettingsEntry();
		if(this.savedSettings != null) {
			// The stored entry starts with its record id; the option values follow it
			String settings = this.savedSettings.substring(this.savedSettings.indexOf(";") + 1, this.savedSettings.length());
			this.optionValues[0] = Integer.parseInt(StringUtil.getField(settings, 1, ';'));
			this.optionValues[1] = Integer.parseInt(StringUtil.getField(settings, 2, ';'));
			this.optionValues[2] = Integer.parseInt(StringUtil.getField(settings, 3, ';'));
			this.optionValues[3] = Integer.parseInt(StringUtil.getField(settings, 4, ';'));
			this.optionValues[4] = Integer.parseInt(StringUtil.getField(settings, 5, ';'));
		} else {
			this.optionValues[0] = 1;
			this.optionValues[1] = 0;
			this.optionValues[2] = 1;
			this.optionValues[3] = 0;
			this.optionValues[4] = 1;
		}

		store.close();
	}

	/**
	 * Applies optionValues to the layer: entry 0 the browse mode, 1 road points, 2 important
	 * points, 3 scale, 4 navigator, each shown when 0.
	 */
	private void applySettings() {
		this.applyMapMode(this.optionValues[0], false);
		if(this.optionValues[1] == 0) {
			this.showRoadPoints = true;
		} else {
			this.showRoadPoints = false;
			// When a kind of point is hidden in points mode and the cursor point is not selected,
			// the cursor jumps to the nearest point that is still visible.
			if(this.mapData.browseMode == MODE_POINTS && !this.mapData.getCursorPoi().selected) {
				this.selectPoint(this.findNearestPoint(this.cursorX, this.cursorY));
			}
		}

		if(this.optionValues[2] == 0) {
			this.showPois = true;
		} else {
			this.showPois = false;
			if(this.mapData.browseMode == MODE_POINTS && !this.mapData.getCursorPoi().selected) {
				this.selectPoint(this.findNearestPoint(this.cursorX, this.cursorY));
			}
		}

		if(this.optionValues[3] == 0) {
			this.mapData.showScale = true;
		} else {
			this.mapData.showScale = false;
		}

		if(this.optionValues[4] == 0) {
			this.mapData.showNavigator = true;
		} else {
			this.mapData.showNavigator = false;
		}

	}

	/**
	 * Switches the browse mode. Points mode needs points in the layer and otherwise falls back to
	 * map mode with a notice. optionValues[0] follows the result.
	 */
	private void applyMapMode(int browseMode, boolean showMessage) {
		if(browseMode == MODE_MAP) {
			this.mapData.browseMode = MODE_MAP;
			if(showMessage) {
				this.showMessage("Harita Üzerinde Gez", 2);
			}
		}

		if(browseMode == MODE_POINTS) {
			if(this.mapData.pois != null) {
				this.mapData.browseMode = MODE_POINTS;
				this.selectPoint(this.findNearestPoint(this.cursorX, this.cursorY));
				if(showMessage) {
					this.showMessage("Noktalar Üzerinde Gez", 2);
				}
			} else {
				// Without points of interest only map navigation is possible
				this.mapData.browseMode = MODE_MAP;
				this.showMessage("Önemli nokta yok. Gezme Modu: Harita", 3);
			}
		}

		this.optionValues[0] = this.mapData.browseMode;
		this.needsRedraw = true;
	}

	/**
	 * Writes "O;" and each value followed by ";", for example "O;1;0;1;0;1;". With no entry read
	 * yet a record is added; otherwise the record whose id leads savedSettings is updated.
	 */
	private void saveSettings() {
		RecordMapStore store = new RecordMapStore();

		try {
			store.open();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		StringBuffer buffer = new StringBuffer(SETTINGS_PREFIX);

		for(int i = 0; i < this.optionValues.length; ++i) {
			buffer.append(new StringBuffer(String.valueOf(this.optionValues[i])).append(";").toString());
		}

		try {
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
	 * duration is in seconds; drawMessage hides the notice once it has passed.
	 */
	public final void showMessage(String text, int duration) {
		this.messageDuration = duration;
		this.messageText = text;
		this.messageStartTime = System.currentTimeMillis();
		this.messageVisible = true;
		this.needsRedraw = true;
		this.messageLines = null;
		StringUtil.setFontStyle(2);
		// Long or multi-line messages are wrapped into a box instead of a tooltip
		if(StringUtil.textWidth(this.messageText) > Resources.screenWidth - 6 || this.messageText.indexOf("\n") != -1) {
			this.messageLines = StringUtil.wrapText(this.messageText, Resources.screenWidth - 20);
		}

	}

	public final void hideMessage() {
		this.messageVisible = false;
	}

	/**
	 * Wrapped messages get a framed box above the bottom bar. Short ones are drawn on the notifier
	 * image, whose right end is a second image. Both disappear after messageDuration seconds.
	 */
	private void drawMessage(Graphics g) {
		int boxY = Resources.screenHeight - this.bottomBarHeight - 2 - this.notifierImage1.getHeight();
		int boxWidth = StringUtil.textWidth(this.messageText) + this.notifierImage2.getWidth() + 6;
		if(this.messageLines != null) {
			g.setColor(3434900);
			g.fillRect(10, Resources.screenHeight - this.bottomBarHeight - this.messageLines.length * (StringUtil.lineHeight() + 2), Resources.screenWidth - 20, this.messageLines.length * (StringUtil.lineHeight() + 2));
			g.setColor(16777215);
			g.fillRect(12, Resources.screenHeight - this.bottomBarHeight - this.messageLines.length * (StringUtil.lineHeight() + 2) + 2, Resources.screenWidth - 24, this.messageLines.length * (StringUtil.lineHeight() + 2) - 4);
			g.setColor(1718903);
			StringUtil.setFontStyle(2);

			for(int i = 0; i < this.messageLines.length; ++i) {
				StringUtil.drawText(g, this.messageLines[i], Resources.screenWidth / 2, Resources.screenHeight - this.bottomBarHeight - this.messageLines.length * (StringUtil.lineHeight() + 2) + i * (StringUtil.lineHeight() + 2), Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			// The first clip cuts the left image short, so the end piece can close it at the
			// text's width. For example, text of 100 pixels and an end piece of 8 give a 114-pixel
			// box.
			g.setClip(Resources.screenWidth / 2 - boxWidth / 2, boxY, boxWidth - this.notifierImage2.getWidth() - 1, this.notifierImage1.getHeight());
			g.drawImage(this.notifierImage1, Resources.screenWidth / 2 - boxWidth / 2, boxY, Graphics.LEFT | Graphics.TOP);
			g.setClip(Resources.screenWidth / 2 - boxWidth / 2, boxY, boxWidth, this.notifierImage1.getHeight());
			g.drawImage(this.notifierImage2, Resources.screenWidth / 2 - boxWidth / 2 + boxWidth - this.notifierImage2.getWidth() + 1, boxY, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
			g.setColor(1718903);
			StringUtil.setFontStyle(2);
			g.setFont(Resources.boldFont);
			StringUtil.drawText(g, this.messageText, Resources.screenWidth / 2, boxY + (this.notifierImage1.getHeight() - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		}

		if(System.currentTimeMillis() - this.messageStartTime >= this.messageDuration * 1000) {
			this.messageVisible = false;
		}

	}

	/**
	 * Cycles three frames, one every 100 ms, with the globe image beside them.
	 */
	private void drawLoading(Graphics g) {
		if(this.loadingFrame == 0) {
			g.drawImage(loadingImage1, Resources.screenWidth / 2, Resources.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
		} else if(this.loadingFrame == 1) {
			g.drawImage(loadingImage2, Resources.screenWidth / 2, Resources.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
		} else if(this.loadingFrame == 2) {
			g.drawImage(loadingImage3, Resources.screenWidth / 2, Resources.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
		}

		g.drawImage(loadingEarthImage, Resources.screenWidth / 2 + loadingImage1.getWidth() / 2 - 10, Resources.screenHeight / 2, Graphics.RIGHT | Graphics.TOP);
		if(System.currentTimeMillis() - this.loadingFrameTime > 100L) {
			// Incrementing and then taking % 3 gives 0, 1, 2, 0 and so on.
			this.loadingFrame = ++this.loadingFrame % 3;
			this.loadingFrameTime = System.currentTimeMillis();
		}

	}

	/**
	 * Shows one of two shortcut lists, chosen by helpMode: 42 lists ten keys with starShortcutLabels,
	 * and 35 lists five keys with poundShortcutLabels. Left closes the screen; any other key runs that
	 * shortcut and also closes it.
	 */
	private void drawHelpScreen(Graphics g) {
		this.drawBorder(g);
		int rowY = Resources.margin + 4;
		g.setFont(Resources.boldFont);
		StringUtil.setFontStyle(2);
		if(this.helpMode == Canvas.KEY_STAR) {
			StringUtil.drawText(g, "İŞLEMLER KISAYOLLARI", Resources.screenWidth / 2, rowY, Graphics.HCENTER | Graphics.TOP);
		} else {
			StringUtil.drawText(g, "SEÇENEKLER KISAYOLLARI", Resources.screenWidth / 2, rowY, Graphics.HCENTER | Graphics.TOP);
		}

		StringUtil.setFontStyle(0);
		rowY += StringUtil.lineHeight() + 2;
		int i;
		if(this.helpMode == Canvas.KEY_STAR) {
			for(i = 0; i < 10; ++i) {
				g.drawImage(this.starImage, 10, rowY, Graphics.LEFT | Graphics.TOP);
				// Digit i is drawn on row i, so the '*' rows list 0 to 9 in order.
				g.drawImage(this.digitImages[i], 10 + this.starImage.getWidth(), rowY, Graphics.LEFT | Graphics.TOP);
				StringUtil.drawText(g, this.starShortcutLabels[i], 10 + 2 * this.starImage.getWidth() + 5, rowY, Graphics.LEFT | Graphics.TOP);
				rowY += this.starImage.getHeight() + 2;
			}
		} else if(this.helpMode == Canvas.KEY_POUND) {
			for(i = 0; i < 5; ++i) {
				g.drawImage(this.poundImage, 10, rowY, Graphics.LEFT | Graphics.TOP);
				if(i == 0) {
					// Digits 2, 4, 5, 6 and 7 match the '#' shortcuts that handleCommandKey
					// handles.
					g.drawImage(this.digitImages[2], 10 + this.starImage.getWidth(), rowY, Graphics.LEFT | Graphics.TOP);
				}

				if(i == 1) {
					g.drawImage(this.digitImages[4], 10 + this.starImage.getWidth(), rowY, Graphics.LEFT | Graphics.TOP);
				}

				if(i == 2) {
					g.drawImage(this.digitImages[5], 10 + this.starImage.getWidth(), rowY, Graphics.LEFT | Graphics.TOP);
				}

				if(i == 3) {
					g.drawImage(this.digitImages[6], 10 + this.starImage.getWidth(), rowY, Graphics.LEFT | Graphics.TOP);
				}

				if(i == 4) {
					g.drawImage(this.digitImages[7], 10 + this.starImage.getWidth(), rowY, Graphics.LEFT | Graphics.TOP);
				}

				StringUtil.drawText(g, this.poundShortcutLabels[i], 10 + 2 * this.starImage.getWidth() + 5, rowY, Graphics.LEFT | Graphics.TOP);
				rowY += this.poundImage.getHeight() + 2;
			}
		}

		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
		g.drawImage(this.menuBarImage, 0, Resources.screenHeight - this.bottomBarHeight, Graphics.LEFT | Graphics.TOP);
		StringUtil.setFontStyle(1);
		StringUtil.drawText(g, "Kapat", 2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		if(this.softKeys == null) {
			this.softKeys = new Vector();
			this.softKeys.addElement(new Region(2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Kapat"), StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP));
			this.softKeys.addElement(null);
			this.softKeys.addElement(null);
		}

		if(this.helpMode == Canvas.KEY_POUND) {
			g.drawImage(this.poundImage, Resources.screenWidth / 2 - this.poundImage.getWidth(), Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(this.starImage, Resources.screenWidth / 2 - this.poundImage.getWidth(), Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		}

		g.drawImage(this.keyBlankImage, Resources.screenWidth / 2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		if(StringUtil.isKeyPressed(1)) {
			this.helpOpen = false;
			this.needsRedraw = true;
			this.softKeys = null;
			StringUtil.clearKey();
		} else if(StringUtil.keyCode() != 0) {
			// Any other key runs the shortcut of the shown group directly
			this.shortcutKeys[0] = this.helpMode;
			this.shortcutKeys[1] = StringUtil.keyCode();
			this.handleCommandKey(this.shortcutKeys[0], this.shortcutKeys[1]);
			this.helpOpen = false;
			this.needsRedraw = true;
			StringUtil.clearKey();
		}

	}

	/**
	 * Levels 2 and 3 have data only where level 2 has paths or points. All other levels always
	 * count as having data.
	 */
	private static boolean hasTileData(int level, int x, int y) {
		if(level == 2) {
			if(!MapLayer.hasPaths(2, x, y) && !MapLayer.hasPois(2, x, y)) {
				return false;
			}
		} else if(level == 3) {
			// Level 3 cells map onto 8x8 blocks of level 2
			int parentGridX = (x - 1) / 8 + 1;
			int parentGridY = (y - 1) / 8 + 1;
			if(!MapLayer.hasPaths(2, parentGridX, parentGridY) && !MapLayer.hasPois(2, parentGridX, parentGridY)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Advances the scroll animation by one step per call. scrollRemainingX and scrollRemainingY hold the remaining
	 * distance, and the scrollDir values give the direction.
	 */
	private void updateScrollAnimation() {
		if(this.scrollRemainingX > 0) {
			this.needsRedraw = true;
			// The last step is shortened to the remaining distance, so the map lands exactly on the
			// target and scrollRemainingX reaches 0.
			if(this.scrollRemainingX < this.scrollStepX) {
				this.scrollStepX = this.scrollRemainingX;
			}

			// For example, 12 pixels to go at step 5 moves 5, 5 and then 2.
			if(this.scrollDirX == DIR_RIGHT) {
				this.mapX += this.scrollStepX;
				this.scrollRemainingX -= this.scrollStepX;
			}

			if(this.scrollDirX == DIR_LEFT) {
				this.mapX -= this.scrollStepX;
				this.scrollRemainingX -= this.scrollStepX;
			}
		}

		if(this.scrollRemainingY > 0) {
			this.needsRedraw = true;
			if(this.scrollRemainingY < this.scrollStepY) {
				this.scrollStepY = this.scrollRemainingY;
			}

			if(this.scrollDirY == DIR_DOWN) {
				this.mapY += this.scrollStepY;
				this.scrollRemainingY -= this.scrollStepY;
			}

			if(this.scrollDirY == DIR_UP) {
				this.mapY -= this.scrollStepY;
				this.scrollRemainingY -= this.scrollStepY;
			}
		}

	}

	/**
	 * Points mode scrolls in steps toward a target that keeps the cursor point near the centre.
	 * Map mode clamps the cursor to the layer and sets mapX and mapY at once so the cursor is
	 * centred, without showing anything past the map edges.
	 */
	private void updateCamera() {
		if(this.mapData.browseMode == MODE_POINTS) {
			if(this.targetX != -1) {
				this.targetX = (Resources.screenWidth - 12) / 2 - this.cursorX;
				if(this.targetX > 0) {
					this.targetX = 0;
				}

				if(this.targetX + this.mapData.panX < Resources.screenWidth - 12) {
					this.targetX = Resources.screenWidth - 12 - this.mapData.panX;
				}

				// The direction is chosen before the target is corrected below, so it follows the
				// first estimate.
				if(this.targetX < this.mapX) {
					this.scrollDirX = DIR_LEFT;
				} else {
					this.scrollDirX = DIR_RIGHT;
				}

				// If the cursor would end up off screen, the target is moved so it stays visible.
				if(this.cursorX + this.targetX < 0) {
					this.targetX += 0 - this.targetX - this.cursorX;
				}

				if(this.cursorX + this.targetX > Resources.screenWidth - 12) {
					this.targetX -= this.cursorX + this.targetX + 12 - Resources.screenWidth;
				}

				this.scrollRemainingX = Math.abs(this.targetX - this.mapX);
				if(this.scrollRemainingX > MAX_SCROLL_STEP) {
					this.scrollStepX = MAX_SCROLL_STEP;
				} else {
					this.scrollStepX = this.scrollRemainingX;
				}
			}

			if(this.targetY != -1) {
				this.targetY = (Resources.screenHeight - this.headerHeight - 12) / 2 - this.cursorY;
				if(this.targetY > 0) {
					this.targetY = 0;
				}

				if(this.targetY + this.mapData.panY < Resources.screenHeight - 12 - this.headerHeight) {
					this.targetY = Resources.screenHeight - this.mapData.panY - 12 - this.headerHeight;
				}

				if(this.targetY < this.mapY) {
					this.scrollDirY = DIR_UP;
				} else {
					this.scrollDirY = DIR_DOWN;
				}

				if(this.cursorY + this.targetY < 0) {
					this.targetY += 0 - this.cursorY;
				}

				if(this.cursorY + this.targetY > Resources.screenHeight - this.headerHeight - 12) {
					this.targetY -= this.cursorY + this.targetY + 12 + this.headerHeight - Resources.screenHeight;
				}

				this.scrollRemainingY = Math.abs(this.targetY - this.mapY);
				if(this.scrollRemainingY > MAX_SCROLL_STEP) {
					this.scrollStepY = MAX_SCROLL_STEP;
				} else {
					this.scrollStepY = this.scrollRemainingY;
				}
			}
		} else if(this.mapData.browseMode == MODE_MAP) {
			// On a 240 x 320 screen with cursor (400, 100) on a 512-pixel cell, mapX = 120 - 400 =
			// -280. Since -280 + 512 = 232 is below 240, it becomes 240 - 512 = -272.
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

			this.mapX = Resources.screenWidth / 2 - this.cursorX;
			this.mapY = Resources.screenHeight / 2 - this.cursorY;
			if(this.mapX > 0) {
				this.mapX = 0;
			}

			if(this.mapX + this.mapData.panX < Resources.screenWidth) {
				this.mapX = Resources.screenWidth - this.mapData.panX;
			}

			if(this.mapY > 0) {
				this.mapY = 0;
			}

			// The vertical limit leaves room for the header, so the map's bottom reaches the
			// screen bottom.
			if(this.mapY + this.mapData.panY < Resources.screenHeight - this.headerHeight) {
				this.mapY = Resources.screenHeight - this.mapData.panY - this.headerHeight;
			}
		}

	}

	/**
	 * Draws the header strip and a label for what is under the cursor. In points mode this is the
	 * cursor point's name. In map mode it is the first match among favorites, the current location
	 * and visible points, or, if none match, the layer's own point or a fixed place name.
	 */
	private void drawHud(Graphics g) {
		g.setColor(1797543);
		g.fillRect(0, 0, Resources.screenWidth, this.headerHeight);
		g.drawImage(this.headerLogoImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		if(this.showCoordinates) {
			g.setColor(16711680);
			g.fillRect(Resources.screenWidth - 60, 0, 60, 20);
			g.setColor(16777215);
			g.setFont(Resources.smallFont);
			g.setColor(0);
			g.drawString(new StringBuffer(String.valueOf(this.cursorX)).append(",").append(this.cursorY).toString(), Resources.screenWidth - 30, 2, Graphics.HCENTER | Graphics.TOP);
		}

		g.setFont(Resources.boldFont);
		g.setColor(16777215);
		StringUtil.setFontStyle(1);
		// Room for the label to the right of the logo, less 3 pixels.
		int availableWidth = Resources.screenWidth - this.headerLogoImage.getWidth() - 3;
		int labelWidth = this.headerLogoImage.getWidth();
		int labelX;
		String label;
		if(this.mapData.browseMode == MODE_POINTS) {
			if(this.mapData.pois != null && this.mapData.getCursorPoi() != null) {
				label = this.mapData.getCursorPoi().name;
				labelWidth = StringUtil.textWidth(label);
				if(labelWidth > availableWidth) {
					labelX = this.headerLogoImage.getWidth() + 2;

					// Cut the label where it stops fitting and mark it with a dot
					for(int i = 1; i < label.length(); ++i) {
						if(StringUtil.textWidth(label.substring(0, i)) >= availableWidth) {
							label = new StringBuffer(String.valueOf(label.substring(0, i - 1))).append(".").toString();
							break;
						}
					}
				} else {
					// Labels that fit are right-aligned against the screen edge.
					labelX = Resources.screenWidth - 1 - labelWidth;
				}

				StringUtil.drawText(g, label, labelX, 2, Graphics.LEFT | Graphics.TOP);
				return;
			}
		} else if(this.mapData.browseMode == MODE_MAP) {
			boolean labelDrawn = false;
			if(this.favorites != null) {
				for(int f = 0; f < this.favorites.size(); ++f) {
					FavoriteEntry favorite = (FavoriteEntry)this.favorites.elementAt(f);
					int[] spot = favorite.getCoords(this.mapData.level);
					int[] ref = favorite.getCells(this.mapData.level);
					// A favorite matches when it lies in the shown cell and its 12 x 12 box meets
					// the 2 x 2 box at the cursor.
					if(spot[0] == this.mapData.tileY && spot[1] == this.mapData.tileX && rectsOverlap(this.cursorX, this.cursorY, 2, 2, ref[0], ref[1], 12, 12)) {
						label = new StringBuffer(String.valueOf(favorite.label)).append("-").append(favorite.name).toString();
						labelWidth = StringUtil.textWidth(label);
						if(labelWidth > availableWidth) {
							labelX = this.headerLogoImage.getWidth() + 2;

							for(int i = 1; i < label.length(); ++i) {
								if(StringUtil.textWidth(label.substring(0, i)) >= availableWidth) {
									label = new StringBuffer(String.valueOf(label.substring(0, i - 1))).append(".").toString();
									break;
								}
							}
						} else {
							labelX = Resources.screenWidth - 1 - labelWidth;
						}

						StringUtil.drawText(g, label, labelX, 2, Graphics.LEFT | Graphics.TOP);
						labelDrawn = true;
						break;
					}
				}
			}

			if(this.currentLocation != null && !labelDrawn) {
				int curTileX = (this.currentLocation.gridX - 1) / 8 + 1;
				int curTileY = (this.currentLocation.gridY - 1) / 8 + 1;
				// Same cell test that drawSprites uses for the location marker.
				if(this.mapData.level == 1 || this.mapData.level == 2 && curTileX == this.mapData.tileY && curTileY == this.mapData.tileX || this.mapData.level == 3 && this.currentLocation.gridX == this.mapData.tileY && this.currentLocation.gridY == this.mapData.tileX) {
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

					if(rectsOverlap(this.cursorX, this.cursorY, 2, 2, px, py, lbsPointImage.getWidth(), lbsPointImage.getHeight())) {
						label = "Konumunuz";
						labelWidth = StringUtil.textWidth("Konumunuz");
						if(labelWidth > availableWidth) {
							labelX = this.headerLogoImage.getWidth() + 2;

							for(int i = 1; i < label.length(); ++i) {
								if(StringUtil.textWidth(label.substring(0, i)) >= availableWidth) {
									label = new StringBuffer(String.valueOf(label.substring(0, i - 1))).append(".").toString();
									break;
								}
							}
						} else {
							labelX = Resources.screenWidth - 1 - labelWidth;
						}

						StringUtil.drawText(g, label, labelX, 2, Graphics.LEFT | Graphics.TOP);
						labelDrawn = true;
					}
				}
			}

			if(this.mapData.pois != null && !labelDrawn) {
				for(int i = 0; i < this.mapData.pois.size(); ++i) {
					MapPoint poi = (MapPoint)this.mapData.pois.elementAt(i);
					// This uses the same visibility rules as the options: group 1 is shown when
					// showRoadPoints is set, group 0 when showPois is set, and selected or
					// highlighted points are always shown.
					if(poi.group == 1 && this.showRoadPoints || poi.group == 0 && this.showPois || poi.selected || poi.highlighted) {
						// Here the cursor box is offset by (4, 5) and is 5 x 5 pixels.
						if(rectsOverlap(this.cursorX + 4, this.cursorY + 5, 5, 5, poi.getX(), poi.getY(), 12, 12)) {
							label = poi.name;
							labelWidth = StringUtil.textWidth(label);
							if(labelWidth > availableWidth) {
								labelX = this.headerLogoImage.getWidth() + 2;

								for(int j = 1; j < label.length(); ++j) {
									if(StringUtil.textWidth(label.substring(0, j)) >= availableWidth) {
										label = new StringBuffer(String.valueOf(label.substring(0, j - 1))).append(".").toString();
										break;
									}
								}
							} else {
								labelX = Resources.screenWidth - 1 - labelWidth;
							}

							StringUtil.drawText(g, label, labelX, 2, Graphics.LEFT | Graphics.TOP);
							labelDrawn = true;
							break;
						}
					}
				}
			}

			if(!labelDrawn) {
				// findSelfIndex gives the layer's own point, or -1.
				int selfIndex = this.mapData.findSelfIndex();
				StringUtil.setFontStyle(1);
				if(selfIndex != -1) {
					StringUtil.drawText(g, ((MapPoint)this.mapData.pois.elementAt(selfIndex)).name, Resources.screenWidth - 2, 2, Graphics.RIGHT | Graphics.TOP);
				} else {
					StringUtil.drawText(g, "İstanBUL", Resources.screenWidth - 2, 2, Graphics.RIGHT | Graphics.TOP);
				}
			}

		}
	}

	/**
	 * With the menu closed, draws the menu and options icons and, in the middle, one of three
	 * things: a pending shortcut prefix, the icon of the first menu action on key devices, or the
	 * direction pad on touch devices.
	 */
	private void drawBottomBar(Graphics g) {
		StringUtil.setFontStyle(1);
		g.setFont(Resources.boldFont);
		if (!this.inMenu) {
			if (this.mapData.browseMode == MODE_POINTS) {
				if (this.rectsOverlap(0 + this.menuIconImage.getWidth(), Resources.screenHeight - this.menuIconImage.getHeight(), this.menuIconImage.getWidth(), this.menuIconImage.getHeight(), this.mapData.getCursorPoi().getX() + this.mapX, this.mapData.getCursorPoi().getY() + this.headerHeight + this.mapY, 12, 12)) {
				}
			}

			g.drawImage(this.menuIconImage, 0, Resources.screenHeight - this.menuIconImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			// The icon tap areas are built once and reused.
			if (this.leftSoftKey == null) {
				this.leftSoftKey = new Region(0, Resources.screenHeight - this.menuIconImage.getHeight(), this.menuIconImage.getWidth(), this.menuIconImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			g.drawImage(this.settingsImage, Resources.screenWidth - 1, Resources.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
			if (this.rightSoftKey == null) {
				this.rightSoftKey = new Region(Resources.screenWidth - 1, Resources.screenHeight - 1, this.settingsImage.getWidth(), this.settingsImage.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
			}
			// a pressed key is shown for a few seconds
			if (this.shortcutKeys[0] != -1 && System.currentTimeMillis() - this.shortcutKeyTime <= this.keyTimeout * 1000) {
				if (this.shortcutKeys[0] == Canvas.KEY_POUND) {
					g.drawImage(this.poundImage, Resources.screenWidth / 2 - this.poundImage.getWidth(), Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
				}
				else {
					g.drawImage(this.starImage, Resources.screenWidth / 2 - this.poundImage.getWidth(), Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
				}
				g.drawImage(this.keyBlankImage, Resources.screenWidth / 2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
				this.directionButtons = null;
			}
			else {
				if (!this.getGameHost().hasPointerEvents()) {
					// The menu is rebuilt only to read its first item. Fire runs that item
					// directly in handleInput, so the icon shows what fire would do.
					this.buildMainMenu();
					int firstItemCode = ((ItemInfo)this.menuItems.elementAt(0)).code;

					this.directionButtons = null;

					if (firstItemCode == 8) {
						g.drawImage(this.detailImage, Resources.screenWidth / 2, Resources.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
					}
					else if (firstItemCode == 3) {
						g.drawImage(this.zoomInImage, Resources.screenWidth / 2, Resources.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
					}
					else if (firstItemCode == 1) {
						g.drawImage(this.zoomOutImage, Resources.screenWidth / 2, Resources.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
					}
				}
				else {
					g.drawImage(this.directionsImage, Resources.screenWidth / 2, Resources.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
					// touch areas of the four directions
					this.directionButtons = new Vector();
					// Up and down are 8 x 8 squares at the top and bottom centre of the pad; left
					// and right sit at mid height.
					this.directionButtons.addElement(new Region(Resources.screenWidth / 2 - 4, Resources.screenHeight - this.directionsImage.getHeight(), 8, 8, Graphics.LEFT | Graphics.TOP));
					this.directionButtons.addElement(new Region(Resources.screenWidth / 2 - 4, Resources.screenHeight - 8, 8, 8, Graphics.LEFT | Graphics.TOP));
					this.directionButtons.addElement(new Region(Resources.screenWidth / 2 - this.directionsImage.getWidth() / 2, Resources.screenHeight - this.directionsImage.getHeight() / 2 - 4, 8, 8, Graphics.LEFT | Graphics.TOP));
					this.directionButtons.addElement(new Region(Resources.screenWidth / 2 + 4, Resources.screenHeight - this.directionsImage.getHeight() / 2 - 4, 8, 8, Graphics.LEFT | Graphics.TOP));
				}
				// The scale sits left of the options icon.
				if (this.mapData.showScale) {
					g.drawImage(this.scaleImage, Resources.screenWidth - this.settingsImage.getWidth() - 3, Resources.screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
			// While a route point is being picked on the map, the centre shows the select label.
			if (this.routeStep == 1 && mode != 2) {
				StringUtil.drawText(g, "Se\u00e7", Resources.screenWidth / 2, Resources.screenHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
			}
			else if (this.routeStep == 2 && mode != 2) {
				StringUtil.drawText(g, "Se\u00e7", Resources.screenWidth / 2, Resources.screenHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	/**
	 * Draws the main menu above the bottom bar, with the highlighted row, row badges, soft key
	 * labels and the shortcut hint for the highlighted item.
	 */
	private void drawMenu(Graphics g) {
		// The menu is clipped to a strip menuHeight + 5 pixels tall, sitting directly on top of the
		// bottom bar.
		g.setClip(0, Resources.screenHeight - bottomBarHeight - (menuHeight + 5), Resources.screenWidth, (menuHeight + 5));
		g.drawImage(menuBackImage, (menuX - (menuBackImage.getWidth() - menuItemWidth)), (Resources.screenHeight - bottomBarHeight) - (menuHeight + 5), Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < menuItems.size(); i++) {
			ItemInfo menuItem;
			menuItem = (ItemInfo)this.menuItems.elementAt(i);
			g.setColor(this.itemColor);
			// Inactive items get a pale colour.
			if (!menuItem.active) {
				g.setColor(14737523);
			}
			if (this.menuCursor == i) {
				g.setColor(12044759);
				// Row i starts at the strip top plus menuTopPadding plus i times (lineHeight + menuTopPadding).
				// With lineHeight 12 and menuTopPadding 1, row 2 starts 1 + 2 * 13 = 27 pixels down.
				g.fillRect(menuX, Resources.screenHeight - bottomBarHeight - menuHeight + this.menuTopPadding + i * (StringUtil.lineHeight() + this.menuTopPadding), this.menuItemWidth - this.menuSidePadding - 2, StringUtil.lineHeight());
			}
			// Row tap areas are added during the first draws until there is one per item. They are
			// cleared when the menu closes.
			if (this.menuRowRegions == null) {
				this.menuRowRegions = new Vector();
			}
			if (this.menuRowRegions != null && this.menuRowRegions.size() < this.menuItems.size()) {
				this.menuRowRegions.addElement(new Region(menuX, Resources.screenHeight - bottomBarHeight - menuHeight + this.menuTopPadding + i * (StringUtil.lineHeight() + this.menuTopPadding), this.menuItemWidth - this.menuSidePadding, StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP));
			}
			int menuItemPosY = Resources.screenHeight - bottomBarHeight - menuHeight + this.menuTopPadding + i * (StringUtil.lineHeight() + this.menuTopPadding);
			// Code 0 draws a divider instead of a label.
			if (menuItem.code == 0) {
				// separator line
				g.setColor(12236470);
				g.drawLine(menuX + menuSidePadding, menuItemPosY + StringUtil.lineHeight() / 2, menuX + menuItemWidth - (2 * menuSidePadding), menuItemPosY + StringUtil.lineHeight() / 2);
			}
			else {
				g.setColor(0xFF);
				StringUtil.setFontStyle(2);
				StringUtil.drawText(g, menuItem.label, menuX + menuSidePadding, menuItemPosY, Graphics.LEFT | Graphics.TOP);
			}
			// A marked item shows the submenu arrow; other badges depend on the code.
			if (menuItem.marked) {
				g.drawImage(this.subMenuSmallImage, menuX + menuItemWidth - menuSidePadding, menuItemPosY + StringUtil.lineHeight() / 2 - this.subMenuSmallImage.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.code == 4) {
				g.drawImage(this.searchIconSmall, menuX + menuItemWidth - menuSidePadding, menuItemPosY + StringUtil.lineHeight() / 2 - this.searchIconSmall.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.code == 8) {
				// The vertical centring uses the height of searchIconSmall for every badge. Badges of
				// another height therefore sit off centre.
				g.drawImage(this.detailSmallImage, menuX + menuItemWidth - menuSidePadding, menuItemPosY + StringUtil.lineHeight() / 2 - this.searchIconSmall.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.code == 3) {
				g.drawImage(this.zoomInSmallImage, menuX + menuItemWidth - menuSidePadding, menuItemPosY + StringUtil.lineHeight() / 2 - this.searchIconSmall.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.code == 1) {
				g.drawImage(this.zoomOutSmallImage, menuX + menuItemWidth - menuSidePadding, menuItemPosY + StringUtil.lineHeight() / 2 - this.searchIconSmall.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
			else if (menuItem.code == 17) {
				g.drawImage(this.settingsSmallImage, menuX + menuItemWidth - menuSidePadding, menuItemPosY + StringUtil.lineHeight() / 2 - this.searchIconSmall.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
			}
		}

		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
		g.drawImage(this.menuBarImage, 0, Resources.screenHeight - this.bottomBarHeight, Graphics.LEFT | Graphics.TOP);
		g.setFont(Resources.boldFont);

		StringUtil.setFontStyle(1);
		StringUtil.drawText(g, "Kapat", 1, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		StringUtil.drawText(g, "Se\u00e7", Resources.screenWidth / 2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

		if (this.softKeys == null) {
			this.softKeys = new Vector();
			this.softKeys.addElement(new Region(1, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Kapat"), StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP));
			this.softKeys.addElement(new Region(Resources.screenWidth / 2, Resources.screenHeight - this.bottomBarHeight + (this.bottomBarHeight - StringUtil.lineHeight()) / 2, StringUtil.textWidth("Se\u00e7"), StringUtil.lineHeight(), Graphics.HCENTER | Graphics.TOP));
			this.softKeys.addElement(null);
		}

		int digit;
		if (!this.inSubMenu) {
			// ItemInfo.shortcutDigit returns -1 when the item type has no key shortcut, and then no hint is
			// drawn. Otherwise the result indexes digitImages.
			digit = ItemInfo.shortcutDigit(((ItemInfo)this.menuItems.elementAt(this.menuCursor)).code);
		}
		else {
			digit = ItemInfo.shortcutDigit(((ItemInfo)this.subMenuItems.elementAt(this.subMenuCursor)).code);
		}
		if (digit != -1) {
			// The '*' and digit images at the bottom right show the shortcut for the highlighted
			// item.
			g.drawImage(this.starImage, Resources.screenWidth - starImage.getWidth() * 2, Resources.screenHeight - bottomBarHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			g.drawImage(this.digitImages[digit], Resources.screenWidth - starImage.getWidth(), Resources.screenHeight - bottomBarHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	/**
	 * Places the submenu so its bottom lines up with the bottom of the highlighted main row,
	 * overlapping the menu by subMenuOverlap.
	 */
	private void drawSubMenu(Graphics g) {
		// The bottom of the menuCursor row, using the same row formula with menuCursor + 1.
		int i = Resources.screenHeight - this.bottomBarHeight - this.menuHeight + this.menuTopPadding + (this.menuCursor + 1) * (StringUtil.lineHeight() + this.menuTopPadding);
		int bottomY = i + 2;
		g.setClip(menuX + menuItemWidth - subMenuOverlap, bottomY - subMenuHeight - 2, subMenuWidth + 4, subMenuHeight + 4);
		g.drawImage(menuBackImage, menuX + menuItemWidth - subMenuOverlap + menuSidePadding - (menuBackImage.getWidth() - subMenuWidth), (bottomY - subMenuHeight) - 2, Graphics.LEFT | Graphics.TOP);
		for (int i3 = 0; i3 < this.subMenuItems.size(); ++i3) {
			if (this.subMenuCursor == i3) {
				g.setColor(12044759);
				g.fillRect(menuX + menuItemWidth - subMenuOverlap, bottomY - subMenuHeight + menuTopPadding + i3 * (StringUtil.lineHeight() + menuTopPadding), subMenuWidth - 2, StringUtil.lineHeight());
			}
			g.setColor(this.itemColor);
			if (!((ItemInfo)this.subMenuItems.elementAt(i3)).active) {
				g.setColor(14737523);
			}
			if (subMenuRowRegions == null) {
				subMenuRowRegions = new Vector();
			}
			if (subMenuRowRegions != null && subMenuRowRegions.size() < subMenuItems.size()) {
				subMenuRowRegions.addElement(new Region(menuX + menuItemWidth - subMenuOverlap, bottomY - subMenuHeight + menuTopPadding + i3 * (StringUtil.lineHeight() + menuTopPadding), subMenuWidth, StringUtil.lineHeight(), Graphics.LEFT | Graphics.TOP));
			}
			String str = ((ItemInfo)this.subMenuItems.elementAt(i3)).label;
			StringUtil.setFontStyle(2);
			StringUtil.drawText(g, str, menuX + menuItemWidth - subMenuOverlap + menuSidePadding, bottomY - subMenuHeight + menuTopPadding + i3 * (StringUtil.lineHeight() + menuTopPadding), Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
	}

	/**
	 * Level 1 draws the loaded image tiles. Levels 2 and 3 fill a plain background for the paths
	 * drawn next.
	 */
	private void drawMapTiles(Graphics g) {
		if (this.mapData.level == 1) {
			this.loadVisibleTiles();
			for (int i = 0; i < this.tileImages.length; i++) {
				if (this.tileImages[i] != null) {
					g.drawImage(this.tileImages[i], this.tileLefts[i] + this.mapX, this.headerHeight + this.tileTops[i] + this.mapY, Graphics.LEFT | Graphics.TOP);
				}
			}
		} else if (this.mapData.level == 2) {
			g.setColor(13544109);
			g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
		} else if (this.mapData.level == 3) {
			g.setColor(13544109);
			g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
		}
	}

	/**
	 * On touch devices the whole area is filled with the frame colour when x equals y or when the
	 * chosen size is over 512 on a side.
	 */
	private void drawBackdrop(Graphics g) {
		if (this.getGameHost().hasPointerEvents()) {
			if (getGameHost().x == getGameHost().y || Resources.screenWidth > 512 || Resources.screenHeight > 512) {
				g.setColor(2329812);
				g.fillRect(0, 0, 640, 480);
			}
		}
	}

	private void drawBorder(Graphics g) {
		// Screens 220 pixels tall or less lose their margin for good, because the shared
		// Resources.margin is changed here.
		if (Resources.screenHeight <= 220) {
			Resources.margin = 0;
		}
		// Clips to the white panel so text drawn afterwards stays inside it.
		g.setClip(Resources.margin, Resources.margin, Resources.screenWidth - 2 * Resources.margin, Resources.screenHeight - this.bottomBarHeight - 2 * Resources.margin);
		g.setColor(0xFFFFFF);
		g.fillRect(Resources.margin, Resources.margin, Resources.screenWidth - 2 * Resources.margin, Resources.screenHeight - this.bottomBarHeight - 2 * Resources.margin);
		g.setColor(0x155284);
		g.drawRect(Resources.margin, Resources.margin, Resources.screenWidth - 2 * Resources.margin - 1, Resources.screenHeight - this.bottomBarHeight - 2 * Resources.margin - 1);
	}

	/**
	 * Keeps only tiles that meet the view in memory. Visible tiles are loaded when first needed as
	 * /map/map_NN.png with a two-digit, 1-based number: tile 0 is map_01 and tile 31 is map_32.
	 */
	private void loadVisibleTiles() {
		for (int i = 0; i < tileImages.length; i++) {
			if (this.isInView(this.mapX + this.tileLefts[i], this.headerHeight + this.mapY + this.tileTops[i], this.tileWidths[i], this.tileHeights[i])) {
				if (this.tileImages[i] == null) {
					if ((i + 1) < 10)
						tileImages[i] = StringUtil.loadImage("/map/map_0" + (i + 1) + ".png");
					else
						tileImages[i] = StringUtil.loadImage("/map/map_" + (i + 1) + ".png");
				}
			}
			else {
				// tiles out of view are released
				tileImages[i] = null;
			}
		}
	}

	/**
	 * Rectangle test against the area below the header. A tile whose right edge is exactly at x =
	 * 0 counts as out of view.
	 */
	private boolean isInView(int x, int y, int width, int height) {
		if (x + width <= 0)
			return false;
		if (x > 0 + Resources.screenWidth)
			return false;

		if (y + height <= this.headerHeight)
			return false;
		// This reduces to y > Resources.screenHeight. The header is added and then subtracted again.
		if (y > this.headerHeight + (Resources.screenHeight - this.headerHeight))
			return false;

		return true;
	}

	/**
	 * Draws each path of the layer as connected segments, in a colour chosen by level and layer.
	 * Some layers get a second line one pixel down and right to look thicker. Then the route is
	 * drawn in red, doubled, over the shown cell.
	 */
	private void drawPaths(Graphics g) {

		if (this.mapData.paths != null) {
			int pathCount = this.mapData.paths.length;
			for (int i = 0; i < pathCount; i++) {

				CoordPath path = this.mapData.paths[i];
				int layer = path.layer;
				if (this.mapData.level == 2) {
					if (layer == 0) {
						g.setColor(11426053);
					}
					if (layer == 1) {
						g.setColor(16776142);
					}
					if (layer == 2) {
						g.setColor(16777215); // #ffffff
					}
					if (layer == 3) {
						g.setColor(19880);
					}
				} else if (this.mapData.level == 3) {
					if (layer == 0) {
						g.setColor(16776142);
					}
					if (layer == 1) {
						g.setColor(16776142);
					}
					if (layer == 2) {
						g.setColor(16777215); // #ffffff
					}
					if (layer == 3) {
						g.setColor(19880);
					}
				}

				// Each point joins the next one. The last point only closes the shape, back to the
				// first point, for level 3 layer 0.
				int pointCount = path.xs.size();
				for (int j = 0; j < pointCount; j++) {
					if (j + 1 <= pointCount - 1) {
						int x1 = ((Integer) path.xs.elementAt(j)).intValue();
						int y1 = ((Integer) path.ys.elementAt(j)).intValue();
						int x2 = ((Integer) path.xs.elementAt(j + 1)).intValue();
						int y2 = ((Integer) path.ys.elementAt(j + 1)).intValue();
						g.drawLine(x1 + this.mapX, y1 + this.headerHeight + this.mapY, x2 + this.mapX, y2 + this.headerHeight + this.mapY);
						if (this.mapData.level == 3 && (layer == 0 || layer == 1)) {
							g.drawLine(x1 + this.mapX + 1, y1 + this.headerHeight + this.mapY + 1, x2 + this.mapX + 1, y2 + this.headerHeight + this.mapY + 1);
						}
						if (this.mapData.level == 2 && (layer == 3)) {
							g.drawLine(x1 + this.mapX + 1, y1 + this.headerHeight + this.mapY + 1, x2 + this.mapX + 1, y2 + this.headerHeight + this.mapY + 1);
						}
					} else {
						// closes the outline back to its first point
						if (this.mapData.level == 3 && layer == 0) {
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
				// With no vector paths, a 4x4 grid of 128-pixel cells is drawn. The vertical
				// lines start at headerHeight without mapY, so only their far end scrolls.
				for (int i = 0; i < 4; i++) {
					g.drawLine(0 + this.mapX, this.headerHeight + (i * 128) + this.mapY, 128 * 4 + this.mapX, this.headerHeight + (i * 128) + this.mapY);
					g.drawLine(0 + (i * 128) + this.mapX, this.headerHeight, (i * 128) + this.mapX, this.headerHeight + 128 * 4 + this.mapY);
				}
			}
		}

		// The route is drawn only after a route reply has been parsed.
		if (this.routeParser != null) {
			g.setColor(0xFF0000);
			if (this.routePoints != null) {
				for (int i = 0; i < this.routePoints.length; i++) {
					if (i + 1 < this.routePoints.length) {
						int x1 = this.routePoints[i].gridX;
						int y1 = this.routePoints[i].gridY;
						int x2 = this.routePoints[i + 1].gridX;
						int y2 = this.routePoints[i + 1].gridY;
						g.drawLine(x1 + this.mapX, this.headerHeight + y1 + this.mapY, x2 + this.mapX, this.headerHeight + y2 + this.mapY);
						g.drawLine(x1 + this.mapX + 1, this.headerHeight + y1 + this.mapY + 1, x2 + this.mapX + 1, this.headerHeight + y2 + this.mapY + 1);
					}
				}
			}
		}

	}

	/**
	 * Draws, in order, the layer's points that fall on screen and pass the visibility rules, pins
	 * on results, labels, the points-mode pointer, favorites, the current location and the route
	 * flags.
	 */
	private void drawSprites(Graphics g) {
		int mouseX = 0;
		int mouseY = 0;
		if (this.mapData.pois != null) {
			MapPoint selectedResult = null;
			if (this.results != null && this.results.size() > 0) {
				// selectedResult stays null when there are no search results. The highlighted branch below
				// dereferences it, so a highlighted POI requires a non-empty results.
				selectedResult = (MapPoint)this.results.elementAt(this.selectedResultIndex);
			}
			int cursorPoiIndex = -1;
			for (int i = 0; i < this.mapData.pois.size(); i++) {
				MapPoint poi = (MapPoint)this.mapData.pois.elementAt(i);
				short iconindex = poi.iconIndex;
				short group = poi.group;
				// Only points whose icon box meets the screen rectangle are considered.
				if (this.rectsOverlap(poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY, MapPoint.iconFor(group, iconindex).getWidth(), MapPoint.iconFor(group, iconindex).getHeight(), 0, 0, Resources.screenWidth, Resources.screenHeight)) {
					// Group 1 shows only with showRoadPoints, and group 0 only with
					// showPois. Selected or highlighted points always pass.
					if ((group == 1 && this.showRoadPoints) || (group == 0 && this.showPois) || poi.selected || poi.highlighted) {
						// Selected group 1 points skip their icon unless highlighted; their name
						// label is drawn instead further down.
						if (group != 1 || !poi.selected || poi.highlighted) {
							if (this.mapData.browseMode == MODE_POINTS && i == this.mapData.cursor) {
								// the cursor point is drawn last, above the others
								cursorPoiIndex = i;
							}
							else {
								g.drawImage(MapPoint.iconFor(group, iconindex), poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY, Graphics.HCENTER | Graphics.VCENTER);
							}
						}
						if (poi.highlighted) {
							// The result matching the selected result's name and world position
							// gets the red pin; the others get the blue one.
							if (selectedResult.name.equals(poi.name) && selectedResult.worldX == poi.worldX && selectedResult.worldY == poi.worldY) {
								g.drawImage(this.pinRedImage, poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY - MapPoint.iconFor(group, iconindex).getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
							}
							else {
								g.drawImage(this.pinBlueImage, poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY - MapPoint.iconFor(group, iconindex).getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
							}
						}

						// Selected group 1 points get their raw name centred on the point. The
						// three listed group 0 icon indexes get a formatted label above the icon.
						// No label is drawn during a transition or while tileScrollActive is set.
						if ((group == 1 && poi.selected) || (group == 0 && iconindex == 117) || (group == 0 && iconindex == 35) || (group == 0 && iconindex == 125)) {
							if (!this.transitionActive && !this.tileScrollActive) {
								if ((group == 0 && iconindex == 117) || (group == 0 && iconindex == 35) || (group == 0 && iconindex == 125)) {
									StringUtil.drawLabel(g, StringUtil.formatLabel(poi.name), poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY - MapPoint.iconFor(group, iconindex).getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM, poi.poiType, this.headerHeight);
								}
								else {
									StringUtil.drawLabel(g, poi.name, poi.getX() + this.mapX, this.headerHeight + poi.getY() + this.mapY, Graphics.HCENTER | Graphics.VCENTER, poi.poiType, this.headerHeight);
								}
							}
						}

						if (i == this.mapData.cursor && this.mapData.browseMode == MODE_POINTS) {
							mouseX = poi.getX() + this.mapX - 3;
							mouseY = this.headerHeight + poi.getY() + this.mapY;
						}

					}
				}
			}
			if (this.mapData.browseMode == MODE_POINTS) {

				if (cursorPoiIndex != -1) {
					MapPoint cursorPoi = mapData.getCursorPoi();
					g.drawImage(MapPoint.iconFor(cursorPoi.group, cursorPoi.iconIndex), cursorPoi.getX() + mapX, this.headerHeight + cursorPoi.getY() + this.mapY, Graphics.HCENTER | Graphics.VCENTER);
				}

				g.drawImage(this.mouse2Image, mouseX, mouseY, Graphics.LEFT | Graphics.TOP);
			}
		}

		if (this.favorites != null) {
			for (int i = 0; i < this.favorites.size(); i++) {
				FavoriteEntry favoriteEntry = (FavoriteEntry)this.favorites.elementAt(i);
				int[] tile = favoriteEntry.getCoords(this.mapData.level);
				int[] pos = favoriteEntry.getCells(this.mapData.level);
				// A favorite is drawn only when its cell for this level is the one shown.
				// getCoords gives {row, column} and getCells the pixel position.
				if (tile[0] == this.mapData.tileY && tile[1] == this.mapData.tileX) {
					g.drawImage(favoriteImage, pos[0] + this.mapX, this.headerHeight + pos[1] + this.mapY, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}

		if (this.currentLocation != null) {
			int curTileX = (this.currentLocation.gridX - 1) / 8 + 1;
			int curTileY = (this.currentLocation.gridY - 1) / 8 + 1;

			if ((this.mapData.level == 1) || (this.mapData.level == 2 && curTileX == this.mapData.tileY && curTileY == this.mapData.tileX) || (this.mapData.level == 3 && this.currentLocation.gridX == this.mapData.tileY && this.currentLocation.gridY == this.mapData.tileX)) {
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

				g.drawImage(lbsPointImage, x + this.mapX, this.headerHeight + y + this.mapY, Graphics.HCENTER | Graphics.VCENTER);

				// The accuracy circle is centred on the location and drawn only on level 2, where
				// loadMapLevel loads it.
				if (this.mapData.level == 2 && lbsIcon != null) {
					g.drawImage(this.lbsIcon, x + this.mapX - lbsIcon.getWidth() / 2, this.headerHeight + y + this.mapY - lbsIcon.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		// Route flags are hidden while routeStep is 0. Each flag shows only when it lies in the tile
		// currently displayed.
		if (this.routeStep != 0) {
			if (this.routeStart != null) {
				int[] startTile = this.routeStart.getCoords(this.mapData.level);
				int[] startPos = this.routeStart.getCells(this.mapData.level);
				if (startTile[0] == this.mapData.tileY && startTile[1] == this.mapData.tileX) {
					g.drawImage(startPointImage, startPos[0] + this.mapX, this.headerHeight + startPos[1] + this.mapY, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
			if (this.routeEnd != null) {
				int[] endTile = this.routeEnd.getCoords(this.mapData.level);
				int[] endPos = this.routeEnd.getCells(this.mapData.level);
				if (endTile[0] == this.mapData.tileY && endTile[1] == this.mapData.tileX) {
					g.drawImage(endPointImage, endPos[0] + this.mapX, this.headerHeight + endPos[1] + this.mapY, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}
	}

	/**
	 * Key handling on the map. Shortcuts run first; then fire runs the first menu action, the
	 * right soft key opens options, the left soft key opens the menu, and '1' zooms out while '3'
	 * zooms in. Direction keys move the cursor unless an animation is running.
	 */
	private void handleInput() {
		if (this.messageVisible) {
			if (StringUtil.keyCode() != 0) {
				this.hideMessage();
			}
		}
		this.handleKeyInput();
		// Fire runs the first menu item directly, the same item whose icon drawBottomBar shows.
		if (StringUtil.isKeyPressed(5) && !this.isAnimating()) {
			this.buildMainMenu();
			this.layoutMenu();
			this.menuCursor = 0;
			this.activateMenuItem();
			StringUtil.clearKey();
		} else if (StringUtil.isKeyPressed(3) && !this.isAnimating()) {
			this.openOptions();
			needsRedraw = true;
			StringUtil.clearKey();
		} else if (StringUtil.isKeyPressed(1) && !this.isAnimating()) {
			this.enterMainMenu();
			needsRedraw = true;
			StringUtil.clearKey();
		} else if (StringUtil.keyCode() == '1') {
			// Plain '1' and '3' work without a '*' prefix as well.
			this.zoomOut();
			StringUtil.clearKey();
		} else if (StringUtil.keyCode() == '3') {
			this.selectGridCell();
			StringUtil.clearKey();
		}
		// A held on-screen arrow moves the cursor every frame.
		if (this.directionHeld) {
			this.moveCursor(this.heldDirection);
		}
		if ((StringUtil.isKeyPressed(4) || StringUtil.isKeyPressed(6) || StringUtil.isKeyPressed(2) || StringUtil.isKeyPressed(8)) && !this.isAnimating()) {
			if (StringUtil.isKeyPressed(4)) {
				this.moveCursor(4);
			}
			if (StringUtil.isKeyPressed(6)) {
				this.moveCursor(6);
			}
			if (StringUtil.isKeyPressed(2)) {
				this.moveCursor(2);
			}
			if (StringUtil.isKeyPressed(8)) {
				this.moveCursor(8);
			}
		}
	}

	/**
	 * Moves the cursor 4 pixels per key press (keypad codes 4 = left, 6 = right, 2 = up, 8 = down)
	 * when the map is in free-cursor mode (MODE_MAP). In points mode (MODE_POINTS) the
	 * press jumps to the neighbouring group instead. On levels 2 and 3, pushing past an edge loads
	 * the adjacent tile. Level 1 never scrolls.
	 */
	private void moveCursor(int direction) {
		int edge = 0;
		int newTileX = -1;
		int newTileY = -1;
		// Cleared first, so it is only set when this move crosses into another cell.
		this.tileScrollActive = false;
		int maxX = this.mapData.panX - 0;
		int maxY = this.mapData.panY - 0;
		// Tile coordinates are 1-based, so a tile can only be left of this one when tileX > 1.
		// newTileY is taken from the current tile, so only newTileX can stay -1 and cancel the
		// scroll.
		if (direction == 4) {
			edge = EDGE_LEFT;
			if (this.mapData.browseMode == MODE_MAP) {
				this.cursorX -= 4;
				if (this.cursorX < 0) {
					this.cursorX = 0;
					if (this.mapData.level != 1) {
						if ((this.mapData.level == 2)
								|| (this.mapData.level == 3)) {
							if (this.mapData.tileX > 1) {
								newTileX = this.mapData.tileX - 1;
							}
							newTileY = this.mapData.tileY;
						}
						if ((newTileX != -1) && (newTileY != -1)) {
							this.scrollDirection = EDGE_RIGHT;
							this.tileScrollActive = true;
						}
					}
				}
			}
		}
		if (direction == 6) {
			edge = EDGE_RIGHT;
			if (this.mapData.browseMode == MODE_MAP) {
				this.cursorX += 4;
				// The right and bottom limits are panX and panY. Past them, the tile bounds are
				// level2Cols/level2Rows on level 2 and level3Cols/level3Rows on level 3.
				if (this.cursorX > maxX) {
					this.cursorX = maxX;
					if (this.mapData.level != 1) {
						if (this.mapData.level == 2) {
							if (this.mapData.tileX < this.level2Cols) {
								newTileX = this.mapData.tileX + 1;
							}
							newTileY = this.mapData.tileY;
						} else if (this.mapData.level == 3) {
							if (this.mapData.tileX < this.level3Cols) {
								newTileX = this.mapData.tileX + 1;
							}
							newTileY = this.mapData.tileY;
						}
						if ((newTileX != -1) && (newTileY != -1)) {
							this.scrollDirection = EDGE_LEFT;
							this.tileScrollActive = true;
						}
					}
				}
			}
		}
		if (direction == 2) {
			edge = EDGE_TOP;
			if (this.mapData.browseMode == MODE_MAP) {
				this.cursorY -= 4;
				if (this.cursorY < 0) {
					this.cursorY = 0;
					if (this.mapData.level != 1) {
						if ((this.mapData.level == 2)
								|| (this.mapData.level == 3)) {
							if (this.mapData.tileY > 1) {
								newTileY = this.mapData.tileY - 1;
							}
							newTileX = this.mapData.tileX;
						}
						if ((newTileX != -1) && (newTileY != -1)) {
							// Moving up stores EDGE_BOTTOM, so the new tile enters from above;
							// moving down stores EDGE_TOP.
							this.scrollDirection = EDGE_BOTTOM;
							this.tileScrollActive = true;
						}
					}
				}
			}
		}
		if (direction == 8) {
			edge = EDGE_BOTTOM;
			if (this.mapData.browseMode == MODE_MAP) {
				this.cursorY += 4;
				if (this.cursorY > maxY) {
					this.cursorY = maxY;
					if (this.mapData.level != 1) {
						if (this.mapData.level == 2) {
							if (this.mapData.tileY < this.level2Rows) {
								newTileY = this.mapData.tileY + 1;
							}
							newTileX = this.mapData.tileX;
						} else if (this.mapData.level == 3) {
							if (this.mapData.tileY < this.level3Rows) {
								newTileY = this.mapData.tileY + 1;
							}
							newTileX = this.mapData.tileX;
						}
						if ((newTileX != -1) && (newTileY != -1)) {
							this.scrollDirection = EDGE_TOP;
							this.tileScrollActive = true;
						}
					}
				}
			}
		}
		if (this.tileScrollActive) {
			// When the target cell has no data, the cursor steps back 4 pixels from the edge and a
			// notice is shown.
			if (!hasTileData(this.mapData.level, newTileY, newTileX)) {
				this.tileScrollActive = false;
				if (edge == EDGE_BOTTOM) {
					this.cursorY -= 4;
				}
				if (edge == EDGE_TOP) {
					this.cursorY += 4;
				}
				if (edge == EDGE_LEFT) {
					this.cursorX += 4;
				}
				if (edge == EDGE_RIGHT) {
					this.cursorX -= 4;
				}
				showMessage("İstediğiniz bölgenin verisi mevcut değil", 3);
				this.needsRedraw = true;
				return;
			}
			// Loads the new cell and starts the slide; the key is cleared so the move does not
			// repeat.
			startScroll(newTileY, newTileX);
			StringUtil.clearKey();
		} else {
			// In points mode the direction picks the nearest point that way instead of moving by
			// pixels.
			if (this.mapData.browseMode == MODE_POINTS) {
				selectPoint(findNeighbor(this.mapData.cursor, edge));
				StringUtil.clearKey();
			}
		}
		this.needsRedraw = true;
	}

	/**
	 * A '*' (42) or '#' (35) prefix is held in shortcutKeys[0] together with shortcutKeyTime. If no
	 * second key arrives within keyTimeout seconds, help for that prefix opens instead of a
	 * shortcut. Until then a redraw is requested every call.
	 */
	private void handleKeyInput() {
		if ((this.shortcutKeys[0] != -1) && (System.currentTimeMillis()
				- this.shortcutKeyTime > this.keyTimeout * 1000)) {
			this.helpOpen = true;
			this.helpMode = this.shortcutKeys[0];
			this.needsRedraw = true;
			clearShortcutPrefix();
		} else if (this.shortcutKeys[0] != -1) {
			this.needsRedraw = true;
		}
		// typing 9-0-9 toggles the coordinates, 9-0-7 toggles the last server reply
		if ((StringUtil.keyCode() == 0) || (StringUtil.keyCode() == Canvas.KEY_NUM0)
				|| (StringUtil.keyCode() == Canvas.KEY_NUM9) || (StringUtil.keyCode() == Canvas.KEY_NUM7)) {
			// keyBuffer only advances on the exact sequence, so '9', '0', '9' gives "9", "90" and
			// "909". A wrong key resets it, and any key other than 9, 0 or 7 resets it through the
			// else branch below.
			if (StringUtil.keyCode() == Canvas.KEY_NUM9) {
				if ((this.keyBuffer.equals(""))
						|| (this.keyBuffer.equals("90"))) {
					this.keyBuffer += "9";
				} else if ((!this.keyBuffer.equals("9"))
						&& (!this.keyBuffer.equals("90"))) {
					this.keyBuffer = "";
				}
			} else if (StringUtil.keyCode() == Canvas.KEY_NUM7) {
				if (this.keyBuffer.equals("90")) {
					this.keyBuffer += "7";
				} else if ((!this.keyBuffer.equals("9"))
						&& (!this.keyBuffer.equals("90"))) {
					this.keyBuffer = "";
				}
			} else if (StringUtil.keyCode() == Canvas.KEY_NUM0) {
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
				StringUtil.clearKey();
			} else if (this.keyBuffer.equals("907")) {
				this.responseVisible = (!this.responseVisible);
				// The reply is wrapped only when it is being shown, using the screen width
				// minus 2 pixels of margin.
				if (this.responseVisible) {
					this.responseLines = StringUtil.wrapText(HttpRequestThread.lastResponse,
							Resources.screenWidth - 2);
				}
				this.keyBuffer = "";
				this.needsRedraw = true;
				StringUtil.clearKey();
			}
		} else {
			this.keyBuffer = "";
		}
		// '*' or '#' followed by a digit runs a shortcut
		if (StringUtil.keyCode() == Canvas.KEY_STAR) {
			clearShortcutPrefix();
			this.shortcutKeys[0] = Canvas.KEY_STAR;
			this.shortcutKeyTime = System.currentTimeMillis();
			StringUtil.clearKey();
			return;
		}
		if (StringUtil.keyCode() == Canvas.KEY_POUND) {
			clearShortcutPrefix();
			this.shortcutKeys[0] = Canvas.KEY_POUND;
			this.shortcutKeyTime = System.currentTimeMillis();
			StringUtil.clearKey();
			return;
		}
		// A key after a prefix completes the shortcut.
		if ((StringUtil.keyCode() != 0) && (this.shortcutKeys[0] != -1)) {
			this.shortcutKeys[1] = StringUtil.keyCode();
			handleCommandKey(this.shortcutKeys[0], this.shortcutKeys[1]);
		}
	}

	/**
	 * prefix is 42 ('*') or 35 ('#') and key is the digit's character code (48 to 57). Keys '1'
	 * and '3' act the same for both prefixes. '#' with 4 to 7 toggles optionValues[1..4], where 0
	 * means shown. The setting is saved after each toggle.
	 */
	private void handleCommandKey(int prefix, int key) {
		switch (key) {
		// "*0" saves the position and exits; "#0" only drops the prefix.
		case Canvas.KEY_NUM0:
			if (prefix == Canvas.KEY_STAR) {
				saveAndClose();
			}
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		case Canvas.KEY_NUM1:
			zoomOut();
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		// "*2" asks for the location; "#2" switches between map and points browsing.
		case Canvas.KEY_NUM2:
			if (prefix == Canvas.KEY_STAR) {
				requestMyLocation();
			} else if (prefix == Canvas.KEY_POUND) {
				if (this.mapData.browseMode == MODE_POINTS) {
					applyMapMode(MODE_MAP, true);
				} else {
					applyMapMode(MODE_POINTS, true);
				}
			}
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		case Canvas.KEY_NUM3:
			selectGridCell();
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		// "*4" adds a favorite; "#4" flips the road points setting and stores it.
		case Canvas.KEY_NUM4:
			if (prefix == Canvas.KEY_STAR) {
				showAddFavoriteForCursor();
			} else if (prefix == Canvas.KEY_POUND) {
				if (this.optionValues[1] == 0) {
					this.optionValues[1] = 1;
					showMessage("Yol Noktalar\u0131n\u0131 G\u00f6sterme", 2);
				} else {
					this.optionValues[1] = 0;
					showMessage("Yol Noktalar\u0131n\u0131 G\u00f6ster", 2);
				}
				saveSettings();
			}
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		// "*5" asks for details, in points mode only; "#5" flips the important points setting.
		case Canvas.KEY_NUM5:
			if (prefix == Canvas.KEY_STAR) {
				if (this.mapData.browseMode == MODE_POINTS) {
					requestDetails();
				}
			} else if (prefix == Canvas.KEY_POUND) {
				if (this.optionValues[2] == 0) {
					this.optionValues[2] = 1;
					showMessage("\u00d6nemli Noktalar\u0131 G\u00f6sterme", 2);
				} else {
					this.optionValues[2] = 0;
					showMessage("\u00d6nemli Noktalar\u0131 G\u00f6ster", 2);
				}
				saveSettings();
			}
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		// "*6" starts a route; "#6" flips the scale setting.
		case Canvas.KEY_NUM6:
			if (prefix == Canvas.KEY_STAR) {
				startRouteSetup();
			} else if (prefix == Canvas.KEY_POUND) {
				if (this.optionValues[3] == 0) {
					this.optionValues[3] = 1;
					showMessage("\u00d6l\u00e7e\u011fi G\u00f6sterme", 2);
				} else {
					this.optionValues[3] = 0;
					showMessage("\u00d6l\u00e7e\u011fi G\u00f6ster", 2);
				}
				saveSettings();
			}
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		// "*7" opens the address search; "#7" flips the navigator setting.
		case Canvas.KEY_NUM7:
			if (prefix == Canvas.KEY_STAR) {
				chooseAddressSearch();
			} else if (prefix == Canvas.KEY_POUND) {
				if (this.optionValues[4] == 0) {
					this.optionValues[4] = 1;
					showMessage("Gezgini G\u00f6sterme", 2);
				} else {
					this.optionValues[4] = 0;
					showMessage("Gezgini G\u00f6ster", 2);
				}
				saveSettings();
			}
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		// "*8" opens the pharmacy search and "*9" the nearby search; with '#' they only drop the
		// prefix.
		case Canvas.KEY_NUM8:
			if (prefix == Canvas.KEY_STAR) {
				choosePharmacy();
			}
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		case Canvas.KEY_NUM9:
			if (prefix == Canvas.KEY_STAR) {
				chooseNearMe();
			}
			clearShortcutPrefix();
			StringUtil.clearKey();
			return;
		default:
			clearShortcutPrefix();
			return;
		}
	}

	private void clearShortcutPrefix() {
		this.shortcutKeys[0] = -1;
		this.shortcutKeys[1] = -1;
	}

	/**
	 * True while any scroll, slide or zoom effect is running; map keys wait until it ends.
	 */
	private boolean isAnimating() {
		if (this.scrollRemainingX == 0 && this.scrollRemainingY == 0 && !this.transitionActive && !this.tileScrollActive) {
			return false;
		}
		return true;
	}

	/**
	 * Makes the point at index group the cursor point and centres the view on it.
	 */
	private void selectPoint(int group) {
		this.mapData.cursor = group;
		centerOn(this.mapData.getCursorPoi().getX(), this.mapData.getCursorPoi().getY());
	}

	/**
	 * Loads the neighbouring cell and sets up the slide. The offset starts a full screen width or
	 * height away on the side the new cell enters from, and the cursor is placed just inside the
	 * edge it crossed. stepScroll then moves the offset 12 pixels per frame back to 0.
	 */
	private void startScroll(int row, int col) {
		int posX = this.cursorX;
		int posY = this.cursorY;
		if (this.scrollDirection == EDGE_RIGHT) {
			scrollOffsetX = 0 - Resources.screenWidth;
			// Moving left puts the cursor near the right edge of the new cell (panX - 6); moving
			// right puts it at x 2.
			posX = this.mapData.panX - 6;
			posY = this.cursorY;
		} else if (this.scrollDirection == EDGE_LEFT) {
			scrollOffsetX = Resources.screenWidth;
			posX = 2;
			posY = this.cursorY;
		} else if (this.scrollDirection == EDGE_BOTTOM) {
			scrollOffsetY = 0 - Resources.screenHeight;
			posX = this.cursorX;
			posY = this.mapData.panY - 14;
		} else if (this.scrollDirection == EDGE_TOP) {
			scrollOffsetY = Resources.screenHeight;
			posX = this.cursorX;
			posY = 1;
		}
		if (this.mapData.level == 2) {
			initLevelTwo(row, col);
			if (this.mapData.browseMode != MODE_POINTS) {
				centerOn(posX, posY);
			}
		} else if (this.mapData.level == 3) {
			initLevelThree(row, col);
			if (this.mapData.browseMode != MODE_POINTS) {
				centerOn(posX, posY);
			}
		}
		this.messageVisible = false;
	}

	/**
	 * Translates g by the current offset. On a 240-pixel screen sliding from -240 in steps of 12,
	 * the slide takes 20 frames.
	 */
	private void stepScroll(Graphics g) {
		if (this.scrollDirection == EDGE_RIGHT) {
			this.scrollOffsetX += 12;
			g.translate(this.scrollOffsetX, 0);
			if (g.getTranslateX() >= 0) {
				this.tileScrollActive = false;
			}
		} else if (this.scrollDirection == EDGE_LEFT) {
			this.scrollOffsetX -= 12;
			g.translate(this.scrollOffsetX, 0);
			if (g.getTranslateX() <= 0) {
				this.tileScrollActive = false;
			}
		} else if (this.scrollDirection == EDGE_BOTTOM) {
			this.scrollOffsetY += 12;
			g.translate(0, this.scrollOffsetY);
			if (g.getTranslateY() >= 0) {
				this.tileScrollActive = false;
			}
		} else if (this.scrollDirection == EDGE_TOP) {
			this.scrollOffsetY -= 12;
			g.translate(0, this.scrollOffsetY);
			if (g.getTranslateY() <= 0) {
				this.tileScrollActive = false;
			}
		}
		this.needsRedraw = true;
	}

	/**
	 * The clip starts at 4 x 4 pixels in the screen centre.
	 */
	private void startTransition() {
		this.transitionWidth = 4;
		this.transitionHeight = 4;
		this.transitionActive = true;
	}

	/**
	 * Grows a centred clip rectangle by 12 pixels each frame, and the map is drawn inside it until
	 * its width reaches the screen width. On a 240 screen, starting at 4, that takes 20 frames.
	 */
	private void drawTransition(Graphics g) {
		this.transitionWidth += 12;
		this.transitionHeight += 12;
		if (this.transitionWidth >= Resources.screenWidth) {
			this.transitionActive = false;
			g.setClip(0, 0, Resources.screenWidth, Resources.screenHeight);
			this.needsRedraw = true;
		}
		if (this.transitionActive) {
			g.setClip(Resources.screenWidth / 2 - this.transitionWidth / 2,
					Resources.screenHeight / 2 - this.transitionHeight / 2,
					this.transitionWidth, this.transitionHeight);
			g.setColor(0);

			this.needsRedraw = true;
		}
		this.messageVisible = false;
	}

	/**
	 * Zooms in one level at the cursor. The cursor's 64-pixel block becomes the new cell, and the
	 * cursor keeps its relative position scaled by 8.
	 */
	private void selectGridCell() {
		while (System.currentTimeMillis() - this.waitStart < 4000L) {
		}
		if (this.mapData.level == 3) {
			return;
		}
		// For example, cursor (200, 100) on level 1 selects level 2 cell row 2, column 4.
		int x = this.cursorX / 64 + 1;
		int y = this.cursorY / 64 + 1;
		StringUtil.log("actually selected grid: [" + y + "]x[" + x + "]",
				1);

		this.zoomingIn = true;
		if (this.mapData.level == 1) {
			if (!hasTileData(2, y, x)) {
				this.zoomingIn = false;
				showMessage("İstediğiniz bölgenin verisi mevcut değil", 3);
				return;
			}
			initLevelTwo(y, x);

			if (this.mapData.browseMode == MODE_MAP) {

				// The position inside the block times 8: cursor x 200 gives 200 % 64 * 8 = 64.
				centerOn(this.cursorX % 64 * 8,
						this.cursorY % 64 * 8);
			}
			this.needsRedraw = true;
		} else if (this.mapData.level == 2) {
			// Level 3 cells are numbered across the whole map: row (tileY - 1) * 8 + y, and the
			// same for columns.
			initLevelThree((this.mapData.tileY - 1) * 8 + y,
					(this.mapData.tileX - 1) * 8 + x);
			if (this.mapData.browseMode == MODE_MAP) {
				centerOn(this.cursorX % 64 * 8,
						(this.cursorY) % 64 * 8);
			}
			this.needsRedraw = true;
		}
		this.zoomingIn = false;
		startTransition();
	}

	/**
	 * Goes up one level and maps the cursor back: the cell's place inside its parent, plus the
	 * cursor divided by 8.
	 */
	private void zoomOut() {
		if (this.mapData.level == 1) {
			return;
		}
		this.zoomingOut = true;
		if (this.mapData.level == 3) {
			int i = (this.mapData.tileY - 1) % 8;
			int j = (this.mapData.tileX - 1) % 8;
			int regionRow = (this.mapData.tileY - 1) / 8 + 1;
			int regionCol = (this.mapData.tileX - 1) / 8 + 1;
			initLevelTwo(regionRow, regionCol);
			if (this.mapData.browseMode != MODE_POINTS) {
				// For level 3 column 11 (j = 2) and cursor x 256: 2 * 64 + 32 = 160.
				centerOn(j * 64 + this.cursorX / (8),
						i * 64 + this.cursorY / (8));
			}
			this.needsRedraw = true;
		} else if (this.mapData.level == 2) {
			int i = this.mapData.tileY - 1;
			int j = this.mapData.tileX - 1;
			initLevelOne(1, 1);
			if (this.mapData.browseMode != MODE_POINTS) {
				centerOn(j * 64 + this.cursorX / (8),
						i * 64 + this.cursorY / (8));
			}
			this.needsRedraw = true;
		}
		this.zoomingOut = false;
	}

	/**
	 * Key 5 activates and key 1 or 4 goes back one level. Key 6 only enters submenus, which have a
	 * code above 100. Keys 2 and 8 move the cursor, wrapping at the ends only when menuStyle
	 * is 1.
	 */
	private void handleMenuKeys() {
		if ((this.messageVisible) && (StringUtil.keyCode() != 0)) {
			hideMessage();
		}
		if (StringUtil.isKeyPressed(5)) {
			if (this.inSubMenu) {
				activateSubMenuItem();
			} else {
				activateMenuItem();
			}
			StringUtil.clearKey();
			return;
		}
		if (StringUtil.isKeyPressed(1)) {
			if (this.inSubMenu) {
				this.inSubMenu = false;
				this.subMenuRowRegions = null;
				this.needsRedraw = true;
			} else {
				this.inMenu = false;
				this.menuRowRegions = null;
				this.softKeys = null;
				this.needsRedraw = true;
			}
			StringUtil.clearKey();
			return;
		}
		// The right soft key is ignored while the menu is open.
		if (StringUtil.isKeyPressed(3)) {
			return;
		}
		if (StringUtil.isKeyPressed(6)) {
			if ((this.inSubMenu)
					|| (((ItemInfo) this.menuItems.elementAt(this.menuCursor)).code <= 100)) {
				return;
			}
			activateMenuItem();
			StringUtil.clearKey();
			this.needsRedraw = true;
			return;
		}
		if (StringUtil.isKeyPressed(4)) {
			if (this.inSubMenu) {
				this.inSubMenu = false;
				this.subMenuRowRegions = null;
			} else {
				this.inMenu = false;
				this.menuRowRegions = null;
				this.softKeys = null;
			}
			StringUtil.clearKey();
			this.needsRedraw = true;
			return;
		}
		if (StringUtil.isKeyPressed(2)) {
			if (this.inSubMenu) {
				// subMenuTop is the first visible submenu row. Moving above it scrolls the window
				// up by one.
				if (this.subMenuCursor > 0) {
					if ((this.subMenuCursor == this.subMenuTop)
							&& (this.subMenuTop > 0)) {
						this.subMenuTop -= 1;
						this.subMenuCursor -= 1;
					} else {
						this.subMenuCursor -= 1;
					}
				} else if (menuStyle == 1) {
					this.subMenuCursor = (this.subMenuItems.size() - 1);
				}
			} else if (this.menuCursor > 0) {
				// menuTop follows the first visible row and moves with the cursor at the top.
				if (this.menuCursor == this.menuTop) {
					this.menuTop -= 1;
					prevMenuItem();
				} else {
					prevMenuItem();
				}
			} else if (menuStyle == 1) {
				this.menuCursor = (this.menuItems.size() - 1);
			}
			StringUtil.clearKey();
			this.needsRedraw = true;
			return;
		}
		if (StringUtil.isKeyPressed(8)) {
			if (this.inSubMenu) {
				if (this.subMenuCursor < this.subMenuItems.size() - 1) {
					// The window shows three rows; moving down from the third visible row scrolls
					// it by one.
					if (this.subMenuCursor - this.subMenuTop == 2) {
						this.subMenuTop += 1;
						this.subMenuCursor += 1;
					} else {
						this.subMenuCursor += 1;
					}
				} else if (menuStyle == 1) {
					this.subMenuCursor = 0;
				}
			} else if (this.menuCursor < this.menuItems.size() - 1) {
				if (this.menuCursor - this.menuTop == 2) {
					this.menuTop += 1;
					nextMenuItem();
				} else {
					nextMenuItem();
				}
			} else if (menuStyle == 1) {
				this.menuCursor = 0;
			}
			StringUtil.clearKey();
			this.needsRedraw = true;
		}
	}

	/**
	 * Steps back with wrap-around, skipping inactive items. At least one item must be active, or
	 * the loop does not end.
	 */
	private void prevMenuItem() {
		do {
			this.menuCursor -= 1;
			if (this.menuCursor < 0) {
				this.menuCursor = (this.menuItems.size() - 1);
			}
		} while (!((ItemInfo) this.menuItems.elementAt(this.menuCursor)).active);
	}

	/**
	 * Steps forward with wrap-around, skipping inactive items; like prevMenuItem it needs an
	 * active item.
	 */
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
		if (menuStyle == 1) {
			layoutMenu();
		}
		this.menuCursor = 0;
		this.inMenu = true;
	}

	private void enterSubMenu() {
		buildSubMenu();
		layoutSubMenu();
		this.subMenuCursor = 0;
		this.inSubMenu = true;
	}

	/**
	 * Runs the highlighted main menu action. Codes above 100 open a submenu and keep the menu
	 * open; every other action closes it.
	 */
	private void activateMenuItem() {
		if (!((ItemInfo) this.menuItems.elementAt(this.menuCursor)).active) {
			return;
		}
		int id = ((ItemInfo) this.menuItems.elementAt(this.menuCursor)).code;
		if (id == -1) {
			saveAndClose();
		} else if (id == -2) {
			buildMainHelp();
		} else if (id == 3) {
			selectGridCell();
		} else if (id == 1) {
			zoomOut();
		} else if (id == 8) {
			requestDetails();
		} else if (id == 20) {
			showAddFavoriteForCursor();
		} else if (id == 15) {
			// Code 15 uses the cursor as the route point, passing tileY as x and tileX as y, like
			// gridX and gridY elsewhere.
			setRoutePoint(this.mapData.level, this.mapData.tileY,
					this.mapData.tileX, this.cursorX, this.cursorY);
		} else if (id == 16) {
			resetRoute();
		} else if (id == 17) {
			openOptions();
			this.needsRedraw = true;
			StringUtil.clearKey();
		} else if (id == 18) {
			requestMyLocation();
		} else if (id > 100) {
			enterSubMenu();
		}
		if (!this.inSubMenu) {
			this.inMenu = false;
			this.menuRowRegions = null;
			this.softKeys = null;
		}
		this.needsRedraw = true;
	}

	/**
	 * Runs the highlighted submenu action and then closes both menus.
	 */
	private void activateSubMenuItem() {
		int subID = ((ItemInfo) this.subMenuItems.elementAt(this.subMenuCursor)).code;
		if (subID == 4) {
			chooseAddressSearch();
		} else if (subID == 10) {
			chooseNearMe();
		} else if (subID == 19) {
			choosePharmacy();
		} else if (subID == 9) {
			clearResults();
			this.mapData.browseMode = MODE_MAP;
		} else if (subID == 14) {
			// Returning to the results removes their markers from the map before the list is
			// shown.
			if (this.mapData.level == 3) {
				this.mapData.clearMarks();
			} else {
				this.mapData.removeHighlighted();
			}
			showSearchResults();
		} else if (subID == 11) {
			resetRoute();
		} else if (subID == 12) {
			startRouteSetup();
		} else if (subID == 13) {
			StringUtil.collectGarbage(10);
			// Route details reuse the stored end strings with request type 15; no confirmation is
			// asked here.
			this.connection = new HttpRequestThread(this,
					this.routeStartParams + "@" + this.routeEndParams, 15);
			this.connection.start();
			beginLoading();
		} else if (subID == 20) {
			showAddFavoriteForCursor();
		} else if (subID == 21) {
			showFavorites();
		}
		this.inSubMenu = false;
		this.inMenu = false;
		this.menuRowRegions = null;
		this.subMenuRowRegions = null;
		this.needsRedraw = true;
		this.softKeys = null;
	}

	public final MIDlet getMidlet() {
		return this.gameCanvas.getMidlet();
	}

	public final GameCanvas getGameHost() {
		return this.gameCanvas.getSetupCanvas();
	}

	/**
	 * Finds the nearest visible point left of, right of, above or below point poiIndex, by squared
	 * distance. Points further across the move than along it are kept as a separate off-axis
	 * candidate. When nothing qualifies, it returns poiIndex and shows a notice.
	 */
	private int findNeighbor(int poiIndex, int direction) {
		int bestNbIndex = poiIndex;
		int bestDist = Integer.MAX_VALUE;
		int offAxisIndex = poiIndex;
		int offAxisDist = Integer.MAX_VALUE;
		
		for (int i = 0; i < mapData.pois.size(); ++i) {
			MapPoint nbp;
			MapPoint thisp = (MapPoint)mapData.pois.elementAt(poiIndex);
			// Same visibility rules as the draw code: hidden group 0 points count only when
			// highlighted or selected, and group 1 points need showRoadPoints or a highlight.
			if (!showPois && ((MapPoint)mapData.pois.elementAt(i)).group == 0) {
				nbp = (MapPoint)mapData.pois.elementAt(i);
				if (!nbp.highlighted && !nbp.selected) continue;
			} else if (((MapPoint)mapData.pois.elementAt(i)).group == 1) {
				if (!((MapPoint)mapData.pois.elementAt(i)).highlighted && !showRoadPoints) continue;
			}
			// The layer's own point is never a target.
			if (i == mapData.findSelfIndex()) continue;
			switch (direction) {
				case EDGE_LEFT: { // left
					if (i == poiIndex || ((MapPoint)mapData.pois.elementAt(i)).getX() >= thisp.getX()) break;
					// A point counts as off-axis when it lies further across the move than along
					// it. It is kept separately in offAxisIndex and is taken only if it also beats
					// the current on-axis best, so an off-axis point never replaces a closer
					// on-axis one.
					if (Math.abs(((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) < Math.abs(((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
						if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) && offAxisDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
							offAxisIndex = i;
							offAxisDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
						}
						break;
					}
					if (bestDist <= (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) break;
					bestNbIndex = i;
					bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
					break;
				}
				case EDGE_RIGHT: { // right
					if (i == poiIndex || ((MapPoint)mapData.pois.elementAt(i)).getX() <= thisp.getX()) break;
					if (Math.abs(((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) < Math.abs(((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
						if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) && offAxisDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
							offAxisIndex = i;
							offAxisDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
						}
						break;
					}
					if (bestDist <= (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) break;
					bestNbIndex = i;
					bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
					break;
				}
				case EDGE_TOP: { // up
					if (i == poiIndex || ((MapPoint)mapData.pois.elementAt(i)).getY() >= thisp.getY()) break;
					if (Math.abs(((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) < Math.abs(((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX())) {
						if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) && offAxisDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
							offAxisIndex = i;
							offAxisDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
						}
						break;
					}
					if (bestDist <= (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) break;
					bestNbIndex = i;
					bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
					break;
				}
				case EDGE_BOTTOM: { // down
					if (i == poiIndex || ((MapPoint)mapData.pois.elementAt(i)).getY() <= thisp.getY()) break;
					if (Math.abs(((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) < Math.abs(((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX())) {
						if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) && offAxisDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) {
							offAxisIndex = i;
							offAxisDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
						}
						break;
					}
					if (bestDist <= (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY())) break;
					bestNbIndex = i;
					bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) * (((MapPoint)mapData.pois.elementAt(i)).getX() - thisp.getX()) + (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY()) * (((MapPoint)mapData.pois.elementAt(i)).getY() - thisp.getY());
				}
			}
		}
		// prefer the off-axis candidate only when it is much closer
		int n = bestNbIndex;
		// The off-axis candidate wins only when its squared distance is at most a quarter of the
		// on-axis one, so it must be at most half as far. For example, bestDist 400 (20 px)
		// against offAxisDist 100 (10 px) picks the off-axis point, but offAxisDist 101 does not.
		if (offAxisDist <= bestDist / 4) {
			n = offAxisIndex;
		}
		if (n == poiIndex) {

			showMessage("Seçtiğiniz yönde bulunduğunuz bölgeye ait önemli nokta kalmadı", 2);
		}
		return n;
	}

	/**
	 * Overlap test of (x1, y1, w1, h1) with (x2, y2, w2, h2). A second box starting exactly at x1
	 * + w1 still counts, while one ending exactly at x1 does not.
	 */
	private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (x2 + w2 <= x1) {
			return false;
		}
		if (x2 > x1 + w1) {
			return false;
		}
		if (y2 + h2 <= y1) {
			return false;
		}
		if (y2 > y1 + h1) {
			return false;
		}
		return true;
	}

	/**
	 * Index of the visible point closest to (x, y), by squared distance; 0 when no point
	 * qualifies.
	 */
	private int findNearestPoint(int x, int y) {
		int bestDist = Integer.MAX_VALUE;
		int bestNbIndex = 0;
	
		for (int i = 0; i < mapData.pois.size(); ++i) {
			MapPoint p;
			if (!showPois && ((MapPoint)mapData.pois.elementAt(i)).group == 0) {
				p = (MapPoint)mapData.pois.elementAt(i);
				if (!p.highlighted && !p.selected) continue;
			} else if (((MapPoint)mapData.pois.elementAt(i)).group == 1) {
				if (!((MapPoint)mapData.pois.elementAt(i)).highlighted && !showRoadPoints) continue;
			}
			if (i == mapData.findSelfIndex()) continue;
			if (bestDist > (((MapPoint)mapData.pois.elementAt(i)).getX() - x) * (((MapPoint)mapData.pois.elementAt(i)).getX() - x) + (((MapPoint)mapData.pois.elementAt(i)).getY() - y) * (((MapPoint)mapData.pois.elementAt(i)).getY() - y)) {
				bestNbIndex = i;
				bestDist = (((MapPoint)mapData.pois.elementAt(i)).getX() - x) * (((MapPoint)mapData.pois.elementAt(i)).getX() - x) + (((MapPoint)mapData.pois.elementAt(i)).getY() - y) * (((MapPoint)mapData.pois.elementAt(i)).getY() - y);
			}
		}
		return bestNbIndex;
	}

	/**
	 * Returns to the previous form, dropping the results when the result list is left. With an
	 * empty stack it returns to the map, or only clears the form when no map is loaded.
	 */
	public final void goBack() {
		if (formStack != null && formStack.size() != 0) {
			if (currentForm.screenId.equals("foundpoi")) {
				results = null;
			}
			currentForm = null;
			StringUtil.collectGarbage(10);
			currentForm  = (ListScreen)formStack.lastElement();
			formStack.removeElementAt(formStack.size() - 1);
			mode = 1;
			needsRedraw = true;
			currentForm.requestRedraw();
		} else {
			if (mapData!= null) { 
				currentForm = null;
				formStack = null;
				mode = 0;
				needsRedraw = true;
			} else{
				currentForm = null;
				formStack = null;
			}
		}
	}

	/**
	 * Builds the offline search form. The region list starts with an empty entry that means no
	 * region.
	 */
	private void showAddressSearchForm() {
		currentForm = new ListScreen(this, "searchform", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(5);
		currentForm.addLabel("title", "ARAMA", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(5);
		currentForm.addLabel("text1", "Cadde/Sokak/Önemli Yer Adı:", 15, true, false);
		currentForm.addTextField("isimtext", "", 15, 150, true, 0, 10);
		currentForm.itemAt(-1).width = Resources.screenWidth / 2;
		currentForm.addSpacer(5);
		if (getGameHost().hasPointerEvents()) {
			currentForm.addLabel("text2", "İlçe/Semt Seç:", 15, true, false);
		} else {
			currentForm.addLabel("text2", "İlçe/Semt Adı:", 15, true, false);
		}
		// Element 0 is the empty choice, so region i of SearchData sits at position i + 1 in the
		// list.
		String[] bolgeliste = new String[SearchData.regionNames.length + 1];
		bolgeliste[0] = "";
		System.arraycopy(SearchData.regionNames, 0, bolgeliste, 1, SearchData.regionNames.length);
		currentForm.addComboField("bolgeliste", bolgeliste, 15, true);
		currentForm.itemAt(-1).width = 150;
		currentForm.addSpacer(5);
		currentForm.addLink("search", "ARA", 15, true, true, (short)-1, null);
		currentForm.addSpacer(10);
		currentForm.addLink("onlinesearch", "DETAYLI ARA", 15, true, true, (short)-1, null);
		currentForm.addSpacer(5);
		currentForm.addLabel("text3", "* İlçe veya semt girmediğiniz durumunda girdiğiniz ad, etkin alanda aranacaktır.", 15, true, false);
		currentForm.itemAt(-1).fontStyle = 3;
		currentForm.selectFirstVisible();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	private void showNearMeForm() {
		currentForm = new ListScreen(this, "neartomescreen", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(25);
		currentForm.addLabel("title", "YAKINIMDA ARA", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(15);
		currentForm.addLabel("text3", "Tür Seçiniz:", 15, true, false);
		currentForm.addChoice("yakinpoiler", SearchData.poiTypeNames, 15, true);
		currentForm.itemAt(-1).width = Resources.screenWidth / 2 + 20;
		currentForm.addSpacer(10);
		currentForm.addLink("search", "ARA", -2, true, true, (short)-1, null);
		currentForm.addSpacer(5);
		currentForm.addLink("onlinesearch", "ONLINE GÜNCEL ARA", -2, true, true, (short)-1, null);
		currentForm.addSpacer(10);
		currentForm.addLabel("text4", "Not: Yakınımda Ara hizmeti, harita üzerinde gezdiğiniz son noktanın etrafındaki bölgede, seçtiğiniz türde yerleri aramaktadır.", -2, true, false);
		currentForm.selectFirstVisible();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	private void showPharmacyForm() {
		currentForm = new ListScreen(this, "searchphar", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(15);
		currentForm.addLabel("title", "NÖBETÇİ ECZANE ARAMA", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(30);
		// Key devices type the district into a combo field; touch devices pick it from a choice
		// list.
		if (!getGameHost().hasPointerEvents()) {
			currentForm .addLabel("text1","İlçe ismi giriniz:", 15, true, false);
			currentForm.addComboField("ilceliste", SearchData.districtNames, 15, true);
			currentForm.itemAt(-1).width = 150;
		} else {
			currentForm .addLabel("text1","İlçe seçiniz:", 15, true, false);
			currentForm.addChoice("ilceliste", SearchData.districtNames, 15, true);
			currentForm.itemAt(-1).width = Resources.screenWidth / 2 + 20;
		}
		currentForm.addSpacer(5);
		currentForm.addLink("search", "GETİR", -2, true, true, (short)-1, null);
		currentForm.selectFirstVisible();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	private void showError(String title, String msg) {
		openTextView(msg, title, 1);
	}

	/**
	 * Offline search. It scans level 3 cells of the chosen region, or around the cursor when no
	 * region is given, for points flagged hidden whose normalized name contains the query or its
	 * short form, and stops at 50. The current form is pushed so goBack returns to it.
	 */
	public final void searchAddress(String regionName, String searchText) {
		
		// queries starting with a digit may be shorter than 3 characters
		if (searchText.length() > 0) {
			try {
				// If the first character parses as a digit, the 3-character minimum is skipped. An
				// empty searchText skips the check entirely.
				Integer.parseInt(searchText.charAt(0) + "");
			} catch (NumberFormatException nfe) {
				if (searchText.length() < 3) {
					openTextView("Arama alanına en az 3 karakter girmeniz gerekmektedir.", "Arama alanı eksik", 1);
					return;
				}
			}
		}
		
		// -1 stands for no region; an unknown name shows an error instead.
		int bolgeIdx = -1;
		if (regionName.length() != 0) {
			for (int i = 0; i < SearchData.regionNames.length; ++i) {
				if (regionName.equals(SearchData.regionNames[i])) {
					bolgeIdx = i;
					break;
				}
			}
			if (bolgeIdx == -1) {
				showError("Bölge Bulunamadı", "Girdiğiniz bölge ismi, bölge listesinde mevcut değil. Lütfen açılan listeden bir bölge seçiniz");
				return;
			}
		}
		results = null;
		// Region index -1 means the area around the cursor.
		Vector tiles = getTileCoordinates(bolgeIdx);
		
			this.searchLabel = searchText;
			if (tiles != null) {
				int searchLimit = 50;
				String query = StringUtil.normalize(searchText);

					String alternativeQuery = abbreviateStreet(query);
				NameDecoder pd = null;
				for (int i = 0; i < tiles.size(); ++i) {
					int[] tileCoordinate = new int[2];
					tileCoordinate[0] = ((int[])tiles.elementAt(i))[0];
					tileCoordinate[1] = ((int[])tiles.elementAt(i))[1];
					// Cells outside rows 1 to 64 and columns 1 to 128 are skipped.
					if (tileCoordinate[0] < 1 || tileCoordinate[1] < 1 || tileCoordinate[0] > 64 || tileCoordinate[1] > 128) continue;
					pd = new NameDecoder();
					MapPoint[] ldata = pd.loadNames(3, tileCoordinate[0], tileCoordinate[1]);
					if (ldata == null || ldata.length == 0) continue; 
					
					if (results == null) {
						results = new Vector();
					}
					for (int j = 0; j < ldata.length; ++j) {
						MapPoint poi = ldata[j] ;
						// Matching points are marked highlighted and get their cell, so the map
						// code can find them later.
						if (poi.hidden && (StringUtil.normalize(poi.name).indexOf(query) != -1 || alternativeQuery != null && StringUtil.normalize(poi.name).indexOf(alternativeQuery) != -1)) {
							poi.highlighted = true;
							poi.gridX = tileCoordinate[0];
							poi.gridY = tileCoordinate[1];
							results.addElement(poi);
							if (results.size() >= searchLimit) {
								break;
							}
						}
					}
					if (results != null && results.size() >= searchLimit) break;
				}
			}
			if (formStack == null) {
				formStack = new Vector();
			}
			formStack.addElement(currentForm);
			this.showSearchResults();
	}

	/**
	 * Returns the query with one street word replaced by its short form, or null when none occurs.
	 * Later checks override earlier ones, so "caddesi" yields "cd" rather than "cdsi".
	 */
	private static String abbreviateStreet(String query) {
		String found = null;
		if (query.indexOf("sokak") != -1) {
			found = StringUtil.replace(query, "sokak", "sk");
		}
		if (query.indexOf("sokagı") != -1) {
			found = StringUtil.replace(query, "sokagı", "sk");
		}
		if (query.indexOf("sokağı") != -1) {
			found = StringUtil.replace(query, "sokağı", "sk");
		}
		if (query.indexOf("cadde") != -1) {
			found = StringUtil.replace(query, "cadde", "cd");
		}
		if (query.indexOf("caddesi") != -1) {
			found = StringUtil.replace(query, "caddesi", "cd");
		}
		if (query.indexOf("çıkmaz") != -1) {
			found = StringUtil.replace(query, "çıkmaz", "çk");
		}
		if (query.indexOf("çıkmazı") != -1) {
			found = StringUtil.replace(query, "çıkmazı", "çk");
		}
		return found;
	}

	/**
	 * Online search. With a region it sends "region;text;50;" as type 10. Without one it sends
	 * type 11 with the cell and a box around the cursor, or the whole 512 x 512 cell on level 3.
	 */
	public final void searchDetailed(String regionName, String searchText) {
		if (searchText.length() < 3) {
			openTextView("Arama alanına en az 3 karakter girmeniz gerekmektedir.", "Arama alanı eksik", 1);
			return;
		}
		
		int bolgeIdx = -1;
		if (regionName.length() != 0) {
			for (int i = 0; i < SearchData.regionNames.length; ++i) {
				if (regionName.equals(SearchData.regionNames[i])) {
					bolgeIdx = i;
					break;
				}
			}
			if (bolgeIdx == -1) {
				showError("Bölge Bulunamadı", "Girdiğiniz bölge ismi, bölge listesinde mevcut değil. Lütfen açılan listeden bir bölge seçiniz");
				return;
			}
		}
		this.searchLabel = searchText;
		if (bolgeIdx != -1) {
			this.requestParams = new StringBuffer(String.valueOf(regionName)).append(";").append(searchText).append(";").append("50").append(";").toString();
			if (confirmGprs) {
				openTextView("'Detaylı Arama' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 10);
				return;
			}
			releaseConnection();
			connection = new HttpRequestThread(this, requestParams, 10);
			connection.start();
		} else {
			if (mapData.level == 3) {
				this.requestParams = new StringBuffer(String.valueOf(searchText)).append(";").append("50").append(";").append(mapData.level).append(";").append(mapData.tileY).append(";").append(mapData.tileX).append(";").append("0").append(";").append("0").append(";").append("512").append(";").append("512").append(";").toString();
			} else {
				// The box reaches 32 pixels each way from the cursor: cursor (100, 200) sends
				// 68;168;132;232.
				this.requestParams = new StringBuffer(String.valueOf(searchText)).append(";").append("50").append(";").append(mapData.level).append(";").append(mapData.tileY).append(";").append(mapData.tileX).append(";").append(cursorX - 32).append(";").append(cursorY - 32).append(";").append(cursorX + 32).append(";").append(cursorY + 32).append(";").toString();
			}
			if (confirmGprs) {
				openTextView("'Detaylı Arama' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 11);
				return;
			}
			releaseConnection();
			connection = new HttpRequestThread(this, requestParams, 11);
			connection.start();
		}
	}

	/**
	 * Offline category search of the current area. It matches group 0 points whose iconIndex
	 * appears in SearchData.poiTypeCodes[poiTypeIndex], and stops at 50 results. A first entry of -1 means
	 * the group has no local codes, so no tiles are scanned and an empty result is shown.
	 */
	public final void searchRegion(int poiTypeIndex) {
		
 		this.searchLabel = SearchData.poiTypeNames[poiTypeIndex];
		results = null;
		NameDecoder pd = null; 
		Vector tiles = getTileCoordinates(-1);
 		int[] searchArray = (int[])SearchData.poiTypeCodes.elementAt(poiTypeIndex);
		
		int searchLimit = 50;
		MapPoint poi = null;
		
		if (tiles != null && searchArray[0] != -1) {

			for (int i = 0; i < tiles.size(); ++i) {
				int[] tileCoordinate = new int[2];
				tileCoordinate[0] = ((int[])tiles.elementAt(i))[0];
				tileCoordinate[1] = ((int[])tiles.elementAt(i))[1];
				if (tileCoordinate[0] < 1 || tileCoordinate[1] < 1 || tileCoordinate[0] > 64 || tileCoordinate[1] > 128) {
					System.out.println(new StringBuffer("grid is out of bound: ").append(tileCoordinate[0]).append("-").append(tileCoordinate[1]).toString());
					continue;
				}
				pd = new NameDecoder();
				MapPoint[] ldata = pd.loadNames(3, tileCoordinate[0], tileCoordinate[1]);
				if (ldata == null || ldata.length == 0) continue;

				StringUtil.log(new StringBuffer("searching ").append(tileCoordinate[0]).append("x").append(tileCoordinate[1]).append("...").toString(), 1);

				if (results == null) {
					results = new Vector();
				}
				for (int j = 0; j < ldata.length; ++j) {
					poi = ldata[j];

					int q = 0;
					// A point matches when any code in searchArray equals its icon and it is in
					// group 0.
					for (int k = 0; k < searchArray.length; k++) {
						if ( (poi.group == 0) && (poi.iconIndex == searchArray[k]) ) {
							q = 1;
						}
					}
					if (q != 0) {
						poi.highlighted = true;
						poi.gridX = tileCoordinate[0];
						poi.gridY = tileCoordinate[1];
						results.addElement(poi);
						if (results.size() >= searchLimit) {
							break;
						}
					}
				}

				if (results != null && results.size() >= searchLimit) break;
			}
		}
		if (formStack == null) {
			formStack = new Vector();
		}
		formStack.addElement(currentForm);
		this.showSearchResults();
	}

	/**
	 * Sends "row,col,x,y;codes;level" as type 12, with codes joined by commas, for example
	 * "2,3,100,50;4,7;2".
	 */
	public final void searchByCategory(int poitypeindex) {
		this.searchLabel = SearchData.poiTypeNames[poitypeindex];
		String requestargs = new StringBuffer(String.valueOf(mapData.tileY)).append(",").append(mapData.tileX).append(",").append(cursorX).append(",").append(cursorY).toString();
		String sgrp = "";
		int[] searchArray = (int[])SearchData.poiTypeCodes.elementAt(poitypeindex);
		for (int i = 0; i < searchArray.length; ++i) {
			if (i == searchArray.length - 1) {
				sgrp = new StringBuffer(String.valueOf(sgrp)).append(searchArray[i]).toString();
				continue;
			}
			sgrp = new StringBuffer(String.valueOf(sgrp)).append(searchArray[i]).append(",").toString();
		}
		this.requestParams = new StringBuffer(String.valueOf(requestargs)).append(";").append(sgrp).append(";").append(mapData.level).toString();
		if (confirmGprs) {
			openTextView("'Detaylı Arama' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 12);
			return;
		}
		releaseConnection();
		connection = new HttpRequestThread(this, requestParams, 12);
		connection.start();
	}

	public final void searchOnDutyPharmacy(String district) {
		// Only keyboard devices type the district name freely, so only those names are checked
		// against SearchData.districtNames. Pointer devices pick from a dropdown and skip this check.
		if (!getGameHost().hasPointerEvents()) {
			int distIdx = -1;
			for (int i = 0; i < SearchData.districtNames.length; ++i) {
				if (district.equals(SearchData.districtNames[i])) {
					distIdx = i;
					break;
				}
			}
			if (distIdx == -1) {
				showError("İlçe Bulunamadı", "Girdiğiniz ilçe ismi, ilçe listesinde mevcut değil. Lütfen açılan listeden bir ilçe seçiniz");
				return;
			}
		}

		this.requestParams = district;
		this.searchLabel = "Nöbetçi Eczane";
		if (confirmGprs) {
			openTextView("'Nöbetçi Eczaneler' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 17);
			return;
		}
		releaseConnection();
		connection = new HttpRequestThread(this, requestParams, 17);
		connection.start();
	}

	/**
	 * Requests details of the result at index; details of a result always use level 3. The current
	 * form is pushed even when confirmation is asked first.
	 */
	public final void requestResultDetails(int index) {
		MapPoint result = (MapPoint) results.elementAt(index);
		if (result.info == null) {
			String x = result.gridX + "";
			String y = result.gridY + "";
			String wx = result.worldX + "";
			String wy = result.worldY + "";
			String ic = result.iconIndex + "";

			requestParams = x
					+ ";" + y
					+ ";" + wx
					+ ";" + wy
					+ ";" + ic
					+ ";" + "3" + ";";
			// The confirmation alert is shown only while confirmGprs is set; otherwise the request
			// is sent below. It goes either by coordinates (18) or by a known info key (13).
			if (confirmGprs) {
				openTextView("'Ayrıntı' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 18);
			}
		} else {
			requestParams = result.info;
			if (confirmGprs) {
				openTextView("'Ayrıntı' hizmeti sunucuyla GPRS üzerinden veri alışverişi yapmaktadır. Veri miktarına göre operatörünüzün tarifesi üzerinden ücretlendirileceksiniz. Onaylıyor musunuz?", "Uyarı", 13);
			}
		}
		if (formStack == null) {
			formStack = new Vector();
		}
		formStack.addElement(currentForm);
		if (!confirmGprs) {
			beginLoading();
			// The request type depends on whether the result carries server info.
			connection = new HttpRequestThread(this, requestParams, result.info == null ? 18 : 13);
			connection.start();
		}
	}

	/**
	 * Drops the results and forms and returns to the map.
	 */
	public final void resetNavigation() {
		results = null;
		mode = 0;
		needsRedraw = true;
		formStack = null;
		currentForm = null;
		StringUtil.collectGarbage(10);
	}

	/**
	 * Stores the map position before the exit screen starts.
	 */
	public final void saveAndClose() {
		if (mapData != null) {
			saveLastLocation();
		}
		gameCanvas.startExit();
	}

	/**
	 * Parses '@'-terminated records recursively. Each record has 8 ';'-separated fields: name,
	 * label, info, grid x, grid y, world x, world y and icon. Text after the last '@' is ignored,
	 * and the recursion goes one level deeper per record.
	 */
	private void parseResultRecords(String segments) {
		int separatorIndex;
		if ((separatorIndex = segments.indexOf(this.segmentSeparator)) == -1) {
			return;
		}

		String current = segments.substring(0, separatorIndex);
		this.segmentStart = 0;

		// Variables for POI info
		String poiName = "";
		String poiLabel = "";
		String poiInfo = null;
		int x = 0, y = 0;
		String worldX = "0", worldY = "0";
		short icon = 0;

		// Each record holds fieldCount fields separated by fieldSeparator
		for (int i = 0; i < this.fieldCount; i++) {
			// The last field runs to the end of the record, so it needs no trailing separator.
			if (i == this.fieldCount - 1) {
				this.segmentEnd = current.length();
			} else {
				this.segmentEnd = current.indexOf(this.fieldSeparator, this.segmentStart + 1);
			}

			String part = current.substring(this.segmentStart, this.segmentEnd);

			if (i == 0) {
				poiName = part;
			}

			if (i == 1) {
				poiLabel = part;
			}

			if (i == 2) {
				poiInfo = part;
			}
			if (i == 3) {
				x = Integer.parseInt(part);
			}
			if (i == 4) {
				y = Integer.parseInt(part);
			}
			if (i == 5) {
				worldX = part;
			}
			if (i == 6) {
				worldY = part;
			}
			// An icon that is not a number becomes -1.
			try {
				if (i == 7) {
					icon = Short.parseShort(part);
				}
			} catch (NumberFormatException e) {
				icon = -1;
			}
			this.segmentStart = this.segmentEnd + 1;
		}

		// Store POI into results vector
		MapPoint pointOfInterest = new MapPoint(poiName, Integer.parseInt(worldX), Integer.parseInt(worldY), (short) 0, icon, (short) -1);
		pointOfInterest.highlighted = true;
		pointOfInterest.info = poiInfo;

		pointOfInterest.gridY = y;
		pointOfInterest.gridX = x;

		pointOfInterest.label = poiLabel;
		results.addElement(pointOfInterest);

		// Recursively parse remaining segments
		this.parseResultRecords(segments.substring(separatorIndex + 1, segments.length()));
	}

	/**
	 * Lists the level 3 cells to search as {row, col}. For region -1 this is the shown cell on
	 * level 3, the level 3 cell under the cursor on level 2, or an 8 x 8 block of cells around the
	 * cursor on level 1. Otherwise the region's cells come from SearchData.
	 */
	private Vector getTileCoordinates(int regionIndex) {
		int[] tile = null;
		Vector tiles;
		if (regionIndex == -1) {
			tiles = new Vector();
			if (mapData.level == 3) {
				tile = new int[2];
				tile[0] = mapData.tileY;
				tile[1] = mapData.tileX;

				tiles.addElement(tile);
			} else if (mapData.level == 2) {
				tile = new int[2];


				// For example, tile row 2 with cursorY 130 gives (2 - 1) * 8 + 2 + 1 = 11.
				tile[0] = (mapData.tileY - 1) * 8 + cursorY / 64 + 1;
				tile[1] = (mapData.tileX - 1) * 8 + cursorX / 64 + 1;
				tiles.addElement(tile);
			} else if (mapData.level == 1) {
				int offsetX;
				int offsetY;
				for (offsetY = 0; offsetY < 8; offsetY++) {
					for (offsetX = 0; offsetX < 8; offsetX++) {
						tile = new int[2];


						// Level 3 cells are 8 pixels on level 1, and the block starts 32 pixels
						// above and left of the cursor: cursorY 100 gives rows 9 to 16.
						tile[0] = (cursorY - 32 + offsetY * 8) / 8 + 1;
						tile[1] = (cursorX - 32 + offsetX * 8) / 8 + 1;
						tiles.addElement(tile);
					}
				}
				return tiles;
			}
		} else {
			// SearchData takes region numbers that are 1-based.
			regionIndex++;
			tiles = SearchData.loadRegionGrids(regionIndex);
		}
		return tiles;
	}

	/**
	 * Opens the result's level 3 cell (one level higher for pharmacy results), switches to map
	 * browsing and centres on the result's point in the layer.
	 */
	public final void showResultOnMap(String key) {

		selectedResultIndex = Integer.parseInt(key);
		MapPoint result = (MapPoint) results.elementAt(selectedResultIndex);

		initLevelThree(result.gridX, result.gridY);
		if (pharmacyResults) {
			zoomOut();
		}

		applyMapMode(MODE_MAP, true);
		//Geçerli ID'ye  göre indis alınıyor
		int index = mapData.indexOf(result.name, result.worldX, result.worldY);
		// The point must exist in the loaded layer; indexOf matches it by name and world position.
		centerOn(((MapPoint) mapData.pois.elementAt(index)).getX(), ((MapPoint) mapData.pois.elementAt(index)).getY());

		mode = 0;
		needsRedraw = true;
		formStack = null;
		currentForm = null;
		StringUtil.collectGarbage(10);
	}

	/**
	 * Callback from HttpRequestThread. It shows the received size, then handles the reply by
	 * request type. The reply starts with a result digit and a separator: 0 means an error message
	 * follows, and any other digit means data.
	 */
	public final void handleServerResponse(int requestType, int status, String data) {
		String sizeKb;
		releaseConnection();
		String tenths = null;
		// Size label of the last reply in kb with one decimal; for example, 2560 bytes gives 2 and
		// 512 * 10 / 1024 = 5, so "2.5".
		if (HttpRequestThread.lastLength == 0L) {
			sizeKb = "0";
		} else if (HttpRequestThread.lastLength < 1024L) {
			sizeKb = "1";
		} else {
			tenths = "" + HttpRequestThread.lastLength % 1024L * 10L / 1024L;
			sizeKb = (HttpRequestThread.lastLength / 1024L) + "." + tenths;
		}
		String sizeText = new StringBuffer("Alınan Veri: ").append(sizeKb).append(" kb").toString();
		showMessage(sizeText, 3);
		// A negative status means the transfer failed. For the route request (14), the pending
		// route state is also cancelled so it is not left half applied.
		if (status < 0) { // Alınamadı hatası döndürüldü
			showErrorMessage("Veri Alımında Hata Oluştu");
			if (requestType == 14) {
				resetRoute();
			}
		} else {
			// Uygulama hatası var mı?
			String errorMsg = "";
			int resultCode;
			if ((resultCode = Integer.parseInt(data.substring(0, 1))) == 0) {
				errorMsg = data.substring(2, data.length());
			} else {
				data = data.substring(2, data.length());
			}
			// pharmacyResults is cleared on every successful reply. Only a list reply for request 17 sets
			// it again, which makes showResultOnMap zoom out one level.
			pharmacyResults = false;
			// 10, 11, 12 and 17 return result lists; 13 and 18 details; 14 a route; 15 route
			// details; 16 a location.
			switch (requestType) {
				case 10:
				case 11:
				case 12:
				case 17:
					if (resultCode == 1) {
						results = new Vector();
						parseResultRecords(data);
						showSearchResults();
						if (requestType == 17) {
							pharmacyResults = true;
						}
					} else {
						showErrorMessage(errorMsg);
					}
					break;
				case 13:
				case 18:
					if (resultCode == 0) {
						showErrorMessage(errorMsg);
					} else {
						showPoiDetail(data);
					}
					break;
				case 14:
					if (resultCode == 0) {
						resetRoute();

						showErrorMessage(errorMsg);
					} else {
						// The route is parsed and the part for the shown cell is looked up.
						loadRouteData(data);

						mode = 0;
						routeStep = 3;
						// Take the route's first point on the cell shown; a route that does not pass
						// this cell has none there.
						if (routePoints != null) {
							centerOn(routePoints[0].gridX, routePoints[0].gridY);
						}
						mapData.browseMode = MODE_MAP;
					}
					break;
				case 15:
					// Sorgu Sonucu
					if (status >= 0) {
						showRouteDetails(data);
					} else {
						showErrorMessage("Veri Alımında Hata Oluştu");
					}
					break;
				case 16:
					if (resultCode == 0) {
						showErrorMessage(errorMsg);
					} else {
						parseLocationReply(data);
					}
					break;
				default:
					break;
			}
		}
		// The loading indicator ends whatever the outcome.
		hideLoading();
		needsRedraw = true;
		return;
	}

	/**
	 * Closes and stops the running request, if any, and forgets it.
	 */
	private void releaseConnection() {
		if (connection != null) {
			connection.closeConnection();
			connection.stopRunning();
			connection = null;
		}
	}

	/**
	 * Parses the whole route and keeps the points for the current level and cell.
	 */
	private void loadRouteData(String response) {
		routeParser = new RouteTable();
		routeParser.parse(response);
		this.routePoints = routeParser.findSegments(mapData.level, mapData.tileY, mapData.tileX);
	}

	/**
	 * Reads grid x, grid y, world x, world y and the accuracy from the reply, works out the level
	 * 2 and level 1 positions, and zooms to the location.
	 */
	private void parseLocationReply(String response) {
		// Parse response values
		int gridX = Integer.parseInt(StringUtil.getField(response, 1, ';'));
		int gridY = Integer.parseInt(StringUtil.getField(response, 2, ';'));
		int worldX = Integer.parseInt(StringUtil.getField(response, 3, ';'));
		int worldY = Integer.parseInt(StringUtil.getField(response, 4, ';'));
		accuracyMeters = Integer.parseInt(StringUtil.getField(response, 5, ';'));

		// Create current location MapPoint
		currentLocation = new MapPoint("Konumunuz", worldX, worldY, (short) 0, (short) -2, (short) -1);
		currentLocation.selected = true;
		currentLocation.gridX = gridX;
		currentLocation.gridY = gridY;

		// Calculate position within map layers
		int cellX = gridX % 8;
		int cellY = gridY % 8;
		int level2X = (cellY - 1) * 64 + worldX / 8;
		int level2Y = (cellX - 1) * 64 + worldY / 8;

		currentLocation.level2X = level2X;
		currentLocation.level2Y = level2Y;

		int tileX = gridY - 1;
		int tileY = gridX - 1;
		int localX = level2X / 64;
		int localY = level2Y / 64;

		// Level 1 position: 8 pixels per level 3 column plus level2X / 64. gridY 19 and level2X
		// 160 give 18 * 8 + 2 = 146.
		int layerX = tileX * 8 + localX;
		int layerY = tileY * 8 + localY;

		currentLocation.level1X = layerX;
		currentLocation.level1Y = layerY;

		mode = 0;
		// Loads the overview, centres on the location and zooms in one level.
		initLevelOne(1, 1);

		centerOn(layerX, layerY);
		selectGridCell();
		mapData.browseMode = MODE_MAP;

		String message = new StringBuffer().append(accuracyMeters).append(" mt hata payıyla konumunuz").toString();
		showMessage(message, 2);
		return;
	}

	/**
	 * Shows the route description text as a form.
	 */
	private void showRouteDetails(String info) {
		currentForm = new ListScreen(this, "network", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(10);
		currentForm.addLabel("title", "YOL TARİFİ", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(5);
		currentForm.addLabel("details", info, 2, true, false);
		mode = 1;

		currentForm.requestRedraw();
		needsRedraw = true;
	}

	/**
	 * Builds the add-favorite form; poi null means the cursor position.
	 */
	private void showAddFavorite(MapPoint poi) {
		pendingFavorite = poi;
		currentForm = new ListScreen(this, "addfav", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(10);
		currentForm.addLabel("title", "FAVORİ EKLE", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(15);

		if (poi == null) {
			currentForm.addLabel("point", "Nokta: İşaretçi konumu", -2, true, false);
		} else {
			currentForm.addLabel("point", "Nokta: " + pendingFavorite.name, -2, true, false);
		}
		currentForm.addSpacer(25);
		currentForm.addLabel("text2", "Favori kaydı için isim giriniz:", 15, true, false);
		currentForm.addSpacer(5);
		currentForm.addTextField("favname", "", 15, Resources.screenWidth / 2, true, 0, 15);
		currentForm.addSpacer(15);
		currentForm.addLink("save", "KAYDET", -2, true, true, (short) -1, null);
		currentForm.selectFirstVisible();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	/**
	 * Checks the name, then saves either the cursor position (icon -3) or the chosen point, and
	 * shows the list.
	 */
	public final void addFavorite(String label) {
		String pointName;
		int gridY;
		int gridX;
		int level;

		short icon;

		int worldX;
		int worldY;

		if (label.length() == 0) {
			openTextView("Favori ismine en az 1 karakter girmeniz gerekmektedir.", "İsim alanı eksik", 1);
			return;
		} else if (findFavoriteByLabel(label) != null) {
			openTextView("Bu isimde bir Favori kayıtlı. Farklı bir isim giriniz, ya da kayıtlı favoriyi düzenleyiniz", "Kayıtlı Favori Hatası", 1);
			return;
		}
		if (pendingFavorite == null) { // Seçilen pin'i kaydet
			pointName = "Harita Noktası";
			level = mapData.level;
			gridX = mapData.tileY;
			gridY = mapData.tileX;
			worldX = cursorX;
			worldY = cursorY;
			icon = -3;
		} else { // POI'yi kaydet
			pointName = pendingFavorite.name;
			icon = pendingFavorite.iconIndex;
			// A plain point on level 1 or 2 is saved in that level's coordinates. Search results
			// and level 3 points keep their level 3 cell and world position.
			if (mapData.level != 3 && !pendingFavorite.highlighted) {
				level = mapData.level;
				gridX = mapData.tileY;
				gridY = mapData.tileX;
				worldX = pendingFavorite.getX();
				worldY = pendingFavorite.getY();
			} else { // POI'nin bulunduğu kapsayıcıyı kullan
				level = 3;
				gridX = pendingFavorite.gridX;
				gridY = pendingFavorite.gridY;
				worldX = pendingFavorite.worldX;
				worldY = pendingFavorite.worldY;
			}
		}

		// The record layout is F;label;name;icon;level;gridX;gridY;worldX;worldY.
		// loadFavorites reads fields 1 to 8 back in this same order, so both must change together.
		String serializedData = new StringBuffer("F;").append(label).append(";").append(pointName).append(";").append(icon).append(";").append(level).append(";").append(gridX).append(";").append(gridY).append(";").append(worldX).append(";").append(worldY).toString();

		// Kaydı oluştur
		RecordMapStore rstore = new RecordMapStore();
		try {
			rstore.open();
		} catch (Exception e) {
			e.printStackTrace();
			openTextView("Favori Ekleme işlemi gerçekleştirilemedi", "HATA", 1);
			return;
		}
		try {
			rstore.addRecord(serializedData);
		} catch (Exception e) {
			e.printStackTrace();
			rstore.close();
			openTextView("Favori Ekleme işlemi gerçekleştirilemedi", "HATA", 1);
			return;
		}
		rstore.close();

		showMessage("Favori eklendi", 2);
		showFavorites();
	}

	/**
	 * key is the favorite's record id.
	 */
	public final void deleteFavorite(String key) {
		RecordMapStore rstore = new RecordMapStore();
		try {
			rstore.open();
		} catch (Exception e) {
			e.printStackTrace();
			rstore.close();
			openTextView("Favori silme işlemi gerçekleştirilemedi", "HATA", 1);
			return;
		}
		try {
			rstore.deleteRecord(Integer.valueOf(key).intValue());
		} catch (Exception e) {
			e.printStackTrace();
			rstore.close();
			openTextView("Favori silme işlemi gerçekleştirilemedi", "HATA", 1);
			return;
		}
		rstore.close();
		showFavorites();
		showMessage("Favori silindi", 2);
	}

	/**
	 * Deletes the record of every loaded favorite, stopping at the first error.
	 */
	public final void deleteAllFavorites() {
		RecordMapStore rstore = new RecordMapStore();
		try {
			rstore.open();
		} catch (Exception e) {
			e.printStackTrace();
			rstore.close();
			openTextView("Favorileri silme işlemi gerçekleştirilemedi", "HATA", 1);
			return;
		}

		try {
			for (int i = 0; i < favorites.size(); i++) {
				rstore.deleteRecord(Integer.valueOf(((FavoriteEntry) favorites.elementAt(i)).key).intValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			rstore.close();
			openTextView("Tüm favorileri silme işlemi gerçekleştirilemedi", "HATA", 1);
			return;
		}
		rstore.close();
		showFavorites();
		showMessage("Favoriler silindi", 2);
	}

	/**
	 * The Hashtable is keyed by record id, and the favorites follow the table's enumeration order.
	 */
	private void loadFavorites() {
		Hashtable entries;
		RecordMapStore rstore = new RecordMapStore();
		entries = rstore.getFavoriteEntries();
		rstore.close();
		favorites = null;
		if (entries != null) {
			favorites = new Vector();
			Enumeration keys = entries.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				String idStr = key.toString();
				String serializedValue = entries.get(key).toString();
				String label = StringUtil.getField(serializedValue, 1, ';');
				String name = StringUtil.getField(serializedValue, 2, ';');
				short icon = Short.parseShort(StringUtil.getField(serializedValue, 3, ';'));
				int level = Integer.parseInt(StringUtil.getField(serializedValue, 4, ';'));
				int gridX = Integer.parseInt(StringUtil.getField(serializedValue, 5, ';'));
				int gridY = Integer.parseInt(StringUtil.getField(serializedValue, 6, ';'));
				int worldX = Integer.parseInt(StringUtil.getField(serializedValue, 7, ';'));
				int worldY = Integer.parseInt(StringUtil.getField(serializedValue, 8, ';'));
				FavoriteEntry fav = new FavoriteEntry(name, worldX, worldY, (short) 0, icon, (short) -1);
				fav.gridY = gridY;
				fav.gridX = gridX;
				fav.setLevel(level);
				fav.key = idStr;
				fav.label = label;
				favorites.addElement(fav);
			}

		}
	}

	/**
	 * Reloads favorites from the store so the list matches it; each link id is the record id.
	 */
	private void showFavorites() {

		currentForm = new ListScreen(this, "favorites", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(10);
		currentForm.addLabel("title", "FAVORİLERİM", -2, true, false);
		currentForm.addSpacer(10);
		loadFavorites();
		if (favorites != null) {
			currentForm.markStripeStart();
			for (int i = 0; i < favorites.size(); i++) {
				FavoriteEntry fav = (FavoriteEntry) favorites.elementAt(i);
				String num = String.valueOf(i + 1);
				String label = num + "- " + fav.label + ": " + fav.name;
				currentForm.addLink(fav.key, label, 10, true, false, fav.iconIndex, null);

			}
			currentForm.markStripeEnd();
			currentForm.selectFirstVisible();
		}
		mode = 1;

		currentForm.requestRedraw();
		needsRedraw = true;
	}

	public final void showEditFavorite(String key) {
		showEditFavoriteForm(key);
	}

	/**
	 * Builds the rename form; key must belong to a loaded favorite.
	 */
	private void showEditFavoriteForm(String key) {
		currentForm = new ListScreen(this, "editfavorite", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(10);
		currentForm.addLabel("title", "FAVORİ DÜZENLE", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(20);
		currentForm.addLabel("namelab", "Seçilen Favori: ", 15, true, false);
		currentForm.addLabel("favname", findFavoriteByKey(key).label, -4, false, false);
		currentForm.addSpacer(15);
		currentForm.addLabel("editlab", "Yeni İsim Giriniz: ", 15, true, false);
		currentForm.addTextField("newfavname", "", 15, Resources.screenWidth / 2, true, 0, 10);
		currentForm.addSpacer(25);
		currentForm.addLink("save", "KAYDET", -2, true, true, (short) -1, null);
		currentForm.selectFirstVisible();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	/**
	 * Finds the favorite by its current label, changes the label and rewrites its record with
	 * FavoriteEntry.serialize.
	 */
	public final void renameFavorite(String oldName, String newName) {
		// update record at key
		RecordMapStore rstore = new RecordMapStore();
		try {
			rstore.open();
		} catch (Exception e) {
			e.printStackTrace();
			rstore.close();
			openTextView("Favori düzenleme işlemi gerçekleştirilemedi", "HATA", 1);
			return;
		}
		try {
			FavoriteEntry favoriteEntry = findFavoriteByLabel(oldName);
			favoriteEntry.label = newName;
			int key = Integer.valueOf(favoriteEntry.key).intValue();
			String value = favoriteEntry.serialize();
			rstore.updateRecord(key, value);
		} catch (Exception e) {
			e.printStackTrace();
			rstore.close();
			openTextView("Favori düzenleme işlemi gerçekleştirilemedi", "HATA", 1);
			return;
		}
		rstore.close();
		showFavorites();
		showMessage("Favori düzenlendi", 2);

	}

	/**
	 * Looks a favorite up by record id.
	 */
	private FavoriteEntry findFavoriteByKey(String favoriteName) {
		for (int k = 0; k < favorites.size(); k++) {
			if (((FavoriteEntry) favorites.elementAt(k)).key.equals(favoriteName)) {
				return (FavoriteEntry) favorites.elementAt(k);
			}
		}
		return null;
	}

	/**
	 * Looks a favorite up by label; returns null when there are no favorites or no match.
	 */
	private FavoriteEntry findFavoriteByLabel(String label) {
		if (favorites == null) {
			return null;
		}
		for (int k = 0; k < favorites.size(); k++) {
			if (((FavoriteEntry) favorites.elementAt(k)).label.equals(label)) {
				return (FavoriteEntry) favorites.elementAt(k);
			}
		}
		return null;
	}

	/**
	 * Loads the favorite's level and cell and centres on its position. The key must belong to a
	 * loaded favorite.
	 */
	public final void goToFavorite(String key) {
		// Enumerate favorites to find matching key
		MapPoint favorite = null;
		for (int i = 0; i < favorites.size(); i++) {
			if (((FavoriteEntry) favorites.elementAt(i)).key.equals(key)) {
				favorite = (FavoriteEntry) favorites.elementAt(i);
				break;
			}
		}
		int level = favorite.level;
		int gridX;
		int gridY;
		int worldX;

		int worldY;

		gridX = favorite.gridX;
		gridY = favorite.gridY;
		worldX = favorite.getX();
		worldY = favorite.getY();

		if (level == 1) {
			initLevelOne(gridX, gridY);
		} else if (level == 2) {
			initLevelTwo(gridX, gridY);
		} else if (level == 3) {
			initLevelThree(gridX, gridY);
		}

		applyMapMode(MODE_MAP, true);
		centerOn(worldX, worldY);
		mode = 0;
		needsRedraw = true;
		formStack = null;
		currentForm = null;
		StringUtil.collectGarbage(10);
	}

	/**
	 * Fields 2 to 6 of the entry are read as level, row, column and cursor x and y, the order
	 * saveLastLocation writes them after its "L;" prefix. Returns false when nothing is stored.
	 */
	private boolean restoreLastLocation() {
		RecordMapStore rstore = new RecordMapStore();
		lastLocationData = rstore.getLastLocationEntry();
		rstore.close();
		if (lastLocationData != null) {
			int level = Integer.parseInt(StringUtil.getField(lastLocationData, 2, ';'));
			int y = Integer.parseInt(StringUtil.getField(lastLocationData, 3, ';'));
			int x = Integer.parseInt(StringUtil.getField(lastLocationData, 4, ';'));
			int pointX = Integer.parseInt(StringUtil.getField(lastLocationData, 5, ';'));
			int pointY = Integer.parseInt(StringUtil.getField(lastLocationData, 6, ';'));
			if (level == 1) { // Haritada Aç
				initLevelOne(1, 1);
			} else if (level == 2) {
				initLevelTwo(y, x);
			} else if (level == 3) {
				initLevelThree(y, x);
			}
			centerOn(pointX, pointY);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The text before the first ';' is the record id.
	 */
	private String getLastLocationId() {
		return lastLocationData.substring(0, lastLocationData.indexOf(";"));
	}

	/**
	 * Adds the record the first time and updates it after that; write errors are ignored.
	 */
	private void saveLastLocation() {
		RecordMapStore rstore = new RecordMapStore();
		try {
			rstore.open();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		int layer = mapData.level;
		int y;
		y = mapData.tileY;
		int x;
		x = mapData.tileX;
		int worldX = cursorX;
		int worldY = cursorY;
		String data = new StringBuffer("L;").append(layer).append(";").append(y).append(";").append(x).append(";").append(worldX).append(";").append(worldY).append(";").toString();
		if (lastLocationData == null) {
			try {
				rstore.addRecord(data);
			} catch (Exception e) {
			}
		} else {
			try {
				rstore.updateRecord(Integer.valueOf(getLastLocationId()).intValue(), data);
			} catch (Exception e) {
			}
		}
		rstore.close();

		return;
	}

	/**
	 * Turns taps into the key presses that the frame loop reads, by mode: -1 the checkbox and soft
	 * keys, 0 the bottom icons, direction pad, menus or a tap on the map, 3 option rows, 1 the
	 * form, and 2 the route options.
	 */
	public final void handlePress(int pressX, int pressY)
	{
		if(mode == -1)
		{
			if(askAlwaysRegion != null && askAlwaysRegion.contains(pressX, pressY))
			{
				// A tap on the checkbox acts as fire, which flips it.
				gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keyFire);
				return;
			}
			else
				hitTestButtons(pressX, pressY);
		}
		else if(mode == 0)
		{
			if(helpOpen)
			{
				hitTestButtons(pressX, pressY);
				return;
			}

			if(!tileScrollActive && !transitionActive)
			{
				if(!inMenu)
				{
					if(leftSoftKey != null && leftSoftKey.contains(pressX, pressY))
					{
						gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keySoftLeft);
						return;
					}
					if(rightSoftKey != null && rightSoftKey.contains(pressX, pressY))
					{
						gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keySoftRight);
						return;
					}
					if(directionButtons != null)
					{
						for(int i = 0; i < directionButtons.size(); i++)
						{
							if(((Region) directionButtons.elementAt(i)).contains(pressX, pressY))
							{
								// Holding a direction arrow keeps moving the cursor until the
								// release.
								directionHeld = true;
								if(i == 0)
									heldDirection = 2;
								if(i == 1)
									heldDirection = 8;
								if(i == 2)
									heldDirection = 4;
								if(i == 3)
									heldDirection = 6;
								updateScrollAnimation();
								updateCamera();
								return;
							}
						}

					}
					// A tap on the map switches to map browsing and moves the cursor to the tapped
					// pixel.
					if(mapData.browseMode == MODE_POINTS)
						applyMapMode(MODE_MAP, true);
					else
						applyMapMode(MODE_MAP, false);
					centerOn(pressX - mapX, pressY - mapY - headerHeight);
				}

				if((inMenu || inSubMenu) && menuStyle == 1)
				{
					// Soft key taps are checked first, then submenu rows, then main rows. A tap
					// anywhere else acts as the left soft key, which closes one menu level.
					if((inMenu || inSubMenu) && hitTestButtons(pressX, pressY));
					else
					{
						if(inSubMenu && subMenuRowRegions != null)
						{
							for(int i = 0; i < subMenuRowRegions.size(); i++)
							{
								if(((Region) subMenuRowRegions.elementAt(i)).contains(pressX, pressY))
								{
									subMenuCursor = i;
									gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keyFire);
									return;
								}
							}

						}
						if(inMenu && menuRowRegions != null)
						{
							for(int i = 0; i < menuRowRegions.size(); i++)
							{
								if(((Region) menuRowRegions.elementAt(i)).contains(pressX, pressY))
								{
									if(inSubMenu)
									{
										inSubMenu = false;
										subMenuRowRegions = null;
									}
									menuCursor = i;
									gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keyFire);
									return;
								}
							}

						}
						gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keySoftLeft);
						return;
					}
				}
			}
		}
		else if(mode == 3)
		{
			hitTestButtons(pressX, pressY);
			if(optionRowRegions == null)
				return;
			for(int i = 0; i < optionRowRegions.size(); i++)
			{
				// Tapping a row flips its value, the same as fire does.
				if(((Region) optionRowRegions.elementAt(i)).contains(pressX, pressY))
				{
					selectedOption = i;
					if(optionValues[selectedOption] == 0)
						optionValues[selectedOption] = 1;
					else
						optionValues[selectedOption] = 0;
					buildOptionRowRegions();
					needsRedraw = true;
					return;
				}
			}

		}
		else if(mode == 1)       // FORM mode
		{
			currentForm.pointerPressed(pressX, pressY);
		}
		else if(mode == 2)
		{
			// In mode 2, routeMenuRegions must not be null, because there is no null check here.
			for(int i = 0; i < routeMenuRegions.size(); i++)
			{
				if(((Region) routeMenuRegions.elementAt(i)).contains(pressX, pressY))
				{
					routeMenuCursor = i;
					gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keyFire);
					return;
				}
			}
		}
	}

	/**
	 * Forms get their own release. On the map, releasing stops a held arrow.
	 */
	public final void handleRelease(int releaseX, int releaseY)
	{
		if(mode == 1)
			currentForm.pointerReleased();
		else if(mode == 0)
		{
			directionHeld = false;
			if(!tileScrollActive && !transitionActive && !inMenu && !inSubMenu)
			{
				// Letting go of the map clears the held key unless the help screen or the loading
				// indicator is shown.
				if(helpOpen);
				else if(loadingVisible);
				else
					StringUtil.clearKey();
			}
		}
	}

	/**
	 * Maps softKeys entries by index to key presses: 0 the left soft key, 1 fire, 2 the right soft
	 * key. Null entries are skipped, and the result says whether one was hit.
	 */
	private boolean hitTestButtons(int pressX, int pressY)
	{
		if(softKeys != null)
		{
			for(int i = 0; i < softKeys.size(); i++)
			{
				if(softKeys.elementAt(i) != null)
				{
					if(((Region) softKeys.elementAt(i)).contains(pressX, pressY))
					{
						if(i == 0)//Left soft key
						{
							gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keySoftLeft);
							return true;
						}
						if(i == 1)//Center soft key
						{
							gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keyFire);
							return true;
						}
						if(i == 2)//Right soft key
						{
							gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keySoftRight);
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Builds the help index. The link ids are the topic names that openHelpTopic accepts.
	 */
	private void buildMainHelp()
	{
		currentForm = new ListScreen(this, "helpmain", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(5);
		currentForm.addLabel("title", "YARDIM", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(5);
		currentForm.addLink("about", "Hakk\u0131nda", 5, true, false, (short)-1, null);
		currentForm.addLink("oprshortcuts", "\u0130\u015flemler K\u0131sayollar\u0131", 5, true, false, (short)-1, null);
		currentForm.addLink("optshortcuts", "Se\u00e7enekler K\u0131sayollar\u0131", 5, true, false, (short)-1, null);
		currentForm.addLink("appimages", "Uygulama \u0130majlar\u0131 Katalo\u011fu", 5, true, false, (short)-1, null);
		currentForm.addSpacer(5);
		currentForm.addLabel("usage", "Genel Kullan\u0131m Bilgileri:", 5, true, false);
		currentForm.addLink("features", "Uygulama \u00d6zellikleri", 25, true, false, (short)-1, null);
		currentForm.addLink("menu", "Men\u00fc", 25, true, false, (short)-1, null);
		currentForm.addLink("connection", "Ba\u011flant\u0131", 25, true, false, (short)-1, null);
		currentForm.addLink("navigation", "Gezinme Modlar\u0131", 25, true, false, (short)-1, null);
		currentForm.addLink("zoom", "Yak\u0131nla\u015fma/Uzakla\u015fma", 25, true, false, (short)-1, null);
		currentForm.addLink("navigator", "Gezgin", 25, true, false, (short)-1, null);
		currentForm.addLink("scale", "\u00d6l\u00e7ek", 25, true, false, (short)-1, null);
		currentForm.addLink("favorites", "Favoriler", 25, true, false, (short)-1, null);
		currentForm.addLink("search", "Arama", 25, true, false, (short)-1, null);
		currentForm.addLink("nearsearch", "En Yak\u0131n Arama", 25, true, false, (short)-1, null);
		currentForm.addLink("pharmacy", "N\u00f6bet\u00e7i Eczane Arama", 25, true, false, (short)-1, null);
		currentForm.addLink("network", "Yol Tarifi", 25, true, false, (short)-1, null);
		currentForm.addLink("lbs", "Neredeyim", 25, true, false, (short)-1, null);
		currentForm.selectFirstVisible();
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	/**
	 * Pushes the current form, then builds the topic. Three topics are built in; the others are
	 * read from a resource named after the topic.
	 */
	public final void openHelpTopic(String topic, String title)
	{
		if(formStack == null)
			formStack = new java.util.Vector();
		formStack.addElement(currentForm);
		if(topic.equals("oprshortcuts"))
			buildShortcutsHelp();
		else if(topic.equals("optshortcuts"))
			buildOptionsHelp();
		else if(topic.equals("appimages"))
			buildAppImagesHelp();
		else
		{
			String s = StringUtil.readResource(new StringBuffer().append("/datas/help_").append(topic).append(".dat").toString());
			currentForm = new ListScreen(this, "helpdetail", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
			currentForm.addSpacer(5);
			currentForm.addLabel("title", title, -2, true, false);
			currentForm.itemAt(-1).selectable = true;
			currentForm.addSpacer(5);
			currentForm.addLabel("detail", s, 3, true, false);
		}
		mode = 1;
		currentForm.requestRedraw();
		needsRedraw = true;
	}

	/**
	 * Lists '*' with each digit 0 to 9 and its label.
	 */
	private void buildShortcutsHelp()
	{
		currentForm = new ListScreen(this, "helpdetail", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(5);
		currentForm.addLabel("title", "\u0130\u015flemler K\u0131sayollar\u0131", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(5);
		// This needs at least 10 entries in both digitImages and starShortcutLabels.
		for(int i = 0; i < 10; i++)
		{
			currentForm.addImage("sc1*", starImage, 10, true);
			currentForm.addImage("sc1num", digitImages[i], -4, false);
			currentForm.addLabel("sctext", starShortcutLabels[i], -4, false, false);
			currentForm.addSpacer(2);
		}

	}

	/**
	 * Lists the '#' shortcuts with their digits and labels.
	 */
	private void buildOptionsHelp()
	{
		currentForm = new ListScreen(this, "helpdetail", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(5);
		currentForm.addLabel("title", "Se\u00e7enekler K\u0131sayollar\u0131", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(5);

		// Only digitImages 2, 4, 5, 6 and 7 are used here, in that order, each paired with poundShortcutLabels
		// 0 to 4.
		for(int i = 0; i < 5; i++)
		{
			currentForm.addImage("sc1#", poundImage, 10, true);
			if(i == 0)
				currentForm.addImage("sc1num", digitImages[2], -4, false);
			if(i == 1)
				currentForm.addImage("sc1num", digitImages[4], -4, false);
			if(i == 2)
				currentForm.addImage("sc1num", digitImages[5], -4, false);
			if(i == 3)
				currentForm.addImage("sc1num", digitImages[6], -4, false);
			if(i == 4)
				currentForm.addImage("sc1num", digitImages[7], -4, false);
			currentForm.addLabel("sctext", poundShortcutLabels[i], -4, false, false);
			currentForm.addSpacer(2);
		}
	}

	private void buildAppImagesHelp()
	{
		currentForm = new ListScreen(this, "helpdetail", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
		currentForm.addSpacer(5);
		currentForm.addLabel("title", "Uygulama \u0130majlar\u0131", -2, true, false);
		currentForm.itemAt(-1).selectable = true;
		currentForm.addSpacer(5);
		currentForm.addImage("start", startPointImage, 5, true);
		currentForm.addLabel("startT", "Yol Tarifi ba\u015flang\u0131\u00e7 noktas\u0131", 25, false, false);
		currentForm.addImage("end", endPointImage, 5, true);
		currentForm.addLabel("endT", "Yol Tarifi biti\u015f noktas\u0131", 25, false, false);
		currentForm.addImage("mouse", mouseImage, 5, true);
		currentForm.addLabel("mouseT", "Harita Modu odak noktas\u0131", 25, false, false);
		currentForm.addImage("pointer", mouse2Image, 5, true);
		currentForm.addLabel("pointerT", "Noktalar Modu odak noktas\u0131", 25, false, false);
		currentForm.addImage("pinred", pinRedImage, 5, true);
		currentForm.addLabel("pinredT", "Se\u00e7ili arama sonucu", 25, false, false);
		currentForm.addImage("pinblue", pinBlueImage, 5, true);
		currentForm.addLabel("pinblueT", "Se\u00e7ili olmayan arama sonu\u00e7lar\u0131", 25, false, false);
		currentForm.addImage("search", searchIconSmall, 5, true);
		currentForm.addLabel("searchT", "Arama", 25, false, false);
		currentForm.addImage("detail", detailSmallImage, 5, true);
		currentForm.addLabel("detailT", "Detay", 25, false, false);
		currentForm.addImage("onmap", showOnMapSmallImage, 5, true);
		currentForm.addLabel("onmapT", "Se\u00e7ileni haritada g\u00f6sterme", 25, false, false);
		currentForm.addImage("options", settingsSmallImage, 5, true);
		currentForm.addLabel("optionsT", "Se\u00e7enekler", 25, false, false);
		currentForm.addImage("zoomin", zoomInImage, 5, true);
		currentForm.addLabel("zoominT", "Yak\u0131nla\u015fma", 25, false, false);
		currentForm.addImage("zoomout", zoomOutImage, 5, true);
		currentForm.addLabel("zoomoutT", "Uzakla\u015fma", 25, false, false);
		currentForm.addLabel("poititle", "\u00d6nemli Nokta imajlar\u0131", -2, true, false);
		// Point icons are loaded as /pois/POI_1.png onward, one per poiNames entry, with
		// default.png when one is missing.
		for(int i = 0; i < MapPoint.poiNames.length; i++)
		{
			Image image = StringUtil.loadImage(new StringBuffer().append("/pois/POI_").append(i + 1).append(".png").toString());
			if(image == null)
				image = StringUtil.loadImage("/pois/default.png");
			currentForm.addImage(new StringBuffer().append("poi").append(i).toString(), image, 5, true);
			currentForm.addLabel(new StringBuffer().append("poiT").append(i).toString(), MapPoint.poiNames[i], 25, false, false);
		}

	}

	/**
	 * Draws the wrapped last server reply over the whole screen; typing 9-0-7 turns it on and off.
	 */
	private void drawTextLines(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
		g.setColor(0xffffff);
		g.setFont(Resources.boldFont);
		// Lines are spaced by the font height plus 2 pixels, starting at y = 10.
		int h = Resources.boldFont.getHeight() + 2;
		for(int i = 0; i < responseLines.length; i++)
			g.drawString(responseLines[i], 1, 10 + i * h, Graphics.LEFT | Graphics.TOP);
	}
}
