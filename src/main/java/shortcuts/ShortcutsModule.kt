package shortcuts

import app.shortcut.ShortcutInitializer
import app.shortcut.VpnShortcutManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.onClose
import org.koin.dsl.module

/** The launcher's connect shortcut, kept in step with the subscription from the app's start until its Koin closes. */
val shortcutsModule = module {
    single<ShortcutInitializer>(createdAtStart = true) {
        VpnShortcutManager(get(), androidContext(), get()).also { it.initialize() }
    } onClose { (it as? VpnShortcutManager)?.close() }
}
