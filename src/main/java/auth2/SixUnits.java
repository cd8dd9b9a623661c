/*
 * Code subclass whose value() returns the fixed count 6.
 */
package auth2;

public final class SixUnits extends Code {
   private final int units = 6;

   public SixUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
