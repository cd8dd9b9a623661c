package graphics.geometry

import kotlin.math.sqrt

/**
 * An immutable 2D floating-point offset.
 *
 * This can be interpreted either as a point or a vector from the origin.
 * Both components are packed into one [Long]: [dx] in the high 32 bits and
 * [dy] in the low 32 bits.
 *
 * [distance] returns the length of the vector from the origin.
 */
@Suppress("NOTHING_TO_INLINE")
inline class Offset
/**
 * Raw constructor: callers must put dx's float bits in the high 32 bits and dy's in the low 32
 * bits.
 */
@PublishedApi internal constructor(
    @PublishedApi internal val packedValue: Long
) {
    /**
     * Returns the first component of the two-dimensional offset.
     */
    val dx: Float
        get() {
            // toInt keeps only the low 32 bits, so sign extension from shr never reaches dx.
            return Float.fromBits((packedValue shr 32).toInt())
        }

    /**
     * Returns the second component of the two-dimensional offset.
     */
    val dy: Float
        get() {
            // Masking removes dx; toInt then gives dy's raw bits with its sign bit intact.
            return Float.fromBits((packedValue and 0xffffffffL).toInt())
        }

    /**
     * Unary negation operator.
     *
     * Returns an offset with the coordinates negated.
     *
     * If the [Offset] represents an arrow on a plane, this operator returns the
     * same arrow but pointing in the reverse direction.
     */
    inline operator fun unaryMinus(): Offset =
        // flips the sign bit of both packed floats
        Offset(packedValue xor (Long.MIN_VALUE or 0x80000000L))

    /**
     * Binary subtraction operator.
     *
     * Returns an offset whose [dx] value is the left-hand-side operand's [dx]
     * minus the right-hand-side operand's [dx] and whose [dy] value is the
     * left-hand-side operand's [dy] minus the right-hand-side operand's [dy].
     */
    inline operator fun minus(other: Offset): Offset {
        val x = Float.fromBits((packedValue shr 32).toInt()) -
                Float.fromBits((other.packedValue shr 32).toInt())
        val y = Float.fromBits((packedValue and 0xffffffffL).toInt()) -
                Float.fromBits((other.packedValue and 0xffffffffL).toInt())
        // Masking y to 32 bits stops sign extension from overwriting x. For example, y = -1f has
        // bits 0xBF800000, which toLong widens to 0xFFFFFFFFBF800000.
        return Offset((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
    }

    /**
     * Binary addition operator.
     *
     * Returns an offset whose [dx] value is the sum of the [dx] values of the
     * two operands, and whose [dy] value is the sum of the [dy] values of the
     * two operands.
     */
    inline operator fun plus(other: Offset): Offset {
        val x = Float.fromBits((packedValue shr 32).toInt()) +
                Float.fromBits((other.packedValue shr 32).toInt())
        val y = Float.fromBits((packedValue and 0xffffffffL).toInt()) +
                Float.fromBits((other.packedValue and 0xffffffffL).toInt())
        return Offset((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
    }

    /**
     * Multiplication operator.
     *
     * Returns an offset whose coordinates are the coordinates of the
     * left-hand-side operand (an offset) multiplied by the scalar
     * right-hand-side operand (a float).
     */
    inline operator fun times(operand: Float): Offset {
        val x = Float.fromBits((packedValue shr 32).toInt()) * operand
        val y = Float.fromBits((packedValue and 0xffffffffL).toInt()) * operand
        return Offset((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
    }

    /**
     * Division operator.
     *
     * Returns an offset whose coordinates are the coordinates of the
     * left-hand-side operand (an offset) divided by the scalar right-hand-side
     * operand (a float).
     */
    inline operator fun div(operand: Float): Offset {
        // Dividing by 0f yields infinite or NaN components rather than throwing; 0f / 0f gives
        // NaN.
        val x = Float.fromBits((packedValue shr 32).toInt()) / operand
        val y = Float.fromBits((packedValue and 0xffffffffL).toInt()) / operand
        return Offset((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
    }

    /**
     * Creates a copy of this offset but with the given fields replaced with the new values.
     */
    fun copy(
        x: Float = Float.fromBits((packedValue shr 32).toInt()),
        y: Float = Float.fromBits((packedValue and 0xffffffffL).toInt())
    ) = Offset((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))

    /**
     * Returns the length of the vector from the origin to this offset.
     */
    inline val distance: Float get() {
        val x = Float.fromBits((packedValue shr 32).toInt())
        val y = Float.fromBits((packedValue and 0xffffffffL).toInt())
        // Squares are taken in Float, so a component of 2e19 already overflows to infinity before
        // the root.
        return sqrt((x * x + y * y))
    }

    /**
     * The square of the magnitude of the offset.
     *
     * This is cheaper than computing the magnitude ( [distance] ).
     */
    inline val distanceSquared: Float get() {
        val x = Float.fromBits((packedValue shr 32).toInt())
        val y = Float.fromBits((packedValue and 0xffffffffL).toInt())
        // For example, dx 3 and dy 4 give 25, and distance gives 5.
        return (x * x + y * y)
    }

    // Unspecified is compared with the sign bits of both halves masked out
    override fun toString() = if ((packedValue and 0x7fffffff7fffffffL) != 0x7fc000007fc00000L) {
        "Offset(${Float.fromBits((packedValue shr 32).toInt()).toStringAsFixed(1)}, " +
                "${Float.fromBits((packedValue and 0xffffffffL).toInt()).toStringAsFixed(1)})"
    } else {
        "Offset.Unspecified"
    }


    // Unspecified holds Float.NaN in both halves, so dx and dy read back NaN and arithmetic on it
    // stays NaN.
    companion object {
        /**
         * An offset with zero magnitude.
         *
         * This can be used to represent the origin of a coordinate space.
         */
        val Zero = Offset(0L)

        /**
         * An offset with infinite x and y components.
         */
        val Infinite = Offset(0x7f8000007f800000L)

        /**
         * Represents a non-existent offset, such as that of an invalid pointer.
         *
         * [Float.NaN] is used as a sentinel value to avoid additional boolean checks in
         * hot methods.
         */
        val Unspecified = Offset(0x7fc000007fc00000L)
    }
}
