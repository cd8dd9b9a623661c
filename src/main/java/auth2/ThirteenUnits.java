/*
 * Code subclass whose value() returns the fixed count 13.
 */
package auth2;

public final class ThirteenUnits extends Code {
   private final int units = 13;

   public ThirteenUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
