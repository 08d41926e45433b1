/*
 * Common fields of an item shown in the grid; name and description start null, color has a
 * default.
 */
package unnamed;

public abstract class Attribute {
	public int key;
	public String name;
	public String description;
	public int type;
	public byte iconIndex;
	public int color;
	public int count;
	
	public Attribute() {
		this.name = null;
		this.description = null;
		this.color = 4034798;
	}
}
