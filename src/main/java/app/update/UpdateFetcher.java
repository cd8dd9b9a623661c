/*
 * Declares a suspendable fetch that takes a Continuation and returns Object.
 */
package app.update;

import coroutines.Continuation;

public interface UpdateFetcher {
    Object fetchUpdate(Continuation continuation);
}
