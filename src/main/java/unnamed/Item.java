package unnamed;

public final class Item extends Consumable {
	public int amount = 0;

	public int grade = 0;

	public int targetKind = 0;

	public int flags;

	public int weight = 0;

	public Item() {
		this.flags = 0;
		this.type = 0;
	}

	public final String describe() {
		// The count suffix appears only when count is positive. For example, 3 gives name +
		// "X3", and 0 gives just the name.
		return name
				+ (this.count > 0 ? "X" + this.count : "");
	}

	/**
	 * Builds a copy with every field carried over except the stack size, which becomes quantity.
	 */
	public final Consumable withQuantity(int quantity) {
		Item item = new Item();
		item.status = status;
		item.count = quantity;
		item.name = name;
		item.targetKind = targetKind;
		item.key = key;
		item.tier = tier;
		item.flags = flags;
		item.description = description;
		item.iconIndex = iconIndex;
		item.grade = grade;
		item.value = value;
		item.amount = amount;
		item.weight = weight;
		return item;
	}
}
