package mqtt

/** A connection to the push broker: connect with the topics to follow, unsubscribe, disconnect. */
interface MqttConnection {
    fun connect(
        identifier: String,
        host: String,
        port: Int,
        username: String,
        password: String,
        topics: List<String>,
        qos: Int,
        onComplete: (error: String?, data: MqttSubscribeData) -> Unit,
    )

    /** Hands [onResult] null while the connection is up, else why it is not. */
    fun onFailure(onResult: (error: Throwable?) -> Unit)

    /** Follows [topic] on the connection; [onComplete] gets the subscription's error or null. */
    fun subscribeTopic(onComplete: (error: Throwable?, topic: String) -> Unit, topic: String)

    fun unsubscribe2(unsubscribeCallback: (error: Throwable?, topic: String) -> Unit, topic: String)

    fun disconnect2(onComplete: (Throwable?) -> Unit)
}
