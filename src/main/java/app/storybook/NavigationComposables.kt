/*
 * Supplies the two composable destinations of the storybook navigation graph. One shows the root
 * screen. The other picks a preview screen from the route string of its back-stack entry and draws
 * it under a theme held in this destination's own state, which overrides LocalAppTheme. It then
 * lays two draggable cards over the bottom-end corner: one switches the theme, the other switches
 * the locale from the language gateway's list. A theme choice only changes local state, while a
 * locale choice is also sent to the gateway in a coroutine.
 */
package app.storybook

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import locals.LocalAppTheme
import app.theme4.Dimens.defaultPadding
import kotlinx.coroutines.launch
import app.language.Language as AppLocale
import unnamed.AppText
import com.ralvidor.connect.R
import theme.AppTheme
import themes.OldTheme as ThemeClassic
import themes.NightTheme as ThemeDark
import themes.LightTheme as ThemeLight

/**
 * The back-stack entry is ignored; this destination always renders the root screen.
 */
internal val homeScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StoryBookRootScreen()
}

/**
 * All pickers and the chosen theme are held with remember, so they start over whenever this
 * destination enters composition again. The theme starts from whatever LocalAppTheme supplies at
 * that moment, and selectedLocale starts at en, US rather than at a value read from the gateway.
 * Until the gateway's flow emits, locales is an empty list, so an opened locale menu has no rows.
 */
