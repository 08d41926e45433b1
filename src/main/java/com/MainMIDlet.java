package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet the host starts: creates the GameMain canvas once and shows it. */
public final class MainMIDlet extends MIDlet {

    /** The running MIDlet; GameMain.exitGame() and MenuScreen reach it through this. */
    public static MainMIDlet midlet;

    private GameMain canvas;

    public MainMIDlet() {
        // Set in the constructor so the static handle exists before the host calls startApp.
        midlet = this;
    }

    protected void startApp() {
        // startApp runs again on resume after pauseApp; the canvas is created only on the first
        // call.
        if (canvas == null) canvas = new GameMain();
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        GameMain.pauseGame();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
