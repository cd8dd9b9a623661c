/*
 * Stateless marker in the CancelFlowNavigator family that holds no fields.
 */
package app.focus;

public final class Error implements CancelFlowNavigator { }
