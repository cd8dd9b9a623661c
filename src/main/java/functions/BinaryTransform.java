/*
 * Single-method contract that combines two untyped values into one result.
 */
package functions;

public interface BinaryTransform {
   Object apply(Object first, Object second);
}
