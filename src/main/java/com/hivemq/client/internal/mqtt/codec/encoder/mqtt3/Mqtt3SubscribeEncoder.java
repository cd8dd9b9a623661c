/*
 * Writes an MQTT 3 SUBSCRIBE packet into a Netty buffer in three parts: the fixed header, the
 * two-byte packet identifier, then each subscription as its encoded topic filter followed by one
 * QoS byte. remainingLength() counts exactly the bytes the last two parts write, and encode() puts
 * that count into the fixed header first, so both methods must walk the subscriptions the same
 * way.
 */
package com.hivemq.client.internal.mqtt.codec.encoder.mqtt3;

import com.hivemq.client.internal.mqtt.datatypes.MqttVariableByteInteger;
import com.hivemq.client.internal.mqtt.message.subscribe.MqttStatefulSubscribe;
import com.hivemq.client.internal.mqtt.message.subscribe.MqttSubscribe;
import com.hivemq.client.internal.mqtt.message.subscribe.MqttSubscription;
import com.hivemq.client.internal.util.collections.ImmutableList;
import com.hivemq.client.mqtt.mqtt3.message.Mqtt3MessageType;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class Mqtt3SubscribeEncoder extends Mqtt3MessageEncoder<MqttStatefulSubscribe> {

    private static final int VARIABLE_HEADER_FIXED_LENGTH = 2;

    /**
     * The type code goes in the high four bits and the flag bits 0010 in the low four; a code of 8
     * would give 0x82.
     */
    private static final int FIXED_HEADER = Mqtt3MessageType.SUBSCRIBE.getCode() << 4 | 0b0010;

    Mqtt3SubscribeEncoder() {
    }

    private void encodeFixedHeader(@NotNull final ByteBuf out, final int remainingLength) {
        out.writeByte(FIXED_HEADER);
        MqttVariableByteInteger.encode(remainingLength, out);
    }

    private void encodePayload(@NotNull final MqttStatefulSubscribe subscribe, @NotNull final ByteBuf out) {
        // The cast throws ClassCastException if stateless() returns anything other than an
        // MqttSubscribe.
        final ImmutableList<MqttSubscription> subscriptions = ((MqttSubscribe) subscribe.stateless()).getSubscriptions();
        for (int i = 0; i < subscriptions.size(); i++) {
            final MqttSubscription subscription = subscriptions.get(i);
            subscription.getTopicFilter().encode(out);
            // The QoS code is written as a single byte, which remainingLength() counts as the +1
            // per subscription.
            out.writeByte(subscription.getQos().getCode());
        }
    }

    private void encodeVariableHeader(@NotNull final MqttStatefulSubscribe subscribe, @NotNull final ByteBuf out) {
        out.writeShort(subscribe.getPacketIdentifier());
    }

    @Override
    void encode(@NotNull final MqttStatefulSubscribe subscribe, @NotNull final ByteBuf out, final int remainingLength) {
        encodeFixedHeader(out, remainingLength);
        encodeVariableHeader(subscribe, out);
        encodePayload(subscribe, out);
    }

    @Override
    int remainingLength(@NotNull final MqttStatefulSubscribe subscribe) {
        // Starts at 2 for the packet identifier. For example, filters encoding to 5 and 7 bytes
        // give 2 + (5+1) + (7+1) = 16, and an empty list gives 2.
        int remainingLength = VARIABLE_HEADER_FIXED_LENGTH;
        final ImmutableList<MqttSubscription> subscriptions = ((MqttSubscribe) subscribe.stateless()).getSubscriptions();
        for (int i = 0; i < subscriptions.size(); i++) {
            remainingLength += subscriptions.get(i).getTopicFilter().encodedLength() + 1 /* QoS */;
        }
        return remainingLength;
    }
}
