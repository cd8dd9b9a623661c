/*
 * Code subclass whose value() returns the fixed count 14.
 */
package auth2;

public final class FourteenUnits extends Code {
   private final int units = 14;

   public FourteenUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
