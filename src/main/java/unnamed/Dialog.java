package unnamed;

/**
 * Holds one dialog's lines, option list, mode (2 by default), style (1 by default) and a delay
 * starting at 1000, all set by callers before the dialog is shown.
 */
public final class Dialog {

    protected String[] lines;
    protected int[] options;
    private byte mode;
    public byte style;
    protected int delay;

    public Dialog() {
        this.mode = 2;
        this.delay = 1000;
        this.style = 1;
    }

    public final void setLines(final String[] lines) {
        this.lines = lines;
    }

    public final void setMode(final byte mode) {
        this.mode = mode;
    }

    public final void setOptions(final int[] options) {
        this.options = options;
    }

    public final byte getMode() {
        return this.mode;
    }
}
