/*
 * Compose pieces for a chat screen: an input plate with a spinner and a send button, a feature
 * list, a top bar that picks a model, and loading, error and text-selection views. Every AppTheme
 * value used here is a resource id, turned into a colour or icon through colorResource or
 * vectorResource at the point of use. The input state (query text, focus and expanded flags) is
 * held by the caller. ChatTextingPlate passes it down to ChatTextField and sends changes back
 * through callbacks. ChatTopBar holds only the flag for whether the model list is open, which
 * ModelSwitchingPlate toggles and which shows or hides ModelsListPlate. SelectTextScreen shows a
 * reply through AssistantText, which turns **-wrapped fragments bold, inside a scrollable
 * selection container.
 */
package app.compose.list

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import app.chat2.AiModelPresentation
import app.settings2.dpToPx
import theme.AppTheme
import themes.DefaultAppTheme
import unnamed.ActionText
import unnamed.AnnotatedText
import unnamed.CaptionText
import unnamed.ErrorText
import unnamed.HintText
import unnamed.LabelText
import unnamed.SubtitleText
import unnamed.TitleText
import app.theme4.ChatLoading
import app.theme4.appFontFamily
import app.theme4.Dimens.borderWidth
import app.theme4.Dimens.featureIconTopPadding
import app.theme4.Dimens.featurePlateCornerRadius
import app.theme4.Dimens.horizontalPadding
import app.theme4.Dimens.inputFontSize
import app.theme4.Dimens.inputLetterSpacing
import app.theme4.Dimens.inputLineHeight
import app.theme4.Dimens.inputPlateCornerRadius
import app.theme4.Dimens.itemSpacing
import app.theme4.Dimens.modelsListCornerRadius
import app.theme4.Dimens.smallSpacing
import app.theme4.Dimens.textFieldMaxHeight
import app.theme4.Dimens.tinySpacing
import app.theme4.Dimens.topBarIconSize
import app.theme4.Dimens.verticalSpacing
import app.compose.view.ScreenTopBar
import app.compose.view.chatTextFieldShape
import com.ralvidor.connect.R

/**
 * Spins the theme's loading icon while isLoading is true and lets it coast to a stop when loading
 * ends. The angle is never reset, so it keeps growing across runs, and each new spin starts from
 * where the last one stopped.
 */
@Composable
fun ChatInputLoadingAnimated(isLoading: Boolean, theme: AppTheme) {
    // Copy of the current angle, updated each frame by the animation blocks, so a restarted effect
    // can read where the rotation stopped.
    val animValue = remember { mutableStateOf(0f) }
    val animate = remember { Animatable(animValue.value) }
    // Keyed on isLoading, so each change cancels the running animation, including the infinite
    // one, and starts the matching branch.
    LaunchedEffect(isLoading) {
        if (isLoading) {
            // Animates from the current angle to 360 degrees past it over 3 s, then jumps back to
            // that start and repeats; for example from 200 it runs 200 to 560, then 200 to 560
            // again.
            animate.animateTo(
                targetValue = animValue.value + 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(3000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                )
            ) { animValue.value = this.value }
        } else
            // Let the spinner wind down smoothly once loading stops
            if (animValue.value > 0f)
                // Adds 50 degrees over 1250 ms with decelerating easing; for example an angle of
                // 200 ends at 250. It is skipped when the angle is still 0, meaning the spinner
                // never turned.
                animate.animateTo(
                    targetValue = animValue.value + 50f,
                    animationSpec = tween(1250, easing = LinearOutSlowInEasing))
                { animValue.value = this.value }
    }
    Box(modifier = Modifier.clip(CircleShape)
        .background(colorResource(theme.outline))
        .padding(smallSpacing),
        contentAlignment = Alignment.Center
    ) {
        // Rotation is read from the Animatable rather than from animValue, so the icon follows the
        // animation frame by frame.
        Icon(imageVector = ImageVector.vectorResource(theme.loadingIcon), contentDescription = "",
            modifier = Modifier.rotate(animate.value), tint = colorResource(theme.loadingIconTint))
    }
}

/**
 * Card of three feature rows that share one icon. Each title resource id is paired with the
 * subtitle id of the same position.
 */
