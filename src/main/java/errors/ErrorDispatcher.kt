package errors

import app.error.ApiError

/** Hands the errors that requests meet to the listeners that screens register. */
interface ErrorDispatcher {
    fun dispatch(errors: List<ApiError>)
    fun addErrorListener(listener: ErrorListener)
    fun removeErrorListener(listener: ErrorListener)

    interface ErrorListener {
        fun onErrors(errors: List<ApiError>)
    }
}
