package app.settings

import androidx.compose.ui.platform.d1_2
import b3.d_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadConfigCoroutine(
    private val status: d1_2,
    private val viewModel: SettingsViewModel
) {
    suspend fun load() {
        // Fetch in the background, then pass the result on to status.
        val res = withContext(Dispatchers.IO) {
            viewModel.fetchUserData()
        }
        // Runs back on the caller's dispatcher; skipped if fetchUserData throws.
        status.a(d_2(res))
    }
}
