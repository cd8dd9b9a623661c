/*
 * A function object that returns the same fragment it was constructed with on every call.
 */
package com.main.presentation

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment =fragment
}
