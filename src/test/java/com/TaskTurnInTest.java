package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A main-quest task turned in at its NPC (issue 7): task 2 (type 0, talk 2 in mode 2, needs two 止血散, pays 200
 * gold, 60 exp and one 回灵散) is offered by the 市民 at 400,150 on map 1 once task 1 is completed (as films 1 and 2
 * do it: accept_main_mission 1, over_mission 1). Accepting starts it, gaining the goods marks it ready, talking
 * again completes it and pays once; afterwards the NPC says it is done.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskTurnInTest {
    @BeforeClass
    public static void boot() throws Exception {
        newGameOnMap();
        clearBoxes();
    }

    private static Object tasks() throws Exception {
        return get("com.GameMain.world.taskManager");
    }

    private static Object items() throws Exception {
        return call(get("com.GameMain.world"), "getItemManager");
    }

    private static int state() throws Exception {
        return ((Number) call(tasks(), "getTaskState", 2)).intValue();
    }

    private static int gold() throws Exception {
        return ((Number) call(items(), "getGold")).intValue();
    }

    private static int count(int id) throws Exception {
        return ((Number) call(items(), "countItem", 0, id)).intValue();
    }

    private static int talkInt(String name) throws Exception {
        Object t = field(world().getClass(), world(), "talkManager");
        return ((Number) field(t.getClass(), t, name)).intValue();
    }

    /** Stands next to the 市民, presses 5 and returns the talk's group. */
    private static int talkToNpc() throws Exception {
        // This is just below and right of the 市民 at 400,150. The sleep lets the move take effect
        // before FIRE.
        GameHarness.call(hero(), "setPosition", 408, 160);
        Thread.sleep(150);
        key(FIRE);
        assertTrue(worldFlag("showTalk"));
        return talkInt("group");
    }

    /** Presses 5 until the option list shows. */
    private static void toOptions() throws Exception {
        // At most ten presses, so a talk that never shows options fails the assert instead of
        // looping.
        for (int i = 0; i < 10 && talkInt("kind") != 3; i++) key(FIRE);
        assertEquals(3, talkInt("kind"));
    }

    @Test
    public void a_offerOnlyAfterTask1_refusingKeepsTheOffer() throws Exception {
        // Group 5 is shown both before task 1 is done and after task 2 is completed.
        assertEquals("not offered before task 1 is done", 5, talkToNpc());
        key(FIRE);
        assertFalse(worldFlag("showTalk"));
        call(tasks(), "restoreTask", 1, 0); // film 1: accept_main_mission:1
        call(tasks(), "completeTask", 1);   // film 2: over_mission:1
        assertEquals(0, talkToNpc());
        toOptions();
        key(DOWN);
        key(FIRE); // option 1: refuse
        assertEquals(1, talkInt("group"));
        key(FIRE);
        assertFalse(worldFlag("showTalk"));
        assertEquals(0, state());
    }

    @Test
    public void b_offerStartReadyCompletePaysOnce() throws Exception {
        assertEquals(0, talkToNpc());
        toOptions();
        key(FIRE); // option 0: accept
        assertEquals(2, talkInt("group"));
        key(FIRE); // the end of group 2 starts the task
        assertFalse(worldFlag("showTalk"));
        // Task states seen here: 0 offered, 3 running, 4 ready, 5 completed.
        assertEquals(3, state());
        assertEquals("running", 3, talkToNpc());
        key(FIRE);
        assertFalse(worldFlag("showTalk"));

        // Item 5 is the 止血散. One of the two needed keeps the task at 3.
        call(items(), "addItemOfType", 5, 0, 1); // one 止血散 of two: still running
        assertEquals(3, state());
        call(items(), "addItemOfType", 5, 0, 1);
        assertEquals("ready", 4, state());
        // The tip would otherwise take the FIRE meant for the NPC.
        clearBoxes(); // the "can complete" tip
        int g = gold(), prize = count(6);
        assertEquals(4, talkToNpc());
        key(FIRE);
        assertEquals(2, talkInt("kind")); // the closing message
        key(FIRE);
        assertFalse(worldFlag("showTalk"));
        assertEquals("completed", 5, state());
        assertEquals("200 gold, once", g + 200, gold());
        assertEquals("one 回灵散", prize + 1, count(6));
        // The new game held none, so zero left means both were taken.
        assertEquals("the task took its 止血散", 0, count(5));

        assertEquals("done", 5, talkToNpc());
        key(FIRE);
        assertFalse(worldFlag("showTalk"));
        assertEquals(g + 200, gold());
        assertEquals(prize + 1, count(6));
        assertEquals(5, state());
    }

    /** A task's equipment-type goods count as none while no equipment is held. */
    @Test
    public void c_equipmentGoodsCountNoneWhileNoneHeld() throws Exception {
        // With no equipment held the list is null, and the count is still 0 rather than failing.
        assertNull(call(items(), "listItems", 1));
        assertEquals(0, ((Number) call(items(), "countItem", 1, 1)).intValue());
    }
}
