package androidx.activity

import android.window.BackEvent

/**
 * Touch coordinates stay private; only progress and swipeEdge can be read from outside.
 */
class BackEventCompat(touchX: Float, touchY: Float, progress: Float, swipeEdge: Int) {

    /**
     * X location of the touch point of this event.
     */
    private val touchX: Float = touchX

    /**
     * Y location of the touch point of this event.
     */
    private val touchY: Float = touchY

    /**
     * How far along the back gesture is.
     */
    val progress: Float = progress

    /**
     * Indicates which edge the swipe starts from at the time of this event.
     */
    val swipeEdge: Int = swipeEdge

    /**
     * Copies all four values out of the platform BackEvent through BackEventAccessor.
     */
    constructor(backEvent: BackEvent) : this(
        BackEventAccessor.touchX(backEvent),
        BackEventAccessor.touchY(backEvent),
        BackEventAccessor.progress(backEvent),
        BackEventAccessor.swipeEdge(backEvent)
    )

    /**
     * The only place the private touch coordinates are exposed.
     */
    override fun toString(): String {
        return ("BackEventCompat{"
                + "touchX=" + touchX
                + ", touchY=" + touchY
                + ", progress=" + progress
                + ", swipeEdge=" + swipeEdge
                + "}")
    }

    companion object
}
