/*
 * Code subclass whose value() returns the fixed count 11.
 */
package auth2;

public final class ElevenUnits extends Code {
   private final int units = 11;

   public ElevenUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
