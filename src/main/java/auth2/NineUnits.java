/*
 * Code subclass whose value() returns the fixed count 9.
 */
package auth2;

public final class NineUnits extends Code {
   private final int units = 9;

   public NineUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
