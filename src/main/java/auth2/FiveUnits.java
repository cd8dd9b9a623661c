/*
 * Code subclass whose value() returns the fixed count 5.
 */
package auth2;

public final class FiveUnits extends Code {
   private final int units = 5;

   public FiveUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
