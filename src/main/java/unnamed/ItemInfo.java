package unnamed;

/**
 * A code with its display name and text.
 */
final class ItemInfo {
	int code;
	String name;
	String text;
	ItemInfo(int i, String name, String text) {
		code = i;
		this.name = name;
		this.text = text;
	}
}
