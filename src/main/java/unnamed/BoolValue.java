/*
 * Wraps a boolean for scripts, parsing it from text or taking it directly, and gives it back as a
 * boolean or as text.
 */
package unnamed;

public final class BoolValue extends ScriptValue {

    private boolean value = false;

    public BoolValue(String s) {

        // Matching ignores case, so "TRUE" gives true, while any other string, including an empty
        // one, gives false.
        if (s.toLowerCase().equals("true")) {
            value = true;
        } else {
            value = false;
        }
    }

    public BoolValue(boolean b) {
        value = b;
    }

    public final boolean booleanValue() {
        return value;
    }

    public final String toText() {
        return new Boolean(value).toString();
    }
}
