/*
 * Declares a callback pair: listeners registered with a provider receive a supplier through
 * onResult.
 */
package app.callbacks;

public interface Provider {

  interface Listener {

    void onResult(Supplier supplier);
  }

  void register(Listener listener);
}
