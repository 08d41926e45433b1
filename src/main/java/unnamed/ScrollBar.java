package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical scroll track with an end cap at each end and a thumb bar placed by a fixed-point
 * offset.
 */
public final class ScrollBar extends Region {

    private AnimatedSprite thumb;
    private Image scrollPointImage;
    private Image barImage;
    private Image lineImage;
    private Image optionBarImage;
    private int trackLength;
    private int thumbOffset;
    private int thumbX;
    private int trackY;
    private int selectedIndex;
    private int lineCount;
    private int tickCount;
    public boolean hasMore;

    public ScrollBar() {
        if (this.scrollPointImage == null) {
            this.scrollPointImage = GameUtil.loadImage("/res/ui/scrollPoint.png");
        }
        this.thumb = new AnimatedSprite(this.scrollPointImage, 0, 2, 0);
        if (this.optionBarImage == null) {
            this.optionBarImage = GameUtil.loadImage("/res/ui/optionBar.png");
        }
        if (this.barImage == null) {
            this.barImage = GameUtil.loadImage("/res/ui/bar.png");
        }
        this.lineImage = GameUtil.loadImage("/res/ui/scrollLine.png");
        super.width = this.thumb.getWidth();
    }

    public final void setLayout(final int x, final int y, final int trackHeight) {
        super.x = x;
        super.y = y;
        // The track is the full height minus two cap heights. For example, height 200 with
        // 10-pixel caps gives 180.
        this.trackLength = trackHeight - (this.thumb.getHeight() << 1);
        // Subtraction binds tighter than the shift, so the centring difference is halved before
        // the cap width is taken off.
        this.thumbX = x + (this.scrollPointImage.getWidth() - this.optionBarImage.getWidth() >> 1) - this.scrollPointImage.getWidth();
        this.trackY = y + this.thumb.getHeight();
        this.lineCount = GameUtil.ceilDivide(this.trackLength, this.barImage.getHeight()) + 1;
        this.tickCount = (trackHeight - this.scrollPointImage.getHeight()) / this.lineImage.getHeight() + 1;
    }

    /**
     * Gives the pixels moved per item: the free track length divided by (index - 1). An index of 1
     * divides by 1 so the divisor is never 0. An index of 0 gives -1.
     */
    public final void updateSelection(final int index) {
        this.selectedIndex = MathUtil.divide(MathUtil.toFixed(this.trackLength - this.optionBarImage.getHeight()), MathUtil.toFixed(index == 1 ? 1 : index - 1));
    }

    /**
     * The thumb offset is the item offset times the per-item step, rounded back to an integer.
     */
    public final void setThumbOffset(final int offset) {
        this.thumbOffset = MathUtil.toInt(MathUtil.multiply(MathUtil.toFixed(offset), this.selectedIndex));
    }

    public final void paint(final Graphics g) {
        if (!super.visible) { return; }
        // Clips to the track column so the last repeated bar image is cut at the track's end.
        g.setClip(super.x - this.scrollPointImage.getWidth(), this.trackY, this.scrollPointImage.getWidth(), this.trackLength);
        for (int i = 0; i < this.lineCount; ++i) {
            g.drawImage(this.barImage, super.x - this.scrollPointImage.getWidth() + (this.scrollPointImage.getWidth() - this.barImage.getWidth()) / 2, this.trackY + this.barImage.getHeight() * i, 20);
        }
        for (int i = 0; i < this.tickCount; ++i) {
            g.drawImage(this.lineImage, super.x - this.scrollPointImage.getWidth(), super.y + this.scrollPointImage.getHeight() / 2 + i * this.lineImage.getHeight(), 20);
            g.drawImage(this.lineImage, super.x - this.lineImage.getWidth(), super.y + this.scrollPointImage.getHeight() / 2 + i * this.lineImage.getHeight(), 20);
        }
        g.setClip(super.x, super.y, super.width, super.height);
        this.thumb.setPosition(super.x - this.thumb.getWidth(), super.y);
        this.thumb.setRow(0);
        this.thumb.render(g);
        this.thumb.setPosition(super.x - this.thumb.getWidth(), super.y + this.trackLength + this.thumb.getHeight());
        this.thumb.setRow(1);
        this.thumb.render(g);
        g.drawImage(this.optionBarImage, this.thumbX, this.trackY + this.thumbOffset, 20);
        GameUtil.resetClip(g);
    }

}
