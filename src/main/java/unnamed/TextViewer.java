package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.Config;

/**
 * Paged text view for the about screen (mode 0) and the help file (other modes); the text is in
 * sections, each split into screens.
 */
public final class TextViewer {
   private String[][] sections;
   /**
    * Screens per section; totalScreens is their sum, screensBefore counts the screens of earlier
    * sections, and sectionIndex is the section now shown.
    */
   private int[] sectionScreens;
   private int totalScreens;
   private int lineHeight;
   private int viewHeight;
   private int linesPerView;
   private int currentScreen;
   private int charsPerLine;
   private String[] aboutSection;
   private int viewWidth;
   private int screenHeight;
   public int offsetX;
   public int offsetY;
   private int mode;
   private int screensBefore;
   private int sectionIndex;
   private String screenLabel;
   /**
    * Filled only in help modes: one Vector per section, holding each line as a char array, which
    * paint reads instead of sections.
    */
   private Vector sectionChars;

   public TextViewer(Game g) {
      this.sections = null;
      this.sectionScreens = null;
      this.screenLabel = null;
      this.sectionChars = null;
   }

   public final void setMode(int md) {
      this.mode = md;
      this.totalScreens = 0;
      this.currentScreen = 0;
      if(md != 0) {
         ResourceReader reader = ResourceReader.open("/res/menu/menuHelp.txt");
         int sectionCount = reader.getInt("count");
         String[][] helpSections = new String[sectionCount][];
         this.sectionChars = new Vector();

         for(int p = 0; p < sectionCount; ++p) {
            int lineCount = reader.getInt("talkNum" + p);
            String[] lines = new String[lineCount];
            Vector lineVec = new Vector();

            for(int k = 0; k < lineCount; ++k) {
               lines[k] = reader.getString("" + p + k).trim();
               lineVec.addElement(lines[k].toCharArray());
            }

            this.sectionChars.addElement(lineVec);
            helpSections[p] = lines;
         }

         this.sections = helpSections;
      }

      int textWidth;
      String[] aboutLines;
      switch(md) {
      // Only modes 0 and 1 reset the offsets. Mode 2 keeps whatever offsetX and offsetY were set
      // from outside, and other modes also keep the previous view size.
      case 0:
         this.viewWidth = 240;
         this.screenHeight = 320;
         this.offsetX = 0;
         this.offsetY = 0;
         aboutLines = GameUtil.splitString(Config.aboutText, "\r\n");
         this.aboutSection = new String[aboutLines.length + 1];
         this.aboutSection[0] = "游戏关于";

         for(int i = 0; i < aboutLines.length; ++i) {
            this.aboutSection[i + 1] = aboutLines[i];
         }

         if(aboutLines == null) {
            this.sections = new String[][]{{"关于我们", "应用名称:"}};
         } else {
            this.sections = new String[][]{this.aboutSection};
         }
         break;
      case 1:
         this.viewWidth = 240;
         this.screenHeight = 320;
         this.offsetX = 0;
         this.offsetY = 0;
         break;
      case 2:
         this.viewWidth = 176;
         this.screenHeight = 183;
      }

      this.viewHeight = this.screenHeight - 20 - GameUtil.charWidth;
      textWidth = this.viewWidth;
      int charWidth;
      // Mode 0 spaces glyphs by the width of a full-width character. Other modes add one pixel per
      // glyph and leave a margin of GameUtil.charWidth plus a pixel on each side, matching the
      // step paint uses. A 240-wide view with 12-pixel glyphs fits 230 / 12 = 19 characters in
      // mode 0.
      switch(this.mode) {
      case 0:
         textWidth -= 10;
         charWidth = GameUtil.font.stringWidth("啊");
         break;
      default:
         textWidth -= 2 * (GameUtil.charWidth + 1);
         charWidth = GameUtil.font.stringWidth("啊") + 1;
      }

      this.lineHeight = GameUtil.font.getHeight();
      this.charsPerLine = textWidth / charWidth;
      this.linesPerView = this.viewHeight / this.lineHeight;
      this.sectionScreens = new int[this.sections.length];

      for(int page = 0; page < this.sections.length; ++page) {
         // Screen count per section: wrapped body lines divided by the linesPerView - 1 body lines
         // a screen shows under its title, rounded up; e.g. 11 lines at 6 per view gives 3.
         int wrappedLines = 0;

         // Each body line takes len / charsPerLine wrapped lines, plus one for any remainder; 25
         // characters at 19 per line take 2.
         for(int line = 1; line < this.sections[page].length; ++line) {
            int len = GameUtil.countVisibleChars(this.sections[page][line]);
            wrappedLines += len / this.charsPerLine;
            if(len % this.charsPerLine > 0) {
               ++wrappedLines;
            }
         }

         // totalScreens is the number of screens across all sections, not text lines.
         this.sectionScreens[page] = wrappedLines / (this.linesPerView - 1);
         if(wrappedLines % (this.linesPerView - 1) > 0) {
            ++this.sectionScreens[page];
         }

         this.totalScreens += this.sectionScreens[page];
      }

      this.updatePage();
   }

