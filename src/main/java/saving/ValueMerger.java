/*
 * Declares a merge step that takes a predicate and a value, plus a one-value transform.
 */
package saving;

public interface ValueMerger {
   Object mergeWith(ValuePredicate predicate, Object value);

   Object transformValue(Object value);
}
