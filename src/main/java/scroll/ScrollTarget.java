/*
 * Contract that maps a rectangle to its scroll rectangle and runs a suspending call with an anchor
 * function.
 */
package scroll;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

import graphics.geometry.h_2;

public interface ScrollTarget {
   h_2 getScrollRect(h_2 rect);

   Object withScrollAnchor(Function0 anchor, Continuation continuation);
}
