package unnamed;

import java.util.Vector;

/**
 * A library of script functions: the index of a name in commandNames is the command number
 * passed to execute.
 */
public abstract class CommandBase {
	/**
	 * Reordering this array renumbers every command passed to execute.
	 */
	protected String[] commandNames;

	public abstract ScriptValue execute(Vector args, int command);
}
