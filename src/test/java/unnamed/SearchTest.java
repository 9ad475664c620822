/*
 * Runs offline searches through the emulator with no map server: refused queries, street search
 * with district suggestions, nearby search by type, and text entry on a touch phone. Each test
 * opens a search form from the Arama menu and checks the dialog title, the results vector, the
 * highlighted map point or a field caption. Keypad starts type with the phone keys, while the
 * plain start edits fields in the system TextBox.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Offline searches and text entry, on a keypad phone and on a touch phone. */
public class SearchTest
{
    private MapScreen screen;

    /**
     * Both keypad tests open the form this way; the assert makes a wrong menu path fail here
     * rather than later.
     */
    private void openSearchForm() throws Exception
    {
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("Ara");
        assertEquals("searchform", Emulator.form().screenId);
    }

    @Test
    public void tooShortQueryAndUnknownDistrictAreRefused() throws Exception
    {
        screen = Emulator.startOnMap(Emulator.KEYPAD);
        openSearchForm();
        Emulator.type("KA");
        Emulator.chooseItem("search");
        // While the refusal message is up, mode stays at -1; Geri returns to mode 1 and the form.
        assertEquals(-1, MapScreen.mode);
        assertEquals("Arama alan\u0131 eksik", screen.dialogTitle);
        // the message offers only Geri: fire changes no option, the left soft key sends nothing
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_LEFT);
        // confirmGprs staying true shows that FIRE did not toggle the option as it does on the
        // GPRS dialog.
        assertTrue(screen.confirmGprs);
        assertEquals(-1, MapScreen.mode);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(1, MapScreen.mode);
        Emulator.chooseItem("isimtext");
        Emulator.type("D");
        Emulator.press(Emulator.DOWN);
        Emulator.type("XY");
        Emulator.press(Emulator.FIRE);
        Emulator.chooseItem("search");
        // The district XY matches none, which gives this title instead of a search.
        assertEquals("B\u00f6lge Bulunamad\u0131", screen.dialogTitle);
        // the form's menu opens on its first entry, though a longer one was left on its last
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, MapScreen.mode);
        Emulator.assertNoException();
    }

    @Test
    public void streetSearchListsMatchesAndShowsOneOnTheMap() throws Exception
    {
        screen = Emulator.startOnMap(Emulator.KEYPAD);
        openSearchForm();
        Emulator.type("MODA CADDES\u0130");
        // a typed letter too many is taken back with '#'
        Emulator.type("X");
        Emulator.press('#');
        assertEquals("MODA CADDES\u0130", Emulator.caption("isimtext"));
        Emulator.press(Emulator.DOWN);
        Emulator.type("MOD");
        // the district field suggests the districts that start with the typed letters
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // After MOD, DOWN and FIRE take the suggestion MODA into the district field.
        assertEquals("MODA", Emulator.caption("bolgeliste"));
        Emulator.chooseItem("search");
        assertEquals("foundpoi", Emulator.form().screenId);
        assertEquals(2, screen.results.size());
        MapPoint first = (MapPoint) screen.results.elementAt(0);
        assertEquals("MODA CD", first.name);
        Emulator.chooseItem("0");
        assertEquals(0, MapScreen.mode);
        assertEquals(3, screen.mapData.level);
        // Records carry the cell row in gridX and the column in gridY, so the opened level 3 cell
        // has tileY equal to gridX and tileX equal to gridY.
        assertEquals(first.gridX, screen.mapData.tileY);
        assertEquals(first.gridY, screen.mapData.tileX);
        // indexOf finds the map's own point with that name and position, which choosing the result
        // marked as highlighted.
        MapPoint marked = (MapPoint) screen.mapData.pois.elementAt(screen.mapData.indexOf("MODA CD", first.worldX, first.worldY));
        assertTrue(marked.highlighted);
        assertEquals(marked.getX(), Emulator.getInt(screen, "cursorX"));
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("Sonu\u00e7lara D\u00f6n");
        assertEquals("foundpoi", Emulator.form().screenId);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("Sonu\u00e7lar\u0131 Temizle");
        assertNull(screen.results);
        assertFalse(marked.highlighted);
        Emulator.assertNoException();
    }

    @Test
    public void nearbySearchListsThePointsOfTheChosenType() throws Exception
    {
        screen = Emulator.startOnStreets();
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("En Yak\u0131n..");
        assertEquals("neartomescreen", Emulator.form().screenId);
        Emulator.chooseItem("yakinpoiler");
        ((javax.microedition.lcdui.List) javax.microedition.lcdui.Display.getDisplay(Emulator.midlet).getCurrent()).setSelectedIndex(8, true);
        Emulator.command("cmdSelect");
        Emulator.chooseItem("search");
        assertEquals("foundpoi", Emulator.form().screenId);
        assertEquals("Eczane", screen.searchLabel);
        Vector results = screen.results;
        assertEquals(1, results.size());
        assertEquals("MERKEZ Eczane", ((MapPoint) results.elementAt(0)).name);
        // the results are cleared on a street cell that has no points of its own
        Emulator.chooseItem("0");
        Emulator.waitFor(1500);
        Emulator.keys("*1");
        Emulator.waitUntil(screen, "mapData.level", "2", 3000);
        // At level 2 each level 3 cell is 64 px wide, so a cursorX below 64 lies in the cell's
        // first level 3 column. Zooming in then lands on column 65, the first of level 2 column 9:
        // (9-1)*8+1.
        for (int i = 0; i < 60 && Emulator.getInt(screen, "cursorX") >= 64; i++)
            Emulator.press(Emulator.LEFT);
        Emulator.keys("*3");
        Emulator.waitFor(1500);
        assertEquals(65, screen.mapData.tileX);
        // That cell has no point list, so pois is null; clearing the results must still work
        // there.
        assertNull(screen.mapData.pois);
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("Sonu\u00e7lar\u0131 Temizle");
        assertNull(screen.results);
        Emulator.assertNoException();
    }

    @Test
    public void touchPhonesTypeInTheSystemTextBox() throws Exception
    {
        // Without KEYPAD the phone is taken as touch, so choosing a field opens the system
        // TextBox.
        screen = Emulator.startOnMap();
        openSearchForm();
        Emulator.chooseItem("isimtext");
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) javax.microedition.lcdui.Display.getDisplay(Emulator.midlet).getCurrent();
        box.setString("LALE");
        Emulator.command("cmdOk");
        assertEquals("LALE", Emulator.caption("isimtext"));
        Emulator.chooseItem("isimtext");
        ((javax.microedition.lcdui.TextBox) javax.microedition.lcdui.Display.getDisplay(Emulator.midlet).getCurrent()).setString("G\u00dcL");
        // cmdBack drops the typed GÜL and keeps the earlier LALE, whereas cmdOk copied the text
        // into the field.
        Emulator.command("cmdBack");
        assertEquals("LALE", Emulator.caption("isimtext"));
        Emulator.assertNoException();
    }
}
