/*
 * Stateless CancelFlowNavigator marker with no fields or behaviour.
 */
package app.focus;

public final class Loading implements CancelFlowNavigator { }
