/*
 * Lays text out into lines inside a box and then reveals it one character per call, like a
 * typewriter. layout must run first: it fills the lineStarts and lineEnds arrays that drawScroll
 * reads. drawScroll advances position, moves currentLine forward when position passes that line's
 * end, and raises firstLine once the visible rows no longer fit in height. reset clears all of
 * this state.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
    private String text;
    private Font font;
    private int lineHeight;
    private int x, y;
    private int height;
    private int position, length;

    private short lineStarts[];
    private short lineEnds[];

    private int currentLine, firstLine;


    public final void reset() {
        lineEnds = null;
        lineStarts = null;
        text = null;
        font = null;
        currentLine = 0;
        firstLine = 0;
        lineHeight = 0;
        x = 0;
        y = 0;
        height = 0;
        position = 0;

        length = 0;
    }

    public final void layout(String text, Font font, int x, int y, int width, int height) {
        System.out.println("boxboxbox box box ");
        this.text = text;
        this.font = font;
        this.x = x;
        this.y = y;
        this.height = height;
        this.length = text.length();
        // Each row is the font height plus 2 pixels of spacing, and drawScroll uses this value
        // both for row offsets and for deciding when to scroll.
        this.lineHeight = font.getHeight() + 2;

        char c;
        int lines = 0;
        // Line capacity is sized using the width of a full-width CJK glyph, plus one line for each
        // CR or LF. For example, width 240 with 12 pixel glyphs gives 20 characters per line. A
        // length of 100 with no breaks then gives 5 lines, and the arrays get 5*3/2+10 = 17 slots.
        int maxCharInOneLine = width / font.charWidth('你');
        int maxLines = length / maxCharInOneLine;
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '\r' || text.charAt(i) == '\n') {
                maxLines++;
            }
        }

        lineStarts = new short[maxLines * 3 / 2 + 10];
        lineEnds = new short[maxLines * 3 / 2 + 10];
        lineStarts[0] = 0;

        for (short i = 0; i < length; i++) {
            if (((c = text.charAt(i)) == '\r') || (c == '\n')) {
                // The break character closes the line at its own index, and drawSubstring stops
                // before lineEnds, so the CR or LF itself is never drawn.
                lineEnds[lines++] = i;
                lineStarts[lines] = (short) (i + 1);
            } else if (font.substringWidth(text, lineStarts[lines], i - lineStarts[lines]) > width) {
                lineEnds[lines++] = (short) (i - 1);
                lineStarts[lines] = (short) (i - 1);
            }
        }

        // The last line ends at the text length, so it can be revealed to the final character.
        lineEnds[lines] = (short) length;
    }

    /**
     * 滚动绘制文字
     *
     * @return 是否已经绘制完毕
     */
    public final boolean drawScroll(Graphics g, int h) {
        boolean stop = false;
        // Every call shows one more character, and stop turns true once all length characters are
        // shown.
        position++;
        if (position >= length) {
            position = length;
            stop = true;
        }

        if (position > lineEnds[currentLine]) {
            ++currentLine;
            // With lineHeight 14 and height 40, a third visible row needs 42 pixels, which is more
            // than 40, so the top row scrolls away.
            if (lineHeight * (currentLine - firstLine + 1) > height) {
                ++firstLine;
            }
        }
        g.setColor(0x00ffffff);
        g.setFont(font);
        for (int i = firstLine; i <= currentLine; i++) {
            // Each line is cut at its end or at position, whichever comes first, so the current
            // line appears partly typed.
            g.drawSubstring(text, lineStarts[i], (lineEnds[i] < position ? lineEnds[i] : position) - lineStarts[i], x, y + lineHeight * (i - firstLine), Graphics.TOP | Graphics.LEFT);
        }
        return stop;
    }
}
