package app.credential.api

import android.app.Activity

/** Google sign-in and the saved passwords, through Android's Credential Manager. */
interface GoogleCredentialManager {
    /** Asks for a Google account; [onAuth] gets its ID token or the error. */
    fun requestCredential(activity: Activity, onAuth: (result: CredentialResult?) -> Unit)
    fun resetCancelled()
    fun createCredential(username: String, password: String, activity: Activity)
    suspend fun fetchCredential(activity: Activity): PasswordCredentials?
}
