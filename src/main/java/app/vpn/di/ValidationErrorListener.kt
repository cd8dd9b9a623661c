package app.vpn.di

import errors.ErrorDispatcher

/**
 * Error listener that ignores the reported errors.
 */
internal class ValidationErrorListener : ErrorDispatcher.ErrorListener {
    /**
     * Reported errors are dropped here: nothing is logged, rethrown or retried.
     */
    override fun onErrors(errors: List<*>) {
    }

}
