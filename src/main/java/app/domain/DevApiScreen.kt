/*
 * Shows a developer screen that lists API domains, lets the user pick which ones the active config
 * uses, switch that config on or off, and edit, add or remove entries. DevApiScreen reads its
 * state from DomainViewModel: the observed config, the domain list, the id being edited and the
 * edit text. It passes that state and the view-model callbacks to ApiList, which draws a switch
 * row and then one DomainItem per domain. DomainItem keeps no state of its own and reports every
 * tap or edit back through its callbacks. The type argument decides whether a row's radio button
 * follows the config's api domain or its auth domain.
 */
package app.domain

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.view.Toolbar
import app.constants.ConstantsImpl
import app.debug.config.DevApi
import app.debug.config.DevApiDomain
import app.navigation2.FeatureNavigatorViewModel
import app.res.DrawableIds
import app.theme4.AppDefaultSwitch
import app.theme4.Dimens
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * type goes to the view model through Koin parameters and is also read again in
 * isMatchingSelection. The navigator is the root-qualified instance.
 */
@Composable
fun DevApiScreen(
    type: Int,
    viewModel: DomainViewModel = koinViewModel(parameters = { parametersOf(type) }),
    theme: AppTheme = ConstantsImpl(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"))
) {
    // While api is null the switch shows off and radio taps do nothing.
    // Remembered: each call of observeDomains builds a new flow that starts at null.
    val api by remember(viewModel) { viewModel.observeDomains() }.collectAsStateWithLifecycle()
    val domains = viewModel.domains
    // selectedId and nameInput are read through delegates, so a change to either recomposes this
    // screen and the list below it.
    val selectedId by viewModel.selectedId
    val nameInput by viewModel.nameInput
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.background))
            .systemBarsPadding()
            .padding(Dimens.screenPadding)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The toolbar's trailing lambda only calls showLoading on the root navigator.
            Toolbar(theme, "Dev Api", colorResource(theme.background), modifier = Modifier.weight(1f)) {
                navigator.showLoading()
            }
            IconButton(onClick = { viewModel.addDomain() }) {
                Icon(ImageVector.vectorResource(DrawableIds.ic_add), "", tint = colorResource(theme.textColor))
            }
        }
        // onSelectionChanged calls validateDomain only once a config has arrived and the list is
        // not empty. The inner api?.let repeats the null check because api is a delegated
        // property, which Kotlin cannot smart-cast.
        ApiList(
            api = api,
            theme = theme,
            onApiSelected = viewModel::updateDomainState,
            onItemEdit = { id -> viewModel.selectDomain(id) },
            onItemDelete = { id -> viewModel.removeDomain(id) },
            onSelectionChanged = { id ->
                if (api != null && domains.isNotEmpty()) api?.let { viewModel.validateDomain(id, it) }
            },
            onDomainChanged = { domain -> viewModel.setNameInput(domain) },
            isMatchingSelection = { domainId ->
                when (type) {
                    // For example, with type 1 and a config whose api domain has id 3, only the
                    // row with id 3 shows its radio button as selected. Any type other than 1 or 2
                    // leaves every radio button off.
                    1 -> domainId == api?.api?.id
                    2 -> domainId == api?.auth?.id
                    else -> false
                }
            },
            domains = domains,
            selectedId = selectedId,
            nameInput = nameInput
        )
    }
}

/**
 * Draws one domain row with an inline text field, a radio button, and edit and delete icons. Every
 * action is forwarded with this domain's id, except text edits, which forward the new string.
 */
