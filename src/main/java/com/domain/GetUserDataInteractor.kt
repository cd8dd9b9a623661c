package com.domain

import app.error.AutoConnectRequest
import app.user2.UserGateway
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first

/** The signed-in user's data as the settings screens copy it for support: the account's id and e-mail (empty when signed out). */
class GetUserDataInteractor(private val userGateway: UserGateway) :
    RequestHandler<AutoConnectRequest, GetUserDataInteractor.Response>() {

    class Response(val data: String)

    override suspend fun handle(request: AutoConnectRequest) =
        success(Response(userGateway.user.first()?.let { "${it.id} ${it.email}" }.orEmpty()))
}
