package mqtt

/**
 * The broker setting: when [brokerUrl] is set (`tcp://host:port`, or `ssl://host:port`), the push
 * connection goes there in place of the broker that the code names. It starts from the system
 * property `connect.mqtt.url`; the tests set it to a broker on this machine.
 */
object MqttSettings {
    @Volatile
    var brokerUrl: String? = System.getProperty("connect.mqtt.url")
}
