package analytics

/** Reports why an auth form was refused: the form's event, where it was refused ("local", "server") and why. */
interface AuthErrorLogger {
    fun logAuthError(eventName: String, eventProperty: String, eventValue: String)
}
