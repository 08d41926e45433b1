package com;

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

    private static MIDlet midlet;

    public static synchronized void start() throws Exception {
        if (midlet != null) return;
        Headless.main(new String[] {"--appclasspath", "target/classes", "com.MainMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** Boots to the main menu (answers the sound prompt with "no"). */
    public static void toMenu() throws Exception {
        start();
        Thread.sleep(1500);
        key(RIGHT_SOFT);
        waitFor("main menu", () -> ((Number) get("unnamed.MenuScreen.state")).intValue() == 1, 5000);
    }

    public static Class<?> cls(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static void key(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(120);
        display().keyReleased(code);
        Thread.sleep(120);
    }

    public static void hold(int code, int ms) throws Exception {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        Thread.sleep(100);
    }

    /** A static field "pkg.Class.field", or an instance field path "pkg.Class.field.field2...". */
    public static Object get(String path) throws Exception {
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
        Object v = field(c, null, parts[i]);
        for (int k = i + 1; k < parts.length && v != null; k++) v = field(v.getClass(), v, parts[k]);
        return v;
    }

    public static Object field(Class<?> c, Object target, String name) throws Exception {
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

    public static void set(String className, String name, Object value) throws Exception {
        Field f = cls(className).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Calls a method by name and argument count on target (or a static one when target is a class name). */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
        Object self = target instanceof String ? null : target;
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(self, args);
                }
            }
        }
        throw new NoSuchMethodException(c + "." + name);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(String what, Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    public static int getInt(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }
}
