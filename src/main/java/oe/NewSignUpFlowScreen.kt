/*
 * Shows a full-screen sign-up offer. It builds a remembered close action and a remembered
 * create-account action, picks a theme and a compact flag once, and passes plain values to
 * NewSignUpFlowScreenInternal. That composable holds no state. It lays out a header, a card
 * backdrop, an illustration, a description, a row of platform icons, a hint and a button with
 * ConstraintLayout. PlatformImage draws each platform icon on a round themed backing.
 */
package oe

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.navigation2.FeatureNavigatorViewModel
import app.device2.DeviceUtils
import app.device2.ScreenType
import app.ui.interactive.RegularButton
import unnamed.BodyText
import unnamed.SubtitleText
import unnamed.TitleText
import app.res.ResourceIds
import app.theme4.Dimens
import theme.AppTheme
import locals.AppLocals
import app.task.LocalAccountSource
import com.main.presentation.MainViewModel
import themes.CustomAppTheme
import themes.DefaultAppTheme

/**
 * Each dependency defaults to a Koin lookup, so a caller can pass its own instance instead. The
 * navigator is the view model registered under the qualifier "root".
 */
@Composable
fun NewSignUpFlowScreen(
    localAccountSource: LocalAccountSource = koinInject(),
    deviceUtils: DeviceUtils = koinInject(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    theme: AppTheme = AppLocals.theme.current,
    mainViewModel: MainViewModel = koinViewModel(),
) {
    // The lambda is remembered without keys, so it keeps the view model and navigator from the
    // first composition even if later recompositions pass different ones.
    val closeAction: () -> Unit = remember {
        {
            // The close is recorded before the navigator is called, so tracking happens first.
            mainViewModel.trackSignUpBannerClosed()
            navigator.canNavigate()
        }
    }

    // The view model records the tap first, then the route is the sign-up screen's, opened from
    // the offer "NEW_SIGN_UP_FULLSCREEN".
    val createAccountAction: () -> Unit = remember {
        {
            mainViewModel.trackSignUpBannerClicked()
            navigator.navigate(
                localAccountSource.signUpDialog("NEW_SIGN_UP_FULLSCREEN").route()
            )
        }
    }

    // The screen type is read once and never written back, so a change in window size after the
    // first composition does not switch the illustration while this state is remembered.
    val isCompact = remember { mutableStateOf(deviceUtils.getScreenType() == ScreenType.COMPACT) }

    // This screen shows the dark theme (CustomAppTheme) with the default theme instead
    val resolvedTheme = remember {
        // The remember has no keys and reads no Compose state. The mapping therefore runs once: a
        // CustomAppTheme becomes a new DefaultAppTheme, and any other theme passes through
        // unchanged.
        derivedStateOf {
            when (theme) {
                is CustomAppTheme -> DefaultAppTheme()

                else -> theme
            }
        }
    }

    // Only plain values and lambdas go down, so the internal layout can be composed on its own
    // with any theme and flag.
    NewSignUpFlowScreenInternal(
        theme = resolvedTheme.value,
        isCompact = isCompact.value,
        closeAction = closeAction,
        createAccountAction = createAccountAction
    )
}


/**
 * The layout forms two groups. The header, illustration, description and platform row flow
 * downward from the top, and the hint and button stack upward from the bottom. No constraint ties
 * the two groups together.
 */
@Composable
fun NewSignUpFlowScreenInternal(
    theme: AppTheme,
    isCompact: Boolean,
    closeAction: () -> Unit,
    createAccountAction: () -> Unit,
) {
    // systemBarsPadding keeps all children clear of the status and navigation bars, while the
    // background colour still fills behind them.
    ConstraintLayout(
        modifier = Modifier.fillMaxSize()
            .background(colorResource(id = theme.backgroundColor()))
            .systemBarsPadding()
    ) {
        val (closeIconRef, buttonRef, titleRef, subtitleRef, imageRef, cardRef, descriptionRef, platformsRef, hintRef) =
            createRefs()

        // The card is declared first so it draws beneath every later sibling. It has no content
        // and acts only as a backdrop.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .background(
                    colorResource(id = theme.cardBackgroundColor()),
                    RoundedCornerShape(Dimens.cardCornerRadius)
                )
                .constrainAs(cardRef) {
                    // The card's top sits cardTopMargin below the illustration's top, so the image
                    // overlaps the card's upper edge.
                    top.linkTo(imageRef.top, Dimens.cardTopMargin)
                    start.linkTo(parent.start, Dimens.horizontalPadding)
                    end.linkTo(parent.end, Dimens.horizontalPadding)
                    // The negated margin moves the card's bottom edge past the platform row by
                    // verticalSpacing instead of stopping short of it.
                    bottom.linkTo(platformsRef.bottom, -Dimens.verticalSpacing)
                    // Both sizes come from the constraints and not from content, which the empty
                    // box would not provide.
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
        )

        // clickable comes after padding, so the tap area is the icon itself and excludes the
        // padding around it.
        Icon(
            imageVector = ImageVector.vectorResource(id = theme.closeIcon()),
            contentDescription = "",
            tint = colorResource(id = theme.closeIconTint()),
            modifier = Modifier
                .padding(Dimens.smallPadding)
                .constrainAs(closeIconRef) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                }
                .clickable(onClick = closeAction)
        )

        TitleText(
            text = stringResource(id = ResourceIds.signUpOfferTitle),
            color = colorResource(id = theme.titleTextColor()),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .constrainAs(titleRef) {
                    // The title depends on the close icon's bottom, so a taller close icon pushes
                    // the whole top group down.
                    top.linkTo(closeIconRef.bottom, Dimens.horizontalPadding)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = Dimens.horizontalPadding)
        )
        SubtitleText(
            text = stringResource(id = ResourceIds.signUpOfferSubtitle),
            color = colorResource(id = theme.bodyTextColor()),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .constrainAs(subtitleRef) {
                    top.linkTo(titleRef.bottom, Dimens.itemSpacing)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = Dimens.horizontalPadding)
        )

        // A non-compact screen gets signUpIllustration. A compact one (isCompact true) gets
        // compactSignUpIllustration.
        Image(
            painter = painterResource(
                id = if (!isCompact) theme.signUpIllustration() else theme.compactSignUpIllustration()
            ),
            contentDescription = "",
            modifier = Modifier.constrainAs(imageRef) {
                // The description and platform row follow the image's bottom, so the
                // illustration's height sets where the card's lower content lands.
                top.linkTo(subtitleRef.bottom, Dimens.verticalSpacing)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                height = Dimension.fillToConstraints
            }
        )

        BodyText(
            text = stringResource(id = ResourceIds.signUpOfferDescription),
            color = colorResource(id = theme.bodyTextColor()),
            modifier = Modifier
                .constrainAs(descriptionRef) {
                    // The description has no top margin and sits directly under the illustration.
                    top.linkTo(imageRef.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = Dimens.horizontalPadding)
        )

        // The card's bottom is anchored to this row, so the row's position sets how far the card
        // extends.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            modifier = Modifier
                .constrainAs(platformsRef) {
                    top.linkTo(descriptionRef.bottom, Dimens.itemSpacing)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = Dimens.verticalSpacing)
        ) {
            // The five icons come from the theme in this order, and each one uses PlatformImage's
            // default modifier.
            PlatformImage(theme = theme, icon = theme.firstPlatformIcon())
            PlatformImage(theme = theme, icon = theme.secondPlatformIcon())
            PlatformImage(theme = theme, icon = theme.thirdPlatformIcon())
            PlatformImage(theme = theme, icon = theme.fourthPlatformIcon())
            PlatformImage(theme = theme, icon = theme.fifthPlatformIcon())
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.constrainAs(hintRef) {
                // The hint is anchored by its bottom to the button's top and grows upward from
                // there.
                bottom.linkTo(buttonRef.top, Dimens.smallPadding)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(id = theme.hintIcon()),
                contentDescription = "",
                tint = colorResource(id = theme.hintColor())
            )
            Spacer(modifier = Modifier.width(Dimens.iconTextSpacing))
            BodyText(
                text = stringResource(id = ResourceIds.signUpOfferHint),
                color = colorResource(id = theme.hintColor())
            )
        }

        // The button is pinned to the parent's bottom. Its text colour is white whatever the
        // theme.
        RegularButton(
            buttonText = stringResource(id = ResourceIds.createAccount),
            textColor = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.buttonHeight)
                .padding(horizontal = Dimens.horizontalPadding)
                .constrainAs(buttonRef) {
                    bottom.linkTo(parent.bottom, Dimens.verticalSpacing)
                },
            clickAction = createAccountAction
        )
    }
}

/**
 * The default modifier expression can read theme because theme is declared earlier. Passing any
 * modifier replaces the whole default, which drops the round background and padding.
 * RoundedCornerShape(100) means 100 percent corners, giving a circle on a square icon.
 */
@Composable
fun PlatformImage(
    theme: AppTheme,
    modifier: Modifier = Modifier
        .background(colorResource(id = theme.platformIconBackground()), RoundedCornerShape(100))
        .padding(Dimens.smallPadding),
    icon: Int,
) {
    // The tint comes from the theme, so the drawable's own colours are replaced by
    // platformIconTint.
    Icon(
        imageVector = ImageVector.vectorResource(id = icon),
        contentDescription = "",
        modifier = modifier,
        tint = colorResource(id = theme.platformIconTint())
    )
}
