package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map (issue 5): a new game loads map 1 with its name banner, the hero walks with its walk animation through a
 * gate to map 2 and comes back through a press-5 gate; keys 7, 9, the soft keys. Then the rules: walls stop the
 * hero, the camera clamps at the map edge, a gate closed by its mission rule refuses with its message.
 * The story events and the map monsters are switched off once the new game has set them, so no film or battle
 * takes the map. A new game started from the title loads gates of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    /**
     * Values of the world's sceneState: 1 is the walkable map, 2 a menu or page, 4 the pocket
     * shop.
     */
    private static final int GAME_MAP = 1, MENU = 2, SHOP = 4;

    @BeforeClass
    public static void boot() throws Exception {
        // The banner is a tip that the first map frame 1 s after it was shown closes: a watcher notes it.
        boolean[] banner = {false};
        // The banner closes 1 s after the first map frame, so the test thread could miss it after
        // startNewGame returns. This thread polls every 1 ms and stops once the banner text is
        // seen.
        Thread watcher = new Thread(() -> {
            while (!banner[0]) {
                try {
                    // A one-element array, because the lambda can only capture an effectively
                    // final variable. Any other exception means the message box is being replaced,
                    // so the poll just tries again.
                    banner[0] = world() != null && worldFlag("showTip") && "开场".equals(messageLines()[0]);
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) { // the box is being swapped
                }
            }
        });
        // Started before startNewGame so the banner is watched from the first map frame on.
        watcher.start();
        startNewGame(); // no story event plays, no map monster starts a battle
        waitFor("name banner", () -> banner[0], 30000);
        playToMap(); // the walkable map; the banner (a mode-1 tip) may close by itself meanwhile
    }

    static void place(int x, int y) throws Exception {
        // The 150 ms pause gives the game loop frames to move the camera and run gate checks
        // before a test asserts.
        call(hero(), "setPosition", x, y);
        Thread.sleep(150);
    }

    static String[] messageLines() throws Exception {
        Object box = field(world().getClass(), world(), "messageBox");
        Object d = field(box.getClass(), box, "content");
        return (String[]) field(d.getClass(), d, "lines");
    }

    /** Waits until map id was loaded again (each load makes a new hero) and its fade ended. */
    static void waitReload(Object oldHero, int id) throws Exception {
        // Each load builds a new hero, so a changed hero object shows that a reload happened even
        // when the map id stays the same.
        waitFor("reload", () -> hero() != oldHero, 15000);
        waitMap(id);
    }

    /** Waits until map id runs and its fade ended. */
    static void waitMap(int id) throws Exception {
        // All of these must hold together: right map id, game mode 2, the world on screen, sprites
        // built, fade over, scene on the map.
        waitFor("map " + id, () -> getInt("unnamed.MapScreen.curMap") == id && getInt("com.GameMain.mode") == 2
                && get("com.GameMain.currentScreen") == get("com.GameMain.world")
                && world() != null && field(world().getClass(), world(), "spriteManager") != null
                && !(Boolean) field(world().getClass(), world(), "wiping") && worldInt("sceneState") == GAME_MAP, 15000);
    }

    @Test
    public void a_newGameWalksThroughAGateToMap2AndBackByKey5() throws Exception {
        assertEquals(1, getInt("unnamed.MapScreen.curMap")); // shown with its name banner (boot)
        waitMap(1);
        int x = heroInt("x");
        Object h = hero();
        // Pressing through DisplayAccess keeps RIGHT held until keyReleased, so the hero walks on
        // until the gate loads map 2.
        org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess(org.microemu.MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        d.keyPressed(RIGHT);
        Thread.sleep(400);
        assertEquals("walk right sequence", 7, ((Number) call(h, "getSequence")).intValue());
        assertTrue(heroInt("x") > x);
        long end = System.currentTimeMillis() + 15000;
        // Ends when map 2 is current or after 15 s; waitReload then fails if no reload came.
        while (getInt("unnamed.MapScreen.curMap") != 2 && System.currentTimeMillis() < end)
            Thread.sleep(5);
        d.keyReleased(RIGHT);
        waitReload(h, 2);
        // the gate's arrival point (its px + 16, py + 48) facing right
        assertEquals(116, getInt("unnamed.MapScreen.recordX"));
        assertEquals(198, heroInt("y"));
        assertTrue(heroInt("x") >= 116);
        // State 3 is facing right.
        assertEquals(3, heroInt("state"));
        // the press-5 gate: standing on it does nothing, 5 takes the hero to map 1
        place(308, 130);
        // Standing on the press-5 gate for 300 ms must leave the map unchanged.
        Thread.sleep(300);
        assertEquals(2, getInt("unnamed.MapScreen.curMap"));
        clearBoxes();
        h = hero();
        key(FIRE);
        waitReload(h, 1);
        assertEquals(60, heroInt("x"));
        assertEquals(120, heroInt("y"));
    }

    @Test
    public void b_keys7And9AndTheSoftKeys() throws Exception {
        waitMap(1);
        clearBoxes();
        key('7'); // the main quest line; none taken (the opening film was skipped)
        assertEquals("当前没有接主线任务！", messageLines()[0]);
        clearBoxes();
        key('9'); // world map page
        waitFor("world map page", () -> worldInt("sceneState") == MENU, 5000);
        Object ui = field(world().getClass(), world(), "fightManager");
        assertEquals(7, ((Number) field(ui.getClass(), ui, "state")).intValue());
        key(RIGHT_SOFT);
        waitFor("back on the map", () -> worldInt("sceneState") == GAME_MAP, 5000);
        key(LEFT_SOFT); // in-game menu
        waitFor("in-game menu", () -> worldInt("sceneState") == MENU, 5000);
        Thread.sleep(1000); // the menu slides in
        key(RIGHT_SOFT);
        waitFor("back on the map", () -> worldInt("sceneState") == GAME_MAP, 5000);
        key(RIGHT_SOFT); // pocket shop
        waitFor("pocket shop", () -> worldInt("sceneState") == SHOP, 5000);
    }

    @Test
    public void c_wallsStopTheHeroAndTheCameraClampsAtTheMapEdge() throws Exception {
        // map 1 is 480x400 with a wall column at x 320..335, rows 5..19
        if (worldInt("sceneState") != GAME_MAP) call(world(), "resetToMenu");
        waitMap(1);
        clearBoxes();
        place(290, 200);
        hold(RIGHT, 1200);
        assertTrue(heroInt("x") > 290);
        // The hero's right side (x + 8) stays left of the wall's first column at 320.
        assertTrue("stopped by the wall", heroInt("x") + 8 <= 320);
        Object cam = get("unnamed.Game.camera");
        place(470, 390);
        // With a 480x400 map, the clamps 240 and 80 give a 240x320 view. At hero 250,250 the x is
        // 250 − 120 = 130, and the y of 250 − 160 = 90 clamps to 80.
        assertEquals(240, ((Number) call(cam, "getX")).intValue());
        assertEquals(80, ((Number) call(cam, "getY")).intValue());
        place(10, 30);
        assertEquals(0, ((Number) call(cam, "getX")).intValue());
        assertEquals(0, ((Number) call(cam, "getY")).intValue());
        place(250, 250); // x follows the hero, y stays clamped
        assertEquals(130, ((Number) call(cam, "getX")).intValue());
        assertEquals(80, ((Number) call(cam, "getY")).intValue());
    }

    @Test
    public void d_aGateClosedByItsMissionRuleRefusesWithItsMessage() throws Exception {
        // map 2's gate to map 3 needs task 208 completed (state.txt: getMission:208)
        set("unnamed.MapScreen", "curMap", 2);
        set("unnamed.MapScreen", "recordX", 380);
        set("unnamed.MapScreen", "recordY", 280);
        set("unnamed.MapScreen", "recordState", 0);
        Object h = hero();
        // exitGame reloads curMap with the hero at recordX, recordY in recordState.
        call(world(), "exitGame");
        waitReload(h, 2);
        clearBoxes();
        place(408, 318);
        waitFor("refusal", () -> worldFlag("showTip"), 3000);
        assertEquals("未完成任务：#寻找神土$，不能进入", messageLines()[0]);
        assertEquals(2, getInt("unnamed.MapScreen.curMap"));
        // The gate sits at y 318; a refusal moves the hero back 8 to 310.
        assertEquals("pushed back a step", 310, heroInt("y"));
    }

    @Test
    public void e_aNewGameFromTheTitleHasGatesOfItsOwn() throws Exception {
        // This returns to the title, as a lost battle does, so the next new game builds its own
        // gates.
        call("com.GameMain", "startGame"); // the title, as film 6's back_menu and a lost battle go there
        startNewGame();
        playToMap();
        // Rerunning d checks that the new game's map 2 gate keeps its mission rule.
        d_aGateClosedByItsMissionRuleRefusesWithItsMessage(); // the new game's gate, on the new game's map
    }

    @Test
    public void f_aGridNpcPlacedByAFilmLeavesTheHeroWalkAnimation() throws Exception {
        if (worldInt("sceneState") != GAME_MAP) call(world(), "resetToMenu");
        waitMap(getInt("unnamed.MapScreen.curMap"));
        clearBoxes();
        place(150, 200);
        hold(RIGHT, 300); // the walk right sequence, 7
        // a film's kind-0 NPC: an image cut into cells (FilmRunner's NPC command, kind 0)
        for (java.lang.reflect.Constructor<?> c : cls("unnamed.Npc").getConstructors())
            if (c.getParameterCount() == 14 && c.getParameterTypes()[7] == int.class)
                c.newInstance(world(), 100, 100, 9, 0, 0, call("unnamed.GameUtil", "loadImage", "/res/npc/npc.png"),
                        16, 16, null, null, 0, 0, null);
        Object h = hero();
        org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess(org.microemu.MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        d.keyPressed(LEFT);
        Thread.sleep(400);
        // The sequence is read while LEFT is still held; the assertion comes after release so a
        // failure leaves no key down.
        int seq = ((Number) call(h, "getSequence")).intValue();
        d.keyReleased(LEFT);
        assertEquals("walk left sequence", 5, seq);
    }
}
