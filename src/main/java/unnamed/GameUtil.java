/*
 * Static helpers for a MIDP game: random rolls, resource loading with caches, text and sprite
 * drawing, bar widgets, and parsing of delimited number strings. The static blocks fix the font
 * metrics (fontHeight, cellWidth, cellHeight) that the text routines depend on. Every random
 * helper draws from one shared Random that reseeds itself on each draw, so seedRandom makes a run
 * repeatable. Images go loadImage → fetchImageFrom → createImage and are kept in imageCache, while
 * byte resources go loadDataCached → loadResourceBytes and are kept in dataCache. Routines that
 * set a clip end by resetting it to the full 240x320 screen rather than restoring the caller's
 * clip.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

    /**
     * Small plain system font; drawCenteredText draws with it, and drawWrappedText measures with
     * it while drawing in whatever font the Graphics already holds.
     */
    public static final Font font;
    public static final int fontHeight;
    public static final int charWidth;
    /**
     * Colours are 0xRRGGBB ints and are not final. The three reward aliases copy the values at
     * class load, so reassigning colorAmber later does not change claimableColor.
     */
    public static int colorLight = 0xFFFEC4,//高亮
            colorBlack = 0x000000,//黑底
            colorOrange = 0xFF9E58,
            colorGray = 0xD5F8D3,
            colorAmber = 0xFFB190,
            colorRed = 0xFF6600,
            // RewardMenu's reward rows: claimable, already claimed, and the item line
            claimableColor = colorAmber,
            claimedColor = colorGray,
            itemColor = colorOrange;
    // Side margin of GameContext's centred text rows; any value keeps them centred.
    public static final int margin = 5;

    static {
        // Static blocks run in textual order, so font is set before fontHeight and charWidth are
        // measured from it.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        charWidth = font.stringWidth("阿");
    }
    private static Font labelFont;
    public static final int /*锁定格子大小*/
            cellWidth,
            cellHeight;
    static {
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // One markup cell is a full-width glyph plus 5 px horizontal and 2 px vertical spacing;
        // drawMarkupText and stringPixelWidth step by these sizes.
        cellWidth = labelFont.stringWidth("阿") + 5;
        cellHeight = labelFont.getHeight() + 2;
    }
    /**
     * 随机数用的Random类--全局对象
     */
    private static final Random random = new Random();

    /**
     * Seeds the shared Random, so the roll sequence repeats for the same seed.
     */
    public static final void seedRandom(long seed) {
        random.setSeed(seed);
    }
    /**
     * 标记符--包括颜色标签
     */
    private static String markupTokens[][] = {
            {"#", "$"}, //颜色标签
            {"a", "&"},
    };
    /**
     * 资源文件名表
     */
    private static final Hashtable entryNames = new Hashtable();
    /**
     * 图片池
     */
    public static Hashtable imageCache = new Hashtable();
    /**
     * 数据池
     */
    private static final Hashtable dataCache = new Hashtable();

    /**
     * 概率洇子
     */
    public static final boolean rollChance(int d) {
        // r is uniform in 1..100, and nextRandom gives 0..r*100-1, so success is about d percent.
        // With r 50 and d 30, 1501 of 5000 values pass. Any d of 100 or more always succeeds, and
        // a negative d never does.
        int r = randomInRange(1, 100);
        if (nextRandom(r * 100) <= r * d) {
            return true;
        }
        return false;
    }

    /**
     * 随机生成0起的数值
     */
    public static final int nextRandom(int bound) {
        // Reseeding from the generator's own next long still leaves the whole sequence fixed by
        // the seed given to seedRandom.
        random.setSeed(random.nextLong());
        int j;
        // Clearing the sign bit keeps j in 0..Integer.MAX_VALUE. bound must be nonzero, because zero
        // throws ArithmeticException.
        if ((j = random.nextInt()) < 0) {
            j &= 0x7FFFFFFF;
        }
        return j % bound;
    }

    /**
     * 公式 int random = nextRandom(max - min + 1);   return random + min;
     */
    public static final int randomInRange(int min, int max) {
        // Both ends are inclusive: randomInRange(3, 5) is nextRandom(3) + 3, giving 3, 4 or 5.
        // When max is min - 1, the bound is zero and nextRandom throws.
        return nextRandom(max - min + 1) + min;
    }

    /**
     * 获取随机值
     */
    public static final int randomElement(int values[]) {
        // An empty array gives randomInRange(0, -1), which throws ArithmeticException.
        return values[randomInRange(0, values.length - 1)];
    }

    /**
     * Returns null for a null path or an image that fails to load, and also after clearImageCache
     * has set imageCache to null, because fetchImageFrom refuses a null table.
     */
    public static final Image loadImage(String path) {
        // Looks in imageCache first, so each path is loaded once.
        return fetchImageFrom(imageCache, path);
    }

    /**
     * 加载png图片资源
     */
    public static Image createImage(String path) {
        Image image = null;
        if (path == null) {
            return null;
        }
        try {
            // Image.createImage(String) reads a resource by name. Any failure is caught and
            // printed, and null is returned.
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println(path + " --------Can't find Image for Path!------------");

        }
        return image;
    }

    /**
     * 获取时间戳
     */
    public static final String currentTimeText() {
        // Builds "month/day  hour:minute" without zero padding, for example "3/7  9:5".
        // Calendar.MONTH counts from 0, hence the + 1.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        StringBuffer stringbuffer = new StringBuffer();
        //月份
        stringbuffer.append(calendar.get(Calendar.MONTH) + 1);
        stringbuffer.append("/");
        stringbuffer.append(calendar.get(Calendar.DAY_OF_MONTH) + "  ");
        stringbuffer.append(calendar.get(Calendar.HOUR_OF_DAY));
        stringbuffer.append(":");
        stringbuffer.append(calendar.get(Calendar.MINUTE));
        return stringbuffer.toString();
    }

    /**
     * 清屏--填充参数左上到右下 240 320-屏幕大小
     */
    public static final void clearScreen(Graphics g, int color) {
        // The fill always uses 0 (black), whatever color is passed, and it is limited by whatever
        // clip is active on entry.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * 换CURRENT区域
     */
    public static final void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    /**
     * 合并上面两个方法
     */
    public static final void clearScreenAndReset(Graphics g, int color) {
        // The fill runs before the clip is widened, so a narrower clip left by a caller limits
        // what gets cleared.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setClip(0, 0, 240, 320);
    }


    /**
     * 更新索引
     */
    public static final int moveIndex(int index, int chunkSize, int direction) {
        // Direction 0 steps back and wraps from 0 to chunkSize - 1 (index 0, size 5 gives 4).
        // Direction 1 steps forward modulo chunkSize (4 gives 0). Any other direction gives 0.
        // Direction 1 with chunkSize 0 throws.
        switch (direction) {
            case 0:
                if (index - 1 < 0 && chunkSize > 0) {
                    index = chunkSize - 1;
                } else {
                    index--;
                }
                return index;
            case 1:
                return (index + 1) % chunkSize;
            default:
                return 0;
        }

    }

    /**
     * 分割周期
     */
    public static final int ceilDivide(int value, int divisor) {
        // Ceiling division for non-negative values: 7 and 3 give 3, 6 and 3 give 2. A zero divisor
        // throws.
        if (value % divisor != 0) {
            return (value / divisor) + 1;
        } else {
            return value / divisor;
        }
    }

    /**
     * 居中绘制文字,超宽时按偏移滚动
     */
    public static int drawCenteredText(Graphics gc, int width, int x, int y, String text, int fontColor, int offset) {
        // Marquee text. The caller feeds the returned offset back on each frame, and the text
        // moves left 2 px per call. Text that fits is forced to offset 0, so it stays centred.
        gc.setColor(fontColor);
        gc.setFont(font);
        if (font.stringWidth(text) <= width) {
            offset = 0;
        }
        // Once the text has scrolled fully past, the offset is chosen so that the draw x becomes x
        // + width, and the text re-enters from the right edge.
        if (offset > font.stringWidth(text)) {
            offset = (width - font.stringWidth(text)) / 2 - width;
        }
        gc.setClip(x, y, width, font.getHeight());
        gc.drawString(text, x + (width - font.stringWidth(text)) / 2 - offset, y, Graphics.TOP | Graphics.LEFT);
        gc.setClip(0, 0, 240, 320);
        // The returned value is 2 more than the offset that was drawn. Text that fits is reset to
        // 0 on the next call anyway.
        offset += 2;
        return offset;
    }

    /**
     * Greedy wrap by measured width, with '\n' forcing a break. Returns 0 when every line fits in
     * height / fontHeight rows, and otherwise the full content height. Lines are moved up by
     * scrollY and the clip hides those outside the box.
     */
    public static final int drawWrappedText(Graphics graphics, String s, int x, int y, int width, int height, int fontColor, int scrollY) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(fontColor);
        int overflowHeight = 0;
        int length = s.length();
        int start = 0;
        int j = 0;
        int lineCount = 0;

        while (start < length) {
            char c;
            // Grows j while the next char is not '\n' and chars start..start+j still measure under
            // width. Each pass must consume at least one char, which relies on width exceeding any
            // single glyph.
            while ((c = s.charAt(j + start)) != '\n' && font.substringWidth(s, start, j + 1) < width) {
                if (++j + start >= length) {
                    break;
                }
            }

            graphics.drawSubstring(s, start, j, x, y + fontHeight * lineCount - scrollY, Graphics.LEFT | Graphics.TOP);
            // When the break came from '\n', the newline is skipped so it never starts the next
            // line. Consecutive newlines still each use a row.
            start += c == '\n' ? j + 1 : j;
            j = 0;
            if (++lineCount > height / fontHeight) {
                overflowHeight = 1;
            }
        }

        if (overflowHeight == 1) {
            // Reduces to fontHeight * lineCount. With height 60 and fontHeight 15 (4 rows), 6
            // lines return 90.
            overflowHeight = fontHeight * (height / fontHeight) + fontHeight * (lineCount - height / fontHeight);
        }

        resetClip(graphics);
        return overflowHeight;
    }

    /**
     * Wraps each entry at a fixed count of characters per row: width divided by the width of a
     * sample glyph in the Graphics' current font, with no measuring of each character. Rows stack
     * across entries, and the return value follows the same rule as drawWrappedText.
     */
    public static final int drawTextLines(Graphics graphics, String linesText[], int x, int y, int width, int height, int[] fontColors, int scrollY) {
        graphics.setClip(x, y, width, height);
        int lineCount = 0;
        int overflowHeight = 0;

        for (int index = 0; index < linesText.length; ++index) {
            // Entries past the end of fontColors reuse its last colour.
            graphics.setColor(fontColors[index > fontColors.length - 1 ? fontColors.length - 1 : index]);
            String line = linesText[index];
            final int lineY = y + lineCount * graphics.getFont().getHeight() - scrollY;

            int lineHeight = graphics.getFont().getHeight();//字体高度
            final int cWidth = graphics.getFont().stringWidth("阿");//固定单宽
            final int length = line.length();//文字长度
            final int charsPerRow = width / cWidth;
            // Ceiling of length / charsPerRow: 25 characters at 10 per row give 3 rows, 20 give 2,
            // and an empty entry gives 0 rows, so it takes no space. A width narrower than one
            // glyph makes charsPerRow zero, and the division throws.
            int rows = length / charsPerRow + 1;//行数

            if (length % charsPerRow == 0) {
                --rows;
            }
            for (int row = 0; row < rows; ++row) {
                // Each row draws charsPerRow characters, except the last, which draws only the
                // remainder.
                graphics.drawSubstring(line, charsPerRow * row, (charsPerRow + (charsPerRow * row) <= length) ? charsPerRow : (length - charsPerRow * row), x, lineY + lineHeight * row, Graphics.LEFT | Graphics.TOP);//起始索引,长度,左上锚点
            }
            lineCount += rows;
        }

        // Overflow compares against the static fontHeight, even though the rows above were spaced
        // with the Graphics' own font height.
        if (lineCount > height / fontHeight) {
            overflowHeight = 1;
        }

        if (overflowHeight == 1) {
            overflowHeight = fontHeight * (height / fontHeight) + fontHeight * (lineCount - height / fontHeight);
        }

        resetClip(graphics);
        return overflowHeight;
    }

    /**
     * 矩形相交检测
     */
    public static final boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons mean rectangles that only touch do not count: (0,0,10,10) and
        // (10,0,5,5) give false, because 10 < 10 fails.
        return y2 + h2 > y1 && y2 < y1 + h1 && x2 + w2 > x1 && x2 < x1 + w1;
    }

    public static boolean regionIntersects(Rect rect, int x, int y, int w, int h) {
        return rectsIntersect(rect.x, rect.y, rect.width, rect.height, x, y, w, h);
    }

    /**
     * 总长度-标签符号
     */
    public static int countVisibleChars(String text) {
        // Any character equal to an entry of markupTokens is left out: "#ab$" counts only 'b',
        // giving 1.
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            String subString = text.substring(i, i + 1);
            boolean isChar = true;
            for (int y = 0; y < markupTokens.length && isChar; y++) {
                for (int x = 0; x < markupTokens[y].length; x++) {
                    if (subString.equals(markupTokens[y][x])) {
                        isChar = false;
                        break;
                    }
                }
            }
            if (isChar) {
                length++;
            }
        }
        return length;
    }

    /**
     * 总长度-英文
     */
    public static int stringPixelWidth(String text) {
        // Counts every character, markup tokens included, at one cellWidth each.
        return text.length() * cellWidth;
    }

    /**
     * 带标签着色的标签
     */
    public static final void drawMarkupText(Graphics g, String text, int x, int y, int width, int height, int color, int pageHeight, int pageScrollLine) {
        // Draws one character per cell. Markup tokens change the colour and take no cell. The
        // first pageHeight * pageScrollLine * cellsPerRow visible characters are skipped, which is
        // whole pages of pageHeight rows.
        final String tokens[][] = markupTokens;
        g.setClip(x, y, width, height);
        int textLength = text.length();//总长度-包括标签
        int index = 0;//初始0
        int visibleCount = 0; //文字累加
        int drawColor = color; //初始颜色
        int cellsPerRow = width / cellWidth;//宽度分为几段
        //跳过已滚动的行,标签符号不计数
        for (index = 0; index < textLength; index++) {
            // The check runs before each character, so index stops on the first character after
            // the skipped count. For example, 10 cells, 4 rows and pageScrollLine 1 skip 40
            // visible characters.
            if (visibleCount == (pageHeight * pageScrollLine * cellsPerRow)) {
                break;
            }
            String subString = text.substring(index, index + 1);//取单个字符
            boolean isChar = true;
            for (int tokenRow = 0; tokenRow < tokens.length && isChar; tokenRow++) {
                for (int tokenCol = 0; tokenCol < tokens[tokenRow].length; tokenCol++) {
                    if (subString.equals(tokens[tokenRow][tokenCol])) {
                        // Tokens are decremented here and incremented below, so they add nothing
                        // to the count.
                        visibleCount--;
                        isChar = false;
                        break;
                    }
                }
            }
            visibleCount++; //文字累加
        }

        int rowStart = index;
        int tagCode = drawColor;
        for (int row = 0; row < pageHeight; row++) {
            // Rows advance by a fixed raw count. Each tag bumps rowStart, which also extends
            // the loop bound, so a tag takes no cell.
            rowStart += row == 0 ? 0 : cellsPerRow;//加一行
            cellLoop:
            for (int pos = rowStart; pos < (rowStart + cellsPerRow); pos++) {
                // Running out of text ends the drawing early, and the clip is still reset to the
                // full screen.
                if ((pos + 1) > text.length()) {
                    resetClip(g);
                    return;
                }
                String subString = text.substring(pos, pos + 1);
                boolean isChar = true;

                for (int tokenRow = 0; tokenRow < tokens.length && isChar; tokenRow++) {
                    for (int tokenCol = 0; tokenCol < tokens[tokenRow].length; tokenCol++) {
                        if (subString.equals(tokens[tokenRow][tokenCol])) {
                            // The code is row + col * 10: "#" gives 0 (0xFF0000), "a" gives 1
                            // (0xE9CEFF), and "$" and "&" give 10 and 11, which fall back to
                            // colorLight. Characters before the first token use the color
                            // parameter.
                            tagCode = tokenRow + tokenCol * 10;
                            drawColor = tagCode;
                            switch (drawColor) {
                                case 0:
                                    drawColor = 0xFF0000;
                                break;
                                case 1:
                                    drawColor = 0xE9CEFF;
                                break;
                                default:
                                    drawColor = colorLight;
                                break;
                            }
                            if (drawColor == colorLight) {
                                g.setColor(colorLight);
                            }
                            rowStart++;//标签不占位
                            isChar = false;
                            continue cellLoop;
                        }
                    }
                }

                if (isChar) {
                    // drawColor goes in as the override color, so it wins over colorLight.
                    drawLabelWithFont(g, colorLight, 0, text.substring(pos, pos + 1), x + (pos - rowStart) * cellWidth, y + cellHeight * row, 0, drawColor);
                }
            }
        }
        resetClip(g);
    }



    /*
     * 总文本-英文/每行平均宽度-每个字占的宽度
     */
    public static int countLines(String text, int lineWidth, int glyphWidth) {
        // Ceiling of visible characters over characters per line: 25 visible characters at 10 per
        // line give 3, and none give 0. A glyphWidth larger than lineWidth makes the divisor zero,
        // and the division throws.
        int visibleChars = countVisibleChars(text);
        //每行可容纳字数
        int charsPerLine = lineWidth / glyphWidth;

        int lines = visibleChars / charsPerLine + 1;

        if (visibleChars % charsPerLine == 0) {
            lines--;
        }
        return lines;
    }

    /**
     * 以隔空字符 分离数字
     */
    public static final int[] parseIntArray(String str, String str1) {
        // Empty pieces are dropped by splitString, and a bad piece becomes 0. "1,,0x1F,x" split on
        // "," gives {1, 31, 0}. Returns null when no pieces remain.
        String strItems[];
        if ((strItems = splitString(str, str1)) != null) {
            int intItems[] = new int[strItems.length];
            for (int x = 0; x < strItems.length; x++) {
                intItems[x] = parseIntOrZero(strItems[x]);
            }
            return intItems;
        }
        return null;
    }

    /**
     * 妙用图片中定位区域
     */
    public static final void drawImageFrame(Graphics g, Image image, int x, int y, int width, int height, int transform, int imgId, int anchor) {
        // Frames are packed row-major: row is imgId / perRow and col the place in that row.
        // With 4 per row, id 7 is row 1, column 3.
        int perRow = image.getWidth() / width;//一行个数
        // For imgId 0 and above this equals imgId / perRow. An image narrower than one frame makes
        // perRow zero, and the division throws.
        int row = ((imgId + 1) % perRow) == 0 ? (imgId + 1) / perRow - 1 : (imgId + 1) / perRow;//第几行
        int col = (imgId - row * perRow);//第几个
        // Only the chosen frame's source rectangle is copied, with transform and anchor applied by
        // drawRegion.
        g.drawRegion(image, col * width, row * height, width, height, transform, x, y, anchor);
    }

    /**
     * 调整位置不单一
     */
    public static final void drawImageAligned(Graphics g, Image img, int x, int y, int width, int height, int imgId, int drawType) {
        // Draws the whole sheet shifted so that the clip shows only the wanted frame. Type 0 is a
        // vertical strip, type 1 a horizontal strip and type 2 a grid. Any other type draws
        // nothing, but the clip is still reset.
        g.setClip(x, y, width, height);
        switch (drawType) {
            case 0:
                g.drawImage(img, x, y - imgId * height, 0);
                break;
            case 1:
                g.drawImage(img, x - imgId * width, y, 0);
                break;
            case 2:
                // Grid lookup: a 64 px wide sheet with 16 px frames holds 4 per row, so imgId 6 is
                // column 2, row 1, and the sheet is drawn at x - 32, y - height.
                int col = imgId % (img.getWidth() / width);
                int row = imgId / (img.getWidth() / width);
                g.drawImage(img, x - col * width, y - row * height, 0);
                break;
            default:
                break;
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * 绘制数字
     */
    public static final int drawNumber(Graphics g, Image img, int score, int x, int y, int imgCount) {
        // Draws the digits of score from the most significant one, using each digit's value as the
        // frame index, so frames 0 to 9 must be the digits in order. Starts 2 px right of x and
        // returns the x just past the last digit.
        int len = Integer.toString(score).length();
        int ix = x + 2;////padding
        int width = img.getWidth() / imgCount;//公式--图片校准--
        int height = img.getHeight();

        for (int digit = len; digit > 0; digit--) {
            // Digit extraction: for 307 the passes give 307 % 1000 / 100 = 3, then 307 % 100 / 10
            // = 0, then 307 % 10 = 7.
            drawImageFrame(g, img, ix, y, width, height, 0, ((score % (powerOfTen(10, digit))) / (digit - 1 > 0 ? powerOfTen(10, digit - 1) : 1)), 0);
            ix += (img.getWidth() / imgCount);
        }

        return ix;
    }

    /**
     * 居中绘制数字
     */
    public static final int drawNumberCentered(Graphics g, Image img, int score, int x, int y, int imgCount, int imgWidth) {
        int len = Integer.toString(score).length();
        // The frame width is always a tenth of the image width. The count of digits drops by one
        // for a negative score, and only the digits of its absolute value are drawn, with no sign.
        int width = img.getWidth() / 10;
        if (score < 0) {
            len -= 1;
        }
        int w = len * width;
        int height = img.getHeight();
        int drawX = x - (w >> 1) + 1;
        int drawY = y - (height >> 1);
        int num = Math.abs(score);
        for (int digit = len; digit > 0; digit--) {
            drawImageFrame(g, img, drawX, drawY, width, height, 0, (num % (powerOfTen(10, digit))) / (digit - 1 > 0 ? powerOfTen(10, digit - 1) : 1), 0);
            drawX += width;
        }
        w = w >> 1;
        // Returns the x past the last digit plus half the total digit width.
        return drawX + w;
    }

    /**
     * 二维数组扩一行
     */
    public static final int[][] expandRows(int rows[][], int count) {
        // The result is always one longer, its last slot null, and the existing rows are shared by
        // reference rather than copied.
        int newLength = rows.length + 1;
        int result[][] = new int[newLength][];
        System.arraycopy(rows, 0, result, 0, rows.length);
        return result;
    }

    /**
     * 一维数组改变长度
     */
    public static final int[] resizeArray(int source[], int delta) {
        int newLength = source.length + delta;
        int result[] = new int[newLength];
        // A delta of -1 drops the last element: {1,2,3} becomes {1,2}. Positive deltas pad with
        // zeros: +2 gives {1,2,3,0,0}.
        System.arraycopy(source, 0, result, 0, (delta == -1) ? source.length - 1 : source.length);
        return result;
    }

    /**
     * 标签分割数组
     */
    public static final String[] splitString(String sourceStr, String element) {
        // Returns the pieces between separators with empty pieces dropped: "a||b|" on "|" gives
        // {"a","b"}. Returns null when no piece remains or either argument is null. The array
        // grows by one slot for each piece.
        if (sourceStr != null && element != null) {
            int pos = 0;
            int newPos = 0;
            String strArray[] = null;

            String grown[];
            for (; pos < sourceStr.length(); pos = newPos + element.length()) {
                if ((newPos = sourceStr.indexOf(element, pos)) != -1) {
                    if (!sourceStr.substring(pos, newPos).equals("")) {
                        if (strArray == null) {
                            strArray = new String[1];
                        } else {
                            grown = new String[strArray.length + 1];
                            System.arraycopy(strArray, 0, grown, 0, strArray.length);
                            strArray = grown;
                        }
                        strArray[strArray.length - 1] = sourceStr.substring(pos, newPos);
                    }
                } else {
                    if (!sourceStr.substring(pos).equals("")) {
                        if (strArray == null) {
                            strArray = new String[1];
                        } else {
                            grown = new String[strArray.length + 1];
                            System.arraycopy(strArray, 0, grown, 0, strArray.length);
                            strArray = grown;
                        }
                        strArray[strArray.length - 1] = sourceStr.substring(pos);
                    }
                    break;
                }
            }
            return strArray;
        }
        return null;
    }

    /**
     * 解析以 & 和 | 分隔的整数数组
     */
    public static final Object parseArrayData(String data) {
        // "n" marks absent data. Otherwise a string with no "&" groups, such as "4|5", gives int[]
        // {4,5}, while "1|2&3" gives int[][] {{1,2},{3}}, so callers must test the type of the
        // result.
        if (data.equals("n")) {
            return null;
        }
        String groups[];
        if ((groups = splitString(data, "&")) != null) {
            if (groups.length == 1) {
                String items[];
                int values[] = new int[(items = splitString(data, "|")).length];
                for (int i = 0; i < values.length; i++) {
                    // Integer.parseInt throws NumberFormatException on a bad item; unlike
                    // parseIntOrZero, nothing is caught here.
                    values[i] = Integer.parseInt(items[i]);
                }
                return values;
            }
            int table[][] = new int[groups.length][];
            for (int i = 0; i < groups.length; i++) {
                String items[];
                int values[] = new int[(items = splitString(groups[i], "|")).length];
                for (int x = 0; x < values.length; x++) {
                    values[x] = Integer.parseInt(items[x]);
                }
                table[i] = values;
            }
            return table;
        }
        return null;
    }

    /**
     * 字符转数字
     */
    public static final int parseIntOrZero(String s) {
        // Null or empty gives 0. "0x1F" or "0X1F" is read as hex (31). Any parse failure prints a
        // stack trace and gives 0.
        if (s == null || s.equals("")) {
            return 0;
        }
        int i = 0;
        try {
            if (s.startsWith("0x") || s.startsWith("0X")) {
                i = Integer.parseInt(s.substring(2), 16);
            } else {
                i = Integer.parseInt(s);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 次方
     */
    private static int powerOfTen(int val, int exp) {
        // exp 0 gives 1 and exp 1 gives 10 whatever val is. Above that it returns val *
        // 10^(exp-1), so with val 10 and exp 3 the loop runs twice, giving 1000.
        int i;
        int power = val;

        if (exp == 0) {
            return 1;
        } else if (exp == 1) {
            return 10;
        }
        if (exp > 1) {
            for (i = 0; i < exp - 1; i++) {
                power *= 10;
            }
        }
        return power;
    }

    /**
     * Draws a bar from img_num, a sheet 4 frames wide and 3 rows tall, where base picks the row:
     * column 0 is the left cap, 1 the fill, 2 the empty track and 3 the right cap. The text
     * "exp/max" from img_widgets is then drawn over the bar.
     */
    public static final void drawScorePanel(Graphics g, Image img, Image img_num, Image img_widgets, int x, int y, int w, int exp, int max_exp, int base) {
        if (exp <= 0) {
            exp = 0;
        }
        if (max_exp <= 0) {
            max_exp = 0;
        }
        int segment_w = img_num.getWidth() >> 2;
        int segment_h = img_num.getHeight() / 3;
        int start_x = x + 0 + segment_w + 2;
        int start_y = y + 0;
        int w2 = w - img_num.getWidth() / 2 + 2;
        int num_x = start_x;
        int num_y = start_y;
        g.setClip(num_x, num_y, w2, segment_h);
        // One extra track tile ensures the track is covered when w2 is not a multiple of the tile
        // width; the clip trims the surplus.
        int max = (w2 / (img_num.getWidth() >> 2)) + 1;
        int temp_w = w2;
        if (max_exp == exp) {
            temp_w = w2;
        } else {
            // The fill is proportional to the track width w2: exp 30 of max 120 over w2 80 gives
            // 20. Equal values, including both 0, fill the whole track.
            temp_w = MathUtil.toInt(MathUtil.multiply(MathUtil.divide(MathUtil.toFixed(exp), MathUtil.toFixed(max_exp)), MathUtil.toFixed(w2)));
        }
        int end_w = temp_w;
        // Whole fill tiles are drawn while they fit, then the last one is clipped to the
        // remainder. With 8 px tiles and end_w 20, two full tiles are drawn and then 4 px.
        int fill = (end_w / (img_num.getWidth() >> 2));
        int end_x = 0;
        //填充底槽
        for (int i = 0; i < max; i++) {
            // Each drawImageAligned call leaves the clip at the full screen, which is why each
            // fill tile below sets its own clip.
            drawImageAligned(g, img_num, num_x + i * (img_num.getWidth() >> 2), num_y, img_num.getWidth() >> 2, img_num.getHeight() / 3, 2 + (base << 2), 2);
        }
        //填充格栅
        for (int xx = 0; xx <= fill; xx++) {
            if (end_w == end_x) {
                break;
            }
            if (end_x + (img_num.getWidth() >> 2) < end_w) {
                g.setClip(num_x + xx * (img_num.getWidth() >> 2), num_y, img_num.getWidth() >> 2, segment_h);
                // The sheet is offset so that column 1 of row base lands in the clip: (1 + 4*base)
                // % 4 is 1 and (1 + 4*base) / 4 is base.
                g.drawImage(img_num, num_x + xx * (img_num.getWidth() >> 2) - (1 + (base << 2)) % 4 * (img_num.getWidth() >> 2), num_y - (1 + (base << 2)) / 4 * img_num.getHeight() / 3, 0);
                end_x += img_num.getWidth() >> 2;
            } else {
                g.setClip(num_x + xx * (img_num.getWidth() >> 2), num_y, end_w - end_x, segment_h);
                g.drawImage(img_num, num_x + xx * (img_num.getWidth() >> 2) - (1 + (base << 2)) % 4 * (img_num.getWidth() >> 2), num_y - (1 + (base << 2)) / 4 * img_num.getHeight() / 3, 0);
                end_x += end_w - end_x;
            }
        }
        //头尾槽
        g.setClip(start_x - segment_w, y + 0, w, img_num.getHeight() / 3);
        // The caps are drawn last, so they sit over the ends of the track and fill.
        drawImageAligned(g, img_num, start_x - segment_w, start_y, segment_w, img_num.getHeight() / 3, 0 + (base << 2), 2);
        drawImageAligned(g, img_num, start_x - segment_w + w - 1, start_y, segment_w, img_num.getHeight() / 3, 3 + (base << 2), 2);
        g.setClip(0, 0, 240, 320);
        //SECOND NODE
        drawScorePanelSecond(g, img_widgets, img_num, start_x + 8, start_y + 0, w, exp, max_exp, base);
    }


    /**
     * 分离第二块
     */
    private static final void drawScorePanelSecond(Graphics g, Image img, Image img_num, int x, int y, int w, int exp, int max_exp, int base) {
        // The widget sheet holds 11 frames in a horizontal strip: the digits 0 to 9, then '/' at
        // frame 10.
        int frameCount = 11;
        int wgt_w = img.getWidth() / frameCount;
        int wgt_h = img.getHeight();
        int dr_x = x + (((w - wgt_w) >> 1) - frameCount);
        int dr_y = y + ((img_num.getHeight() / 3 - img.getHeight()) >> 1);

        //Draw '/'
        drawImageAligned(g, img, dr_x, dr_y, wgt_w, wgt_h, 10, 1);
        // Moves left by one frame per digit plus one, so the number ends about one frame before
        // the '/' after drawNumber's 2 px padding.
        dr_x -= ((Integer.toString(exp).length() + 1) * wgt_w);
        drawNumber(g, img, exp, dr_x, dr_y, frameCount);
        // max_exp starts one frame right of the '/' position.
        drawNumber(g, img, max_exp, x + (((w - wgt_w) >> 1) - frameCount) + wgt_w, y + ((img_num.getHeight() / 3 - img.getHeight()) >> 1), frameCount);
    }

    /**
     * Fixed 40x5 bar with a black border. The fill is scaled from exp / maxexp and is drawn 1 px
     * inside, 3 px tall. Equal values, including both 0, fill it completely.
     */
    public static final void drawProgressBar(Graphics g, int leftx, int lefty, int w, int h, int exp, int maxexp, int plx, int ply) {
        if (exp <= 0) {
            exp = 0;
        }
        if (maxexp <= 0) {
            maxexp = 0;
        }
        g.setColor(0);
        g.fillRect(leftx, lefty, 40, 5);

        int temp_w = 40;
        if (maxexp == exp) {
            temp_w = 40;
        } else {
            temp_w = MathUtil.toInt(MathUtil.multiply(MathUtil.divide(MathUtil.toFixed(exp), MathUtil.toFixed(maxexp)), MathUtil.toFixed(40)));
        }

        g.setColor(0x7130);
        // Below half (20 px) the fill turns yellow, and below a quarter (10 px) red. For example,
        // 15 of 60 gives 10 px: yellow, drawn 8 px wide.
        if (temp_w < 20) {
            g.setColor(0xFFF100);//黄
            if (temp_w < 10) {
                g.setColor(0xff0000);//红
            }
        }
        // A computed width of 0 or 1 gives a non-positive width, so fillRect draws nothing.
        g.fillRect(leftx + 1, lefty + 1, temp_w - 2, 3);
    }

    /**
     * g,标记范围,标记要后缀
     */
    public static final void drawLabel(Graphics g, int hlcolor, int color, String text, int x, int y, int txt_position_flag, boolean bgcolor) {
        // Always anchored TOP|LEFT, and drawn in hlcolor in either branch of drawLabelWithFont,
        // even when hlcolor is -1.
        drawLabelWithFont(g, hlcolor, color, text, x, y, Graphics.TOP | Graphics.LEFT, hlcolor);
    }

    private static void drawLabelWithFont(Graphics g, int hlcolor, int color, String text, int x, int y, int txt_position_flag, int overrideColor) {
        Font f = g.getFont();
        g.setFont(labelFont);
        g.setColor(color);
        // overrideColor wins unless it is -1. The caller's font is restored afterward.
        if (overrideColor != -1) {
            g.setColor(overrideColor);
        } else {
            g.setColor(hlcolor);
        }
        g.drawString(text, x, y, txt_position_flag);
        g.setFont(f);
    }

    /**
     * 加载流-位==字节-数组
     */
    public static final byte[] readResourceBytes(String path) {
        return loadResourceBytes(path);
    }

    private static byte[] loadResourceBytes(String path) {
        try {
            byte[] data = null;
            InputStream inputstream = null;
            // The name is resolved through String's class, so by the Class.getResourceAsStream
            // rule a name without a leading '/' is looked up relative to the java.lang package.
            if ((inputstream = path.getClass().getResourceAsStream(path)) == null) {
                throw new IOException(path + "文件找不到！");
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int ch;
            // Copies one byte at a time until end of stream.
            while ((ch = inputstream.read()) != -1) {
                stream.write(ch);
            }
            inputstream.close();
            data = stream.toByteArray();

            return data;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }

    }

    /**
     * 字节流==数据输入流
     */
    public static final DataInputStream openDataStream(byte[] data) {
        ByteArrayInputStream arrayinputstream = new ByteArrayInputStream(data);
        return new DataInputStream(arrayinputstream);
    }


    /**
     * 取图片资源--同名缓存
     */
    private static Image fetchImageFrom(Hashtable table, String resName) {
        if ((resName == null) || (table == null)) //若资源名为空或容器为空, 返回NULL
        {
            return null;
        }
        Image im = null;
        // A hit returns the same Image object that was stored on the earlier load.
        if ((im = (Image) table.get(resName)) != null) //从容器中根据文件名取值，成功则返回资源
        {
            return im;
        }

        // Failed loads are not stored, so each later call tries loading again.
        if ((im = createImage(resName)) == null) //重新读取资源
        {
            return null;
        }
        table.put(resName, im); //存入容器中
        return im;
    }

    /**
     * 清空图资
     */
    public static final void clearImageCache() {
        if (imageCache != null) { //若容器不为空，清空
            imageCache.clear();
        }
        // After this, loadImage returns null for every path until imageCache is assigned a new
        // table.
        imageCache = null;//重新制空
    }

    public static String findEntryNameContaining(String part) {
        String name;
        // Returns the first key that contains part. Hashtable enumeration order is unspecified, so
        // with several matches which one is returned is not fixed; an empty part matches any key.
        for (Enumeration keys = entryNames.keys(); keys.hasMoreElements(); name = null) {
            if ((name = (String) keys.nextElement()) != null && name.indexOf(part) != -1) {
                return name;
            }
        }

        return null;
    }

    public static String findDataNameContaining(String part) {
        String name;
        for (Enumeration keys = dataCache.keys(); keys.hasMoreElements(); name = null) {
            if ((name = (String) keys.nextElement()) != null && name.indexOf(part) != -1) {
                return name;
            }
        }

        return null;
    }

    /**
     * Loads a resource once and keeps its bytes in dataCache under its name. Later calls return
     * the same array object, so changes a caller makes to it are seen by every later caller.
     */
    public static byte[] loadDataCached(String name) {
        if (name == null) {
            return null;
        } else {
            Object cached;
            if ((cached = dataCache.get(name)) != null) {
                return (byte[]) cached;
            } else {
                byte[] data;
                if ((data = loadResourceBytes(name)) == null) {
                    System.out.println("请注意:加载数据文件出错!");
                    return null;
                } else {
                    // Only successful loads are stored; a failure prints a notice and returns
                    // null, and the next call retries the load.
                    dataCache.put(name, data);
                    return data;
                }
            }
        }
    }
}
