/*
 * Holds the current Context and tells registered listeners when one is attached. A listener added
 * while a Context is held is called at once.
 */
package app.context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextHolder {

    @Volatile
    private var context: Context? = null

    /**
     * The copy-on-write set ignores duplicate listeners, and forEach runs over a snapshot even if
     * listeners are added or removed meanwhile.
     */
    private val listeners = CopyOnWriteArraySet<ContextListener>()

    fun getContext(): Context? = context

    fun attachContext(context: Context) {
        this.context = context
        listeners.forEach { it.onContextAttached(context) }
    }

    fun clearContext() {
        context = null
    }

    fun addListener(listener: ContextListener) {
        context?.let { listener.onContextAttached(it) }
        listeners.add(listener)
    }

    fun removeListener(listener: ContextListener) {
        listeners.remove(listener)
    }
}
