package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * SMS purchase page (issue 11): the map's flight offer (*) and the chapter gate open the page; a send cannot go out
 * under the emulator, so it fails, nothing is granted and the page goes back to the map, which still plays. Then the
 * rules: a purchase needs Config.smsCount messages (one delivered message of three grants nothing), and a locked save
 * slot opens the page and returns to the save page. The revive offer (BattleTest) and the pocket shop offers
 * (ShopTest) are covered there. Story events and map monsters are switched off after the new game set them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    /**
     * The world object captured once at boot. waitMap compares currentScreen to it by identity, so
     * leaving the SMS page must hand back this same object. The methods run in name order (a_, b_,
     * c_) and share this one game.
     */
    static Object game;

    @BeforeClass
    public static void boot() throws Exception {
        newGameOnMap();
        game = get("com.GameMain.world");
        clearTips();
    }

    static Object screen() throws Exception { return get("com.GameMain.currentScreen"); }
    /**
     * This reads a field of whatever screen is current, so it only makes sense while the SMS page
     * is showing.
     */
    static int page(String n) throws Exception { return ((Number) field(screen().getClass(), screen(), n)).intValue(); }
    static int gold() throws Exception { return ((Number) get("com.GameMain.world.itemManager.gold")).intValue(); }

    /** Everything a purchase could change. */
    static String ledger() throws Exception {
        // This is one string of every value a purchase could touch. Comparing it before and after
        // a step catches any grant at all.
        return gold() + " " + Arrays.toString((int[]) get("unnamed.Game.purchaseCounts")) + Arrays.toString((int[]) get("unnamed.Game.clickCounts"))
                + get("unnamed.Game.cash") + get("unnamed.Game.isUnlockFly") + get("unnamed.Game.expMultiplier")
                + get("unnamed.Game.doubleExpEnabled") + get("unnamed.Game.bonusMode") + get("unnamed.Game.upgradeChances") + get("unnamed.Role.maxLevel")
                + Arrays.toString((int[]) get("unnamed.Game.slotUnlocked"));
    }

    static void waitPage(int id) throws Exception {
        // The SMS page is its own screen, not a state of the map. Waiting on its class first keeps
        // the itemId read below off the map object.
        waitFor("the SMS page", () -> screen().getClass().getName().equals("unnamed.GameContext"), 3000);
        assertEquals(id, page("itemId"));
    }

    static void waitMap() throws Exception {
        waitFor("the map", () -> screen() == game, 3000);
    }

    /** Job: * without the unlock offers the flyer, the chapter gate offers the later chapters; the page's send fails,
     *  nothing is granted, the page goes back to the map, which plays on. */
    @Test
    public void a_flightOfferAndChapterGateEndUnpaid() throws Exception {
        String before = ledger();
        key(42);                                          // *: no flight yet, the offer
        assertTrue(showTip());
        key(LEFT_SOFT);                                   // yes: the SMS page, note.txt row 4
        waitPage(4);
        assertEquals(1, page("totalCount"));
        key(LEFT_SOFT);                                   // send
        // Both waits are needed. Without the first, state 0 before the send has started would pass
        // the second at once.
        waitFor("sending", () -> page("state") != 0, 2000);
        waitFor("failed, back to the offer", () -> page("state") == 0, 5000);
        assertEquals(0, page("sentCount"));
        assertEquals("nothing granted", before, ledger());
        key(RIGHT_SOFT);                                  // back
        waitMap();
        assertFalse(showTip());
        assertFalse("no flight", (Boolean) field(world().getClass(), world(), "flying"));
        int x = heroInt("x");
        // The hero's x must grow while RIGHT is held, which shows the map takes input again. The
        // message carries the input flags to explain a failure.
        hold(RIGHT, 400);
        assertTrue("the hero walks from " + x + "," + heroInt("y") + " keys " + get("com.GameMain.keysEnabled") + " " + get("com.GameMain.inputEnabled"), heroInt("x") > x);

        // the chapter gate of a chapter past the free ones: "开通后续剧情?" -> the page (row 1) -> back, no film
        Object event = call("unnamed.SaveData", "load", 6);
        // The midpoint of area[0] and area[2], and of area[1] and area[3], puts the hero inside
        // the event. For example, {100,200,140,260} gives 120,230.
        int[] area = (int[]) field(event.getClass(), event, "area");
        set("unnamed.FightHero", "heroImage", event);
        call(hero(), "setPosition", (area[0] + area[2]) / 2, (area[1] + area[3]) / 2);
        waitFor("the gate's prompt", GameHarness::showTip, 3000);
        int y = heroInt("y");
        key(FIRE);
        waitPage(1);
        key(RIGHT_SOFT);
        waitMap();
        set("unnamed.FightHero", "heroImage", null);
        // Leaving the page moves the hero 50 up from where FIRE was pressed.
        assertEquals("stepped back off the event", y - 50, heroInt("y"));
        assertEquals(1, worldInt("sceneState"));
        assertNull("no film", field(world().getClass(), world(), "filmManager"));
        assertEquals(before, ledger());
    }

    /** Rule: a purchase is smsCount messages; one delivered of three is shown as progress and grants nothing. */
    @Test
    public void b_aPurchaseNeedsEveryMessage() throws Exception {
        set("com.Config", "smsCount", 3);
        String before = ledger();
        key(42);
        key(LEFT_SOFT);
        waitPage(4);
        Object page = screen();
        assertEquals(3, page("totalCount"));
        call(page, "loadItem", 4, 4);                     // 4 sent before: resumes at 4 % 3
        assertEquals(1, page("sentCount"));
        // Back to none sent, so the ticker's report below is the first message of three.
        call(page, "loadItem", 4, 0);
        Object ticker = field(page.getClass(), page, "sender");
        // as if the first message had gone out (the stand-in cannot send one): the ticker reports it
        setField(ticker, "count", 4);
        setField(ticker, "active", true);
        setField(page, "state", -2);
        setField(ticker, "pending", true);
        waitFor("one delivered, the next message goes out, fails", () -> page("state") == -1, 3000);
        assertEquals(1, page("sentCount"));
        waitFor("back to the offer", () -> page("state") == 0, 3000);
        String[] lines = (String[]) field(page.getClass(), page, "lines");
        // One delivered of three leaves two, and the page says so.
        assertTrue(Arrays.toString(lines), Arrays.asList(lines).contains("已成功发送1条，还需发送2条。"));
        assertEquals("a partial series grants nothing", before, ledger());
        key(RIGHT_SOFT);
        waitMap();
        set("com.Config", "smsCount", 1);
    }

    /**
     * Rule: the save page's locked slot opens the page (row 4) and returns to the save page with the slot unsaved.
     * The game never labels a slot locked (SaveSlotPage.onKey unlocks slots 1-2 itself), so the label is set here.
     */
    @Test
    public void c_lockedSaveSlotOpensThePage() throws Exception {
        Object map = world();
        key(LEFT_SOFT);                                   // in-game menu
        Object menu = field(map.getClass(), map, "fightManager");
        java.util.concurrent.Callable<Integer> state = () -> ((Number) field(menu.getClass(), menu, "state")).intValue();
        waitFor("menu", () -> state.call() == -1, 3000);
        // This selects the slot at index 1, the one relabelled locked just above.
        key(DOWN); key(DOWN); key(DOWN); key(FIRE);       // system
        waitFor("system", () -> state.call() == 3, 3000);
        key(FIRE);                                        // save
        waitFor("save page", () -> state.call() == 116, 3000);
        Object save = field(menu.getClass(), menu, "saveSlotPage");
        String[] labels = (String[]) field(save.getClass(), save, "sa");
        labels[1] = "尚未开启";
        String before = ledger();
        key(DOWN); key(FIRE);
        waitPage(4);
        key(RIGHT_SOFT);
        // The screen returns to the map while the menu stays on the save page (116), as the next
        // assert checks.
        waitMap();
        assertEquals(116, (int) state.call());
        assertEquals("not saved", "尚未开启", labels[1]);
        assertEquals(before, ledger());
        // Right soft on the save page goes back one level, to the system page.
        key(RIGHT_SOFT);
        waitFor("system again", () -> state.call() == 3, 3000);
    }
}
