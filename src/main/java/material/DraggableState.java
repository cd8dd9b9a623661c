/*
 * Drag interface with a helper that fills in a default error term.
 */
package material;

public interface DraggableState {
    void dragTo(float offset, float err);

    static void dragTo$default(DraggableState draggableState, float offset, float err, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dragTo");
        }
        // Bit 2 marks err as omitted, so mask 2 with err 9 still calls dragTo(offset, 0).
        if ((mask & 2) != 0) {
            err = 0.0f;
        }
        draggableState.dragTo(offset, err);
    }
}
