/*
 * Wraps one Empty instance as a CancelFlowNavigator and exposes it read-only.
 */
package app.focus;

public final class EmptyHolder implements CancelFlowNavigator {
    private final Empty value;

    public EmptyHolder(Empty value) { this.value = value; }
    public final Empty getValue() { return value; }
}
