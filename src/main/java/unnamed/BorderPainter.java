package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BorderPainter {
    private AnimatedSprite skin = null;
    private int anchor;
    private int scrollX;
    private int scrollY;
    private int cursor;
    private int selected;
    private int firstVisible;
    private int lastVisible;
    private int pageCount;
    private int leftPad;
    private int topPad;
    private int rightPad;
    private int bottomPad;
    private int innerLeft;
    private int innerTop;
    private int shadowX;
    private int shadowY;
    private int offsetX;
    private int offsetY;
    private int marginTop;
    private int marginBottom;
    
    /**
     * Draws a frame of up to four edge images plus optional corner pieces inside the rectangle (x,
     * y, width, height), clipping each edge to its strip so oversized or extra tiles are trimmed;
     * null images are skipped. The padding, shadow and margin fields set beforehand apply to this
     * call only, because they are all zeroed once drawing is done.
     */
    public final void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final Image topImage, final Image bottomImage, final Image leftImage, final Image rightImage, final Image cornerImage, final boolean topLeft, final boolean bottomLeft, final boolean topRight, final boolean bottomRight) {
        if (topImage != null) {
            graphics.setClip(x, y, width, topImage.getHeight());
            // An edge at least as wide as the frame is centred: with width 100 and a 120-pixel
            // image it is drawn at x - 10, and the clip cuts 10 pixels off each side.
            if (topImage.getWidth() >= width) {
                graphics.drawImage(topImage, x - (topImage.getWidth() - width) / 2, y, 0);
            }
            else {
                // One tile more than width / imageWidth ensures the strip is covered: width 100
                // with 30-pixel tiles gives 4 tiles spanning 120 pixels, and the clip hides the
                // last 20.
                for (int tiles = width / topImage.getWidth() + 1, i = 0; i < tiles; ++i) {
                    graphics.drawImage(topImage, x + i * topImage.getWidth(), y, 0);
                }
            }
        }
        if (bottomImage != null) {
            graphics.setClip(x, y + height - bottomImage.getHeight(), width, bottomImage.getHeight());
            if (bottomImage.getWidth() >= width) {
                graphics.drawImage(bottomImage, x - (bottomImage.getWidth() - width) / 2, y + height - bottomImage.getHeight(), 0);
            }
            else {
                for (int tiles = width / bottomImage.getWidth() + 1, j = 0; j < tiles; ++j) {
                    graphics.drawImage(bottomImage, x + j * bottomImage.getWidth(), y + height - bottomImage.getHeight(), 0);
                }
            }
        }
        if (leftImage != null) {
            // The clip starts marginTop below y and grows by marginBottom, while the tiles still
            // start at y, so a positive marginTop hides the top rows of the edge instead of
            // shifting it.
            graphics.setClip(x, y + this.marginTop, leftImage.getWidth(), height + this.marginBottom);
            for (int tiles = height / leftImage.getHeight() + 1, k = 0; k < tiles; ++k) {
                graphics.drawImage(leftImage, x, y + k * leftImage.getHeight(), 0);
            }
        }
        if (rightImage != null) {
            graphics.setClip(x + width - rightImage.getWidth(), y + this.marginTop, rightImage.getWidth(), height + this.marginBottom);
            for (int tiles = height / rightImage.getHeight() + 1, l = 0; l < tiles; ++l) {
                // Right-edge tiles sit one pixel higher than the left-edge tiles at the same
                // index.
                graphics.drawImage(rightImage, x - rightImage.getWidth() + width, y + l * rightImage.getHeight() - 1, 0);
            }
        }
        if (cornerImage != null) {
            // the corner image holds four frames side by side
            final int cornerWidth = cornerImage.getWidth() >> 2;
            final int cornerHeight = cornerImage.getHeight();
            if (topLeft) {
                // Only the top-left corner is moved by leftPad/topPad, and only the bottom-right
                // one by shadowX/shadowY; the other two sit flush in their corners.
                GameUtil.drawImageAligned(graphics, cornerImage, x + this.leftPad, y + this.topPad, cornerWidth, cornerHeight, 1, 1);
            }
            if (bottomLeft) {
                GameUtil.drawImageAligned(graphics, cornerImage, x, y + height - cornerHeight, cornerWidth, cornerHeight, 3, 1);
            }
            if (topRight) {
                GameUtil.drawImageAligned(graphics, cornerImage, x + width - cornerWidth, y, cornerWidth, cornerHeight, 0, 1);
            }
            if (bottomRight) {
                GameUtil.drawImageAligned(graphics, cornerImage, x + width - cornerWidth + this.shadowX, y + height - cornerHeight + this.shadowY, cornerWidth, cornerHeight, 2, 1);
            }
        }
        // Clearing the per-call settings here means every adjustment must be set again before each
        // drawFrame that needs it.
        this.anchor = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.cursor = 0;
        this.selected = 0;
        this.firstVisible = 0;
        this.lastVisible = 0;
        this.pageCount = 0;
        this.offsetX = 0;
        this.marginTop = 0;
        this.offsetY = 0;
        this.marginBottom = 0;
        this.leftPad = 0;
        this.topPad = 0;
        this.rightPad = 0;
        this.bottomPad = 0;
        this.innerLeft = 0;
        this.innerTop = 0;
        this.shadowX = 0;
        this.shadowY = 0;
        // Leaves the clip as a 240 by 320 area at the origin rather than restoring the caller's
        // earlier clip.
        graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Draws only the four edges, with no corner pieces.
     */
    public final void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final Image topImage, final Image bottomImage, final Image leftImage, final Image rightImage) {
        this.drawFrame(graphics, x, y, width, height, topImage, bottomImage, leftImage, rightImage, null, false, false, false, false);
    }
    
    /**
     * Fills the rectangle inset by 1 pixel horizontally and 2 vertically per side (50 by 40
     * becomes 48 by 36), tiling the image if one is given, otherwise filling with the colour; a
     * colour of 0 with no image draws nothing.
     */
    public static void fillTiled(final Graphics graphics, final int x, final int y, final int width, final int height, final Image image, final int color) {
        graphics.setClip(x + 1, y + 2, width - 2, height - 4);
        if (image != null) {
            for (int columns = width / image.getWidth() + 1, i = 0; i < columns; ++i) {
                for (int rows = height / image.getHeight() + 1, j = 0; j < rows; ++j) {
                    graphics.drawImage(image, x + i * image.getWidth(), y + j * image.getHeight(), 0);
                }
            }
        }
        else if (color != 0) {
            graphics.setColor(color);
            graphics.fillRect(x, y, width, height);
        }
        graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Sets both pads to -1 for the next drawFrame, which moves the top-left corner one pixel up
     * and left.
     */
    public final void resetPadding(final int leftPad, final int topPad) {
        this.leftPad = -1;
        this.topPad = -1;
    }
    
    public final void setShadowOffset(final int shadowX, final int shadowY) {
        // Sets both shadow offsets to 1 for the next drawFrame, which moves the bottom-right
        // corner one pixel right and down.
        this.shadowX = 1;
        this.shadowY = 1;
    }
    
    /**
     * Affects the left and right edges of the next drawFrame only, as that call resets both
     * margins to 0.
     */
    public final void setMargins(final int marginTop, final int marginBottom) {
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }
}
