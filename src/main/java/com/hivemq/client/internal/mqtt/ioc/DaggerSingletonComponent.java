/*
 * Wires together, with the Dagger library, the objects an MQTT client needs, at three scopes
 * nested inside each other. The outer component keeps one set of version 3 and version 5 packet
 * encoders and decoders. Each client component is built from an MqttClientConfig and keeps that
 * client's session and publish/subscription handlers. Each connection component is built from an
 * MqttConnect and an MqttConnAckFlow, and it adds the encoder, decoder, connect, disconnect, auth
 * and channel-initializer objects that bootstrap() uses to produce a Netty Bootstrap. Every
 * provider is wrapped in DoubleCheck, so within one component instance each object is created
 * once, lazily, on the first get().
 */
package com.hivemq.client.internal.mqtt.ioc;

import com.hivemq.client.internal.mqtt.MqttClientConfig;
import com.hivemq.client.internal.mqtt.codec.MqttCodecModule_ProvideMessageDecodersFactory;
import com.hivemq.client.internal.mqtt.codec.MqttCodecModule_ProvideMessageEncodersFactory;
import com.hivemq.client.internal.mqtt.codec.decoder.MqttDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.MqttPingRespDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt3.Mqtt3ClientMessageDecoders_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt3.Mqtt3ConnAckDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt3.Mqtt3PubAckDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt3.Mqtt3PubCompDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt3.Mqtt3PubRecDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt3.Mqtt3PubRelDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt3.Mqtt3PublishDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt3.Mqtt3SubAckDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt3.Mqtt3UnsubAckDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5AuthDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5ClientMessageDecoders_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5ConnAckDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5DisconnectDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5PubAckDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5PubCompDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5PubRecDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5PubRelDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5PublishDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5SubAckDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.decoder.mqtt5.Mqtt5UnsubAckDecoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.MqttEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.MqttPingReqEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3ClientMessageEncoders_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3ConnectEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3DisconnectEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3PubAckEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3PubCompEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3PubRecEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3PubRelEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3PublishEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3SubscribeEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt3.Mqtt3UnsubscribeEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5AuthEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5ClientMessageEncoders_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5ConnectEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5DisconnectEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5PubAckEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5PubCompEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5PubRecEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5PubRelEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5PublishEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5SubscribeEncoder_Factory;
import com.hivemq.client.internal.mqtt.codec.encoder.mqtt5.Mqtt5UnsubscribeEncoder_Factory;
import com.hivemq.client.internal.mqtt.handler.MqttChannelInitializer;
import com.hivemq.client.internal.mqtt.handler.MqttChannelInitializer_Factory;
import com.hivemq.client.internal.mqtt.handler.MqttSession_Factory;
import com.hivemq.client.internal.mqtt.handler.auth.MqttConnectAuthHandler_Factory;
import com.hivemq.client.internal.mqtt.handler.auth.MqttDisconnectOnAuthHandler_Factory;
import com.hivemq.client.internal.mqtt.handler.connect.MqttConnAckFlow;
import com.hivemq.client.internal.mqtt.handler.connect.MqttConnectHandler_Factory;
import com.hivemq.client.internal.mqtt.handler.disconnect.MqttDisconnectHandler_Factory;
import com.hivemq.client.internal.mqtt.handler.publish.incoming.MqttIncomingPublishFlows_Factory;
import com.hivemq.client.internal.mqtt.handler.publish.incoming.MqttIncomingQosHandler;
import com.hivemq.client.internal.mqtt.handler.publish.incoming.MqttIncomingQosHandler_Factory;
import com.hivemq.client.internal.mqtt.handler.publish.outgoing.MqttOutgoingQosHandler;
import com.hivemq.client.internal.mqtt.handler.publish.outgoing.MqttOutgoingQosHandler_Factory;
import com.hivemq.client.internal.mqtt.handler.subscribe.MqttSubscriptionHandler;
import com.hivemq.client.internal.mqtt.handler.subscribe.MqttSubscriptionHandler_Factory;
import com.hivemq.client.internal.mqtt.handler.websocket.MqttWebSocketCodec_Factory;
import com.hivemq.client.internal.mqtt.handler.websocket.MqttWebSocketInitializer_Factory;
import com.hivemq.client.internal.mqtt.message.connect.MqttConnect;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import io.netty.bootstrap.Bootstrap;

