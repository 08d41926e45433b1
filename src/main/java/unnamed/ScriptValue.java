package unnamed;

/**
 * Subclasses give their text form through toText.
 */
public abstract class ScriptValue {
    /**
     * Text form of the value; StringValue returns the string it holds.
     */
    public abstract String toText();
}
