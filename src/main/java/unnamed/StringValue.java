/*
 * A script value holding one string, returned unchanged by toText.
 */
package unnamed;

/**
 * Holds one string.
 */
public final class StringValue extends ScriptValue {
  private String text;

  public StringValue(String str) {
    this.text = str;
  }

  public final String toText() {
    return this.text;
  }
}
