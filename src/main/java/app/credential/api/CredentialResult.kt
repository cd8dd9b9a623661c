package app.credential.api

/** The answer of a Google sign-in. */
sealed class CredentialResult {
    data class Success(val token: String) : CredentialResult()
    data class Error(val message: String) : CredentialResult()
}
