/*
 * Builds a Modifier that drives a PaywallScenario selection from input events by attaching two
 * observers through GraphRequest.attachObservers: a MouseSelectionObserver and a StateFlowFactory.
 * Both observers re-read the layout coordinates from the supplied Function0 on each event and bail
 * out when the coordinates are detached. Each tracks lastPosition, the last offset the scenario
 * accepted, and passes it to every updateSelection call as the previous point. The first observer
 * passes false as the last argument to the scenario, while the second passes forTouch and true.
 * Both call endSelection when the gesture finishes, but the second does so only while the id is
 * selected.
 */
package app.util;

import graphics.geometry.Offset;

import kotlin.jvm.functions.Function0;

import layout.LocationGateway;

import selection.GraphRequest;
import selection.MouseSelectionObserver;
import selection.PaywallScenario;
import selection.SelectionChecks;
import selection.VpnNotifications;

import coroutine.request.Modifier;

import ui.keyboard.StateFlowFactory;

public abstract class GestureHelper {
    public static final Modifier createScrollHandler(PaywallScenario paywallScenario, long id, Function0<? extends LocationGateway> coordinates) {
        return buildScrollHandler(paywallScenario, id, coordinates);
    }

    private static final Modifier buildScrollHandler(final PaywallScenario paywallScenario, final long id, final Function0<? extends LocationGateway> coordinates) {
        return GraphRequest.attachObservers(Modifier.companion, new MouseSelectionObserver() {
            // Offset of the last accepted update, starting at zero; onStart resets it to the start
            // point, so the first later update is compared against where the gesture began.
            private long lastPosition = Offset.companion.getZero();

            @Override
            public boolean onExtendDrag(long offset) {
                // Coordinates are fetched on each call rather than captured once, so a detach that
                // happens after the start is seen here.
                LocationGateway locationGateway = (LocationGateway) coordinates.invoke();
                if (locationGateway != null) {
                    PaywallScenario scenario = paywallScenario;
                    long selectableId = id;
                    if (!locationGateway.isAttached()) {
                        return false;
                    }
                    if (!SelectionChecks.hasSelection(scenario, selectableId)) {
                        return false;
                    }
                    // lastPosition advances only when updateSelection reports true, so after a
                    // rejected move the next one is still measured from the last accepted point.
                    if (scenario.updateSelection(locationGateway, offset, this.lastPosition, false, VpnNotifications.companion.forPointer(), false)) {
                        this.lastPosition = offset;
                    }
                }
                return true;
            }

            @Override
            public boolean onDrag(long offset, VpnNotifications scrollDelta) {
                LocationGateway locationGateway = (LocationGateway) coordinates.invoke();
                if (locationGateway != null) {
                    PaywallScenario scenario = paywallScenario;
                    long selectableId = id;
                    if (!locationGateway.isAttached()) {
                        return false;
                    }
                    if (!SelectionChecks.hasSelection(scenario, selectableId)) {
                        return false;
                    }
                    // Behaves like onExtendDrag, except that the caller's scrollDelta is passed
                    // instead of forPointer.
                    if (scenario.updateSelection(locationGateway, offset, this.lastPosition, false, scrollDelta, false)) {
                        this.lastPosition = offset;
                    }
                }
                return true;
            }

            @Override
            public void onDragDone() {
                // Ends the selection without first checking whether this id still has one.
                paywallScenario.endSelection();
            }

            @Override
            public boolean onStart(long offset, VpnNotifications scrollDelta) {
                LocationGateway locationGateway = (LocationGateway) coordinates.invoke();
                if (locationGateway == null) {
                    return false;
                }
                PaywallScenario scenario = paywallScenario;
                long selectableId = id;
                if (!locationGateway.isAttached()) {
                    return false;
                }
                // The start offset is recorded whether or not the selection took, and the result
                // reports whether this id now has a selection.
                scenario.startSelection(locationGateway, offset, scrollDelta, false);
                this.lastPosition = offset;
                return SelectionChecks.hasSelection(scenario, selectableId);
            }

            @Override
            public boolean onExtend(long offset) {
                LocationGateway locationGateway = (LocationGateway) coordinates.invoke();
                if (locationGateway == null) {
                    return false;
                }
                PaywallScenario scenario = paywallScenario;
                long selectableId = id;
                if (!locationGateway.isAttached()) {
                    return false;
                }
                // Unlike onExtendDrag, the update is attempted without a prior hasSelection check,
                // and the result is the selection check made afterwards.
                if (scenario.updateSelection(locationGateway, offset, this.lastPosition, false, VpnNotifications.companion.forPointer(), false)) {
                    this.lastPosition = offset;
                }
                return SelectionChecks.hasSelection(scenario, selectableId);
            }
        }, new StateFlowFactory() {
            private long lastPosition;
            // Sum of pan deltas that the scenario has not yet accepted.
            private long accumulated = Offset.companion.getZero();

            {
                Offset.Companion companion = Offset.companion;
                this.lastPosition = companion.getZero();
            }

            @Override
            public void onStart(long pan) {
                LocationGateway locationGateway = (LocationGateway) coordinates.invoke();
                if (locationGateway != null) {
                    PaywallScenario scenario = paywallScenario;
                    if (!locationGateway.isAttached()) {
                        return;
                    }
                    // Starts with forTouch and true, where the first observer passes false as the
                    // last argument.
                    scenario.startSelection(locationGateway, pan, VpnNotifications.companion.forTouch(), true);
                    this.lastPosition = pan;
                }
                // The pending sum is cleared only when this id actually holds a selection after
                // the start.
                if (SelectionChecks.hasSelection(paywallScenario, id)) {
                    this.accumulated = Offset.companion.getZero();
                }
            }

            // Drag deltas are summed until the selection accepts the new position
            @Override
            public void onDrag(long pan) {
                LocationGateway locationGateway = (LocationGateway) coordinates.invoke();
                if (locationGateway != null) {
                    PaywallScenario scenario = paywallScenario;
                    long selectableId = id;
                    if (locationGateway.isAttached() && SelectionChecks.hasSelection(scenario, selectableId)) {
                        this.accumulated = Offset.plus(this.accumulated, pan);
                        // Example: lastPosition (100,50) and a pan of (3,0) give accumulated (3,0)
                        // and target (103,50); if accepted, lastPosition becomes (103,50) and the
                        // sum resets, otherwise a next pan of (2,0) tries (105,50) from (100,50).
                        long target = Offset.plus(this.lastPosition, this.accumulated);
                        if (scenario.updateSelection(locationGateway, target, this.lastPosition, false, VpnNotifications.companion.forTouch(), true)) {
                            this.lastPosition = target;
                            this.accumulated = Offset.companion.getZero();
                        }
                    }
                }
            }

            @Override
            public void onStop() {
                // Stop and cancel both end the selection, but only while this id still holds it.
                if (SelectionChecks.hasSelection(paywallScenario, id)) {
                    paywallScenario.endSelection();
                }
            }

            @Override
            public void onCancel() {
                if (SelectionChecks.hasSelection(paywallScenario, id)) {
                    paywallScenario.endSelection();
                }
            }

            // Down and up take no action; the selection starts in onStart and ends in onStop or
            // onCancel.
            @Override
            public void onDown(long start) {
            }

            @Override
            public void onUp() {
            }
        });
    }
}
