package repository

/** The mock-GPS module's name for the feature's settings store (app.di3.mockGpsModule binds zt.SettingsRepository). */
typealias MockGpsRepository = ku.SettingsStore
