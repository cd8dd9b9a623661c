/*
 * Zero-argument function returning the fragment given at construction; WebViewFragment passes it
 * as the owner producer for its view-model store and factory.
 */
package com.braratra.presentation;

import androidx.fragment.app.Fragment;

import app.util.Lambda;

import functions.Function0;

public final class FragmentProvider extends Lambda implements Function0 {

    final  Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Fragment invoke() {
        return fragment;
    }
}
