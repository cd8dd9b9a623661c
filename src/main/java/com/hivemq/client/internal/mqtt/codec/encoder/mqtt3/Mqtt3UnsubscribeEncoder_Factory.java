/*
 * Supplies Mqtt3UnsubscribeEncoder objects: get() and newInstance() make a new encoder on each
 * call, and create() always returns the single factory held in InstanceHolder.
 */
package com.hivemq.client.internal.mqtt.codec.encoder.mqtt3;

import u20.b_2;

public final class Mqtt3UnsubscribeEncoder_Factory implements b_2 {
  @Override
  public Mqtt3UnsubscribeEncoder get() {
    return newInstance();
  }

  public static Mqtt3UnsubscribeEncoder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Mqtt3UnsubscribeEncoder newInstance() {
    return new Mqtt3UnsubscribeEncoder();
  }

  /**
   * Built lazily when create() first reads INSTANCE; class initialization runs only once, so all
   * callers share this object.
   */
  private static final class InstanceHolder {
    private static final Mqtt3UnsubscribeEncoder_Factory INSTANCE = new Mqtt3UnsubscribeEncoder_Factory();
  }
}
