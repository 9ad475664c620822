/*
 * Starts the MIDlet fresh on a touch phone and on a keypad phone, picks a screen size on the
 * set-up screen, and checks the size stored in RecordMapStore and the wait for state 700, where
 * the map opens at level 1. A restart then checks that the stored size is read back.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The first start: the set-up screen, the stored size, the splash and the map overview. */
public class StartTest
{
    @Test
    public void firstStartStoresTheModelSizeAndOpensTheOverview() throws Exception
    {
        Emulator.start();
        assertEquals(200, MapScreen.GameCanvas.currentState);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals(100, MapScreen.GameCanvas.currentState);
        assertEquals("240;320", new RecordMapStore().getResolutionEntry());
        // The state reaches 700 on its own; waitUntil polls it for up to 6 s.
        Emulator.waitUntil(MapScreen.GameCanvas.class, "currentState", "700", 6000);
        assertEquals(700, MapScreen.GameCanvas.currentState);
        MapScreen screen = Emulator.screen();
        assertEquals(1, screen.mapData.level);
        assertEquals(0, MapScreen.mode);
        assertTrue(screen.bottomBarHeight > 0);

        // a second start of the MIDlet reads the stored size and skips the set-up screen
        Emulator.midlet.destroyApp(true);
        Emulator.midlet.startApp();
        assertEquals(100, MapScreen.GameCanvas.currentState);
        assertEquals(240, Resources.screenWidth);
        Emulator.assertNoException();
    }

    @Test
    public void phonesWithoutTouchPickTheScreenSize() throws Exception
    {
        Emulator.start(Emulator.KEYPAD);
        assertEquals(200, MapScreen.GameCanvas.currentState);
        Emulator.press(Emulator.FIRE);
        assertEquals("176;208", new RecordMapStore().getResolutionEntry());
        Emulator.waitUntil(MapScreen.GameCanvas.class, "currentState", "700", 6000);
        assertEquals(700, MapScreen.GameCanvas.currentState);
        Emulator.assertNoException();
    }
}
