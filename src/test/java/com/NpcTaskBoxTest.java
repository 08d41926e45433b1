package com;

import static com.GameHarness.*;
import static com.MapTest.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * People and boxes on the map (issue 7): talk with pages and option lists, the shop keeper's buy and sell pages, a
 * plain box opened once, a silver-locked box refused without its key, task 208 from the offer to its reward, the gold
 * box that 寻宝珠 shows and the gold key opens, and the box record through the save codec. Map 1: villager (talk 1) at
 * 60,250, shop keeper (talk 3) at 120,300, task giver (talk 208) at 280,330, plain box at 200,250, gold box at 40,350;
 * map 2: silver box at 250,320.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTaskBoxTest {
    /**
     * sceneState 2, a menu or page, as in MapTest.
     */
    private static final int MENU = 2;

    @BeforeClass
    public static void boot() throws Exception {
        // Starts a new game on map 1 the same way MapTest does. The tests depend on each other in
        // name order: d needs the silver key from c, and f needs box 1 opened in c and task 208
        // done in d.
        MapTest.boot();
        waitMap(1);
        clearBoxes();
    }

    private static Object talk() throws Exception {
        return field(world().getClass(), world(), "talkManager");
    }

    private static int talkInt(String name) throws Exception {
        Object t = talk();
        return ((Number) field(t.getClass(), t, name)).intValue();
    }

    private static Object items() throws Exception {
        return call(get("com.GameMain.world"), "getItemManager");
    }

    private static int gold() throws Exception {
        return ((Number) call(items(), "getGold")).intValue();
    }

    private static int count(int type, int id) throws Exception {
        return ((Number) call(items(), "countItem", type, id)).intValue();
    }

    private static int taskState(int id) throws Exception {
        // Task states seen here: 0 not taken, 3 running, 5 completed.
        return ((Number) call(get("com.GameMain.world.taskManager"), "getTaskState", id)).intValue();
    }

    /**
     * Moves the hero by reloading a map at a set record. A reload of the current map still counts,
     * because waitReload waits for a new hero.
     */
    private static void goTo(int map, int x, int y) throws Exception {
        set("unnamed.MapScreen", "curMap", map);
        set("unnamed.MapScreen", "recordX", x);
        set("unnamed.MapScreen", "recordY", y);
        set("unnamed.MapScreen", "recordState", 0);
        Object h = hero();
        call(world(), "exitGame");
        waitReload(h, map);
        clearBoxes();
    }

    /** Presses 5 until the talk shows its option list (the text before it may take several pages). */
    private static int toOptions() throws Exception {
        int presses = 0;
        // Kind 3 is an option list. The cap of 10 presses turns a talk that never reaches its
        // options into a failed assertion instead of an endless loop.
        while (talkInt("kind") != 3 && presses < 10) {
            key(FIRE);
            presses++;
        }
        assertEquals(3, talkInt("kind"));
        return presses;
    }

    @Test
    public void a_talkPagesOptionsAndCancel() throws Exception {
        place(70, 262);
        key(FIRE);
        assertTrue(worldFlag("showTalk"));
        assertTrue("the long text turns pages", toOptions() >= 1);
        key(DOWN);
        key(DOWN);
        assertEquals(2, talkInt("option"));
        key(UP);
        key(UP);
        assertEquals(0, talkInt("option"));
        key(FIRE); // option 0: "talk,4" opens talk 4, a centred message
        assertTrue(worldFlag("showTalk"));
        assertEquals(2, talkInt("kind"));
        key(FIRE);
        assertFalse(worldFlag("showTalk"));
        // the right soft key cancels an option list without running its command
        key(FIRE);
        toOptions();
        key(DOWN);
        key(RIGHT_SOFT);
        assertFalse(worldFlag("showTalk") || worldFlag("showTip"));
        // option 1: "level,99" refuses with a message
        key(FIRE);
        toOptions();
        key(DOWN);
        key(FIRE);
        assertFalse(worldFlag("showTalk"));
        assertEquals("请前达到等级99", messageLines()[0]);
        clearBoxes();
        // a talk with a second option list after the first: its finger starts on its first option
        Object data = cls("unnamed.EventData").newInstance();
        setField(data, "texts", new String[][] {{"A&B&C", "x", "D&E"}});
        setField(data, "headIds", new int[][] {{27, 27, 27}});
        setField(data, "kinds", new int[][] {{3, 1, 3}});
        setField(data, "extras", new int[][] {{0, 0, 0}});
        setField(data, "nextIndexes", new int[][] {{-1, -1, -2}});
        setField(data, "scripts", new String[][][] {{{"nothing"}}, {{"nothing"}}});
        setField(data, "groupCount", 1);
        call(world(), "startTalk", 4, 0);
        call(talk(), "setEvent", data, 1, 0);
        // Keys are sent only once the list has been laid out; before that, DOWN may not move the
        // finger.
        waitFor("option list drawn", () -> field(talk().getClass(), talk(), "scrollSize") != null, 3000);
        key(DOWN);
        key(FIRE); // option B skips step 1: the list D&E
        // The finger was on B (1) in the first list and must be back on 0 in the second.
        assertEquals(0, talkInt("option"));
        assertEquals(0, talkInt("scrollCol"));
        key(FIRE);
        assertFalse(worldFlag("showTalk"));
    }

    @Test
    public void b_shopKeeperOpensTheShopPages() throws Exception {
        // the greeting, then an option a page: 买药品 10, 买兵器 12, 卖药品 9, 卖装备 11, 离开
        int[] pages = {10, 12, 9, 11};
        // Stepping by 3 visits row 0 (买药品, page 10) and row 3 (卖装备, page 11).
        for (int row = 0; row < pages.length; row += 3) {
            place(124, 312);
            key(FIRE);
            assertTrue(worldFlag("showTalk"));
            key(FIRE);
            for (int i = 0; i < row; i++) key(DOWN);
            key(FIRE);
            waitFor("shop page", () -> worldInt("sceneState") == MENU, 5000);
            Object ui = field(world().getClass(), world(), "fightManager");
            assertEquals(pages[row], ((Number) field(ui.getClass(), ui, "state")).intValue());
            assertFalse(worldFlag("showTalk"));
            key(RIGHT_SOFT);
            // sceneState 1 is the walkable map.
            waitFor("back on the map", () -> worldInt("sceneState") == 1, 5000);
        }
    }

    @Test
    public void c_lockedBoxRefusedThenPlainBoxOpenedOnce() throws Exception {
        goTo(2, 200, 200);
        place(250, 322);
        key(FIRE);
        assertEquals("此宝箱暂时无法打开,建议先获得#银钥匙$", messageLines()[0]);
        clearBoxes();
        // treasures[0] on map 2 is the silver box; a refusal leaves it shown.
        Object silver = ((Object[]) field(world().getClass(), world(), "treasures"))[0];
        assertTrue((Boolean) field(silver.getClass(), silver, "visible"));

        goTo(1, 100, 200);
        int g = gold();
        place(208, 262);
        key(FIRE);
        waitFor("reward message", () -> worldFlag("showTip"), 3000);
        assertEquals("获得银钥匙1个", messageLines()[1]);
        assertTrue(gold() > g);
        assertEquals(1, count(2, 2));
        clearBoxes();
        Object box = ((Object[]) field(world().getClass(), world(), "treasures"))[0];
        assertFalse((Boolean) field(box.getClass(), box, "visible"));
        g = gold();
        // A second FIRE on the opened box must add neither gold nor a key.
        key(FIRE);
        assertEquals(g, gold());
        assertEquals(1, count(2, 2));
        // the record keeps it opened when the map is built again
        goTo(1, 100, 200);
        // The map is built again from the box record, which keeps box 1 hidden.
        box = ((Object[]) field(world().getClass(), world(), "treasures"))[0];
        assertFalse((Boolean) field(box.getClass(), box, "visible"));
    }

    @Test
    public void d_taskFromOfferToReward() throws Exception {
        assertEquals(0, taskState(208));
        place(288, 340);
        key(FIRE);
        assertEquals(0, talkInt("group"));
        toOptions();
        key(FIRE); // option 0: accept
        assertEquals(2, talkInt("group"));
        key(FIRE); // the end of group 2 starts the task
        assertFalse(worldFlag("showTalk"));
        assertEquals(3, taskState(208));
        key(FIRE);
        assertEquals("running", 3, talkInt("group"));
        key(FIRE);
        assertFalse(worldFlag("showTalk"));

        // the silver box (opened with the key from the plain box) holds the 神土 the task needs
        goTo(2, 200, 200);
        int g = gold(), pills = count(0, 2);
        place(250, 322);
        key(FIRE);
        // Opening the box uses the key and adds 神土, which completes task 208 at once.
        waitFor("task done", () -> taskState(208) == 5, 3000);
        assertEquals(0, count(2, 2)); // the key is used up
        assertEquals(0, count(2, 3)); // the task took its 神土
        assertEquals("prize: one 回气丹, once", pills + 1, count(0, 2));
        assertEquals("prize: 300 gold, once", g + 300, gold());
        clearBoxes();
        // the gate to map 3 (closed until task 208 is completed) lets the hero through now
        Object h = hero();
        place(408, 318);
        // The same gate that refused in MapTest d now loads map 3.
        waitReload(h, 3);

        goTo(1, 100, 200);
        place(288, 340);
        key(FIRE);
        assertEquals("done", 5, talkInt("group"));
        key(FIRE);
        assertFalse(worldFlag("showTalk"));
    }

    @Test
    public void e_goldBoxShowsWithTheTreasureOrbAndTakesTheGoldKey() throws Exception {
        goTo(1, 100, 200); // map 1's gold box (box 3 at 40,350) is hidden until a 神器 of effect 16 is held
        // treasures[1] on map 1 is the gold box.
        Object box = ((Object[]) field(world().getClass(), world(), "treasures"))[1];
        assertFalse((Boolean) field(box.getClass(), box, "visible"));
        call(items(), "addItemOfType", 5, 6, 1);          // 寻宝珠, as film 4's add_things gives it
        call(items(), "addItemOfType", 1, 2, 1);          // 金钥匙, as the film-3 boss drops it
        goTo(1, 100, 200);
        box = ((Object[]) field(world().getClass(), world(), "treasures"))[1];
        assertTrue((Boolean) field(box.getClass(), box, "visible"));
        // The baseline counts let the box's gain be checked alone: three type-6 items and two 神土.
        int held = ((Object[]) call(items(), "listItems", 6)).length, soil = count(2, 3);
        place(45, 345);
        key(FIRE);
        waitFor("reward message", () -> worldFlag("showTip"), 3000);
        assertEquals("the key is used up", 0, count(2, 1));
        assertEquals("复制石, 气血石, 仙境令", held + 3, ((Object[]) call(items(), "listItems", 6)).length);
        assertEquals(soil + 2, count(2, 3));
        clearBoxes();
    }

    @Test
    public void f_taskNeedsAllItsGoodsAndBoxRecordsRoundTripThroughTheCodec() throws Exception {
        Object tasks = get("com.GameMain.world.taskManager");
        // task 208 done; task 213 (needs a gold key) started: no key, so checking changes nothing
        call(tasks, "startTask", 213);
        // checkTasks must leave task 213 running while its gold key is missing.
        call(items(), "checkTasks");
        assertEquals(3, taskState(213));
        assertFalse((Boolean) call(tasks, "isCompleted", 213));
        // the box records (box 1 opened in c) through TreasureBox.save/load (SaveData's int-array codec)
        int[] opened = (int[]) get("unnamed.TreasureBox.openedBoxes");
        assertEquals(3, opened.length);
        // Entry 0 is 1 because c opened box 1.
        assertEquals(1, opened[0]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        call("unnamed.TreasureBox", "save", new DataOutputStream(bytes));
        // Clearing to null shows that load restored the record rather than leaving it as it was.
        call("unnamed.TreasureBox", "clearBoxRecords");
        assertNull(get("unnamed.TreasureBox.openedBoxes"));
        call("unnamed.TreasureBox", "load", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertArrayEquals(opened, (int[]) get("unnamed.TreasureBox.openedBoxes"));
        // no box built yet: a null record round-trips as null
        call("unnamed.TreasureBox", "clearBoxRecords");
        bytes.reset();
        call("unnamed.TreasureBox", "save", new DataOutputStream(bytes));
        call("unnamed.TreasureBox", "load", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertNull(get("unnamed.TreasureBox.openedBoxes"));
    }
}
