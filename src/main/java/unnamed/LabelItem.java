package unnamed;

/**
 * Item holding only a display string.
 */
public final class LabelItem extends ScriptValue {
  private String text;

  public LabelItem(String str) {
    this.text = null;
    this.text = str;
  }

  public final String getText() {
    return this.text;
  }

  public final String toText() {
    return this.text;
  }
}
