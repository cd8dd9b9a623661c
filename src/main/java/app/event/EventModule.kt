/*
 * Koin module for the event feature: a rest dispatcher built by ClientFactory for the auth hosts
 * with a ResultHandler, bound as "event", feeds MainDispatcherHolder, which EventRepositoryImpl
 * receives as its MainDispatcherProvider.
 */
package app.event

import app.config.EndpointRegistry
import app.event.handler.ResultHandler
import app.mqtt.EventSubscriber
import app.mqtt.MqttEventManager
import network2.ClientFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val eventModule: Module = module {
	// Rest dispatcher for the event API, bound under the "event" qualifier.
	single(named("event")) {
		get<ClientFactory>().createRequest(
			PackageUtilsProvider::class,
			EndpointRegistry.authHosts,
			mutableListOf(
				get<ResultHandler>()
			)
		)
	}
	factory<MainDispatcherProvider> {
		// Asks for the "event"-qualified dispatcher declared above rather than any unqualified
		// one.
		MainDispatcherHolder(
			mainDispatcher = get(
				qualifier = named("event")
			)
		)
	}
	factory<EventRepository> {
		EventRepositoryImpl(
			repositoryApi = get()
		)
	}

	single<EventSubscriber> {
		// Each get() resolves by the constructor parameter's type, so there must be eight matching
		// definitions.
		MqttEventManager(
			get(),
			get(),
			get(),
			get(),
			get(),
			get(),
			get(),
			get()
		)
	}
}
