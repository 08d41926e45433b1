package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battle (mode 3): one new game; a map monster is met and beaten, then further fights are started the way the map
 * code starts them (BattleScene.addEnemy per enemy, then Game.enterBattle). The defeat test ends the game; the
 * map-3 and film-3 boss tests each start a new game from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * Cells of the six-cell command menu in cursor order; cell 2, the item command, is used by
     * number in h_.
     */
    static final int ATTACK = 0, SKILL = 1, BUY = 3, ESCAPE = 4, MIE = 5;

    @BeforeClass
    public static void newGame() throws Exception {
        // From the main menu, FIRE starts a new game.
        toMenu();
        key(FIRE);
        waitFor("the map", BattleTest::mapLoaded, 20000);
    }

    static boolean mapLoaded() throws Exception {
        return getInt("com.GameMain.mode") == 2 && get("com.GameMain.world.mapScene") != null
                && get("com.GameMain.currentScreen") == get("com.GameMain.world");
    }

    /** The map takes the player's moves: no film, talk or story step running. */
    static boolean onMap() throws Exception {
        // sceneState 1 is the state in which the map takes moves.
        return mapLoaded() && getInt("com.GameMain.world.mapScene.sceneState") == 1
                && !(Boolean) get("com.GameMain.world.mapScene.showTalk") && (Boolean) get("unnamed.MapScreen.showMonsters");
    }

    /** The film's narration text box (FilmRunner waiting in state 1 on command 17), which only 跳过 ends. */
    static boolean narration() throws Exception {
        Object film = get("com.GameMain.world.mapScene.filmManager");
        Object runner = film == null ? null : f(film, "runner");
        return runner != null && n(runner, "currentPhase") == 17 && n(runner, "state") == 1;
    }

    static Object f(Object o, String name) throws Exception {
        return field(o.getClass(), o, name);
    }

    static int n(Object o, String name) throws Exception {
        return ((Number) f(o, name)).intValue();
    }

    static Object scene() throws Exception {
        return get("com.GameMain.world.battleScene");
    }

    static Object ui() throws Exception {
        return f(scene(), "ui");
    }

    // fields rather than calls where a test reads often: after ~15 reflective calls of one method the JDK builds an
    // accessor class, which the emulator's class loader cannot load
    static Object[] team(int side) throws Exception {
        // Side 1 is the party; any other value gives the enemies.
        return (Object[]) f(f(scene(), "battleField"), side == 1 ? "teamOne" : "teamTwo");
    }

    static Object role(Object fighter) throws Exception {
        return f(fighter, "role");
    }

    static int hp(Object fighter) throws Exception {
        // Attribute layout used by these helpers: [6][2] hp, [8][2] max hp, [6][3] mp, [0][0]
        // level, [6][11] speed.
        return ((int[][]) f(role(fighter), "attributes"))[6][2];
    }

    static int gold() throws Exception {
        return n(get("com.GameMain.world.itemManager"), "gold");
    }

    static boolean inDialog() throws Exception {
        return (Boolean) f(scene(), "inSubScene");
    }

    static String dialogText() throws Exception {
        Object lines = f(f(f(scene(), "subScene"), "content"), "lines");
        return java.util.Arrays.deepToString((Object[]) lines);
    }

    /** Command menu of a new round: battle loaded, no dialog, FightUI state 210, input phase 1. */
    static boolean commandMenu() throws Exception {
        // Any other mode or screen, such as a purchase page or the map, is never the command menu.
        if (getInt("com.GameMain.mode") != 3 || get("com.GameMain.currentScreen") != get("com.GameMain.world")) return false;
        Object s = scene();
        return s != null && f(s, "ui") != null && n(s, "phase") == 1 && !inDialog() && n(ui(), "state") == 210;
    }

    /** Queues the enemies (id, level pairs) and enters the battle as MapEnemy.queueEnemies and autoBoss do. */
    static void fight(boolean boss, int... idLevel) throws Exception {
        // idLevel must have an even length: ids and levels are read in pairs.
        for (int i = 0; i < idLevel.length; i += 2) call("unnamed.BattleScene", "addEnemy", idLevel[i], idLevel[i + 1]);
        set("unnamed.BattleScene", "skipAnim", boss);
        call("unnamed.Game", "enterBattle");
        waitFor("the command menu", BattleTest::commandMenu, 10000);
    }

    /** Moves the menu cursor to the cell and confirms it. */
    static void command(int cell) throws Exception {
        // Moves only right, wrapping over six cells. Example: from cursor 4 to cell 1 takes (1 - 4
        // + 6) % 6 = 3 presses.
        int moves = (cell - n(ui(), "cursor") + 6) % 6;
        for (int i = 0; i < moves; i++) key(RIGHT);
        key(FIRE);
    }

    /** Waits for the round to play out: the next command menu or a dialog (victory, defeat). */
    static void playRound() throws Exception {
        // Waits for phase 0 first, so the menu still showing before the round starts is not taken
        // for the next one.
        waitFor("the round", () -> n(scene(), "phase") == 0, 3000);
        waitFor("the end of the round", () -> commandMenu() || inDialog(), 20000);
    }

    static void closeDialog() throws Exception {
        key(FIRE);
        // The dialog can close by leaving battle mode or by dropping the scene, as well as by
        // inSubScene turning false.
        waitFor("the dialog to close", () -> getInt("com.GameMain.mode") != 3 || scene() == null || !inDialog(), 3000);
    }

    static void attack(Object target) throws Exception {
        command(ATTACK);
        Object[] enemies = team(2);
        // At most three DOWN presses, since the enemy team holds one to three fighters.
        for (int i = 0; enemies[n(ui(), "selectedIndex")] != target && i < 3; i++) key(DOWN);
        key(FIRE);
    }

    static void weaken(Object hero) throws Exception {
        ((int[][]) f(role(hero), "attributes"))[6][2] = 1;
        setField(role(hero), "dodgeBonus", -1000);
    }

    static Object buff(int id, int turns, int value) throws Exception {
        // findBuffType picks the kind by id; copyWith gives a buff of that kind with these turns
        // and this value.
        return call(call("unnamed.BattleScene", "findBuffType", id), "copyWith", turns, value);
    }

    // ---------------------------------------------------------------------------------------------
    /** Job: walk into the map monster, fight 1-3 enemies with Attack until won, and return to the same map. */
    @Test
    public void a_encounterWinBackToMap() throws Exception {
        // the opening film is passed the way a player passes it: fire for talk and tips, 跳过 (right soft key) for narration
        for (long end = System.currentTimeMillis() + 30000; !onMap(); key(narration() ? RIGHT_SOFT : FIRE)) {
            if (System.currentTimeMillis() > end) fail("the map never became playable");
        }
        int map = getInt("unnamed.MapScreen.curMap");
        Object monster = ((Object[]) get("com.GameMain.world.mapScene.mapEnemies"))[0];
        int slot = n(monster, "slot");
        int exp = (Integer) call(firstHeroRole(), "getExp"), level = (Integer) call(firstHeroRole(), "getLevel");
        // the monster patrols its spawn point at the top of the map: the hero walks up, then right along the top (past
        // the story area); it notices him, chases and touches him
        hold(UP, 1000);
        for (int i = 0; i < 20 && getInt("com.GameMain.mode") == 2; i++) hold(RIGHT, 200);
        waitFor("the battle", BattleTest::commandMenu, 15000);
        int enemies = team(2).length;
        assertTrue("1-3 enemies", enemies >= 1 && enemies <= 3);
        for (int round = 0; round < 12 && !inDialog(); round++) {
            Object target = null;
            // The target is the last enemy not in state 4, which is the state of a beaten enemy.
            for (Object e : team(2)) if (n(e, "state") != 4) target = e;
            for (int h = 0; h < team(1).length && commandMenu(); h++) attack(target); // each hero of the party
            playRound();
        }
        // pendingAction 3 follows a win or a successful escape, 2 a defeat, 1 a failed escape.
        assertEquals("victory pending", 3, n(scene(), "pendingAction"));
        assertTrue(dialogText(), dialogText().contains("战斗胜利"));
        closeDialog();
        waitFor("the map again", BattleTest::onMap, 15000);
        assertEquals(map, getInt("unnamed.MapScreen.curMap"));
        // counters[slot] is 1 once the monster of that slot has been beaten.
        assertEquals("the beaten monster stays gone", 1, ((int[]) get("com.GameMain.world.counters"))[slot]);
        assertTrue("experience was granted", (Integer) call(firstHeroRole(), "getExp") != exp || (Integer) call(firstHeroRole(), "getLevel") > level);
    }

    static Object firstHeroRole() throws Exception {
        Object team = get("unnamed.Game.team");
        int[] ids = (int[]) call(team, "getPartyIds");
        return call(team, "findMember", ids[0]);
    }


    /** Rules: enemies pick an attack or their trick; the round order is by speed; a hit follows the attack/defence formula. */
    @Test
    public void b_damageAndSpeedOrder() throws Exception {
        // Removing member 2 leaves team(1)[0] as the only hero for the rule tests that follow.
        call(get("unnamed.Game.team"), "removeMember", 2); // the rule tests fight with the hero alone (游稚 leaves, as out_team does)
        fight(false, 2, 1, 3, 1); // 狼王 (speed 3) and 蝙蝠 (speed 9) against the hero (speed 6)
        Object hero = team(1)[0];
        Object boss = team(2)[0];
        int[][] heroStats = (int[][]) f(role(hero), "attributes"), bossStats = (int[][]) f(role(boss), "attributes");
        // Speed is column 11 of row 6.
        heroStats[6][11] = 6; // the hero's level-1 speed (the first fight levelled him up)
        bossStats[6][2] = bossStats[8][2] = 5000; // and enough hp for the boss to outlast the levelled hero
        // A dodge bonus of -100 on the boss and a crit bonus of -100 on the hero are set so the
        // hit lands plain and the formula gives the exact damage.
        setField(role(boss), "dodgeBonus", -100);
        setField(role(hero), "critBonus", -100);
        int before = hp(boss);
        int atk = (Integer) call(role(hero), "getAttack");
        int def = (Integer) call(role(boss), "getDefense");
        int bonus = (Integer) call(role(hero), "calcSkillBonus", role(boss), 2);
        // Integer steps in this order. Example: attack 200, defence 500 and bonus 10000 give 200 *
        // 95 * 10000 / 10000 / 100 = 190.
        int expected = atk * (100 - def / 100) * bonus / 10000 / 100;
        attack(boss);
        for (Object e : team(2)) {
            // actionParams[1] is 0 for an attack and 1 for a trick; [2] is then the trick id.
            int[] act = (int[]) f(e, "actionParams");
            assertTrue("an enemy attacks (0) or casts its trick 27 (1)", act[1] == 0 || act[1] == 1 && act[2] == 27);
        }
        // Rows are {side, speed}: the bat at 9, the hero at 6, the wolf king at 3.
        int[][] queue = (int[][]) f(f(scene(), "battleField"), "turnQueue");
        for (int i = 0; i + 1 < queue.length; i++) assertTrue("sorted by speed", queue[i][1] >= queue[i + 1][1]);
        assertEquals("the bat acts first", 2, queue[0][0]);
        assertEquals("then the hero", 1, queue[1][0]);
        assertEquals("the wolf king last", 2, queue[2][0]);
        playRound();
        assertEquals("damage = attack * (100 - defence/100) * element / 10^6", before - expected, hp(boss));
    }

    /** Rules: each buff kind - stat change and its undo at expiry, dot, hot, stun, reflect, lifesteal, immunity; escape. */
    @Test
    public void c_buffKinds() throws Exception {
        Object hero = team(1)[0];
        Object boss = team(2)[0];
        Object bat = team(2)[1];
        Object heroRole = role(hero);
        // stat change (护体 +10 defence, applied when added) and its undo when the turns run out
        int bonusBefore = n(heroRole, "defenseBonus");
        call(hero, "addBuff", buff(0, 1, 10));
        assertEquals(bonusBefore + 10, n(heroRole, "defenseBonus"));
        // One tick with one turn left makes the buff expire.
        call(hero, "tickBuffs");
        assertEquals("expired and undone", bonusBefore, n(heroRole, "defenseBonus"));
        assertNull(call(hero, "findBuff", 10));
        // stun both enemies: they lose their turns; poison (dot 5) and regen (hot 10% of max hp) on the hero
        for (Object e : new Object[] {boss, bat}) if (n(e, "state") != 4) call(e, "addBuff", buff(3, 2, 0));
        call(hero, "addBuff", buff(1, 2, 5));
        int heroHp = hp(hero);
        attack(boss);
        playRound();
        assertEquals("poison took 5, no enemy acted", heroHp - 5, hp(hero));
        call(hero, "removeBuff", call(hero, "findBuff", 5));
        // Half of max hp is lost first, so the regen is not cut off by the cap.
        call(role(hero), "addHp", -(Integer) call(role(hero), "getMaxHp") / 2); // room below the cap for the heal
        heroHp = hp(hero);
        call(hero, "addBuff", buff(2, 2, 10));
        // reflect on the boss, lifesteal on the hero
        call(boss, "addBuff", buff(5, 3, 50));
        call(hero, "addBuff", buff(6, 3, 30));
        // The stun is added again so no enemy hit changes the hero's hp this round.
        for (Object e : new Object[] {boss, bat}) if (n(e, "state") != 4) call(e, "addBuff", buff(3, 2, 0));
        setField(role(boss), "dodgeBonus", -100);
        setField(role(hero), "critBonus", -100);
        int bossHp = hp(boss);
        attack(boss);
        playRound();
        int dealt = bossHp - hp(boss);
        assertTrue("the hero hit", dealt > 0);
        int regen = (Integer) call(role(hero), "getMaxHp") * 10 / 100;
        // Example: max hp 200 and 40 dealt give +20 regen, +12 lifesteal and -20 reflect, a net
        // +12.
        assertEquals("hot + lifesteal - reflect", heroHp + regen + dealt * 30 / 100 - dealt * 50 / 100, hp(hero));
        // immunity (金身): debuffs are refused and hits absorbed
        call(boss, "addBuff", buff(7, 3, 0));
        call(boss, "addBuff", buff(1, 2, 5));
        assertNull("poison refused", call(boss, "findBuff", 5));
        bossHp = hp(boss);
        attack(boss);
        playRound();
        assertEquals("hit absorbed", bossHp, hp(boss));
        // escape (40%): a failure loses the turn, a success leaves without reward
        int gold = gold();
        // Up to 20 tries; a success leaves mode 3 and ends the loop.
        for (int i = 0; i < 20 && getInt("com.GameMain.mode") == 3; i++) {
            waitFor("the command menu", BattleTest::commandMenu, 20000);
            command(ESCAPE);
            boolean ok = dialogText().contains("逃跑成功");
            assertTrue(dialogText(), ok || dialogText().contains("逃跑失败"));
            assertEquals(ok ? 3 : 1, n(scene(), "pendingAction"));
            closeDialog();
            if (ok) waitFor("the map again", BattleTest::mapLoaded, 15000);
        }
        assertEquals("escaped", 2, getInt("com.GameMain.mode"));
        assertEquals("no reward", gold, gold());
    }

    /** Rules: refused commands - 灭, skill without MP, escape from a boss, buy without gold; undo with the right soft key. */
    @Test
    public void d_refusedCommands() throws Exception {
        // fight(true, ...) sets skipAnim, the boss mark this test relies on.
        fight(true, 2, 1); // a scripted boss fight
        command(MIE);
        assertTrue(dialogText(), dialogText().contains("灭不能使用"));
        closeDialog();
        command(ESCAPE);
        assertTrue(dialogText(), dialogText().contains("不能逃跑"));
        closeDialog();
        // undo: Attack opens the target choice, the right soft key goes back to the command menu
        command(ATTACK);
        // UI states: 207 is the target choice, 210 the command menu, 201 the skill list, 203 the
        // buy page.
        assertEquals(207, n(ui(), "state"));
        key(RIGHT_SOFT);
        assertEquals(210, n(ui(), "state"));
        Object hero = team(1)[0];
        // Spends all mp so the skill is refused.
        call(role(hero), "addMp", -(Integer) call(role(hero), "getMp"));
        command(SKILL);
        assertEquals(201, n(ui(), "state"));
        key(FIRE);
        assertTrue(dialogText(), dialogText().contains("灵力值不足"));
        closeDialog();
        key(RIGHT_SOFT);
        // buy without gold
        Object bag = get("com.GameMain.world.itemManager");
        call(bag, "addGold", -gold());
        command(BUY);
        assertEquals(203, n(ui(), "state"));
        key(FIRE);
        key(FIRE);
        assertTrue(dialogText(), dialogText().contains("余额不足"));
    }

    /** Rules: reward tiers give exp and gold, enough exp levels up, a boss tier gives a gold key. */
    @Test
    public void e_rewardAndLevelUp() throws Throwable {
        Object field = f(scene(), "battleField");
        Object heroRole = role(team(1)[0]);
        int level = (Integer) call(heroRole, "getLevel");
        int gold = gold();
        Class<?> c = cls("unnamed.RewardHandler");
        // Built directly on the current battle field, with a vector that the reward text lines are
        // added to.
        Constructor<?> k = c.getDeclaredConstructor(cls("unnamed.BattleField"), Vector.class);
        k.setAccessible(true);
        Vector<?> lines = new Vector<Object>();
        Object reward = k.newInstance(field, lines);
        set("unnamed.BattleScene", "skipAnim", true);
        // First argument is the reward tier, second the level; the remaining two stay at 1
        // throughout.
        call(reward, "grantReward", 1, 6, 1, 1);
        assertTrue("level up", (Integer) call(heroRole, "getLevel") > level);
        assertTrue(gold() > gold);
        String[] results = (String[]) get("unnamed.RewardHandler.results");
        assertTrue(java.util.Arrays.toString(results), java.util.Arrays.toString(results).contains("升到了"));
        assertTrue(lines.toString(), lines.toString().contains("经验") && lines.toString().contains("金币"));
        lines.clear();
        call(reward, "grantReward", 3, 3, 1, 1);
        assertTrue("boss tier: gold key", lines.toString().contains("金钥匙"));
        // the random drop: medicines 1-6, or an equipment piece whose level lies in level-4..level+1 (level capped at 66);
        // one draw (GameUtil.nextRandom(100000)) picks it, so a seed picks the branch. Method handles: many calls.
        java.lang.invoke.MethodHandle grant = handle(reward, "grantReward"), seed = handle(cls("unnamed.GameUtil"), "seedRandom");
        for (int id = 1; id <= 6; id++) {
            lines.clear();
            seed.invoke(dropSeed(0, id));
            grant.invoke(reward, 1, 1, 1, 1);
            String name = (String) f(call("unnamed.ItemManager", "findItem", 0, id), "name");
            assertTrue(lines.toString(), lines.toString().contains("获得" + name + "x1"));
        }
        for (int lv = 1; lv <= 99; lv++) {
            lines.clear();
            seed.invoke(dropSeed(1, 0));
            grant.invoke(reward, 1, lv, 1, 1);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("（(\\d+)级）x1").matcher(lines.toString());
            assertTrue("level " + lv + ": " + lines, m.find());
            int got = Integer.parseInt(m.group(1)), top = Math.min(lv, 66);
            // Accepts top-4..top+1. Example: level 70 is capped at 66, so 62..67 pass.
            assertTrue("level " + lv + " got " + got, got > top - 5 && got < top + 2);
        }
    }

    static java.lang.invoke.MethodHandle handle(Object target, String name) throws Exception {
        for (java.lang.reflect.Method m : (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return java.lang.invoke.MethodHandles.lookup().unreflect(m);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A seed whose first GameUtil.nextRandom(100000) draw gives a drop: kind 0 the medicine id, kind 1 an equipment piece. */
    static long dropSeed(int kind, int id) {
        // Tries seeds from 0 upward. Each Random is reseeded with its own first nextLong before
        // the one non-negative draw, taken modulo 100000.
        for (long s = 0;; s++) {
            java.util.Random r = new java.util.Random(s);
            r.setSeed(r.nextLong());
            int random = (r.nextInt() & 0x7FFFFFFF) % 100000;
            // A last digit of 4-9 means a drop, the parity of the thousands digit picks the kind,
            // and for medicine random / 78 % 6 + 1 is the id. Example: 1004 gives an equipment
            // drop.
            if (random % 10 > 3 && random / 1000 % 2 == kind && (kind == 1 || random / 78 % 6 + 1 == id)) return s;
        }
    }

    /** Job: defeat - with 30000 gold the prompt pays and revives; without it the SMS revive page opens, ends unpaid, main menu. */
    @Test
    public void f_defeat() throws Exception {
        closeDialog();
        key(RIGHT_SOFT);
        waitFor("the command menu", BattleTest::commandMenu, 5000);
        set("unnamed.Game", "debugKill", true);
        key(49);
        set("unnamed.Game", "debugKill", false);
        waitFor("the victory dialog", BattleTest::inDialog, 10000);
        // With levelCapReached set, closing the victory dialog leads to the level-cap offer.
        setField(f(scene(), "battleField"), "levelCapReached", true);
        set("unnamed.BattleScene", "skipAnim", false);
        key(FIRE);
        waitFor("the level-cap offer", () -> inDialog() && dialogText().contains("等级上限"), 3000);
        key(FIRE); // yes: its purchase page, which stays unpaid
        waitFor("the level-cap page", () -> get("com.GameMain.currentScreen").getClass().getName().equals("unnamed.GameContext"), 3000);
        // itemId 7 is the level-cap purchase page; 0, below, is the SMS revive page.
        assertEquals(7, getInt("com.GameMain.currentScreen.itemId"));
        key(RIGHT_SOFT);
        waitFor("the map again", BattleTest::mapLoaded, 15000);
        assertEquals("the level cap stays", 25, getInt("unnamed.Role.maxLevel"));
        Object bag = get("com.GameMain.world.itemManager");
        // 35000 gold: the revive takes 30000, which leaves the 5000 asserted below.
        call(bag, "addGold", 35000 - gold());
        fight(false, 2, 40); // the wolf king at level 40 strikes first; the hero is worn down to 1 hp
        weaken(team(1)[0]);
        command(ATTACK);
        key(FIRE);
        playRound();
        assertEquals("defeat", 2, n(scene(), "pendingAction"));
        assertTrue(dialogText(), dialogText().contains("失去3万金钱"));
        key(FIRE);
        waitFor("the revival", () -> !inDialog() || dialogText().contains("复活成功"), 3000);
        assertEquals(5000, gold());
        Object hero = team(1)[0];
        assertEquals((Integer) call(role(hero), "getMaxHp"), (Integer) hp(hero));
        closeDialog();
        waitFor("the command menu", BattleTest::commandMenu, 5000);
        weaken(hero);
        command(ATTACK);
        key(FIRE);
        playRound();
        assertTrue(dialogText(), dialogText().contains("金钱低于30000"));
        key(FIRE);
        waitFor("the SMS revive page", () -> get("com.GameMain.currentScreen").getClass().getName().equals("unnamed.GameContext"), 3000);
        assertEquals(0, getInt("com.GameMain.currentScreen.itemId"));
        key(LEFT_SOFT); // send: the SMS cannot go out, so the revive stays unpaid
        Thread.sleep(3000);
        // purchaseCounts[0] stays 0 while the revive is unpaid.
        assertEquals("unpaid", 0, ((int[]) get("unnamed.Game.purchaseCounts"))[0]);
        key(RIGHT_SOFT);
        waitFor("the main menu", () -> get("com.GameMain.currentScreen").getClass().getName().equals("unnamed.MenuScreen"), 10000);
        // A null world means the game has ended.
        assertNull(get("com.GameMain.world"));
    }

    static int level(Object fighter) throws Exception {
        return ((int[][]) f(role(fighter), "attributes"))[0][0];
    }

    static int maxHp(Object fighter) throws Exception {
        return ((int[][]) f(role(fighter), "attributes"))[8][2];
    }

    static int mp(Object fighter) throws Exception {
        return ((int[][]) f(role(fighter), "attributes"))[6][3];
    }

    /** From the main menu: a new game, its opening film passed as a player passes it. */
    static void newGameFromMenu() throws Exception {
        key(FIRE);
        waitFor("the map", BattleTest::mapLoaded, 20000);
        for (long end = System.currentTimeMillis() + 30000; !onMap(); key(narration() ? RIGHT_SOFT : FIRE)) {
            if (System.currentTimeMillis() > end) fail("the map never became playable");
        }
    }

    /** Job: map 3's monsters (res/emeny/3.txt, hunghung sprite, levels 14-16) beat a new party; the defeat offers the revive. */
    @Test
    public void g_map3DefeatsANewParty() throws Exception {
        newGameFromMenu();
        // arrive where map 2's gate puts the hero (switchPoint/2.txt: map 3 at 50,100)
        set("unnamed.MapScreen", "curMap", 3);
        set("unnamed.MapScreen", "recordX", 50);
        set("unnamed.MapScreen", "recordY", 100);
        set("unnamed.MapScreen", "recordState", 0);
        Object old = get("unnamed.MapScreen.hero");
        // exitGame reloads the map from the recorded map and position set above.
        call(get("com.GameMain.world.mapScene"), "exitGame");
        // A new hero object shows that the reload has happened.
        waitFor("map 3", () -> get("unnamed.MapScreen.hero") != old && onMap() && getInt("unnamed.MapScreen.curMap") == 3, 15000);
        Object monster = ((Object[]) get("com.GameMain.world.mapScene.mapEnemies"))[0];
        assertEquals("a hunghung (sprite data) monster", 1, n(monster, "kind"));
        // walk up to it until it sees the hero ahead of it, chases and catches him
        Object hero = get("unnamed.MapScreen.hero");
        for (long end = System.currentTimeMillis() + 60000; getInt("com.GameMain.mode") == 2; ) {
            assertTrue("caught on map 3", System.currentTimeMillis() < end);
            // Steps along the larger gap for 100 ms at a time. The monster's getY is shifted by 12
            // before it is compared with the hero's y.
            int dx = n(monster, "x") - n(hero, "x"), dy = (Integer) call(monster, "getY") + 12 - n(hero, "y");
            hold(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP), 100);
        }
        waitFor("the battle", BattleTest::commandMenu, 15000);
        for (Object e : team(2)) assertEquals("the level-1 party meets level 14", 14, level(e));
        for (int round = 0; round < 12 && !inDialog(); round++) {
            Object target = null;
            for (Object e : team(2)) if (n(e, "state") != 4) target = e;
            for (int h = 0; h < team(1).length && commandMenu(); h++) attack(target);
            playRound();
        }
        assertEquals("defeat", 2, n(scene(), "pendingAction"));
        assertTrue(dialogText(), dialogText().contains("金钱低于30000"));
        key(FIRE);
        waitFor("the SMS revive page", () -> get("com.GameMain.currentScreen").getClass().getName().equals("unnamed.GameContext"), 3000);
        assertEquals(0, getInt("com.GameMain.currentScreen.itemId"));
        key(RIGHT_SOFT);
        waitFor("the main menu", () -> get("com.GameMain.currentScreen").getClass().getName().equals("unnamed.MenuScreen"), 10000);
    }

    /** Chooses the trick in the skill list and confirms it and its target. */
    static void trick(int id) throws Exception {
        command(SKILL);
        Object list = f(ui(), "skillPanel");
        // At most six DOWN presses to reach the skill whose key is id.
        for (int i = 0; i < 6 && n(call(list, "getSelectedItem"), "key") != id; i++) key(DOWN);
        key(FIRE);
        // Up to three FIRE presses while the target choice (207) is open.
        for (int i = 0; i < 3 && n(ui(), "state") == 207; i++) key(FIRE);
    }

    /**
     * Job: film 3's boss. A new game plays film 1, wins map 1's battle, walks into film 2; film 3 starts 狼王 (party
     * level +1..+2, hp x5). The hero alone wins it with 剑气 and 止血草 (hp below 38%).
     */
    @Test
    public void h_film3BossWonWithSkillAndHerbs() throws Exception {
        newGameFromMenu();
        hold(UP, 1000);
        for (int i = 0; i < 20 && getInt("com.GameMain.mode") == 2; i++) hold(RIGHT, 200);
        waitFor("the battle", BattleTest::commandMenu, 15000);
        for (int round = 0; round < 12 && !inDialog(); round++) {
            Object target = null;
            for (Object e : team(2)) if (n(e, "state") != 4) target = e;
            for (int h = 0; h < team(1).length && commandMenu(); h++) attack(target);
            playRound();
        }
        assertTrue(dialogText(), dialogText().contains("战斗胜利"));
        closeDialog();
        waitFor("the map again", BattleTest::onMap, 15000);
        // into film 2's area (story: map 1, 100..220 x 100..260); it ends on map 2 inside film 3's area
        Object hero = get("unnamed.MapScreen.hero");
        for (long end = System.currentTimeMillis() + 30000; getInt("unnamed.MapScreen.curMap") == 1 && onMap(); ) {
            assertTrue("film 2", System.currentTimeMillis() < end);
            int dx = 160 - n(hero, "x"), dy = 180 - n(hero, "y");
            hold(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP), 150);
        }
        // Presses through films and talk while a map scene is present, and waits while there is
        // none.
        for (long end = System.currentTimeMillis() + 90000; !commandMenu(); ) {
            assertTrue("the boss fight", System.currentTimeMillis() < end);
            if (getInt("com.GameMain.mode") == 2 && get("com.GameMain.world.mapScene") != null) key(narration() ? RIGHT_SOFT : FIRE);
            else Thread.sleep(200);
        }
        assertTrue("a boss fight", (Boolean) get("unnamed.BattleScene.skipAnim"));
        Object me = team(1)[0], boss = team(2)[0];
        assertEquals("狼王", f(role(boss), "name"));
        assertEquals("the hero alone", 1, team(1).length);
        int gap = level(boss) - level(me);
        assertTrue("boss level " + level(boss) + ", hero " + level(me), gap == 1 || gap == 2);
        Object herb = item(0, 1);
        for (int round = 0; round < 30 && !inDialog(); round++) {
            // The 38% threshold in integers. Example: max hp 200 heals below 76 hp.
            if (hp(me) * 100 < maxHp(me) * 38 && count(herb) > 0) {
                command(2);
                Object grid = f(ui(), "itemMenu");
                // Item key 1 is the herb fetched above as item(0, 1).
                for (int i = 0; i < 8 && n(call(grid, "getSelectedItem"), "key") != 1; i++) key(RIGHT);
                key(FIRE);
                for (int i = 0; i < 3 && n(ui(), "state") == 207; i++) key(FIRE);
            } else if (mp(me) >= 15) {
                trick(27);
            } else {
                attack(boss);
            }
            playRound();
        }
        assertTrue(dialogText(), dialogText().contains("战斗胜利"));
        assertEquals("victory", 3, n(scene(), "pendingAction"));
    }
}
