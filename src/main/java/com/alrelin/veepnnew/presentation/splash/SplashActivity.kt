/*
 * A launch screen that starts analytics, initializes the session, can import dictionary data from
 * a path in the launching intent, and then opens the intro or main screen. onCreate sets this up
 * in order: locale, view models, session, observers, the optional dictionary import, then two
 * background analytics jobs. Moving on is driven by the shared subscription-state observer, or by
 * a storage-permission denial. Permission results pass through EasyPermissions, which calls the
 * annotated import method again once access is granted.
 */
package com.alrelin.veepnnew.presentation.splash

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.amplitude.api.Amplitude
import com.alrelin.veepnnew.ViewModelApplication
import com.alrelin.veepnnew.domain.analytics.Analytics
import com.alrelin.veepnnew.domain.analytics.RemovelogIn
import com.alrelin.veepnnew.domain.analytics.RemovelogOut
import com.alrelin.veepnnew.domain.global.gateways.AccountGateway
import com.alrelin.veepnnew.domain.global.gateways.AnalyticGateway
import com.alrelin.veepnnew.domain.global.gateways.DeviceInfoGateway
import token.TokenGateway
import errors.ErrorDispatcher
import com.alrelin.veepnnew.domain.global.managers.RateUsRepositoryStore
import com.alrelin.veepnnew.domain.global.models.ConnectionState
import com.alrelin.veepnnew.domain.global.usecase.DefaultHandler
import com.alrelin.veepnnew.domain.global.usecase.handle
import com.alrelin.veepnnew.domain.session.InitSession
import com.alrelin.veepnnew.presentation.NavigationViewModel
import com.alrelin.veepnnew.presentation.global.base.BaseActivity
import com.alrelin.veepnnew.presentation.intro.IntroActivity
import com.alrelin.veepnnew.presentation.main.MainActivity
import com.ralvidor.connect.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.util.Locale

class SplashActivity : BaseActivity(), KoinComponent, EasyPermissions.PermissionCallbacks {

    companion object {
        const val RC_READ_EXTERNAL_STORAGE = 1025
    }

    private val errorDispatcher: ErrorDispatcher by inject()
    private val accountGateway: AccountGateway by inject()
    private val tokenGateway: TokenGateway by inject()
    private val analyticGateway: AnalyticGateway by inject()
    private val rateUsRepositoryStore: RateUsRepositoryStore by inject()
    private val deviceInfoGateway: DeviceInfoGateway by inject()
    private lateinit var viewModel: SplashViewModel

    override fun setTheme(resid: Int) {
        super.setTheme(resid)
    }
    protected val viewModelProviders: com.alrelin.veepnnew.presentation.global.base.view_model.ViewModelProviders by inject()

    /**
     * Assigned only when the launching intent has a data URI with an encoded path. Reading it
     * before that throws UninitializedPropertyAccessException, so updateDictionaries may only run
     * after the assignment.
     */
    private lateinit var updateDgaFilePath: String
    protected lateinit var viewModelGlobal: NavigationViewModel
    /**
     * Keeps the latest non-null state delivered by the shared subscription observer.
     */
    private var subscriptionState: ConnectionState? = null
    private val analytics: Analytics by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the default locale is already applied when the base
        // activity's creation runs.
        applyDefaultLocale()
        super.onCreate(savedInstanceState)
        Log.d(tag, "onCreate")

        Amplitude.getInstance().initialize(this, getString(R.string.key_amplituda)).enableForegroundTracking(application)
        // This view model comes from this activity's lifecycle provider. viewModelGlobal comes
        // from the injected provider, keyed with the application object rather than this activity.
        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
        viewModelGlobal = viewModelProviders.get(
                application as ViewModelApplication,
                NavigationViewModel::class.java
        )
        initSession()
        observeViewModel()
        // The dictionary import happens only if the intent carries a data URI. For a URI whose
        // path is /files/dga.dat, that encoded path is stored and the update begins.
        intent?.data?.encodedPath?.let {
            updateDgaFilePath = it
            updateDictionaries()
        }
        analytics.logAppOpen()
        // Both analytics use cases run on GlobalScope, independent of this activity's lifecycle.
        // Their results are only logged.
        GlobalScope.launch {
            RemovelogOut(analyticGateway).executeAsync(DefaultHandler())
                    .await().also { resultDomain ->
                        handle(resultDomain,
                                onSuccess = {
                                    Log.d(tag, "onSuccess")
                                },
                                onError = {
                                    Log.d(tag, "onError")
                                }
                        )
                    }
        }
        GlobalScope.launch {
            RemovelogIn(analyticGateway).executeAsync(DefaultHandler())
                    .await().also { resultDomain ->
                        handle(resultDomain,
                                onSuccess = {
                                    Log.d(tag, "onSuccess")
                                },
                                onError = {
                                    Log.d(tag, "onError")
                                }
                        )
                    }
        }
    }

    private fun initSession() {
        InitSession(accountGateway, rateUsRepositoryStore, deviceInfoGateway).execute(DefaultHandler())
    }

    // Invoked again by EasyPermissions once the storage permission is granted
    @AfterPermissionGranted(RC_READ_EXTERNAL_STORAGE)
    private fun updateDictionaries() {
        // If the permission is already held, the import starts at once. Otherwise the request
        // dialog appears, and on grant EasyPermissions calls this method again, which then takes
        // this branch.
        if (EasyPermissions.hasPermissions(this, READ_EXTERNAL_STORAGE)) {
            viewModel.updateDictionaries(updateDgaFilePath)
        } else {
            EasyPermissions
                    .requestPermissions(
                            this,
                            getString(R.string.need_permission),
                            RC_READ_EXTERNAL_STORAGE,
                            READ_EXTERNAL_STORAGE
                    )
        }
    }

    /**
     * A denial skips the import but still goes on to the next screen, so the splash is not left
     * open.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        Toast.makeText(this, R.string.splash_data_update_failed, LENGTH_LONG).show()
        navigateNext()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        // stub
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls the callbacks above or the
        // annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun observeViewModel() {
        // True shows the success toast and false the failure toast. A null update is ignored.
        viewModel.updateResult().observe(this, Observer { update ->
            update?.also {
                val text = if (it) {
                    R.string.splash_data_succesfully_updated
                } else {
                    R.string.splash_data_update_failed
                }
                Toast.makeText(this, text, LENGTH_LONG).show()
            }
        })
        // Every non-null subscription state calls navigateNext, so the first state that arrives
        // moves the user off this screen.
        viewModelGlobal.subscriptionState().observe(this, Observer {
            it?.let {
                Log.i(tag, "subscriptionState $it")
                subscriptionState = it

                navigateNext()
            }
        })
        // Called after both observers are attached.
        viewModel.start()
    }


    private fun navigateNext() {
        // With no account, the user goes to main if the intro was already shown and to the intro
        // otherwise. With an account, it is refreshed first and then main opens.
        if (accountGateway.getAccount() == null) {
            if (accountGateway.isIntroShown()) {
                navigateToMain()
            } else {
                navigateToIntro()
            }
        } else {
            viewModelGlobal.refreshAccount()
            navigateToMain()
        }
    }

    private fun navigateToIntro() {
        org.a.a.d.a_2.b(this, IntroActivity::class.java, arrayOf())
        // finish() closes the splash so pressing Back from the next screen does not return to it.
        finish()
    }

    private fun navigateToMain() {
        org.a.a.d.a_2.b(this, MainActivity::class.java, arrayOf())
        finish()
    }

    private fun applyDefaultLocale() {
        setLocale(Locale.getDefault())
    }
}