@Composable
fun ChatFeaturePlate(theme: AppTheme, icon: Int,
                     firstTitle: Int, secondTitle: Int, thirdTitle: Int,
                     firstSubTitle: Int, secondSubTitle: Int, thirdSubTitle: Int) {
    Column(modifier = Modifier
        .background(color = colorResource(theme.surface), shape = RoundedCornerShape(featurePlateCornerRadius))
        .padding(start = horizontalPadding, top = itemSpacing, end = horizontalPadding, bottom = horizontalPadding),
        verticalArrangement = Arrangement.spacedBy(itemSpacing, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally) {
        FeatureItem(theme, icon, firstTitle, firstSubTitle, Modifier)
        FeatureItem(theme, icon, secondTitle, secondSubTitle, Modifier)
        FeatureItem(theme, icon, thirdTitle, thirdSubTitle, Modifier)
    }
}

/**
 * Bottom input plate with the text field, an expand or collapse toggle, and a send icon that
 * becomes a spinner while loading. All state comes from the caller, and user actions go back only
 * through the callback parameters.
 */
@Composable
fun ChatTextingPlate(theme: AppTheme,
                     chatQuery: String, isLoading: Boolean, modifier: Modifier,
                     chatQueryChanged:(String) -> Unit,
                     isFocused: Boolean, isExpand: Boolean,
                     focusChanged: (Boolean) -> Unit,
                     fieldExpandChange: (Boolean) -> Unit,
                     chatInputClick: () -> Unit) {
    val textStyle = TextStyle(color = colorResource(theme.onSurface), fontSize = inputFontSize,
        fontWeight = FontWeight.Normal, fontFamily = appFontFamily,
        letterSpacing = inputLetterSpacing, lineHeight = inputLineHeight)
    val context = LocalContext.current
    // The wrap width is the screen width minus 100 dp, passed through dpToPx and used as the pixel
    // maxWidth of the Constraints, an estimate of the field's text width beside the icon column.
    val width = dpToPx(LocalConfiguration.current.screenWidthDp - 100, context)
    // Number of lines the query takes, used to decide whether the expand toggle is shown
    val lineCount = rememberTextMeasurer()
        .measure(chatQuery, textStyle, constraints = Constraints(maxWidth = width))
        .lineCount
    if (isExpand) Modifier.fillMaxHeight().imePadding()
    // Only the top corners are rounded, so the plate can sit flush against the bottom edge.
    val plateShape = RoundedCornerShape(topStart = inputPlateCornerRadius, topEnd = inputPlateCornerRadius)
    // The caller's modifier is applied after background and border, so its padding or size does
    // not move the drawn surface.
    Column(modifier = Modifier.fillMaxWidth()
        .background(colorResource(theme.surface), plateShape)
        .border(borderWidth, colorResource(theme.outline), plateShape)
        .then(modifier)) {
        val rowModifier = Modifier.fillMaxWidth()
        // Expanded, the row fills the available height above the keyboard. Collapsed,
        // IntrinsicSize.Max makes the row as tall as its tallest child, the text field, so the
        // icon column's fillMaxHeight matches that height.
        Row(modifier = (if (isExpand) rowModifier.fillMaxHeight().imePadding()
            else rowModifier.height(IntrinsicSize.Max))
            .padding(horizontal = horizontalPadding, vertical = verticalSpacing),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the field all width the icon column leaves free; the end padding
            // keeps text away from the icons.
            ChatTextField(theme, chatQuery, isFocused, isExpand,
                textStyle, focusChanged, chatQueryChanged,
                Modifier.weight(1f).padding(end = smallSpacing))
            // Collapsed, icons stack at the bottom next to the last lines of text. Expanded,
            // SpaceBetween with the weighted spacer puts the collapse icon at the top and the send
            // icon at the bottom.
            Column(modifier = Modifier.fillMaxHeight(),
                verticalArrangement = if (isExpand) Arrangement.SpaceBetween else Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally) {
                // The expand toggle appears only when the measured query wraps to 4 or more lines
                // and the field is not already expanded; a 3-line query shows no toggle.
                if (lineCount >= 4 && !isExpand) {
                    Icon(imageVector = ImageVector.vectorResource(theme.expandIcon), contentDescription = "",
                        modifier = Modifier.clickable { fieldExpandChange.invoke(true) },
                        tint = colorResource(theme.onSurface))
                    Spacer(modifier = Modifier.height(smallSpacing))
                }
                if (isExpand) {
                    Icon(imageVector = ImageVector.vectorResource(theme.collapseIcon), contentDescription = "",
                        modifier = Modifier.clickable { fieldExpandChange.invoke(false) },
                        tint = colorResource(theme.onSurface))
                    // Weighted spacer takes the leftover height so the send or loading icon is
                    // pushed to the bottom edge.
                    Spacer(modifier = Modifier.weight(1f))
                }
                // While loading, the spinner takes the send icon's place, so no send click is
                // possible. Otherwise the send icon uses its active variant while the field has
                // focus.
                if (isLoading) ChatInputLoadingAnimated(isLoading, theme)
                else Icon(imageVector = ImageVector.vectorResource(
                    if (isFocused) theme.sendIconActive else theme.sendIcon),
                    contentDescription = "",
                    modifier = Modifier.clickable(enabled = !isLoading, onClick = chatInputClick),
                    tint = Color.Unspecified)
            }
        }
    }
}

/**
 * Material TextField styled for the chat plate. It reports focus changes and edits upward and
 * keeps no state of its own.
 */
@Composable
fun ChatTextField(theme: AppTheme,
                  chatQuery: String, isFocused: Boolean, isExpand: Boolean,
                  textStyle: TextStyle,
                  focusChanged:(Boolean) -> Unit,
                  queryValueChange:(String) -> Unit,
                  modifier: Modifier) {
    // Collapsed, the field grows with its content up to textFieldMaxHeight and then scrolls
    // inside. Expanded, it fills the height left above the keyboard.
    val mod = if (isExpand) Modifier.fillMaxHeight().imePadding() else Modifier.sizeIn(maxHeight = textFieldMaxHeight)
    // The focus listener sits before the caller's modifier, so the caller's weight and padding
    // apply on top of it.
    val field = mod.onFocusChanged { state -> focusChanged.invoke(state.isFocused) }.then(modifier)
    // The underline shows in the outline colour only while focused and collapsed. It is
    // transparent when unfocused or expanded.
    val indicatorColor = if (isExpand) Color.Transparent else colorResource(theme.outline)
    TextField(value = chatQuery, onValueChange = queryValueChange,
        modifier = field,
        textStyle = textStyle,
        label = {
            if (!isFocused && chatQuery.isEmpty()) {
                // The label acts as a placeholder: it shows only while the field is unfocused and
                // empty, so typing or focusing removes it.
                HintText(stringResource(R.string.ask_placeholder), colorResource(theme.onSurfaceVariant))
            }
        },
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        shape = chatTextFieldShape,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = indicatorColor,
            unfocusedIndicatorColor = Color.Transparent))
}

