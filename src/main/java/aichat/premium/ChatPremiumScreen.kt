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
import bv.ChatRouteSource
import app.dialog.AppDialog
import app.dialog.AppSnackbar
import app.dialog.DialogState
import app.dialog.DialogType
import app.network.NetworkUtils
import locals.LocalAppTheme
import app.locale.isBillingAvailable
import app.settings2.findActivity
import app.settings2.paywallLoadSeconds
import app.settings2.paywallOpenedAt
import app.compose.list.PremiumFeatures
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
import app.theme4.LoadingAnimation
import app.theme4.SnackbarEffect
import app.theme4.SnackbarState
import app.ui.interactive.PrimaryButton
import y10.FallbackShieldState
import y10.LoadingShieldState
import y10.ScanShieldState
import y10.TalleVikShieldState
import z10.SupportDialogArgs
import app.config.isBuildFlavor
import app.res.ResourceIds

@Composable
fun ChatPremiumScreen(
  viewModel: AiChatPremiumViewModel = koinViewModel(),
  rootNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
  chatNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("chat"), key = "chat"),
  accountSource: LocalAccountSource = koinInject(),
  chatSource: ChatRouteSource = koinInject(),
  supportArgs: SupportDialogArgs = koinInject(),
  networkUtils: NetworkUtils = koinInject(),
  theme: AppTheme = LocalAppTheme.current,
) {

  val userFlow = viewModel.userFlow.collectAsStateWithLifecycle()
  val snackbarState = viewModel.snackbarState.collectAsStateWithLifecycle()
  val progressState = viewModel.dialogState.collectAsStateWithLifecycle()
  val statusMessage = viewModel.statusMessage.collectAsStateWithLifecycle(initialValue = null)
  val showProgress = viewModel.progressState.collectAsStateWithLifecycle()
  val subscriptionState = viewModel.subscriptionState
  val purchaseStatus = viewModel.purchaseStatus.collectAsStateWithLifecycle(initialValue = null)
  val shieldState = viewModel.shieldState.collectAsStateWithLifecycle(initialValue = null)
  val context = LocalContext.current
  val navigationState = viewModel.navigationState
  val lifecycle = LocalLifecycleOwner.current
  val lifecycleState = lifecycle.lifecycle.currentStateAsState()

  val priceData = subscriptionState.value
  val progress = showProgress.value

  val statusMessageValue = statusMessage.value
  val dialogState = progressState.value

  // Keyed on the result, so each new refresh result is handled once. Loading leaves the progress
  // indicator as it is.
  LaunchedEffect(navigationState.value) {
    when (navigationState.value) {
      is RefreshResult.Loading -> {}
      is RefreshResult.Success -> {
        viewModel.hideProgress()
        chatNavigator.navigateWithOptions(
            route = chatSource.getDestination().route(),
        ) {
          // Popping up to 0 inclusive clears the whole back stack, so Back cannot return to the
          // paywall.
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

  LaunchedEffect(statusMessageValue, context) {
      // A null message means nothing is pending. Any non-null message, even one matched by no
      // branch, reaches trySendEvent below.
      statusMessageValue ?: return@LaunchedEffect
      when (statusMessageValue) {
        "try again" -> {
          viewModel.trackRetryClicked()
          // Billing needs an Activity. Without one, the user gets a snackbar instead of the
          // purchase flow.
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
          // With no Activity, "contact us" does nothing apart from the event sent below.
          if (activity != null) {
            viewModel.launchPurchaseFlow(activity)
          }
        }
        else -> {}
      }
      viewModel.trySendEvent()
  }

  LaunchedEffect(purchaseStatus.value) {
    // Status 1 shows the loader and 2 or 3 hide it. Any other value, including the initial null,
    // leaves the loader unchanged.
    when (purchaseStatus.value) {
      1 -> {
        viewModel.showLoading()
      }
      2, 3 -> {
        viewModel.hideProgress()
      }
      else -> {}
    }
  }

  // Reruns whenever the shield state, user, loaded price or lifecycle state changes. The timing
  // block only runs once the screen is resumed and both flows have emitted.
  LaunchedEffect(shieldState.value, userFlow.value, priceData?.formattedPrice, lifecycleState.value) {
    // Debug panel builds record how long it took until the price was shown
    if (isBuildFlavor("productionWithDebugPanel") &&
        lifecycleState.value.isAtLeast(Lifecycle.State.RESUMED) &&
        shieldState.value != null &&
        userFlow.value != null
    ) {
      // A zero paywallOpenedAt means the load time was already recorded, so it is measured once
      // per opening. Example: opened at 10000 ms and price shown at 12500 ms gives 2.5 seconds.
      if (subscriptionState.value?.formattedPrice != null && paywallOpenedAt != 0L) {
        paywallLoadSeconds = (System.currentTimeMillis() - paywallOpenedAt) / 1000f
        paywallOpenedAt = 0L
      }
    }
    val user = userFlow.value
    // A guest, or a user not yet loaded, stays on this screen while billing is unavailable,
    // whatever the shield state.
    if ((user == null || user.email == "guest") && !isBillingAvailable()) {
      return@LaunchedEffect
    }
    // Any of these four shield states leaves the paywall for the chat destination. Other states,
    // including null, keep the user here.
    when (shieldState.value) {
      is LoadingShieldState, is TalleVikShieldState, is ScanShieldState, is FallbackShieldState -> {
        viewModel.hideProgress()
        chatNavigator.navigateWithOptions(
            route = chatSource.getDestination().route(),
        ) {
          popUpTo(0) {
            inclusive = true
          }
        }
      }
      else -> {}
    }
  }

  fun handlePurchaseClick() {
    viewModel.trackPremiumClicked()
    // The click is tracked before the connectivity check, so offline taps are counted too.
    if (!networkUtils.isOnline()) {
      viewModel.showSnackbar(
          SnackbarState(true, context.getString(ResourceIds.no_internet_connection))
      )
      return
    }

    // When billing is unavailable, the click is only tracked and nothing else happens.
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

  fun openCreateAccountRoute() {
    // Both dialog flags are cleared before navigating, so the dialog is not shown again on return.
    viewModel.hideCreateAccountDialog()
    viewModel.hideDialog()
    rootNavigator.navigate(
        route = accountSource.route("CREATE_ACCOUNT_DIALOG").route()
    )
  }

  fun dismissCreateAccountDialog() {
    viewModel.hideCreateAccountPopup()
    viewModel.hideDialog()
  }

  fun handleContinueClick() {
    val currentUser = userFlow.value
    val isGuest = currentUser == null || currentUser.email == "guest"
    if (isGuest) {
      viewModel.showCreateAccountDialog()
      viewModel.showDialog(
          DialogState(
              isShow = true,
              dialogEnum = DialogType.CREATE_ACCOUNT,
              onPositiveClick = ::openCreateAccountRoute,
              onNegativeClick = ::dismissCreateAccountDialog
          )
      )
      return
    }

    if (networkUtils.isOnline()) {
      rootNavigator.navigate(
          route = supportArgs.create(
            title = context.getString(ResourceIds.support_request_title),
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

  if (progress) {
    LoadingAnimation()
  }

  AppDialog(dialogState)

  // This fallback price is shown until the subscription state provides a formatted price.
  val price = subscriptionState.value?.formattedPrice ?: "$49.99"

  // The handler is picked at each composition: purchase when billing is available, otherwise the
  // account or support path.
  PremiumScreen(
      theme = theme,
      price = price,
      onClick = if (isBillingAvailable()) ::handlePurchaseClick else ::handleContinueClick,
  )

  AppSnackbar(snackbarState.value, theme)
}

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
    PremiumFeatures(
        theme,
        theme.accentColor,
        ResourceIds.premium_benefit_1,
        ResourceIds.premium_benefit_2,
        ResourceIds.premium_benefit_3,
        ResourceIds.premium_benefit_4,
        ResourceIds.premium_benefit_5,
        ResourceIds.premium_benefit_6,
    )
    // The weighted spacer takes the leftover height, pinning the price and button to the bottom.
    Spacer(Modifier.weight(1f))
    BodyText(
        text = stringResource(ResourceIds.premium_price_format, price),
        color = colorResource(theme.priceTextColor),
        textAlign = TextAlign.Center,
    )
    Spacer(Modifier.height(Dimens.buttonSpacing))
    PrimaryButton(
        stringResource(ResourceIds.premium_button),
        theme,
        onClick = onClick,
    )
  }
}
