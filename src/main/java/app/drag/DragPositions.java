/*
 * Packs a drag event's x and y into one long for Offset. The raw float bits of x fill the high 32
 * bits and those of y fill the low 32 bits.
 */
package app.drag;

import graphics.geometry.Offset;

public abstract class DragPositions {
    public static final long getDragPosition(DragEventHolder dragEventHolder) {
        // The mask on y keeps a negative y's sign-extended bits from overwriting x's half.
        return Offset.pack((long) Float.floatToRawIntBits(dragEventHolder.getEvent().getX()) << 32 | Float.floatToRawIntBits(dragEventHolder.getEvent().getY()) & 0xffffffffL);
    }
}
