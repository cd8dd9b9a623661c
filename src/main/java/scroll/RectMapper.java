/*
 * mapRect forwards to mapRectImpl, which calls source.i0 with target and false, applies p, and
 * passes that result to rect.w.
 */
package scroll;

import p2.s_2;

import graphics.geometry.h_2;

abstract class RectMapper {
   public static final h_2 mapRect(s_2 source, s_2 target, h_2 rect) {
      return mapRectImpl(source, target, rect);
   }

   private static final h_2 mapRectImpl(s_2 source, s_2 target, h_2 rect) {
      return rect.w(source.i0(target, false).p());
   }
}
