/*
 * Shows the app's captured log lines under one switch for each of six log levels, with icons to
 * clear, toggle and export. State comes from LogViewModel: the enabled level set and a flag from
 * getVerbose() are collected as lifecycle-aware State, and the log lines are read from
 * viewModel.logs each time the screen recomposes. Each switch and icon hands its click to a small
 * private helper, which makes one view-model call. Storage access is requested once when the
 * screen enters composition, and the log file is shared through shareLogFile.
 */
package app.logs

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Environment
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.logging.shareLogFile
import locals.LocalAppTheme
import theme.AppTheme
import app.navigation2.FeatureNavigatorViewModel
import unnamed.bodyMediumTextPlain
import unnamed.captionMediumMText
import app.files.FileStorage
import app.logcat.service.LogLevel
import app.theme4.AppDefaultSwitch
import app.theme4.Dimens
import app.compose.view.Toolbar
import app.res.ResourceIds

@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun LoggingScreen(
    viewModel: LogViewModel = koinViewModel(),
    appNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    appTheme: AppTheme = LocalAppTheme.current,
    fileStorage: FileStorage = koinInject(),
) {
    // Collected with the lifecycle, so emissions stop while the screen is below STARTED. Reading
    // .value during composition makes every switch recompose when the set changes.
    val allLevels = viewModel.getLevels().collectAsStateWithLifecycle()
    // toMutableStateList builds a new SnapshotStateList from viewModel.logs on every
    // recomposition, because it is not wrapped in remember. The list therefore shows whatever logs
    // held at that recomposition.
    val logList = viewModel.logs.toMutableStateList()
    // The auto-scroll icon's state comes from the view model's verbose flow. It is toggled through
    // setVerboseEnabled, not through a separate auto-scroll field.
    val isAutoScrollEnabled = viewModel.getVerbose().collectAsStateWithLifecycle()
    val context = LocalContext.current

    // This list is used only on the pre-Android 11 branch below. On R and above, access is
    // requested through the all-files settings screen instead.
    val PERMISSIONS_REQUIRED = listOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    // The result callback is empty. A denial leaves the screen unchanged, and nothing asks again
    // in the same composition.
    val permissionState = rememberMultiplePermissionsState(PERMISSIONS_REQUIRED,
        onPermissionsResult = { })

    // Ask once for storage access: all-files access on Android 11+, runtime permissions below it
    LaunchedEffect(key1 = Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If all-files access is already granted, nothing is launched. Because the effect is
            // keyed on Unit, returning from the settings screen does not re-run this check.
            if (!Environment.isExternalStorageManager()) {
                // The settings intent comes from FileStorage and is started from the composition's
                // LocalContext.
                ContextCompat.startActivity(context, fileStorage.manageStorageIntent(), null)
            }
        } else {
            permissionState.launchMultiplePermissionRequest()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .background(colorResource(appTheme.backgroundColorRes()))
            .padding(Dimens.defaultSpacing())
    ) {
        // The toolbar action only calls showLoading on the root navigator. It does not reload or
        // clear the log list itself.
        Toolbar(
            appTheme,
            stringResource(ResourceIds.systemLoggingTitle),
            colorResource(appTheme.backgroundColorRes()),
            onClickAction = fun(){
                onRefresh(appNavigator)
            }
        )

        Spacer(modifier = Modifier.height(Dimens.defaultSpacing()))

        // The six switch rows follow one pattern. The checked state is whether the collected set
        // contains that level, and a change calls setLevel for it. The switch only shows the new
        // position after the view model emits an updated set.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppDefaultSwitch(
                checked = containsLevel(LogLevel.ASSERT, getLevels(allLevels)),
                theme = appTheme,
                onCheckedChange = { isChecked ->
                    setAssertEnabled(viewModel, isChecked)
                },
            )

            Spacer(modifier = Modifier.width(Dimens.defaultSpacing()))

            captionMediumMText(
                text = stringResource(ResourceIds.logging_level_assert),
                textColor = colorResource(appTheme.captionColorRes())
            )
        }

        Spacer(modifier = Modifier.height(Dimens.rowSpacing()))

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppDefaultSwitch(
                checked = containsLevel(LogLevel.VERBOSE, getLevels(allLevels)),
                theme = appTheme,
                onCheckedChange = { isChecked ->
                    setVerboseEnabled(viewModel, isChecked)
                },
            )

            Spacer(modifier = Modifier.width(Dimens.defaultSpacing()))

            captionMediumMText(
                text = stringResource(ResourceIds.logging_level_verbose),
                textColor = colorResource(appTheme.captionColorRes())
            )
        }

        Spacer(modifier = Modifier.height(Dimens.rowSpacing()))

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppDefaultSwitch(
                checked = containsLevel(LogLevel.INFO, getLevels(allLevels)),
                theme = appTheme,
                onCheckedChange = { isChecked ->
                    setInfoEnabled(viewModel, isChecked)
                },
            )

            Spacer(modifier = Modifier.width(Dimens.defaultSpacing()))

            captionMediumMText(
                text = stringResource(ResourceIds.logging_level_info),
                textColor = colorResource(appTheme.captionColorRes())
            )
        }

        Spacer(modifier = Modifier.height(Dimens.rowSpacing()))

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppDefaultSwitch(
                checked = containsLevel(LogLevel.DEBUG, getLevels(allLevels)),
                theme = appTheme,
                onCheckedChange = { isChecked ->
                    setDebugEnabled(viewModel, isChecked)
                },
            )

            Spacer(modifier = Modifier.width(Dimens.defaultSpacing()))

            captionMediumMText(
                text = stringResource(ResourceIds.logging_level_debug),
                textColor = colorResource(appTheme.captionColorRes())
            )
        }

        Spacer(modifier = Modifier.height(Dimens.rowSpacing()))

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppDefaultSwitch(
                checked = containsLevel(LogLevel.WARN, getLevels(allLevels)),
                theme = appTheme,
                onCheckedChange = { isChecked ->
                    setWarnEnabled(viewModel, isChecked)
                },
            )

            Spacer(modifier = Modifier.width(Dimens.defaultSpacing()))

            captionMediumMText(
                text = stringResource(ResourceIds.logging_level_warn),
                textColor = colorResource(appTheme.captionColorRes())
            )
        }

        Spacer(modifier = Modifier.height(Dimens.rowSpacing()))

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppDefaultSwitch(
                checked = containsLevel(LogLevel.ERROR, getLevels(allLevels)),
                theme = appTheme,
                onCheckedChange = { isChecked ->
                    setErrorEnabled(viewModel, isChecked)
                },
            )

            Spacer(modifier = Modifier.width(Dimens.defaultSpacing()))

            captionMediumMText(
                text = stringResource(ResourceIds.logging_level_error),
                textColor = colorResource(appTheme.captionColorRes())
            )
        }

        Spacer(modifier = Modifier.height(Dimens.defaultSpacing()))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The three action icons share the row width equally through weight(1f). Each passes
            // an empty contentDescription.
            Icon(
                painter = painterResource(appTheme.clearIconRes()),
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        clearLogs(viewModel)
                    },
                contentDescription = ""
            )

            // The icon is chosen from the flag's current value. For example, true selects
            // activeToggleIconRes and false selects inactiveToggleIconRes, and both change on the
            // next emission.
            Icon(
                painter = painterResource(
                    if (readAutoScroll(isAutoScrollEnabled)) appTheme.activeToggleIconRes()
                    else appTheme.inactiveToggleIconRes()
                ),
                modifier = Modifier
                    .weight(1f)
                    .clickable { toggleAutoScroll(viewModel, isAutoScrollEnabled) },
                contentDescription = ""
            )

            Icon(
                painter = painterResource(appTheme.exportIconRes()),
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        exportLogs(viewModel, context)
                    },
                contentDescription = ""
            )

            Spacer(modifier = Modifier.height(Dimens.defaultSpacing()))
        }

        Spacer(modifier = Modifier.height(Dimens.defaultSpacing()))

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(appTheme.logsBackgroundColorRes()))
                .padding(horizontal = Dimens.defaultSpacing())
        ) {
            LazyColumn(
                content = {
                    populateLogList(logList, appTheme)
                }
            )
        }
    }
}

