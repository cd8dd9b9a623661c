package app.vpn.di

import app.vpn.BackendManager
import app.vpn.di2.buildModule
import kotlinx.coroutines.CoroutineScope
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import kotlin.reflect.KClass

/**
 * The view model module is appended after VpnModule's modules.
 */
fun loadModules(
    initializer: BackendManager,
    klass: KClass<*>,
): List<Module> = buildModule(
    initializer,
    klass,
).plus(
    module {
        registerViewModel(this)
    },
)

// Registers VpnViewModel as a view model (a factory definition in the root scope).
private fun registerViewModel(
    module: Module,
) {
    module.viewModel { createViewModel(this) }
    // The TV main screen's (app/core/HomeFragment.kt) out-of-slots and analytics view model.
    module.viewModel { app.vpn.ui.OutOfSlotsViewModel(get(), get(), get()) }
}

/**
 * Needs a CoroutineScope registered under qualifier "vpn", or creating the view model fails.
 */
private fun createViewModel(
    scope: Scope,
) = VpnViewModel(
    externalScope = scope.get<CoroutineScope>(named("vpn")),
)
