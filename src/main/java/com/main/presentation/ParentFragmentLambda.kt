/*
 * Wraps one fixed fragment as a zero-argument function that returns it each time it is invoked.
 */
package com.main.presentation

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

internal class ParentFragmentLambda(private val fragment: Fragment) : Lambda<Fragment>(0), () -> Fragment {
    override fun invoke() = fragment
}
