/*
 * Holds a mutable static resource id that StringResources reads for the material label.
 */
package material;

public abstract class Resources2 {
    public static int stringResId = 2132018026;
}
