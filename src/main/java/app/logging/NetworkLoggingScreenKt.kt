/*
 * Debug screen for choosing the network log level, clearing or sharing the log file, and reading
 * the captured log lines. On first composition it asks for storage access, then draws one radio
 * row per level, each bound to the repository's level flow. A click writes through
 * setNetworkLogLevel, and the flow's next value moves the selection. The list is copied from
 * logRepository.logLines each time the function recomposes. Sharing goes through the File
 * extension at the bottom, which wraps the file in a FileProvider URI and opens a system chooser.
 */
package app.logging

import android.Manifest
import android.content.Context
import android.content.Intent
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import app.compose.view.Toolbar
import app.navigation2.FeatureNavigatorViewModel
import app.res.DrawableIds
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.statusBarsPadding
import locals.LocalAppTheme
import theme.AppTheme
import app.theme4.Dimens
import java.io.File
import java.net.URLConnection
import app.networklog.LogLevel as NetworkLogLevel
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.res.ResourceIds
import app.files.FileStorage
import unnamed.BodyText
import unnamed.LabelText

/**
 * Each collaborator defaults to a Koin lookup, so callers normally pass nothing; the navigator is
 * resolved with the "root" qualifier rather than the default binding.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun DebugPanelNetworkLoggingScreen(
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    logRepository: NetworkLogRepository = koinViewModel(),
    theme: AppTheme = LocalAppTheme.current,
    fileStorage: FileStorage = koinInject(),
) {
    // remember keyed on logRepository keeps the same flow across recompositions and fetches it
    // again only if the repository instance changes. collectAsStateWithLifecycle pauses collection
    // while the screen is below STARTED.
    val loggingLevel by remember(logRepository) { logRepository.networkLogLevel }.collectAsStateWithLifecycle()

    // A new state list is built on every recomposition, so it holds whatever logLines contains at
    // that moment.
    val logs = logRepository.logLines.toMutableStateList()
    val context = LocalContext.current
    // The permission state is created on every API level, but only the pre-Android 11 branch below
    // uses it.
    val permissionState = rememberMultiplePermissionsState(
        listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
        onPermissionsResult = {}
    )
    // Keyed on Unit, so it runs once when the screen enters composition and not on recomposition;
    // leaving and re-entering the screen runs it again.
    LaunchedEffect(Unit) {
        // From Android 11 on, all-files access replaces the legacy storage permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only opens the intent from fileStorage.manageStorageIntent() while all-files access is still
            // missing, so granting it once stops the prompt.
            if (!Environment.isExternalStorageManager()) {
                ContextCompat.startActivity(context, fileStorage.manageStorageIntent(), null)
            }
        } else {
            // Below Android 11, both legacy storage permissions are requested together in one
            // system dialog.
            permissionState.launchMultiplePermissionRequest()
        }
    }
    // statusBarsPadding comes before padding, so the content padding starts below the status bar
    // rather than overlapping it.
    Column(
            modifier = Modifier.fillMaxSize()
                .background(colorResource(theme.background()))
                .statusBarsPadding()
                .padding(Dimens.padding)
    ) {
        Toolbar(
                theme,
                stringResource(ResourceIds.networkLoggingTitle),
                colorResource(theme.background()),
                onClickAction = { navigator.showLoading() }
        )
        Spacer(Modifier.height(Dimens.padding))
        Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
        ) {
            // Each radio button keeps no local state. Its selection comes from the collected flow,
            // so a click shows as selected only once the repository emits the new level. The three
            // rows below follow the same pattern for BASIC, HEADERS and BODY.
            RadioButton(
                    selected = isLevelSelected(loggingLevel, NetworkLogLevel.NONE),
                    onClick = { logRepository.setNetworkLogLevel(NetworkLogLevel.NONE) }
            )
            Spacer(Modifier.width(Dimens.padding))
            LabelText(stringResource(ResourceIds.logging_level_none), colorResource(theme.textPrimary()))
        }
        Spacer(Modifier.height(Dimens.itemSpacing))
        Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(
                    selected = isLevelSelected(loggingLevel, NetworkLogLevel.BASIC),
                    onClick = { logRepository.setNetworkLogLevel(NetworkLogLevel.BASIC) }
            )
            Spacer(Modifier.width(Dimens.padding))
            LabelText(stringResource(ResourceIds.logging_level_basic), colorResource(theme.textPrimary()))
        }
        Spacer(Modifier.height(Dimens.itemSpacing))
        Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(
                    selected = isLevelSelected(loggingLevel, NetworkLogLevel.HEADERS),
                    onClick = { logRepository.setNetworkLogLevel(NetworkLogLevel.HEADERS) }
            )
            Spacer(Modifier.width(Dimens.padding))
            LabelText(stringResource(ResourceIds.logging_level_headers), colorResource(theme.textPrimary()))
        }
        Spacer(Modifier.height(Dimens.itemSpacing))
        Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(
                    selected = isLevelSelected(loggingLevel, NetworkLogLevel.BODY),
                    onClick = { logRepository.setNetworkLogLevel(NetworkLogLevel.BODY) }
            )
            Spacer(Modifier.width(Dimens.padding))
            LabelText(stringResource(ResourceIds.logging_level_body), colorResource(theme.textPrimary()))
        }
        Spacer(Modifier.height(Dimens.padding))
        Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) on both icons splits the row width evenly between delete and share, so
            // each click target spans half the row.
            Icon(
                    painter = painterResource(DrawableIds.ic_delete),
                    contentDescription = "",
                    modifier = Modifier
                        .weight(1f)
                        .clickable { logRepository.clearLogs() }
            )
            Icon(
                    painter = painterResource(DrawableIds.ic_share),
                    contentDescription = "",
                    modifier = Modifier
                        .weight(1f)
                        .clickable { logRepository.logFile.shareLogFile(context) }
            )
            Spacer(Modifier.height(Dimens.padding))
        }
        Spacer(Modifier.height(Dimens.padding))
        Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(theme.surface()))
                    .padding(horizontal = Dimens.padding)
        ) {
            // No item key is given, so rows are identified by their position in logs.
            LazyColumn {
                items(logs) { log ->
                    BodyText(log, colorResource(theme.textSecondary()))
                }
            }
        }
    }
}

/**
 * current is nullable; a null level equals no enum constant, so no radio button shows as selected
 * until the flow yields a value.
 */
private fun isLevelSelected(current: NetworkLogLevel?, level: NetworkLogLevel): Boolean {
    return current == level
}

/**
 * The receiver is nullable so callers can pass a possibly absent file; it returns silently when
 * the file is null or does not exist on disk.
 */
fun File?.shareLogFile(context: Context) {
    if (this != null && exists()) {
        // The authority must match a FileProvider declared under packageName + ".fileprovider";
        // getUriForFile throws IllegalArgumentException when the file lies outside that provider's
        // configured paths.
        val uri = FileProvider.getUriForFile(
                context.applicationContext,
                context.packageName + ".fileprovider",
                this
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            // guessContentTypeFromName works only from the file name's extension and can return
            // null, leaving the intent with no MIME type.
            setDataAndType(uri, URLConnection.guessContentTypeFromName(name))
            // Assigning flags replaces any existing ones; the read grant lets the receiving app
            // open the content URI without its own storage access.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        context.startActivity(Intent.createChooser(intent, "Share Logs"))
    }
}
