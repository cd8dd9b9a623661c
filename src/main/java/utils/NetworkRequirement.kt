package utils

import android.content.Context
import app.base.BaseViewModel
import app.network.NetworkUtils
import app.theme4.SnackbarState
import com.ralvidor.connect.R

/** Whether the device is online; offline, [viewModel] shows the no-connection snackbar. */
fun requireNetwork(networkUtils: NetworkUtils, viewModel: BaseViewModel, context: Context): Boolean {
    if (networkUtils.isOnline()) return true
    viewModel.showSnackbar(SnackbarState(true, context.getString(R.string.no_internet_connection)))
    return false
}
