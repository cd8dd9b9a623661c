package app.vpn.di

import app.core.ActivityHolder
import app.vpn.BackendManager
import app.vpn.di2.VpnModule
import k50.n0_2
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * The view model module is appended after VpnModule's modules.
 */
fun loadModules(
    initializer: BackendManager,
    klass: ActivityHolder,
): List<Module> = VpnModule.buildModule(
    initializer,
    klass,
).plus(
    module {
        registerViewModel(this)
    },
)

// Registers VpnViewModel as a factory definition in the root scope.
private fun registerViewModel(
    module: Module,
) {
    val factory = FactoryInstanceFactory<VpnViewModel>(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            VpnViewModel::class,
            definition = { createViewModel(this) },
            kind = Kind.Factory,
            secondaryTypes = emptyList(),
        ),
    )

    // Without this indexing VpnViewModel cannot be resolved by type; Factory kind builds a new
    // instance on every request.
    module.indexPrimaryType(factory)
    KoinDefinition(module, factory)
}

/**
 * Needs an n0_2 registered under qualifier "vpn", or creating the view model fails.
 */
private fun createViewModel(
    scope: Scope,
) = VpnViewModel(
    scope = scope.get(n0_2::class, named("vpn"), null),
)
