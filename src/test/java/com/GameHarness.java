package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's display-less runner in this JVM (one game per JVM: surefire forks a new
 * JVM for each test class). Game classes live in the emulator's class loader, so their statics are read and their
 * methods called by reflection.
 */
public final class GameHarness {
    /** Emulator key codes (HOWTO): arrows, fire, soft keys. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Set once. Every later start() returns at once, so one emulator serves all tests of a class.
     */
    private static MIDlet midlet;

    public static synchronized void start() throws Exception {
        if (midlet != null) return;
        // Runs com.MainMIDlet from the built classes in target/classes.
        Headless.main(new String[] {"--appclasspath", "target/classes", "com.MainMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** Boots to the main menu (answers the sound prompt with "no"). */
    public static void toMenu() throws Exception {
        start();
        // Time for the start-up screens before the sound prompt takes keys.
        Thread.sleep(1500);
        key(RIGHT_SOFT);
        waitFor("main menu", () -> ((Number) get("unnamed.MenuScreen.state")).intValue() == 1, 5000);
    }

    public static Class<?> cls(String name) throws Exception {
        // Game classes must come from the MIDlet's own loader. The test's loader would give
        // separate classes with their own statics.
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static void key(int code) throws Exception {
        // A pause after both the press and the release, so the game loop sees the key down before
        // it goes up.
        display().keyPressed(code);
        Thread.sleep(120);
        display().keyReleased(code);
        Thread.sleep(120);
    }

    /**
     * Keeps the key down for ms, for actions that go on while a key is held.
     */
    public static void hold(int code, int ms) throws Exception {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        Thread.sleep(100);
    }

    /** A static field "pkg.Class.field", or an instance field path "pkg.Class.field.field2...". */
    public static Object get(String path) throws Exception {
        // The longest prefix that names a class is tried first. "com.GameMain.world.mapScene"
        // finds class com.GameMain, then reads static world and its field mapScene.
        String[] parts = path.split("\\.");
        int i = parts.length - 1;
        Class<?> c = null;
        for (int n = parts.length - 1; n > 0 && c == null; n--) {
            try {
                c = cls(String.join(".", java.util.Arrays.copyOfRange(parts, 0, n)));
                i = n;
            } catch (ClassNotFoundException e) {
                // shorter class name
            }
        }
        // If no prefix names a class, c stays null and field() throws NoSuchFieldException.
        Object v = field(c, null, parts[i]);
        // A null on the way ends the walk and returns null, which is how world() is null before a
        // map exists.
        for (int k = i + 1; k < parts.length && v != null; k++) v = field(v.getClass(), v, parts[k]);
        return v;
    }

    public static Object field(Class<?> c, Object target, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, private ones included, so the
        // superclasses are walked too.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(c + "." + name);
    }

    /** Sets an instance field of o, declared in its class or a superclass. */
    public static void setField(Object o, String name, Object v) throws Exception {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                f.set(o, v);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void set(String className, String name, Object value) throws Exception {
        Field f = cls(className).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Calls a method by name and argument count on target (or a static one when target is a class name). */
    public static Object call(Object target, String name, Object... args) throws Exception {
        // A String target is always taken as a class name, so no method of a String object can be
        // called this way.
        Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
        Object self = target instanceof String ? null : target;
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // Matched by name and argument count only, not by types. Among overloads of equal
                // count, the first one found wins.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // An exception thrown by the game method arrives wrapped in
                    // InvocationTargetException.
                    return m.invoke(self, args);
                }
            }
        }
        throw new NoSuchMethodException(c + "." + name);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Waits up to three times ms: a slower machine only takes longer, a test that passes never waits for it. */
    public static void waitFor(String what, Check check, long ms) throws Exception {
        // The wait is tripled: waitFor(..., 5000) gives up only after 15 s.
        long end = System.currentTimeMillis() + 3 * ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    public static int getInt(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    /** ItemManager's item of a type and id (its count is the bag's). */
    public static Object item(int type, int id) throws Exception {
        return call("unnamed.ItemManager", "findItem", type, id);
    }

    public static int count(Object item) throws Exception {
        return ((Number) field(item.getClass(), item, "count")).intValue();
    }

    /** The running map (MapScreen), or null. */
    public static Object world() throws Exception {
        return get("com.GameMain.world.mapScene");
    }

    public static Object hero() throws Exception {
        return get("unnamed.MapScreen.hero");
    }

    public static int worldInt(String name) throws Exception {
        Object w = world();
        return ((Number) field(w.getClass(), w, name)).intValue();
    }

    public static boolean worldFlag(String name) throws Exception {
        Object w = world();
        return (Boolean) field(w.getClass(), w, name);
    }

    public static int heroInt(String name) throws Exception {
        Object h = hero();
        return ((Number) field(h.getClass(), h, name)).intValue();
    }

    public static boolean showTip() throws Exception {
        return worldFlag("showTip");
    }

    /** Closes the open message box or talk, if any. */
    public static void clearBoxes() throws Exception {
        // At most 20 presses. After that, the assert fails if a box is still open.
        for (int i = 0; i < 20 && (worldFlag("showTip") || worldFlag("showTalk")); i++)
            key(FIRE);
        assertFalse(worldFlag("showTip") || worldFlag("showTalk"));
    }

    /** Closes the open message boxes (not talks). */
    public static void clearTips() throws Exception {
        for (int i = 0; i < 20 && showTip(); i++) key(FIRE);
        assertFalse(showTip());
    }

    /**
     * A new game on the walkable map 1, its story events and map monsters switched off once the new game set them
     * (FightHero.heroImage null, MapScreen.showMonsters false).
     */
    public static void newGameOnMap() throws Exception {
        startNewGame();
        playToMap();
    }

    /** Starts a new game and switches its story events and map monsters off as soon as the new game set them. */
    public static void startNewGame() throws Exception {
        toMenu();
        Field events = cls("unnamed.FightHero").getDeclaredField("heroImage");
        events.setAccessible(true);
        display().keyPressed(FIRE);                       // row 0: new game
        // The loader thread sets the events and, a few milliseconds later, fires the first: spin, do not sleep.
        long end = System.currentTimeMillis() + 90000;
        while (events.get(null) == null) {
            // A 90 s cap, so a new game that never sets its events fails here instead of spinning
            // forever.
            assertTrue("new game events", System.currentTimeMillis() < end);
            Thread.yield();
        }
        events.set(null, null);
        display().keyReleased(FIRE);
        set("unnamed.MapScreen", "showMonsters", false);
    }

    /**
     * Waits until map 1 takes the player's moves (loaded, fade over, map state). Under load the opening film may start
     * before its event is cleared: then it is played to its end. Story events and map monsters stay off.
     */
    public static void playToMap() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // All must hold: mode 2, the game world as current screen, a map with its sprite manager,
        // no wipe running, and sceneState 1.
        while (!(getInt("com.GameMain.mode") == 2 && get("com.GameMain.currentScreen") == get("com.GameMain.world")
                && world() != null && field(world().getClass(), world(), "spriteManager") != null
                && !worldFlag("wiping") && worldInt("sceneState") == 1)) {
            assertTrue("map 1", System.currentTimeMillis() < end);
            set("unnamed.FightHero", "heroImage", null);
            Object film = world() == null ? null : field(world().getClass(), world(), "filmManager");
            Object screen = film == null ? null : field(film.getClass(), film, "runner");
            // A running film's tip or talk is closed with fire. Narration (phase 17, state 1)
            // takes the right soft key.
            if (film != null && (showTip() || worldFlag("showTalk")))
                key(FIRE);
            else if (screen != null && ((Number) field(screen.getClass(), screen, "currentPhase")).intValue() == 17
                    && ((Number) field(screen.getClass(), screen, "state")).intValue() == 1)
                key(RIGHT_SOFT);                          // skips the narration
            else
                Thread.sleep(100);
        }
        set("unnamed.FightHero", "heroImage", null);
        set("unnamed.MapScreen", "showMonsters", false);
    }
}
