package unnamed;

/**
 * Item holding only a display string.
 */
public final class LabelItem extends BaseItem {
  private String text;

  public LabelItem(String str) {
    this.text = null;
    this.text = str;
  }

  public final String getText() {
    return this.text;
  }
}
