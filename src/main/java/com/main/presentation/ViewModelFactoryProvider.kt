/*
 * Produces a ViewModelProvider factory that resolves MainViewModel through Koin. The store owner
 * is fetched from ownerProducer only when the factory is requested, not when this object is built.
 */
package com.main.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import viewmodel.KoinViewModelResolver
import app.banner.MainViewModel

class ViewModelFactoryProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
    private val scope: Scope?,
) : () -> ViewModelProvider.Factory {
    /**
     * The qualifier, parameters and scope are forwarded as given, and a fixed null fills the slot
     * between parameters and scope.
     */
    override fun invoke(): ViewModelProvider.Factory =KoinViewModelResolver.resolveViewModel(ownerProducer(), MainViewModel::class, qualifier, parameters, null, scope)
}
