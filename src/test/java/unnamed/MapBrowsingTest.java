/*
 * Drives the map with keys and taps from the overview where each test starts. It checks cursor
 * moves, that "909" toggles coordinates, that "*3" zooms in and "*1" zooms out, that walking past
 * a cell's edge loads the neighbour or shows a no-data message, and that points mode steps between
 * points. The asserts read level, tileX and tileY from mapData, so the zoom path can be traced by
 * its numbers: level 2 is cell tileX 9, tileY 6, and level 3 is cell 67,45.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Browsing the map: cursor, zoom, neighbouring cells and points mode. */
public class MapBrowsingTest
{
    private MapScreen screen;

    @Before
    public void startOnOverview() throws Exception
    {
        screen = Emulator.startOnMap();
    }

    private void zoomIn() throws Exception
    {
        Emulator.keys("*3");
        // The pause gives the new cell time to load before the caller reads mapData.
        Emulator.waitFor(600);
    }

    @Test
    public void directionKeysMoveTheCursorAndNineZeroNineTogglesCoordinates() throws Exception
    {
        int x = Emulator.getInt(screen, "cursorX");
        int y = Emulator.getInt(screen, "cursorY");
        // Each press waits for a frame, so the cursor has moved before it is read again.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        assertTrue(Emulator.getInt(screen, "cursorX") > x);
        assertTrue(Emulator.getInt(screen, "cursorY") > y);
        boolean shown = ((Boolean) Emulator.get(screen, "showCoordinates")).booleanValue();
        Emulator.keys("909");
        // The result is compared with the value read before, so the test holds whichever way the
        // flag started.
        assertEquals(!shown, ((Boolean) Emulator.get(screen, "showCoordinates")).booleanValue());
        Emulator.assertNoException();
    }

    @Test
    public void zoomsInTwiceToTheStreetsAndOutToTheSameArea() throws Exception
    {
        zoomIn();
        assertEquals(2, screen.mapData.level);
        assertEquals(6, screen.mapData.tileY);
        assertEquals(9, screen.mapData.tileX);
        zoomIn();
        assertEquals(3, screen.mapData.level);
        assertEquals(45, screen.mapData.tileY);
        assertEquals(67, screen.mapData.tileX);
        // At level 3 the cell carries street paths and points, which the overview levels are not
        // checked for.
        assertTrue(screen.mapData.paths.length > 0);
        assertTrue(screen.mapData.pois.size() > 0);
        Emulator.keys("*1");
        Emulator.waitFor(300);
        assertEquals(2, screen.mapData.level);
        assertEquals(6, screen.mapData.tileY);
        assertEquals(9, screen.mapData.tileX);
        // the cursor comes back over the level 3 cell it left: column 67 is the third of the cell
        assertEquals(2, Emulator.getInt(screen, "cursorX") / 64);
        Emulator.assertNoException();
    }

    @Test
    public void walkingPastTheEdgeLoadsTheNeighbourOrSaysThereIsNoData() throws Exception
    {
        zoomIn();
        zoomIn();
        // RIGHT is held until tileX reads 68, which means the cursor crossed the right edge into
        // the next cell.
        Emulator.holdUntil(Emulator.RIGHT, screen, "mapData.tileX", "68", 6000);
        Emulator.waitFor(1000);
        assertEquals(68, screen.mapData.tileX);
        // After the crossing the cursor re-enters near the left side of the new cell, below x 100.
        assertTrue(Emulator.getInt(screen, "cursorX") < 100);
        Emulator.keys("*1");
        // Back at level 2, LEFT is held for up to 9 s until the message shows; the cell stays 9,
        // so no neighbour was loaded.
        Emulator.holdUntil(Emulator.LEFT, screen, "messageVisible", "true", 9000);
        assertEquals("\u0130stedi\u011finiz b\u00f6lgenin verisi mevcut de\u011fil", Emulator.get(screen, "messageText"));
        assertEquals(9, screen.mapData.tileX);
        assertEquals(2, screen.mapData.level);
        Emulator.assertNoException();
    }

    @Test
    public void pointsModeStepsFromPointToPoint() throws Exception
    {
        zoomIn();
        zoomIn();
        Emulator.keys("#2");
        // browseMode 0 is points mode and 1 is map mode, as the asserts before and after the tap
        // show.
        assertEquals(0, screen.mapData.browseMode);
        MapPoint first = screen.mapData.getCursorPoi();
        Emulator.press(Emulator.RIGHT);
        // assertNotSame compares identity, so the step must land on a different point object.
        assertNotSame(first, screen.mapData.getCursorPoi());
        // Twelve more steps run out of points to the right in this cell, which brings up the
        // message checked below.
        for (int i = 0; i < 12; i++)
            Emulator.press(Emulator.RIGHT);
        assertEquals("Se\u00e7ti\u011finiz y\u00f6nde bulundu\u011funuz b\u00f6lgeye ait \u00f6nemli nokta kalmad\u0131", Emulator.get(screen, "messageText"));
        // a tap on the map goes back to map mode at the tapped point
        Emulator.tap(100, 100);
        assertEquals(1, screen.mapData.browseMode);
        Emulator.assertNoException();
    }
}