/**
 * Top bar with a menu button, the current model name in the middle and an optional logout image.
 * Tapping the model name opens or closes a model list below the bar. The defaults give three
 * sample models with GPT-4o selected.
 */
@Composable
fun ChatTopBar(theme: AppTheme = DefaultAppTheme(),
               showLogout: Boolean = false,
               selectedModel: AiModelPresentation = AiModelPresentation(1L, "GPT-4o", theme.gpt4oIcon, false),
               models: SnapshotStateList<AiModelPresentation> = listOf(
                   AiModelPresentation(1L, "GPT-4o", theme.gpt4oIcon, false),
                   AiModelPresentation(2L, "GPT-4", theme.gpt4Icon, false),
                   AiModelPresentation(3L, "GPT-3.5", theme.gpt35Icon, false)).toMutableStateList(),
               onClick: () -> Unit = {},
               onModelSelect: (AiModelPresentation) -> Unit = {},
               customizeMenuClick: () -> Unit = {},
               modifier: Modifier = Modifier) {
    // Whether the model list is open; local to this composable and reset if the bar leaves
    // composition.
    val modelsListState = remember { mutableStateOf(false) }
    // Remembered toggle, so the same lambda instance is handed to ModelSwitchingPlate on every
    // recomposition.
    val expandField = remember { { modelsListState.value = !modelsListState.value } }
    // Choosing a model reports it and then flips the open flag, so the list closes after each
    // selection.
    val selectModel = remember {
        { model: AiModelPresentation ->
            onModelSelect.invoke(model)
            expandField.invoke()
        }
    }
    // The caller's modifier applies to the whole bar, including the list when it is open.
    Column(modifier = modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = customizeMenuClick,
                colors = IconButtonDefaults.iconButtonColors(contentColor = Color.Transparent)) {
                Icon(imageVector = ImageVector.vectorResource(theme.topBarIcon), contentDescription = "",
                    tint = Color.Unspecified)
            }
            ModelSwitchingPlate(theme, selectedModel.name, expandField)
            // With logout hidden, a spacer of the icon's size stays as the third child, so
            // SpaceBetween still places the model switcher between the two ends.
            if (showLogout) Image(imageVector = ImageVector.vectorResource(theme.menuIcon), contentDescription = "",
                modifier = Modifier.clickable(onClick = onClick))
            else Spacer(modifier = Modifier.width(topBarIconSize))
        }
        // The list is composed only while open, with a small gap under the bar row.
        if (modelsListState.value) {
            Spacer(modifier = Modifier.height(smallSpacing))
            ModelsListPlate(theme, selectedModel.modelId, selectModel, models)
        }
    }
}

