/*
 * Checks favourites from the street level (level 3, cell 45,67) where each test starts. It covers
 * adding through the add form, refusing an empty or taken name, listing, opening one on the map,
 * renaming, deleting one or all, and reloading after destroyApp and startApp. stored reads the
 * records from RecordMapStore, so the asserts check what was saved. addFavorite requires the add
 * form to be showing; it writes the name through the touch TextBox and presses the form's save
 * item.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** Favourites: adding, listing, opening, renaming, deleting, and keeping them over a restart. */
public class FavoritesTest
{
    private MapScreen screen;

    @Before
    public void startOnStreets() throws Exception
    {
        screen = Emulator.startOnStreets();
    }

    private static Hashtable stored()
    {
        Hashtable entries = new RecordMapStore().getFavoriteEntries();
        // A null result, seen when nothing is stored, becomes an empty table, so size() reads 0
        // instead of throwing.
        return entries == null ? new Hashtable() : entries;
    }

    private void addFavorite(String name) throws Exception
    {
        assertEquals("addfav", Emulator.form().screenId);
        Emulator.enter("favname", name);
        Emulator.chooseItem("save");
    }

    @Test
    public void addsThePointUnderTheCursorAndRefusesEmptyOrUsedNames() throws Exception
    {
        // "#2" switches to points mode so the cursor sits on a map point, and "*4" opens the add
        // form for that point.
        Emulator.keys("#2");
        MapPoint point = screen.mapData.getCursorPoi();
        Emulator.keys("*4");
        // Saving with the name field still empty must bring up a dialog rather than store a
        // record; SOFT_RIGHT closes it.
        Emulator.chooseItem("save");
        assertEquals("\u0130sim alan\u0131 eksik", screen.dialogTitle);
        Emulator.press(Emulator.SOFT_RIGHT);
        addFavorite("EV");
        assertEquals("favorites", Emulator.form().screenId);
        // Only one record exists, so the first element is it: the name, the point's name and icon
        // index, level 3 and cell 45,67.
        String record = (String) stored().elements().nextElement();
        assertTrue(record, record.startsWith("EV;" + point.name + ";" + point.iconIndex + ";3;45;67;"));
        // in map mode the map point at the cursor is kept
        Emulator.press(Emulator.SOFT_RIGHT);
        // "#2" again returns to map mode, so this favourite is taken at the cursor position and
        // not at a point.
        Emulator.keys("#2");
        Emulator.chooseMenu("Favorilerim");
        Emulator.chooseSubMenu("Favorilerime Ekle");
        addFavorite("EV");
        // A second "EV" is refused with a dialog and nothing is stored.
        assertEquals("Kay\u0131tl\u0131 Favori Hatas\u0131", screen.dialogTitle);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.enter("favname", "\u0130\u015e");
        Emulator.chooseItem("save");
        assertEquals(2, stored().size());
        // With a different name the map-mode favourite is saved, with icon index -3 and the
        // cursor's x and y.
        assertTrue(stored().contains("\u0130\u015e;Harita Noktas\u0131;-3;3;45;67;" + Emulator.getInt(screen, "cursorX") + ";" + Emulator.getInt(screen, "cursorY")));
        // DOWN moves the focus into the favourites list so the list's form menu applies; SOFT_LEFT
        // then confirms deleting all of them.
        Emulator.press(Emulator.DOWN);
        Emulator.chooseFormMenu("T\u00fcm Favorileri Sil");
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(0, stored().size());
        Emulator.assertNoException();
    }

    @Test
    public void listOpensAFavouriteOnTheMapAndItsMenuRenamesAndDeletes() throws Exception
    {
        Emulator.chooseMenu("Favorilerim");
        Emulator.chooseSubMenu("Favorilerime Ekle");
        addFavorite("OKUL");
        // cursorX is read right after saving so the test can check that opening the favourite
        // later puts the cursor back there.
        int x = Emulator.getInt(screen, "cursorX");
        Emulator.press(Emulator.SOFT_RIGHT);
        // Zooming out first makes the return to level 3 and column 67 come from opening the
        // favourite.
        Emulator.keys("*1");
        Emulator.waitFor(500);
        Emulator.chooseMenu("Favorilerim");
        Emulator.chooseSubMenu("Favoriler Listesi");
        String key = (String) stored().keys().nextElement();
        // The list items carry the record key as their title, so choosing the key opens that
        // favourite and goes back to map mode 0.
        Emulator.chooseItem(key);
        assertEquals(0, MapScreen.mode);
        assertEquals(3, screen.mapData.level);
        assertEquals(67, screen.mapData.tileX);
        assertEquals(x, Emulator.getInt(screen, "cursorX"));

        Emulator.chooseMenu("Favorilerim");
        Emulator.chooseSubMenu("Favoriler Listesi");
        Emulator.chooseItem(key);
        Emulator.chooseMenu("Favorilerim");
        Emulator.chooseSubMenu("Favoriler Listesi");
        Emulator.press(Emulator.DOWN);
        Emulator.chooseFormMenu("Favori \u0130smi De\u011fi\u015ftir");
        assertEquals("editfavorite", Emulator.form().screenId);
        Emulator.enter("newfavname", "EV");
        Emulator.chooseItem("save");
        // The rename keeps the record under the same key and changes only its leading name.
        assertTrue(((String) stored().get(key)).startsWith("EV;Harita Noktas\u0131;"));

        // the favourites stay over a restart of the MIDlet
        Emulator.midlet.destroyApp(true);
        // startApp after destroyApp builds a new screen, so the test waits for the map state 700
        // and reads the screen again.
        Emulator.midlet.startApp();
        Emulator.waitUntil(MapScreen.GameCanvas.class, "currentState", "700", 6000);
        Emulator.waitFor(300);
        screen = Emulator.screen();
        // The one stored favourite is loaded back into the new screen's favorites.
        assertEquals(1, screen.favorites.size());

        Emulator.chooseMenu("Favorilerim");
        Emulator.chooseSubMenu("Favoriler Listesi");
        Emulator.press(Emulator.DOWN);
        Emulator.chooseFormMenu("Favoriyi Sil");
        // SOFT_LEFT confirms the single delete, which leaves the store empty.
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(0, stored().size());
        Emulator.assertNoException();
    }
}
