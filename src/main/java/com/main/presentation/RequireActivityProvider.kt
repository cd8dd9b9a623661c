/*
 * Returns the fragment's host activity when invoked. requireActivity throws if the fragment is not
 * attached at that point.
 */
package com.main.presentation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class RequireActivityProvider(private val fragment: Fragment) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity =fragment.requireActivity()
}
