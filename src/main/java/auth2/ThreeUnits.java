/*
 * Code subclass holding a start and end time. value() returns 3 regardless of those times, and
 * only the end time is readable, through getEndTime.
 */
package auth2;

public final class ThreeUnits extends Code {
   private final long startTime;
   private final long endTime;
   private final int units = 3;

   public ThreeUnits(long startTime, long endTime) {
      super();
      this.startTime = startTime;
      this.endTime = endTime;
   }

   @Override
   protected int value() {
      return this.units;
   }

   public final long getEndTime() {
      return this.endTime;
   }
}
