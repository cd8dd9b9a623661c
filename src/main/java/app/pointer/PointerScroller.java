/*
 * Adds one suspendable method to the GetSplitTunnelApplicationsInteractor contract; it takes
 * layout coordinates, a Function0 and a Continuation.
 */
package app.pointer;

import kotlin.jvm.functions.Function0;

import coroutines.Continuation;

import layout.LocationGateway;

import node.GetSplitTunnelApplicationsInteractor;

public interface PointerScroller extends GetSplitTunnelApplicationsInteractor {
    Object awaitPointerScroll(LocationGateway locationGateway, Function0 source, Continuation continuation);
}
