/*
 * Draws one cell of a sprite sheet cut into cols by rows equal cells. After start() is called,
 * render also steps through the cells on a timer. A nonzero rows count animates down the rows; a
 * zero rows count animates across the columns. A frame advances only when more than frameDelay
 * milliseconds have passed since the last step. A loopCount of -1 repeats forever; any other value
 * plays one pass and returns to the first cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Widget {
   private Image image;
   private int currentCol;
   private int currentRow;
   private int cols;
   private int rows;
   private int frameDelay;
   private int frameIndex;
   private int startCol;
   private long lastFrameTime;
   private int loopCount;
   private boolean animating;
   private boolean started;

   /**
    * A cols or rows of 0 means that axis is not split, so the cell takes the full image size; a
    * 128-wide image with cols 4 gives 32-wide cells. A nonzero loopCount only arms the animation,
    * and frames still wait for start().
    */
   public AnimatedSprite(Image img, int cols, int rows, int loopCount) {
      if (img == null) {
         throw new NullPointerException("图片不存在！");
      } else {
         this.image = img;

         if (cols != 0) {
            this.width = img.getWidth() / cols;
         } else {
            this.width = img.getWidth();
         }

         if (rows != 0) {
            this.height = img.getHeight() / rows;
         } else {
            this.height = img.getHeight();
         }

         this.loopCount = loopCount;
         if (this.loopCount != 0) {
            this.animating = true;
         }

         this.cols = cols;
         this.rows = rows;
      }
   }

   public AnimatedSprite() {}

   public final void setDelay(int delay) {
      this.frameDelay = delay;
   }

   public final void setColumn(int col) {
      this.currentCol = col;
   }

   public final void setRow(int row) {
      // On a sheet with one row, a positive row number is taken as a column, so setRow(3) shows
      // column 3.
      if (this.rows == 1 && row > 0) {
         this.setColumn(row);
      } else {
         this.currentRow = row;
      }
   }

   public final void render(Graphics g) {
      if (this.visible) {
         if (this.started && this.animating && System.currentTimeMillis() - this.lastFrameTime > this.frameDelay) {
            this.lastFrameTime = System.currentTimeMillis();
            if (this.rows != 0) {
               if (this.frameIndex < this.rows) {
                  this.currentRow = this.frameIndex;
                  this.frameIndex++;
                  if (this.startCol < this.cols) {
                     this.currentCol = this.startCol;
                  }
               }

               if (this.frameIndex == this.rows) {
                  if (this.loopCount == -1) {
                     this.frameIndex = 0;
                  } else {
                     this.started = false;
                     this.animating = false;
                     this.currentRow = 0;
                     this.frameIndex = 0;
                  }
               }
            } else {
               if (this.frameIndex < this.cols) {
                  this.currentCol = this.frameIndex;
                  this.frameIndex++;
               }

               if (this.frameIndex == this.cols) {
                  if (this.loopCount == -1) {
                     this.frameIndex = 0;
                  } else {
                     this.started = false;
                     this.animating = false;
                     this.currentCol = 0;
                     this.frameIndex = 0;
                  }
               }
            }
         }

         g.setClip(this.x, this.y, this.width, this.height);
         // The whole image is drawn shifted left and up by the cell offsets, and the clip keeps
         // only the current cell. With 32-pixel cells and column 2, the image starts 64 pixels
         // left of x. Anchor 20 is TOP|LEFT.
         g.drawImage(this.image, this.x - this.currentCol * this.width, this.y - this.currentRow * this.height, 20);
         g.setClip(0, 0, 240, 320);
      }
   }

   public final void start() {
      this.started = true;
      this.animating = true;
   }

   public final void stop() {
      this.started = false;
      this.animating = false;
   }
}
