package unnamed;

/**
 * Point plus a size; the four-argument constructor yields a 240x320 rectangle at the origin.
 */
public final class Rect extends Point
{
    public int width;             
    public int height;

    public Rect()
    {
        super();
    }

    public Rect(int x, int y, int w, int h)
    {
        super();
        final int screenHeight = 320;
        int screenWidth = 240;
        int zeroY = 0;
        int zeroX = 0;
        Rect rect1 = this;
        int originX = zeroX;
        this.setPosition(originX, zeroY);
        rect1.width = screenWidth; 
 
        this.height = screenHeight;
    }
}
