/*
 * Runs the MIDlet in the emulator to check two things: leaving it stores the map position as one
 * location record that the next start reopens, and the host's pauseApp, startApp and destroyApp
 * calls keep the same canvas and stop its frame loop. ownHome runs once before every test and
 * gives the file-backed record stores a fresh home folder. locationRecords reads the store
 * directly, so the test checks what was written and not only what the screen shows.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Exit, the next start, and the host's pause, start and destroy calls. */
public class ExitTest
{
    /** Record stores kept in files, in a folder of this test's own. */
    private static final String[] FILE_RMS = {"--rms", "file"};

    @BeforeClass
    public static void ownHome() throws Exception
    {
        // createTempFile reserves a unique name; deleting the file and making a folder under that
        // name leaves an empty directory for user.home to point at.
        File home = File.createTempFile("home", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
    }

    private static int locationRecords() throws Exception
    {
        // Opening with create set to true gives a count of 0 on a missing store instead of an
        // exception.
        RecordStore store = RecordStore.openRecordStore("maprec", true);
        int count = 0;
        javax.microedition.rms.RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement())
            if (new String(records.nextRecord(), "UTF-8").startsWith("L;"))
                count++;
        store.closeRecordStore();
        return count;
    }

    private static void exitByShortcut() throws Exception
    {
        // The shortcut sets currentState to -1 at once, while the MIDlet clears its canvas field
        // only when the exit has finished.
        Emulator.keys("*0");
        assertEquals(-1, MapScreen.GameCanvas.currentState);
        // waitUntil returns quietly on timeout, so the assertNull below is what fails if the exit
        // hangs.
        Emulator.waitUntil(Emulator.midlet, "canvas", "null", 8000);
        assertNull(Emulator.midlet.canvas);
    }

    @Test
    public void exitStoresThePositionThatTheNextStartOpens() throws Exception
    {
        MapScreen screen = Emulator.startOnMap(FILE_RMS);
        Emulator.keys("*3");
        Emulator.waitFor(1500);
        // Moving the cursor after the zoom makes the stored cursor differ from the starting one.
        Emulator.press(Emulator.RIGHT);
        int x = Emulator.getInt(screen, "cursorX");
        int y = Emulator.getInt(screen, "cursorY");
        exitByShortcut();
        // The record ends with the level, the cell numbers and the cursor read just before the
        // exit.
        assertTrue(new RecordMapStore().getLastLocationEntry().endsWith(";2;6;9;" + x + ";" + y + ";"));

        // The same file stores are read again, so the map opens at level 2, cell 6,9, with the
        // same cursorX.
        screen = Emulator.startOnMap(FILE_RMS);
        assertEquals(2, screen.mapData.level);
        assertEquals(6, screen.mapData.tileY);
        assertEquals(9, screen.mapData.tileX);
        assertEquals(x, Emulator.getInt(screen, "cursorX"));
        Emulator.chooseMenu("\u00c7\u0131k\u0131\u015f");
        Emulator.waitUntil(Emulator.midlet, "canvas", "null", 8000);
        // After a second exit through the menu there is still one location record, so an exit
        // replaces the old record rather than adding one.
        assertEquals(1, locationRecords());
        Emulator.assertNoException();
    }

    @Test
    public void pauseAndStartAgainKeepTheCanvasAndDestroyStopsItsLoop() throws Exception
    {
        Emulator.startOnMap();
        MapScreen.GameCanvas canvas = Emulator.canvas();
        // After pause and start the canvas is the same object, and the zoom still works, so the
        // frame loop kept running.
        Emulator.midlet.pauseApp();
        Emulator.midlet.startApp();
        assertSame(canvas, Emulator.canvas());
        Emulator.keys("*3");
        Emulator.waitFor(1500);
        assertEquals(2, Emulator.screen().mapData.level);
        Emulator.midlet.destroyApp(true);
        Emulator.waitFor(200);
        // The frame counter read 200 ms after destroyApp must not move in the next 500 ms, which
        // shows the loop has stopped.
        int frame = MapScreen.GameCanvas.frameCounter;
        Emulator.waitFor(500);
        assertEquals(frame, MapScreen.GameCanvas.frameCounter);
        Emulator.assertNoException();
        // destroyApp was called by the test, so notifyDestroyed tells the host that the MIDlet has
        // ended.
        Emulator.midlet.notifyDestroyed();
    }
}
