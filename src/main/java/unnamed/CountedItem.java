/*
 * An item of type 2 whose text appends its count after an X, and which can copy itself with a new
 * count while keeping its other fields.
 */
package unnamed;

public final class CountedItem extends Consumable {
  public CountedItem() {
    this.type = 2;
    value = 10;
  }

  public final String describe() {
    // With count 3 the text is the name followed by X3; a count of 0 or less shows the name alone.
    return this.name + (this.count > 0 ? new StringBuffer().append("X").append(this.count).toString() : "");
  }

  public final Consumable withQuantity(int i) {
    CountedItem copy = new CountedItem();
    copy.key = this.key;
    copy.count = i;
    copy.name = this.name;
    copy.value = this.value;
    copy.description = this.description;
    copy.quantity = this.quantity;
    copy.iconIndex = this.iconIndex;
    return copy;
  }
}
