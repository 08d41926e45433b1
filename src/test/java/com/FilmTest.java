package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Story films: a new game plays the opening film (event 1) to its end and hands the map back; then rule tests of the
 * film interpreter (blocks, while loops and their conditions, commands with arguments or without their target,
 * npcs_walk) on script lines fed to a FilmRunner of the running map, and the chapter gate refusing a chapter-2 event
 * until the later story is paid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FilmTest {
    /**
     * Values of MapScreen.sceneState: 1 is the walkable map and 3 is a film playing.
     */
    private static final int GAME_MAP = 1, FILM = 3;

    @BeforeClass
    public static void boot() throws Exception {
        toMenu();
    }

    private static Object film() throws Exception {
        Object w = world();
        // Null before a map exists. The film manager is null while no film runs, and the loops
        // below treat that as the film's end.
        return w == null ? null : field(w.getClass(), w, "filmManager");
    }

    private static int gold() throws Exception {
        return ((Number) call(call(get("com.GameMain.world"), "getItemManager"), "getGold")).intValue();
    }

    @Test
    public void a_newGamePlaysOpeningFilmToTheEndAndHandsBackTheMap() throws Exception {
        int menuGold = -1;
        key(FIRE); // row 0: new game
        waitFor("opening film", () -> getInt("com.GameMain.mode") == 2 && world() != null && film() != null
                && worldInt("sceneState") == FILM, 15000);
        assertEquals(1, getInt("unnamed.FightHero.heroImage.id"));
        // The base for the film's 200-gold grant, which is checked after the film ends.
        menuGold = gold();
        boolean sawTextBox = false, sawTalk = false, sawTip = false;
        // A 40 s cap, so a film stuck on a screen the loop does not handle fails the asserts
        // instead of hanging.
        long end = System.currentTimeMillis() + 40000;
        while (film() != null && System.currentTimeMillis() < end) {
            // Runner phase 17 with state 1 is the narration text box. It is the only case that
            // takes the right soft key.
            Object screen = field(film().getClass(), film(), "runner");
            if (worldFlag("showTip")) {
                sawTip = true;
                key(FIRE);
            } else if (worldFlag("showTalk")) {
                sawTalk = true;
                key(FIRE);
            } else if (screen != null && ((Number) field(screen.getClass(), screen, "currentPhase")).intValue() == 17
                    && ((Number) field(screen.getClass(), screen, "state")).intValue() == 1) {
                sawTextBox = true;
                key(FIRE); // only the right soft key skips the narration
                // Fire left the narration where it was: still phase 17, state 1.
                assertEquals(17, ((Number) field(screen.getClass(), screen, "currentPhase")).intValue());
                assertEquals(1, ((Number) field(screen.getClass(), screen, "state")).intValue());
                key(RIGHT_SOFT);
            } else {
                // No box is waiting for a key, so the film is left to advance on its own.
                Thread.sleep(100);
            }
        }
        assertNull("the opening film ended", film());
        // Every kind of box must have come up at least once, so the loop really drove the film
        // through.
        assertTrue(sawTextBox && sawTalk && sawTip);
        assertEquals(GAME_MAP, worldInt("sceneState"));
        Object h = hero();
        assertTrue("hero shown and in control", (Boolean) field(h.getClass(), h, "enabled"));
        assertTrue("walls stop the hero again after the film's scripted walk", (Boolean) field(h.getClass(), h, "collisionEnabled"));
        assertEquals(90, ((Number) field(h.getClass(), h, "x")).intValue());
        // heroImage id goes from 1 before the film to 2 after it.
        assertEquals(2, getInt("unnamed.FightHero.heroImage.id"));
        // the film's grants: 200 gold, 游稚 (role 2) joins, quest 1 accepted
        assertEquals(menuGold + 200, gold());
        assertNotNull(call(get("unnamed.Game.team"), "findMember", 2));
        int[] task = (int[]) get("com.GameMain.world.taskManager.currentTask");
        assertEquals(1, task[0]);
        // the map has the keys again: the hero turns up (a short press, away from the map's wandering enemy)
        hold(UP, 250);
        assertEquals(1, ((Number) field(h.getClass(), h, "state")).intValue());
    }

    /** A FilmRunner on the running map whose script is the given lines. */
    private static Object runner(String... lines) throws Exception {
        // Built for event 1. The reader's private lines are then replaced, so the script is
        // exactly the given lines.
        Class<?> c = cls("unnamed.FilmRunner");
        Constructor<?> k = c.getConstructor(cls("unnamed.MapScreen"), int.class);
        Object r = k.newInstance(world(), 1);
        // Any tip or talk still open from the map or an earlier test is closed before the script
        // runs.
        clearBoxes();
        Object reader = field(c, r, "scriptReader");
        java.lang.reflect.Field f = reader.getClass().getDeclaredField("lines");
        f.setAccessible(true);
        f.set(reader, lines);
        return r;
    }

    private static int runnerInt(Object r, String name) throws Exception {
        return ((Number) field(r.getClass(), r, name)).intValue();
    }

    private static int heroSequence() throws Exception {
        return ((Number) call(hero(), "getSequence")).intValue();
    }

    @Test
    public void b_blocksRunAndInstantCommandsChainInOneFrame() throws Exception {
        int g = gold();
        Object r = runner("init", "add_money:5", "endInit", "syn", "add_money:7", "role_turn:1,2", "endSyn", "add_money:11");
        Object reader = field(r.getClass(), r, "scriptReader");
        String[] init = (String[]) call(reader, "readBlock", 0);
        assertArrayEquals(new String[] {"add_money:5"}, init);
        call(reader, "parseLine", init[0]);
        call(r, "runCommand", call(reader, "getCommand"));
        assertEquals(g + 5, gold());
        call(r, "setIdle"); // as StoryLoader does after the init block
        call(r, "update"); // syn block (both instant) and the line after it, in one frame
        // 5 from init, 7 from syn and 11 from the line after it: g + 23 in one update.
        assertEquals(g + 5 + 7 + 11, gold());
        assertEquals(4, heroSequence()); // role_turn 2 = facing left
        // One more frame past the last line sets finished to 1.
        call(r, "update");
        assertEquals(1, runnerInt(r, "finished"));
    }

    @Test
    public void c_whileLoopsWhileItsConditionHolds() throws Exception {
        int g = gold();
        // role_turn:1,3 faces right: hero sequence 6
        Object r = runner("role_turn:1,0", "while:getSpriteAction(0,1)<6", "add_money:3", "role_turn:1,3", "endWhile",
                "while:getSpriteAction(0,1)>=6", "add_money:20", "role_turn:1,1", "endWhile",
                "while:getSpriteAction(0,1)!=2", "add_money:100", "endWhile",
                "while:getSpriteAction(0,1)<=2", "add_money:1000", "role_turn:1,3", "endWhile", "add_money:1");
        // At most 20 frames, so a loop that never ends fails the finished check instead of
        // hanging.
        for (int i = 0; i < 20 && runnerInt(r, "finished") == 0; i++)
            call(r, "update");
        // The loops in turn: sequence below 6 gives +3 and turns right (6). Then >= 6 gives +20
        // and role_turn:1,1 (sequence 2). Then != 2 is false. Then <= 2 gives +1000 and turns
        // right again. Then +1, for 1024 in all.
        assertEquals(1, runnerInt(r, "finished"));
        // each true loop ran its body once (the body made its condition false); != with equal values skipped
        assertEquals(g + 3 + 20 + 1000 + 1, gold());
        // The last loop's role_turn:1,3 leaves the hero facing right, sequence 6.
        assertEquals(6, heroSequence());
        // a false condition with no endWhile after it ends the script (its error) instead of throwing
        r = runner("while:getSpriteAction(0,1)=99", "add_money:3");
        call(r, "update");
        call(r, "update");
        assertEquals(1, runnerInt(r, "finished"));
        // Gold is unchanged, so the add_money:3 after the unmatched while never ran.
        assertEquals(g + 3 + 20 + 1000 + 1, gold());
    }

    @Test
    public void c2_commandsWithoutTheirTargetSkipItAndGoOn() throws Exception {
        int g = gold();
        Object r = runner("endBox:1", "add_money:2"); // no addBox before it
        call(r, "update");
        assertEquals(g + 2, gold());
        // set_all_face: no character 77 on the map; the hero (id 1) still shows face 2
        r = runner("set_all_face:77|0|1,1|0|2");
        call(r, "update");
        call(r, "update");
        assertTrue((Boolean) call(hero(), "isShowingFace"));
        // Takes off the face the script set, so later tests start with no face shown.
        call(hero(), "setFace", false, -1);
        // moveNpc's effect on an id with no NPC plays to its end, then the script goes on
        g = gold();
        r = runner("moveNpc:0&77&10&10", "add_money:4");
        // An off-screen 240x320 image supplies the Graphics. update and draw then run together
        // each frame, as in the game loop, for at most 100 frames.
        Object screen = call("javax.microedition.lcdui.Image", "createImage", 240, 320);
        Object gfx = call(screen, "getGraphics");
        for (int i = 0; i < 100 && runnerInt(r, "finished") == 0; i++) {
            call(r, "update");
            call(r, "draw", gfx);
        }
        assertEquals(g + 4, gold());
    }

    @Test
    public void d_npcsWalkMovesBothToTheirPathEnds() throws Exception {
        Object r = runner("add_npc:2,100,200,31,0,/res/film/npc.png|/res/film/npc.sprite,0,0",
                "add_npc:2,140,200,32,0,/res/film/npc.png|/res/film/npc.sprite,0,0", "npcs_walk:31#100|230,32#120|200",
                "add_money:1");
        for (int i = 0; i < 100 && runnerInt(r, "finished") == 0; i++)
            call(r, "update");
        assertEquals(1, runnerInt(r, "finished"));
        java.util.Vector<?> npcs = (java.util.Vector<?>) call(r, "getNpcs");
        Object a = npcs.elementAt(0), b = npcs.elementAt(1);
        // Each NPC must end within 2 px of its path end: npc 31 at y 230, npc 32 at x 120.
        assertTrue(Math.abs(230 - ((Number) call(a, "getY")).intValue()) <= 2);
        assertTrue(Math.abs(120 - ((Number) field(b.getClass(), b, "x")).intValue()) <= 2);
        call(r, "reset");
    }

    @Test
    public void e_chapterGateStartsALaterChapterOnlyWhenPaid() throws Exception {
        Object h = hero();
        // Event 6 belongs to a chapter past the free limit, and the assert checks that before the
        // gate is relied on.
        Object event = call("unnamed.SaveData", "load", 6);
        assertTrue(((Number) field(event.getClass(), event, "chapter")).intValue() > getInt("unnamed.Game.freeChapterLimit"));
        int[] area = (int[]) field(event.getClass(), event, "area");
        set("unnamed.FightHero", "heroImage", event);
        call(h, "setPosition", (area[0] + area[2]) / 2, (area[1] + area[3]) / 2);
        waitFor("unlock prompt", () -> worldFlag("showTip"), 3000);
        Object box = field(world().getClass(), world(), "messageBox");
        Object dialog = field(box.getClass(), box, "content");
        String[] lines = (String[]) field(dialog.getClass(), dialog, "lines");
        // Only the end of the prompt's first line is matched.
        assertTrue(lines[0].endsWith("\u662f\u5426\u5f00\u901a\u540e\u7eed\u5267\u60c5\uff1f"));
        // Fire goes on to a payment page that sends nothing here, so bonusMode stays 0.
        key(FIRE);
        // Time for a film to start if the gate had let one through.
        Thread.sleep(1500);
        assertNull("no film without the unlock", film());
        assertEquals((byte) 0, get("unnamed.Game.bonusMode"));
        assertEquals(GAME_MAP, worldInt("sceneState"));
        set("unnamed.Game", "bonusMode", (byte) 1);       // the paid later story, set by the test alone
        key(RIGHT_SOFT);                                  // leave the unsent SMS page for the map
        call(h, "setPosition", (area[0] + area[2]) / 2, (area[1] + area[3]) / 2);   // the refusal stepped the hero out
        waitFor("event 6 once paid", () -> film() != null && worldInt("sceneState") == FILM, 3000);
    }
}
