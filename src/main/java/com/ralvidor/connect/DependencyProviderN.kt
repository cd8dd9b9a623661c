/*
 * On each invocation asks the wrapped component's Koin scope for a ShortcutManager, forwarding the
 * nullable qualifier and parameter definition, and returns it typed as Any.
 */
package com.ralvidor.connect

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import shortcut.ShortcutManager

class DependencyProviderN(
    private val `$this_inject`: ComponentCallbacks,
    private val `$qualifier`: Qualifier?,
    private val `$parameters`: ParametersDefinition?,
) : () -> Any {
    public override fun invoke(): Any = `$this_inject`.getKoinScope().get(ShortcutManager::class, `$qualifier`, `$parameters`)
}
