/*
 * Suspends while collecting the activity's locale flow, handing every emitted language to a
 * LocaleApplier.
 */
package com.ralvidor.connect

class LocaleCollector(private val activity: MainActivity) {
    suspend fun collectLocale() {
        val localeManager = MainActivity.getLocaleManagerOf(activity)
        localeManager.localeFlow().collect(LocaleApplier(activity))
    }
}