/**
 * The view model clears its logs here. The on-screen list changes only when a recomposition builds
 * a new copy from viewModel.logs.
 */
private fun clearLogs(viewModel: LogViewModel) {
    viewModel.clearLogs()
}

/**
 * Reads the flag at click time and asks the view model for the opposite. For example, true leads
 * to setVerboseEnabled(false). Two quick clicks before the flow emits both read the same old
 * value.
 */
private fun toggleAutoScroll(
    viewModel: LogViewModel,
    isAutoScrollEnabled: State<Boolean>
) {
    val autoScrollEnabled = readAutoScroll(isAutoScrollEnabled)
    viewModel.setVerboseEnabled(!autoScrollEnabled)
}

/**
 * Uses the view model's log file as it is when clicked, and hands it with the current context to
 * the shareLogFile extension.
 */
private fun exportLogs(
    viewModel: LogViewModel,
    context: Context
) {
    val logFile = viewModel.logFile
    logFile.shareLogFile(context)
}

/**
 * Emits one plain text row per string, in list order. An empty list produces an empty column.
 */
private fun LazyListScope.populateLogList(
    logList: SnapshotStateList<String>,
    appTheme: AppTheme
) {
    items(logList) { item ->
        bodyMediumTextPlain(
            text = item,
            textColor = colorResource(appTheme.logTextColorRes())
        )
    }
}

