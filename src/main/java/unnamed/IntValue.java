/*
 * Holds one int script value; the String constructor parses decimal text and throws
 * NumberFormatException on text that is not a number.
 */
package unnamed;

public final class IntValue extends ScriptValue {
	private int value = 0;

	public IntValue(String text) {
		value = Integer.parseInt(text);
	}

	public IntValue(int v) {
		value = v;
	}

	public int getValue() {
		return value;
	}

	public String toText() {
		return Integer.toString(value);
	}
}
