/*
 * Builds or reuses a ThemeViewModel through Koin, bound to the activity's ViewModelStore so the
 * store's existing instance is returned when present; it can be passed wherever a () -> ViewModel
 * factory is expected.
 */
package com.ralvidor.connect

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.theme3.ThemeViewModel

class ScopedViewModelProviderZ(
    private val `$this_viewModel`: ComponentActivity,
    private val `$qualifier`: Qualifier?,
    private val `$extrasProducer`: (() -> CreationExtras?)?,
    private val `$parameters`: ParametersDefinition?,
) : () -> ViewModel {
    public override fun invoke(): ViewModel {
        val scope = `$this_viewModel`.viewModelStore
        // Falls back to the activity's default extras when no producer is given or it yields null.
        val extras =
            `$extrasProducer`?.invoke() ?: `$this_viewModel`.defaultViewModelCreationExtras
        // No key is given, and the activity's Koin scope supplies the dependencies used when
        // constructing the view model.
        return resolveViewModel(ThemeViewModel::class,
            scope,
        null,
            extras,
            `$qualifier`,
            `$this_viewModel`.getKoinScope(),
            `$parameters`)
    }
}
