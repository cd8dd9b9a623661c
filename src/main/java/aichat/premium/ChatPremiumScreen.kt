/*
 * Shows the premium paywall and moves the user into chat once access is confirmed. The view model
 * owns all state as flows; the composable collects them, reacts to changes in keyed LaunchedEffect
 * blocks, and passes the price and a click handler to the stateless PremiumScreen. Clicks either
 * start a purchase from the hosting activity or, when isBillingAvailable is false, lead to a
 * create-account dialog or a support dialog. A successful payment refresh, or any of four shield
 * state types, clears the chat back stack and opens the chat route.
 */
package aichat.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import navgraph.AiChatNavigationContract as ChatRouteSource
import app.dialog.AppDialog
import app.dialog.ShowSnackbar as AppSnackbar
import app.dialog.DialogState
import app.dialog.DialogType
import app.network.NetworkUtils
import locals.LocalAppTheme
import app.locale.LocaleUtils.isSupported as isBillingAvailable
import app.settings2.findActivity
import app.settings2.reportScreenLoadTime
import app.settings2.screenOpenTimestamp as paywallOpenedAt
import app.ui.interactive.PremiumCardFeatureItem
import androidx.compose.runtime.remember
import billing.PriceProductsData
import auth2.RefreshResult
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme
import app.navigation2.FeatureNavigatorViewModel
import themes.DefaultAppTheme
import unnamed.BodyText
import unnamed.TitleText
import app.task.LocalAccountSource
import app.theme4.Dimens
import app.theme4.FullScreenLoader as LoadingAnimation
import app.theme4.UpdateSnackbar as SnackbarEffect
import app.theme4.SnackbarState
import app.ui.interactive.RectangularButton
import shieldstate.FallbackShieldState
import shieldstate.ScanSettingsShieldState
import shieldstate.ScanShieldState
import shieldstate.TalleVikShieldState
import webview.api.SupportDialogArgs
import app.config.isFlavor as isBuildFlavor
import app.res.ResourceIds

/**
 * Dependencies default to Koin. The two navigators are separate instances chosen by qualifier and
 * key: root opens the sign-up and support dialogs, and chat leaves the paywall for the chat route.
 */
