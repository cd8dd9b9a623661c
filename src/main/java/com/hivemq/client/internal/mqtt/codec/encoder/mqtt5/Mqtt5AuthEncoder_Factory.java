/*
 * Supplies Mqtt5AuthEncoder objects: get() and newInstance() build a new encoder per call, while
 * create() always returns the one shared factory.
 */
package com.hivemq.client.internal.mqtt.codec.encoder.mqtt5;

import u20.b_2;

public final class Mqtt5AuthEncoder_Factory implements b_2 {
  @Override
  public Mqtt5AuthEncoder get() {
    return newInstance();
  }

  public static Mqtt5AuthEncoder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Mqtt5AuthEncoder newInstance() {
    return new Mqtt5AuthEncoder();
  }

  /**
   * The JVM initializes this holder once, on first access, so INSTANCE is created a single time.
   */
  private static final class InstanceHolder {
    private static final Mqtt5AuthEncoder_Factory INSTANCE = new Mqtt5AuthEncoder_Factory();
  }
}
