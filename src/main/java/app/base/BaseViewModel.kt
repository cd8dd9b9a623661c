/*
 * Gives screen view models one shared set of UI state: snackbar, dialog, bottom sheet, progress
 * and auto-theme flags. Each is held in a private MutableStateFlow and exposed read-only as a
 * StateFlow that screens collect. Subclasses change that state through the show, reset and hide
 * methods and run work in their own coroutine scope. Clearing the view model cancels that scope.
 */
package app.base

import analytics.AnalyticsApi
import android.content.Context
import androidx.lifecycle.ViewModel
import app.dialog.BottomDialogState
import app.dialog.DialogState
import app.res.ResourceIds
import app.theme4.SnackbarState
import errors.ErrorDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import analytics.AnalyticsProvider
import kotlin.coroutines.CoroutineContext
import timber.log.Timber

abstract class BaseViewModel : ViewModel(), KoinComponent {
    protected val tag = javaClass.simpleName
    /**
     * Both injections are lazy, so Koin resolves them on first access, not when the view model is
     * built.
     */
    protected val settingsStore: ErrorDispatcher by inject()
    protected val themeRepository: AnalyticsApi by inject()

    /**
     * Every state flow starts hidden or false. A value equal to the current one is not delivered
     * to collectors again, so showing an equal state twice in a row notifies them only once.
     */
    private val snackbarMutableState = MutableStateFlow(SnackbarState(show = false))
    val snackbarState: StateFlow<SnackbarState>
        get() = snackbarMutableState
    private val dialogMutableState = MutableStateFlow(DialogState(false))
    val dialogState: StateFlow<DialogState>
        get() = dialogMutableState
    private val initialState = MutableStateFlow(true)
    private val themeState = MutableStateFlow(false)
    private val viewModelJob = Job()
    /**
     * Bound to viewModelJob on the main dispatcher, so launched work updates the state flows on
     * the UI thread and stops when onCleared cancels the job.
     */
    protected val viewModelScope: CoroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)
    protected val progressMutableState = MutableStateFlow(false)

    /** Requests run under it, so an exception that escapes them only hides the progress. */
    protected val scopeContext = CoroutineExceptionHandler { _, error ->
        Timber.e(error)
        hideProgress()
    }
    private val sheetMutableState = MutableStateFlow(BottomDialogState(false))
    val sheetState: StateFlow<BottomDialogState>
        get() = sheetMutableState
    val progressState: StateFlow<Boolean>
        get() = progressMutableState
    val autoThemeState: StateFlow<Boolean>
        get() = themeState
    val amplitudes = arrayOf(AnalyticsProvider.AMPLITUDE)

    /** The analytics entry point, as the app settings' view model reads it. */
    @JvmName("analyticsApi")
    fun getThemeRepository() = themeRepository

    /** The progress flag, which a request sets while it runs. */
    protected fun stateOf() = progressMutableState

    open fun clearSnackbar() {
        snackbarMutableState.tryEmit(SnackbarState(show = false))
    }

    /**
     * tryEmit on a StateFlow cannot fail, so the Boolean returned here, by showSheet and by
     * setAutoThemeEnabled is always true.
     */
    open fun resetSheet() = sheetMutableState.tryEmit(BottomDialogState(false))
    open fun showSheet(sheet: BottomDialogState) = sheetMutableState.tryEmit(sheet)

    open fun resetDialog() {
        dialogMutableState.tryEmit(DialogState(false))
    }

    /** The screens' names for [resetDialog]. */
    fun hideDialog() = resetDialog()

    fun dismissDialog() = resetDialog()

    open fun showDialog(dialog: DialogState) {
        dialogMutableState.tryEmit(dialog)
    }

    open fun showSnackbar(snackbar: SnackbarState) {
        snackbarMutableState.tryEmit(snackbar)
    }

    /**
     * Resolves the message through the given Context at call time, so the snackbar carries a plain
     * string rather than a resource id.
     */
    open fun showGenericError(ctx: Context) {
        snackbarMutableState.tryEmit(
            SnackbarState(
                show = true,
                message = ctx.getString(ResourceIds.genericError)
            )
        )
    }

    open fun setAutoThemeEnabled(enabled: Boolean) = themeState.tryEmit(enabled)

    fun showProgress() {
        progressMutableState.value = true
    }

    fun hideProgress() {
        progressMutableState.value = false
    }

    /**
     * Cancels the job and the scope built on it before the base cleanup; the finally block makes
     * super.onCleared run even if cancelling throws.
     */
    override fun onCleared() {
        try {
            viewModelJob.cancel()
            viewModelScope.cancel()
        } finally {
            super.onCleared()
        }
    }
}
