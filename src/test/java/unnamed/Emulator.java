package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;

import com.rennora.sehirrehberi.main.SehirRehberiMIDlet;

/**
 * Starts the MIDlet in MicroEmulator's headless host and drives it as a user does: key presses
 * and taps on the GameCanvas, with the MIDlet's own frame loop running between them.
 */
public final class Emulator
{
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static SehirRehberiMIDlet midlet;

    /** Everything printed to System.err since the start, where the host prints uncaught exceptions. */
    public static final java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();

    /** Starts the MIDlet; extra host arguments (such as --device) come first. */
    public static void start(String[] hostArgs) throws Exception
    {
        // Stops the previous run's frame loop, so two loops never drive the shared static state.
        if (midlet != null && midlet.canvas != null)
            midlet.canvas.stop();
        // Cleared so that the wait below sees only the newly started MIDlet.
        midlet = null;
        final java.io.PrintStream err = System.err;
        errors.reset();
        // Tees System.err: errors keeps a copy for assertNoException while the text still reaches
        // the console.
        System.setErr(new java.io.PrintStream(new java.io.OutputStream()
        {
            public void write(int b)
            {
                errors.write(b);
                err.write(b);
            }
        }, true));
        String[] args = new String[hostArgs.length + 4];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        // Loads the MIDlet through the test's own class loader, so the static fields the tests
        // read are the ones the MIDlet uses.
        args[hostArgs.length] = "--usesystemclassloader";
        args[hostArgs.length + 1] = "--propertiesjad";
        args[hostArgs.length + 2] = "target/sehirrehberi.jad";
        // The MIDlet class name must come last, after all host options.
        args[hostArgs.length + 3] = SehirRehberiMIDlet.class.getName();
        org.microemu.app.Headless.main(args);
        // Waits up to 100 × 50 ms = 5 s for the host to publish the MIDlet. midlet stays null if
        // it never does.
        for (int i = 0; i < 100 && (midlet = (SehirRehberiMIDlet) MIDletBridge.getCurrentMIDlet()) == null; i++)
            Thread.sleep(50);
        waitFor(300);
    }

    public static void start() throws Exception
    {
        start(new String[0]);
    }

    /** The MicroEmulator phone without a touch screen (a test resource beside the default one). */
    public static final String[] KEYPAD = {"--device", "org/microemu/device/default/keypad.xml"};

    /** Starts the MIDlet and passes the set-up screen, so the map screen is showing. */
    public static MapScreen startOnMap() throws Exception
    {
        return startOnMap(new String[0]);
    }

    public static MapScreen startOnMap(String[] hostArgs) throws Exception
    {
        start(hostArgs);
        // Fire is pressed only when the canvas is in state 200. The loop then waits up to 5 s for
        // state 700.
        if (MapScreen.GameCanvas.currentState == 200)
            press(FIRE);
        for (int i = 0; i < 100 && MapScreen.GameCanvas.currentState != 700; i++)
            Thread.sleep(50);
        waitFor(300);
        return screen();
    }

    /** Fails when an exception was printed since the start. */
    public static void assertNoException()
    {
        String text = errors.toString();
        if (text.indexOf("Exception") != -1)
            throw new AssertionError("exception printed: " + text);
    }

    /** Starts on the map and zooms in twice, from the overview to the streets of cell 45,67. */
    public static MapScreen startOnStreets() throws Exception
    {
        MapScreen screen = startOnMap();
        keys("*3");
        waitFor(1500);
        keys("*3");
        waitFor(1500);
        return screen;
    }

    public static MapScreen.GameCanvas canvas()
    {
        return midlet.canvas;
    }

    public static MapScreen screen()
    {
        return midlet.canvas.gameScreen;
    }

    public static void waitFor(long ms) throws InterruptedException
    {
        Thread.sleep(ms);
    }

    /** Presses and releases a key, holding it for a few frames. */
    public static void press(int key) throws InterruptedException
    {
        // The check below counts frames modulo 120, so a start at frame 119 and a reading of 1
        // already count as 2 frames. It gives up after 40 × 50 ms = 2 s.
        int frame = MapScreen.GameCanvas.frameCounter;
        canvas().keyPressed(key);
        Thread.sleep(150);
        // a release wipes the key, so it waits for a frame to begin and end after the press
        for (int i = 0; i < 40 && (MapScreen.GameCanvas.frameCounter - frame + 120) % 120 < 2; i++)
            Thread.sleep(50);
        canvas().keyReleased(key);
        Thread.sleep(150);
    }