import javax.inject.Provider;

/**
 * Outer component. Its fields are raw Provider types, so every get() returns Object, and callers
 * cast the result to the expected type. Nested client and connection components are inner,
 * non-static classes, so they read these providers directly and share one instance of each codec
 * object across every client built from this component.
 */
public final class DaggerSingletonComponent implements SingletonComponent {
  private Provider mqtt5ConnectEncoderProvider;

  private Provider mqtt5PublishEncoderProvider;

  private Provider mqtt5PubAckEncoderProvider;

  private Provider mqtt5PubRecEncoderProvider;

  private Provider mqtt5PubRelEncoderProvider;

  private Provider mqtt5PubCompEncoderProvider;

  private Provider mqtt5SubscribeEncoderProvider;

  private Provider mqtt5UnsubscribeEncoderProvider;

  /**
   * The only PINGREQ encoder provider. It is passed to both the version 5 and the version 3
   * encoder sets, so both sets hold the same cached encoder object.
   */
  private Provider mqttPingReqEncoderProvider;

  private Provider mqtt5DisconnectEncoderProvider;

  private Provider mqtt5AuthEncoderProvider;

  private Provider mqtt5ClientMessageEncodersProvider;

  private Provider mqtt3ConnectEncoderProvider;

  private Provider mqtt3PublishEncoderProvider;

  private Provider mqtt3PubAckEncoderProvider;

  private Provider mqtt3PubRecEncoderProvider;

  private Provider mqtt3PubRelEncoderProvider;

  private Provider mqtt3PubCompEncoderProvider;

  private Provider mqtt3SubscribeEncoderProvider;

  private Provider mqtt3UnsubscribeEncoderProvider;

  private Provider mqtt3DisconnectEncoderProvider;

  private Provider mqtt3ClientMessageEncodersProvider;

  private Provider mqtt5ConnAckDecoderProvider;

  private Provider mqtt5PublishDecoderProvider;

  private Provider mqtt5PubAckDecoderProvider;

  private Provider mqtt5PubRecDecoderProvider;

  private Provider mqtt5PubRelDecoderProvider;

  private Provider mqtt5PubCompDecoderProvider;

  private Provider mqtt5SubAckDecoderProvider;

  private Provider mqtt5UnsubAckDecoderProvider;

  /**
   * The only PINGRESP decoder provider, passed to both the version 5 and the version 3 decoder
   * sets.
   */
  private Provider mqttPingRespDecoderProvider;

  private Provider mqtt5DisconnectDecoderProvider;

  private Provider mqtt5AuthDecoderProvider;

  private Provider mqtt5ClientMessageDecodersProvider;

  private Provider mqtt3ConnAckDecoderProvider;

  private Provider mqtt3PublishDecoderProvider;

  private Provider mqtt3PubAckDecoderProvider;

  private Provider mqtt3PubRecDecoderProvider;

  private Provider mqtt3PubRelDecoderProvider;

  private Provider mqtt3PubCompDecoderProvider;

  private Provider mqtt3SubAckDecoderProvider;

  private Provider mqtt3UnsubAckDecoderProvider;

  private Provider mqtt3ClientMessageDecodersProvider;

  /**
   * Not used inside this outer component itself. Each connection component passes it to its auth
   * handler provider, so all connections of all clients share one instance.
   */
  private Provider mqttDisconnectOnAuthHandlerProvider;

  /**
   * Shared the same way by every connection's WebSocket initializer provider.
   */
  private Provider mqttWebSocketCodecProvider;

