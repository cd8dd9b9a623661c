package com.brarilia.renrero.updater

/**
 * Represents the occurrence of particular states during the abort process
 * [ABORT_SUCCESSFULLY] - Notifies the calling thread, that the abort is successful
 * [ABORT_IN_PROGRESS] - Notifies the calling thread, that the update is already in progress
 * [ABORT_FAILED] - Notifies the calling thread, that the abort has failed
 */
enum class AbortResult {
    /**
     * Returned by UpdaterController.attemptToAbort.
     */
    ABORT_SUCCESSFULLY,
    ABORT_IN_PROGRESS,
    ABORT_FAILED
}
