/*
 * Common contract for drawable scene objects: type, level, y, offset, drawing, visibility, reset,
 * camera-bounds update and sprite access.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Actor {

    byte getType();

    int getLevel();

    int getY();

    void setOffset(int x, int y);

    void render(Graphics g);

    boolean isShown();

    void reset();

    void updateBounds(Camera clipRegion);

    FrameSprite getSprite();
}
