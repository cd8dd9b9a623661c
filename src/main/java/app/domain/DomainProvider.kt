package app.domain

import network.rest.BaseRestDispatcher

/** The dispatchers of the sign-in hosts (AuthApi) and of the main hosts (DeviceAuthApi). */
interface DomainProvider {
    val authDispatcher: BaseRestDispatcher
    val mainDispatcher: BaseRestDispatcher
}
