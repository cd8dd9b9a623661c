package app.resources;

/**
 * Holds two mutable static int resource identifiers, each referenced by its field name.
 */
public abstract class ColorIds {
    public static int colorAccent = 2131100166;
    public static int colorPrimary = 2131100165;
}
