/*
 * Implements StateSink over one MutableStateFlow created per instance, and forwards both emit
 * paths and getFlow to it.
 */
package app.focus;

import buffers.OverflowStrategy;

import coroutines.Continuation;

import flow.FlowFactory;
import flow.MutableStateFlow;

import intrinsics.SuspendMarkers;

import kotlin.Unit;

final class StateChannel implements StateSink {
    private final MutableStateFlow flow = FlowFactory.create(0, 16, OverflowStrategy.DROP_OLDEST, 1, null);

    public StateChannel() { }

    @Override
    public Object emit2(CancelFlowNavigator value, Continuation continuation) {
        Object result = getFlow().emit(value, continuation);
        // Returns the suspension marker unchanged so that the caller suspends; any completed
        // result is reported as Unit.a.
        return result == SuspendMarkers.suspended() ? result : Unit.a;
    }

    @Override
    public boolean tryEmit(CancelFlowNavigator value) {
        return getFlow().tryEmit(value);
    }

    @Override
    public MutableStateFlow getFlow() {
        return flow;
    }
}
