/*
 * Suspending contract for bringing a rectangle into view. The static helper fills in the rectangle
 * when a caller leaves it out.
 */
package scroll;

import kotlin.coroutines.Continuation;

import graphics.geometry.h_2;

public interface ViewportBinder {
   // $FF: synthetic method
   static Object bringIntoView$default(ViewportBinder binder, h_2 rect, Continuation continuation, int mask, Object handler) {
      // A non-null handler marks a super call with default arguments, which is rejected with
      // UnsupportedOperationException.
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bringIntoView");
      } else {
         // Bit 0 of mask set means no rectangle was given, so null is passed on to bringIntoView.
         if ((mask & 1) != 0) {
            rect = null;
         }

         return binder.bringIntoView(rect, continuation);
      }
   }

   Object bringIntoView(final h_2 rect, final Continuation continuation);
}