@Composable
internal fun ChatPremiumScreen(
  viewModel: AiChatPremiumViewModel = koinViewModel(),
  rootNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
  chatNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("chat"), key = "chat"),
  accountSource: LocalAccountSource = koinInject(),
  chatSource: ChatRouteSource = koinInject(),
  supportArgs: SupportDialogArgs = koinInject(),
  networkUtils: NetworkUtils = koinInject(),
  theme: AppTheme = LocalAppTheme.current,
) {

  // Wrapping the property read in remember keeps the same flow instance collected across
  // recompositions, even if the property hands out a new one on each read.
  val userFlow = remember { viewModel.userFlow }.collectAsStateWithLifecycle()
  val snackbarState = viewModel.snackbarState.collectAsStateWithLifecycle()
  val progressState = viewModel.dialogState.collectAsStateWithLifecycle()
  // The null initial value means nothing is handled before the first event arrives, and the effect
  // at 110 returns early on null.
  val statusMessage = viewModel.getEvents().collectAsStateWithLifecycle(initialValue = null)
  val showProgress = viewModel.progressState.collectAsStateWithLifecycle()
  // Any value that is not PriceProductsData becomes null here, which leaves the literal fallback
  // price at 234 in use.
  val subscriptionState = viewModel.getPendingTariff()
  val shieldState = viewModel.subscriptionState.collectAsStateWithLifecycle()
  val context = LocalContext.current
  val navigationState = viewModel.getPaymentState()
  val lifecycle = LocalLifecycleOwner.current
  // The lifecycle state is a key of the timing effect, so that effect runs again when the screen
  // reaches RESUMED.
  val lifecycleState = lifecycle.lifecycle.currentStateAsState()

  val priceData = subscriptionState.value as? PriceProductsData
  val progress = showProgress.value

  val statusMessageValue = statusMessage.value
  val dialogState = progressState.value

  // Loading does nothing. Success hides the loader and navigates to chat with popUpTo(0)
  // inclusive, which empties the whole back stack so Back cannot return to the paywall. Failure
  // hides the loader and shows a generic error.
  LaunchedEffect(navigationState.value) {
    when (navigationState.value) {
      is RefreshResult.Loading -> {}
      is RefreshResult.Success -> {
        viewModel.hideProgress()
        chatNavigator.navigate(chatSource.chatProvider().route()) {
          popUpTo(0) {
            inclusive = true
          }
        }
      }
      is RefreshResult.Failure -> {
        viewModel.hideProgress()
        viewModel.showGenericError(context)
      }
    }
  }

  SnackbarEffect(snackbarState.value, viewModel)

  // Handles one-shot string events. For "try again", a retry is tracked and the purchase restarts
  // from the hosting activity; if the context has no activity, a snackbar is shown instead.
  LaunchedEffect(statusMessageValue, context) {
      statusMessageValue ?: return@LaunchedEffect
      when (statusMessageValue) {
        "try again" -> {
          viewModel.trackRetryClicked()
          val activity = context.findActivity()
          if (activity != null) {
            viewModel.onPurchaseClicked(activity)
          } else {
            viewModel.showSnackbar(
                SnackbarState(true, context.getString(ResourceIds.purchase_unavailable_error))
            )
          }
        }
        "contact us" -> {
          val activity = context.findActivity()
          if (activity != null) {
            viewModel.onPurchaseClicked(activity)
          }
        }
        else -> {}
      }
      // This runs after every non-null event, including strings that match no branch.
      viewModel.trySendEvent()
  }

  // The effect runs again whenever the shield state, the user, the formatted price or the
  // lifecycle state changes.
  LaunchedEffect(shieldState.value, userFlow.value, priceData?.formattedPrice, lifecycleState.value) {
    // Debug panel builds record how long it took until the price was shown
    if (isBuildFlavor("productionWithDebugPanel") &&
        lifecycleState.value.isAtLeast(Lifecycle.State.RESUMED) &&
        shieldState.value != null &&
        userFlow.value != null
    ) {
      // Resetting paywallOpenedAt to 0 makes the time get reported once per opening. For example,
      // opened at 10000 ms and price shown at 12500 ms reports 2.5 seconds.
      if (priceData?.formattedPrice != null && paywallOpenedAt != 0L) {
        reportScreenLoadTime((System.currentTimeMillis() - paywallOpenedAt) / 1000f)
        paywallOpenedAt = 0L
      }
    }
    val user = userFlow.value
    // A guest (a null user or the email "guest") returns here while isBillingAvailable is false,
    // so no navigation happens.
    if ((user == null || user.email == "guest") && !isBillingAvailable()) {
      return@LaunchedEffect
    }
    // These four shield state types send the user to chat with a cleared back stack; a null state
    // or any other type keeps the paywall.
    when (shieldState.value) {
      is ScanSettingsShieldState, is TalleVikShieldState, is ScanShieldState, is FallbackShieldState -> {
        viewModel.hideProgress()
        chatNavigator.navigate(chatSource.chatProvider().route()) {
          popUpTo(0) {
            inclusive = true
          }
        }
      }
      else -> {}
    }
  }

  // With no network, a snackbar is shown and nothing else happens. When isBillingAvailable is
  // false at click time, only the tracking call runs.
  fun handlePurchaseClick() {
    viewModel.trackPremiumClicked()
    if (!networkUtils.isNetworkAvailable()) {
      viewModel.showSnackbar(
          SnackbarState(true, context.getString(ResourceIds.no_internet_connection))
      )
      return
    }

    if (isBillingAvailable()) {
      val activity = context.findActivity()
      if (activity != null) {
        viewModel.onPurchaseClicked(activity)
      } else {
        viewModel.showSnackbar(
            SnackbarState(true, context.getString(ResourceIds.purchase_unavailable_error))
        )
      }
    }
  }

  // The dialog is hidden before navigating so it does not stay on screen over the sign-up route.
  fun openCreateAccountRoute() {
    viewModel.trackCreateAccountClicked()
    viewModel.hideDialog()
    rootNavigator.navigate(accountSource.signUpDialog("CREATE_ACCOUNT_DIALOG").route())
  }

  fun dismissCreateAccountDialog() {
    viewModel.trackCreateAccountPopupClosed()
    viewModel.hideDialog()
  }

  // This is the click handler when isBillingAvailable is false. Guests get the create-account
  // dialog, whose two actions are the functions above. Signed-in users open the support dialog
  // with FAQ and close button when online, or see a snackbar when offline.
  fun handleContinueClick() {
    val currentUser = userFlow.value
    val isGuest = currentUser == null || currentUser.email == "guest"
    if (isGuest) {
      viewModel.trackCreateAccountPopupShown()
      viewModel.showDialog(
          DialogState(
              show = true,
              dialogType = DialogType.CREATE_ACCOUNT,
              onPositiveAction = ::openCreateAccountRoute,
              onDismissAction = ::dismissCreateAccountDialog
          )
      )
      return
    }

    if (networkUtils.isNetworkAvailable()) {
      rootNavigator.navigate(
          supportArgs.create(
            title = context.getString(ResourceIds.support_title),
            description = context.getString(ResourceIds.support_request_description),
            showFaq = true,
            showClose = true
          ).route()
      )
    } else {
      viewModel.showSnackbar(
          SnackbarState(true, context.getString(ResourceIds.no_internet_connection))
      )
    }
  }

  // The hideProgress calls in the effects above are what clear this loader.
  if (progress) {
    LoadingAnimation()
  }

  AppDialog(dialogState)

  // This literal is shown until a PriceProductsData with a formatted price arrives.
  val price = priceData?.formattedPrice ?: "$49.99"

  PremiumScreen(
      theme = theme,
      price = price,
      onClick = if (isBillingAvailable()) ::handlePurchaseClick else ::handleContinueClick,
  )

  AppSnackbar(snackbarState.value, theme)
}

