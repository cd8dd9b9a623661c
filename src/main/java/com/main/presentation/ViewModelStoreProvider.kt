/*
 * Returns the view model store of whatever owner the producer yields at the moment of the call.
 */
package com.main.presentation

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =ownerProducer().viewModelStore
}
