/*
 * Abstract base for on-screen controls, holding bounds, a state code and the visible and enabled
 * flags. Subclasses read the position through the getters, and reset puts the state back to 0.
 */
package unnamed;

/**
 * 控件基类。
 *
 */
public abstract class Region {

    int x, y, width, height;		//位置大小属性
    int state = 0;		//控件状态
    boolean visible = true;	//可见属性
    boolean enabled = true;	//是否有效属性

    public void setBounds(int x_, int y_, int w_, int h_) {
        x = x_;
        y = y_;
        width = w_;
        height = h_;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public int getState() {
        return state;
    }

    /**
     * The argument is not used; the only effect is state returning to 0.
     */
    public final void reset(int unused) {
        state = 0;

    }

}
