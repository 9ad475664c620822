package unnamed;

import com.rennora.sehirrehberi.main.SehirRehberiMIDlet;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen
{
    public static final class GameCanvas extends javax.microedition.lcdui.Canvas implements Runnable
    {
        public Thread loaderThread;
        public SehirRehberiMIDlet midlet;
        public java.util.Hashtable props;
        public static boolean altLayout;
        public static boolean compactLayout;
        public static int frameCounter = 0;
        private static final int INIT_WAIT = 60;

        public MapScreen gameScreen;
        public static int currentState = 0;
        private static final int STATE_LOADING    = 100;
        private static final int STATE_SETTINGS   = 200;
        private static final int STATE_GAME       = 700;
        private static final int STATE_DOWNLOADING = -1;
        public static int keysDown;
        public static int keysHeld;
        public static int currentKey = 0;
        public static final int TAP_LEFT_SOFT = -6;
        public static final int TAP_RIGHT_SOFT = -7;
        public static int keyUp = -1;
        public static int keyDown = -2;
        public static int keyLeft = -3;
        public static int keyRight = -4;
        public static int keyFire = -5;
        public static int keySoftLeft = -6;
        public static int keySoftRight = -7;
        public static int keySoftMenu = -8;
        public Image loadingImage2;
        public long loadStartTime;
        public int backgroundColor;

        private Image loadingImage;
        public long loadingStart;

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
        private Region okButton;
        private Region leftArrowButton;
        private Region rightArrowButton;

        public GameCanvas(SehirRehberiMIDlet midlet)
        {
            this.midlet = midlet;
            setFullScreenMode(true);
            altLayout = false;
            compactLayout = false;
            loadProps();

            Resources.appName = midlet.getAppProperty("MIDlet-Version");
            RecordMapStore store = new RecordMapStore();
            String resolution = store.getStringEntry();
            store.close();
            // With no stored resolution, the first run goes to the selection screen (state 200).
            // Otherwise the saved size overrides the one that loadProps read from props.dat.
            if(resolution == null)
                setState(200); //display resolution selection screen.
            else
            {
                // The stored resolution has the form "width;height", for example "240;320" gives a
                // width of 240 and a height of 320. If the ';' is missing, indexOf returns -1 and
                // substring throws.
                int pos = resolution.indexOf(";");
                Resources.screenWidth = Integer.parseInt(resolution.substring(0, pos));
                Resources.screenHeight = Integer.parseInt(resolution.substring(pos + 1, resolution.length()));
                setState(STATE_LOADING);
            }
            // loadBackground runs after the screen size is final, so it sees either the stored
            // size or the one from props.
            Resources.loadBackground();
            clearKeys();
        }

        private void loadProps()
        {
            try
            {
                props = loadProperties("/datas/props.dat");
            }
            catch(Exception e)
            {
                // If props.dat fails to load, props stays null, and applyProps then throws on its
                // first props.get.
                e.printStackTrace();
            }
            applyProps();
        }

        public final void showNotify()
        {
        }

        private void applyProps()
        {
            // canvas_width and canvas_height must be present in props.dat. A missing key throws a
            // NullPointerException, and a value that is not a number throws NumberFormatException.
            Resources.screenWidth = Integer.parseInt(props.get("canvas_width").toString());

            Resources.screenHeight = Integer.parseInt(props.get("canvas_height").toString());

            if(midlet.getAppProperty("fc") != null)
            {
                try
                {
                    // The JAD attribute "fc" overrides the canvas height: -1 means use the real
                    // canvas height, and any other number is used as the height directly. A value
                    // that is not a number is ignored, and the height from props stays.
                    if(Integer.parseInt(midlet.getAppProperty("fc")) == -1)
                        Resources.screenHeight = this.getHeight();
                    else
                        Resources.screenHeight = Integer.parseInt(midlet.getAppProperty("fc"));
                }
                catch(Exception ee)
                {
                }
            }

            // This parses tb_type only so that a missing or non-numeric value fails here. The
            // result is thrown away.
            Integer.parseInt(props.get("tb_type").toString());

            this.hasPointerEvents();

            // "ga" turns on custom soft-key codes, which are read from "ga", "gb" and "fr". "gu"
            // turns on custom direction codes, read from "gu", "gd", "gl" and "gr".
            if(midlet.getAppProperty("ga") != null)
            {
                altLayout = true;
                System.out.println("using customized soft keys");
                readSoftKeyCodes();
            }
            if(midlet.getAppProperty("gu") != null)
            {
                compactLayout = true;
                System.out.println("using customized direction keys");
                readDirectionKeyCodes();
            }
        }

        private void restart()
        {
            setState(-1);
            clearKeys();
        }

        public final synchronized void start()
        {
            loaderThread = new Thread(this);
            loaderThread.start();
        }

        public final synchronized void stop()
        {
            loaderThread = null;
        }

        public final void run()
        {
            Thread currentThread = Thread.currentThread();
            try
            {
                // The loop ends once stop() clears loaderThread or start() replaces it. This way a
                // thread left over from an earlier start() exits on its next pass instead of
                // painting alongside the new one.
                while (loaderThread == currentThread)
                {
                    // Measure cycle time.
                    long startTime = System.currentTimeMillis();
                    // frameCounter wraps from 119 back to 0, so it always stays in the range
                    // 0..119.
                    if (++frameCounter%120 == 0)
                    {
                        frameCounter = 0;
                    }
                    repaint();
                    serviceRepaints();
                    // Sleep to maintain constant cycle time.
                    long elapsed = System.currentTimeMillis() - startTime;
                    // The loop aims at one frame per INIT_WAIT (60 ms), which is about 16 frames a
                    // second. If painting takes 60 ms or longer, the loop runs again at once
                    // without waiting.
                    if (elapsed < INIT_WAIT)
                    {
                        synchronized (this)
                        {
                            // This waits on the canvas monitor instead of calling Thread.sleep. As
                            // a result, a notify on this object can cut the wait short.
                            wait(INIT_WAIT - elapsed);
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
            }
        }

        private void setState(int p_state)
        {
            // The old state's resources are dropped before the new state's are loaded. This keeps
            // the two sets of images from being in memory at the same time.
            releaseResources();
            switch(p_state)
            {
            default:
                break;
            case STATE_DOWNLOADING:
                loadingImage2 = loadImage("/splash.png");
                loadStartTime = System.currentTimeMillis();
                // exit_back_color is read as hex without a prefix, for example "FF0000" gives
                // 0xFF0000. When it is absent, the background is black.
                if(props.get("exit_back_color") != null)
                    backgroundColor = Integer.parseInt(props.get("exit_back_color").toString(), 16);
                else
                    backgroundColor = 0x000000;
                break;
            case STATE_LOADING:
                loadingImage = loadImage("/splash.png");
                loadingStart = System.currentTimeMillis();
                break;
            case STATE_SETTINGS:
                // The same state 200 shows a model picker on touch screens and a resolution picker
                // otherwise. paint uses the same test to choose what to draw.
                if(this.hasPointerEvents())
                    this.initModelScreen();
                else
                    this.initResolutionScreen();
                break;
            case STATE_GAME:
                gameScreen = new MapScreen(this);
                break;
            }
            // currentState is changed only after setup is done, so the next releaseResources frees
            // the fields of the state being left.
            currentState = p_state;
        }

        private void releaseResources()
        {
            switch(currentState)
            {
            default:
                break;
            case STATE_DOWNLOADING:
                break;
            case STATE_LOADING:
                loadingImage = null;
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
            // Screens shorter than 200 pixels call System.gc() 5 times; taller ones call it 10
            // times.
            int n = Resources.screenHeight < 200 ? 5:10;
            for(int i = 0; i <  n; i++)//Do this 5 or 10 times
                System.gc();
            clearKeys();
        }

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
            case STATE_DOWNLOADING:
                this.drawDownloadProgress(g);
                break;
            }

            // On touch devices, the area below and to the right of the logical screen is filled
            // with a solid color. The fill sizes are fixed (480 wide, 640 tall, 148 deep) instead
            // of being taken from the canvas.
            if(this.hasPointerEvents())
            {
                g.setColor(0x238CD4);
                g.fillRect(0, Resources.screenHeight, 480, 148);
                g.fillRect(Resources.screenWidth, 0, 148, 640);
            }
        }

        private static int swapKeyState()
        {
            // This returns the keys pressed since the last call and then resets keysDown to what
            // is still held. A key that is held therefore keeps reporting as down on every call.
            int ret = keysDown;
            keysDown = keysHeld;
            return ret;
        }

        public final void keyPressed(int key)
        {
            currentKey = key;
            if(!isShown())
                return;
            if(key == keySoftLeft)
            {
                // Key bits are added, not OR-ed, so pressing the same soft key twice before a
                // release adds 512 twice and leaves keysDown above the single-bit value.
                // keyReleased lowers keysHeld by the same amounts and clamps it at zero.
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
                // Any key that is not a soft key or fire becomes the bit 1 << getGameAction(key);
                // for example UP (1) sets bit 2, and FIRE (8) would set 256. Unlike the branches
                // above, this one replaces keysDown instead of adding to it, so only one direction
                // is ever "just pressed" at a time.
                int key_Y = 1 << getGameAction(key);
                keysDown = key_Y;
                keysHeld += key_Y;
            }
        }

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
                // getGameAction returns 0 for keys with no game action, so releasing such a key
                // subtracts 1 << 0 = 1 from keysHeld.
                keysHeld -= 1 << action;
            }
            // A release can subtract a bit that was never added, for example after clearKeys or
            // after a press that happened while the canvas was hidden. The clamp stops keysHeld
            // from going negative.
            if(keysHeld < 0)
                keysHeld = 0;
            // Every release wipes all key state, including keys still held down, so holding two
            // keys at once is not tracked past the first release.
            clearKeys();
        }

        public final void keyRepeated(int key)
        {
            // Auto-repeat only counts in the game state while MapScreen.mode is 1. In every other
            // state or mode a held key fires once.
            if(currentState == STATE_GAME && gameScreen != null)
                if(MapScreen.mode == 1)
                    keyPressed(key);
        }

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

        private void readSoftKeyCodes()
        {
            try
            {
                // The codes are parsed one after another, so if a later one fails, the earlier
                // ones stay assigned and the rest keep their defaults.
                keySoftLeft = Integer.parseInt(midlet.getAppProperty("ga"));
                keySoftRight = Integer.parseInt(midlet.getAppProperty("gb"));
                keyFire = Integer.parseInt(midlet.getAppProperty("fr"));
            }
            catch(Exception e)
            {
                System.out.println("ERROR:-> Softkey codes problem in Jad");
            }
        }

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
    }

    public static int mode;
    public static int selectedIndex;
    public static int selectedIndex3;
    private ListScreen currentForm;
    private Vector formStack;
    private int mapX;
    private int mapY;
    public int bottomBarHeight = 0;
    private int headerHeight;
    public Image cursorImage;
    public Image cursorIcon;
    public Image arrowImage;
    public Image pinImage;
    public static Image arrowIcon;
    public static Image flagImageB;
    public Image arrowLeftImage;
    public Image arrowRightImage;
    public Image checkImage;
    private Image mouseIcon;
    private Image pointerIcon;
    public static Image cursorImage2;
    public static Image cursorImage3;
    private Image zoomInImage;
    private Image zoomOutImage;
    private Image searchImage;
    private Image optionsImage;
    public Image checkIcon;
    public Image splashImage;
    public Image tileImage;
    public Image frameImage;
    public static Image markerImage;
    private Image keyIcon;
    private Image bufferImage;
    private Image[] keyIcons;
    private Image pinBlueImage;
    private Image pinRedImage;

    private boolean needsRedraw;
    public boolean mapVisible;
    public GameCanvas gameCanvas;
    public GridPoint[] mapLayers;
    public int currentScreen;
    public MapLayer mapData;
    public String[] labels;
    public String currentLabel;
    public int scrollOffset;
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
    public int subBottom;
    public int hintLevel = 0;
    public int[] gridCells;
    public int lastTileX;
    public boolean hasLocation;
    public String[] longKeyLabels;
    public String[] menuValues;
    private boolean helpOpen;
    public int targetX;
    public int targetY;
    public boolean transitionActive;
    public int transitionWidth;
    private Region leftSoftKey;
    private Region rightSoftKey;
    private Region confirmButton;
    private java.util.Vector directionButtons;
    private boolean directionHeld;
    private int heldDirection;
    private java.util.Vector softKeys;
    private java.util.Vector tempVectorB;
    private java.util.Vector tempVectorC;
    private java.util.Vector optionRects;
    private java.util.Vector cachedSoftKeys;
    private String[] helpLines;

    public final void handlePress(int pressX, int pressY)
    {
        // Touches are sent to a handler based on the static mode: -1, 0, 3, 1 (form) and 2. Many
        // of the branches turn a tap into a synthetic keyPressed, so the key handling stays the
        // only place where input takes effect.
        if(mode == -1)
        {
            if(confirmButton != null && confirmButton.contains(pressX, pressY))
            {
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

            if(!mapVisible && !transitionActive)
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
                                directionHeld = true;
                                // The on-screen direction buttons are checked in the order up,
                                // down, left, right. They map to keypad codes 2, 8, 4 and 6, the
                                // same codes that mapGameAction uses.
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
                    // A tap on the map that hits no button switches to mode 1 and passes the tap
                    // point, moved into map coordinates by subtracting the map origin and the
                    // header height.
                    if(mapData.selectedIndex == 0)
                        applyMapMode(1, true);
                    else
                        applyMapMode(1, false);
                    setCursorAt(pressX - mapX, pressY - mapY - headerHeight);
                }

                if((inMenu || inSubMenu) && selectedIndex3 == 1)
                {
                    // When a soft-key button was hit, that handler has already run, so this branch
                    // does nothing more.
                    if((inMenu || inSubMenu) && hitTestButtons(pressX, pressY));
                    else
                    {
                        if(inSubMenu && tempVectorC != null)
                        {
                            for(int i = 0; i < tempVectorC.size(); i++)
                            {
                                if(((Region) tempVectorC.elementAt(i)).contains(pressX, pressY))
                                {
                                    subBottom = i;
                                    gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keyFire);
                                    return;
                                }
                            }

                        }
                        if(inMenu && tempVectorB != null)
                        {
                            for(int i = 0; i < tempVectorB.size(); i++)
                            {
                                if(((Region) tempVectorB.elementAt(i)).contains(pressX, pressY))
                                {
                                    // Choosing a top-level menu row closes any open submenu first,
                                    // so a stale submenu region list cannot catch a later tap.
                                    if(inSubMenu)
                                    {
                                        inSubMenu = false;
                                        tempVectorC = null;
                                    }
                                    menuCursor = i;
                                    gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keyFire);
                                    return;
                                }
                            }

                        }
                        // A tap inside the menu that hits no row or button is treated as a left
                        // soft key press.
                        gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keySoftLeft);
                        return;
                    }
                }
            }
        }
        else if(mode == 3)
        {
            hitTestButtons(pressX, pressY);
            if(cachedSoftKeys == null)
                return;
            for(int i = 0; i < cachedSoftKeys.size(); i++)
            {
                if(((Region) cachedSoftKeys.elementAt(i)).contains(pressX, pressY))
                {
                    lastTileX = i;
                    // Each tap toggles that cell between 0 and 1. Any nonzero value also turns
                    // back to 0.
                    if(gridCells[lastTileX] == 0)
                        gridCells[lastTileX] = 1;
                    else
                        gridCells[lastTileX] = 0;
                    refreshListFlags();
                    needsRedraw = true;
                    return;
                }
            }

        }
        else if(mode == 1)       // FORM mode
        {
            currentForm.handleTouch(pressX, pressY);
        }
        else if(mode == 2)
        {
            // In mode 2, optionRects must not be null, because there is no null check here.
            for(int i = 0; i < optionRects.size(); i++)
            {
                if(((Region) optionRects.elementAt(i)).contains(pressX, pressY))
                {
                    hintLevel = i;
                    gameCanvas.getSetupCanvas().keyPressed(GameCanvas.keyFire);
                    return;
                }
            }
        }
    }

    public final void handleRelease(int i, int j)
    {
        if(mode == 1)
            currentForm.releaseHeld();
        else if(mode == 0)
        {
            directionHeld = false;
            if(!mapVisible && !transitionActive && !inMenu && !inSubMenu)
            {
                // Letting go of the map releases the loader unless the help screen is open or a
                // location is set.
                if(helpOpen);
                else if(hasLocation);
                else
                    ResourceLoader.release();
            }
        }
    }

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
                        // A region's index in softKeys picks the key it sends: 0 is left soft, 1
                        // is fire, 2 is right soft. Null entries are skipped, so the positions
                        // stay fixed.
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
        currentForm.selectVisibleItem();
        mode = 1;
        currentForm.requestRedraw();
        needsRedraw = true;
    }

    public final void openHelpTopic(String p_name, String p_title)
    {
        if(formStack == null)
            formStack = new java.util.Vector();
        // The current form is pushed before it is replaced, so going back can restore it. The push
        // happens every time, even when currentForm is null.
        formStack.addElement(currentForm);
        if(p_name.equals("oprshortcuts"))
            buildShortcutsHelp();
        else if(p_name.equals("optshortcuts"))
            buildOptionsHelp();
        else if(p_name.equals("appimages"))
            buildAppImagesHelp();
        else
        {
            // For any other topic name, the page text is loaded from /datas/help_<name>.dat. For
            // example, "menu" loads /datas/help_menu.dat.
            String s = ResourceLoader.readResource(new StringBuffer().append("/datas/help_").append(p_name).append(".dat").toString());
            currentForm = new ListScreen(this, "helpdetail", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
            currentForm.addSpacer(5);
            currentForm.addLabel("title", p_title, -2, true, false);
            currentForm.itemAt(-1).selectable = true;
            currentForm.addSpacer(5);
            currentForm.addLabel("detail", s, 3, true, false);
        }
        mode = 1;
        currentForm.requestRedraw();
        needsRedraw = true;
    }

    private void buildShortcutsHelp()
    {
        currentForm = new ListScreen(this, "helpdetail", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
        currentForm.addSpacer(5);
        currentForm.addLabel("title", "\u0130\u015flemler K\u0131sayollar\u0131", -2, true, false);
        currentForm.itemAt(-1).selectable = true;
        currentForm.addSpacer(5);
        // This needs at least 10 entries in both keyIcons and longKeyLabels.
        for(int i = 0; i < 10; i++)
        {
            currentForm.addIcon("sc1*", bufferImage, 10, true);
            currentForm.addIcon("sc1num", keyIcons[i], -4, false);
            currentForm.addLabel("sctext", longKeyLabels[i], -4, false, false);
            currentForm.addSpacer(2);
        }

    }

    private void buildOptionsHelp()
    {
        currentForm = new ListScreen(this, "helpdetail", 0, 0, Resources.screenWidth, Resources.screenHeight - 0);
        currentForm.addSpacer(5);
        currentForm.addLabel("title", "Se\u00e7enekler K\u0131sayollar\u0131", -2, true, false);
        currentForm.itemAt(-1).selectable = true;
        currentForm.addSpacer(5);

        // Only keyIcons 2, 4, 5, 6 and 7 are used here, in that order, each paired with menuValues
        // 0 to 4.
        for(int i = 0; i < 5; i++)
        {
            currentForm.addIcon("sc1#", keyIcon, 10, true);
            if(i == 0)
                currentForm.addIcon("sc1num", keyIcons[2], -4, false);
            if(i == 1)
                currentForm.addIcon("sc1num", keyIcons[4], -4, false);
            if(i == 2)
                currentForm.addIcon("sc1num", keyIcons[5], -4, false);
            if(i == 3)
                currentForm.addIcon("sc1num", keyIcons[6], -4, false);
            if(i == 4)
                currentForm.addIcon("sc1num", keyIcons[7], -4, false);
            currentForm.addLabel("sctext", menuValues[i], -4, false, false);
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
        currentForm.addIcon("start", arrowIcon, 5, true);
        currentForm.addLabel("startT", "Yol Tarifi ba\u015flang\u0131\u00e7 noktas\u0131", 25, false, false);
        currentForm.addIcon("end", flagImageB, 5, true);
        currentForm.addLabel("endT", "Yol Tarifi biti\u015f noktas\u0131", 25, false, false);
        currentForm.addIcon("mouse", mouseIcon, 5, true);
        currentForm.addLabel("mouseT", "Harita Modu odak noktas\u0131", 25, false, false);
        currentForm.addIcon("pointer", pointerIcon, 5, true);
        currentForm.addLabel("pointerT", "Noktalar Modu odak noktas\u0131", 25, false, false);
        currentForm.addIcon("pinred", pinRedImage, 5, true);
        currentForm.addLabel("pinredT", "Se\u00e7ili arama sonucu", 25, false, false);
        currentForm.addIcon("pinblue", pinBlueImage, 5, true);
        currentForm.addLabel("pinblueT", "Se\u00e7ili olmayan arama sonu\u00e7lar\u0131", 25, false, false);
        currentForm.addIcon("search", searchImage, 5, true);
        currentForm.addLabel("searchT", "Arama", 25, false, false);
        currentForm.addIcon("detail", checkIcon, 5, true);
        currentForm.addLabel("detailT", "Detay", 25, false, false);
        currentForm.addIcon("onmap", splashImage, 5, true);
        currentForm.addLabel("onmapT", "Se\u00e7ileni haritada g\u00f6sterme", 25, false, false);
        currentForm.addIcon("options", optionsImage, 5, true);
        currentForm.addLabel("optionsT", "Se\u00e7enekler", 25, false, false);
        currentForm.addIcon("zoomin", zoomInImage, 5, true);
        currentForm.addLabel("zoominT", "Yak\u0131nla\u015fma", 25, false, false);
        currentForm.addIcon("zoomout", zoomOutImage, 5, true);
        currentForm.addLabel("zoomoutT", "Uzakla\u015fma", 25, false, false);
        currentForm.addLabel("poititle", "\u00d6nemli Nokta imajlar\u0131", -2, true, false);
        for(int i = 0; i < MapPoint.poiNames.length; i++)
        {
            // POI icons are numbered from 1, so poiNames[i] uses POI_<i+1>.png. If that file fails
            // to load, the shared default icon is used.
            Image image = ResourceLoader.loadImage(new StringBuffer().append("/pois/POI_").append(i + 1).append(".png").toString());
            if(image == null)
                image = ResourceLoader.loadImage("/pois/default.png");
            currentForm.addIcon(new StringBuffer().append("poi").append(i).toString(), image, 5, true);
            currentForm.addLabel(new StringBuffer().append("poiT").append(i).toString(), MapPoint.poiNames[i], 25, false, false);
        }

    }

    private void drawTextLines(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, Resources.screenWidth, Resources.screenHeight);
        g.setColor(0xffffff);
        g.setFont(Resources.boldFont);
        // Lines are spaced by the font height plus 2 pixels, starting at y = 10. The value 20 is
        // TOP|LEFT anchoring.
        int h = Resources.boldFont.getHeight() + 2;
        for(int i = 0; i < helpLines.length; i++)
            g.drawString(helpLines[i], 1, 10 + i * h, 20);
    }

}
