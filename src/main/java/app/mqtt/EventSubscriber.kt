package app.mqtt

/** Follows the backend's push events (subscription, slots, locations, servers) for one client. */
interface EventSubscriber {
    /** Connects as [clientId] and follows its topics. */
    fun start(clientId: String)

    /** Follows [topics] on the connection (the client's topics when none is given). */
    fun subscribe(vararg topics: String)

    /** Stops following the events. */
    fun unsubscribe()
}
