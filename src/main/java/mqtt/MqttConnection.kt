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

    fun unsubscribe2(unsubscribeCallback: (error: Throwable?, topic: String) -> Unit, topic: String)

    fun disconnect2(onComplete: (Throwable?) -> Unit)
}