    /** Types the keys of a string: digits, '*' and '#'. */
    public static void keys(String keys) throws InterruptedException
    {
        for (int i = 0; i < keys.length(); i++)
            press(keys.charAt(i));
    }

    /** Holds a key down for the given time, as the frame loop repeats its action. */
    public static void hold(int key, long ms) throws InterruptedException
    {
        canvas().keyPressed(key);
        Thread.sleep(ms);
        canvas().keyReleased(key);
        Thread.sleep(150);
    }

    /** Types text into the focused field by multi-tap on the number keys. */
    public static void type(String text) throws Exception
    {
        // Row r of the table is key '1' + r, and row 9 is key '0'. A letter at position p needs p
        // + 1 presses. Every character must be in the table, or the search runs past the last row.
        char[][] table = new TextInput(1, 1, "", "").charTable;
        int last = -1;
        for (int i = 0; i < text.length(); i++)
        {
            int row = 0, pos = -1;
            for (; pos == -1; row++)
                for (int j = 0; j < table[row].length; j++)
                    if (table[row][j] == text.charAt(i))
                        pos = j;
            // Undoes the row++ that ran once more after the match.
            row--;
            if (row == last)
                waitFor(1200);
            for (int j = 0; j <= pos; j++)
                press(row == 9 ? '0' : (char) ('1' + row));
            last = row;
        }
        // Lets the last letter be taken before returning.
        waitFor(1200);
    }

    /** Writes text into a field of the list screen through the touch phone's system TextBox. */
    public static void enter(String field, String text) throws Exception
    {
        // chooseItem must leave a TextBox as the current screen, or the cast below fails.
        chooseItem(field);
        ((javax.microedition.lcdui.TextBox) javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent()).setString(text);
        command("cmdOk");
    }

    /** Opens the list screen's menu and runs the entry with this label. */
    public static void chooseFormMenu(String label) throws Exception
    {
        press(SOFT_LEFT);
        int index = indexOf((java.util.Vector) get(form(), "menuItems"), label);
        // Only DOWN is pressed, at most 20 times, and fire is pressed even if the entry was never
        // reached.
        for (int i = 0; i < 20 && ((Integer) get(form(), "selectedMenu")).intValue() != index; i++)
            press(DOWN);
        press(FIRE);
    }

    /** Runs a command of the system screen (TextBox or List) that a list screen opened. */
    public static void command(String name) throws Exception
    {
        // The named ListScreen field must be a static Command. It goes straight to commandAction
        // with the screen currently shown.
        java.lang.reflect.Field f = ListScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        javax.microedition.lcdui.Displayable shown = javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
        form().commandAction((javax.microedition.lcdui.Command) f.get(null), shown);
        waitFor(200);
    }

    public static void tap(int x, int y) throws InterruptedException
    {
        canvas().pointerPressed(x, y);
        Thread.sleep(150);
        canvas().pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** Opens the main menu (when closed) and runs the entry with this label. */
    public static void chooseMenu(String label) throws Exception
    {
        MapScreen screen = screen();
        // The menu is opened only when it is closed, because a second left soft key press would
        // act inside the open menu.
        if (!((Boolean) get(screen, "inMenu")).booleanValue())
        {
            press(SOFT_LEFT);
            // waitUntil compares field values as text, so the value to match is written as "true".
            waitUntil(screen, "inMenu", "true", 2000);
        }
        int index = indexOf(screen.menuItems, label);
        // Only DOWN is pressed, at most 20 times, and fire is pressed even if the entry was never
        // reached.
        for (int i = 0; i < 20 && screen.menuCursor != index; i++)
            press(DOWN);
        press(FIRE);
    }

    /** Runs the entry of the open submenu with this label. */
    public static void chooseSubMenu(String label) throws Exception
    {
        MapScreen screen = screen();
        int index = indexOf(screen.subMenuItems, label);
        for (int i = 0; i < 20 && ((Integer) get(screen, "subMenuCursor")).intValue() != index; i++)
            press(DOWN);
        press(FIRE);
    }

    public static int indexOf(java.util.Vector items, String label)
    {
        for (int i = 0; i < items.size(); i++)
            if (((ItemInfo) items.elementAt(i)).label.equals(label))
                return i;
        // A label that is not in the menu fails the test at once instead of choosing a wrong
        // entry.
        throw new AssertionError("no entry " + label);
    }

    /** The labels of a menu's entries. */
    public static String labels(java.util.Vector items)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
            sb.append(i == 0 ? "" : ",").append(((ItemInfo) items.elementAt(i)).label);
        return sb.toString();
    }

