/*
 * Single-method contract that maps one untyped value to a result.
 */
package functions;

public interface Transform {
   Object apply(Object value);
}
