/*
 * Code subclass whose value() returns 1, plus a public constant ZERO_VALUE of 0.
 */
package auth2;

public final class OneUnit extends Code {
   private final int units = 1;
   public static final int ZERO_VALUE = 0;

   public OneUnit() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
