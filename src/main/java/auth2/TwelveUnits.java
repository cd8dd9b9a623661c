package auth2;

/**
 * value() always returns 12, because units is final and never reassigned.
 */
public final class TwelveUnits extends Code {
   private final int units = 12;

   public TwelveUnits() {
      super();
   }

   @Override
   protected int value() {
      return this.units;
   }
}