  /**
   * Private, so instances come only from Builder.build() or create(). The constructor finishes
   * wiring every provider before any accessor can run.
   */
  private DaggerSingletonComponent() {

    initialize();

  }

  /**
   * Returns a new Builder on each call. The builder has nothing to set.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same result as builder().build(). Each call yields a separate component whose singleton-scoped
   * objects are distinct from those of any other call.
   */
  public static SingletonComponent create() {
    return new Builder().build();
  }

  /**
   * Assignment order matters. A factory captures the provider reference it is given at this
   * moment, so every provider must be assigned before it is passed as an argument. Passing one
   * that is still unassigned would pass null into that factory.
   */
  private void initialize() {

    // The PUBLISH encoder is assigned before the CONNECT encoder, even though the fields are
    // declared the other way round, because the CONNECT encoder factory takes this provider.
    this.mqtt5PublishEncoderProvider = DoubleCheck.provider(Mqtt5PublishEncoder_Factory.create());

    this.mqtt5ConnectEncoderProvider = DoubleCheck.provider(Mqtt5ConnectEncoder_Factory.create(mqtt5PublishEncoderProvider));

    this.mqtt5PubAckEncoderProvider = DoubleCheck.provider(Mqtt5PubAckEncoder_Factory.create());

    this.mqtt5PubRecEncoderProvider = DoubleCheck.provider(Mqtt5PubRecEncoder_Factory.create());

    this.mqtt5PubRelEncoderProvider = DoubleCheck.provider(Mqtt5PubRelEncoder_Factory.create());

    this.mqtt5PubCompEncoderProvider = DoubleCheck.provider(Mqtt5PubCompEncoder_Factory.create());

    this.mqtt5SubscribeEncoderProvider = DoubleCheck.provider(Mqtt5SubscribeEncoder_Factory.create());

    this.mqtt5UnsubscribeEncoderProvider = DoubleCheck.provider(Mqtt5UnsubscribeEncoder_Factory.create());

    this.mqttPingReqEncoderProvider = DoubleCheck.provider(MqttPingReqEncoder_Factory.create());

    this.mqtt5DisconnectEncoderProvider = DoubleCheck.provider(Mqtt5DisconnectEncoder_Factory.create());

    this.mqtt5AuthEncoderProvider = DoubleCheck.provider(Mqtt5AuthEncoder_Factory.create());

    // The version 5 set is built only after all 11 of its parts exist. Calling get() on it
    // creates, through DoubleCheck, each part it requests, and later callers receive the cached
    // set.
    this.mqtt5ClientMessageEncodersProvider = DoubleCheck.provider(Mqtt5ClientMessageEncoders_Factory.create(mqtt5ConnectEncoderProvider, mqtt5PublishEncoderProvider, mqtt5PubAckEncoderProvider, mqtt5PubRecEncoderProvider, mqtt5PubRelEncoderProvider, mqtt5PubCompEncoderProvider, mqtt5SubscribeEncoderProvider, mqtt5UnsubscribeEncoderProvider, mqttPingReqEncoderProvider, mqtt5DisconnectEncoderProvider, mqtt5AuthEncoderProvider));

    this.mqtt3ConnectEncoderProvider = DoubleCheck.provider(Mqtt3ConnectEncoder_Factory.create());

    this.mqtt3PublishEncoderProvider = DoubleCheck.provider(Mqtt3PublishEncoder_Factory.create());

    this.mqtt3PubAckEncoderProvider = DoubleCheck.provider(Mqtt3PubAckEncoder_Factory.create());

    this.mqtt3PubRecEncoderProvider = DoubleCheck.provider(Mqtt3PubRecEncoder_Factory.create());

    this.mqtt3PubRelEncoderProvider = DoubleCheck.provider(Mqtt3PubRelEncoder_Factory.create());

    this.mqtt3PubCompEncoderProvider = DoubleCheck.provider(Mqtt3PubCompEncoder_Factory.create());

    this.mqtt3SubscribeEncoderProvider = DoubleCheck.provider(Mqtt3SubscribeEncoder_Factory.create());

    this.mqtt3UnsubscribeEncoderProvider = DoubleCheck.provider(Mqtt3UnsubscribeEncoder_Factory.create());

    this.mqtt3DisconnectEncoderProvider = DoubleCheck.provider(Mqtt3DisconnectEncoder_Factory.create());

    // The version 3 encoder set takes 10 providers. It has no AUTH encoder, and it reuses the
    // shared PINGREQ encoder provider.
    this.mqtt3ClientMessageEncodersProvider = DoubleCheck.provider(Mqtt3ClientMessageEncoders_Factory.create(mqtt3ConnectEncoderProvider, mqtt3PublishEncoderProvider, mqtt3PubAckEncoderProvider, mqtt3PubRecEncoderProvider, mqtt3PubRelEncoderProvider, mqtt3PubCompEncoderProvider, mqtt3SubscribeEncoderProvider, mqtt3UnsubscribeEncoderProvider, mqttPingReqEncoderProvider, mqtt3DisconnectEncoderProvider));

    this.mqtt5ConnAckDecoderProvider = DoubleCheck.provider(Mqtt5ConnAckDecoder_Factory.create());

    this.mqtt5PublishDecoderProvider = DoubleCheck.provider(Mqtt5PublishDecoder_Factory.create());

    this.mqtt5PubAckDecoderProvider = DoubleCheck.provider(Mqtt5PubAckDecoder_Factory.create());

    this.mqtt5PubRecDecoderProvider = DoubleCheck.provider(Mqtt5PubRecDecoder_Factory.create());

    this.mqtt5PubRelDecoderProvider = DoubleCheck.provider(Mqtt5PubRelDecoder_Factory.create());

    this.mqtt5PubCompDecoderProvider = DoubleCheck.provider(Mqtt5PubCompDecoder_Factory.create());

    this.mqtt5SubAckDecoderProvider = DoubleCheck.provider(Mqtt5SubAckDecoder_Factory.create());

    this.mqtt5UnsubAckDecoderProvider = DoubleCheck.provider(Mqtt5UnsubAckDecoder_Factory.create());

    this.mqttPingRespDecoderProvider = DoubleCheck.provider(MqttPingRespDecoder_Factory.create());

    this.mqtt5DisconnectDecoderProvider = DoubleCheck.provider(Mqtt5DisconnectDecoder_Factory.create());

    this.mqtt5AuthDecoderProvider = DoubleCheck.provider(Mqtt5AuthDecoder_Factory.create());

    // The version 5 decoder set takes 11 providers, including DISCONNECT and AUTH decoders.
    this.mqtt5ClientMessageDecodersProvider = DoubleCheck.provider(Mqtt5ClientMessageDecoders_Factory.create(mqtt5ConnAckDecoderProvider, mqtt5PublishDecoderProvider, mqtt5PubAckDecoderProvider, mqtt5PubRecDecoderProvider, mqtt5PubRelDecoderProvider, mqtt5PubCompDecoderProvider, mqtt5SubAckDecoderProvider, mqtt5UnsubAckDecoderProvider, mqttPingRespDecoderProvider, mqtt5DisconnectDecoderProvider, mqtt5AuthDecoderProvider));

    this.mqtt3ConnAckDecoderProvider = DoubleCheck.provider(Mqtt3ConnAckDecoder_Factory.create());

    this.mqtt3PublishDecoderProvider = DoubleCheck.provider(Mqtt3PublishDecoder_Factory.create());

    this.mqtt3PubAckDecoderProvider = DoubleCheck.provider(Mqtt3PubAckDecoder_Factory.create());

    this.mqtt3PubRecDecoderProvider = DoubleCheck.provider(Mqtt3PubRecDecoder_Factory.create());

    this.mqtt3PubRelDecoderProvider = DoubleCheck.provider(Mqtt3PubRelDecoder_Factory.create());

    this.mqtt3PubCompDecoderProvider = DoubleCheck.provider(Mqtt3PubCompDecoder_Factory.create());

    this.mqtt3SubAckDecoderProvider = DoubleCheck.provider(Mqtt3SubAckDecoder_Factory.create());

    this.mqtt3UnsubAckDecoderProvider = DoubleCheck.provider(Mqtt3UnsubAckDecoder_Factory.create());

    // The version 3 decoder set takes 9 providers. There is no DISCONNECT or AUTH decoder, and the
    // PINGRESP decoder is the shared one.
    this.mqtt3ClientMessageDecodersProvider = DoubleCheck.provider(Mqtt3ClientMessageDecoders_Factory.create(mqtt3ConnAckDecoderProvider, mqtt3PublishDecoderProvider, mqtt3PubAckDecoderProvider, mqtt3PubRecDecoderProvider, mqtt3PubRelDecoderProvider, mqtt3PubCompDecoderProvider, mqtt3SubAckDecoderProvider, mqtt3UnsubAckDecoderProvider, mqttPingRespDecoderProvider));

    this.mqttDisconnectOnAuthHandlerProvider = DoubleCheck.provider(MqttDisconnectOnAuthHandler_Factory.create());

    this.mqttWebSocketCodecProvider = DoubleCheck.provider(MqttWebSocketCodec_Factory.create());

  }

