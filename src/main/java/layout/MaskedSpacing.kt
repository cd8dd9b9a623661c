/*
 * Wraps a spacing provider so that only the sides enabled in a flag mask pass through, and every
 * masked side reads 0. Start and end are checked against direction-specific flags, so one mask can
 * keep start in left-to-right layouts but drop it in right-to-left ones.
 */
package layout

import unit.LayoutDirection
import unit.LayoutSpace

private class MaskedSpacing(
    private val delegate: SpacingProvider,
    /** Sides of [delegate] that are passed through; all other sides report 0. */
    private val flags: LayoutFlags
) : SpacingProvider {

    override fun getStart(density: LayoutSpace, direction: LayoutDirection): Int {
        // Any direction other than Ltr selects the Rtl flag.
        val side = if (direction == LayoutDirection.Ltr) LayoutFlags.startLtr() else LayoutFlags.startRtl()
        return if (flags.hasFlag(side)) delegate.getStart(density, direction) else 0
    }

    override fun getTop(density: LayoutSpace) =
        if (flags.hasFlag(LayoutFlags.top())) delegate.getTop(density) else 0

    override fun getEnd(density: LayoutSpace, direction: LayoutDirection): Int {
        val side = if (direction == LayoutDirection.Ltr) LayoutFlags.endLtr() else LayoutFlags.endRtl()
        return if (flags.hasFlag(side)) delegate.getEnd(density, direction) else 0
    }

    override fun getBottom(density: LayoutSpace) =
        if (flags.hasFlag(LayoutFlags.bottom())) delegate.getBottom(density) else 0

    /**
     * Two wrappers are equal only when both the delegate and the mask match, which keeps equals
     * consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean =
        if (this === other) true
        else if (other !is MaskedSpacing) false
        else delegate == other.delegate && flags == other.flags

    override fun hashCode(): Int =
        (delegate.hashCode() * 31) + flags.hashCode()

    override fun toString(): String =
        "($delegate only $flags)"
}
