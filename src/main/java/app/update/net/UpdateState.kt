package app.update.net

import com.brarilia.renrero.updater.AbortResult

/** The steps of one update run, and whether it was asked to stop. */
internal class UpdateState {
    enum class UpdateStep { IDLE, CHECKING, DOWNLOADING, DONE }

    private var step = UpdateStep.IDLE

    @Volatile
    var isCancelled = false
        private set

    @Synchronized
    fun reset() {
        step = UpdateStep.IDLE
        isCancelled = false
    }

    /** Moves on to [next]; false once the run was stopped. */
    @Synchronized
    fun enter(next: UpdateStep): Boolean {
        if (isCancelled) return false
        step = next
        return true
    }

    /** Stops a running update; one that is not running has nothing to stop. */
    @Synchronized
    fun stop(): AbortResult {
        if (step == UpdateStep.IDLE || step == UpdateStep.DONE) return AbortResult.ABORT_FAILED
        isCancelled = true
        return AbortResult.ABORT_SUCCESSFULLY
    }
}