  /**
   * Returns a new builder on each call. Each client component built from it gets its own session
   * and handlers but reuses the codec providers above.
   */
  @Override
  public ClientComponent.Builder clientComponentBuilder() {
    return new ClientComponentBuilder();
  }

  /**
   * Has no configuration methods. build() simply runs the private constructor, so every build()
   * call creates a fresh set of singleton-scoped providers.
   */
  public static final class Builder {
    private Builder() {
    }

    public SingletonComponent build() {
      return new DaggerSingletonComponent();
    }
  }

  /**
   * Collects the single required input for a client component. Calling clientConfig more than once
   * keeps the last value.
   */
  private final class ClientComponentBuilder implements ClientComponent.Builder {
    private MqttClientConfig clientConfig;

    @Override
    public ClientComponentBuilder clientConfig(MqttClientConfig clientConfig) {
      // Rejects null at once with a NullPointerException, so a null config never reaches build().
      this.clientConfig = Preconditions.checkNotNull(clientConfig);
      return this;
    }

    @Override
    public ClientComponent build() {
      // Throws IllegalStateException if clientConfig was never set. A built component therefore
      // always has a config.
      Preconditions.checkBuilderRequirement(clientConfig, MqttClientConfig.class);
      return new ClientComponentImpl(clientConfig);
    }
  }

