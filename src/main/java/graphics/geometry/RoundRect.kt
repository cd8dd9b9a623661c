/*
 * Describes a rectangle by its four edges plus a CornerRadius at each corner, with width and
 * height derived from the edges. Equality compares edges with Float.compareTo and radii by their
 * packed value. toString prints the edges once and collapses the radii when all four corners
 * match.
 */
package graphics.geometry

/**
 * A rectangle with a radius for each of its corners.
 */
class RoundRect
/**
 * No ordering of the edges is enforced, so width and height come out negative when right is left
 * of left or bottom is above top.
 */
@PublishedApi internal constructor(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    /** The top-left [CornerRadius] of this [RoundRect] */
    val topLeft: CornerRadius,
    /** The top-right [CornerRadius] of this [RoundRect] */
    val topRight: CornerRadius,
    /** The bottom-right [CornerRadius] of this [RoundRect] */
    val bottomRight: CornerRadius,
    /** The bottom-left [CornerRadius] of this [RoundRect] */
    val bottomLeft: CornerRadius
) {
    companion object {

        val empty: graphics.geometry.RoundRect =
            graphics.geometry.RoundRect(
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                graphics.geometry.CornerRadius.Zero
            )
    }
    /**
     * Gets the width of this [RoundRect]
     */
    inline val width: Float get() = right - left

    /**
     * Gets the height of this [RoundRect]
     */
    inline val height: Float get() = bottom - top
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is graphics.geometry.RoundRect) return false

        // compareTo rather than == treats NaN as equal to NaN and 0.0f as different from -0.0f,
        // which keeps equals consistent with the Float hashCode used below.
        if (left.compareTo(other.left) != 0) return false
        if (top.compareTo(other.top) != 0) return false
        if (right.compareTo(other.right) != 0) return false
        if (bottom.compareTo(other.bottom) != 0) return false
        // CornerRadius is an inline class, so these checks compare the packed Long bits of both
        // radii.
        if (topLeft != other.topLeft) return false
        if (topRight != other.topRight) return false
        if (bottomRight != other.bottomRight) return false
        if (bottomLeft != other.bottomLeft) return false

        return true
    }

    // Folds the same eight fields as equals with the 31 multiplier; each radius contributes the
    // hash of its packed Long.
    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        result = 31 * result + topLeft.hashCode()
        result = 31 * result + topRight.hashCode()
        result = 31 * result + bottomRight.hashCode()
        result = 31 * result + bottomLeft.hashCode()
        return result
    }

    override fun toString(): String {
        // Builds the edge text once so that every output form shares it, with each edge shown to
        // one decimal place.
        val rect = buildString {
            append(left.toStringAsFixed(1))
            append(", ")
            append(top.toStringAsFixed(1))
            append(", ")
            append(right.toStringAsFixed(1))
            append(", ")
            append(bottom.toStringAsFixed(1))
        }
        // When all four corners are equal, a single radius is printed: as radius if its x and y
        // match, otherwise as separate x and y values.
        if (topLeft == topRight &&
            topRight == bottomRight &&
            bottomRight == bottomLeft
        ) {
            // Unpacks x from the high 32 bits and y from the low 32 bits of the corner's Long. For
            // example, a 4.0 by 4.0 corner prints as radius=4.0.
            val x = Float.fromBits((topLeft.packedValue shr 32).toInt())
            val y = Float.fromBits((topLeft.packedValue and 0xffffffffL).toInt())
            return if (x == y) {
                "RoundRect(rect=$rect, radius=${x.toStringAsFixed(1)})"
            } else {
                "RoundRect(rect=$rect, x=${x.toStringAsFixed(1)}, " +
                        "y=${y.toStringAsFixed(1)})"
            }
        }
        // Differing corners fall back to each CornerRadius's own toString, which shows either the
        // circular or the elliptical form.
        return "RoundRect(rect=$rect, topLeft=$topLeft, topRight=$topRight, " +
                "bottomRight=$bottomRight, bottomLeft=$bottomLeft)"
    }


}
