/*
 * Observable property that shows or hides the owning fragment's loading overlay after each
 * assigned value. WebViewFragment creates it with false and sets it from its page callbacks.
 */
package com.braratra.presentation;

import app.util.Intrinsics;

import delegation.ObservableProperty;

import reflect.KProperty;

public final class LoadingProperty extends ObservableProperty {

    final  WebViewFragment fragment;

    public LoadingProperty(Object oldValue, WebViewFragment fragment) {
        super(oldValue);
        this.fragment = fragment;
    }

    @Override
    protected void afterChange(KProperty property, Object oldValue, Object newValue) {
        Intrinsics.checkNotNullParameter(property, "property");
        // Unboxing requires a non-null Boolean value.
        boolean loading = (boolean) newValue;
        if (loading) {
            fragment.showLoadingOverlay();
        } else {
            fragment.hideLoadingOverlay();
        }
    }
}
