package com;

import javax.microedition.lcdui.Graphics;

// GameScreen — lifecycle contract every top-level screen implements.
//
// GameMain drives every screen through this 6-method contract:
//   prepare → update → onKeyPressed/onKeyHeld → render → reset.
//
// update() and render() are split so the engine can stop advancing state
// while still painting, and vice versa.

public interface GameScreen {
    /** Load step N. Called with an increasing index until it returns true. */
    boolean prepare(int index);

    /** Handle one-shot key press. Return true if consumed. */
    boolean onKeyPressed(int key);

    /** Called every frame with the held key, -2 if none is held, or -1 if
     * keys are disabled. */
    boolean onKeyHeld(int key);

    /** Advance state by one frame. */
    void update();

    /** Paint the current frame. */
    void render(Graphics g);

    /** Release or reset the screen's state. */
    void reset();
}
