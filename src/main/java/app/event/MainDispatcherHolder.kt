/*
 * Exposes a BaseRestDispatcher as a MainDispatcherProvider, declaring no members.
 */
package app.event

import network.rest.BaseRestDispatcher
import org.koin.core.component.KoinComponent

class MainDispatcherHolder(private val mainDispatcher: BaseRestDispatcher) : MainDispatcherProvider, KoinComponent
