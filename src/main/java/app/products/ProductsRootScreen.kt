/*
 * Lists the add-ons on the products tab, using the antivirus scan status and the breach-alert
 * flag. Every row's click goes through one helper, which first tracks the product and then
 * navigates the bottom-navigation controller to the route object from the row's provider. The
 * antivirus and mock-location routes come from the products navigation API, the breach route from
 * the navigation entry, and the chat route from the graph registrar. The row composable only
 * renders the item state, and all its behaviour arrives in the click lambda.
 */
package app.products

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.navigation2.FeatureNavigator
import app.navigation2.NavTypeProvider
import app.scan.ScanState
import bottombar.ProductsNavigationApi
import com.ralvidor.connect.R
import locals.LocalAppTheme
import navigationapi.NavigationEntry
import navgraph.NavGraphRegistrar
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme
import unnamed.CaptionText
import unnamed.TitleText
import unnamed.emphasisText

/**
 * The products tab's start screen: the add-ons, each row opening its feature in the tab's graph,
 * where the feature shows its own content or its purchase screen by the plan.
 */
@Composable
fun ProductsRootScreen(
    viewModel: ProductsViewModel = koinViewModel(),
    productsNavigation: ProductsNavigationApi = koinInject(),
    navigator: FeatureNavigator = koinInject(named("bottom_navigation")),
    breachAlert: NavigationEntry = koinInject(),
    aiChat: NavGraphRegistrar = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
) {
    // Collected with the lifecycle, so scan-status updates pause while the screen is below
    // STARTED.
    val antivirusStatus by viewModel.antivirusStatus.collectAsStateWithLifecycle()
    // Each call shares a new flow, so the screen makes one.
    val breachAlertsEnabled by remember(viewModel) { viewModel.observeBreachAlerts() }.collectAsStateWithLifecycle()

    // When navController is null the click is still tracked but goes nowhere; route() builds a new
    // route object on every click.
    fun open(type: ProductType, route: NavTypeProvider) {
        viewModel.trackProductClick(type)
        // Only IllegalArgumentException is caught here; any other exception from navigate still
        // propagates.
        try {
            navigator.navController?.navigate(route.route())
        } catch (e: IllegalArgumentException) {
            // A feature whose graph registers no destination yet.
            e.printStackTrace()
        }
    }

    // Rebuilt on every recomposition. Only an explicit false shows NEW on the breach row; null,
    // before the flag is read, shows nothing. Tapping the row enables alerts before navigating, so
    // NEW disappears once the flag turns true.
    val items = listOf(
        ProductsRootScreenItemState(
            type = ProductType.ANTIVIRUS,
            title = R.string.products_antivirus_title,
            description = R.string.products_antivirus_description,
            iconId = theme.getShieldIcon(),
            specificState = if (antivirusStatus == ScanState.SCANNING) ProductSpecificState.SCANNING else ProductSpecificState.DEFAULT,
            click = { open(ProductType.ANTIVIRUS, productsNavigation.antivirusRoute()) },
        ),
        ProductsRootScreenItemState(
            type = ProductType.BREACH,
            title = R.string.products_breach_title,
            description = R.string.products_breach_description,
            iconId = theme.getProductIcon(),
            specificState = if (breachAlertsEnabled == false) ProductSpecificState.NEW else ProductSpecificState.DEFAULT,
            click = { viewModel.enableBreachAlerts(); open(ProductType.BREACH, breachAlert.alertRoute()) },
        ),
        ProductsRootScreenItemState(
            type = ProductType.GPS,
            title = R.string.products_gps_title,
            description = R.string.products_gps_description,
            iconId = theme.getLocationIcon(),
            click = { open(ProductType.GPS, productsNavigation.mockGpsRoute()) },
        ),
        ProductsRootScreenItemState(
            type = ProductType.CHAT,
            title = R.string.products_chat_title,
            description = R.string.products_chat_description,
            iconId = theme.getProductIcon(),
            // The chat's entry opens its conversation with the plan, its premium screen without.
            click = { open(ProductType.CHAT, aiChat.navTypeProvider()) },
        ),
    )

    // Only the status-bar inset is applied here; the bottom inset is left to whatever hosts the
    // tab.
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 16.dp)) {
        TitleText(
            text = stringResource(R.string.products_title),
            color = colorResource(theme.getColorTextPrimary()),
            modifier = Modifier.padding(vertical = 16.dp),
        )
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Rows are keyed by type, so each ProductType may appear only once; a duplicate key
            // makes LazyColumn throw.
            items(items, key = { it.type }) { item -> ProductRow(item, theme) }
        }
    }
}

@Composable
private fun ProductRow(item: ProductsRootScreenItemState, theme: AppTheme) {
    // Clipping before background and clickable makes both the fill and the ripple follow the
    // rounded corners. Padding last keeps the whole card clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colorResource(theme.getCardBackground()))
            .clickable(onClick = item.click)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, because the title beside it already names the product.
        Icon(
            imageVector = ImageVector.vectorResource(item.iconId),
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = colorResource(theme.getAccentColor()),
        )
        Spacer(Modifier.width(16.dp))
        // Weight lets the texts take the remaining width, so the state label sits at the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            emphasisText(text = stringResource(item.title), color = colorResource(theme.getColorTextPrimary()))
            CaptionText(text = stringResource(item.description), color = colorResource(theme.getColorTextSecondary()))
        }
        // The when covers every ProductSpecificState, so adding a new value requires a branch
        // here; DEFAULT draws nothing.
        when (item.specificState) {
            ProductSpecificState.SCANNING ->
                CaptionText(text = stringResource(R.string.products_state_scanning), color = colorResource(theme.getAccentColor()))
            ProductSpecificState.NEW ->
                CaptionText(text = stringResource(R.string.products_state_new), color = colorResource(theme.getAccentColor()))
            ProductSpecificState.DEFAULT -> Unit
        }
    }
}
