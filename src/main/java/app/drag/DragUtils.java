/*
 * Static drag helpers that delegate to private implementations. One hit-tests a packed point
 * against a node's laid-out bounds, taking the position from the layout coordinates and the size
 * from the ConnectionLevel. Another walks an event sink and its descendants under a visitor's
 * control. A third sends a sink its exit and end callbacks.
 */
package app.drag;

import kotlin.jvm.functions.Function1;

import layout.LayoutPositions;
import layout.LocationGateway;

import node.EventSink;
import node.Nodes;
import node.Traversal;
import node.TraversalDecision;

public abstract class DragUtils {
    public static final void dispatchDrag(DragSink dragSink, DragEventHolder dragEventHolder) {
        sendDragEvent(dragSink, dragEventHolder);
    }

    public static final void traverseNodes(EventSink eventSink, Function1 visitor) {
        traverseChildren(eventSink, visitor);
    }

    public static final boolean containsPoint(ConnectionLevel connectionLevel, long point) {
        return isPointInside(connectionLevel, point);
    }

    // Both the position and the size are packed as two 32-bit halves of a long
    private static final boolean isPointInside(ConnectionLevel connectionLevel, long point) {
        // A detached node or detached layout coordinates count as outside, so the position is
        // never read in that state.
        if (!connectionLevel.getNode().isAttached()) {
            return false;
        }
        LocationGateway coordinates = Nodes.requireLayoutNode(connectionLevel).getCoordinates();
        if (!coordinates.isAttached()) {
            return false;
        }
        long position = LayoutPositions.positionOf(coordinates);
        float left = Float.intBitsToFloat((int) (position >> 32));
        float top = Float.intBitsToFloat((int) (position & 4294967295L));
        // Unlike the position, the size halves are read as plain ints rather than float bits and
        // added as extents; for example, left 10.0 with a width of 50 gives right 60.0.
        float right = left + ((int) (connectionLevel.getSize() >> 32));
        float bottom = top + ((int) (connectionLevel.getSize() & 4294967295L));
        float x = Float.intBitsToFloat((int) (point >> 32));
        // All four edges are inclusive, so a point exactly on the right or bottom edge is inside;
        // y is decoded only after x has passed.
        if (left <= x && x <= right) {
            float y = Float.intBitsToFloat((int) (point & 4294967295L));
            if (top <= y && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    private static final void sendDragEvent(DragSink dragSink, DragEventHolder dragEventHolder) {
        // Exit is always sent before end, so the sink sees the target being left before the drag
        // finishes.
        dragSink.onDragExited(dragEventHolder);
        dragSink.onDragEnded(dragEventHolder);
    }

    private static final void traverseChildren(EventSink eventSink, Function1 visitor) {
        // The visitor runs on the sink itself first; only a ContinueTraversal result walks the
        // descendants with the same visitor, and any other decision skips them.
        if (((TraversalDecision) visitor.invoke(eventSink)) == TraversalDecision.ContinueTraversal) {
            Traversal.traverseDescendants(eventSink, visitor);
        }
    }
}
