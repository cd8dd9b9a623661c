/*
 * Wraps one Error instance as a CancelFlowNavigator and exposes it read-only.
 */
package app.focus;

public final class ErrorHolder implements CancelFlowNavigator {
    private final Error value;

    public ErrorHolder(Error value) { this.value = value; }
    public final Error getValue() { return value; }
}
