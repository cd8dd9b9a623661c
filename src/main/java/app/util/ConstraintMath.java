/*
 * Derives text layout limits from packed Constraints, a wrap flag, an overflow mode and a width.
 * resolveMaxHeight first picks a limit: the constraint max width when wrapping or ellipsizing with
 * a bounded width, and Integer.MAX_VALUE otherwise. It then combines the pixel width, the min
 * width and that limit. packConstraints passes that value and the incoming max height to
 * Constraints.companion.create, with zero as the other two arguments.
 */
package app.util;

import kotlin.ranges.c_2;

import style.TextAlignments;

import ui.keyboard.PixelMath;

import unit.Constraints;

public abstract class ConstraintMath {
    public static final long packConstraints(long constraints, boolean wrap, int overflow, float width) {
        return Constraints.companion.create(0, resolveMaxHeight(constraints, wrap, overflow, width), 0, Constraints.getMaxHeight(constraints));
    }

    public static final int resolveLines(boolean wrap, int overflow, int maxLines) {
        // Ellipsized overflow without wrapping gives exactly one line; otherwise maxLines goes
        // through c_2.e together with 1.
        return (wrap || !isEllipsized(overflow)) ? c_2.e(maxLines, 1) : 1;
    }

    public static final int resolveMaxHeight(long constraints, boolean wrap, int overflow, float width) {
        int limit = (wrap || isEllipsized(overflow)) && Constraints.hasBoundedWidth(constraints) ? Constraints.getMaxWidth(constraints) : Integer.MAX_VALUE;
        // When min width equals the limit, only one value is possible, so it is returned without
        // converting the width to pixels.
        return Constraints.getMinWidth(constraints) == limit ? limit : c_2.m(PixelMath.toPixels(width), Constraints.getMinWidth(constraints), limit);
    }

    public static final boolean isEllipsized(int overflow) {
        TextAlignments.Companion companion = TextAlignments.companion;
        // Three overflow modes count as ellipsized: the ellipsis, middle-ellipsis and
        // start-ellipsis values.
        return TextAlignments.isSame(overflow, companion.getEllipsis()) || TextAlignments.isSame(overflow, companion.getMiddleEllipsis()) || TextAlignments.isSame(overflow, companion.getStartEllipsis());
    }
}
