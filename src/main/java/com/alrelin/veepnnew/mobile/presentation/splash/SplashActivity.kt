/*
 * Shows the launch screen, starts startup work, then sends the user to the next screen once an
 * account status arrives. On creation it sets up analytics and runs the startup loader. It also
 * starts background data and config update use cases, and starts a dictionary update when the
 * launching intent carries a file path. The global view model's account status triggers route(),
 * which picks the next screen from the stored token, account presence and build environment. Intro
 * and main screens open in a TV or mobile variant depending on the UI mode. The dictionary update
 * needs permission to read external storage, which EasyPermissions requests; a denial shows a
 * failure toast and routes onward.
 */
package com.alrelin.veepnnew.mobile.presentation.splash

import android.Manifest
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.ViewModelApplication
import com.alrelin.veepnnew.domain.a.DomainHolder
import com.alrelin.veepnnew.domain.a.UpdateConfigCase
import com.alrelin.veepnnew.domain.a.UpdateDataCase
import com.alrelin.veepnnew.domain.f.StartupLoader
import com.alrelin.veepnnew.domain.global.a.UseCaseParams
import com.alrelin.veepnnew.domain.global.a.subscribe
import com.alrelin.veepnnew.domain.global.b.AppConfig
import com.alrelin.veepnnew.domain.global.b.AppState
import com.alrelin.veepnnew.domain.global.b.Settings
import com.alrelin.veepnnew.domain.global.b.SubscriptionRepository
import com.alrelin.veepnnew.domain.global.c.DataRepository
import com.alrelin.veepnnew.domain.global.c.GlobalPrefs
import com.alrelin.veepnnew.domain.global.models.AccountStatus
import com.alrelin.veepnnew.mobile.presentation.GlobalViewModel
import com.alrelin.veepnnew.mobile.presentation.authorization.AuthorizationActivity
import com.alrelin.veepnnew.mobile.presentation.global.a.BaseActivity
import com.alrelin.veepnnew.mobile.presentation.global.a.BuildEnvironment
import com.alrelin.veepnnew.mobile.presentation.global.a.b.ViewModelFactory
import com.alrelin.veepnnew.mobile.presentation.main.MainActivity
import com.alrelin.veepnnew.tv.presentation.authorization.intro.IntroActivity
import com.alrelin.veepnnew.tv.presentation.main.MainActivityTv
import com.ralvidor.connect.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements PermissionCallbacks so EasyPermissions can report a grant or denial of the storage
 * permission back to this activity.
 */
class SplashActivity : BaseActivity(), KoinComponent, EasyPermissions.PermissionCallbacks {

    companion object

    /**
     * Koin resolves these dependencies lazily on first access, not when the activity is
     * constructed.
     */
    private val data: DataRepository by inject()
    private val global: Settings by inject()
    private val subscription: SubscriptionRepository by inject()
    private val appState: AppState by inject()
    private val globalPrefs: GlobalPrefs by inject()
    private val config: AppConfig by inject()
    private val domainHolder: DomainHolder by inject()
    protected val viewModelFactory: ViewModelFactory by inject()
    protected lateinit var viewModelGlobal: GlobalViewModel

    private lateinit var viewModel: SplashViewModel
    /**
     * Set only when the launching intent has a data URI with an encoded path; updateDictionaries
     * reads it, including when EasyPermissions calls that method again after a grant.
     */
    private lateinit var updateDgaFilePath: String

    /**
     * Holds the last non-null account status delivered by the global view model.
     */
    private var subscriptionState: AccountStatus? = null

