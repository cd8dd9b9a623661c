/*
 * Extends StateSource with a non-suspending emit and a continuation-taking emit of
 * CancelFlowNavigator values.
 */
package app.focus;

import coroutines.Continuation;

public interface StateSink extends StateSource {

  boolean tryEmit(CancelFlowNavigator cancelFlowNavigator);

  Object emit2(CancelFlowNavigator cancelFlowNavigator, Continuation continuation);
}
