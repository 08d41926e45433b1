/*
 * Attribute subtype with public tier, quantity, status, value and sellType fields; subclasses
 * implement withQuantity and describe.
 */
package unnamed;

public abstract class Consumable extends Attribute {

   public byte tier = 2;
   public int quantity = 0;
   public byte status = 0;
   public int value = 0;
   public byte sellType = 0;

   public abstract Consumable withQuantity(int n);

   public abstract String describe();
}
