/*
 * Wraps one platform DragEvent so that drag callbacks can pass it around as a single holder
 * object.
 */
package app.drag;

import android.view.DragEvent;

public final class DragEventHolder {
    private final DragEvent event;

    public DragEventHolder(DragEvent dragEvent) {
        this.event = dragEvent;
    }

    public final DragEvent getEvent() {
        return this.event;
    }
}
