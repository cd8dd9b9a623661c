package graphics.geometry

inline class CornerRadius(@PublishedApi internal val packedValue: Long) {

    override fun toString(): String {
        // x is packed in the high 32 bits, y in the low 32 bits
        val x = Float.fromBits((packedValue shr 32).toInt())
        val y = Float.fromBits((packedValue and 0xffffffffL).toInt())
        // Equal radii print as one circular value; differing ones print both, x first, as
        // elliptical.
        return if (x == y) {
            "CornerRadius.circular(${x.toStringAsFixed(1)})"
        } else {
            "CornerRadius.elliptical(${x.toStringAsFixed(1)}, ${y.toStringAsFixed(
                1
            )})"
        }
    }

    companion object {
        val Zero = CornerRadius(0L)
    }
}
