package com.main.presentation

import app.analytics.events.BatteryOptimizationAnalytics
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleEventObserver
import app.device2.DeviceUtils
import app.dialog.DialogState
import app.dialog.DialogType
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.paddingExtraSmall
import app.theme4.Dimens.paddingMedium
import app.theme4.Dimens.paddingSmall
import app.theme4.Dimens.plateTopOffset
import kotlinx.coroutines.launch
import modifiers.gradientBackground
import app.paywall.PaywallViewModel
import com.ralvidor.connect.R
import theme.AppTheme
import app.constants.DefaultDialogModifier
import unnamed.BodyText
import unnamed.CaptionText
import unnamed.TimerText
import app.vpn.di.VpnViewModel

private fun reportBadInput(mainViewModel: MainViewModel) {
	mainViewModel.setFeedback("bad")
	mainViewModel.submitFeedback()
}

private fun ignoreFlag(flag: Boolean) = Unit

private fun readFlag(state: State<Boolean>): Boolean = state.value

private fun noop() = Unit

private fun readLongState(state: State<Long?>): Long? = state.value

private fun readLifecycleState(state: MutableState<Lifecycle.State>): Lifecycle.State = state.value

private fun writeLifecycleState(state: MutableState<Lifecycle.State>, value: Lifecycle.State) {
	state.value = value
}

@Composable
fun drawOfferPlate(
	theme: AppTheme = DefaultDialogModifier(),
	time: String = "00:00",
	modifier: Modifier = Modifier
) {
	Box(
		modifier = modifier.fillMaxWidth(),
		contentAlignment = Alignment.TopCenter
	) {
		Column(horizontalAlignment = Alignment.CenterHorizontally) {
			val backgroundColor = if (theme is DefaultDialogModifier) {
				colorResource(R.color.offer_plate_default)
			} else {
				colorResource(R.color.offer_plate)
			}
			// The top padding leaves room for the badge, which is drawn after this Column and so
			// sits over the plate's top edge.
			Row(
				modifier = Modifier
					.padding(top = plateTopOffset)
					.background(
						color = backgroundColor,
						shape = RoundedCornerShape(cornerRadius)
					)
					.padding(paddingMedium)
					.padding(horizontal = paddingSmall),
				verticalAlignment = Alignment.CenterVertically
			) {
				// Weight 1 gives the text all width left after the timer, so the timer is never
				// squeezed.
				BodyText(
					text = stringResource(R.string.limited_time_offer),
					color = colorResource(theme.textColor),
					modifier = Modifier
						.weight(1f)
						.padding(end = paddingSmall)
				)
				TimerText(
					text = time,
					color = colorResource(theme.textColor)
				)
			}
		}
		// Badge drawn over the top edge of the plate
		CaptionText(
			text = stringResource(R.string.limited_time_offer_badge),
			color = Color.White,
			modifier = Modifier
				.gradientBackground(theme.badgeBackground, RoundedCornerShape(cornerRadius))
				.padding(horizontal = paddingMedium, vertical = paddingExtraSmall)
		)
	}
}

@Composable
private fun drawOptionalOfferPlate(
	modifier: Modifier,
	isVisible: Boolean,
	theme: AppTheme,
	time: String,
	onClick: () -> Unit
) {
	// When hidden, nothing is composed, so the remembered interaction source is dropped too.
	if (isVisible) {
		// Remembered so the same source survives recomposition; indication = null removes the
		// press ripple.
		val interactionSource = remember { MutableInteractionSource() }
		drawOfferPlate(
			theme = theme,
			time = time,
			modifier = Modifier.clickable(
				interactionSource = interactionSource,
				indication = null,
				onClick = onClick
			)
		)
	}
}

private fun DisposableEffectScope.observeLifecycle(
	lifecycle: Lifecycle,
	paywallViewModel: PaywallViewModel,
	vpnViewModel: VpnViewModel,
	scope: LifecycleCoroutineScope,
	mainViewModel: MainViewModel,
	deviceUtils: DeviceUtils,
	context: Context,
	lifecycleState: MutableState<Lifecycle.State>,
	shouldCheckPermission: State<Boolean>
): DisposableEffectResult {
	val observer = LifecycleEventObserver { _, event ->
		handleLifecycleEvent(
			lifecycle,
			paywallViewModel,
			vpnViewModel,
			scope,
			mainViewModel,
			deviceUtils,
			context,
			lifecycleState,
			shouldCheckPermission,
			event
		)
	}
	lifecycle.addObserver(observer)
	// Removing the observer on dispose stops an old observer from firing again once the effect
	// restarts or leaves composition.
	return onDispose {
		lifecycle.removeObserver(observer)
	}
}

private fun handleLifecycleEvent(
	lifecycle: Lifecycle,
	paywallViewModel: PaywallViewModel,
	vpnViewModel: VpnViewModel,
	scope: LifecycleCoroutineScope,
	mainViewModel: MainViewModel,
	deviceUtils: DeviceUtils,
	context: Context,
	lifecycleState: MutableState<Lifecycle.State>,
	shouldCheckPermission: State<Boolean>,
	event: Lifecycle.Event
) {
	// Recorded for every event, including those the when below ignores, so the state always
	// matches the lifecycle at dispatch.
	writeLifecycleState(lifecycleState, lifecycle.currentState)

	when (event) {
		Lifecycle.Event.ON_START -> {
			paywallViewModel.clearPurchaseCache()
			vpnViewModel.miscService()
			vpnViewModel.loadData()

			// Launched without waiting, so the connection check below never waits for this logging
			// to finish.
			scope.launch {
				mainViewModel.logAppIsOpened()
			}

			if (mainViewModel.getIsConnected()) {
				mainViewModel.setIsLoading(false)
				val id = paywallViewModel.sessionId()
				val name = paywallViewModel.sessionName()
				// The success dialog needs both the session id and name to be non-null and
				// non-empty; otherwise the banner is closed directly.
				if (!id.isNullOrEmpty() && !name.isNullOrEmpty()) {
					mainViewModel.onPaymentUpdateSuccess()
					mainViewModel.showDialog(
						DialogState(
							showDialog = true,
							dialogType = DialogType.SUCCESSFUL_PAYMENT_UPDATE,
							ruleAccepted = { mainViewModel.closeBanner() }
						)
					)
					// Returning here skips the closeBanner call below; the banner then closes only
					// when the dialog's ruleAccepted runs.
					return
				}
				mainViewModel.closeBanner()
			}
		}

		Lifecycle.Event.ON_RESUME -> {
			mainViewModel.observeStatusUpdates()
			mainViewModel.updateCheck()
			mainViewModel.updateUserDeviceInfo()
			mainViewModel.getScannerStates()

			if (shouldCheckPermission.value) {
				// The flag is reset first and ends true only when the device check returns false;
				// that same result goes to analytics.
				mainViewModel.setIntentClickVpnPermission(false)
				val granted = deviceUtils.isNeedToRequestScannerPermission(context)
				if (!granted) {
					mainViewModel.setIntentClickVpnPermission(true)
				} else {
					mainViewModel.setIntentClickVpnPermission(false)
				}
				BatteryOptimizationAnalytics.trackBatteryOptimization(granted)
			}
		}

		Lifecycle.Event.ON_STOP -> {
			mainViewModel.stopLoop()
		}

		else -> {
		}
	}
}
