package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Flight (issue 11): film 2's lines (open_pet, load_pet, movePet, closePet) unlock the airship and fly it; * takes off, the ship flies over map 1's wall column
 * (x 320..335, rows 5..19) and * lands beyond it. Then the rules: no landing over a wall, no flight on the maps that
 * forbid it, and a chasing monster gives up while the hero flies. Story events and map monsters are switched off once
 * the new game set them (the monster rule switches them on).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest {
    @BeforeClass
    public static void boot() throws Exception {
        // Story events and monsters are off, so only flight code moves the hero and the ship.
        newGameOnMap();
        // Tips left by the new game are closed so that key 42 reaches the map.
        clearTips();
    }

    /**
     * Read fresh on every call. The airship is null once the hero has landed.
     */
    static boolean flying() throws Exception { return (Boolean) get("unnamed.MapScreen.flying"); }
    static Object ship() throws Exception { return get("unnamed.MapScreen.airship"); }
    static int x(Object o) throws Exception { return ((Number) field(o.getClass(), o, "x")).intValue(); }
    static boolean visible(Object o) throws Exception { return (Boolean) field(o.getClass(), o, "visible"); }

    /** A FilmRunner on the running map whose script is the given lines (as FilmTest feeds film lines). */
    static Object runner(String... lines) throws Exception {
        Class<?> c = cls("unnamed.FilmRunner");
        Constructor<?> k = c.getConstructor(cls("unnamed.MapScreen"), int.class);
        Object r = k.newInstance(world(), 1);
        Object reader = field(c, r, "scriptReader");
        java.lang.reflect.Field f = reader.getClass().getDeclaredField("lines");
        f.setAccessible(true);
        f.set(reader, lines);
        return r;
    }

    static void flyTo(int x, int y) throws Exception {
        call(ship(), "setPosition", x, y);
        // 150 ms lets the map update after the ship moves, so the hero follows it.
        Thread.sleep(150);
    }

    /** Job: film 2's open_pet unlocks flight; * takes off, the ship crosses the wall, * lands beyond it. */
    @Test
    public void a_unlockFlyOverTheWallAndLand() throws Exception {
        assertFalse((Boolean) get("unnamed.Game.isUnlockFly"));
        call(hero(), "setPosition", 100, 200);
        Object r = runner("open_pet", "load_pet", "movePet:3,10", "closePet");   // film 2's lines
        // Up to 40 frames for the four film lines, so a stuck command fails the check below.
        for (int i = 0; i < 40 && ((Number) field(r.getClass(), r, "finished")).intValue() == 0; i++)
            call(r, "update");
        assertEquals(1, ((Number) field(r.getClass(), r, "finished")).intValue());
        assertTrue("open_pet unlocks", (Boolean) get("unnamed.Game.isUnlockFly"));
        assertFalse("closePet landed", flying());
        assertTrue("the film's ship carried the hero right", x(hero()) > 100);
        clearTips();
        // x 290 lies left of the wall column at 320..335.
        call(hero(), "setPosition", 290, 200);
        Thread.sleep(150);
        // Key code 42 toggles flight: take-off here, landing further down.
        key(42);                                          // take off
        assertTrue(flying());
        assertFalse("the hero rides", visible(hero()));
        assertEquals(290, x(ship()));
        // Holding right for 1.5 s must carry the ship past x 350, beyond the wall's 335.
        hold(RIGHT, 1500);
        assertTrue("over the wall: " + x(ship()), x(ship()) > 350);
        assertEquals(x(ship()), x(hero()));
        key(42);                                          // land past the wall
        assertFalse(flying());
        assertNull(ship());
        assertTrue(visible(hero()));
        assertTrue(x(hero()) > 350);
        int hx = x(hero());
        hold(LEFT, 300);
        assertTrue("walking again: " + hx + " -> " + x(hero()), x(hero()) < hx);
    }

    /** Rules: no landing over a wall; no take-off on maps 20-27 and 46; a chasing monster turns back. */
    @Test
    public void b_landingAndNoFlyRules() throws Exception {
        call(hero(), "setPosition", 290, 200);
        Thread.sleep(150);
        key(42);
        assertTrue(flying());
        // x 328 lies inside the wall column 320..335.
        flyTo(328, 200);                                  // over the wall column
        key(42);
        assertTrue("no landing on the wall", flying());
        flyTo(300, 200);
        key(42);
        assertFalse(flying());

        int map = getInt("unnamed.MapScreen.curMap");
        for (int id : new int[] {20, 27, 46}) {
            set("unnamed.MapScreen", "curMap", id);
            key(42);
            assertFalse("no flight on map " + id, flying());
            // Each refusal shows a tip, which is closed before the next try.
            assertTrue(showTip());
            clearTips();
        }
        set("unnamed.MapScreen", "curMap", map);

        Object[] monsters = (Object[]) field(world().getClass(), world(), "mapEnemies");
        assertNotNull("map 1 has a monster", monsters);
        Object m = monsters[0];
        key(42);
        assertTrue(flying());
        // 100 px from the monster: to its left when it stands right of x 240, otherwise to its
        // right.
        flyTo(x(m) > 240 ? x(m) - 100 : x(m) + 100, ((Number) call(m, "getY")).intValue());
        java.lang.reflect.Field st = m.getClass().getDeclaredField("state");
        st.setAccessible(true);
        st.setInt(m, 1);                                  // chasing from 100 px away
        set("unnamed.MapScreen", "showMonsters", true);
        // Ends when the monster leaves state 1 or a battle starts (mode leaves 2). The asserts
        // below tell which happened.
        waitFor("a monster update", () -> st.getInt(m) != 1 || getInt("com.GameMain.mode") != 2, 3000);
        set("unnamed.MapScreen", "showMonsters", false);
        assertNotEquals("the chase is given up", 1, st.getInt(m));
        assertEquals("no battle", 2, getInt("com.GameMain.mode"));
    }
}