   /**
    * Finds the section holding currentScreen; screensBefore ends as the number of screens before
    * that section.
    */
   private void updatePage() {
      this.screensBefore = 0;

      // With section screens {2, 3} and currentScreen 3, the running sum reaches 5, which is at
      // least 4. So section 1 is chosen and screensBefore drops back to 2.
      for(int i = 0; i < this.sections.length; ++i) {
         this.screensBefore += this.sectionScreens[i];
         if(this.screensBefore >= this.currentScreen + 1) {
            this.screensBefore -= this.sectionScreens[i];
            this.sectionIndex = i;
            break;
         }
      }

      this.screenLabel = (this.currentScreen + 1) + "/" + this.totalScreens;
   }

   public final void paint(Graphics g) {
      g.setColor(16776960);
      g.drawString(this.sections[this.sectionIndex][0], this.offsetX + (this.viewWidth - GameUtil.font.stringWidth(this.sections[this.sectionIndex][0]) >> 1), this.offsetY + 10, 0);
      int startY = GameUtil.fontHeight + 10 + this.offsetY;
      g.setClip(this.offsetX, startY, this.viewWidth, (this.linesPerView - 1) * this.lineHeight);

      int lineStartY;
      int left;
      int maxWidth;
      int page;
      int y;
      switch(this.mode) {
      case 0:
         // The body moves up by one screenful of body lines for each earlier screen in this
         // section, so lines above the clip are cut off. At the second screen with 6 body lines of
         // 16 pixels, it starts 96 pixels higher.
         lineStartY = startY - (this.currentScreen - this.screensBefore) * (this.linesPerView - 1) * this.lineHeight;
         g.setColor(16777215);
         String[][] text = this.sections;
         left = 5 + this.offsetX;
         maxWidth = this.viewWidth - 20;
         page = this.sectionIndex;
         g.setColor(16777199);
         y = lineStartY;

         for(int j = 1; j < text[page].length; ++j) {
            if(j != 1) {
               y += GameUtil.fontHeight;
            }

            int x1 = left;

            for(int k1 = 0; k1 < text[page][j].length(); ++k1) {
               String ch = text[page][j].substring(k1, k1 + 1);
               // x advances before drawing, so the first glyph sits one charWidth right of left.
               // Reaching left + maxWidth wraps to the next line.
               x1 += GameUtil.charWidth;
               if(x1 >= left + maxWidth) {
                  x1 = left;
                  y += GameUtil.fontHeight;
               }

               if(ch != null) {
                  g.drawChar(ch.charAt(0), x1, y, 20);
               }
            }
         }
         break;
      default:
         lineStartY = startY - (this.currentScreen - this.screensBefore) * (this.linesPerView - 1) * this.lineHeight;
         g.setColor(16554496);
         left = 5 + this.offsetX;
         maxWidth = this.viewWidth - 2 * (GameUtil.charWidth + 1);
         int maxHeight = this.viewHeight - GameUtil.fontHeight;
         page = this.sectionIndex;
         g.setColor(16777199);
         y = lineStartY;
         Vector sectionLines = (Vector)this.sectionChars.elementAt(page);

         for(int j = 1; j < sectionLines.size(); ++j) {
            if(j != 1) {
               y += GameUtil.fontHeight;
            }

            int x1 = left;
            char[] lineChars;
            if((lineChars = (char[])sectionLines.elementAt(j)) != null) {
               for(int k1 = 0; k1 < lineChars.length; ++k1) {
                  // '#' switches to highlight colour, '$' back to normal
                  if(lineChars[k1] == 35) {
                     g.setColor(16711680);
                  } else if(lineChars[k1] == 36) {
                     g.setColor(16777199);
                  } else {
                     x1 += GameUtil.charWidth + 1;
                     if(x1 >= left + maxWidth) {
                        x1 = left;
                        y += GameUtil.fontHeight;
                     }

                     // Besides the clip, glyphs outside the band under the title are skipped.
                     if(y >= this.offsetY + GameUtil.fontHeight && y <= this.offsetY + GameUtil.fontHeight + maxHeight) {
                        g.drawChar(lineChars[k1], x1, y, 20);
                     }
                  }
               }
            }
         }
      }

      // The clip widens to the whole view so the page label can sit on its bottom edge; anchor 36
      // is BOTTOM|LEFT.
      g.setClip(this.offsetX, this.offsetY, this.viewWidth, this.screenHeight);
      g.drawString(this.screenLabel, this.offsetX + 30, this.offsetY + this.screenHeight, 36);
   }

   public final int handleKey(int keyCode) {
      switch(keyCode) {
      case 18:
         // Key 18 returns 1 without changing the page; every other key refreshes the page and
         // returns -1.
         return 1;
      case 13:
      case 15:
         // Stepping back from screen 0 first jumps to totalScreens, so the step lands on the last
         // screen. Forward steps wrap through the modulo, so with 5 screens, screen 4 goes to 0.
         if(this.currentScreen == 0) {
            this.currentScreen = this.totalScreens;
         }

         this.currentScreen = (this.currentScreen - 1) % this.totalScreens;
         break;
      case 14:
      case 16:
         this.currentScreen = (this.currentScreen + 1) % this.totalScreens;
      }

      this.updatePage();
      return -1;
   }
}
