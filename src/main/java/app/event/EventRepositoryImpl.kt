/*
 * Event repository holding a MainDispatcherProvider; its behaviour comes only from
 * ApiResultMapper.
 */
package app.event

import api.response.ApiResultMapper
import org.koin.core.component.KoinComponent

class EventRepositoryImpl(private val repositoryApi: MainDispatcherProvider) : ApiResultMapper(), EventRepository, KoinComponent {
}
