package unnamed;

import java.util.Vector;

/**
 * Reads the arguments of a script function call in order.
 */
public final class ScriptArgs {
	/** Returns and removes the first argument. */
	public static ScriptValue next(Vector args) {
		// An empty vector throws here; each call shifts the remaining arguments down by one.
		ScriptValue r = (ScriptValue) args.elementAt(0);
		args.removeElementAt(0);
		return r;
	}
}
