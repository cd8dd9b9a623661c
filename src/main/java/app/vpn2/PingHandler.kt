/*
 * Request and response types for ping handlers: optional server addresses and last update time in,
 * whether a ping ran out.
 */
package app.vpn2

import app.servers.ServerAddress
import coroutine.request.RequestHandler

abstract class PingHandler : RequestHandler<PingHandler.Request, PingHandler.Response>() {
    data class Request(
        val data: List<ServerAddress> = emptyList(),
        val lastPingUpdateTime: Long? = null
    ) :
        RequestHandler.Request

    data class Response(
        val pinged: Boolean
    ) :
        RequestHandler.Result
}
