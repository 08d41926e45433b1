package unnamed;

/**
 * Subclasses provide a name through the package-private getName.
 */
public abstract class Response {
    abstract String getName();
}