/**
 * Reading .value inside composition subscribes the caller to changes. Read from a click handler,
 * it returns the latest value without subscribing.
 */
private fun readAutoScroll(isAutoScrollEnabled: State<Boolean>) = isAutoScrollEnabled.value

/**
 * Returns the latest level set held by the State. The switches test membership against it.
 */
private fun getLevels(allLevels: State<Set<LogLevel>>) = allLevels.value

/**
 * Membership test on the collected set. A level absent from the set shows its switch as off.
 */
private fun containsLevel(
    level: LogLevel,
    allLevels: Set<LogLevel>
) = allLevels.contains(level)

/**
 * Called from the toolbar action. It touches only the root navigator's loading state.
 */
private fun onRefresh(appNavigator: FeatureNavigatorViewModel) {
    appNavigator.showLoading()
}

/**
 * Each of these six setters passes one fixed LogLevel and the switch's new checked value to
 * setLevel. Adding a level means adding a setter here and another row in the screen.
 */
private fun setAssertEnabled(
    viewModel: LogViewModel,
    isChecked: Boolean
) {
    viewModel.setLevel(LogLevel.ASSERT, isChecked)
}

private fun setVerboseEnabled(
    viewModel: LogViewModel,
    isChecked: Boolean
) {
    viewModel.setLevel(LogLevel.VERBOSE, isChecked)
}

private fun setInfoEnabled(
    viewModel: LogViewModel,
    isChecked: Boolean
) {
    viewModel.setLevel(LogLevel.INFO, isChecked)
}

private fun setDebugEnabled(
    viewModel: LogViewModel,
    isChecked: Boolean
) {
    viewModel.setLevel(LogLevel.DEBUG, isChecked)
}

private fun setWarnEnabled(
    viewModel: LogViewModel,
    isChecked: Boolean
) {
    viewModel.setLevel(LogLevel.WARN, isChecked)
}

private fun setErrorEnabled(
    viewModel: LogViewModel,
    isChecked: Boolean
) {
    viewModel.setLevel(LogLevel.ERROR, isChecked)
}
