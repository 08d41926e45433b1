package unnamed;

import java.util.Hashtable;

/**
 * Evaluates an integer expression of a monster.txt stat column: literals, names bound in vars
 * (as IntValue), unary minus, + - * / and parentheses. Throws on malformed text.
 */
public final class ExpressionEvaluator {
	private String text;
	private int pos;
	private Hashtable vars;

	public ScriptValue evaluate(String expr, Hashtable vars) {
		text = expr;
		pos = 0;
		this.vars = vars;
		// Precedence comes from the call chain readSum, readProduct, readFactor: "2+3*4" is 14 and
		// "(2+3)*4" is 20.
		int v = readSum();
		skipBlanks();
		// Text left after a complete expression, such as the "3" in "2 3", is an error.
		if (pos < text.length())
			throw new IllegalArgumentException(expr);
		return new IntValue(v);
	}

	private int readSum() {
		int v = readProduct();
		for (;;) {
			skipBlanks();
			if (accept('+'))
				v += readProduct();
			else if (accept('-'))
				v -= readProduct();
			else
				return v;
		}
	}

	private int readProduct() {
		int v = readFactor();
		for (;;) {
			skipBlanks();
			if (accept('*'))
				v *= readFactor();
			else if (accept('/'))
				v /= readFactor();
			else
				return v;
		}
	}

	private int readFactor() {
		skipBlanks();
		// Unary signs recurse, so "--5" is 5 and "-(2+3)" is -5.
		if (accept('-'))
			return -readFactor();
		if (accept('+'))
			return readFactor();
		if (accept('(')) {
			int v = readSum();
			skipBlanks();
			if (!accept(')'))
				throw new IllegalArgumentException(text);
			return v;
		}
		int start = pos;
		// Literals are digits only; Integer.parseInt throws NumberFormatException past 2147483647.
		while (pos < text.length() && java.lang.Character.isDigit(text.charAt(pos)))
			pos++;
		if (pos > start)
			return Integer.parseInt(text.substring(start, pos));
		// Names are letters and '_' only, so "hp2" reads the name "hp" and then fails on the
		// leftover "2".
		while (pos < text.length() && (java.lang.Character.isLowerCase(text.charAt(pos))
				|| java.lang.Character.isUpperCase(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		if (pos == start)
			throw new IllegalArgumentException(text);
		// Every name used must be bound in vars to an IntValue.
		return ((IntValue) vars.get(text.substring(start, pos))).getValue();
	}

	private boolean accept(char c) {
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void skipBlanks() {
		// Only spaces are skipped; a tab is left in place and fails the parse.
		while (pos < text.length() && text.charAt(pos) == ' ')
			pos++;
	}
}
