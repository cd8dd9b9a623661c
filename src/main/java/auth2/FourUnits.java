/*
 * Code subclass whose value() returns the fixed count 4.
 */
package auth2;

public final class FourUnits extends Code {
   private final int units = 4;

   public FourUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
