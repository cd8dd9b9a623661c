/*
 * Connects the app to the Android Credential Manager for three jobs: Google ID token sign-in,
 * saving a username and password, and silently fetching a saved password. Sign-in and saving are
 * launched as background coroutines on the injected scope. Sign-in reports back through the onAuth
 * callback via handleCredentialResult. Password fetching is a suspend call gated by two pieces of
 * state: an expiry time read from the cooldown repository, and the in-memory cancelled flag, which
 * resetCancelled clears.
 */
package app.credential

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import app.credential.api.CredentialResult
import app.credential.api.GoogleCredentialManager
import app.credential.api.PasswordCredentials
import cooldown.CooldownRepository
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import java.security.MessageDigest
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * With the default scope, coroutines launched by requestCredential and createCredential run on IO
 * threads, at most five at a time, so onAuth is called off the main thread.
 */
class GoogleCredentialProvider(
    private val context: Context,
    private val googleCredentialManagerRepositoryStore: CooldownRepository,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO.limitedParallelism(5))
) : GoogleCredentialManager {

    /**
     * Created on first use, so constructing the provider does not touch the credential service.
     */
    private val credentialManager: CredentialManager by lazy { CredentialManager.create(context) }

    override fun requestCredential(
        activity: Activity,
        onAuth: (result: CredentialResult?) -> Unit
    ) {
        val request = UUID.randomUUID().toString()
        // The random UUID is hashed with SHA-256, and each of the 32 digest bytes is written as
        // two lowercase hex digits, giving a 64-character nonce that is new for every request.
        val nonce = MessageDigest
            .getInstance("SHA-256")
            .digest(request.toByteArray())
            .fold("", { str, it -> str + "%02x".format(it) })

        // Auto-select is off, so the system does not sign the user in without an account choice.
        val getGoogleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
            .setAutoSelectEnabled(false)
            .setNonce(nonce)
            .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .build()

        val getCredRequest = GetCredentialRequest.Builder()
            .addCredentialOption(getGoogleIdOption)
            .build()

        // Only GetCredentialException is caught here, and onAuth then gets an Error with the
        // exception message, or the literal "GetCredentialException" when the message is null.
        coroutineScope.launch {
            try {
                val result = credentialManager.getCredential(
                    context = activity,
                    request = getCredRequest
                )
                // Every branch of handleCredentialResult calls onAuth exactly once.
                handleCredentialResult(
                    result = result,
                    onAuth = onAuth
                )
            } catch (e: GetCredentialException) {
                onAuth(CredentialResult.Error(e.message ?: "GetCredentialException"))
            }
        }
    }

    override fun resetCancelled() {
        // Lets fetchCredential show the password picker again after a user cancellation made it
        // return null early.
        cancelled = false
    }

    override fun createCredential(username: String, password: String, activity: Activity) {
        // An empty username or password returns without saving and without any signal to the
        // caller; otherwise the save runs in the background and this method returns before it
        // finishes.
        if (username.isEmpty()) return
        if (password.isEmpty()) return

        coroutineScope.launch {
            try {
                val createPasswordRequest = CreatePasswordRequest(
                    id = username,
                    password = password
                )
                credentialManager.createCredential(
                    context = activity,
                    request = createPasswordRequest,
                )
            } catch (e: CreateCredentialException) {
                // Failure to save the password is ignored.
            }
        }
    }

    // This bool is used to track user's cancellation of the operation and avoid future operation.
    private var cancelled = false
    /**
     * Returns credentials only when the picker yields a PasswordCredential. Suppression,
     * cancellation, other credential types and errors all give null, while coroutine cancellation
     * is rethrown.
     */
    override suspend fun fetchCredential(activity: Activity): PasswordCredentials? {
        // A missing expiry reads as 0, which is always in the past, so it never suppresses. An
        // expiry still ahead of now returns null before any UI is shown.
        val timeMillis: Long = (googleCredentialManagerRepositoryStore.observeExpireTime().first() ?: 0L)
        if (timeMillis > System.currentTimeMillis() || cancelled) return null
        try {
            val getCredentialRequest = GetCredentialRequest(listOf(GetPasswordOption()))
            val result = credentialManager.getCredential(
                context = activity,
                request = getCredentialRequest,
            )
            val credential = result.credential
            if (credential is PasswordCredential) {
                return PasswordCredentials(
                    id = credential.id,
                    password = credential.password
                )
            }
            return null
        } catch (e: GetCredentialCancellationException) {
            // Remember the cancellation so later calls return early.
            cancelled = true
            return null
        } catch (e: NoCredentialException) {
            e.printStackTrace()
            // Only this exact type string starts the cooldown; any other NoCredentialException
            // type is just printed. This catch and the cancellation one above must stay before the
            // GetCredentialException catch, because both are its subclasses and would otherwise
            // never be reached.
            when(e.type){
                "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL" -> {
                    // save to suppress credential for a day
                    val suppressUntil = Calendar.getInstance()
                    // Adds one calendar day in the device's time zone. For example, a miss at
                    // 10:00 suppresses fetches until 10:00 the next day.
                    suppressUntil.add(Calendar.DAY_OF_YEAR, 1)
                    val timeInMillis = suppressUntil.timeInMillis
                    googleCredentialManagerRepositoryStore.saveExpireTime(timeInMillis)
                }
            }
            return null
        } catch (e: GetCredentialException) {
            Log.e("CredentialTest", "Error getting credential", e)
            return null
        } catch (e: CancellationException) {
            // Rethrown so the caller's job still cancels, since the general Exception catch below
            // would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            Log.e("CredentialTest", "Error getting credential1", e)
            return null
        }
    }

    /**
     * Only a CustomCredential of the Google ID token type gives Success carrying the ID token
     * string. Passkeys, passwords, other custom types and anything else give Error.
     */
    fun handleCredentialResult(
        result: GetCredentialResponse,
        onAuth: (result: CredentialResult?) -> Unit,
    ) {
        // Handle the successfully returned credential.
        when (val credential = result.credential) {
            is PublicKeyCredential -> {
                onAuth(CredentialResult.Error("PublicKeyCredential as Credentials, See to the GoogleCredentialProviderImpl"))
            }
            is PasswordCredential -> {
                onAuth(CredentialResult.Error("PasswordCredential as Credentials, See to the GoogleCredentialProviderImpl"))
            }
            is CustomCredential -> {
                // Parsing is attempted only on bundles that claim the Google ID token type; one
                // that still fails to parse reports the parser's message.
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)

                        onAuth(CredentialResult.Success(googleIdTokenCredential.idToken))
                    } catch (e: GoogleIdTokenParsingException) {
                        onAuth(CredentialResult.Error(e.message ?: "GoogleIdTokenParsingException"))
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    onAuth(CredentialResult.Error("credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"))
                }
            }
            else -> {
                // Catch any unrecognized credential type here.
                onAuth(CredentialResult.Error("Unexpected type of credential"))
            }
        }
    }
}
