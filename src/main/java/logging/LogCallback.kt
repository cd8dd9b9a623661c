package logging

/**
 * Receives each line that the SDK's logger writes (see RenreroLibController.setVerbosity).
 */
interface LogCallback {
    fun log(priority: Int, tag: String, message: String)
}