/**
 * One feature row: a tinted icon nudged down by featureIconTopPadding to line up with the title,
 * then the title over the subtitle. The Int parameters are resource ids.
 */
@Composable
fun FeatureItem(theme: AppTheme, icon: Int, title: Int, subTitle: Int, modifier: Modifier) {
    Row(modifier = Modifier.fillMaxWidth().then(modifier)) {
        Icon(imageVector = ImageVector.vectorResource(icon), contentDescription = "",
            modifier = Modifier.padding(top = featureIconTopPadding), tint = colorResource(theme.primary))
        Spacer(Modifier.width(verticalSpacing))
        Column {
            TitleText(stringResource(title), colorResource(theme.featureTitle))
            Spacer(Modifier.height(smallSpacing))
            SubtitleText(stringResource(subTitle), colorResource(theme.secondaryText))
        }
    }
}

/**
 * Centred loading indicator with a "loading" caption under it.
 */
@Composable
fun LoadingElement(theme: AppTheme) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        ChatLoading(theme.loading)
        Spacer(Modifier.height(horizontalPadding))
        CaptionText(R.string.loading, theme.onSurface, textAlign = TextAlign.Center)
    }
}

/**
 * Tappable row with the switch icon and the selected model's name; every tap calls click, which
 * ChatTopBar uses to open or close the model list.
 */
@Composable
fun ModelSwitchingPlate(theme: AppTheme, selectedModel: String, click: () -> Unit) {
    Row(modifier = Modifier.clickable(onClick = click),
        verticalAlignment = Alignment.CenterVertically) {
        Icon(imageVector = ImageVector.vectorResource(theme.switchIcon),
            contentDescription = "",
            tint = colorResource(theme.switchIconTint))
        Spacer(modifier = Modifier.width(smallSpacing))
        LabelText(selectedModel, theme.secondaryText)
    }
}

/**
 * Error message with a retry action under it. Only the retry text is clickable; the icon beside it
 * is not.
 */
@Composable
fun ShowError(theme: AppTheme, reload: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = verticalSpacing),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ErrorText(stringResource(R.string.error), colorResource(theme.error), textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(verticalSpacing))
        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = ImageVector.vectorResource(theme.retryIcon), contentDescription = "",
                tint = colorResource(theme.loading))
            Spacer(modifier = Modifier.width(tinySpacing))
            ActionText(stringResource(R.string.retry), colorResource(theme.loading),
                modifier = Modifier.clickable(onClick = reload))
        }
    }
}

/**
 * Renders assistant text with each **-wrapped fragment in bold and the ** markers removed.
 */
