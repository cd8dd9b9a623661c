package testing

import analytics.AnalyticsProvider
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.di13.ScannerModules
import com.brarilia.renrero.internal.RenreroLibControllerInternal
import app.errors.impl.ErrorRegistryImpl
import app.ipcheck.IpCheckGateway
import app.ipcheck.IpChecker
import app.location.di.getLocationModule
import app.module.createModule as createAutoConnectModule
import app.preferences.PreferenceStore
import app.preferences.PreferenceStoreProvider
import app.manager.VpnManager
import app.network.NetworkUtils
import app.result2.AppResult
import app.result2.ErrorResult
import app.vpn.BackendManager
import app.vpn.di.loadModules
import app.vpn3.VpnManager2
import interactors.StopVpnInteractor
import kotlinx.coroutines.runBlocking
import androidx.compose.runtime.snapshots.Snapshot
import errors.ErrorDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import network.rest.RestSettings
import logger.AnalyticsLogger
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stubs.backend.BackendServer
import token.TokenGateway

/** A token store that hands out [token] (read at each collect) and keeps the token's [status]; only these and the refresh are used. */
class TestTokens(private val token: () -> String?, private val refresh: suspend (String) -> AppResult<String> = { TODO() }) : TokenGateway {
    @Volatile var status: String? = null
    override val tokenFlow: Flow<String?> get() = flowOf(token())
    override suspend fun refreshTokenAsync(accessToken: String) = refresh(accessToken)
    override suspend fun saveAccessToken(token: String) = TODO()
    override suspend fun saveRefreshToken(token: String) = TODO()
    override suspend fun clearTokens() = TODO()
    override suspend fun saveUserName(userName: String?) { status = userName }
    override suspend fun observeTokens() = TODO()
}

/** The active network has the internet and the REST layer calls [server]; with [vpnConsent], the user has given VPN consent. */
fun deviceOnline(context: Context, server: BackendServer, vpnConsent: Boolean = false) {
    if (vpnConsent) ShadowVpnService.setPrepareResult(null)
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    RestSettings.baseUrl = server.baseUrl()
}

/** Google Play's services are on the device, so the launch loads the plans' catalogue. */
fun playServicesOn(context: Context) = shadowOf(context.packageManager).installPackage(android.content.pm.PackageInfo().apply {
    packageName = "com.google.android.gms"
    applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
})

/** A new account on the backend replacement [server]; its access token. */
fun signUp(server: BackendServer, email: String = "user@example.com"): String {
    val connection = java.net.URL(server.baseUrl() + "v3/registration/").openConnection() as java.net.HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write("""{"email":"$email","password":"password1"}""".toByteArray()) }
    return com.google.gson.JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["access"].asString
}

/** Signs [email] up as the app signs in (Google sign-in on the backend replacement) and waits for the subscriptions' load that follows. */
fun signUpInApp(email: String = "ada@example.com") = GlobalContext.get().run {
    runBlocking {
        check(get<app.auth.SignUpInteractor>()(app.auth.SignUpInteractor.GoogleRequest(email)).await() is app.result2.Success)
        kotlinx.coroutines.withTimeout(60_000) { get<basesubscription.BaseSubscriptionGateway>().observeLastSyncTime().first { it != null } }
    }
}

/** The Application's Koin; the analytics services are outside the app, so they send nothing; with [token], an account is signed in; [more] adds a test's bindings. */
fun appKoin(token: String? = null, more: Module.() -> Unit = {}): Koin = GlobalContext.get().apply {
    loadModules(listOf(module { single<AnalyticsLogger> { SilentAnalytics }; more() }))
    if (token != null) runBlocking { get<TokenGateway>().saveAccessToken(token) }
}

/**
 * A Koin with the bindings of app/vpn/di2/VpnModule.kt that the tunnel uses, plus a test's [more];
 * the user has given VPN consent. The IP check that each state change starts (another part's job)
 * finds nothing here.
 */
fun startTunnelKoin(context: Application, more: Module.() -> Unit = {}): Koin {
    ShadowVpnService.setPrepareResult(null)
    return startKoin {
        androidContext(context)
        modules(module {
            single { IpChecker(object : IpCheckGateway {
                override suspend fun getIpText() = ErrorResult(emptyList())
                override suspend fun getIpInfo() = ErrorResult(emptyList())
            }) }
            single { NetworkUtils(get()) }
            single<VpnManager> { VpnManager2() }
            factory { StopVpnInteractor(get()) }
            more()
        })
    }.koin
}

/** The Application's base modules, in its order, for the tests that start Koin with a part of its list. */
fun baseModules() = listOf(
    network.networkModule, storage.storageModule, app.di10.appModule, localization.localizationModule,
    modules.createModule(AnalyticsProvider.values()), di.createModule(listOf("root"))
)

/** The Application's modules that the VPN connect uses, in its order. */
fun vpnModules(context: Application) =
    listOf(ScannerModules.createScannerModule("com.ralvidor.connect", "3.9.0", "15", 1, "production", 0, Application::class)) +
        baseModules() + loadModules(BackendManager(context, Application::class), Application::class) +
        listOf(createAutoConnectModule(Application::class), getLocationModule(), app.rateus.rateUsModule, app.ipcheck.ipCheckModule(), cloaking.cloakingModule)

