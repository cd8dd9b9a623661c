/*
 * Produces a ViewModelProvider.Factory for SubscriptionsViewModel on demand. It resolves the store
 * owner and then passes the owner, the view model class, the stored qualifier, the parameters
 * producer, null and the scope to rj.a_2.a.
 */
package com.main.presentation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import subscription3.SubscriptionsViewModel

internal class SubscriptionViewModelLambda(
    private val owner: () -> ViewModelStoreOwner,
    private val qualifier: bk.a_2?,
    private val parameters: () -> Any?,
    private val scope: dk.a_2,
) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The owner producer runs on every invoke, so each factory request resolves its owner at
        // call time rather than at construction.
        val owner = owner()
        return rj.a_2.a(
            owner,
            SubscriptionsViewModel::class,
            qualifier,
            parameters,
            null,
            scope
        )
    }
}
