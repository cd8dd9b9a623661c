/*
 * Talks to a cloud file-query service about antivirus package records and uploads files to it.
 * init must run first: it builds the Retrofit service that queryBatch, queryPackages and
 * queryPackage use, and reset drops it again. queryBatch sends only the packages whose cached
 * result has expired, keyed by sha256, in one POST. It turns each answer into a CloudResults with
 * an absolute expiry time. upload builds its own OkHttp client and sends a multipart form, and
 * every path needs RenreroState.solteZoConfig set for the API key.
 */
package soltezo.client

import com.brarilia.renrero.internal.db.AntivirusPackageInfo
import com.brarilia.renrero.internal.log.NLOKLog
import com.brarilia.renrero.solteZo.SolteZoConfig
import com.brarilia.renrero.solteZo.SolteZoErrorCodes
import com.brarilia.renrero.solteZo.internal.data_models.ApcPackageInfoModel
import com.brarilia.renrero.solteZo.internal.data_models.CloudResultInfo
import com.brarilia.renrero.solteZo.internal.data_models.CloudResults
import com.brarilia.renrero.solteZo.internal.data_models.PackageResponseInfo
import com.brarilia.renrero.solteZo.internal.data_models.RequestBaseModel
import com.brarilia.renrero.solteZo.internal.data_models.UploadParameters
import app.init.RenreroState
import protection.ProtectionException
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import network.rest.RestSettings
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApcCloudClient : CloudApi {
    /**
     * Null before init and after reset; queryBatch dereferences it with !!, so a query in that
     * state throws NullPointerException.
     */
    private var apiService: ApcRetrofitApi? = null

    override suspend fun queryPackages(packageInfoList: List<AntivirusPackageInfo>): List<CloudResults> {
        return queryBatch(packageInfoList, BRARILIA_GET_VTOLD_FILTER)
    }

    override suspend fun queryPackage(packageInfo: AntivirusPackageInfo): CloudResults? {
        // Gives null when the package's TTL has not expired yet, since queryBatch then returns an
        // empty list without calling the service.
        return queryBatch(listOf(packageInfo), BRARILIA_GET_NOVTOLD_FILTER).firstOrNull()
    }

    /**
     * Failures are logged and rethrown as a ProtectionException carrying a network error code.
     */
    override fun upload(file: File, destination: String) {
        val uploadParameters = UploadParameters().apply {
            uploadGenData.file_name = file.name
            uploadGenData.file_path = file.absolutePath
        }

        NLOKLog.d("MavSolteZoNet", "Upload ---> $uploadParameters")
        // A fresh client with library defaults, so the timeouts, proxy and URL rewriting set up in
        // init do not apply to uploads.
        val client = OkHttpClient().newBuilder().build()
        val mediaType = "application/octet-stream".toMediaTypeOrNull()

        val fileBody: RequestBody = file.asRequestBody(mediaType)
        val builder: MultipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, fileBody)
            .addFormDataPart(
                "params",
                "params.json",
                uploadParameters.toString().toRequestBody("application/json".toMediaTypeOrNull())
            )
            .build()

        val request: Request = Request.Builder()
            .url(destination)
            .method("POST", builder)
            .addHeader("X-BRARILIA-APIKEY", RenreroState.solteZoConfig!!.apiKey)
            .build()

        try {
            val response: Response = client.newCall(request).execute()
            // The body is read before the status check so the server's text can be logged on
            // failure too.
            val responseText = response.body?.string()
            if (!response.isSuccessful) {
                NLOKLog.e("MavSolteZoNet", "@upload: ERROR: HTTP " + response.code + " " + responseText)
                throw ProtectionException(
                    SolteZoErrorCodes.NETWORK_ERROR,
                    "Unsuccessful upload, HTTP error code: " + response.code
                )
            }
            NLOKLog.i("MavSolteZoNet", "@upload: SUCCESS: " + responseText)
        } catch (e: ProtectionException) {
            // Rethrown unchanged so the generic handler below does not rewrap the HTTP-status
            // error above as an upload failure.
            throw e
        } catch (e: Exception) {
            NLOKLog.e("MavSolteZoNet", "@upload: ERROR: " + e.message)
            throw ProtectionException(
                SolteZoErrorCodes.NETWORK_ERROR,
                "Upload failed: " + e.message
            )
        }
    }

    // Queries the cloud for all packages whose cached result has expired
    suspend fun queryBatch(packageInfoList: List<AntivirusPackageInfo>, avFileFilter: Int): List<CloudResults> {
        val cloudResponse: MutableList<CloudResults> = mutableListOf()

        // Keyed by sha256, so packages sharing a hash collapse into one entry, the last in list
        // order; a TTL equal to the current time counts as expired, e.g. apcTTL 0 is always
        // queried.
        val apkInfoModels: MutableMap<String, ApcPackageInfoModel> = mutableMapOf()

        // Prepare the package infos for the inspection by the APC
        packageInfoList
            .filter { it.apcTTL <= System.currentTimeMillis() }
            .forEach { apkInfoModels[it.sha256] = ApcPackageInfoModel.fromPackageInfo(it) }

        // Nothing expired means no network call and an empty result.
        if (apkInfoModels.isEmpty()) return cloudResponse

        val response = apiService!!.queryFiles(
            RenreroState.solteZoConfig!!.apiKey,
            RequestBaseModel(sha256 = apkInfoModels, flags = avFileFilter)
        )

        if (response.isSuccessful()) {
            val responseBaseModel = response.body()
            // A null body or null sha256 map leaves the result empty instead of failing.
            val packageResponseInfo: List<Pair<String, PackageResponseInfo>>? = responseBaseModel?.sha256?.toList()

            // Convert the response into cloud results
            packageResponseInfo?.let {
                // Server ttl is in seconds and becomes an absolute millisecond deadline; e.g. ttl
                // 3600 read at time 1,000,000 ms gives 4,600,000.
                cloudResponse.addAll(it.map { responseItem ->
                    CloudResults(
                        responseItem.first,
                        CloudResultInfo(
                            responseItem.second.detName,
                            responseItem.second.cat,
                            TimeUnit.SECONDS.toMillis(responseItem.second.ttl) +
                                    System.currentTimeMillis(),
                            responseItem.second.status,
                            responseItem.second.uploadUrl,
                            responseItem.second.known,
                            responseItem.second.classification_type
                        )
                    )
                })
            }
        } else {
            // Status 401 maps to the unauthorized-key code; any other unsuccessful status maps to
            // a network error.
            if (response.code() == 401) {
                throw ProtectionException(
                    SolteZoErrorCodes.UNAUTHORIZED_API_KEY,
                    "Unauthorized! Please use a valid API key!"
                )
            } else {
                throw ProtectionException(
                    SolteZoErrorCodes.NETWORK_ERROR,
                    "Unsuccessful APC call, HTTP error code: " + response.code()
                )
            }
        }

        return cloudResponse
    }

    internal fun reset() {
        // Later queries fail until init runs again.
        apiService = null
    }

    internal fun init(config: SolteZoConfig): Boolean {
        // Timeouts come from RenreroState.solteZoConfig, not from the config argument, so the
        // state must hold a config or !! throws; the pool keeps up to 5 idle connections for 10
        // seconds.
        val httpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(RenreroState.solteZoConfig!!.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(RenreroState.solteZoConfig!!.readTimeout, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 10, TimeUnit.SECONDS))

        // A proxy is added only when the state config has one; its host and port are taken from
        // the config argument.
        if (RenreroState.solteZoConfig?.proxy != null)
            httpClientBuilder.proxy(
                Proxy(
                    Proxy.Type.HTTP,
                    InetSocketAddress(
                        config.proxy!!.url,
                        config.proxy.port
                    )
                )
            )

        // The base-URL setting points the cloud's host at this machine.
        httpClientBuilder.addInterceptor { chain -> chain.proceed(chain.request().newBuilder().url(RestSettings.redirect(chain.request().url)).build()) }

        // Every request from this service first passes the interceptor, which replaces its URL
        // with RestSettings.redirect of that URL, so the final host is not necessarily the base
        // URL.
        apiService = Retrofit.Builder()
            .client(httpClientBuilder.build())
            .baseUrl(PROD_APC_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApcRetrofitApi::class.java)

        return true
    }

    const val BRARILIA_GET_VTOLD_FILTER = 0

    const val BRARILIA_GET_NOVTOLD_FILTER = 1

    internal const val PROD_APC_BASE_URL: String = "https://query-api.example"
}
