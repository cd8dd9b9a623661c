/*
 * Holds one mutable static int string resource identifier, referenced by its field name.
 */
package app.resources;

public abstract class StringIds {
    public static int titleRes = 2132082987;
}