/** The other parts' bindings that their modules (not built yet) give, plus a test's [more]. */
fun otherPartsModule(tokens: TokenGateway, more: Module.() -> Unit = {}) = module {
    single<TokenGateway> { tokens }
    single<ErrorDispatcher> { ErrorRegistryImpl() }
    // The app's trackers wait for the shield module's bindings (the Kinesis tracker's collector).
    single<AnalyticsLogger> { SilentAnalytics }
    single<PreferenceStore>(named("remember")) {
        get<PreferenceStoreProvider>().createPreferenceStore(get(), "remember_me_prefs", true)
    }
    more()
}

/** The activities that [startActivity] started in the running test, for [stopAppKoin] to destroy. */
private val startedActivities = mutableListOf<ActivityController<*>>()

/**
 * Starts [type] (with [intent]) as Android would, created, started, resumed and shown; [stopAppKoin]
 * destroys it, so that its view models, lifecycle coroutines and compositions stop with the test.
 */
fun <T : Activity> startActivity(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().also { startedActivities += it }.get()

/** Recreates [activity], started by [startActivity], as a configuration change does; the new activity. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> recreate(activity: T): T =
    startedActivities.first { it.get() === activity }.recreate().get() as T

/** The services that [createService] created in the running test, for [stopAppKoin] to destroy. */
private val createdServices = mutableListOf<ServiceController<*>>()

/** Creates [type] (with [intent]) as Android would; [stopAppKoin] destroys it, so that it ends with the test. */
fun <T : Service> createService(type: Class<T>, intent: Intent? = null): ServiceController<T> =
    Robolectric.buildService(type, intent).create().also { createdServices += it }

/** Destroys a service that [createService] created, as Android does once the service is stopped. */
fun destroyService(service: ServiceController<*>) {
    createdServices.remove(service)
    service.destroy()
}

/**
 * Stops the Koin that a test started, once the activities that [startActivity] started are
 * destroyed and the main looper has run what the test left posted there:
 * a Compose state write posts the apply of the global snapshot to Compose's main dispatcher, which
 * posts once and waits for that post; Robolectric empties the looper between tests, and a post
 * dropped there leaves the dispatcher waiting for good, so no later test's state writes are applied
 * and its Compose never gets idle. Writes made where no Compose host runs are applied here too.
 * The IP checker, once made, reads its network helper from
 * Koin in a start-up coroutine of its own (GlobalScope, Dispatchers.Default): that helper is read
 * here first, or the coroutine, late on a loaded machine, fails on the stopped Koin and the next
 * test that runs coroutines under test (the Compose tests) reports the failure as its own.
 */
@OptIn(KoinInternalApi::class)
fun stopAppKoin() {
    try {
        while (startedActivities.isNotEmpty()) startedActivities.removeAt(startedActivities.lastIndex).close()
        while (createdServices.isNotEmpty()) createdServices.removeAt(createdServices.lastIndex).destroy()
        // Twice: what the workers post to the main looper may hand work back to them.
        repeat(2) {
            awaitQuietWorkers()
            ShadowLooper.idleMainLooper()
        }
        Snapshot.sendApplyNotifications()
        val koin = GlobalContext.getOrNull()
        val checkerMade = koin?.instanceRegistry?.instances?.values?.any {
            it is SingleInstanceFactory<*> && it.beanDefinition.primaryType == IpChecker::class && it.isCreated(null)
        } == true
        if (checkerMade) koin!!.get<IpChecker>().networkUtils
    } finally {
        // The antivirus SDK's state lives as long as the process: the next test's app starts it anew.
        RenreroLibControllerInternal.reset()
        // The logcat stand-ins (stubs/bin/logcat) that the debug panel's recorder started.
        ProcessHandle.current().children().filter { "logcat" in it.info().commandLine().orElse("") }.forEach { it.destroy() }
        // Stopped whatever failed above, or the next test's Application could not start its Koin.
        stopKoin()
    }
}

/**
 * Waits (two seconds at most) until no coroutine worker of Dispatchers.Default or IO has run a task
 * for three looks in a row: a job that the program leaves in GlobalScope (MainViewModel's offer-alarm
 * check reads its helpers from Koin after the store's reads), or a view model's job that resumes on
 * the main looper after a worker's call (VpnViewModel's rate-us record after the connection's event),
 * ends before Koin stops, or the next Compose test reports its failure as one before the test started.
 */
private fun awaitQuietWorkers() {
    val end = System.nanoTime() + 2_000_000_000
    var quietLooks = 0
    while (quietLooks < 3 && System.nanoTime() < end) {
        Thread.sleep(20)
        val busy = Thread.getAllStackTraces().any { (thread, stack) ->
            thread.name.startsWith("DefaultDispatcher-worker") && stack.any { it.className == "kotlinx.coroutines.DispatchedTask" && it.methodName == "run" }
        }
        quietLooks = if (busy) 0 else quietLooks + 1
    }
}

/** A test's end with the backend replacement (or another server): the REST layer's base URL cleared, [server] closed, Koin stopped as [stopAppKoin] does. */
fun stopApp(server: AutoCloseable) {
    RestSettings.baseUrl = null
    server.close()
    stopAppKoin()
}
