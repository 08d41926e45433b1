package com;

import static com.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Exit from the main menu: asked twice, then the MIDlet ends through GameMain.exitGame and MainMIDlet.destroyApp. */
public class ExitTest {

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        toMenu();
        while (getInt("com.GameMain.currentScreen.selected") != 6) key(UP);
        key(FIRE);
        assertEquals(8, getInt("unnamed.MenuScreen.state"));
        key(RIGHT_SOFT);
        assertEquals("the more-games page", 9, getInt("unnamed.MenuScreen.state"));
        // a plain press: the MIDlet is gone before its release could be delivered
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(RIGHT_SOFT);
        // The stopped game loop is what shows the MIDlet ended. Game state 2 is read only after
        // that.
        waitFor("the game loop to stop", () -> !(Boolean) get("com.GameMain.running"), 3000);
        assertEquals(2, getInt("com.GameMain.state"));
    }
}
