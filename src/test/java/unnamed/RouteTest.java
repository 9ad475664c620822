package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Route directions between points picked on the map, in search results or in favourites. */
public class RouteTest extends WithMapServer
{
    private MapScreen screen;

    @Before
    public void startOnStreets() throws Exception
    {
        screen = Emulator.startOnStreets();
    }

    @Test
    public void routeBetweenMapPointsIsDrawnDescribedAndRemoved() throws Exception
    {
        // *6 begins a route and sets mode 2; FIRE returns to mode 0 so the cursor can be moved
        // before the start is chosen from the menu.
        Emulator.keys("*6");
        assertEquals(2, MapScreen.mode);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, MapScreen.mode);
        Emulator.hold(Emulator.LEFT, 1000);
        Emulator.chooseMenu("Se\u00e7(Ba\u015flang\u0131\u00e7)");
        assertEquals(2, MapScreen.mode);
        assertNotNull(Emulator.get(screen, "routeStart"));
        Emulator.press(Emulator.FIRE);
        Emulator.hold(Emulator.UP, 1000);
        Emulator.chooseMenu("Se\u00e7(Var\u0131\u015f)");
        Emulator.connect();
        assertEquals(0, MapScreen.mode);
        assertEquals(3, screen.routeStep);
        assertTrue(screen.routePoints.length > 1);
        // The cursor is moved to the route's first point once the route arrives.
        assertEquals(screen.routePoints[0].gridX, Emulator.getInt(screen, "cursorX"));
        // the route is drawn on the level 2 cell it passes too
        Emulator.keys("*1");
        Emulator.waitFor(300);
        assertEquals(2, screen.mapData.level);
        assertTrue(screen.routePoints.length > 1);
        Emulator.chooseMenu("Yol Tarifi");
        // With a route present, the submenu offers deletion, details and a new route; without one,
        // it shows 'Tarif Başlat', as the favourite test uses.
        assertEquals("Tarifi Sil,Tarif Detay\u0131,Yeni Tarif Ba\u015flat", Emulator.labels(screen.subMenuItems));
        Emulator.chooseSubMenu("Tarif Detay\u0131");
        // The route text reply arrives in the background, so this polls every 100 ms for up to 5 s
        // until mode becomes 1 and the network form is up.
        for (int i = 0; i < 50 && MapScreen.mode != 1; i++)
            Emulator.waitFor(100);
        assertEquals("network", Emulator.form().screenId);
        assertTrue(Emulator.caption("details").indexOf("metre") != -1);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.chooseMenu("Yol Tarifi");
        Emulator.chooseSubMenu("Tarifi Sil");
        assertNull(Emulator.get(screen, "routeParser"));
        assertEquals(0, screen.routeStep);
        Emulator.assertNoException();
    }

    @Test
    public void routeFromAFavouriteToASearchResult() throws Exception
    {
        Emulator.keys("*4");
        Emulator.enter("favname", "EV");
        Emulator.chooseItem("save");
        Emulator.press(Emulator.SOFT_RIGHT);
        // İptal abandons the route before it starts
        Emulator.keys("*6");
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, MapScreen.mode);
        assertEquals(0, screen.routeStep);
        Emulator.chooseMenu("Yol Tarifi");
        Emulator.chooseSubMenu("Tarif Ba\u015flat");
        Emulator.press(Emulator.DOWN);
        // Two DOWNs and FIRE take the third entry of the start chooser, which opens the favourites
        // list; further on, one DOWN and FIRE take the second entry, the search form.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("favorites", Emulator.form().screenId);
        // The favourite's key is read back from the record store the app wrote to, so the test
        // need not know how the key is formed.
        Emulator.chooseItem((String) new RecordMapStore().getFavoriteEntries().keys().nextElement());
        assertEquals(2, screen.routeStep);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("searchform", Emulator.form().screenId);
        Emulator.enter("isimtext", "LALE");
        Emulator.chooseItem("search");
        Emulator.chooseItem("0");
        Emulator.connect();
        assertEquals(3, screen.routeStep);
        assertNotNull(screen.routePoints);
        Emulator.assertNoException();
    }

    @Test
    public void routeEndFromAOneRowSearchAfterAnEarlierListsSecondRowWasShown() throws Exception
    {
        Emulator.keys("*1");
        Emulator.waitFor(1500);
        Emulator.keys("*1");
        Emulator.waitFor(1500);
        assertEquals(1, screen.mapData.level);
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("En Yak\u0131n..");
        Emulator.chooseItem("yakinpoiler");
        ((javax.microedition.lcdui.List) javax.microedition.lcdui.Display.getDisplay(Emulator.midlet).getCurrent()).setSelectedIndex(8, true);
        Emulator.command("cmdSelect");
        Emulator.chooseItem("search");
        // The same nearby pharmacy search gives one result from the street start in SearchTest but
        // four here at level 1.
        assertEquals(4, screen.results.size());
        Emulator.chooseItem("1");
        assertEquals(0, MapScreen.mode);
        Emulator.chooseMenu("Yol Tarifi");
        Emulator.chooseSubMenu("Tarif Ba\u015flat");
        Emulator.press(Emulator.FIRE);
        Emulator.chooseMenu("Se\u00e7(Ba\u015flang\u0131\u00e7)");
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.enter("isimtext", "devlet");
        Emulator.chooseItem("search");
        assertEquals(1, screen.results.size());
        // The end is row 0 of a one-row list, chosen after row 1 of the earlier four-row list had
        // been opened.
        Emulator.chooseItem("0");
        Emulator.connect();
        assertEquals(3, screen.routeStep);
        // A short pause lets the work that follows the route reply run before assertNoException.
        Emulator.waitFor(500);
        Emulator.assertNoException();
    }
}
