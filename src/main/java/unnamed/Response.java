package unnamed;

/**
 * Subclasses give their text form through toText.
 */
public abstract class Response {
    public abstract String toText();
}
