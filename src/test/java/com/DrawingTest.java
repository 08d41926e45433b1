package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sprites, layers and text drawn by the game's classes on a mutable image, once the game has booted. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DrawingTest {

    @BeforeClass
    public static void boot() throws Exception {
        toMenu();
    }

    /**
     * Uses the first declared constructor with the right parameter count that accepts the
     * arguments. An argument type mismatch throws IllegalArgumentException and moves on to the
     * next candidate. An exception thrown inside a constructor arrives wrapped and is not caught
     * here.
     */
    static Object make(String cls, Object... args) throws Exception {
        for (java.lang.reflect.Constructor<?> c : cls(cls).getDeclaredConstructors()) {
            if (c.getParameterCount() != args.length) continue;
            c.setAccessible(true);
            try {
                return c.newInstance(args);
            } catch (IllegalArgumentException e) {
                // another constructor with as many parameters
            }
        }
        throw new NoSuchMethodException(cls);
    }

    /** An 8x8-cell sheet, cols x rows, cell (c, r) filled with colour 0x10 * (r * cols + c + 1). */
    static Image sheet(int cols, int rows) {
        int[] rgb = new int[cols * 8 * rows * 8];
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = 0xff000000 | 0x10 * ((i / (cols * 64)) * cols + (i % (cols * 8)) / 8 + 1);
        return Image.createRGBImage(rgb, cols * 8, rows * 8, true);
    }

    static int pixel(Image im, int x, int y) {
        int[] p = new int[1];
        im.getRGB(p, 0, 1, x, y, 1, 1);
        // Drops alpha so comparisons use RGB only.
        return p[0] & 0xffffff;
    }

    @Test
    public void a_aSheetWithRowsAndColumnsStepsDownItsRows() throws Exception {
        // sheet(2, 2) gives 0x10, 0x20 on row 0 and 0x30, 0x40 on row 1.
        Object sprite = make("unnamed.AnimatedSprite", sheet(2, 2), 2, 2, -1);
        call(sprite, "start");
        Image target = Image.createImage(8, 8);
        int[] seen = new int[3];
        for (int k = 0; k < 3; k++) {
            Thread.sleep(5); // a frame delay of 0 steps on each render a millisecond later
            call(sprite, "render", target.getGraphics());
            seen[k] = pixel(target, 0, 0);
        }
        assertArrayEquals("row 0, row 1, row 0 again (column 0)", new int[] {0x10, 0x30, 0x10}, seen);
    }

    @Test
    public void b_aGridSpriteAndItsCopyKeepTransformBoundsAndCentre() throws Exception {
        Object sprite = make("unnamed.FrameSprite", sheet(4, 1), 8, 8); // as FrameDrawer's corners
        call(sprite, "setTransform", 2);
        call(sprite, "setPosition", 10, 20);
        call(sprite, "setOverride", 0, 5, 8, 4);
        assertEquals(2, call(sprite, "getTransform"));
        assertEquals(14, call(sprite, "getCenterX"));
        Object copy = make("unnamed.FrameSprite", sprite);
        assertEquals(2, call(copy, "getTransform"));
        assertEquals(14, call(copy, "getCenterX"));
        // 25 is the y position 20 plus the override's 5.
        assertEquals("the bounds override is copied", 25, call(copy, "getFrameTop", 0));
    }

    @Test
    public void c_aLayerDroppedDuringPaintDoesNotHideTheNextOne() throws Exception {
        Class<?> drawable = cls("unnamed.Drawable");
        int[] painted = new int[2];
        Object[] layers = new Object[2];
        for (int k = 0; k < 2; k++) {
            final int n = k;
            layers[k] = Proxy.newProxyInstance(drawable.getClassLoader(), new Class<?>[] {drawable}, (p, m, a) -> {
                switch (m.getName()) {
                    // Identity equals and hashCode below make removing one proxy match only that
                    // proxy.
                    case "isFinished": return n == 0; // a finished effect
                    case "getDepth": return -1;
                    case "render": painted[n]++; return null;
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return "layer" + n;
                }
            });
        }
        Object stack = make("unnamed.LayerStack");
        call(stack, "addLayer", layers[0]);
        call(stack, "addLayer", layers[1]);
        call(stack, "paint", Image.createImage(240, 320).getGraphics());
        // Dropping the first layer while painting must not skip the second.
        assertArrayEquals("the finished layer is dropped, the next one painted", new int[] {0, 1}, painted);
    }

    @Test
    public void d_aTextBoxOfSixteenShortLinesScrollsToItsEnd() throws Exception {
        // a film's textBox command joins its "&"-separated lines with a newline after each
        StringBuilder q = new StringBuilder();
        for (int k = 1; k <= 16; k++) q.append("第").append(k).append("行\n");
        Object box = make("unnamed.ScrollingText");
        call(box, "layout", q.toString(), get("unnamed.GameUtil.font"), 10, 10, 210, 270);
        Graphics g = Image.createImage(240, 320).getGraphics();
        int steps = 0;
        while (!(Boolean) call(box, "drawScroll", g, 0xffffff)) steps++;
        // The call that returns true is not counted, so 71 characters give 70 steps.
        assertEquals("one character more on each step", q.length() - 1, steps);
    }
}
