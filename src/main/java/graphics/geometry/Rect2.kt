package graphics.geometry

/**
 * Edges are stored as given. Nothing orders them, so an inverted rectangle is allowed and counts
 * as empty.
 */
data class Rect2
/**
 * Construct a rectangle from its left, top, right, and bottom edges.
 */
    (
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {
    companion object {

        /**
         * All four edges are 0, so isEmpty is true.
         */
        val zero: Rect2 = Rect2(0.0f, 0.0f, 0.0f, 0.0f)
    }

    /**
     * The offset of the left edge of this rectangle from the x axis.
     */
    inline val leftEdge get() = left


    /**
     * The offset of the top edge of this rectangle from the y axis.
     */
    inline val topEdge get() = top


    /**
     * The offset of the right edge of this rectangle from the x axis.
     */
    inline val rightEdge get() = right


    /**
     * The offset of the bottom edge of this rectangle from the y axis.
     */
    inline val bottomEdge get() = bottom


    /**
     * The top-left corner of this rectangle.
     */
    inline val topLeft
        get() = Offset((left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL))


    /**
     * The bottom-right corner of this rectangle.
     */
    inline val bottomRight
        get() = Offset((right.toRawBits().toLong() shl 32) or (bottom.toRawBits().toLong() and 0xffffffffL))


    /**
     * The center of the rectangle from the Point of origin.
     */
    val center: Offset
        get() {
            // Midpoint is left plus half the width; for example, left 10 and right 30 give 20, and
            // likewise for y.
            val x = left + (right - left) / 2.0f
            val y = top + (bottom - top) / 2.0f
            return Offset((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
        }


    /**
     * The size of this rectangle based on its [left], [right], [top], and [bottom].
     */
    val size: Size
        get() = Size(
            ((right - left).toRawBits().toLong() shl 32) or
                    ((bottom - top).toRawBits().toLong() and 0xffffffffL)
        )

    /**
     * Construct a new rectangle from this one by inflating on each edge.
     */
    fun inflate(delta: Float) = Rect2(
        left - delta,
        top - delta,
        right + delta,
        bottom + delta
    )

    /**
     * Compute a new rectangle by intersecting two rectangles together. If the
     * two rectangles don't intersect, an empty rectangle will be returned.
     */
    fun intersect(other: Rect2) = Rect2(
        maxOf(left, other.left),
        maxOf(top, other.top),
        minOf(right, other.right),
        minOf(bottom, other.bottom)
    )

    // Zero width or height counts as empty, as does the inverted result of intersect on disjoint
    // rectangles. A NaN edge fails both tests, so that rectangle is not empty.
    fun isEmpty(): Boolean = left >= right || top >= bottom

    /**
     * Construct a new rectangle by intersecting this rectangle with the one
     * given by its left, top, right and bottom edges.
     */
    inline fun intersectLTRB(
        l: Float,
        t: Float,
        r: Float,
        b: Float
    ) = Rect2(
        maxOf(left, l), maxOf(top, t), minOf(right, r), minOf(bottom, b)
    )

    /**
     * Returns whether [offset] is contained inside the rectangle (non-inclusive).
     *
     * See also:
     *  * [overlaps] which asks a similar question about two rectangles.
     */
    operator fun contains(offset: Offset): Boolean {
        val x = Float.fromBits((offset.packedValue shr 32).toInt())
        val y = Float.fromBits((offset.packedValue and 0xffffffffL).toInt())
        // Left and top are inclusive, right and bottom exclusive. In (0, 0, 10, 10), point (0, 0)
        // is inside but (10, 5) is not.
        return x >= left && x < right && y >= top && y < bottom
    }

    // These are strict tests, so rectangles that only share an edge, such as (0, 0, 10, 10) and
    // (10, 0, 20, 10), do not overlap.
    fun overlaps(other: Rect2) = left < other.right && other.left < right &&
            top < other.bottom && other.top < bottom

    fun translate(translateX: Float, translateY: Float): Rect2 = Rect2(
        left + translateX,
        top + translateY,
        right + translateX,
        bottom + translateY
    )


    // Shifts every edge by dx and dy, so size is unchanged.
    fun translateByOffset(offset: Offset): Rect2 {
        val x = Float.fromBits((offset.packedValue shr 32).toInt())
        val y = Float.fromBits((offset.packedValue and 0xffffffffL).toInt())
        return Rect2(
            left + x,
            top + y,
            right + x,
            bottom + y
        )
    }

    override fun toString(): String = StringBuilder("Rect.fromLTRB(").run{
        append(left.toStringAsFixed(1))
        append(", ")
        append(top.toStringAsFixed(1))
        append(", ")
        append(right.toStringAsFixed(1))
        append(", ")
        append(bottom.toStringAsFixed(1))
        append(")")
        toString()
    }


}
