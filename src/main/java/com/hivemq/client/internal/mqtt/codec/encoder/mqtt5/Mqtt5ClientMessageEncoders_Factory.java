/*
 * Builds Mqtt5ClientMessageEncoders from eleven a_2 values held in fields, one per constructor
 * parameter. Each get() call asks every a_2 for an object through its own get(), casts it to the
 * encoder type for that position and passes all eleven to newInstance(). A new
 * Mqtt5ClientMessageEncoders is therefore made on every call. create() and the public constructor
 * only store the a_2 values, while newInstance() skips them and takes ready encoders directly.
 */
package com.hivemq.client.internal.mqtt.codec.encoder.mqtt5;

import com.hivemq.client.internal.mqtt.codec.encoder.MqttPingReqEncoder;

import g40.a_2;

import u20.b_2;

public final class Mqtt5ClientMessageEncoders_Factory implements b_2 {
  /**
   * get() reads these fields in declaration order, and each one must yield the encoder type named
   * in its cast there.
   */
  private final a_2 connectEncoderProvider;

  private final a_2 publishEncoderProvider;

  private final a_2 pubAckEncoderProvider;

  private final a_2 pubRecEncoderProvider;

  private final a_2 pubRelEncoderProvider;

  private final a_2 pubCompEncoderProvider;

  private final a_2 subscribeEncoderProvider;

  private final a_2 unsubscribeEncoderProvider;

  private final a_2 pingReqEncoderProvider;

  private final a_2 disconnectEncoderProvider;

  private final a_2 authEncoderProvider;

  /**
   * There are no null checks, so a null a_2 fails only later, with a NullPointerException when
   * get() uses it.
   */
  public Mqtt5ClientMessageEncoders_Factory(
      a_2 connectEncoderProvider,
      a_2 publishEncoderProvider,
      a_2 pubAckEncoderProvider,
      a_2 pubRecEncoderProvider,
      a_2 pubRelEncoderProvider,
      a_2 pubCompEncoderProvider,
      a_2 subscribeEncoderProvider,
      a_2 unsubscribeEncoderProvider,
      a_2 pingReqEncoderProvider,
      a_2 disconnectEncoderProvider,
      a_2 authEncoderProvider) {
    this.connectEncoderProvider = connectEncoderProvider;
    this.publishEncoderProvider = publishEncoderProvider;
    this.pubAckEncoderProvider = pubAckEncoderProvider;
    this.pubRecEncoderProvider = pubRecEncoderProvider;
    this.pubRelEncoderProvider = pubRelEncoderProvider;
    this.pubCompEncoderProvider = pubCompEncoderProvider;
    this.subscribeEncoderProvider = subscribeEncoderProvider;
    this.unsubscribeEncoderProvider = unsubscribeEncoderProvider;
    this.pingReqEncoderProvider = pingReqEncoderProvider;
    this.disconnectEncoderProvider = disconnectEncoderProvider;
    this.authEncoderProvider = authEncoderProvider;
  }

  @Override
  public Mqtt5ClientMessageEncoders get() {
    // Java evaluates the arguments left to right, so the a_2 get() calls run in parameter order,
    // connect first and auth last. An object of the wrong type in any slot throws
    // ClassCastException before the encoder table is built.
    return newInstance((Mqtt5ConnectEncoder) connectEncoderProvider.get(), (Mqtt5PublishEncoder) publishEncoderProvider.get(), (Mqtt5PubAckEncoder) pubAckEncoderProvider.get(), (Mqtt5PubRecEncoder) pubRecEncoderProvider.get(), (Mqtt5PubRelEncoder) pubRelEncoderProvider.get(), (Mqtt5PubCompEncoder) pubCompEncoderProvider.get(), (Mqtt5SubscribeEncoder) subscribeEncoderProvider.get(), (Mqtt5UnsubscribeEncoder) unsubscribeEncoderProvider.get(), (MqttPingReqEncoder) pingReqEncoderProvider.get(), (Mqtt5DisconnectEncoder) disconnectEncoderProvider.get(), (Mqtt5AuthEncoder) authEncoderProvider.get());
  }

  /**
   * Unlike the single-encoder factories, which share one instance, create() builds a new factory
   * on every call.
   */
  public static Mqtt5ClientMessageEncoders_Factory create(
      a_2 connectEncoderProvider,
      a_2 publishEncoderProvider,
      a_2 pubAckEncoderProvider,
      a_2 pubRecEncoderProvider,
      a_2 pubRelEncoderProvider,
      a_2 pubCompEncoderProvider,
      a_2 subscribeEncoderProvider,
      a_2 unsubscribeEncoderProvider,
      a_2 pingReqEncoderProvider,
      a_2 disconnectEncoderProvider,
      a_2 authEncoderProvider) {
    return new Mqtt5ClientMessageEncoders_Factory(connectEncoderProvider, publishEncoderProvider, pubAckEncoderProvider, pubRecEncoderProvider, pubRelEncoderProvider, pubCompEncoderProvider, subscribeEncoderProvider, unsubscribeEncoderProvider, pingReqEncoderProvider, disconnectEncoderProvider, authEncoderProvider);
  }

  /**
   * The argument order matches the Mqtt5ClientMessageEncoders constructor, which places each
   * encoder in the slot for its message type code. PINGREQ is the only parameter that is not an
   * Mqtt5 encoder class.
   */
  public static Mqtt5ClientMessageEncoders newInstance(Mqtt5ConnectEncoder connectEncoder,
      Mqtt5PublishEncoder publishEncoder, Mqtt5PubAckEncoder pubAckEncoder,
      Mqtt5PubRecEncoder pubRecEncoder, Mqtt5PubRelEncoder pubRelEncoder,
      Mqtt5PubCompEncoder pubCompEncoder, Mqtt5SubscribeEncoder subscribeEncoder,
      Mqtt5UnsubscribeEncoder unsubscribeEncoder, MqttPingReqEncoder pingReqEncoder,
      Mqtt5DisconnectEncoder disconnectEncoder, Mqtt5AuthEncoder authEncoder) {
    return new Mqtt5ClientMessageEncoders(connectEncoder, publishEncoder, pubAckEncoder, pubRecEncoder, pubRelEncoder, pubCompEncoder, subscribeEncoder, unsubscribeEncoder, pingReqEncoder, disconnectEncoder, authEncoder);
  }
}
