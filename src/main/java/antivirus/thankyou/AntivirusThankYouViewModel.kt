/*
 * Backs the antivirus thank-you screen. It logs a screen-shown event when created, exposes the
 * shield subscription, user and device slot as state flows started eagerly in viewModelScope, and
 * runs a licence check on request. checkLicence shows progress, takes the first subscription the
 * gateway emits and passes it to the licence interactor. Once that result is awaited, it hides
 * progress and publishes Continue or Failure through state. The remaining methods only send
 * analytics events.
 */
package antivirus.thankyou

import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider
import app.base.BaseViewModel
import app.error.onSuccessOrFailure
import app.user2.UserGateway
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import shield.licence.GetShieldLicenceInteractor
import shield.ShieldSubscriptionGateway

class AntivirusThankYouViewModel(
  private val shieldSubscriptionGateway: ShieldSubscriptionGateway,
  private val getShieldLicenceInteractor: GetShieldLicenceInteractor,
  private val userGateway: UserGateway,
) : BaseViewModel() {

  /**
   * Starts as Idle; only checkLicence replaces it, with Continue or Failure.
   */
  private val mutableState: MutableStateFlow<ThankYouState> = MutableStateFlow(ThankYouState.Idle)
  val state: StateFlow<ThankYouState>
    get() = mutableState

  /**
   * This is a getter, so each read calls stateIn again and returns a new flow that starts at null.
   */
  val subscriptionState
    get() = shieldSubscriptionGateway.observeShieldSubscription()
      .stateIn(viewModelScope, SharingStarted.Eagerly, null)

  /**
   * Built once and shared by all readers; null until the user flow emits.
   */
  val userState = userGateway.user.stateIn(viewModelScope, SharingStarted.Eagerly, null)

  /** The plan's device slot; null until the shield store holds one. */
  val slotInfo = shieldSubscriptionGateway.observeSlot().stateIn(viewModelScope, SharingStarted.Eagerly, null)

  init {
    trackScreenShown()
  }

  fun checkLicence() {
    showProgress()
    viewModelScope.launch {
      // Only the first value is used. With none, the progress is hidden and the coroutine ends
      // without changing state.
      val subscription =
        shieldSubscriptionGateway.observeShieldSubscription().firstOrNull() ?: return@launch hideProgress()
      // On failure, the message of the first element of the failure list becomes the Failure text;
      // progress is hidden in both branches before the state changes.
      getShieldLicenceInteractor.execute(GetShieldLicenceInteractor.Request(subscription))
        .await()
        .onSuccessOrFailure(
          { hideProgress(); mutableState.value = ThankYouState.Continue },
          { fail -> hideProgress(); mutableState.value = ThankYouState.Failure(fail[0].message) }
        )
    }
  }

  /*
      Analytics
   */
  fun onTalleVikContinueClicked() {
    // The same click is sent to two analytics providers under different event names.
    themeRepository.analytics().trackEvent("Take slot continue button clicked", AnalyticsProvider.AMPLITUDE)
    themeRepository.analytics().trackEvent("antivirus_thank_you_screen_continue_clicked", AnalyticsProvider.KINESIS)
  }

  fun onManageDevicesClicked() {
    themeRepository.analytics().trackEvent("Manage all your devices button clicked", AnalyticsProvider.AMPLITUDE)
  }

  fun trackScreenShown() = themeRepository.analytics().trackEvent("antivirus_thank_you_screen_shown", AnalyticsProvider.KINESIS)

  fun trackOutOfSlotsShown() =
    themeRepository.analytics().trackEvent("Out of antivirus slots pop-up shown", AnalyticsProvider.AMPLITUDE)
}
