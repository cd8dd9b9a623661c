/*
 * Code subclass whose value() returns the fixed count 8.
 */
package auth2;

public final class EightUnits extends Code {
   private final int units = 8;

   public EightUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
