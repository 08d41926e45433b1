/*
 * Holds a mutable x and y pair that setPosition updates together.
 */
package unnamed;

public class Point {
   public int x;
   public int y;

   public final void setPosition(int newX, int newY) {
      this.x = newX;
      this.y = newY;
   }
}
