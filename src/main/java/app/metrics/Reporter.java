/*
 * Declares a suspendable computation over a map that takes a Continuation and exposes a source
 * Flow3 and a target Flow3.
 */
package app.metrics;

import java.util.Map;

import coroutines.Continuation;

import flow.Flow3;

public interface Reporter {
    Flow3 getSource();

    Flow3 getTarget();

    Object compute(Map map, Continuation continuation);
}
