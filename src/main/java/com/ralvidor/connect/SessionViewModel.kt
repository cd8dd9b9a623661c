package com.ralvidor.connect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import token.TokenGateway

/** The TV's session: an event each time the account's token is read anew (start, sign-in, sign-out). */
class SessionViewModel(private val tokenGateway: TokenGateway) {
    fun sessionEvents(): Flow<Unit> = tokenGateway.tokenFlow.map { }
}
