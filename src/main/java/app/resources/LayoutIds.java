/*
 * Holds one mutable static int layout resource identifier, referenced by its field name.
 */
package app.resources;

public abstract class LayoutIds {
    public static int layoutRes = 2130968793;
}
