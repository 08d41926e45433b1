package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In-game menu (issue 9): items, equipment, system save/load; then the item, equip and save rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsMenuTest {
    /**
     * Shared across tests. The tests run in name order and build on what earlier ones left, such
     * as save slot 1 and the equipped weapon.
     */
    static Object game, map;

    @BeforeClass
    public static void boot() throws Exception {
        toMenu();
        key(FIRE);
        waitFor("map scene", () -> get("com.GameMain.world.mapScene") != null, 15000);
        game = get("com.GameMain.world");
        map = get("com.GameMain.world.mapScene");
        // Time for the new game to settle before the first test.
        Thread.sleep(2000);
    }

    static Object im() throws Exception { return call(game, "getItemManager"); }
    static Object role(int id) throws Exception { return call(get("unnamed.Game.team"), "findMember", id); }
    static int num(Object o, String m, Object... a) throws Exception { return ((Number) call(o, m, a)).intValue(); }
    /**
     * The in-game menu lives in the map's fightManager field. State -1 is its main list.
     */
    static Object menu() throws Exception { return field(map.getClass(), map, "fightManager"); }
    static int state() throws Exception { return ((Number) field(menu().getClass(), menu(), "state")).intValue(); }
    static boolean dialogOpen() throws Exception { return (Boolean) field(menu().getClass(), menu(), "dialogOpen"); }
    static void waitState(int s) throws Exception {
        try {
            // On timeout the message adds the state and dialog flag seen, showing where the menu
            // stopped.
            waitFor("menu state " + s, () -> state() == s, 5000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", state " + state() + " dialog " + dialogOpen());
        }
    }

    static Object byKey(Object arr, int key) throws Exception {
        // Fails the test rather than returning null when no item has the key.
        for (Object o : (Object[]) arr) if (((Number) field(o.getClass(), o, "key")).intValue() == key) return o;
        throw new AssertionError("no item " + key);
    }

    /** Left soft key on the walkable map. While the opening film (film helper) still holds the scene and would
     *  take the key, the map state is set and the map's key handler is called directly. */
    static void openMenu() throws Exception {
        Thread.sleep(2000);
        // Re-read each time because loading or changing map replaces the map scene object.
        map = get("com.GameMain.world.mapScene");
        Field f = map.getClass().getDeclaredField("sceneState");
        f.setAccessible(true);
        Field tip = map.getClass().getDeclaredField("showTip"), talk = map.getClass().getDeclaredField("showTalk");
        tip.setAccessible(true);
        talk.setAccessible(true);
        // The left soft key works only on a free map with no tip or talk open.
        if (f.getInt(map) == 1 && !tip.getBoolean(map) && !talk.getBoolean(map)) {
            key(LEFT_SOFT);
        } else {
            // With sceneState 1 and tip and talk closed, the handler takes the scene as the
            // walkable map.
            f.setInt(map, 1);
            tip.setBoolean(map, false);
            talk.setBoolean(map, false);
            call(map, "onKeyPressed", 17);
        }
        waitState(-1);
    }

    /** Back out of the menu to the map, as a player does. */
    static void closeMenu() throws Exception {
        // Up to five backs to reach the main list (-1). One more press leaves the menu for the
        // map.
        for (int i = 0; i < 5 && state() != -1; i++) key(RIGHT_SOFT);
        assertEquals(-1, state());
        key(RIGHT_SOFT);
    }

    @Test
    public void a_menuUseItemEquipSaveLoad() throws Exception {
        Object med = item(0, 1), role = role(1);
        // Three medicines, a weapon and 50 HP lost, so the use and the equip both show in HP and
        // attack.
        call(im(), "addItem", med, 3);
        call(im(), "addEquipment", 1, 0, 0, 0, 0);
        call(role, "addHp", -50);
        int hp = num(role, "getHp"), atk = num(role, "getAttack"), gold = num(im(), "getGold");

        openMenu();                                       // map -> in-game menu
        key(DOWN); key(FIRE);                             // entry 2: items
        waitState(1);
        key(FIRE); key(FIRE);                             // focus the tabs, open the medicine grid
        key(FIRE);                                        // pick the medicine: 使用/取消/丢弃
        assertTrue(dialogOpen());
        key(FIRE);                                        // 使用
        assertTrue("HP healed", num(role, "getHp") > hp);
        // 3 added and 1 used leaves 2.
        assertEquals(2, count(med));
        key(FIRE);                                        // close "使用成功"

        key(RIGHT_SOFT); key(RIGHT_SOFT); key(RIGHT_SOFT);
        waitState(-1);
        key(DOWN); key(DOWN); key(FIRE);                  // entry 3: equipment
        waitState(2);
        key(FIRE); key(FIRE); key(FIRE);                  // focus slot 0 (weapon), 装备, grid
        key(FIRE);                                        // pick 木剑
        Object weapon = call(role, "getItemAt", 8, 8);
        assertNotNull("weapon equipped", weapon);
        assertEquals("木剑", field(weapon.getClass(), weapon, "name"));
        // 木剑 adds 5 attack. Taking it off must restore the base value.
        assertEquals(atk + 5, num(role, "getAttack"));
        // getEquipments returns null when nothing is offered, so null here means the only weapon
        // left the bag.
        assertNull("weapon left the bag", call(im(), "getEquipments", 8, role));
        key(FIRE); key(DOWN); key(DOWN); key(FIRE);       // 装备/取消/卸载: 卸载
        assertNull("weapon taken off", call(role, "getItemAt", 8, 8));
        assertEquals(atk, num(role, "getAttack"));
        assertNotNull("weapon back in the bag", call(im(), "getEquipments", 8, role));
        key(FIRE);                                        // close "卸载成功"
        key(FIRE); key(FIRE); key(FIRE);                  // 装备 again
        assertNotNull(call(role, "getItemAt", 8, 8));

        key(RIGHT_SOFT); key(RIGHT_SOFT);
        waitState(-1);
        key(DOWN); key(DOWN); key(DOWN); key(FIRE);       // entry 4: system
        waitState(3);
        key(DOWN); key(DOWN); key(FIRE);                  // help
        waitState(117);
        key(RIGHT_SOFT);
        waitState(3);
        boolean sound = (Boolean) get("unnamed.Game.soundOn");
        key(DOWN); key(FIRE);                             // music on/off
        // Each press flips soundOn.
        assertEquals(!sound, get("unnamed.Game.soundOn"));
        key(DOWN); key(FIRE);                             // leave: the confirm page, back out of it
        waitState(120);
        key(RIGHT_SOFT);
        waitState(3);
        key(DOWN);                                        // cursor 4 -> 0: save
        key(FIRE);                                        // save page
        waitState(116);
        key(FIRE);                                        // slot 1
        assertTrue("保存成功", dialogOpen());
        key(FIRE);
        key(RIGHT_SOFT);
        waitState(3);

        call(im(), "addGold", 500);                       // changes after the save
        // Gold and medicines changed after the save, which the load must undo.
        call(im(), "addItem", med, 5);
        key(DOWN); key(FIRE);                             // load page
        waitState(116);
        key(FIRE);                                        // load slot 1: the game reloads
        waitFor("loaded", () -> num(im(), "getGold") == gold, 15000);
        // gold is read first; the team and the rest follow until the map is the current screen again
        waitFor("map after load", () -> get("com.GameMain.currentScreen") == get("com.GameMain.world"), 15000);
        // The 2 medicines as saved, not the 7 after five more were added.
        assertEquals(2, count(item(0, 1)));
        Object w = call(role(1), "getItemAt", 8, 8);
        assertNotNull("weapon still equipped after load", w);
        // Key 1 is the weapon added by addEquipment(1, ...).
        assertEquals(1, ((Number) field(w.getClass(), w, "key")).intValue());
    }

    @Test
    public void b_itemUseRules() throws Exception {
        Object im = im(), role = role(1);
        Object battleOnly = item(0, 4), hpMed = item(0, 1), mpMed = item(0, 2), points = item(0, 8);
        call(im, "addItem", battleOnly, 1);
        call(im, "addItem", hpMed, 1);
        call(im, "addItem", mpMed, 1);
        call(im, "addItem", points, 1);
        // Full HP makes the HP medicine refuse. MP is then lowered so the MP medicine succeeds.
        call(role, "restoreFull");
        int n = count(hpMed);
        // Each refusal returns its message and leaves the count as it was.
        assertEquals("只能在战斗场景", call(im, "useItem", role, battleOnly));
        assertEquals(1, count(battleOnly));
        assertEquals("血已满，暂时无法使用!", call(im, "useItem", role, hpMed));
        assertEquals(n, count(hpMed));
        call(role, "addMp", -30);
        int mp = num(role, "getMp");
        assertEquals("使用成功", call(im, "useItem", role, mpMed));
        assertTrue(num(role, "getMp") > mp);
        assertEquals("使用成功，加2点属性点！", call(im, "useItem", role, points));
        assertEquals(0, count(points));
        // battle list: usage 0 (map only) is left out, battle-only usage 1 is in
        Object[] usable = (Object[]) call(im, "getUsableMedicines");
        boolean hasBattleOnly = false;
        for (Object o : usable) {
            int key = ((Number) field(o.getClass(), o, "key")).intValue();
            assertNotEquals(8, key);
            hasBattleOnly |= key == 4;
        }
        assertTrue(hasBattleOnly);
        // discard
        assertTrue((Boolean) call(im, "removeItem", battleOnly, 1));
        assertEquals(0, count(battleOnly));
    }

    @Test
    public void c_equipRules() throws Exception {
        Object im = im(), r1 = role(1);
        call(im, "addEquipment", 2, 0, 0, 0, 0);          // 铜刀, role 2 only
        call(im, "addEquipment", 8, 0, 0, 0, 0);          // 铁剑, level 5
        Object[] forR1 = (Object[]) call(im, "getEquipments", 3, r1);
        assertNull("role 2's weapon is not offered to role 1", forR1);
        Object knife = byKey(call(im, "getEquipments", 3, null), 2);
        // equip results: 0 wrong role, 1 level too low, 2 equipped. The last argument forces past
        // the level limit only.
        assertEquals("wrong role", 0, num(im, "equip", knife, r1, false));
        Object sword = byKey(call(im, "getEquipments", 8, r1), 8);
        assertEquals("level too low", 1, num(im, "equip", sword, r1, false));
        assertEquals("forced past the level limit", 2, num(im, "equip", sword, r1, true));
        assertEquals(8, ((Number) field(call(r1, "getItemAt", 8, 8).getClass(), call(r1, "getItemAt", 8, 8), "key")).intValue());
        // the displaced weapon went back to the bag
        assertEquals(1, num(im, "countItem", 1, 1));
        // unequip: swap out, back to the bag
        Object old = call(r1, "swapItem", null, 8, 8);
        // swapItem with null empties the slot and returns the old weapon. The role's own copy is
        // then dropped and the bag gets it back by hand.
        call(r1, "removeItem", old);
        call(im, "addItem", old, 1);
        assertNull(call(r1, "getItemAt", 8, 8));
        assertEquals(1, num(im, "countItem", 1, 8));
        // addEquipment returns false for an id with no equipment.
        assertFalse("an id with no equipment adds nothing", (Boolean) call(im, "addEquipment", 999, 1, 0, 0, 0));
    }

    @Test
    public void d_saveRoundTrip() throws Exception {
        Object im = im(), team = get("unnamed.Game.team"), tasks = get("com.GameMain.world.taskManager");
        // Task 13 starts before the write and must be active after the read. Task 208 was never
        // started.
        call(tasks, "startTask", 13);
        call(im, "addEquipment", 3, 0, 0, 0, 0);
        call(im, "addItem", item(2, 3), 2);                // 神土
        Object staff = byKey(call(im, "getEquipments", 2, null), 3);
        call(im, "addItem", item(6, 2), 1);                // 气血石 into the first 神器 slot
        // equipAt returns 2 on success, the same code equip uses.
        assertEquals(2, num(im, "equipAt", byKey(call(im, "getEquipments", 6, role(1)), 2), role(1), 0));
        int gold = num(im, "getGold"), med = count(item(0, 1)), lvl = num(role(1), "getLevel");
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        // One stream written as ItemManager, TeamData, TaskManager. It is read back below in the
        // same order.
        call("unnamed.ItemManager", "writeState", out, im);
        call("unnamed.TeamData", "write", out, team);
        call("unnamed.TaskManager", "save", out, tasks);

        // Changes made after the write, which the read must undo.
        call(im, "addGold", 777);
        call(im, "removeItem", staff, 1);
        call(im, "addItem", item(0, 1), 9);
        call(im, "resetCounts");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bo.toByteArray()));
        call("unnamed.ItemManager", "readState", in, im);
        // The roles are cleared so every role after the read comes from the stream.
        call(team, "clear");
        Object team2 = call("unnamed.TeamData", "getInstance");
        call("unnamed.TeamData", "read", in, team2);
        // A fresh TaskManager, so active tasks come only from the stream.
        Object tasks2 = cls("unnamed.TaskManager").getConstructor(cls("unnamed.Game")).newInstance(game);
        call("unnamed.TaskManager", "load", in, tasks2);

        assertEquals(gold, num(im, "getGold"));
        assertEquals(med, count(item(0, 1)));
        assertEquals(2, count(item(2, 3)));
        // The staff (key 3) removed after the write is back: one in the bag.
        assertEquals(1, num(im, "countItem", 1, 3));
        assertEquals(lvl, num(call(team2, "findMember", 1), "getLevel"));
        // The stone put in the first 神器 slot comes back with key 2.
        Object acc = call(call(team2, "findMember", 1), "getItemAt", 0, 6);
        assertEquals(2, ((Number) field(acc.getClass(), acc, "key")).intValue());
        assertTrue((Boolean) call(tasks2, "isActive", 13));
        assertFalse((Boolean) call(tasks2, "isActive", 208));
    }

    @Test
    public void e_copySpecialItem() throws Exception {
        Object im = im();
        call(im, "addItem", item(6, 4), 1);                // 复制石
        call(im, "addItem", item(6, 2), 1);                // 气血石
        call(im, "addItem", item(2, 3), 1);                // 神土
        int soil = count(item(2, 3));
        openMenu();
        key(DOWN); key(FIRE);
        waitState(1);
        key(FIRE); key(DOWN); key(DOWN); key(FIRE);       // tabs focused, tab 3: 神器, open the grid
        // Count before the copy. The copy adds one item and spends one 神土.
        int held = ((Object[]) call(im, "listItems", 6)).length;
        key(FIRE);                                        // 复制石: 复制/取消
        key(FIRE);                                        // 复制 -> "请选择要复制的神器"
        key(FIRE);
        key(RIGHT);                                       // 气血石
        key(FIRE);                                        // confirm: 消耗神土x1,复制气血石
        key(FIRE);
        // One more 神器 item and one 神土 fewer.
        assertEquals(held + 1, ((Object[]) call(im, "listItems", 6)).length);
        assertEquals(soil - 1, count(item(2, 3)));
        closeMenu();
    }

    @Test
    public void f_statusSkillsAndWorldMap() throws Exception {
        openMenu();
        key(FIRE);                                        // entry 1: status
        waitState(0);
        key(FIRE);                                        // focus the left list
        key(DOWN); key(FIRE);                             // skills
        waitState(4);
        Object panel = field(menu().getClass(), menu(), "detailPanel");
        assertTrue(((Number) call(panel, "getItemCount")).intValue() > 0);
        key(RIGHT_SOFT);
        waitState(0);
        key(DOWN); key(DOWN); key(FIRE);                  // world map
        waitState(7);
        hold(RIGHT, 500);
        key(RIGHT_SOFT);
        waitState(0);
        Thread.sleep(500);
    }
    @Test
    public void g_filmOpensMenuPageAndClosesToMap() throws Exception {
        call(map, "startFilm", call("unnamed.SaveData", "load", 4)); // film 4: tip, bind_film:5, gotoUI:3
        call(map, "enterScene", 3, -1, -1);
        // Fire moves the film on until it opens page 3, with at most 20 presses.
        for (int i = 0; i < 20 && menu() != null && state() != 3; i++) key(FIRE);
        waitState(3);                                     // the system page
        key(RIGHT_SOFT);
        waitState(-1);                                    // back to the main menu (mainMenu was null)
        key(RIGHT_SOFT);
        waitFor("map", () -> getInt("com.GameMain.world.mapScene.sceneState") == 1, 5000);
        assertNull("the film ended with the menu", get("com.GameMain.world.mapScene.filmManager"));
        assertEquals("the map's NPCs are shown again", true, get("unnamed.MapScreen.showMonsters"));
    }

    @Test
    public void h_fairylandItemGoesToMap20AndItsGateBack() throws Exception {
        // The 神器 tab is emptied so 仙境令 is the only item, under the cursor.
        for (Object o : (Object[]) call(im(), "listItems", 6)) call(im(), "removeItem", o, 1);
        call(im(), "addItem", item(6, 1), 1);             // 仙境令, alone in the 神器 tab
        openMenu();
        key(DOWN); key(FIRE);
        waitState(1);
        key(FIRE); key(DOWN); key(DOWN); key(FIRE);       // tab 3: 神器
        // The old hero object, to tell when map 20's hero has replaced it.
        Object old = get("unnamed.MapScreen.hero");
        key(FIRE); key(FIRE);                             // 仙境令: 仙境/取消 -> 仙境
        waitFor("map 20", () -> getInt("unnamed.MapScreen.curMap") == 20 && get("unnamed.MapScreen.hero") != old
                && get("com.GameMain.currentScreen") == get("com.GameMain.world")
                && getInt("com.GameMain.world.mapScene.sceneState") == 1, 15000);
        Object hero = get("unnamed.MapScreen.hero");
        // Map 20 places the hero at x 177.
        assertEquals(177, ((Number) field(hero.getClass(), hero, "x")).intValue());
        for (int i = 0; i < 5 && (Boolean) get("com.GameMain.world.mapScene.showTip"); i++) key(FIRE);
        hold(LEFT, 4000);                                 // walk into the gate at (40,290)
        waitFor("back on map 1", () -> getInt("unnamed.MapScreen.curMap") == 1
                && getInt("com.GameMain.world.mapScene.sceneState") == 1, 15000);
    }

    /** Load from the main menu's Load entry: back on the title (as the back_menu film command goes there), slot 1 loads the game saved in it. */
    @Test
    public void i_mainMenuLoadEntryLoadsTheSavedSlot() throws Exception {
        // Index 0 is slot 1. The 777 gold added after this must not survive the load.
        call(game, "saveGameSlot", 0);                    // slot 1 holds a save since test a
        int gold = num(im(), "getGold"), mapId = getInt("unnamed.MapScreen.curMap");
        call(im(), "addGold", 777);
        // Returns to the title menu, as the back_menu film command does.
        call("com.GameMain", "startGame");
        waitFor("the main menu", () -> get("com.GameMain.currentScreen").getClass().getName().equals("unnamed.MenuScreen")
                && getInt("unnamed.MenuScreen.state") == 1, 15000);
        while (getInt("com.GameMain.currentScreen.selected") != 1) key(DOWN);
        key(FIRE);                                        // Load: the three slots
        key(FIRE);                                        // slot 1
        waitFor("the loaded game", () -> get("com.GameMain.world") != null && get("com.GameMain.world.mapScene") != null
                && get("com.GameMain.currentScreen") == get("com.GameMain.world"), 20000);
        // Loading builds a new world object, so game is refreshed for later calls.
        game = get("com.GameMain.world");
        assertEquals(gold, num(im(), "getGold"));
        assertEquals(mapId, getInt("unnamed.MapScreen.curMap"));
    }

    /** A role's auxiliary slot holds its item through a save and read; a record cut short fails and keeps no half-read role. */
    @Test
    public void j_auxiliarySlotSavedAndTruncatedRoleDropped() throws Exception {
        Object team = get("unnamed.Game.team"), cap = item(1, 5);
        // The cap goes into the auxiliary slot (1, 5).
        call(role(1), "swapItem", cap, 1, 5);
        assertSame(cap, call(role(1), "getItemAt", 1, 5));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        call("unnamed.TeamData", "write", new DataOutputStream(bo), team);
        byte[] saved = bo.toByteArray();
        call(team, "clear");
        try {
            // Only the first 40 bytes, so the read runs out partway through a role.
            call("unnamed.TeamData", "read", new DataInputStream(new ByteArrayInputStream(saved, 0, 40)), team);
            fail("a cut-short record reaches the caller as a failure");
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertTrue(e.getCause() instanceof java.io.IOException);
        }
        // A failed read leaves the member list empty, with no partly read role.
        assertEquals("no half-read role", 0, ((java.util.Vector<?>) field(team.getClass(), team, "members")).size());
        // The full bytes then read back normally into the same team.
        call("unnamed.TeamData", "read", new DataInputStream(new ByteArrayInputStream(saved)), team);
        Object aux = call(role(1), "getItemAt", 1, 5);
        assertNotNull("auxiliary item after the read", aux);
        assertEquals(5, ((Number) field(aux.getClass(), aux, "key")).intValue());
    }
}