    override fun setTheme(resId: Int) {
        super.setTheme(resId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        beforeCreate()

        super.onCreate(savedInstanceState)

        Log.d(tag(), "onCreate")

        // Starts analytics with the key from resources and tracks foreground sessions for the
        // whole application.
        com.amplitude.api.Amplitude.getInstance()
            .initialize(this, getString(R.string.key_amplituda))
            .enableForegroundTracking(application)

        // ViewModelProviders scopes this view model to the activity, so it survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this)
            .get(SplashViewModel::class.java)
        viewModelGlobal = viewModelFactory
            .createViewModel(
                application as ViewModelApplication,
                GlobalViewModel::class.java
            )

        loadStartupData()
        observeViewModels()

        // For example, a launch whose data URI has the path /files/x.dat stores that path and
        // starts the dictionary update; a launch without a data URI skips this step.
        intent?.data?.encodedPath?.let {
            updateDgaFilePath = it
            updateDictionaries()
        }

        domainHolder.start()

        // The data and config updates run on separate GlobalScope coroutines that are not tied to
        // this activity's lifecycle; their results are only logged and never hold back routing.
        GlobalScope.launch {
            UpdateDataCase(appState)
                .executeAsync(UseCaseParams())
                .await()
                .subscribe(
                    onSuccess = { Log.d(tag(), "onSuccess") },
                    onError = { Log.d(tag(), "onError") }
                )
        }

        GlobalScope.launch {
            UpdateConfigCase(appState)
                .executeAsync(UseCaseParams())
                .await()
                .subscribe(
                    onSuccess = { Log.d(tag(), "onSuccess") },
                    onError = { Log.d(tag(), "onError") }
                )
        }
    }

    private fun observeViewModels() {
        // Null emissions are ignored; true shows the success toast and false shows the failure
        // toast.
        viewModel.dataUpdateStatus().observe(this, Observer {
            it?.let {
                if (it) {
                    Toast.makeText(
                        this@SplashActivity,
                        R.string.splash_data_succesfully_updated,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        this@SplashActivity,
                        R.string.splash_data_update_failed,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })

        // This emission drives navigation: each non-null account status calls route(), and every
        // branch of route() finishes the activity.
        viewModelGlobal.accountStatus().observe(this, Observer {
            it?.let { result ->
                Log.i(tag(), "subscriptionState $it")
                this.subscriptionState = result
                route()
            }
        })

        // Loading starts only after both observers are attached.
        viewModel.loadData()
    }

    /**
     * EasyPermissions calls this method again once request 1025 is granted, so the update resumes
     * with no code in onPermissionsGranted.
     */
    @AfterPermissionGranted(1025)
    private fun updateDictionaries() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            viewModel.startDictionaryUpdate(updateDgaFilePath)
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.need_permission),
                1025,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    private fun loadStartupData() {
        StartupLoader(global, globalPrefs, config)
            .execute(UseCaseParams())
    }

    /**
     * Trace: no token with an account opens main; no token, no account and a "production"
     * environment opens authorization; no token, no account and any other environment opens intro;
     * any non-null token opens main whatever the account state.
     */
    private fun route() {
        if (global.getToken() == null) {
            if (global.hasAccount()) {
                openMainScreen()
            } else {
                if (BuildEnvironment.environment() == "production") {
                    openAuthorizationScreen()
                } else {
                    openIntroScreen()
                }
            }
        } else {
            openMainScreen()
        }
    }

    /**
     * A television UI mode opens the TV intro; any other mode opens the mobile intro, which has
     * the same simple class name in another package.
     */
    private fun openIntroScreen() {
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            startActivity<IntroActivity>()
        } else {
            startActivity<com.alrelin.veepnnew.mobile.presentation.intro.IntroActivity>()
        }
        // Finishing removes the splash, so pressing Back on the next screen does not return here.
        finish()
    }

    /**
     * Uses the same TV-or-mobile check as openIntroScreen, choosing between the TV and mobile main
     * screens.
     */
    private fun openMainScreen() {
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            startActivity<MainActivityTv>()
        } else {
            startActivity<MainActivity>()
        }
        finish()
    }

    private fun openAuthorizationScreen() {
        startActivity<AuthorizationActivity>()
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * If storage permission is denied, the dictionary update is skipped, the failure toast is
     * shown and routing continues at once, without waiting for an account status.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Toast.makeText(
            this@SplashActivity,
            R.string.splash_data_update_failed,
            Toast.LENGTH_LONG
        ).show()
        route()
    }

    // Runs before the base activity is created; currently does nothing
    private fun beforeCreate() {
    }

    /**
     * Left empty because the annotation on updateDictionaries handles a successful grant.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

}
