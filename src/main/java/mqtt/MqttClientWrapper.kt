/*
 * Wraps one HiveMQ MQTT 3 asynchronous client behind the MqttConnection calls and turns each
 * library future into a callback. connect builds the client, stores a handler that forwards every
 * received publish to its onComplete, subscribes the given topics and then sends the connect
 * request; subscribeTopic later reuses that same handler. The client field is the shared state:
 * subscribe, onFailure and disconnect2 check that it exists first, while unsubscribe2 uses it
 * directly. Callbacks run on whichever thread completes the library future.
 */
package mqtt

import com.hivemq.client.mqtt.MqttClientSslConfig
import com.hivemq.client.mqtt.datatypes.MqttQos
import com.hivemq.client.mqtt.mqtt3.Mqtt3Client
import com.hivemq.client.mqtt.mqtt3.message.auth.Mqtt3SimpleAuth
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish
import com.hivemq.client.mqtt.mqtt3.message.subscribe.Mqtt3Subscription
import com.hivemq.client.mqtt.mqtt3.message.unsubscribe.Mqtt3Unsubscribe

import java.net.URI
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.CompletableFuture

internal class MqttClientWrapper : MqttConnection {
    /**
     * Assigned only by connect; calling unsubscribe2 first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var client: Mqtt3Client

    /** Where connect hands the messages of its topics. */
    private var onPublish: (MqttSubscribeData) -> Unit = {}

    override fun unsubscribe2(unsubscribeCallback: (error: Throwable?, topic: String) -> Unit, topic: String) {
        // If the future completes exceptionally, the trace is printed and the callback gets that
        // error; otherwise it gets null, in both cases with the same topic.
        val unsubscribeFuture: CompletableFuture<Void> = client.toAsync()
            .unsubscribe(
                Mqtt3Unsubscribe.builder()
                    .topicFilter(topic)
                    .build(),
            )

        unsubscribeFuture.whenComplete { _, throwable: Throwable? ->
            throwable?.printStackTrace()
            unsubscribeCallback(throwable, topic)
        }
    }

    override fun connect(
        identifier: String,
        host: String,
        port: Int,
        username: String,
        password: String,
        topics: List<String>,
        qos: Int,
        onComplete: (error: String?, data: MqttSubscribeData) -> Unit,
    ) {
        // The broker setting, when set, takes the place of the named broker (tcp: without TLS).
        val broker = MqttSettings.brokerUrl?.let(::URI)
        // Each call replaces any earlier client, and reconnects follow the library's default
        // policy. URI.port is -1 when the broker setting has no port, so the port argument is used
        // then; any scheme other than tcp, or no broker setting at all, turns TLS on with default
        // settings.
        client = Mqtt3Client.builder().automaticReconnectWithDefaultConfig()
            .identifier(identifier)
            .serverHost(broker?.host ?: host)
            .sslConfig(if (broker?.scheme == "tcp") null else MqttClientSslConfig.builder().build())
            .serverPort(broker?.port?.takeIf { it != -1 } ?: port)
            .simpleAuth(
                Mqtt3SimpleAuth.builder()
                    .username(username)
                    .password(password.toByteArray())
                    .build(),
            )
            .buildAsync()
        // Kept in a field so that topics added later through subscribeTopic reach the same
        // onComplete, always with a null error.
        onPublish = { publishData -> onComplete(null, publishData) }
        subscribe(topics, qos, onPublish)
        // cleanSession(false) asks the broker to keep the session, and with it the subscriptions,
        // across reconnects; a connect failure is only printed and never reaches onComplete.
        client.toAsync().connectWith()
            .cleanSession(false)
            .simpleAuth()
            .username(username)
            .password(password.toByteArray())
            .applySimpleAuth()
            .send()
            .whenCompleteAsync{ connAct, throwable: Throwable? ->
                throwable?.printStackTrace()
            }
    }

    override fun onFailure(onResult: (error: Throwable?) -> Unit) {
        // Checks initialization first, so calling this before connect reports the exception
        // instead of throwing.
        onResult(if (::client.isInitialized && client.state.isConnected) null else IllegalStateException("MQTT client not connected"))
    }

    /** The new topic's messages go where connect's go. */
    override fun subscribeTopic(onComplete: (error: Throwable?, topic: String) -> Unit, topic: String) {
        // Added topics always use QoS 0; before connect, subscribe returns null and onComplete is
        // not called.
        subscribe(listOf(topic), 0, onPublish)
            ?.whenComplete { _, throwable: Throwable? -> onComplete(throwable, topic) }
    }

    override fun disconnect2(onComplete: (Throwable?) -> Unit) {
        // A start without a client id connects nothing, so its stop has no client to disconnect.
        if (!::client.isInitialized) return onComplete(null)
        client.toAsync()
            .disconnect()
            .whenComplete { _, throwable ->
                onComplete(throwable)
            }
    }

    /**
     * qos indexes MqttQos in declaration order, so 0, 1 and 2 give at most once, at least once and
     * exactly once, and any other value throws IndexOutOfBoundsException while the list is built.
     */
    private fun subscribe(topics: List<String>, qos: Int, onPublish: (MqttSubscribeData) -> Unit): CompletableFuture<*>? {
        if (!::client.isInitialized) return null // client 尚未初始化时不订阅

        val topicList = topics.map { topic ->
            Mqtt3Subscription.builder()
                .topicFilter(topic)
                .qos(MqttQos.entries[qos])
                .build()
        }

        return client.toAsync().subscribeWith()
            .addSubscriptions(topicList)
            .callback { publish: Mqtt3Publish ->
                val qosValue = publish.qos.ordinal

                val payloadBytes = publish.payloadAsBytes
                // The payload is decoded with the platform default charset, while the topic below
                // is decoded as UTF-8.
                val payload = String(payloadBytes, Charset.defaultCharset())
                val topicName = StandardCharsets.UTF_8.decode(publish.topic.filter().toByteBuffer()).toString()

                onPublish(
                    MqttSubscribeData(
                        topicName,
                        qosValue,
                        payload.toString(),
                    ),
                )
            }
            .send()
    }
}
