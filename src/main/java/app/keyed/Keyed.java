/*
 * Declares a type that exposes a key object to identify it.
 */
package app.keyed;

public interface Keyed {
    Object getKey();
}
