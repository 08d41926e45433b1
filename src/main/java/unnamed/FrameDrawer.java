/*
 * Draws the game's framed UI panels on a fixed 240x320 screen from skin images that the
 * constructor loads into static fields, so constructing one FrameDrawer prepares the images that
 * the static helpers also read, and releaseImages drops most of them again. Public drawing methods
 * pair a background fill from the inherited fillTiled with a border. The border comes either from
 * the inherited drawFrame, after margin, padding or shadow state is set, or from the private
 * drawFrameParts and drawFrameEdges, which place line, middle and corner pieces directly. Text
 * boxes measure their text with GameUtil, derive line and page counts, centre the box on the
 * screen or on a given point and hand the text to GameUtil.drawMarkupText. Several methods change
 * the clip and reset it to the full screen before returning.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FrameDrawer extends BorderPainter {
   public static Image frameGridImage;
   private static Image backColorImage;
   public static Image talkImage;
   private static Image talkLineBottomSource;
   private static Image talkLineBottomImage;
   private static Image talkLineRightSource;
   private static Image talkLineRightImage;
   private static Image itemImage = null;
   private static Image cornerImage = null;
   private static Image smallFrameHorLine = null;
   private static Image smallFrameEquipLine = null;
   private static Image bigFrameEquipLine = null;
   private static Image bigFrameTopLine = null;
   private static Image bigFrameTopMiddle = null;
   private static Image bigFrameBottomLine = null;
   private static Image bigFrameBottomLine2 = null;
   private static Image smallFrameMiddleLine = null;
   private static Image bigFrameBottomMiddle = null;
   private static Image systemLeftLine = null;
   private static Image systemRightLine = null;
   private static Image verticalLine1 = null;
   private static Image verticalLine2 = null;
   private static Image verticalLine3 = null;
   private static Image verticalLine4 = null;
   private static Image verticalLine5 = null;
   private static Image verticalLine6 = null;
   private static Image titleFrameImage = null;
   private static Image titleFrameRightImage = null;
   // corner.png as a 4-frame grid sprite: frame 1 top-left, 0 top-right, 3 bottom-left, 2 bottom-right
   private static FrameSprite boxCorners = null;

   /**
    * Nulls the shared images so they can be collected, while the four talk line fields keep their
    * references. Drawing methods dereference the cleared fields, so a new FrameDrawer has to be
    * constructed before any frame is drawn again.
    */
   public static void releaseImages() {
      frameGridImage = null;
      backColorImage = null;
      talkImage = null;
      itemImage = null;
      cornerImage = null;
      smallFrameHorLine = null;
      smallFrameEquipLine = null;
      bigFrameEquipLine = null;
      bigFrameTopLine = null;
      bigFrameTopMiddle = null;
      bigFrameBottomLine = null;
      bigFrameBottomLine2 = null;
      smallFrameMiddleLine = null;
      bigFrameBottomMiddle = null;
      systemLeftLine = null;
      systemRightLine = null;
      verticalLine1 = null;
      verticalLine2 = null;
      verticalLine3 = null;
      verticalLine4 = null;
      verticalLine5 = null;
      verticalLine6 = null;
      titleFrameImage = null;
      titleFrameRightImage = null;
      boxCorners = null;
   }

   /**
    * Loads every skin image into the static fields, so all instances and the static methods share
    * one set. Order matters: titleFrameImage must exist before its mirrored copy is made, and
    * cornerImage must exist before boxCorners cuts it into four quarter-width frames. The bottom
    * talk line is also kept rotated by 180 degrees and the right talk line mirrored, giving each
    * border a matching pair.
    */
   public FrameDrawer() {
      GameUtil.loadImage("/res/ui/framenew/back.png");
      frameGridImage = GameUtil.loadImage("/res/ui/framenew/diWenGrid.png");
      talkImage = GameUtil.loadImage("/res/ui/framenew/diWenTalk.png");
      backColorImage = GameUtil.loadImage("/res/ui/new/backColor2Img.png");
      titleFrameImage = GameUtil.createImage("/res/ui/new/titleFrame.png");
      titleFrameRightImage = Image.createImage(titleFrameImage, 0, 0, titleFrameImage.getWidth(), titleFrameImage.getHeight(), Sprite.TRANS_MIRROR);
      cornerImage = GameUtil.loadImage("/res/ui/framenew/corner.png");
      boxCorners = new FrameSprite(cornerImage, cornerImage.getWidth() >> 2, cornerImage.getHeight());
      talkLineBottomSource = GameUtil.loadImage("/res/ui/framenew/talkLineb.png");
      talkLineBottomImage = Image.createImage(talkLineBottomSource, 0, 0, talkLineBottomSource.getWidth(), talkLineBottomSource.getHeight(), Sprite.TRANS_ROT180);
      talkLineRightSource = GameUtil.loadImage("/res/ui/framenew/talkLineR.png");
      talkLineRightImage = Image.createImage(talkLineRightSource, 0, 0, talkLineRightSource.getWidth(), talkLineRightSource.getHeight(), Sprite.TRANS_MIRROR);
      itemImage = GameUtil.loadImage("/res/ui/item.png");
      smallFrameHorLine = GameUtil.loadImage("/res/ui/framenew/smallFramehorLine.png");
      smallFrameMiddleLine = GameUtil.loadImage("/res/ui/framenew/smallFramehorLineMiddle.png");
      smallFrameEquipLine = GameUtil.loadImage("/res/ui/framenew/smallFrameEquipDataLine.png");
      bigFrameEquipLine = GameUtil.loadImage("/res/ui/framenew/bigFrameEquipDataLine.png");
      bigFrameTopLine = GameUtil.loadImage("/res/ui/framenew/bigFramehorLineUp.png");
      bigFrameTopMiddle = GameUtil.loadImage("/res/ui/framenew/bigFramehorLineUpmiddle.png");
      bigFrameBottomLine = GameUtil.loadImage("/res/ui/framenew/bigFramehorLinedown.png");
      bigFrameBottomLine2 = GameUtil.loadImage("/res/ui/framenew/bigFramehorLinedown2.png");
      bigFrameBottomMiddle = GameUtil.loadImage("/res/ui/framenew/bigFramehorLineDownmiddle.png");
      verticalLine1 = GameUtil.loadImage("/res/ui/framenew/verLine1Img.png");
      verticalLine2 = GameUtil.loadImage("/res/ui/framenew/verLine2Img.png");
      verticalLine3 = GameUtil.loadImage("/res/ui/framenew/verLine3Img.png");
      verticalLine4 = GameUtil.loadImage("/res/ui/framenew/verLine4Img.png");
      verticalLine5 = GameUtil.loadImage("/res/ui/framenew/verLine5Img.png");
      verticalLine6 = GameUtil.loadImage("/res/ui/framenew/verLine6Img.png");
      systemLeftLine = GameUtil.loadImage("/res/ui/framenew/systemLineLeft.png");
      systemRightLine = GameUtil.loadImage("/res/ui/framenew/systemLineRight.png");
   }

   /**
    * Draws a horizontal bar: the title image as left cap, repeated middle slices, and its mirrored
    * copy as right cap, then returns 0. Example with a 20 px wide image and width 100: segments =
    * (100 - 40) / 10 = 6, so the loop runs 7 times and covers x + 20 to x + 90, and the right cap
    * drawn from x + 80 to x + 100 hides the overlap.
    */
   public static int drawTitleBar(Graphics g, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
      g.drawImage(titleFrameImage, x, y, 0);
      int drawX = titleFrameImage.getWidth() + x;
      int segments = (width - 2 * titleFrameImage.getWidth()) / (titleFrameImage.getWidth() / 2);

      int k;
      for(k = 0; k <= segments; ++k) {
         // Each slice clips to a half-width window at drawX and draws the whole image shifted left
         // by half its width, so only the image's right half shows in the window.
         g.setClip(drawX, y, titleFrameImage.getWidth() / 2, titleFrameImage.getHeight());
         g.drawImage(titleFrameImage, drawX - titleFrameImage.getWidth() / 2, y, 0);
         drawX += titleFrameImage.getWidth() / 2;
      }

      g.setClip(x, y, width, height);
      // Anchored right and top, so the mirrored end cap ends exactly at x + width.
      g.drawImage(titleFrameRightImage, x + width, y, Graphics.RIGHT | Graphics.TOP);
      // Restores the full 240 by 320 clip so later drawing is not cut to the bar.
      g.setClip(0, 0, 240, 320);
      return 0;
   }

   // Tiles the talk line image over a strip that is always 3 pixels high.
   public final void fillTile(Graphics g, int x, int y, int width, int height) {
      Image tile = talkLineBottomSource;
      int stripHeight = 3;
      // One extra column and row cover the remainder, and the clip on the 3 px strip cuts off the
      // overhang; for width 100 and a 16 px tile, 7 columns span 112 px and are cut to 100.
      int columns = width / tile.getWidth() + 1;
      int rows = stripHeight / tile.getHeight() + 1;
      g.setClip(x, y, width, stripHeight);

      for(int col = 0; col < columns; ++col) {
         for(int row = 0; row < rows; ++row) {
            g.drawImage(tile, x + col * tile.getWidth(), y + row * tile.getHeight(), 0);
         }
      }

      g.setClip(0, 0, 240, 320);
   }

   /**
    * Fills the area with the talk texture and borders it with the talk line pairs and the corner
    * image; drawHalfFrame uses the same flags with the grid texture and the system side lines.
    */
   public final void drawTalkFrame(Graphics g, int x, int y, int width, int height) {
      fillTiled(g, x, y, width, height, talkImage, 0);
      drawFrame(g, x, y, width, height, talkLineBottomImage, talkLineBottomSource, talkLineRightImage, talkLineRightSource, cornerImage, false, true, true, false);
   }

   /**
    * Ignores its arguments: it always draws a 240 by 35 band at y = -3, so the top 3 pixels of the
    * band fall above the screen edge.
    */
   public final void drawTopTalkFrame(Graphics g, int x, int y, int width, int height) {
      fillTiled(g, 0, -3, 240, 35, talkImage, 0);
      drawFrame(g, 0, -3, 240, 35, talkLineBottomImage, talkLineBottomSource, talkLineRightImage, talkLineRightSource, cornerImage, false, true, false, true);
   }

   /**
    * Always draws a 156 by 104 frame at the given position; width and height are not used.
    */
   public final void drawSmallFrame(Graphics g, int x, int y, int width, int height) {
      fillTiled(g, x, y, 156, 104, frameGridImage, 0);
      drawFrame(g, x, y, 156, 104, talkLineBottomImage, talkLineBottomSource, talkLineRightImage, talkLineRightSource);
   }

   public final void drawSystemFrame(Graphics g, int x, int y, int width, int height) {
      fillTiled(g, x, y, width, height, frameGridImage, 0);
      // Margin state is set on the shared painter just before drawing the border, so it has to
      // come before drawFrame to take effect.
      setMargins(1, -2);
      drawFrame(g, x, y, width, height, talkLineBottomImage, talkLineBottomSource, systemRightLine, systemLeftLine);
   }

   /**
    * Sets margins, padding and shadow offset on the painter before drawFrame so the border picks
    * them up; drawMessageBox calls this with the grid image as background.
    */
   public final void drawFrameWithImage(Graphics g, int x, int y, int width, int height, int mode, Image background) {
      fillTiled(g, x, y, width, height, background, 0);
      setMargins(1, -2);
      resetPadding(-1, -1);
      setShadowOffset(1, 1);
      drawFrame(g, x, y, width, height, talkLineBottomImage, talkLineBottomSource, talkLineRightImage, talkLineRightSource, cornerImage, true, false, false, true);
   }

   public final void drawHalfFrame(Graphics g, int x, int y, int width, int height) {
      fillTiled(g, x, y, width, height, frameGridImage, 0);
      drawFrame(g, x, y, width, height, talkLineBottomImage, talkLineBottomSource, systemRightLine, systemLeftLine, cornerImage, false, true, true, false);
   }

   /**
    * Shows a centred pop-up list with a cursor on the selected row; items needs at least one
    * entry, because the box width comes from widths[0].
    */
   public final void drawListPopup(Graphics g, String title, String[] items, int x, int y, int width, int selected) {
      int lineHeight = GameUtil.fontHeight + 12;
      int[] widths = new int[items.length];

      int k;
      for(k = 0; k < items.length; ++k) {
         widths[k] = GameUtil.stringPixelWidth(items[k]) + 14;
      }

      // sort widths descending so the widest entry comes first
      for(k = 0; k < widths.length; ++k) {
         for(int other = widths.length - 1; other > k; --other) {
            if(widths[other] > widths[k]) {
               int swap = widths[k];
               widths[k] = widths[other];
               widths[other] = swap;
            }
         }
      }

      // The box is centred on the point (130, 160). Example: a widest item of 80 px gives 94 after
      // the +14, maxWidth 104, boxWidth 116 and boxX 72; three items with fontHeight 12 give
      // lineHeight 24, boxHeight 84 and boxY 118.
      int maxWidth = widths[0] + 10;
      int boxHeight = items.length * lineHeight + 12;
      int boxWidth = maxWidth + 12;
      int boxX = 130 - (boxWidth >> 1);
      int boxY = 160 - (boxHeight >> 1);
      int innerX = boxX + 5;
      int innerY = boxY + 5;
      setMargins(1, -2);
      // Margins are set just before drawHalfFrame so its inherited drawFrame call picks them up.
      drawHalfFrame(g, boxX, boxY, boxWidth, boxHeight);
      if(title != null) {
         for(k = 0; k < title.length(); ++k) {
            // The title is drawn one character at a time above the box, one lineHeight up, and
            // spaced by charWidth rather than by real glyph widths.
            GameUtil.drawLabel(g, GameUtil.colorLight, 0, title.substring(k, k + 1), boxX + (boxWidth - GameUtil.stringPixelWidth(title)) / 2 + k * GameUtil.charWidth, boxY - lineHeight + (lineHeight - GameUtil.fontHeight) / 2, 20, false);
         }
      }

      // The cursor is one half-width cell of item.png, placed on row selected and vertically
      // centred on the text height of that row.
      GameUtil.drawImageAligned(g, itemImage, innerX + 5, innerY + 5 + selected * lineHeight + (GameUtil.fontHeight - itemImage.getHeight()) / 2, itemImage.getWidth() >> 1, itemImage.getHeight(), 1, 1);
      g.setColor(4034798);

      // widths.length equals items.length, so the sorted array only bounds the loop and each item
      // is still drawn in its own order.
      for(k = 0; k < widths.length; ++k) {
         // Each item is centred within maxWidth by its width in GameUtil.font, although the glyphs
         // are then placed at a fixed charWidth.
         int startX = innerX + 10 + (maxWidth - GameUtil.font.stringWidth(items[k]) >> 1);

         for(int ch = 0; ch < items[k].length(); ++ch) {
            GameUtil.drawLabel(g, GameUtil.colorLight, 0, items[k].substring(ch, ch + 1), startX + ch * GameUtil.charWidth, innerY + 5 + k * lineHeight, 20, false);
         }
      }

   }

   /**
    * Static, but it reads backColorImage, which only the constructor sets.
    */
   public static final void drawBackground(Graphics g) {
      // Covers the whole 240x320 screen with the +1 tile for the remainder.
      int columns = 240 / backColorImage.getWidth() + 1;
      int rows = 320 / backColorImage.getHeight() + 1;

      for(int col = 0; col < columns; ++col) {
         for(int row = 0; row < rows; ++row) {
            g.drawImage(backColorImage, col * backColorImage.getWidth(), row * backColorImage.getHeight(), Graphics.LEFT | Graphics.TOP);
         }
      }

   }

   public final void drawTitledFrame(Graphics g, String text, int x, int y, int width, int height) {
      // Text is centred in the box by the Graphics font width: textX = (width - stringWidth) >> 1,
      // since subtraction binds tighter than the shift, and textY is found the same way from
      // fontHeight.
      int textX = width - g.getFont().stringWidth(text) >> 1;
      int textY = height - GameUtil.fontHeight >> 1;
      // Two colour fills of half height plus 2 each overlap by 4 px in the middle; with height 40
      // the first covers y to y + 22 and the second y + 18 to y + 40.
      fillTiled(g, x, y, width, (height >> 1) + 2, null, 879491);
      fillTiled(g, x, y + height / 2 - 2, width, (height >> 1) + 2, null, 804698);
      setMargins(2, -4);
      // Unlike the other frames, the unrotated source images are passed where those pass the
      // rotated and mirrored ones, and the reverse.
      drawFrame(g, x, y, width, height, talkLineBottomSource, talkLineBottomImage, talkLineRightSource, talkLineRightImage);

      for(int k = 0; k < text.length(); ++k) {
         GameUtil.drawLabel(g, GameUtil.colorLight, 0, text.substring(k, k + 1), x + textX + k * GameUtil.charWidth, y + textY, 20, false);
      }

   }

   /**
    * Draws a 200 px wide box at x = 20, centred vertically on y = 160 and sized to the text; the
    * position and size arguments are not used.
    */
   public final void drawMessageBox(Graphics g, String text, int x, int y, int width, int height) {
      int textWidth;
      // Line count is the text width divided by 184, rounded up: 400 px gives 3 lines, 368 px
      // gives 2. Empty text gives 0 lines and a 6 px high box.
      int lines = (textWidth = GameUtil.stringPixelWidth(text)) / 184 + 1;
      if(textWidth % 184 == 0) {
         --lines;
      }

      int boxHeight = lines * GameUtil.fontHeight + 6;
      int boxY = 160 - (boxHeight >> 1);
      // One line is centred in the 200 px box, (200 - textWidth) >> 1 from its left edge at 20;
      // more lines start at a fixed x of 30.
      int textX = lines == 1 ? 20 + (200 - textWidth >> 1) : 30;
      int textY = boxY + 3;
      drawFrameWithImage(g, 20, boxY, 200, boxHeight, 0, frameGridImage);
      GameUtil.drawMarkupText(g, text, textX, textY, 184, boxHeight, -1, lines, 0);
   }

   /**
    * Draws a full-width talk panel at y and one page of wrapped text inside it, and returns the
    * page count so the caller can keep page in range.
    */
   public final int drawTextPage(Graphics g, String text, int x, int y, int width, int height, int color, int page) {
      // The text keeps 5 px of padding above and below.
      int textAreaHeight = height - 10;
      int textY = y + 5;
      // The panel is always full width at x = 0, and color goes to both the background fill and
      // the text.
      fillTiled(g, 0, y, 240, height, talkImage, color);
      setMargins(1, -2);
      drawFrame(g, 0, y, 240, height, talkLineBottomImage, talkLineBottomSource, talkLineRightImage, talkLineRightSource, cornerImage, true, false, false, true);
      int lineCount = GameUtil.countLines(text, 230, GameUtil.cellWidth);
      int linesPerPage = textAreaHeight / GameUtil.fontHeight;
      // Example: height 70 and fontHeight 12 leave 60 px, so 5 lines per page; 12 wrapped lines
      // give 3 pages.
      int pageCount = GameUtil.ceilDivide(lineCount, linesPerPage);
      GameUtil.drawMarkupText(g, text, 8, textY, 230, textAreaHeight, color, linesPerPage, page);
      return pageCount;
   }

   /**
    * Always passes true for all four flags to drawFrame; the top, bottom, left and right arguments
    * are not forwarded.
    */
   public final void drawGridFrame(Graphics g, int x, int y, int width, int height, boolean top, boolean bottom, boolean left, boolean right) {
      fillTiled(g, x, y, width, height, frameGridImage, 0);
      drawFrame(g, x, y, width, height, talkLineBottomImage, talkLineBottomSource, talkLineRightImage, talkLineRightSource, cornerImage, true, true, true, true);
   }

   /**
    * Shows up to three options per page in a full-width talk frame and returns {pageCount,
    * perPage, count} so the caller can page through them.
    */
   public final int[] drawOptionList(Graphics g, String[] options, int x, int y, int width, int height, int selected, int page, Image cursor) {
      int count = options.length;
      int perPage = 3;
      // pageCount is count / 3 rounded up: 7 options give 3 pages, 6 give 2, and none gives 0.
      int pageCount = count / 3 + 1;
      if(count % 3 == 0) {
         --pageCount;
      }

      // With a single page, perPage becomes the option count, so a list of one or two rows is not
      // padded to three; with zero options nothing is drawn.
      if(pageCount <= 1) {
         perPage = count;
      }

      int rowHeight = GameUtil.fontHeight - 3;
      drawTalkFrame(g, 0, y, 240, height);
      g.setColor(16777215);
      y += 2;

      for(int row = 0; row < perPage; ++row) {
         // Rows past the end of the last page are skipped; for 7 options on page 2 only index 6 is
         // drawn.
         if(row + perPage * page <= options.length - 1) {
            String option = options[row + perPage * page];

            for(int ch = 0; ch < option.length(); ++ch) {
               // Text starts after the cursor's width plus 8 px of gaps, or at 8 px when there is
               // no cursor, with glyphs spaced by charWidth.
               GameUtil.drawLabel(g, GameUtil.colorLight, 0, option.substring(ch, ch + 1), 3 + (cursor != null ? cursor.getWidth() : 0) + 5 + ch * GameUtil.charWidth, y + row * rowHeight, 20, false);
            }
         }
      }

      if(cursor != null) {
         // selected counts rows from the first drawn row, each step moving the cursor rowHeight +
         // 2 pixels down.
         g.drawImage(cursor, 6, y + selected * (rowHeight + 2) + 1, 20);
      }

      return new int[]{pageCount, perPage, count};
   }

   /**
    * The side flags are ignored. The corner image holds four quarter-width tiles, one per corner,
    * picked by the frame index given to drawImageAligned.
    */
   private static void drawFrameParts(Graphics g, int x, int y, int width, int height, Image corner, boolean top, boolean bottom, boolean left, boolean right, Image horizontalLine, Image leftLine, Image rightLine, Image topMiddle, Image bottomMiddle) {
      // Each corner tile is a quarter of the corner image wide, and the straight pieces start
      // after the corner width or below the corner height so they butt against the corner tiles.
      int cornerWidth = corner.getWidth() >> 2;
      int cornerHeight = corner.getHeight();
      // One horizontal line is drawn 2 px inside the top edge and one 2 px inside the bottom edge,
      // each starting after the left corner.
      g.drawImage(horizontalLine, x + cornerWidth, y + 2, 0);
      g.drawImage(horizontalLine, x + cornerWidth, y + height - 2 - horizontalLine.getHeight(), 0);
      g.drawImage(leftLine, x + 1, y + cornerHeight, 0);
      g.drawImage(rightLine, x + width - 1 - rightLine.getWidth(), y + cornerHeight, 0);
      g.drawImage(topMiddle, x + width / 2 - topMiddle.getWidth() / 2 - 1, y + 1, 0);
      g.drawImage(bottomMiddle, x + width / 2 - topMiddle.getWidth() / 2, y + height - bottomMiddle.getHeight(), 0);
      // Corners are drawn last so they cover the ends of the straight pieces.
      GameUtil.drawImageAligned(g, corner, x, y + 1, cornerWidth, cornerHeight, 1, 1);
      GameUtil.drawImageAligned(g, corner, x, y + height - cornerHeight - 1, cornerWidth, cornerHeight, 3, 1);
      GameUtil.drawImageAligned(g, corner, x + width - cornerWidth, y + 1, cornerWidth, cornerHeight, 0, 1);
      GameUtil.drawImageAligned(g, corner, x + width - cornerWidth, y + height - cornerHeight - 1, cornerWidth, cornerHeight, 2, 1);
   }

   // style 1 repeats the bottom line, style 2 leaves out the top line and its middle piece
   private static void drawFrameEdges(Graphics g, int x, int y, int width, int height, Image corner, boolean top, boolean bottom, boolean left, boolean right, Image topLine, Image bottomLine, Image leftLine, Image rightLine, Image topMiddle, Image bottomMiddle, int style) {
      int cornerWidth = corner.getWidth() >> 2;
      int cornerHeight = corner.getHeight();
      // The top edge runs corner, top line, top middle, top line, corner: with corner width 8, a
      // 60 px top line and a 20 px middle, the lines start at x + 8 and x + 88 and the middle at x
      // + 68.
      if(style != 2) {
         g.drawImage(topLine, x + cornerWidth, y + 2, 0);
         g.drawImage(topLine, x + cornerWidth + topLine.getWidth() + topMiddle.getWidth(), y + 2, 0);
      }

      // Style 0 draws a single bottom line; styles 1 and 2 add a second copy after the bottom
      // middle's width, with style 2 shifting it 4 px to the left.
      g.drawImage(bottomLine, x + cornerWidth, y + height - 2 - bottomLine.getHeight(), 0);
      if(style == 1) {
         g.drawImage(bottomLine, x + cornerWidth + bottomLine.getWidth() + bottomMiddle.getWidth(), y + height - 2 - bottomLine.getHeight(), 0);
      }

      if(style == 2) {
         g.drawImage(bottomLine, x + cornerWidth + bottomLine.getWidth() + bottomMiddle.getWidth() - 4, y + height - 2 - bottomLine.getHeight(), 0);
      }

      g.drawImage(leftLine, x + 1, y + cornerHeight, 0);
      g.drawImage(rightLine, x + width - 1 - rightLine.getWidth(), y + cornerHeight, 0);
      if(style != 2) {
         g.drawImage(topMiddle, x + cornerWidth + topLine.getWidth(), y + 1, 0);
      }

      // The bottom middle is centred on the frame width, while the top middle sits right after the
      // first top line.
      g.drawImage(bottomMiddle, x + width / 2 - bottomMiddle.getWidth() / 2, y + height - bottomMiddle.getHeight(), 0);
      // As in drawFrameParts, the corners go last and overlap the line ends.
      GameUtil.drawImageAligned(g, corner, x, y + 1, cornerWidth, cornerHeight, 1, 1);
      GameUtil.drawImageAligned(g, corner, x, y + height - cornerHeight - 1, cornerWidth, cornerHeight, 3, 1);
      GameUtil.drawImageAligned(g, corner, x + width - cornerWidth, y + 1, cornerWidth, cornerHeight, 0, 1);
      GameUtil.drawImageAligned(g, corner, x + width - cornerWidth, y + height - cornerHeight - 1, cornerWidth, cornerHeight, 2, 1);
   }

   /**
    * Small frame with verticalLine4 on the left and verticalLine3 on the right; drawSmallLineFrame
    * differs only in using verticalLine1 and verticalLine2.
    */
   public final void drawSmallFrameVariant(Graphics g, int x, int y, int width, int height) {
      drawFrameParts(g, x, y, width, height, cornerImage, true, true, true, true, smallFrameHorLine, verticalLine4, verticalLine3, smallFrameMiddleLine, bigFrameBottomMiddle);
   }

   public final void drawSmallLineFrame(Graphics g, int x, int y, int width, int height) {
      drawFrameParts(g, x, y, width, height, cornerImage, true, true, true, true, smallFrameHorLine, verticalLine1, verticalLine2, smallFrameMiddleLine, bigFrameBottomMiddle);
   }

   /**
    * Style 1 with the small equipment line used for both the top and the bottom edge.
    */
   public final void drawEquipFrame(Graphics g, int x, int y, int width, int height) {
      drawFrameEdges(g, x, y, width, height, cornerImage, true, true, true, true, smallFrameEquipLine, smallFrameEquipLine, verticalLine1, verticalLine2, smallFrameMiddleLine, bigFrameBottomMiddle, 1);
   }

   /**
    * Style 0 with separate top and bottom lines; drawBigFrameVariant and drawBigLineFrame share
    * the big top and bottom lines and differ only in their side lines.
    */
   public final void drawBigEquipFrame(Graphics g, int x, int y, int width, int height) {
      drawFrameEdges(g, x, y, width, height, cornerImage, true, true, true, true, bigFrameEquipLine, bigFrameBottomLine2, verticalLine1, verticalLine2, bigFrameTopMiddle, bigFrameBottomMiddle, 0);
   }

   public final void drawBigFrameVariant(Graphics g, int x, int y, int width, int height) {
      drawFrameEdges(g, x, y, width, height, cornerImage, true, true, true, true, bigFrameTopLine, bigFrameBottomLine, verticalLine5, verticalLine6, bigFrameTopMiddle, bigFrameBottomMiddle, 0);
   }

   public final void drawBigLineFrame(Graphics g, int x, int y, int width, int height) {
      drawFrameEdges(g, x, y, width, height, cornerImage, true, true, true, true, bigFrameTopLine, bigFrameBottomLine, verticalLine1, verticalLine2, bigFrameTopMiddle, bigFrameBottomMiddle, 0);
   }

   /**
    * Fills 2 px inside each edge so the texture sits within the border, then draws style 2, which
    * has no top line.
    */
   public final void drawWindowFrame(Graphics g, int x, int y, int width, int height) {
      fillTiled(g, x + 2, y + 2, width - 4, height - 4, frameGridImage, 0);
      drawFrameEdges(g, x, y, width, height, cornerImage, true, true, true, true, bigFrameTopLine, bigFrameBottomLine, systemLeftLine, systemRightLine, bigFrameTopMiddle, bigFrameBottomMiddle, 2);
   }

   /**
    * Always draws at 176 by 203 with no background fill; width and height are not used.
    */
   public final void drawLargeWindow(Graphics g, int x, int y, int width, int height) {
      drawFrameEdges(g, x, y, 176, 203, cornerImage, true, true, true, true, bigFrameTopLine, bigFrameBottomLine, systemLeftLine, systemRightLine, bigFrameTopMiddle, bigFrameBottomMiddle, 2);
   }

   public static void drawTooltip(Graphics g, String text, int x, int y, int width, int height) {
      // Centres a box of text width plus 10 on x and keeps it at least 10 px from both screen
      // edges: a 70 px box at x = 20 would start at -15 and is moved to 10, and one at x = 230
      // would start at 195 and end past the edge, so it is moved to 160.
      int boxWidth = g.getFont().stringWidth(text) + 10;
      int boxX;
      if((boxX = x - boxWidth / 2) < 10) {
         boxX = 10;
      }

      if(boxX + boxWidth + 10 > 240) {
         boxX = 240 - boxWidth - 10;
      }

      int boxY = y - ((Image)null).getHeight() - ((Image)null).getHeight();
      GameUtil.drawImageAligned(g, (Image)null, boxX, boxY, ((Image)null).getWidth() / 3, ((Image)null).getHeight(), 0, 1);
      int segments = (boxWidth - 2 * ((Image)null).getWidth() / 3) / (((Image)null).getWidth() / 3) + 1;
      g.setClip(boxX, boxY, boxWidth, ((Image)null).getHeight());

      for(int k = 0; k < segments; ++k) {
         GameUtil.drawImageAligned(g, (Image)null, boxX + ((Image)null).getWidth() / 3 * (k + 1), boxY, ((Image)null).getWidth() / 3, ((Image)null).getHeight(), 1, 1);
      }

      g.setClip(0, 0, 240, 320);
      GameUtil.drawImageAligned(g, (Image)null, boxX + boxWidth - ((Image)null).getWidth() / 3, boxY, ((Image)null).getWidth() / 3, ((Image)null).getHeight(), 2, 1);
      g.drawImage(null, x, boxY + ((Image)null).getHeight() - 1, 0);
      g.setColor(0);
      g.drawString(text, boxX + 5, boxY + (((Image)null).getHeight() - g.getFont().getHeight()) / 2, 0);
   }

   /**
    * Draws a 200 px wide box centred on (centerX, centerY) from corner sprites, filled rectangles
    * and border lines, then the text; width and height are not used.
    */
   public final void drawTextBox(Graphics g, String text, int centerX, int centerY, int width, int height) {
      // Lines are the text width over 190 rounded up, as in drawMessageBox; a 150 px text gives
      // one line centred 25 px from boxX and, with fontHeight 12, a 20 px high box.
      int lines = GameUtil.stringPixelWidth(text) / 190 + 1;
      if(GameUtil.stringPixelWidth(text) % 190 == 0) {
         --lines;
      }

      int boxX = centerX - 100;
      int boxHeight = lines * GameUtil.fontHeight + 8;
      int boxY = centerY - (boxHeight >> 1);
      int textX = lines == 1 ? boxX + (200 - GameUtil.stringPixelWidth(text) >> 1) : boxX + 5;
      int textY = boxY + 2;
      int boxWidth = 200;
      // boxCorners is one shared sprite, so frame and position are set again before each render.
      boxCorners.setFrame(1);
      boxCorners.setPosition(boxX, boxY);
      boxCorners.render(g);
      boxCorners.setFrame(0);
      boxCorners.setPosition(boxX + boxWidth - boxCorners.getWidth(), boxY);
      boxCorners.render(g);
      boxCorners.setFrame(3);
      boxCorners.setPosition(boxX, boxY + boxHeight - boxCorners.getHeight());
      boxCorners.render(g);
      boxCorners.setFrame(2);
      boxCorners.setPosition(boxX + boxWidth - boxCorners.getWidth(), boxY + boxHeight - boxCorners.getHeight());
      boxCorners.render(g);
      g.setColor(10224644);
      // Two overlapping rectangles form a cross that fills the inside without covering the corner
      // squares.
      g.fillRect(boxX + boxCorners.getWidth(), boxY + 1, boxWidth - 2 * boxCorners.getWidth(), boxHeight - 2);
      g.fillRect(boxX + 1, boxY + boxCorners.getHeight(), boxWidth - 2, boxHeight - 2 * boxCorners.getHeight() + 1);
      g.setColor(16567071);
      // Border lines run between the corner tiles on all four sides.
      g.drawLine(boxX + boxCorners.getWidth(), boxY, boxX + boxWidth - boxCorners.getWidth(), boxY);
      g.drawLine(boxX + boxCorners.getWidth(), boxY + boxHeight - 1, boxX + boxWidth - boxCorners.getWidth(), boxY + boxHeight - 1);
      g.drawLine(boxX, boxY + boxCorners.getHeight(), boxX, boxY + boxHeight - boxCorners.getHeight());
      g.drawLine(boxX + boxWidth, boxY + boxCorners.getHeight(), boxX + boxWidth, boxY + boxHeight - boxCorners.getHeight());
      GameUtil.drawMarkupText(g, text, textX, textY, 190, boxHeight, 16777215, lines, 0);
   }

}
