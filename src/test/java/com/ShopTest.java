package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** NPC shop pages and the pocket shop (issue 10): buy, sell, prices, refusals, SMS page, portable shop, gift tiers; the battle's buy box. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    /**
     * openPage and d_pocketShop reassign map, and menu() and shop() read through it. Call openPage
     * before either of them.
     */
    static Object game, map, im;

    @BeforeClass
    public static void boot() throws Exception {
        toMenu();
        key(FIRE);
        waitFor("map scene", () -> get("com.GameMain.world.mapScene") != null, 15000);
        game = get("com.GameMain.world");
        im = call(game, "getItemManager");
        // This gives the new map scene time before the first key is sent.
        Thread.sleep(2000);
    }

    static int gold() throws Exception { return ((Number) call(im, "getGold")).intValue(); }
    static Object menu() throws Exception { return field(map.getClass(), map, "fightManager"); }
    static int mi(String f) throws Exception { return ((Number) field(menu().getClass(), menu(), f)).intValue(); }
    static Object shop() throws Exception { return field(map.getClass(), map, "shopPanel"); }
    static int shopState() throws Exception { return ((Number) field(shop().getClass(), shop(), "state")).intValue(); }

    /** What script command 42 "切换界面" does: world.switchScene(2, page, 0). */
    static void openPage(int page) throws Exception {
        // mapScene is read fresh each time rather than kept from boot.
        Thread.sleep(1500);
        map = get("com.GameMain.world.mapScene");
        call(map, "switchScene", 2, page, 0);
        waitFor("page " + page, () -> mi("state") == page, 3000);
    }

    /**
     * This adds the difference. With 925 held, setGold(1000) adds 75.
     */
    static void setGold(int g) throws Exception { call(im, "addGold", g - gold()); }

    @Test
    public void a_buyAndSellAtNpcShop() throws Exception {
        setGold(1000);
        Object med = item(0, 1);
        int n = count(med);
        openPage(10);                                     // buy medicine
        key(FIRE);                                        // 止血草 (50): quantity box
        assertEquals(15, mi("state"));
        assertEquals(50, mi("unitPrice"));
        key(DOWN);                                        // 2
        key(FIRE);
        // Two at 50 each: 1000 - 100 = 900.
        assertEquals(900, gold());
        assertEquals(n + 2, count(med));
        key(FIRE);                                        // close "购买成功"
        key(RIGHT_SOFT);                                  // leave the shop

        openPage(9);                                      // sell medicine
        key(FIRE);
        assertEquals(25, mi("unitPrice"));                // half price
        key(FIRE);
        // One sold at 25: 900 + 25 = 925.
        assertEquals(925, gold());
        assertEquals(n + 1, count(med));
        key(FIRE);
        key(RIGHT_SOFT);

        openPage(12);                                     // weapons
        key(FIRE);                                        // 木剑 (100), one at a time
        // The two DOWNs do not raise the count, since weapons are bought one at a time.
        key(DOWN); key(DOWN);
        assertEquals(1, mi("buyCount"));
        key(FIRE);
        // 925 - 100 = 825. The piece then shows under getEquipments(8, null), and after the sale
        // below that is null again.
        assertEquals(825, gold());
        assertNotNull(call(im, "getEquipments", 8, null));
        key(FIRE);
        key(RIGHT_SOFT);

        openPage(11);                                     // sell equipment
        key(FIRE);
        assertEquals(50, mi("unitPrice"));
        key(FIRE);
        // Sold at half of 100: 825 + 50 = 875.
        assertEquals(875, gold());
        assertNull(call(im, "getEquipments", 8, null));
        key(FIRE);
        key(RIGHT_SOFT);
    }

    @Test
    public void b_priceRules() throws Exception {
        // buy = value, sell = value / 2 (RewardMenu.calcPrice as the pages call it)
        assertEquals(50, unnamed.RewardMenu.calcPrice(50, false, 0, 100));
        assertEquals(25, unnamed.RewardMenu.calcPrice(50, true, 0, 0));
        // Halving rounds down, so 25 sells for 12.
        assertEquals(12, unnamed.RewardMenu.calcPrice(25, true, 0, 0));
        // armour pages list only the role's own and all-role gear
        for (int role = 1; role <= 3; role++) {
            // Roles 1 and 2 list types {1, 9, 4}, and role 3 lists {1, 9, 7}.
            Object[] list = (Object[]) call("unnamed.ItemManager", "getEquipmentsByType", new int[] {1, 9, role == 3 ? 7 : 4}, role);
            assertNotNull(list);
            for (Object e : list) {
                int req = ((Number) field(e.getClass(), e, "requiredRole")).intValue();
                assertTrue(req == 0 || req == role);
            }
        }
    }

    @Test
    public void c_refusals() throws Exception {
        // Gold covers none at 50, so the box opens at 0.
        setGold(10);                                      // not enough for one 止血草
        Object med = item(0, 1);
        int n = count(med);
        openPage(10);
        key(FIRE);
        assertEquals(0, mi("buyCount"));
        key(FIRE);                                        // refused: the box stays
        assertEquals(15, mi("state"));
        assertEquals(10, gold());
        assertEquals(n, count(med));
        key(RIGHT_SOFT);                                  // leave the box
        key(RIGHT_SOFT);                                  // leave the shop

        setGold(100000);                                  // bag stack full: 99
        // The stack is filled directly and restored to n at the end, so later tests see the real
        // count.
        setField(med, "count", 99);
        openPage(10);
        key(FIRE);
        key(FIRE);
        assertEquals("refused when the stack is full", 100000, gold());
        assertEquals(99, count(med));
        assertEquals(15, mi("state"));
        key(FIRE);                                        // close "背包满"
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        setField(med, "count", n);
    }

    @Test
    public void c_unsellableItemIsNotSold() throws Exception {
        Object med = item(0, 1);
        call(im, "addItem", med, 1);
        int n = count(med), g = gold();
        openPage(9);                                      // sell medicine
        Object grid = field(menu().getClass(), menu(), "itemGrid");
        Object first = ((Object[]) field(grid.getClass(), grid, "items"))[0];
        // This is set on the page's first grid entry after the page opens, so the sale's check
        // meets the changed type.
        setField(first, "sellType", (byte) 2);            // a type the page does not buy
        key(FIRE);
        assertTrue("此物品不能被卖出", (Boolean) field(menu().getClass(), menu(), "dialogOpen"));
        assertEquals("no quantity box", 9, mi("state"));
        key(FIRE);                                        // close the warning
        assertEquals(g, gold());
        assertEquals(n, count(med));
        key(RIGHT_SOFT);
    }

    @Test
    public void d_pocketShop() throws Exception {
        Thread.sleep(1500);
        map = get("com.GameMain.world.mapScene");
        // This is a copy, because the live array would otherwise change along with what it is
        // compared to.
        int[] bought = ((int[]) get("unnamed.Game.purchaseCounts")).clone();
        setGold(1000);
        Field f = map.getClass().getDeclaredField("sceneState");
        Field tip = map.getClass().getDeclaredField("showTip"), talk = map.getClass().getDeclaredField("showTalk");
        f.setAccessible(true);
        tip.setAccessible(true);
        talk.setAccessible(true);
        // The right soft key only works on an idle map. Otherwise the scene is forced idle and the
        // map's handler is called directly.
        if (f.getInt(map) == 1 && !tip.getBoolean(map) && !talk.getBoolean(map)) {
            key(RIGHT_SOFT);                              // the map's right soft key
        } else {                                          // the opening film still holds the scene
            f.setInt(map, 1);
            tip.setBoolean(map, false);
            talk.setBoolean(map, false);
            call(map, "onKeyPressed", 18);
        }
        // Scene state 4 is the pocket shop, and shop state 99 its main list.
        waitFor("pocket shop", () -> f.getInt(map) == 4, 3000);
        assertEquals(99, shopState());
        key(FIRE);                                        // 超值服务
        assertEquals(100, shopState());
        key(FIRE);                                        // first offer: the SMS page
        Object sms = get("com.GameMain.currentScreen");
        assertEquals("unnamed.GameContext", sms.getClass().getName());
        key(LEFT_SOFT);                                   // send
        waitFor("send over", () -> ((Number) field(sms.getClass(), sms, "state")).intValue() == 0, 5000);
        assertArrayEquals("unpaid", bought, (int[]) get("unnamed.Game.purchaseCounts"));
        assertEquals(1000, gold());
        key(RIGHT_SOFT);                                  // back to the game
        waitFor("game screen", () -> get("com.GameMain.currentScreen") == game, 3000);
        key(RIGHT_SOFT);                                  // list -> shop main
        assertEquals(99, shopState());

        setField(get("unnamed.FightHero.heroImage"), "chapter", 2);
        key(DOWN); key(FIRE);                             // 随身商店 with chapter 2 pending, unpaid: refused
        assertEquals(99, shopState());
        // The refusal leaves a tip up, which would take the next key.
        setField(map, "showTip", false);
        set("unnamed.Game", "bonusMode", (byte) 1);       // the paid later story, set by the test alone
        key(FIRE);
        assertEquals(101, shopState());
        key(FIRE);                                        // medicines
        assertEquals(104, shopState());
        key(FIRE);                                        // 止血草: 50 + 15%
        assertEquals(109, shopState());
        // 50 plus 15% is 57.5, cut to 57. After buying one, 1000 - 57 = 943.
        assertEquals(57, ((Number) field(shop().getClass(), shop(), "unitPrice")).intValue());
        key(FIRE);
        assertEquals(943, gold());
        assertEquals(104, shopState());
    }

    @Test
    public void e_giftTiers() throws Exception {
        int[] states = (int[]) get("unnamed.Game.rewardStates");
        // This is the live array. With it zeroed and cash at 0, the new menu claims nothing.
        java.util.Arrays.fill(states, 0);
        set("unnamed.Game", "cash", 0);
        Object menu = cls("unnamed.RewardMenu").getConstructor(cls("unnamed.Game")).newInstance(game);
        assertArrayEquals(new int[] {0, 0, 0, 0}, java.util.Arrays.copyOf(states, 4));
        set("unnamed.Game", "cash", 4);                   // 4 yuan spent: tiers 2 and 4 yuan claimable
        call(menu, "prepare", 0);
        // With 4 yuan spent, tiers 0 and 1 (2 and 4 yuan) become 1, claimable. A claim makes a
        // tier 2.
        assertArrayEquals(new int[] {1, 1, 0, 0}, java.util.Arrays.copyOf(states, 4));
        int g = gold();
        call(menu, "onKeyPressed", 19);                   // tier 0 details
        call(menu, "onKeyPressed", 17);                   // claim
        assertEquals(2, states[0]);
        assertEquals(g + 3000, gold());
        assertNotNull(call(im, "getEquipments", 1, null)); // equipment 10 (armour, slot 1) added
        call(menu, "onKeyPressed", 17);                   // claiming again gives nothing
        assertEquals(g + 3000, gold());
        call(menu, "prepare", 0);
        assertEquals("claimed stays claimed", 2, states[0]);
    }

    /** The battle's buy command: the count stops at what the gold pays for, and that many are bought. */
    @Test
    public void f_battleBuyCountStopsAtGold() throws Exception {
        Object med = item(0, 1);
        int n = count(med);
        // 120 pays for two at 50 (100) but not three (150), leaving 20.
        setGold(120);                                     // two 止血草 (50), not three
        call("unnamed.BattleScene", "addEnemy", 2, 1);
        set("unnamed.BattleScene", "skipAnim", true);
        call("unnamed.Game", "enterBattle");
        waitFor("the command menu", () -> {
            Object s = get("com.GameMain.world.battleScene");
            // The command menu is ready only when every one of these holds. A key sent earlier
            // could be lost.
            return getInt("com.GameMain.mode") == 3 && s != null && field(s.getClass(), s, "ui") != null
                    && fui("phase", s) == 1 && !(Boolean) field(s.getClass(), s, "inSubScene") && fui("state", null) == 210;
        }, 10000);
        while (fui("cursor", null) != 3) key(RIGHT);      // 3: buy
        key(FIRE);
        assertEquals(203, fui("state", null));
        key(FIRE);                                        // 止血草: the count box
        assertEquals(50, fui("unitPrice", null));
        key(RIGHT);                                       // 2
        key(RIGHT);                                       // 3 would cost 150: refused, warned
        assertEquals(2, fui("quantity", null));
        assertFalse((Boolean) field(ui().getClass(), ui(), "enoughMoney"));
        key(FIRE);
        assertEquals(20, gold());
        assertEquals(n + 2, count(med));
    }

    static Object ui() throws Exception {
        Object s = get("com.GameMain.world.battleScene");
        return field(s.getClass(), s, "ui");
    }

    /** A FightUI field, or with s a BattleScene field. */
    static int fui(String name, Object s) throws Exception {
        // A null s means the FightUI itself.
        Object o = s != null ? s : ui();
        return ((Number) field(o.getClass(), o, name)).intValue();
    }
}