@Composable
fun AssistantText(text: String, color: Color, modifier: Modifier) {
    // Non-greedy pattern, so "**a** and **b**" gives the two fragments a and b, not one span.
    val regex by remember { mutableStateOf(Regex("\\*\\*(.*?)\\*\\*")) }
    val delimiter by remember(regex) { mutableStateOf(Regex("\\*\\*")) }
    // Fragments enclosed in ** are shown in bold
    val matches = regex.findAll(text)
        .toList()
        .map { it.value.removeSurrounding("**") }
    // Splitting on every ** gives alternating outside and inside blocks: "x **b** y" becomes ["x
    // ", "b", " y"], and only "b" equals a matched fragment, so only it is bold.
    val blocks = delimiter.split(text, 0)

    val annotatedString = buildAnnotatedString {
        // With no complete **…** pair the text is shown unchanged, asterisks included. Once any
        // pair exists, every ** is dropped: "**a** b **" shows as bold "a" then plain " b ".
        if (blocks.isNotEmpty() && matches.isNotEmpty()) {
            blocks.forEach { word ->
                if (word in matches) {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(word.removeSurrounding("**"))
                    }
                } else append(word)
            }
        } else append(text)
    }

    AnnotatedText(annotatedString, color, modifier = modifier)
}

/**
 * Full-screen view for selecting and copying a reply. The system back gesture and the top bar's
 * back action both call onBackClick.
 */
@Composable
fun SelectTextScreen(theme: AppTheme, content: String, onBackClick: () -> Unit) {
    val scrollState = rememberScrollState()
    BackHandler(onBack = onBackClick)
    // Overrides the selection handle and highlight colours for everything below, including the
    // SelectionContainer.
    CompositionLocalProvider(
        LocalTextSelectionColors provides TextSelectionColors(
            handleColor = colorResource(theme.selectionHandle),
            backgroundColor = colorResource(theme.selectionBackground))
    ) {
        // systemBarsPadding comes before the content padding, so the side and bottom padding are
        // measured inside the system bars.
        Column(modifier = Modifier.fillMaxSize()
            .background(colorResource(theme.background))
            .systemBarsPadding()
            .padding(start = horizontalPadding, end = horizontalPadding, bottom = smallSpacing)) {
            ScreenTopBar(theme, stringResource(R.string.title), colorResource(theme.background),
                onBackClick = onBackClick)
            // Scroll is on the selection container, so long replies can be scrolled while
            // selection stays active across the whole text.
            SelectionContainer(modifier = Modifier.fillMaxSize().verticalScroll(scrollState)) {
                AssistantText(content, colorResource(theme.onSurface), Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * Scrollable model list where each row reports its model through onSelect. The row matching
 * selectedId is drawn in the stronger text colour. The defaults give three sample models.
 */
@Composable
fun ModelsListPlate(theme: AppTheme = DefaultAppTheme(),
                    selectedId: Long = 1L,
                    onSelect: (AiModelPresentation) -> Unit = {},
                    models: SnapshotStateList<AiModelPresentation> = listOf(
                        AiModelPresentation(1L, "GPT-4o", theme.gpt4oIcon, false),
                        AiModelPresentation(2L, "GPT-4", theme.gpt4Icon, false),
                        AiModelPresentation(3L, "GPT-3.5", theme.gpt35Icon, false)).toMutableStateList()) {
    // Padding comes before background, so the rounded surface is inset by itemSpacing on both
    // sides.
    LazyColumn(modifier = Modifier.fillMaxWidth()
        .padding(horizontal = itemSpacing)
        .background(colorResource(theme.surface), RoundedCornerShape(modelsListCornerRadius))) {
        // Rows are keyed by modelId, and LazyColumn requires unique keys, so two models with the
        // same id in the list throw at runtime.
        items(models, key = { model -> model.modelId }) { model ->
            Row(modifier = Modifier.fillMaxWidth()
                .clickable { onSelect.invoke(model) }
                .padding(vertical = smallSpacing),
                verticalAlignment = Alignment.CenterVertically) {
                LabelText(model.name,
                    if (model.modelId == selectedId) theme.onSurface else theme.secondaryText)
            }
        }
    }
}
