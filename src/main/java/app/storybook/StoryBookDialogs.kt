/*
 * Renders a storybook screen that lists every DialogType and opens a sample of the tapped one. A
 * single remembered DialogState drives AppDialog. Tapping a row replaces that state with a
 * prebuilt one, and any dialog action or the back key restores the default state. Back with no
 * dialog open calls showLoading on the root navigator instead.
 */
package app.storybook

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import app.dialog.DialogState
import app.dialog.DialogType
import app.dialog.AppDialog
import app.navigation2.FeatureNavigatorViewModel
import app.theme4.Dimens.screenPadding
import app.ui.interactive.textAndIconPlate
import androidx.compose.foundation.layout.systemBarsPadding
import locals.AppLocals
import common.screenBackground
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme

@Composable
fun StoryBookDialogs(
    appTheme: AppTheme = AppLocals.current,
    navigatorViewModel: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"))
) {
    // Remembered so the open dialog survives recomposition; each write recomposes and redraws
    // AppDialog.
    val dialogState = remember { mutableStateOf(DialogState.createDefault()) }

    // Функция для обновления состояния диалога
    fun setDialogState(state: DialogState) {
        dialogState.value = state
    }

    // Функция для сброса состояния диалога
    val resetDialogState: () -> Unit = remember { { setDialogState(DialogState.createDefault()) } }

    // Список состояний для разных типов диалогов
    val dialogs = DialogType.entries.map {
        // One prebuilt state per DialogType entry, in declaration order; every action resets to
        // the empty state, so any button closes the dialog.
        DialogState(
            show = true,
            dialogType = it,
            dataMap = when (it) {
                DialogType.NO_THREATS_FOUND -> mapOf(
                    "scan time" to "1 min 23 sec",
                    "scanned files" to "1234",
                    "scanned apps" to "56"
                )

                // 12-hour sample: the picker gets hour 9, minute 13 and an am marker.
                DialogType.SELECT_TIME -> mapOf("hour" to "9", "minute" to "13", "am_pm" to "am")
                // 24-hour sample with no am_pm key; hour 21 is the evening counterpart of the
                // 12-hour case.
                DialogType.SELECT_TIME_24_HOURS -> mapOf("hour" to "21", "minute" to "13")
                else -> emptyMap()
            },
            actionsMap = mapOf("close" to resetDialogState),
            onPositiveAction = resetDialogState,
            onNegativeAction = resetDialogState,
            onDismissAction = resetDialogState
        )
    }

    // Обработка нажатия кнопки "Назад"
    val onDismiss: () -> Unit = remember(navigatorViewModel) {
        {
            // dialogState is read at the moment back is pressed, so the remembered lambda never
            // acts on a stale value.
            if (dialogState.value.show) {
                setDialogState(DialogState.createDefault())
            } else {
                navigatorViewModel.showLoading()
            }
        }
    }

    // Back first closes an open dialog; only a second press reaches the navigator.
    BackHandler(onBack = onDismiss)
    AppDialog(dialogState.value)

    // UI
    Column(
        modifier = Modifier
            .fillMaxSize()
            .screenBackground(appTheme.screenBackgroundColor())
            .systemBarsPadding()
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize().padding(screenPadding)) {
            // Rows write the state directly, which has the same effect as calling setDialogState.
            populateLazyColumn(dialogs, appTheme) { dialogState.value = it }
        }
    }
}

/**
 * Adds one clickable plate per prebuilt dialog state, in the order of the list.
 */
private fun LazyListScope.populateLazyColumn(
    dialogs: List<DialogState>, appTheme: AppTheme, setDialogState: (DialogState) -> Unit
) {
    items(dialogs.size) { index ->
        val dialog = dialogs[index]
        // plateTextColor() serves as a color resource id: it is passed raw as textColor and
        // resolved with colorResource for the leading color.
        textAndIconPlate(
            text = " item: ${dialog.dialogType} ",
            textColor = appTheme.plateTextColor(),
            backgroundColor = appTheme.plateBackgroundColor(),
            showRoundedCorners = true,
            leadingColor = colorResource(appTheme.plateTextColor()),
            trailingColor = Color.Transparent
        ) {
            // Passes the whole prebuilt state, show = true included, so the dialog opens on the
            // next composition.
            setDialogState(dialog)
        }
    }
}
