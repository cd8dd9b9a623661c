package app.credential.api

/** A password that the Credential Manager had saved for this app. */
data class PasswordCredentials(val id: String, val password: String)
