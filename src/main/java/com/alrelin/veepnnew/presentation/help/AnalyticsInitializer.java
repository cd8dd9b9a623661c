/*
 * Wraps a component, scope name, qualifier and parameter supplier. Each invoke combines them with
 * the Analytics class into a d_2 and passes that to koin.a().a on the Koin taken from the
 * component. Nothing is cached here. HelpFragment hands an instance to h_2.a as its analytics
 * source.
 */
package com.alrelin.veepnnew.presentation.help;

import b.f.b.k;
import b.f.b.s;

import com.alrelin.veepnnew.domain.analytics.Analytics;

import org.b.b.b.d_2;
import org.b.b.f.b_2;

// Resolves the Analytics instance from Koin when the lazy value is first read.
public final class AnalyticsInitializer extends k implements b.f.a.a_2 {
    final b.f.a.a_2 $parameters;
    final b_2 $qualifier;
    final String $scopeName;
    final org.b.g.a_2 component;

    public AnalyticsInitializer(org.b.g.a_2 component, String str, b_2 qualifier, b.f.a.a_2 parameters) {
        super(0);
        this.component = component;
        this.$scopeName = str;
        this.$qualifier = qualifier;
        this.$parameters = parameters;
    }

    @Override
    public final Object invoke() {
        org.b.b.b_2 koin = this.component.getKoin();
        String str = this.$scopeName;
        b_2 qualifier = this.$qualifier;
        b.f.a.a_2 parameters = this.$parameters;
        return koin.a().a(new d_2(str, s.a(Analytics.class), qualifier, parameters));
    }
}