@Composable
fun DomainItem(
    theme: AppTheme,
    domain: DevApiDomain,
    isSelected: Boolean,
    isEditing: Boolean,
    changingValue: String,
    change: (id: Int) -> Unit,
    delete: (id: Int) -> Unit,
    onChange: (domain: String) -> Unit,
    onSelect: (id: Int) -> Unit,
) {

    // The focused and unfocused colors are the same, so a selected row keeps selectedColor whether
    // or not its field has focus.
    val focusedTextColor = colorResource(if (isSelected) theme.selectedColor else theme.unselectedColor)
    val unfocusedTextColor = colorResource(if (isSelected) theme.selectedColor else theme.unselectedColor)
    val textFieldColors = TextFieldDefaults.colors(
        focusedTextColor = focusedTextColor,
        unfocusedTextColor = unfocusedTextColor,
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
    )
    val background = colorResource(theme.itemBackground)
    // For example, while this row is being edited and nameInput is "abc", the field shows "abc"
    // rather than the stored domain.value. Other rows keep showing their stored value.
    val updateValue = if (isEditing) changingValue else domain.value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = background),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The field can only be typed in while isEditing is true. The keyboard's Done action calls
        // change with this row's id, the same call the edit icon makes.
        TextField(
            modifier = Modifier
                .weight(1f)
                .padding(end = Dimens.smallPadding),
            value = updateValue,
            onValueChange = onChange,
            readOnly = !isEditing,
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = { change(domain.id) }
            ),
            colors = textFieldColors
        )

        // The radio state comes from isSelected, which the caller computes from the config, not
        // from the last tap.
        RadioButton(
            onClick = { onSelect(domain.id) },
            selected = isSelected
        )

        IconButton(
            onClick = { change(domain.id) },
            modifier = Modifier.padding(end = Dimens.smallPadding)
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(id = DrawableIds.ic_edit),
                contentDescription = "",
                tint = colorResource(theme.textColor)
            )
        }

        // The row does not confirm before deleting; it hands the id straight to the delete
        // callback.
        IconButton(
            onClick = { delete(domain.id) },
            modifier = Modifier.padding(end = Dimens.smallPadding)
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(id = DrawableIds.ic_delete),
                contentDescription = "",
                tint = colorResource(theme.textColor)
            )
        }

    }
}

/**
 * Lays out the enable switch first and the domain rows after it, all in a single LazyColumn. Which
 * row is in edit mode is decided by comparing each row's id with selectedId.
 */
@Composable
private fun ApiList(
    api: DevApi?,
    theme: AppTheme,
    onApiSelected: (DevApi) -> Unit,
    onItemEdit: (id: Int) -> Unit,
    onItemDelete: (id: Int) -> Unit,
    onSelectionChanged: (id: Int) -> Unit,
    onDomainChanged: (domain: String) -> Unit,
    isMatchingSelection: (Int) -> Boolean,
    domains: List<DevApiDomain>,
    selectedId: Int,
    nameInput: String
) {
    LazyColumn {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The switch reads as off both when the config is disabled and while no config has
                // been loaded yet.
                AppDefaultSwitch(
                    checked = api?.enabled ?: false,
                    theme = theme,
                ) {
                    // Toggles the current config, or creates an enabled one from the first api and auth domains
                    val updatedApi = api?.copy(enabled = !api.enabled)
                    // When a config exists, only its enabled flag is flipped; its api and auth
                    // domains stay as they are.
                    if (updatedApi != null) onApiSelected(updatedApi)
                    else {
                        // With no config yet, turning the switch on builds an enabled one from the
                        // first domain with typeId 1 and the first with typeId 2. Nothing
                        // changes if either type has no domain in the list.
                        val updatedDomain = DevApi(
                            true,
                            domains.firstOrNull { it.typeId == 1 } ?: return@AppDefaultSwitch,
                            domains.firstOrNull { it.typeId == 2 } ?: return@AppDefaultSwitch
                        )
                        // The new config goes through the same onApiSelected callback that the
                        // toggle path uses.
                        onApiSelected(updatedDomain)
                    }
                }
            }
        }
        // Only the row whose id equals selectedId is editable and shows nameInput. If no domain
        // has that id, every row is read-only.
        items(domains) { item ->
            DomainItem(
                theme = theme,
                domain = item,
                isSelected = isMatchingSelection(item.id),
                isEditing = item.id == selectedId,
                changingValue = nameInput,
                change = onItemEdit,
                delete = onItemDelete,
                onChange = onDomainChanged,
                onSelect = onSelectionChanged
            )
        }
    }
}
