/*
 * Checks the main menu, its submenus, the star shortcut page, the options screen and help, using
 * key presses and taps. The taps land 2 pixels inside regions the screen records itself
 * (leftSoftKey, menuRowRegions, softKeys, optionRowRegions), so they follow its layout. labels
 * joins entry labels with commas, so each expected string lists the entries in order. Each test
 * starts on the overview. Options are checked on screen, in RecordMapStore and again after
 * destroyApp and startApp.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The main menu, shortcuts, options and help. */
public class MenuTest
{
    private MapScreen screen;

    @Before
    public void startOnOverview() throws Exception
    {
        screen = Emulator.startOnMap();
    }

    @Test
    public void menuOpensSubmenusByKeysAndTapsAndCloses() throws Exception
    {
        Region menuKey = (Region) Emulator.get(screen, "leftSoftKey");
        // A tap inside the left soft key opens the menu just as the key press does.
        Emulator.tap(menuKey.x + 2, menuKey.y + 2);
        assertTrue(((Boolean) Emulator.get(screen, "inMenu")).booleanValue());
        // The main menu has eight entries in this order, which chooseMenu's downward steps rely
        // on.
        assertEquals("Yak\u0131nla\u015f,Arama,Favorilerim,Yol Tarifi,Neredeyim,Se\u00e7enekler,Yard\u0131m,\u00c7\u0131k\u0131\u015f", Emulator.labels(screen.menuItems));
        Emulator.chooseMenu("Arama");
        assertEquals("Ara,En Yak\u0131n..,N\u00f6bet\u00e7i Eczane", Emulator.labels(screen.subMenuItems));
        // SOFT_LEFT in an open submenu closes only the submenu, so the main menu stays open for
        // the next choice.
        Emulator.press(Emulator.SOFT_LEFT);
        assertFalse(((Boolean) Emulator.get(screen, "inSubMenu")).booleanValue());
        Emulator.chooseMenu("Favorilerim");
        assertEquals("Favorilerime Ekle,Favoriler Listesi", Emulator.labels(screen.subMenuItems));
        Emulator.press(Emulator.SOFT_LEFT);
        // a tap on a row chooses it, a tap on Kapat closes the menu
        Region row = (Region) ((java.util.Vector) Emulator.get(screen, "menuRowRegions")).elementAt(3);
        Emulator.tap(row.x + 2, row.y + 2);
        assertEquals("Tarif Ba\u015flat", Emulator.labels(screen.subMenuItems));
        Emulator.press(Emulator.SOFT_LEFT);
        Region close = (Region) ((java.util.Vector) Emulator.get(screen, "softKeys")).elementAt(0);
        Emulator.tap(close.x + 2, close.y + 2);
        assertFalse(((Boolean) Emulator.get(screen, "inMenu")).booleanValue());
        // The first entry zooms in, taking the overview to level 2.
        Emulator.chooseMenu("Yak\u0131nla\u015f");
        assertEquals(2, screen.mapData.level);
        Emulator.assertNoException();
    }

    @Test
    public void starAloneOpensItsShortcutPageWhereAKeyRunsTheShortcut() throws Exception
    {
        Emulator.press('*');
        // A lone '*' opens the shortcut page only after a delay, so the test waits up to 6 s for
        // helpOpen.
        Emulator.waitUntil(screen, "helpOpen", "true", 6000);
        assertTrue(((Boolean) Emulator.get(screen, "helpOpen")).booleanValue());
        // A key on the page closes it and runs that key's shortcut; for '7' this opens the search
        // form in mode 1.
        Emulator.press('7');
        assertFalse(((Boolean) Emulator.get(screen, "helpOpen")).booleanValue());
        assertEquals(1, MapScreen.mode);
        assertEquals("searchform", Emulator.form().screenId);
        Emulator.assertNoException();
    }

    @Test
    public void optionsAreSavedAppliedCancelledAndLoadedAgain() throws Exception
    {
        Emulator.chooseMenu("Se\u00e7enekler");
        // Options run as mode 3; two DOWNs and FIRE toggle the third option before SOFT_LEFT saves
        // and returns to mode 0.
        assertEquals(3, MapScreen.mode);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(0, MapScreen.mode);
        assertTrue(((Boolean) Emulator.get(screen, "showPois")).booleanValue());
        // Only the stored text after its first character is compared, so that leading character is
        // left unchecked.
        assertEquals(";1;0;0;0;1;", new RecordMapStore().getSettingsEntry().substring(1));
        // İptal brings back the stored values; a tap on an option's box toggles it too
        Emulator.chooseMenu("Se\u00e7enekler");
        // FIRE toggles the first option to 0, and a tap on the fifth row's box toggles that option
        // to 0.
        Emulator.press(Emulator.FIRE);
        assertEquals(0, screen.optionValues[0]);
        Region box = (Region) ((java.util.Vector) Emulator.get(screen, "optionRowRegions")).elementAt(4);
        Emulator.tap(box.x + 2, box.y + 2);
        assertEquals(0, screen.optionValues[4]);
        // SOFT_RIGHT cancels, so optionValues[0] goes back to its stored 1.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(1, screen.optionValues[0]);
        // '#6' toggles the scale and stores it
        Emulator.keys("#6");
        // The fourth stored value is now 1, while the others keep what the earlier save wrote.
        assertEquals(";1;0;0;1;1;", new RecordMapStore().getSettingsEntry().substring(1));
        Emulator.midlet.destroyApp(true);
        Emulator.midlet.startApp();
        Emulator.waitUntil(MapScreen.GameCanvas.class, "currentState", "700", 6000);
        Emulator.waitFor(300);
        // After the restart the screen shows the values stored before destroyApp.
        assertEquals(1, Emulator.screen().optionValues[3]);
        assertEquals(0, Emulator.screen().optionValues[2]);
        Emulator.assertNoException();
    }

    @Test
    public void helpShowsTopicsKeyPagesAndImages() throws Exception
    {
        Emulator.chooseMenu("Yard\u0131m");
        assertEquals("helpmain", Emulator.form().screenId);
        Emulator.chooseItem("menu");
        assertEquals("helpdetail", Emulator.form().screenId);
        // The detail caption is the whole text of help_menu.dat, read with the same UTF-8 reader.
        assertEquals(StringUtil.readResource("/datas/help_menu.dat"), Emulator.caption("detail"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("helpmain", Emulator.form().screenId);
        Emulator.chooseItem("oprshortcuts");
        assertEquals("helpdetail", Emulator.form().screenId);
        // The shortcut page's text is the first star shortcut label, and the images page shows the
        // first point name.
        assertEquals(screen.starShortcutLabels[0], Emulator.caption("sctext"));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.chooseItem("appimages");
        assertEquals(MapPoint.poiNames[0], Emulator.caption("poiT0"));
        Emulator.press(Emulator.SOFT_RIGHT);
        // Two SOFT_RIGHTs leave the detail page and then help, which returns to map mode 0.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, MapScreen.mode);
        Emulator.assertNoException();
    }
}
