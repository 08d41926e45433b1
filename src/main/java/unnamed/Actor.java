package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Actor {

    byte getType();

    int getLevel();

    int getHeight2();

    void setPosition2(int x, int y);

    void render(Graphics g);

    boolean isVisible2();

    void reset();

    void updateBounds(Camera clipRegion);

    FrameSprite getSprite();
}
