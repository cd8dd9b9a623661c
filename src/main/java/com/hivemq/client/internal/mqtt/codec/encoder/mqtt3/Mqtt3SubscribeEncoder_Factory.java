/*
 * Supplies Mqtt3SubscribeEncoder objects: get() and newInstance() create a fresh encoder per call,
 * and create() always returns the single shared factory.
 */
package com.hivemq.client.internal.mqtt.codec.encoder.mqtt3;

import u20.b_2;

public final class Mqtt3SubscribeEncoder_Factory implements b_2 {
  @Override
  public Mqtt3SubscribeEncoder get() {
    return newInstance();
  }

  public static Mqtt3SubscribeEncoder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Mqtt3SubscribeEncoder newInstance() {
    return new Mqtt3SubscribeEncoder();
  }

  /**
   * Class initialization runs once, on first access, so every create() call sees the same
   * INSTANCE.
   */
  private static final class InstanceHolder {
    private static final Mqtt3SubscribeEncoder_Factory INSTANCE = new Mqtt3SubscribeEncoder_Factory();
  }
}