internal val defaultScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val scope = rememberCoroutineScope()
    var showThemeMenu by remember { mutableStateOf(false) }
    var showLocaleMenu by remember { mutableStateOf(false) }
    var selectedLocale by remember { mutableStateOf(AppLocale("en", "US")) }
    val locales by StoryBookNavigation.languageGateway.observeLanguages().collectAsStateWithLifecycle(emptyList())
    val initialTheme = LocalAppTheme.current
    var theme by remember { mutableStateOf(initialTheme) }
    val onThemeSelected = remember { { newTheme: AppTheme -> theme = newTheme } }
    val onLocaleSelected = remember {
        { locale: AppLocale ->
            selectedLocale = locale
            // setCurrentLanguage runs in the composition's coroutine scope, so it is cancelled if
            // this destination leaves composition first; the highlight has already changed before
            // the call finishes.
            scope.launch { StoryBookNavigation.languageGateway.setCurrentLanguage(locale) }
        }
    }

    // The screen to preview is picked by the route's name
    CompositionLocalProvider(LocalAppTheme provides theme) {
        // toRoute decodes the entry's arguments into Route, and only its route string is matched.
        // A string that fits no branch renders no preview, but the picker cards below are still
        // drawn.
        when (backStackEntry.toRoute<StoryBookNavigation.Route>().route) {
            "dialogs" -> {
                StoryBookDialogs()
            }

            "breach alert" -> {
                StoryBookQuaneTroScreen()
            }

            "gps changer" -> {
                GpsChangerScreen()
            }

            "chat" -> {
                StoryBookAiChatScreen()
            }

            "intro" -> {
                StoryBookIntroScreen()
            }

            "common paywalls" -> {
                StoryBookCommonPaywallsScreen()
            }

            "antivirus" -> {
                StoryBookAntivirusScreen()
            }

            "vpn screen" -> {
                StoryBookVpnScreen()
            }

            "my account" -> {
                StoryBookMyAccountScreen()
            }

            "settings" -> {
                StoryBookSettingsScreen()
            }

            "auth" -> {
                AuthContent()
            }

            else -> {
            }
        }
    }

    // Drag offsets of the theme and locale pickers
    val themeOffset = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    val localeOffset = remember { Animatable(Offset.Zero, Offset.VectorConverter) }

    Box(
        modifier = Modifier.fillMaxSize().padding(defaultPadding),
        contentAlignment = Alignment.BottomEnd,
    ) {
        // Stacks the theme card above the locale card, and the Box anchors both at its bottom-end
        // corner inside the default padding.
        Column {
            Card(
                modifier = Modifier
                    .graphicsLayer {
                        // The translation is applied in the graphics layer, not in layout, so the
                        // Column keeps the card's original slot and the card is only drawn and
                        // hit-tested at the offset.
                        translationX = themeOffset.value.x
                        translationY = themeOffset.value.y
                    }
                    .pointerInput(Unit) {
                        // Keyed on Unit, the drag detector is not restarted on recomposition. Each
                        // drag delta is added to the current offset and snapped without animation,
                        // so a card at (10, 0) dragged by (5, -3) moves to (15, -3). The offset
                        // has no bounds.
                        detectDragGestures { change, dragAmount ->
                            change.consume()
                            // snapTo suspends, so each delta is applied in its own launched
                            // coroutine.
                            scope.launch { themeOffset.snapTo(themeOffset.value + dragAmount) }
                        }
                    },
            ) {
                // When collapsed, the card shows a single tappable letter that opens the menu;
                // picking an entry closes it again.
                if (!showThemeMenu) {
                    AppText(
                        "T",
                        color = colorResource(R.color.text_default),
                        modifier = Modifier.padding(defaultPadding).clickable { showThemeMenu = true },
                    )
                } else {
                    Column {
                        AppText(
                            "Light",
                            color = colorResource(if (theme is ThemeLight) R.color.text_selected else R.color.text_default),
                            modifier = Modifier.padding(defaultPadding).clickable {
                                // Each pick creates a new theme instance. The highlight tests the
                                // theme's type with `is`, so whether the instances are the same
                                // object does not matter.
                                onThemeSelected(ThemeLight())
                                showThemeMenu = false
                            },
                        )
                        AppText(
                            "Dark",
                            color = colorResource(if (theme is ThemeDark) R.color.text_selected else R.color.text_default),
                            modifier = Modifier.padding(defaultPadding).clickable {
                                onThemeSelected(ThemeDark())
                                showThemeMenu = false
                            },
                        )
                        AppText(
                            "Classic",
                            color = colorResource(if (theme is ThemeClassic) R.color.text_selected else R.color.text_default),
                            modifier = Modifier.padding(defaultPadding).clickable {
                                onThemeSelected(ThemeClassic())
                                showThemeMenu = false
                            },
                        )
                    }
                }
            }

            // Has the same drag mechanics as the theme card, with its own independent offset.
            Card(
                modifier = Modifier
                    .graphicsLayer {
                        translationX = localeOffset.value.x
                        translationY = localeOffset.value.y
                    }
                    .pointerInput(Unit) {
                        detectDragGestures { change, dragAmount ->
                            change.consume()
                            scope.launch { localeOffset.snapTo(localeOffset.value + dragAmount) }
                        }
                    },
            ) {
                // When collapsed, it shows a single tappable letter; choosing a locale collapses
                // it.
                if (!showLocaleMenu) {
                    AppText(
                        "L",
                        color = colorResource(R.color.text_default),
                        modifier = Modifier.padding(defaultPadding).clickable { showLocaleMenu = true },
                    )
                } else {
                    // The list fills the width the Card is given, and it only composes the rows
                    // that are visible.
                    LazyColumn(modifier = Modifier.fillMaxWidth()) {
                        // The highlight compares countryCode alone, so every locale that shares
                        // the selected country code is shown as selected.
                        items(locales) { locale ->
                            AppText(
                                "${locale.countryCode}",
                                color = if (selectedLocale.countryCode == locale.countryCode) {
                                    colorResource(R.color.text_selected)
                                } else {
                                    colorResource(R.color.text_default)
                                },
                                modifier = Modifier.padding(defaultPadding).clickable {
                                    // The highlight updates right away through selectedLocale,
                                    // while saving to the gateway happens asynchronously in
                                    // onLocaleSelected.
                                    onLocaleSelected(locale)
                                    showLocaleMenu = false
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
