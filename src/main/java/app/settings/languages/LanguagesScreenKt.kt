/*
 * Shows a settings screen that lists languages and lets the user pick one. LanguageScreen collects
 * the language list from the view model, lifecycle-aware, and wires the row-click and back
 * callbacks. LanguageScreenInternal lays out the toolbar and a rounded, scrolling list.
 * LanguageRow draws each entry, with a check mark on the selected one and an optional divider
 * below it. Which language is selected comes only from each Language's isSelected flag as supplied
 * by the view model; the rows only read it.
 */
package app.settings.languages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import app.language.Language
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.R
import app.theme4.Dimens
import app.compose.view.Toolbar
import theme.AppTheme
import unnamed.BodyRegularText
import locals.AppLocals

/**
 * The padding is applied before clickable, so the tap area is the inner content (text row plus
 * divider) and excludes the outer padding.
 */
@Composable
fun LanguageRow(
    language: Language,
    theme: AppTheme,
    showDivider: Boolean = true,
    clickAction: () -> Unit
) {
    Column(
        modifier = Modifier
            .padding(start = Dimens.dp16, end = Dimens.dp16, bottom = Dimens.dp68)
            .clickable {
                // Tapping the language that is already selected does nothing
                if (!language.isSelected) {
                    clickAction()
                }
            }
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            BodyRegularText(
                text = language.name,
                color = colorResource(theme.textColor()),
                modifier = Modifier
                    .padding(
                        top = Dimens.dp76,
                        bottom = Dimens.dp76,
                    )
            )
            // The weighted spacer takes all the free width, pushing the check icon to the row's
            // end edge.
            Spacer(Modifier.weight(1f))
            // Only a row whose language is flagged selected shows the icon, so at most the
            // selected entries carry a check.
            if (language.isSelected) {
                Icon(
                    ImageVector.vectorResource(theme.checkIcon()),
                    "",
                    modifier = Modifier.padding(end = Dimens.dp76),
                    tint = colorResource(theme.checkIconTint())
                )
            }
        }
        // The divider is one stroke tall and spans the full width inside the row's padding.
        if (showDivider) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.stroke1)
                    .background(colorResource(theme.dividerColor()))
            )
        }
    }
}

/**
 * With the defaults, the view model and navigator come from Koin, the navigator under the "root"
 * qualifier, and the theme comes from the composition local.
 */
@Composable
fun LanguageScreen(
    viewModel: AppListHolder = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(named("root")),
    theme: AppTheme = AppLocals.localTheme().current
) {
    // The flow is read as its current value, so each new emission recomposes the list. A row tap
    // first stores the country code and the name, then calls selectLanguage, and then calls
    // navigator.canNavigate().
    LanguageScreenInternal(
        theme,
        languages = viewModel.languages().collectAsStateWithLifecycle().value,
        onLanguageClick = {
            viewModel.updateCountryCode(it.countryCode)
            viewModel.updateLanguageName(it.name)
            viewModel.selectLanguage(it)
            navigator.canNavigate()
        },
        {
            // The back action does only the navigator call, without changing any language state.
            navigator.canNavigate()
        })
}

@Composable
fun LanguageScreenInternal(
    theme: AppTheme,
    languages: List<Language>,
    onLanguageClick: (Language) -> Unit,
    onBackClick: () -> Unit
) {
    // Remembered list state keeps the scroll position across recompositions.
    val listState = rememberLazyListState()

    // The Scaffold's content padding reserves space for the toolbar; the column adds the
    // navigation-bar inset on top of it.
    Scaffold(
        topBar = {
            Toolbar(
                theme = theme,
                title = stringResource(R.string.languages_title),
                color = colorResource(theme.backgroundColor()),
                modifier = Modifier.statusBarsPadding(),
                onClickAction = { onBackClick() }
            )
        },
        backgroundColor = colorResource(theme.backgroundColor()),
        content = { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .navigationBarsPadding()
                    .background(colorResource(theme.backgroundColor()))
            ) {
                // The shaped background draws a rounded card behind the rows, inset by 16dp from
                // the screen.
                LazyColumn(
                    modifier = Modifier
                        .padding(Dimens.dp16)
                        .background(
                            colorResource(theme.listBackgroundColor()),
                            RoundedCornerShape(Dimens.cornerRadius)
                        ),
                    state = listState,
                    content = {
                        itemsIndexed(languages) { index, language ->
                            // The last row is drawn without a divider
                            val showDivider = index != languages.size - 1

                            // For three languages, indices 0 and 1 get a divider and index 2 does
                            // not. An empty list shows no rows. Each row's lambda captures its own
                            // language.
                            LanguageRow(
                                language = language,
                                theme = theme,
                                showDivider = showDivider,
                                clickAction = { onLanguageClick(language) }
                            )
                        }
                    }
                )
            }
        }
    )
}
