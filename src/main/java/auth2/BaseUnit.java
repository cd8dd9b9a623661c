/*
 * Empty abstract class with no fields or methods of its own.
 */
package auth2;

public abstract class BaseUnit {
}
