package com;

import static com.BattleTest.*;
import static com.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battle rules on one fight of three enemies in a row 狼王 (reward tier 3), 山狼 (tier 1), 蝙蝠 (tier 2), all level 1,
 * started on map 1 as BattleTest starts its fights.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleRulesTest {
    @BeforeClass
    public static void battle() throws Exception {
        newGameOnMap();
        // Pairs of id and level: enemies 2, 1 and 3, each at level 1.
        fight(false, 2, 1, 1, 1, 3, 1);
        for (Object e : team(2)) {
            int[][] stats = (int[][]) f(role(e), "attributes");
            // Row 6 holds current values and row 8 maximums; column 2 is hp and column 3 is mp, as
            // the hp, maxHp and mp helpers read them.
            stats[6][2] = stats[8][2] = 5000; // the enemies outlast the rounds
            stats[6][3] = stats[8][3] = 500; // and have the mp for their trick 剑气 every time
        }
    }

    /** The enemy's action player in the scene list (an enemy runs to its target to cast 剑气: event 20). */
    static int listed(Object enemy) throws Exception {
        Object stack = f(scene(), "layers");
        Object[] layers = (Object[]) f(stack, "layers");
        int count = 0;
        for (int i = 0; i < n(stack, "layerCount"); i++)
            if (layers[i].getClass().getName().equals("unnamed.BattleView") && f(layers[i], "sprite") == f(enemy, "sprite")) count++;
        return count;
    }

    /** An enemy that ran to its target and cast its trick leaves no action player behind once back home. */
    @Test
    public void a_movingTrickLeavesNoActionPlayer() throws Exception {
        boolean cast = false;
        for (int round = 0; round < 10 && !cast; round++) {
            // Refilling hero hp each round keeps the party alive until a cast is seen.
            for (Object h : team(1)) ((int[][]) f(role(h), "attributes"))[6][2] = maxHp(h); // fields: many rounds
            int[] mpBefore = new int[team(2).length];
            for (int i = 0; i < mpBefore.length; i++) mpBefore[i] = mp(team(2)[i]);
            for (int h = 0; h < team(1).length && commandMenu(); h++) attack(team(2)[0]);
            playRound();
            for (int i = 0; i < mpBefore.length; i++) {
                Object enemy = team(2)[i];
                // A drop in mp is what shows that this enemy cast its trick.
                if (mp(enemy) < mpBefore[i]) {
                    cast = true;
                    waitFor("the action player of " + f(role(enemy), "name") + " to leave the scene", () -> listed(enemy) == 0, 2000);
                }
            }
        }
        assertTrue("an enemy cast its trick", cast);
    }

    /** The victory reward takes the highest tier of the enemy team (tier 3 at level 1: 46 * 81..100%), wherever it stands. */
    @Test
    public void b_rewardFromHighestTier() throws Exception {
        set("unnamed.Game", "debugKill", true);
        // With debugKill on, key 49 ends the fight in victory at once.
        key(49);
        set("unnamed.Game", "debugKill", false);
        waitFor("the victory dialog", BattleTest::inDialog, 10000);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("获得(\\d+)经验").matcher(dialogText());
        assertTrue(dialogText(), m.find());
        int exp = Integer.parseInt(m.group(1));
        // The range is 46 * 81% = 37.26, truncated to 37, up to 46 * 100% = 46.
        assertTrue(dialogText(), exp >= 37 && exp <= 46);
    }
}
