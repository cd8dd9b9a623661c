/*
 * Outcome of a refresh: a Failure with an error, a Success with a user type, or Loading.
 */
package auth2

sealed class RefreshResult {

    data class Failure(val error: String) : RefreshResult()

    data class Success(val userType: String) : RefreshResult()

    object Loading : RefreshResult()

}