  /**
   * Per-client component. Its DoubleCheck providers give one session, one subscription handler and
   * one pair of QoS handlers per instance, and every connection component created from it shares
   * them.
   */
  private final class ClientComponentImpl implements ClientComponent {
    private Provider clientConfigProvider;

    private Provider mqttIncomingPublishFlowsProvider;

    private Provider mqttSubscriptionHandlerProvider;

    private Provider mqttIncomingQosHandlerProvider;

    private Provider mqttOutgoingQosHandlerProvider;

    private Provider mqttSessionProvider;

    private ClientComponentImpl(MqttClientConfig clientConfigParam) {

      initialize(clientConfigParam);

    }

    /**
     * Wiring order follows dependencies. The config and the incoming publish flows come first,
     * then the handlers that use them, and last the session that takes all three handlers.
     */
    private void initialize(final MqttClientConfig clientConfigParam) {

      // Wraps the given config so that it can be passed wherever a Provider is expected. get()
      // hands back this same object every time.
      this.clientConfigProvider = InstanceFactory.create(clientConfigParam);

      // One flows object per client, given to both the subscription handler and the incoming QoS
      // handler so that both work on the same instance.
      this.mqttIncomingPublishFlowsProvider = DoubleCheck.provider(MqttIncomingPublishFlows_Factory.create());

      this.mqttSubscriptionHandlerProvider = DoubleCheck.provider(MqttSubscriptionHandler_Factory.create(clientConfigProvider, mqttIncomingPublishFlowsProvider));

      this.mqttIncomingQosHandlerProvider = DoubleCheck.provider(MqttIncomingQosHandler_Factory.create(clientConfigProvider, mqttIncomingPublishFlowsProvider));

      this.mqttOutgoingQosHandlerProvider = DoubleCheck.provider(MqttOutgoingQosHandler_Factory.create(clientConfigProvider));

      // The session receives the same cached handler providers that the accessor methods below
      // read. The handlers returned to callers are therefore the objects the session holds.
      this.mqttSessionProvider = DoubleCheck.provider(MqttSession_Factory.create(mqttSubscriptionHandlerProvider, mqttIncomingQosHandlerProvider, mqttOutgoingQosHandlerProvider));

    }

