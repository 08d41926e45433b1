/*
 * Contract for an item that is drawn at a depth and reports when it is finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
	public int getDepth();
	public void render(Graphics g);
	public boolean isFinished();
}
