package unnamed;

/**
 * A map id with its display name and map data file name.
 */
final class MapInfo {
	int id;
	String name;
	String fileName;
	/**
	 * Values are stored as given, with no checks, including null names.
	 */
	MapInfo(int id, String name, String fileName) {
		this.id = id;
		this.name = name;
		this.fileName = fileName;
	}
}