    /**
     * Each call returns a new builder. Each connection built from it gets new connection-scoped
     * objects but shares this client's session and handlers.
     */
    @Override
    public ConnectionComponent.Builder connectionComponentBuilder() {
      return new ConnectionComponentBuilder();
    }

    /**
     * The cast is needed because the provider fields are raw. Repeated calls return the same
     * cached handler.
     */
    @Override
    public MqttIncomingQosHandler incomingQosHandler() {
      return (MqttIncomingQosHandler) mqttIncomingQosHandlerProvider.get();
    }

    @Override
    public MqttOutgoingQosHandler outgoingQosHandler() {
      return (MqttOutgoingQosHandler) mqttOutgoingQosHandlerProvider.get();
    }

    @Override
    public MqttSubscriptionHandler subscriptionHandler() {
      return (MqttSubscriptionHandler) mqttSubscriptionHandlerProvider.get();
    }

    /**
     * Both inputs are required. Setting either one again replaces the earlier value.
     */
    private final class ConnectionComponentBuilder implements ConnectionComponent.Builder {
      private MqttConnect connect;

      private MqttConnAckFlow connAckFlow;

      @Override
      public ConnectionComponentBuilder connect(MqttConnect connect) {
        // A null argument is rejected here with a NullPointerException, not later in build().
        this.connect = Preconditions.checkNotNull(connect);
        return this;
      }

      @Override
      public ConnectionComponentBuilder connAckFlow(MqttConnAckFlow connAckFlow) {
        this.connAckFlow = Preconditions.checkNotNull(connAckFlow);
        return this;
      }

      @Override
      public ConnectionComponent build() {
        // Throws IllegalStateException naming the missing type if either input was never set.
        Preconditions.checkBuilderRequirement(connect, MqttConnect.class);
        Preconditions.checkBuilderRequirement(connAckFlow, MqttConnAckFlow.class);
        return new ConnectionComponentImpl(connect, connAckFlow);
      }
    }

    /**
     * Per-connection component. It combines this connection's CONNECT message and ConnAck flow
     * with the client's config and session and the outer component's codec sets.
     */
    private final class ConnectionComponentImpl implements ConnectionComponent {
      private Provider provideMessageEncodersProvider;

      private Provider mqttEncoderProvider;

      private Provider connectProvider;

      private Provider connAckFlowProvider;

      private Provider provideMessageDecodersProvider;

      private Provider mqttDecoderProvider;

      private Provider mqttConnectHandlerProvider;

      private Provider mqttDisconnectHandlerProvider;

      private Provider mqttConnectAuthHandlerProvider;

      private Provider provideAuthHandlerProvider;

      private Provider mqttWebSocketInitializerProvider;

      private Provider mqttChannelInitializerProvider;

      private ConnectionComponentImpl(MqttConnect connectParam, MqttConnAckFlow connAckFlowParam) {

        initialize(connectParam, connAckFlowParam);

      }

