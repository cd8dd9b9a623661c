/*
 * Writes an MQTT 3 UNSUBSCRIBE packet into a Netty buffer. It writes the fixed header with the
 * remaining length, then the two-byte packet identifier, then each topic filter in its encoded
 * form with nothing between them. remainingLength() must match what encodeVariableHeader() and
 * encodePayload() write, because encode() puts that value into the fixed header before those
 * bytes.
 */
package com.hivemq.client.internal.mqtt.codec.encoder.mqtt3;

import com.hivemq.client.internal.mqtt.datatypes.MqttTopicFilterImpl;
import com.hivemq.client.internal.mqtt.datatypes.MqttVariableByteInteger;
import com.hivemq.client.internal.mqtt.message.unsubscribe.MqttStatefulUnsubscribe;
import com.hivemq.client.internal.mqtt.message.unsubscribe.MqttUnsubscribe;
import com.hivemq.client.internal.util.collections.ImmutableList;
import com.hivemq.client.mqtt.mqtt3.message.Mqtt3MessageType;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

public class Mqtt3UnsubscribeEncoder extends Mqtt3MessageEncoder<MqttStatefulUnsubscribe> {

    private static final int VARIABLE_HEADER_FIXED_LENGTH = 2;

    /**
     * The packet type sits in the high four bits, with flag bits 0010 in the low four; a code of
     * 10 would give 0xA2.
     */
    private static final int FIXED_HEADER = Mqtt3MessageType.UNSUBSCRIBE.getCode() << 4 | 0b0010;

    Mqtt3UnsubscribeEncoder() {
    }

    private void encodeFixedHeader(@NotNull final ByteBuf out, final int remainingLength) {
        out.writeByte(FIXED_HEADER);
        MqttVariableByteInteger.encode(remainingLength, out);
    }

    private void encodePayload(@NotNull final MqttStatefulUnsubscribe unsubscribe, @NotNull final ByteBuf out) {
        // Throws ClassCastException if stateless() is not an MqttUnsubscribe; the list order is
        // the order the filters go on the wire.
        final ImmutableList<MqttTopicFilterImpl> topicFilters = ((MqttUnsubscribe) unsubscribe.stateless()).getTopicFilters();
        for (int i = 0; i < topicFilters.size(); i++) {
            topicFilters.get(i).encode(out);
        }
    }

    private void encodeVariableHeader(@NotNull final MqttStatefulUnsubscribe unsubscribe, @NotNull final ByteBuf out) {
        out.writeShort(unsubscribe.getPacketIdentifier());
    }

    @Override
    void encode(@NotNull final MqttStatefulUnsubscribe unsubscribe, @NotNull final ByteBuf out,
            final int remainingLength) {
        encodeFixedHeader(out, remainingLength);
        encodeVariableHeader(unsubscribe, out);
        encodePayload(unsubscribe, out);
    }

    @Override
    int remainingLength(@NotNull final MqttStatefulUnsubscribe unsubscribe) {
        // Unlike SUBSCRIBE, there is no QoS byte per entry. For example, filters encoding to 4 and
        // 9 bytes give 2 + 4 + 9 = 15, and no filters gives 2.
        int remainingLength = VARIABLE_HEADER_FIXED_LENGTH;

        final ImmutableList<MqttTopicFilterImpl> topicFilters = ((MqttUnsubscribe) unsubscribe.stateless()).getTopicFilters();
        for (int i = 0; i < topicFilters.size(); i++) {
            remainingLength += topicFilters.get(i).encodedLength();
        }
        return remainingLength;
    }
}
