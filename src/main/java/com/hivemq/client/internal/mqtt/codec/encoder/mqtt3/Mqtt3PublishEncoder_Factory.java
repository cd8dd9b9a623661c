/*
 * Supplies Mqtt3PublishEncoder objects: get() and newInstance() build a new encoder on every call,
 * while create() always returns one shared factory.
 */
package com.hivemq.client.internal.mqtt.codec.encoder.mqtt3;

import u20.b_2;

public final class Mqtt3PublishEncoder_Factory implements b_2 {
  @Override
  public Mqtt3PublishEncoder get() {
    return newInstance();
  }

  public static Mqtt3PublishEncoder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Mqtt3PublishEncoder newInstance() {
    return new Mqtt3PublishEncoder();
  }

  /**
   * The JVM initializes this holder class once, on first access, so INSTANCE is built a single
   * time.
   */
  private static final class InstanceHolder {
    private static final Mqtt3PublishEncoder_Factory INSTANCE = new Mqtt3PublishEncoder_Factory();
  }
}
