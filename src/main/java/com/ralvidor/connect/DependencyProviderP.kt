/*
 * Each call resolves a FeatureNavigator through the Koin scope of the wrapped ComponentCallbacks,
 * using the stored qualifier and parameters, and hands it back typed as Any.
 */
package com.ralvidor.connect

import android.content.ComponentCallbacks
import app.navigation2.FeatureNavigator
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DependencyProviderP(
    private val `$this_inject`: ComponentCallbacks,
    private val `$qualifier`: Qualifier?,
    private val `$parameters`: ParametersDefinition?,
) : () -> Any {
    public override fun invoke(): Any = `$this_inject`.getKoinScope().get(FeatureNavigator::class, `$qualifier`, `$parameters`)
}
