/*
 * Draws a vertical scroll bar whose column sits just left of x: a tiled track, tick lines on both
 * sides, top and bottom caps and a thumb placed by page. setLayout must come first, since
 * setPageCount uses the track length and setThumbOffset uses the per-page step that setPageCount
 * stores. The step is kept in MathUtil fixed point, and only setThumbOffset turns it back into
 * pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar extends Region {

    private AnimatedSprite caps;
    private Image scrollPointImage;
    private Image barImage;
    private Image lineImage;
    private Image optionBarImage;
    private int trackLength;
    private int thumbOffset;
    private int thumbX;
    private int trackY;
    private int pageStep;
    private int barCount;
    private int tickCount;
    public boolean hasMore;

    public ScrollBar() {
        // The image fields are always null at construction, so these checks always load.
        if (this.scrollPointImage == null) {
            this.scrollPointImage = GameUtil.loadImage("/res/ui/scrollPoint.png");
        }
        // caps holds both cap images as rows: paint draws row 0 at the top and row 1 at the
        // bottom.
        this.caps = new AnimatedSprite(this.scrollPointImage, 0, 2, 0);
        if (this.optionBarImage == null) {
            this.optionBarImage = GameUtil.loadImage("/res/ui/optionBar.png");
        }
        if (this.barImage == null) {
            this.barImage = GameUtil.loadImage("/res/ui/bar.png");
        }
        this.lineImage = GameUtil.loadImage("/res/ui/scrollLine.png");
        super.width = this.caps.getWidth();
    }

    public final void setLayout(final int x, final int y, final int height) {
        super.x = x;
        super.y = y;
        // The track is the height minus both caps: height 100 with 10-pixel caps leaves 80.
        this.trackLength = height - (this.caps.getHeight() << 1);
        // Centres the thumb on the cap column: cap width 12 and thumb width 8 give x - 10.
        this.thumbX = x + (this.scrollPointImage.getWidth() - this.optionBarImage.getWidth() >> 1) - this.scrollPointImage.getWidth();
        this.trackY = y + this.caps.getHeight();
        // One tile more than the rounded-up count covers the whole track; the clip in paint trims
        // the overhang.
        this.barCount = GameUtil.ceilDivide(this.trackLength, this.barImage.getHeight()) + 1;
        this.tickCount = (height - this.scrollPointImage.getHeight()) / this.lineImage.getHeight() + 1;
    }

    /**
     * Gives the pixels moved per page: the free track length divided by (pageCount - 1). A count of
     * 1 divides by 1 so the divisor is never 0. A count of 0 gives -1.
     */
    public final void setPageCount(final int pageCount) {
        // Example: track 80, thumb 20 high and 4 pages give 60 / 3 = 20 pixels a page, so page 3
        // puts the thumb's bottom at the track's end.
        this.pageStep = MathUtil.divide(MathUtil.toFixed(this.trackLength - this.optionBarImage.getHeight()), MathUtil.toFixed(pageCount == 1 ? 1 : pageCount - 1));
    }

    /**
     * The thumb offset is the page index times the per-page step, rounded back to an integer.
     */
    public final void setThumbOffset(final int page) {
        this.thumbOffset = MathUtil.toInt(MathUtil.multiply(MathUtil.toFixed(page), this.pageStep));
    }

    public final void paint(final Graphics g) {
        if (!super.visible) { return; }
        // Track tiles and tick lines are both clipped to the track between the caps.
        g.setClip(super.x - this.scrollPointImage.getWidth(), this.trackY, this.scrollPointImage.getWidth(), this.trackLength);
        for (int i = 0; i < this.barCount; ++i) {
            g.drawImage(this.barImage, super.x - this.scrollPointImage.getWidth() + (this.scrollPointImage.getWidth() - this.barImage.getWidth()) / 2, this.trackY + this.barImage.getHeight() * i, 20);
        }
        for (int i = 0; i < this.tickCount; ++i) {
            g.drawImage(this.lineImage, super.x - this.scrollPointImage.getWidth(), super.y + this.scrollPointImage.getHeight() / 2 + i * this.lineImage.getHeight(), 20);
            g.drawImage(this.lineImage, super.x - this.lineImage.getWidth(), super.y + this.scrollPointImage.getHeight() / 2 + i * this.lineImage.getHeight(), 20);
        }
        g.setClip(super.x, super.y, super.width, super.height);
        this.caps.setPosition(super.x - this.caps.getWidth(), super.y);
        this.caps.setRow(0);
        this.caps.render(g);
        // The bottom cap sits directly after the track.
        this.caps.setPosition(super.x - this.caps.getWidth(), super.y + this.trackLength + this.caps.getHeight());
        this.caps.setRow(1);
        this.caps.render(g);
        // Anchor 20 is TOP | LEFT, so the thumb's top edge moves down by thumbOffset from the
        // track start.
        g.drawImage(this.optionBarImage, this.thumbX, this.trackY + this.thumbOffset, 20);
        GameUtil.resetClip(g);
    }

}
