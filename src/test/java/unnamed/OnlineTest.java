package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The online services, answered by the map server stand-in on loopback behind the GPRS dialog. */
public class OnlineTest extends WithMapServer
{
    private MapScreen screen;

    private void connect() throws Exception
    {
        Emulator.connect();
    }

    /** Arama, En Yakın.., type Eczane, ONLINE GÜNCEL ARA. */
    private void searchNearbyPharmaciesOnline() throws Exception
    {
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("En Yak\u0131n..");
        Emulator.chooseItem("yakinpoiler");
        ((javax.microedition.lcdui.List) javax.microedition.lcdui.Display.getDisplay(Emulator.midlet).getCurrent()).setSelectedIndex(8, true);
        Emulator.command("cmdSelect");
        Emulator.chooseItem("onlinesearch");
    }

    @Test
    public void detailedSearchListsServerResultsThatOpenOnTheMap() throws Exception
    {
        screen = Emulator.startOnMap(Emulator.KEYPAD);
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("Ara");
        Emulator.type("ECZANE");
        Emulator.press(Emulator.DOWN);
        Emulator.type("MOD");
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.chooseItem("onlinesearch");
        // Değiştir toggles 'Her Zaman Sor', İptal goes back to the form
        Emulator.press(Emulator.FIRE);
        assertFalse(screen.confirmGprs);
        // A second FIRE toggles the option back on, so the request sent later from the form still
        // waits at the dialog for connect().
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("searchform", Emulator.form().screenId);
        Emulator.chooseItem("onlinesearch");
        connect();
        assertEquals("foundpoi", Emulator.form().screenId);
        assertEquals(3, screen.results.size());
        MapPoint first = (MapPoint) screen.results.elementAt(0);
        // Ayrıntı of a result asks for it by its info key
        Emulator.chooseFormMenu("Ayr\u0131nt\u0131");
        connect();
        assertEquals("poidetail", Emulator.form().screenId);
        assertTrue(Emulator.caption("detail").startsWith(first.name));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.chooseItem("0");
        assertEquals(3, screen.mapData.level);
        assertEquals(first.gridY, screen.mapData.tileX);
        assertEquals(first.worldX, Emulator.getInt(screen, "cursorX"));
        Emulator.assertNoException();
    }

    @Test
    public void nearbyOnlineSearchAndOnDutyPharmacies() throws Exception
    {
        screen = Emulator.startOnStreets();
        searchNearbyPharmaciesOnline();
        connect();
        assertEquals("foundpoi", Emulator.form().screenId);
        assertEquals("MERKEZ Eczane", ((MapPoint) screen.results.elementAt(0)).name);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("N\u00f6bet\u00e7i Eczane");
        Emulator.chooseItem("ilceliste");
        ((javax.microedition.lcdui.List) javax.microedition.lcdui.Display.getDisplay(Emulator.midlet).getCurrent()).setSelectedIndex(22, true);
        Emulator.command("cmdSelect");
        Emulator.chooseItem("search");
        connect();
        assertEquals("N\u00f6bet\u00e7i Eczane", screen.searchLabel);
        assertEquals(5, screen.results.size());
        Emulator.assertNoException();
    }

    @Test
    public void detailsOfThePointUnderTheCursorAndOfAResult() throws Exception
    {
        screen = Emulator.startOnStreets();
        Emulator.keys("#2");
        Emulator.chooseMenu("Ayr\u0131nt\u0131");
        // Değiştir switches 'Her Zaman Sor' off: the requests that follow go without the dialog
        Emulator.press(Emulator.FIRE);
        connect();
        assertEquals("poidetail", Emulator.form().screenId);
        assertTrue(Emulator.caption("detail").indexOf(screen.mapData.getCursorPoi().name) != -1);
        Emulator.press(Emulator.SOFT_RIGHT);
        searchNearbyPharmaciesOnline();
        // With the dialog off, no connect() is needed and the reply arrives in the background, so
        // the test polls the current form id for up to 10 s.
        Emulator.waitUntil(screen, "currentForm.screenId", "foundpoi", 10000);
        MapPoint first = (MapPoint) screen.results.elementAt(0);
        Emulator.chooseFormMenu("Ayr\u0131nt\u0131");
        Emulator.waitUntil(screen, "currentForm.screenId", "poidetail", 10000);
        assertTrue(Emulator.caption("detail").startsWith(first.name));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("foundpoi", Emulator.form().screenId);
        Emulator.assertNoException();
    }

    @Test
    public void whereAmIOpensTheLocationOnLevelTwo() throws Exception
    {
        screen = Emulator.startOnMap();
        Emulator.chooseMenu("Neredeyim");
        connect();
        assertEquals(0, MapScreen.mode);
        assertEquals(2, screen.mapData.level);
        assertEquals(6, screen.mapData.tileY);
        assertEquals(9, screen.mapData.tileX);
        assertEquals(150, screen.accuracyMeters);
        assertEquals("150 mt hata pay\u0131yla konumunuz", Emulator.get(screen, "messageText"));
        Emulator.assertNoException();
    }

    @Test
    public void errorRepliesAndFailedConnectionsShowTheMessage() throws Exception
    {
        screen = Emulator.startOnMap();
        Emulator.chooseMenu("Arama");
        Emulator.chooseSubMenu("N\u00f6bet\u00e7i Eczane");
        Emulator.chooseItem("search");
        connect();
        assertEquals("error", Emulator.form().screenId);
        assertEquals("Al\u0131nan Veri: 1 kb", Emulator.get(screen, "messageText"));
        assertEquals("Arad\u0131\u011f\u0131n\u0131z kriterlere uygun sonu\u00e7 bulunamad\u0131", Emulator.caption("msg"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("searchphar", Emulator.form().screenId);
        Emulator.press(Emulator.SOFT_RIGHT);
        // Pointing the proxy at a free port, where nothing listens, makes the next request fail to
        // connect; WithMapServer's @Before sets the port back for the next test.
        System.setProperty("http.proxyPort", Emulator.freePort());
        Emulator.chooseMenu("Neredeyim");
        connect();
        assertEquals("error", Emulator.form().screenId);
        assertEquals("Veri Al\u0131m\u0131nda Hata Olu\u015ftu", Emulator.caption("msg"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, MapScreen.mode);
        // Zooming with *3 after the failure shows the map still takes keys; the wait lets the
        // level change finish before it is read.
        Emulator.keys("*3");
        Emulator.waitFor(1500);
        assertEquals(2, screen.mapData.level);
    }
}
