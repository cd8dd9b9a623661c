/*
 * Builds the client-side lookup table of MQTT 5 encoders. The constructor stores each given
 * encoder in the inherited encoders array at the index equal to its message type code, so a
 * packet's type code selects its encoder. Eleven types are filled here, and any other slots keep
 * whatever MqttMessageEncoders put there.
 */
package com.hivemq.client.internal.mqtt.codec.encoder.mqtt5;

import com.hivemq.client.internal.mqtt.codec.encoder.MqttMessageEncoders;
import com.hivemq.client.internal.mqtt.codec.encoder.MqttPingReqEncoder;
import com.hivemq.client.mqtt.mqtt5.message.Mqtt5MessageType;

import org.jetbrains.annotations.NotNull;

public class Mqtt5ClientMessageEncoders extends MqttMessageEncoders {

    Mqtt5ClientMessageEncoders(
            @NotNull final Mqtt5ConnectEncoder connectEncoder,
            @NotNull final Mqtt5PublishEncoder publishEncoder,
            @NotNull final Mqtt5PubAckEncoder pubAckEncoder,
            @NotNull final Mqtt5PubRecEncoder pubRecEncoder,
            @NotNull final Mqtt5PubRelEncoder pubRelEncoder,
            @NotNull final Mqtt5PubCompEncoder pubCompEncoder,
            @NotNull final Mqtt5SubscribeEncoder subscribeEncoder,
            @NotNull final Mqtt5UnsubscribeEncoder unsubscribeEncoder,
            @NotNull final MqttPingReqEncoder pingReqEncoder,
            @NotNull final Mqtt5DisconnectEncoder disconnectEncoder,
            @NotNull final Mqtt5AuthEncoder authEncoder) {

        // Indexing by getCode() requires the inherited array to be longer than the largest code
        // used here; otherwise this throws ArrayIndexOutOfBoundsException. Nothing checks the
        // encoders for null before storing them.
        encoders[Mqtt5MessageType.CONNECT.getCode()] = connectEncoder;
        encoders[Mqtt5MessageType.PUBLISH.getCode()] = publishEncoder;
        encoders[Mqtt5MessageType.PUBACK.getCode()] = pubAckEncoder;
        encoders[Mqtt5MessageType.PUBREC.getCode()] = pubRecEncoder;
        encoders[Mqtt5MessageType.PUBREL.getCode()] = pubRelEncoder;
        encoders[Mqtt5MessageType.PUBCOMP.getCode()] = pubCompEncoder;
        encoders[Mqtt5MessageType.SUBSCRIBE.getCode()] = subscribeEncoder;
        encoders[Mqtt5MessageType.UNSUBSCRIBE.getCode()] = unsubscribeEncoder;
        // PINGREQ takes MqttPingReqEncoder from the parent encoder package rather than an Mqtt5
        // class.
        encoders[Mqtt5MessageType.PINGREQ.getCode()] = pingReqEncoder;
        encoders[Mqtt5MessageType.DISCONNECT.getCode()] = disconnectEncoder;
        encoders[Mqtt5MessageType.AUTH.getCode()] = authEncoder;
    }
}
