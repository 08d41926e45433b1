/*
 * Builds a nested script array with one level per entry of sizes, where each inner level is a
 * fresh ArrayValue and the innermost level holds IntValue zeros; for example, sizes {2, 3} gives 2
 * arrays of 3 zeros each.
 */
package unnamed;

public final class ArrayValue extends ScriptValue {

	public ScriptValue[] elements;

	byte dimensions = 0;

	public ArrayValue(int[] sizes) {

		dimensions = (byte) sizes.length;

		// sizes must have at least one entry, because sizes[0] is read here.
		int len = sizes[0];

		if (dimensions > 1) {
			int[] innerSizes = new int[dimensions - 1];

			System.arraycopy(sizes, 1, innerSizes, 0, dimensions - 1);

			elements = new ArrayValue[len];

			for (int e = 0; e < elements.length; e++) {
				elements[e] = new ArrayValue(innerSizes);
			}
		} else {
			elements = new ScriptValue[len];

			for (int e = 0; e < len; e++) {
				elements[e] = new IntValue(0);
			}
		}

	}

	public String toText() {
		if (elements == null) {
			return "";
		} else {
			return "Array[" + elements.length + "]";
		}
	}

}
