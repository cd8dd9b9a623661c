/*
 * Creates a fresh StateChannel on each call, typed as StateSink.
 */
package app.focus;

public abstract class StateFlowFactory {
    public static StateSink create() {
        return new StateChannel();
    }
}
