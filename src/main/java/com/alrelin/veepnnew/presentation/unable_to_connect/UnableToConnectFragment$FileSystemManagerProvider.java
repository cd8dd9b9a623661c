/*
 * Produces a FileSystemManager when invoked, from the component, name, qualifier and parameters
 * kept by the constructor; each invoke builds a d_2 request for FileSystemManager.class from them
 * and passes it to the object reached through koin.a(). UnableToConnectFragment creates one in its
 * constructor, wraps it with h_2.a and reads the result through getFileSystemManager.
 */
package com.alrelin.veepnnew.presentation.unable_to_connect;

import b.f.b.k;
import b.f.b.s;

import com.alrelin.veepnnew.data.local.filesystem.FileSystemManager;

import org.b.b.b.d_2;

/**
 * Resolves the {@link FileSystemManager} lazily from the Koin container.
 */
public final class UnableToConnectFragment$FileSystemManagerProvider extends k implements b.f.a.a_2 {
    final org.b.g.a_2 koinComponent;
    final String name;
    final org.b.b.f.b_2 qualifier;
    final b.f.a.a_2 parameters;

    public UnableToConnectFragment$FileSystemManagerProvider(org.b.g.a_2 koinComponent, String name, org.b.b.f.b_2 qualifier, b.f.a.a_2 parameters) {
        super(0);
        this.koinComponent = koinComponent;
        this.name = name;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // The container is fetched from the component on each invoke, not at construction.
        org.b.b.b_2 koin = this.koinComponent.getKoin();
        String scopeName = this.name;
        org.b.b.f.b_2 qualifier = this.qualifier;
        b.f.a.a_2 parameters = this.parameters;
        return koin.a().a(new d_2(scopeName, s.a(FileSystemManager.class), qualifier, parameters));
    }
}