      /**
       * The order again follows dependencies. Encoders and decoders are wired before the connect
       * handler that takes the decoder. The auth and WebSocket pieces follow, and the channel
       * initializer, which takes most of them, comes last.
       */
      private void initialize(final MqttConnect connectParam,
          final MqttConnAckFlow connAckFlowParam) {

        this.connectProvider = InstanceFactory.create(connectParam);

        this.connAckFlowProvider = InstanceFactory.create(connAckFlowParam);

        // Receives both version-specific encoder sets and the client config. Which set ends up
        // inside the encoder is decided by that module method, not by this wiring.
        this.provideMessageEncodersProvider = DoubleCheck.provider(MqttCodecModule_ProvideMessageEncodersFactory.create(ClientComponentImpl.this.clientConfigProvider, mqtt5ClientMessageEncodersProvider, mqtt3ClientMessageEncodersProvider));

        this.mqttEncoderProvider = DoubleCheck.provider(MqttEncoder_Factory.create(provideMessageEncodersProvider));

        this.provideMessageDecodersProvider = DoubleCheck.provider(MqttCodecModule_ProvideMessageDecodersFactory.create(ClientComponentImpl.this.clientConfigProvider, mqtt5ClientMessageDecodersProvider, mqtt3ClientMessageDecodersProvider));

        // The decoder also receives this connection's CONNECT message in addition to the chosen
        // decoder sets and the config.
        this.mqttDecoderProvider = DoubleCheck.provider(MqttDecoder_Factory.create(provideMessageDecodersProvider, ClientComponentImpl.this.clientConfigProvider, connectProvider));

        // The connect handler is tied to the client-scoped session, so every connection of one
        // client passes the same session object to its handler.
        this.mqttConnectHandlerProvider = DoubleCheck.provider(MqttConnectHandler_Factory.create(connectProvider, connAckFlowProvider, ClientComponentImpl.this.clientConfigProvider, ClientComponentImpl.this.mqttSessionProvider, mqttDecoderProvider));

        this.mqttDisconnectHandlerProvider = DoubleCheck.provider(MqttDisconnectHandler_Factory.create(ClientComponentImpl.this.clientConfigProvider, ClientComponentImpl.this.mqttSessionProvider));

        this.mqttConnectAuthHandlerProvider = DoubleCheck.provider(MqttConnectAuthHandler_Factory.create(ClientComponentImpl.this.clientConfigProvider, connectProvider));

        // Receives both the connect-time auth handler and the shared disconnect-on-auth handler,
        // plus the CONNECT message. Which one is returned is decided by that module method.
        this.provideAuthHandlerProvider = DoubleCheck.provider(ConnectionModule_ProvideAuthHandlerFactory.create(connectProvider, mqttConnectAuthHandlerProvider, mqttDisconnectOnAuthHandlerProvider));

        this.mqttWebSocketInitializerProvider = DoubleCheck.provider(MqttWebSocketInitializer_Factory.create(mqttWebSocketCodecProvider));

        // Collects the encoder, connect, disconnect, auth and WebSocket pieces. Calling get() on
        // it first creates, through DoubleCheck, every dependency it requests.
        this.mqttChannelInitializerProvider = DoubleCheck.provider(MqttChannelInitializer_Factory.create(ClientComponentImpl.this.clientConfigProvider, connectProvider, connAckFlowProvider, mqttEncoderProvider, mqttConnectHandlerProvider, mqttDisconnectHandlerProvider, provideAuthHandlerProvider, mqttWebSocketInitializerProvider));

      }

      /**
       * Calls provideBootstrap on every invocation, but always passes the same cached channel
       * initializer for this connection. Its first call triggers creation of the whole connection
       * object graph.
       */
      @Override
      public Bootstrap bootstrap() {
        return ConnectionModule_ProvideBootstrapFactory.provideBootstrap((MqttChannelInitializer) mqttChannelInitializerProvider.get());
      }
    }
  }
}
