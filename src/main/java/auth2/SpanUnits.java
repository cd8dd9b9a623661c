/*
 * Code subclass that keeps a start and end time from its constructor, while value() returns 10
 * whatever those times are.
 */
package auth2;

public final class SpanUnits extends Code {
   private final long startTime;
   private final long endTime;
   private final int units = 10;

   public SpanUnits(long startTime, long endTime) {
      super();
      this.startTime = startTime;
      this.endTime = endTime;
   }

   @Override
   protected int value() {
      return this.units;
   }
}
