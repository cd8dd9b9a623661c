package app.errors.impl

import app.error.ApiError
import errors.ErrorDispatcher
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the registered listeners and hands each non-empty list of errors to all of them. */
class ErrorRegistryImpl : ErrorDispatcher {
    private val listeners = CopyOnWriteArrayList<ErrorDispatcher.ErrorListener>()

    override fun dispatch(errors: List<ApiError>) {
        if (errors.isEmpty()) return
        listeners.forEach { it.onErrors(errors) }
    }

    override fun addErrorListener(listener: ErrorDispatcher.ErrorListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeErrorListener(listener: ErrorDispatcher.ErrorListener) {
        listeners.remove(listener)
    }
}
