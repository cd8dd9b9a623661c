/*
 * Koin module providing network helpers and an MQTT connection, each built from the Android
 * context where needed.
 */
package app.di2

import app.networklog.NetworkLoggerProvider
import mqtt.MqttClientWrapper
import mqtt.MqttConnection
import app.network.NetworkServiceFactory
import app.network.NetworkUtils
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import app.repository.RepositoryFactory

val appModule = module {
    single { NetworkUtils(androidContext()) }
    // Anyone injecting RepositoryFactory receives this single NetworkServiceFactory, logger
    // included.
    single<RepositoryFactory> { NetworkServiceFactory(NetworkLoggerProvider(androidContext()), androidContext()) }
    // Factory scope gives each injection its own new MqttClientWrapper instead of a shared one.
    factory<MqttConnection> { MqttClientWrapper() }
}
