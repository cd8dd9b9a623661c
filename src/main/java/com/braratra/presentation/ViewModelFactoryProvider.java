/*
 * Zero-argument function that produces the ViewModelProvider.Factory for WebViewModel. It hands
 * the owner, qualifier, parameters and scope to KoinViewModelResolver.resolve. WebViewFragment
 * builds it with its own fragment provider, a null qualifier, null parameters and the fragment's
 * Koin scope.
 */
package com.braratra.presentation;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.util.Lambda;
import app.util.Reflection;

import app.webview.ui.WebViewModel;

import qualifier.Qualifier;

import functions.Function0;

import scope.Scope;

import viewmodel.KoinViewModelResolver;

public final class ViewModelFactoryProvider extends Lambda implements Function0 {

    final Function0 ownerProducer;
    final Qualifier qualifier;
    final Function0 parameters;
    final Scope scope;

    public ViewModelFactoryProvider(Function0 ownerProducer, Qualifier qualifier, Function0 parameters, Scope scope) {
        super(0);
        this.ownerProducer = ownerProducer;
        this.qualifier = qualifier;
        this.parameters = parameters;
        this.scope = scope;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // The owner producer runs on every invoke, and its result must be a ViewModelStoreOwner or
        // the cast fails.
        ViewModelStoreOwner owner = (ViewModelStoreOwner) ownerProducer.invoke();
        Qualifier qualifier = this.qualifier;
        Function0 parameters = this.parameters;
        Scope scope = this.scope;
        return KoinViewModelResolver.resolve(owner, Reflection.getOrCreateKotlinClass(WebViewModel.class), qualifier, parameters, null, scope);
    }
}
