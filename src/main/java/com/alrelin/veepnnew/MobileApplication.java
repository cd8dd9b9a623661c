/*
 * Application subclass whose initKoin passes itself, as both receiver and Context, and the app,
 * view-model, network, repository and storage module definitions from Modules into one setup call.
 */
package com.alrelin.veepnnew;

import android.content.Context;

import b.a.j;

import com.alrelin.veepnnew.di.Modules;

public final class MobileApplication extends BaseApplication {

    @Override
    public void initKoin() {
        org.b.a.a.a.a_2.a(this, (Context)this, j.b(new b.f.a.b_2[]{Modules.getAppModule(), Modules.getViewModelModule(), Modules.getNetworkModule(), Modules.getRepositoryModule(), Modules.getStorageModule()}), null, false, null, 28, null);
    }
}
