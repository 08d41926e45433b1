package unnamed;

public abstract class Widget implements Drawable {

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    private int index = -1;
    public boolean visible = true;
    public boolean enabled = true;

    Widget() {
    }

    public final void setPosition(int nx, int ny) {
        x = nx;
        y = ny;
    }

    public final int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getDepth() {
        return this.index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Turns the object on or off: a disabled sprite neither collides nor shows.
     */
    public void setEnabled(boolean on) {
        this.enabled = on;
        this.visible = on;
    }

    public final boolean isFinished() {
        // A widget is never dropped from a LayerStack by itself, whatever setVisible has set.
        return false;
    }
}
