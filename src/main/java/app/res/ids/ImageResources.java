/*
 * Holds a single integer ID in a public static field that is not final.
 */
package app.res.ids;

// Image Resources
public abstract class ImageResources {
    public static int drawableIcon = 2131232270;
}
