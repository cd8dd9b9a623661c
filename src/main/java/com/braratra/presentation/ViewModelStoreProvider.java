/*
 * Zero-argument function returning the ViewModelStore of whatever owner the producer yields, so
 * the view model is kept in that owner's store.
 */
package com.braratra.presentation;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.util.Intrinsics;
import app.util.Lambda;

import functions.Function0;

public final class ViewModelStoreProvider extends Lambda implements Function0 {

    final Function0 ownerProducer;

    public ViewModelStoreProvider(Function0 ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
        // A null store is rejected here rather than returned to the lazy view-model lookup.
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
    }
}
