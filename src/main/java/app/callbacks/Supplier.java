/*
 * Single-method source of an untyped value, read through get.
 */
package app.callbacks;

public interface Supplier {
  Object get();
}
