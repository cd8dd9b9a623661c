/*
 * Builds MqttConnectHandler instances from five providers. Each call to get asks every provider
 * for a value (connect message, ConnAck flow, client config, session, decoder), casts it to its
 * expected type, and hands the five to the handler constructor through newInstance. The providers
 * are set once at construction and shared by all later get calls.
 */
package com.hivemq.client.internal.mqtt.handler.connect;

import com.hivemq.client.internal.mqtt.MqttClientConfig;
import com.hivemq.client.internal.mqtt.codec.decoder.MqttDecoder;
import com.hivemq.client.internal.mqtt.handler.MqttSession;
import com.hivemq.client.internal.mqtt.message.connect.MqttConnect;

import g40.Provider;

import u20.AddDisallowedApplicationInteractor;

public final class MqttConnectHandler_Factory implements u20.AddDisallowedApplicationInteractor {
    /**
     * The constructor stores each provider without a null check, so a null provider only fails
     * when get calls it.
     */
    private final Provider connectProvider;

    private final Provider connAckFlowProvider;

    private final Provider clientConfigProvider;

    private final Provider sessionProvider;

    private final Provider decoderProvider;

    public MqttConnectHandler_Factory(Provider connectProvider, Provider connAckFlowProvider, Provider clientConfigProvider, Provider sessionProvider, Provider decoderProvider) {
        this.connectProvider = connectProvider;
        this.connAckFlowProvider = connAckFlowProvider;
        this.clientConfigProvider = clientConfigProvider;
        this.sessionProvider = sessionProvider;
        this.decoderProvider = decoderProvider;
    }

    /**
     * Takes the same arguments in the same order as the constructor and returns a new factory each
     * time.
     */
    public static MqttConnectHandler_Factory create(Provider connectProvider, Provider connAckFlowProvider, Provider clientConfigProvider, Provider sessionProvider, Provider decoderProvider) {
        return new MqttConnectHandler_Factory(connectProvider, connAckFlowProvider, clientConfigProvider, sessionProvider, decoderProvider);
    }

    /**
     * Builds a handler from ready values without going through any provider.
     */
    public static MqttConnectHandler newInstance(MqttConnect connect, MqttConnAckFlow flow, MqttClientConfig config, MqttSession session, MqttDecoder decoder) {
        return new MqttConnectHandler(connect, flow, config, session, decoder);
    }

    @Override
    public MqttConnectHandler get() {
        // The providers are queried in argument order, and one returning the wrong type makes its
        // cast throw ClassCastException before any handler is built.
        return newInstance(
            (MqttConnect) connectProvider.get(), 
            (MqttConnAckFlow) connAckFlowProvider.get(), 
            (MqttClientConfig) clientConfigProvider.get(), 
            (com.hivemq.client.internal.mqtt.handler.MqttSession) sessionProvider.get(), 
            (com.hivemq.client.internal.mqtt.codec.decoder.MqttDecoder) decoderProvider.get());
    }
}
