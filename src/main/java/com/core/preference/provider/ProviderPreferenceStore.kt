package com.core.preference.provider

/** The preference store factory under the name that the modules of this package use. */
typealias ProviderPreferenceStore = app.preferences.PreferenceStoreProvider
