package unnamed;

/**
 * Holds one string.
 */
public final class StringValue extends Response {
  private String text;

  public StringValue(String str) {
    this.text = str;
  }

  public final String toText() {
    return this.text;
  }
}
