/*
 * Single-method test on an untyped value.
 */
package saving;

public interface ValuePredicate {
   boolean test(Object value);
}