/**
 * Stateless rendering with a default for every parameter, so it can be composed with no arguments.
 * It shows the title, six benefits, the price line and one button.
 */
@Composable
fun PremiumScreen(
  theme: AppTheme = DefaultAppTheme(),
  price: String = "",
  onClick: () -> Unit = {},
) {
  Column(
      modifier = Modifier
          .fillMaxSize()
          .background(colorResource(theme.backgroundColor))
          .systemBarsPadding()
          .padding(
              start = Dimens.defaultPadding,
              top = Dimens.topPadding,
              end = Dimens.defaultPadding,
              bottom = Dimens.bottomPadding,
          ),
      horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    TitleText(
        text = stringResource(ResourceIds.premium_title),
        color = colorResource(theme.titleColor),
        textAlign = TextAlign.Center,
    )
    Spacer(Modifier.height(Dimens.defaultPadding))
    val benefits = listOf(
        ResourceIds.premium_benefit_1,
        ResourceIds.premium_benefit_2,
        ResourceIds.premium_benefit_3,
        ResourceIds.premium_benefit_4,
        ResourceIds.premium_benefit_5,
        ResourceIds.premium_benefit_6,
    )
    // The last argument is true for every item but the final one. With six items lastIndex is 5,
    // so indices 0 to 4 pass true and index 5 passes false.
    benefits.forEachIndexed { index, benefit ->
      PremiumCardFeatureItem(benefit, theme.checkedIcon(), theme.accentColor, theme.textPrimaryColor, index < benefits.lastIndex)
    }
    // The weighted spacer takes all the remaining height, which pushes the price line and the
    // button to the bottom.
    Spacer(Modifier.weight(1f))
    // The price string, either fetched or the fallback, is inserted into the format resource.
    BodyText(
        text = stringResource(ResourceIds.premium_price_format, price),
        color = colorResource(theme.textSecondaryColor),
        textAlign = TextAlign.Center,
    )
    Spacer(Modifier.height(Dimens.buttonSpacing))
    RectangularButton(
        stringResource(ResourceIds.premium_button),
        theme,
        clickAction = onClick,
    )
  }
}
