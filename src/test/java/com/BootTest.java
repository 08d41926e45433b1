package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Boot to the main menu and each of its entries, as a player reaches them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootTest {

    @BeforeClass
    public static void boot() throws Exception {
        toMenu();
    }

    private static int state() throws Exception {
        return getInt("unnamed.MenuScreen.state");
    }

    /** Moves the menu cursor to row and picks it. */
    private static void pick(int row) throws Exception {
        while (getInt("com.GameMain.currentScreen.selected") != row) key(DOWN);
        key(FIRE);
    }

    @Test
    public void a_aboutShowsAndGoesBack() throws Exception {
        assertEquals(1, state());
        pick(5);
        assertEquals(3, state());
        assertEquals(0, getInt("com.GameMain.currentScreen.textViewer.mode"));
        key(RIGHT_SOFT);
        assertEquals(1, state());
    }

    @Test
    public void b_helpPagesForwardAndBackWrapping() throws Exception {
        pick(4);
        assertEquals(4, state());
        String viewer = "com.GameMain.currentScreen.textViewer";
        int pages = getInt(viewer + ".totalScreens");
        assertTrue("help has pages", pages >= 2);
        assertEquals(0, getInt(viewer + ".currentScreen"));
        key(DOWN);
        assertEquals(1, getInt(viewer + ".currentScreen"));
        key(UP);
        // From page 1, the first UP returns to page 0 and the second wraps to the last page. With
        // 3 pages that is 1, 0, 2.
        key(UP);
        assertEquals("back from the first page wraps to the last", pages - 1, getInt(viewer + ".currentScreen"));
        key(RIGHT_SOFT);
        assertEquals(1, state());
    }

    @Test
    public void c_settingsToggleMusicAndTheChoiceIsKept() throws Exception {
        boolean before = (Boolean) get("unnamed.Game.soundOn");
        pick(3);
        assertEquals(5, state());
        key(FIRE);
        assertEquals(!before, get("unnamed.Game.soundOn"));
        key(RIGHT_SOFT);
        assertEquals(1, state());
        set("unnamed.Game", "soundOn", before);
        call("unnamed.Game", "loadSettings");
        assertEquals("the saved setting reads back", !before, get("unnamed.Game.soundOn"));
    }

    @Test
    public void d_loadGameRefusesAnEmptySlot() throws Exception {
        pick(1);
        assertEquals(6, state());
        // FIRE on the empty slot keeps state 6 and sets no load request.
        key(FIRE);
        assertEquals(6, state());
        assertEquals(false, get("unnamed.Game.loadRequested"));
        key(RIGHT_SOFT);
        assertEquals(1, state());
    }

    @Test
    public void e_exitAsksAndNoGoesBack() throws Exception {
        pick(6);
        assertEquals(8, state());
        key(LEFT_SOFT);
        assertEquals(1, state());
        pick(2);
        assertEquals(7, state());
        key(RIGHT_SOFT);
        assertEquals(1, state());
    }

    @Test
    public void f_hidingPausesAndLeftSoftKeyResumes() throws Exception {
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(true, get("com.GameMain.paused"));
        // While paused, FIRE does not resume; only the left soft key clears paused.
        key(FIRE);
        assertEquals(true, get("com.GameMain.paused"));
        key(LEFT_SOFT);
        assertEquals(false, get("com.GameMain.paused"));
    }

    @Test
    public void g_startGameGoesThroughTheLoadingScreenToTheMap() throws Exception {
        // Named to run last, since it leaves the menu for the map.
        pick(0);
        // Loading proceeds over time, so each step is waited for rather than asserted at once, and
        // the map gets the longest limit.
        waitFor("the loading screen", () -> get("com.GameMain.currentScreen") == get("com.GameMain.loadingScreen"), 5000);
        waitFor("a tip read", () -> get("com.LoadingScreen.tips") != null, 5000);
        assertTrue("a tip was read", ((String[]) get("com.LoadingScreen.tips")).length > 0);
        waitFor("the map", () -> getInt("com.GameMain.mode") == 2
                && get("com.GameMain.currentScreen").getClass().getName().equals("unnamed.Game")
                && get("com.GameMain.world.mapScene") != null, 20000);
    }
}
