package app.di2

import api.ApiClient
import mqtt.MqttClientWrapper
import mqtt.MqttConnection
import app.network.NetworkServiceFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import repository.RepositoryFactory

val appModule = module {
    single<RepositoryFactory> { NetworkServiceFactory(get<ApiClient>(), androidContext()) }
    // Each injection gets a new connection, while RepositoryFactory is one shared instance.
    factory<MqttConnection> { MqttClientWrapper() }
}
