package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Popup box drawn over a scene for one Dialog. Style 2 is an option list (the lines are the
 * options), style 6 a yes/no question, any other style a plain message. Confirming or finishing
 * calls the callback's onStart(); the back key on a list or question calls onStop(). A mode-1
 * dialog is a tip that also finishes by itself once the content's delay has passed.
 */
public final class TextDialog {
    /**
     * Null until setContent runs; key handling, update and render do nothing while it is null.
     */
    private Dialog content;
    private DialogCallback callback;
    /** Action flags the owner reads back when the box closes; starts as the content's options. */
    private int[] itemFlags;
    private int selected;
    private long shownAt;

    public final void setContent(Dialog dialog) {
        content = dialog;
        itemFlags = dialog.options;
        selected = 0;
        shownAt = System.currentTimeMillis();
    }

    public final void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public final void setItemFlags(int[] flags) {
        itemFlags = flags;
    }

    public final int[] getItemFlags() {
        return itemFlags;
    }

    public final byte getStyle() {
        return content.style;
    }

    public final String getSelectedText() {
        return content.lines[selected];
    }

    /** Takes every key while open; -1 (input disabled) is ignored. */
    public final boolean onKeyPressed(int key) {
        if (content == null || key < 0) return true;
        switch (content.style) {
            case 2:
                switch (key) {
                    case 13: case 15:
                        // Moving up wraps to the end. Example: with 4 lines, (0 + 4 - 1) % 4 = 3.
                        // Adding the length keeps the left operand non-negative.
                        selected = (selected + content.lines.length - 1) % content.lines.length;
                        return true;
                    case 14: case 16:
                        selected = (selected + 1) % content.lines.length;
                        return true;
                }
            // There is no break above, so on a list every key other than the four moves falls
            // through here: 17 and 19 confirm, 18 backs out.
            case 6:
                switch (key) {
                    case 17: case 19:
                        callback.onStart();
                        return true;
                    case 18:
                        callback.onStop();
                        return true;
                }
                // Every other key on a list or question is taken without any action.
                return true;
        }
        // A plain message closes on any non-negative key.
        callback.onStart();
        return true;
    }

    public final void update() {
        // This calls onStart on every update while the condition holds, until reset or setContent
        // changes the content.
        if (content != null && content.getMode() == 1 && System.currentTimeMillis() - shownAt > content.delay) {
            callback.onStart();
        }
    }

    /** A list is the option popup; other styles are a framed box centred on the screen. */
    public final void render(Graphics g) {
        if (content == null || content.lines == null) return;
        if (content.style == 2) {
            Game.frameDrawer.drawListPopup(g, null, content.lines, 0, 0, 0, selected);
            return;
        }
        int rows = 0;
        // Adds up the wrapped rows of all lines at a text width of 184 before anything is drawn,
        // so the frame height fits the text.
        for (int i = 0; i < content.lines.length; i++) rows += GameUtil.countLines(content.lines[i], 184, GameUtil.cellWidth);
        int h = rows * GameUtil.cellHeight + 6;
        // Centres the box on a 320-high screen. Example: 3 rows at a cell height of 12 give h = 42
        // and y = 139.
        int y = 160 - (h >> 1);
        Game.frameDrawer.drawFrameWithImage(g, 20, y, 200, h, 0, FrameDrawer.frameGridImage);
        // The text starts 3 pixels inside the frame, which is half of the 6-pixel padding added to
        // h.
        y += 3;
        for (int i = 0; i < content.lines.length; i++) {
            int n = GameUtil.countLines(content.lines[i], 184, GameUtil.cellWidth);
            GameUtil.drawMarkupText(g, content.lines[i], 28, y, 184, n * GameUtil.cellHeight, -1, n, 0);
            y += n * GameUtil.cellHeight;
        }
        if (content.style == 6) {
            g.setColor(0xffffff);
            g.drawString("是", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("否", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final void reset() {
        content = null;
        callback = null;
        // itemFlags and shownAt are left as they are; setContent sets both again.
        selected = 0;
    }
}
