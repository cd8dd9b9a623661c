/*
 * Computes a long once at class load from 7 and TimeUnit.DAYS; getWeekDuration returns it
 * unchanged.
 */
package com.main.presentation;

import kotlin.time.a_2;

import units.TimeUnit;

public abstract class WeekTimeout {
  private static final long weekDuration = a_2.B(kotlin.time.b_2.B(7, TimeUnit.DAYS));

  public static final long getWeekDuration() {
    return weekDuration;
  }
}
