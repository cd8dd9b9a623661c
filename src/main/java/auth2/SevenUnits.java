/*
 * Code subclass whose value() returns the fixed count 7.
 */
package auth2;

public final class SevenUnits extends Code {
   private final int units = 7;

   public SevenUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
