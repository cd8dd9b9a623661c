/*
 * Draws a one-row subscription banner whose message, button label, paddings and button font are
 * chosen from the given SubscriptionStateUi. A single when over the state fills a set of local
 * variables. The Row then reads them to draw either a highlighted trial text or a plain caption,
 * followed by a button that hands the same state back to buttonAction. The shown-event callback
 * fires through LaunchedEffect before the visibility check, so it also fires for states that
 * render nothing.
 */
package com.main.presentation

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.compose.view.bannerButtonShape
import app.res.ResourceIds
import app.settings2.formatRemainingTime
import app.theme4.Dimens
import m3.t_2
import subscription.SubscriptionStateUi
import theme.AppTheme
import unnamed.buttonSemiBoldText
import unnamed.captionRegularText
import unnamed.complexTrialText

@SuppressLint("ResourceAsColor")
@Composable
fun SubscriptionStateBanner(state : SubscriptionStateUi, modifier: Modifier = Modifier, theme : AppTheme, buttonAction: (SubscriptionStateUi) -> Unit, sendBannerShownEvent : (state : SubscriptionStateUi) -> Unit) {
    val context = LocalContext.current
    // The language code of the first configured locale; only the canceled branch reads it, to pick
    // the button font.
    val language = context.resources.configuration.locales[0].language
    // Declared without a value, so each when branch must assign it exactly once to satisfy
    // Kotlin's definite assignment; a new branch has to set it too.
    val isSubscriptionTextComplex: Boolean

    val fonts = t_2.a

    // These defaults only survive in the else branch, where the banner is hidden, so their values
    // are never drawn.
    var remainingTime = ""
    var text = ""
    var buttonText = ""
    // Every branch that shows the banner overwrites this font, so fonts.a() never reaches the
    // button.
    var fontText = fonts.a()
    var shouldShowBanner = true
    var textPaddingH = 0.dp
    var textPaddingV = 0.dp
    var buttonPaddingHIntoBtn = 0.dp
    var buttonPaddingVIntoBtn = 0.dp

    // Keyed on state, this runs on first composition and again whenever state changes by equality,
    // not on every recomposition.
    LaunchedEffect(state) { sendBannerShownEvent(state) }

    when (state) {
        is SubscriptionStateUi.TrialWithRemainingTime -> {
            isSubscriptionTextComplex = true
            // Only the trial branch fills remainingTime; it is passed as the sentence, while text
            // becomes the highlighted part.
            remainingTime = formatRemainingTime(context, state.endTime)
            text = stringResource(ResourceIds.trialBannerText)
            buttonText = stringResource(ResourceIds.trialBannerButton)
            textPaddingH = Dimens.getHorizontalPadding()
            textPaddingV = Dimens.getTextVerticalPadding()
            buttonPaddingHIntoBtn = Dimens.getTrialButtonPadding()
            buttonPaddingVIntoBtn = Dimens.getTrialButtonPadding()
            fontText = fonts.b()
        }

        is SubscriptionStateUi.Expired, is SubscriptionStateUi.Error -> {
            isSubscriptionTextComplex = false
            text = stringResource(ResourceIds.expiredBannerText)
            buttonText = stringResource(ResourceIds.expiredBannerButton)
            textPaddingH = Dimens.getTextHorizontalPadding()
            textPaddingV = Dimens.getTextVerticalPadding()
            buttonPaddingHIntoBtn = Dimens.getButtonHorizontalPadding()
            buttonPaddingVIntoBtn = Dimens.getButtonVerticalPadding()
            fontText = fonts.b()
        }

        is SubscriptionStateUi.Canceled, is SubscriptionStateUi.CanceledButInDuration -> {
            isSubscriptionTextComplex = false
            text = stringResource(ResourceIds.canceledBannerText)
            buttonText = stringResource(ResourceIds.canceledBannerButton)
            textPaddingH = Dimens.getTextHorizontalPadding()
            textPaddingV = Dimens.getTextVerticalPadding()
            buttonPaddingHIntoBtn = Dimens.getDp72()
            buttonPaddingVIntoBtn = Dimens.getButtonVerticalPadding()
            // The comparison ignores case, so "EN" also selects fonts.e(); every other language
            // falls back to fonts.b().
            if (language.equals("en", true)) fontText = fonts.e()
            else fontText = fonts.b()
        }
        is SubscriptionStateUi.Reconnect -> {
            isSubscriptionTextComplex = false
            text = stringResource(ResourceIds.reconnectBannerText)
            buttonText = stringResource(ResourceIds.reconnectBannerButton)
            textPaddingH = Dimens.getTextHorizontalPadding()
            textPaddingV = Dimens.getTextVerticalPadding()
            buttonPaddingHIntoBtn = Dimens.getButtonHorizontalPadding()
            buttonPaddingVIntoBtn = Dimens.getButtonVerticalPadding()
            fontText = fonts.b()
        }
        is SubscriptionStateUi.TrialFinishedCameFromBundle, is SubscriptionStateUi.TrialFinished -> {
            isSubscriptionTextComplex = false
            text = stringResource(ResourceIds.trialFinishedBannerText)
            // Both trial-finished states reuse the expired button label, with their own banner
            // text.
            buttonText = stringResource(ResourceIds.expiredBannerButton)
            textPaddingH = Dimens.getTextHorizontalPadding()
            textPaddingV = Dimens.getTextVerticalPadding()
            buttonPaddingHIntoBtn = Dimens.getButtonHorizontalPadding()
            buttonPaddingVIntoBtn = Dimens.getButtonVerticalPadding()
            fontText = fonts.b()

        }
        else -> {
            isSubscriptionTextComplex = false
            // Any state not listed above, for example one added to SubscriptionStateUi later,
            // falls here and renders nothing. The shown event has still been sent by then.
            shouldShowBanner = false
        }
    }


    if(shouldShowBanner)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only TrialWithRemainingTime sets this flag, so every other visible state draws the
        // caption path.
        if (isSubscriptionTextComplex)
            complexTrialText(
                sentence = remainingTime,
                color = theme.bannerTextColor(),
                importantStringColor = theme.bannerTextColor(),
                importantString = text,
                modifier = Modifier
                    .padding(horizontal = textPaddingH, vertical = textPaddingV)
                    )
        else captionRegularText(text,
            color = colorResource(theme.bannerTextColor()),
            modifier = Modifier.padding(horizontal = textPaddingH, vertical = textPaddingV),
            lineHeight = Dimens.getDp40()
        )

        // The weighted spacer takes all the free width, pushing the button to the row's end while
        // the text stays at the start.
        Spacer(Modifier.weight(1f))

        Button(
            onClick = {buttonAction(state)},
            modifier = Modifier.padding(end = Dimens.getHorizontalPadding()),
            shape = bannerButtonShape(),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(theme.buttonBackgroundColor())),
            contentPadding = PaddingValues(horizontal = buttonPaddingHIntoBtn, vertical = buttonPaddingVIntoBtn),
        ) {
            // maxLines = 1 keeps the label on one line whatever the per-state content padding.
            buttonSemiBoldText(text = buttonText, color = colorResource(theme.buttonTextColor()), maxLines = 1, fontFamily = fontText, modifier = Modifier)
        }

    }
}
