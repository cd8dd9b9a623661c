/*
 * Wraps one Loading instance as a CancelFlowNavigator; the value never changes after construction.
 */
package app.focus;

public final class LoadingHolder implements CancelFlowNavigator {
    private final Loading value;

    public LoadingHolder(Loading value) { this.value = value; }
    public final Loading getValue() { return value; }
}
