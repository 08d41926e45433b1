/*
 * Holds a rectangle as a Point position plus public width and height fields.
 */
package unnamed;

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
        this.setPosition(0, 0);
        this.width = 240;
        this.height = 320;
    }
}
