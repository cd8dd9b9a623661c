/*
 * Returns a ViewModelStore lazily: every invoke calls the owner producer and then reads that
 * owner's viewModelStore.
 */
package com.main.presentation

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

internal class ViewModelStoreLambda(private val ownerProducer: () -> ViewModelStoreOwner) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    override fun invoke() = ownerProducer().viewModelStore
}
