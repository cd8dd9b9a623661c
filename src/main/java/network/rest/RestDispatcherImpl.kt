/*
 * RestDispatcherImpl runs each request through a repository built by RepositoryFactory for the
 * first domain in the list, and turns thrown HTTP, network and other exceptions into ApiError
 * results. A call goes from executeRequest through executeWithRetry into the caller's function.
 * Timeout and no-connection results are retried while the network is up, and repeated failures
 * drop the front domain and rebuild the repository. The domains list, the repository and
 * failureCount are shared mutable state, used by every request and by the network-available
 * callback.
 */
package network.rest

import api.ApiError
import api.ApiResult
import api.BaseResponse
import api.ErrorDetails
import api.FieldError
import app.event.handler.ResultHandler
import app.network.NetworkUtils
import app.repository.RepositoryFactory
import client.ErrorCodes
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.KClass
import org.koin.core.component.inject
import retrofit2.HttpException

class RestDispatcherImpl(
    kClass: KClass<*>,
    domains: MutableList<String>,
    headers: List<ResultHandler>,
    retryEnabled: Boolean,
    refreshEnabled: Boolean
) : BaseRestDispatcher(kClass, domains, headers, retryEnabled, refreshEnabled) {
    private val networkState: NetworkUtils by inject()
    private val repositoryFactory: RepositoryFactory by inject()
    /**
     * Passed to every request function; it stays null when no domain was available to build it.
     */
    private var repository: Any? = null
    /**
     * One counter per instance, holding the number of consecutive retryable failures across all
     * requests.
     */
    private var failureCount = 0
    /**
     * The callback rebuilds from this.domains, which is the current list and may have been
     * shortened by rotateDomain, not the constructor argument.
     */
    init {
        if (domains.isNotEmpty()) {
            repository = repositoryFactory.createService(domains.first(), kClass, headers)
        }
        networkState.onNetworkAvailable {
            // Reinicializar repositorios cuando se recupera la conexión
            initRepository(this.domains, kClass, headers, retryEnabled, refreshEnabled)
        }
    }
    /**
     * The list must be non-empty, because first() throws NoSuchElementException on an empty list.
     */
    override fun getCurrentDomain(): String {
        return domains.first()
    }

    /**
     * Builds the repository from the first domain, or sets it to null for an empty list, so that
     * executeWithRetry answers with codeNoConnection without calling the function.
     */
    private fun initRepository(
        domains: List<String>,
        kClass: KClass<*>,
        _headers: List<ResultHandler>,
        retryEnabled: Boolean,
        refreshEnabled: Boolean
    ) {
        repository = if (domains.isNotEmpty()) {
            repositoryFactory.createService(domains.first(), kClass, _headers)
        } else {
            null
        }
    }

    override suspend fun updateDomains(newDomains: List<String>) {
        // The list is copied, so removals made by rotateDomain never change the caller's list;
        // newDomains must be non-empty for first() on the next line.
        domains = newDomains.toMutableList()
        repository = repositoryFactory.createService(domains.first(), kClass, headers)
    }

    override suspend fun <T> executeRequest(messageHeader: String?, function: suspend (Any) -> ApiResult<T>): ApiResult<T> {
        // An offline check returns codeNoNetwork, which shouldRetry does not treat as retryable,
        // so this result is returned without a retry.
        if (networkState.isNetworkAvailable()) {

            return executeWithRetry(function, messageHeader)
        } else {
            return ApiError(
                code = ErrorCodes.codeNoNetwork(),
                errors = listOf(
                    ErrorDetails(null, null, 0, ErrorCodes.codeNoNetwork())
                )
            )
        }
    }

    private suspend fun <T> executeWithRetry(function: suspend (Any) -> ApiResult<T>, messageHeader: String?): ApiResult<T> {
        val repo = repository ?: return ApiError(
            code = ErrorCodes.codeNoConnection(),
            errors = listOf(
                ErrorDetails(code = ErrorCodes.codeNoConnection())
            )
        )
        val result = try {
            function(repo)
        } catch (e: HttpException) {
            httpErrorResult(e, messageHeader)
        } catch (e: UnknownHostException) {
            ApiError(
                code = ErrorCodes.codeNoConnection(),
                errors = listOf(
                    ErrorDetails(code = ErrorCodes.codeNoConnection())
                )
            )
        } catch (e: SocketTimeoutException) {
            ApiError(
                code = ErrorCodes.codeTimeout(),
                errors = listOf(
                    ErrorDetails(code = ErrorCodes.codeTimeout())
                )
            )
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working; this catch must come before the
            // general Exception catch, or cancellation would become an ApiError.
            throw e
        } catch (e: Exception) {
            // Any other failure becomes codeUnknown, with the exception message in message and its
            // toString in extra.
            ApiError(
                code = ErrorCodes.codeUnknown(),
                errors = listOf(
                    ErrorDetails(message = " dgaRequestWrapper "+e.message,
                        code =ErrorCodes.codeUnknown(), extra =e.toString())
                )
            )
        }
        if (shouldRetry(result)) {
            if (networkState.isNetworkAvailable()) {
                if (domains.isNotEmpty()) {
                    // Tras varios fallos seguidos se pasa al siguiente dominio
                    if (failureCount++ > 1) {
                        failureCount = 0
                        rotateDomain()
                    }
                    return executeWithRetry(function, messageHeader)
                }
            }
        }
        // Any result that is not retried ends the streak, so a later failure starts counting again
        // from zero.
        failureCount = 0
        return result
    }

    /**
     * If parsing returns null or throws, the result falls back to an ApiError that carries only
     * the HTTP status code.
     */
    private fun httpErrorResult(e: HttpException, messageHeader: String?): ApiError {
        return try{
            parseHttpError(e, messageHeader) ?: ApiError(
                code = e.code(),
                errors = listOf(
                    ErrorDetails(code = e.code())
                )
            )
        }catch (ex: Exception){
            ApiError(
                code = e.code(),
                errors = listOf(
                    ErrorDetails(code = e.code())
                )
            )
        }

    }

    /**
     * When removing the front domain leaves the list empty, the repository still points at the
     * removed domain.
     */
    private fun rotateDomain() {
        if (domains.isNotEmpty()) {
            domains.removeAt(0)
            if(domains.isNotEmpty()){
                repository = repositoryFactory.createService(domains.first(), kClass, headers)
            }
        }
    }
    /**
     * Only the first error's code decides the retry; an empty error list or a successful result is
     * never retried.
     */
    private fun shouldRetry(result: ApiResult<*>): Boolean {
        return if (result is ApiError) {
            if (result.errors.isNotEmpty()){
                (
                        (result.errors[0].code == ErrorCodes.codeTimeout()) ||
                            (result.errors[0].code == ErrorCodes.codeNoConnection())
                        )
            } else {
                false
            }

        } else false
    }

    private fun parseHttpError(e: HttpException, messageHeader: String?): ApiError? {
        val response = e.response()
        // The value of the header named by messageHeader is attached to the result, or null when no name is
        // given.
        val messageHeaderValue = if (messageHeader != null) response?.headers()?.get(messageHeader) else null
        // A missing response or error body returns null, so httpErrorResult uses the bare status
        // code.
        val errorBody = response?.errorBody()?.string() ?: return null
        return try {
            // The first attempt reads a BaseResponse; a parsed body with an empty errors list
            // keeps the raw body in extra.
            val apiError = Gson().fromJson(errorBody, BaseResponse::class.java)
            if (apiError != null && apiError.errors.isNotEmpty()) {
                ApiError(
                    e.code(),
                    apiError.errors,
                    messageHeaderValue
                )
            } else {
                ApiError(e.code(), listOf(
                    ErrorDetails(
                        code = e.code(),
                        extra = errorBody
                    )
                ), messageHeaderValue)
            }
        } catch (ex: Exception) {
            // Only a NullPointerException or JsonSyntaxException moves on to the next JSON shape;
            // any other exception is rethrown and caught in httpErrorResult.
            when (ex) {
                 is NullPointerException,
                 is JsonSyntaxException -> {
                    try {
                        // The second attempt reads the body as a single ErrorDetails object.
                        val errorInfo = Gson().fromJson(errorBody, ErrorDetails::class.java)
                        if (errorInfo != null) {
                            ApiError(
                                e.code(),
                                listOf(errorInfo),
                                messageHeaderValue
                            )
                        } else {
                            ApiError(e.code(), listOf(
                                ErrorDetails(
                                    code = e.code(),
                                    extra = errorBody
                                )
                            ), messageHeaderValue)
                        }
                    } catch (jsonError: JsonSyntaxException) {
                        // The third attempt reads an array of FieldError and maps each field and
                        // message into ErrorDetails. A JsonSyntaxException thrown here reaches
                        // httpErrorResult's catch.
                        val apiError = Gson().fromJson(errorBody, Array<FieldError>::class.java)
                        if (apiError != null && apiError.isNotEmpty()) {
                            ApiError(
                                e.code(),
                                apiError.map { item: FieldError ->
                                    ErrorDetails(
                                        name = item.field,
                                        message = item.message,
                                        code = e.code()
                                    )
                                },
                                messageHeaderValue
                            )
                        } else {
                            // A null or empty array falls back to the raw body kept in extra.
                            ApiError(e.code(), listOf(ErrorDetails(
                                code = e.code(),
                                extra = errorBody
                            )),
                                messageHeaderValue
                            )
                        }
                    }
                }
                else ->  throw ex
            }
        }

    }
}
