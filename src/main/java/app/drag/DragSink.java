/*
 * Declares the callbacks a drag receiver gets over a drag: start, enter, move, exit, drop and end.
 * Each callback is given the wrapped event.
 */
package app.drag;

public interface DragSink {
    boolean onDragDropped(DragEventHolder dragEventHolder);

    void onDragEnded(DragEventHolder dragEventHolder);

    void onDragEntered(DragEventHolder dragEventHolder);

    void onDragExited(DragEventHolder dragEventHolder);

    void onDragMoved(DragEventHolder dragEventHolder);

    void onDragStarted(DragEventHolder dragEventHolder);
}
