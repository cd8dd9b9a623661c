/*
 * Gives a local name to a_2 without adding any members.
 */
package app.debug.thread;

import yi.a_2;

public interface ThreadLabelSource extends a_2 {}
