/*
 * Defers getting an ErrorDispatcher until invoke is called. invoke gets the container from the
 * owner's getKoin, builds a d_2 from the name, the ErrorDispatcher class, the qualifier and the
 * parameters, and returns the result of koin.a().a. The service's lazy delegate triggers it on
 * first use.
 */
package com.alrelin.veepnnew.presentation.services;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import errors.ErrorDispatcher;

import org.b.b.b.d_2;
import org.b.b.f.b_2;
import org.b.g.a_2;

public final class ErrorDispatcherFactory extends Lambda implements
    Function0 {

    final a_2 owner;
    final String name;
    final b_2 qualifier;
    final Function0 parameters;

    @Override
    public final Object invoke() {
        org.b.b.b_2 koin = this.owner.getKoin();
        Object object =
            koin.a().a(new d_2(this.name, Reflection.getOrCreateKotlinClass(ErrorDispatcher.class), this.qualifier,
                this.parameters));
        return object;
    }

    public ErrorDispatcherFactory(a_2 owner, String name, b_2 qualifier, Function0 parameters) {
        // The arity of 0 matches Function0: invoke takes no arguments.
        super(0);
        this.owner = owner;
        this.name = name;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
