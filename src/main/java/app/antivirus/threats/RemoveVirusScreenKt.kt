/*
 * Shows the threats found by a scan and lets the user remove each one. APK entries open the system
 * uninstall screen, and other files go through a confirmation dialog that either deletes the file
 * at once or first asks for storage permission. RemoveVirusScreen connects the view models,
 * navigation, lifecycle events and the uninstall result launcher, then passes the list and
 * callbacks to RemoveVirusScreenInternal, which draws the toolbar and RemoveList. The screen
 * reloads threats on start and drops uninstalled apps on resume, so the list catches up after the
 * uninstall screen closes. The toolbar and the back button follow the same routing rule.
 */
package app.antivirus.threats

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import app.filepermission.FilePermissionViewModel
import app.filepermission.checkOrRequestPermission
import com.obvivik.api.model.ScannedFileData
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import feature.BottomBarHolderApi
import locals.LocalAppTheme
import antivirus.notification.AntivirusNotifier
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import antivirusapi.AntivirusRootNavigationApi
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme
import app.scan.FileType
import app.navigation2.FeatureNavigatorViewModel
import unnamed.SubtitleText
import unnamed.TitleText
import app.theme4.Dimens
import app.compose.view.Toolbar
import com.ralvidor.connect.R

@Composable
fun RemoveVirusScreen(
    navController: NavHostController,
    removeVirusRoutes: AntivirusRootNavigationApi = koinInject(),
    homeRoutes: BottomBarHolderApi = koinInject(),
    threatsViewModel: ThreatsViewModel = koinViewModel(),
    featureNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    theme: AppTheme = LocalAppTheme.current,
    filePermissionViewModel: FilePermissionViewModel = koinViewModel(),
) {
    // A new immutable copy is built on every recomposition. It keys the notification effect below
    // and feeds the list.
    val threats = threatsViewModel.threats.toImmutableList()
    // Collected as lifecycle-aware state; the dialog's confirm action reads it when the user taps.
    val isStoragePermissionGranted by filePermissionViewModel.permissionGranted().collectAsStateWithLifecycle()

    val activityResult = remember { mutableStateOf<ActivityResult?>(null) }
    // The uninstaller returns a result code only because createDeletePackageIntent sets
    // EXTRA_RETURN_RESULT.
    val uninstallLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            activityResult.value = result
            // RESULT_OK counts as an uninstall plus a deleted threat; any other code, such as a
            // cancel, counts as the popup being closed.
            if (activityResult.value?.resultCode == Activity.RESULT_OK) {
                threatsViewModel.trackAppUninstalled()
                threatsViewModel.trackThreatsDeleted()
            } else {
                threatsViewModel.trackDeletePopupClosed()
            }
        }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val context = LocalContext.current

    // Remembered without keys, so the lambda keeps the navController, routes and navigator from
    // the first composition.
    val toolbarAction: () -> Unit = remember {
        {
            // On the remove-virus route itself, the app goes to the bottom bar screen; popUpTo(0)
            // inclusive clears every entry beneath it, so back cannot return here.
            if (navController.currentBackStackEntry?.destination?.route == removeVirusRoutes.removeVirusRoute().route()) {
                // Go to the home screen and clear the whole back stack
                featureNavigator.navigate(homeRoutes.createBottomBar().route()) {
                    popUpTo(0) { inclusive = true }
                }
            } else {
                // On any other route, the decision is left to the shared feature navigator.
                featureNavigator.canNavigate()
            }
        }
    }

    // Also remembered once. The permission flag is a delegated state, so its current value is read
    // when the dialog is confirmed, not when this lambda was built.
    val removeVirusClick: (ScannedFileData) -> Unit = remember {
        { scannedFileData: ScannedFileData ->
            threatsViewModel.trackDeletePopupShown()
            // For an APK, the entry name is used as the package name. The file is stored as
            // selected before the uninstaller starts.
            if (scannedFileData.type == FileType.APK) {
                threatsViewModel.setSelectedFile(scannedFileData)
                uninstallLauncher.launch(createDeletePackageIntent(scannedFileData.name))
            } else {
                threatsViewModel.showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.REMOVE_VIRUS,
                        onPositiveAction = {
                            threatsViewModel.trackThreatsDeleted()
                            if (isStoragePermissionGranted) {
                                // With permission already granted, the file is deleted and the
                                // dialog closed in one step.
                                threatsViewModel.deleteThreat(scannedFileData)
                                threatsViewModel.dismissDialog()
                            } else {
                                // Store the file and request storage permission
                                threatsViewModel.dismissDialog()
                                // Without permission, the file is kept as the second selected file
                                // and a storage request is flagged. The callback given to
                                // checkOrRequestPermission below then runs deleteSelectedFile.
                                threatsViewModel.setSecondSelectedFile(scannedFileData)

                                filePermissionViewModel.setStorageRequested(true) // Request storage permission
                            }
                        },
                        onNegativeAction = {
                            threatsViewModel.trackDeletePopupClosed()
                            threatsViewModel.dismissDialog()
                        },
                    ),
                )
            }
        }
    }

    // Threats shown on this screen no longer need their notifications
    LaunchedEffect(threats) {
        if (threats.isNotEmpty()) {
            // Each listed threat's notification is cancelled by its notificationId. This runs
            // again whenever the threats list changes by equality.
            threats.forEach { data ->
                AntivirusNotifier.cancelNotification(context, data.notificationId)
            }
        }
    }

    // Uses the same route check as toolbarAction, so the system back button and the toolbar icon
    // behave the same way.
    BackHandler {
        if (navController.currentBackStackEntry?.destination?.route == removeVirusRoutes.removeVirusRoute().route()) {
            featureNavigator.navigate(homeRoutes.createBottomBar().route()) {
                popUpTo(0) { inclusive = true }
            }
        } else {
            featureNavigator.canNavigate()
        }
    }

    // Keyed on the lifecycle, so the observer is swapped if the owner changes and is removed on
    // dispose.
    DisposableEffect(lifecycle) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                // ON_START reloads the list from the view model.
                threatsViewModel.loadThreats()
            } else if (event == Lifecycle.Event.ON_RESUME) {
                // ON_RESUME also fires after the uninstall screen closes, so apps the package
                // manager no longer lists are removed here. On first display, start runs before
                // resume.
                threatsViewModel.deleteUninstalledThreats(context.packageManager)
            }
        }
        lifecycle.addObserver(lifecycleObserver)
        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }

    // Shows whatever dialog state the view model holds; showDialog and dismissDialog above drive
    // it.
    AppDialog(threatsViewModel.dialogState.collectAsStateWithLifecycle().value)

    // Runs the storage permission flow requested by the dialog, then deletes the stored file.
    checkOrRequestPermission(filePermissionViewModel) {
        threatsViewModel.deleteSelectedFile()
    }

    RemoveVirusScreenInternal(
        theme = theme,
        threats = threats,
        toolbarAction = toolbarAction,
        removeVirusClick = removeVirusClick,
    )
}