    /** The list screen on show. */
    public static ListScreen form() throws Exception
    {
        return (ListScreen) get(screen(), "currentForm");
    }

    /** The caption of the list screen's item with this title. */
    public static String caption(String title) throws Exception
    {
        java.util.Vector items = (java.util.Vector) get(form(), "items");
        for (int i = 0; i < items.size(); i++)
            if (title.equals(((Widget) items.elementAt(i)).title))
                return ((Widget) items.elementAt(i)).caption;
        return null;
    }

    /** Moves the list screen's focus to the item with this title and presses fire. */
    public static void chooseItem(String title) throws Exception
    {
        java.util.Vector items = (java.util.Vector) get(form(), "items");
        int target = 0;
        // The title must be among the items, or this loop runs past the end of the Vector.
        while (!title.equals(((Widget) items.elementAt(target)).title))
            target++;
        for (int i = 0; i < 40; i++)
        {
            // The selection is read again after every press, with at most 40 presses.
            int selected = ((Integer) invoke(form(), "selectedIndex")).intValue();
            if (selected == target)
                break;
            press(selected < target ? DOWN : UP);
        }
        press(FIRE);
    }

    public static Object invoke(Object target, String method) throws Exception
    {
        // Finds only parameterless methods declared on the object's own class, not inherited ones.
        java.lang.reflect.Method m = target.getClass().getDeclaredMethod(method, new Class[0]);
        m.setAccessible(true);
        return m.invoke(target, new Object[0]);
    }

    private static Process server;

    public static String freePort() throws Exception
    {
        // Port 0 lets the system pick a free port. The socket is closed so the server can bind
        // that port.
        java.net.ServerSocket s = new java.net.ServerSocket(0);
        String port = String.valueOf(s.getLocalPort());
        s.close();
        return port;
    }

    /** Starts the map server stand-in on a free loopback port and points the JVM's proxy at it. */
    public static String startMapServer() throws Exception
    {
        String port = freePort();
        server = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java", "stubs/MapServer.java", port})
                .inheritIO().start();
        // Polls up to 100 × 200 ms = 20 s until the port accepts a connection, so the first
        // request finds the server listening.
        for (int i = 0; i < 100; i++)
        {
            try
            {
                new java.net.Socket("127.0.0.1", Integer.parseInt(port)).close();
                break;
            }
            catch (java.io.IOException e)
            {
                Thread.sleep(200);
            }
        }
        // java.net HTTP connections in this JVM now go through the server on this port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return port;
    }

    public static void stopMapServer()
    {
        // Call only after startMapServer, since server is set there.
        server.destroy();
    }

    /** Answers the GPRS dialog with Bağlan and waits for the reply to be handled. */
    public static void connect() throws Exception
    {
        if (MapScreen.mode != -1)
            throw new AssertionError("no GPRS dialog");
        press(SOFT_LEFT);
        // Waits up to 10 s for the screen's connection field to become null.
        for (int i = 0; i < 100 && get(screen(), "connection") != null; i++)
            waitFor(100);
        waitFor(300);
    }

    /** A field of the screen (or of any object, or a static one of a class), private ones included; "a.b" follows a path. */
    public static Object get(Object target, String name) throws Exception
    {
        int dot = name.indexOf('.');
        // A null target gives null, so a path through a null field yields null instead of failing.
        // For example, "a.b" reads b of field a.
        if (target == null)
            return null;
        if (dot != -1)
            return get(get(target, name.substring(0, dot)), name.substring(dot + 1));
        Class c = target instanceof Class ? (Class) target : target.getClass();
        // Walks up the superclasses until the field is found. A Class target reads a static field.
        while (c != null)
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            }
            catch (NoSuchFieldException e)
            {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits, up to ms, until a field shows the value (as text); the frame loop runs meanwhile. */
    public static void waitUntil(Object target, String name, String value, long ms) throws Exception
    {
        // Returns silently on timeout, so the caller has to assert the value afterwards.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
            if (value.equals(String.valueOf(get(target, name))))
                return;
    }

    /** Holds a key down until a field shows the value, or for ms at the most. */
    public static void holdUntil(int key, Object target, String name, String value, long ms) throws Exception
    {
        canvas().keyPressed(key);
        waitUntil(target, name, value, ms);
        canvas().keyReleased(key);
        Thread.sleep(150);
    }

    public static int getInt(Object target, String name) throws Exception
    {
        // The field must hold an int. Reflection hands it back boxed as an Integer.
        return ((Integer) get(target, name)).intValue();
    }
}
