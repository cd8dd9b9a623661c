/*
 * Holds the outcome of applying a snapshot: apply on Success does nothing, while apply on Failure
 * disposes the snapshot and then throws a conflict exception.
 */
package androidx.compose.runtime.snapshots

internal sealed class SnapshotApplyResult {
    abstract fun apply()

    object Success : SnapshotApplyResult() {
        override fun apply() {
            // Do nothing. Already successfully applied.
        }
    }

    class Failure(private val snapshot: Snapshot) : SnapshotApplyResult() {
        override fun apply() {
            snapshot.dispose()
            throw SnapshotApplyConflictException(snapshot)
        }
    }
}
