/*
 * Declares two ways a target passes work to a DragSink: one reports a boolean result and one
 * returns nothing.
 */
package app.drag;

public interface DragTarget {
    boolean consumeEvent(DragSink dragSink);

    void handleEvent(DragSink dragSink);
}
