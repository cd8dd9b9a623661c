/*
 * Holds one received MQTT message as its topic, QoS number and text payload, with value equality
 * over all three; qos is private, so other code sees it only through equals, hashCode and
 * toString.
 */
package mqtt

class MqttSubscribeData(
    val topic: String,
    private val qos: Int,
    val payload: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MqttSubscribeData) return false

        if (topic != other.topic) return false
        if (qos != other.qos) return false
        if (payload != other.payload) return false

        return true
    }

    override fun hashCode(): Int {
        var result = topic.hashCode()
        result = 31 * result + qos
        result = 31 * result + payload.hashCode()
        return result
    }

    override fun toString(): String {
        return "MQTTSubscribeData(" +
            "topic=$topic, qos=$qos, payload=$payload" +
            ")"
    }
}