@Composable
fun RemoveVirusScreenInternal(
    theme: AppTheme,
    threats: ImmutableList<ScannedFileData>?,
    toolbarAction: () -> Unit,
    removeVirusClick: (ScannedFileData) -> Unit,
) {
    Column(
        modifier =
        Modifier
            .fillMaxSize()
            .background(colorResource(theme.background()))
            .navigationBarsPadding(),
    ) {
        Toolbar(
            theme,
            stringResource(R.string.text_reomve_virus),
            colorResource(theme.background()),
            modifier = Modifier.statusBarsPadding(),
            onClickAction = toolbarAction,
        )
        // A fixed 16dp gap separates the toolbar from the list card.
        Spacer(modifier = Modifier.height(16.dp))
        // A height of 0dp with weight 1f makes the list fill the space left under the toolbar and
        // spacer, so it scrolls instead of pushing the column past the screen.
        RemoveList(
            list = threats,
            modifier = Modifier.height(0.dp).weight(1f),
            theme = theme,
            onClick = removeVirusClick,
        )
    }
}

/**
 * Creates an intent to delete a package.
 */
fun createDeletePackageIntent(packageName: String): Intent {
    // ACTION_DELETE with a package URI asks the system to uninstall that app; a name such as
    // pkg.name becomes "package:pkg.name".
    return Intent(Intent.ACTION_DELETE).apply {
        data = Uri.parse("package:$packageName")
        putExtra(Intent.EXTRA_RETURN_RESULT, true)
    }
}

/**
 * Displays a scrollable list of scanned files.
 * Clicking on any item triggers the provided onClick handler.
 */
@Composable
fun RemoveList(
    list: List<ScannedFileData>?,
    modifier: Modifier,
    theme: AppTheme,
    onClick: (ScannedFileData) -> Unit,
) {
    // A null or empty list draws nothing, leaving the area under the toolbar blank.
    if (list.isNullOrEmpty()) return

    // The first padding insets the card 16dp from the screen edges; the background is drawn next,
    // then the second padding insets the rows 16dp inside the card.
    LazyColumn(
        modifier =
        Modifier
            .fillMaxWidth()
            .then(modifier)
            .padding(horizontal = 16.dp)
            .background(colorResource(theme.darkThemeColor()), RoundedCornerShape(CornerSize(Dimens.cardCornerRadius)))
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(bottom = 16.dp),
    ) {
        // Items are keyed by notificationId, so every entry needs a distinct id; Compose rejects
        // duplicate keys in a lazy list.
        itemsIndexed(list, key = { index: Int, item: ScannedFileData -> item.notificationId }) { index, data ->
            Row(
                modifier =
                Modifier
                    .height(68.dp)
                    .clickable { onClick(data) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    TitleText(data.name, colorResource(theme.titleTextColor()))
                    // Only the first malware entry is shown as the subtitle, with an empty string
                    // if its name is null.
                    if (!data.malwareInfos.isNullOrEmpty()) {
                        SubtitleText(
                            data.malwareInfos?.get(0)?.name ?: "",
                            colorResource(theme.subtitleTextColor()),
                        )
                    }
                }
                // The icon has no content description and no click of its own; taps are handled by
                // the whole row.
                Icon(
                    imageVector = ImageVector.vectorResource(theme.deleteIcon()),
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
            }
            // Dividers go between rows only, so three threats get two dividers.
            if (index != list.size - 1) {
                Divider(
                    modifier =
                    Modifier
                        .height(Dimens.captionDividerHeight)
                        .background(colorResource(theme.dividerColor())),
                )
            }
        }
    }
}
