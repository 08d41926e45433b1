package unnamed;

public final class Item extends Consumable {
	public int amount = 0;

	public int grade = 0;

	public int price = 0;

	private int flags;

	public int weight = 0;

	public Item() {
		this.flags = 0;
		this.slot = 0;
	}

	public final String describe() {
		// The count suffix appears only when stackCount is positive. For example, 3 gives name +
		// "X3", and 0 gives just the name.
		return name
				+ (this.stackCount > 0 ? "X" + this.stackCount : "");
	}

	/**
	 * Builds a copy with every field carried over except the stack size, which becomes quantity.
	 */
	public final Consumable withQuantity(int quantity) {
		Item item;
		(item = new Item()).status = status;
		item.stackCount = quantity;
		item.name = name;
		item.price = price;
		item.category = category;
		item.tier = tier;
		item.flags = flags;
		item.sortKey = sortKey;
		item.group = group;
		item.grade = grade;
		item.value = value;
		item.amount = amount;
		item.weight = weight;
		return item;
	}
}
