package app.res;

import theme.Palette;

/**
 * The colour ids (R.color) that the paywalls' plates name by role, from the night palette that
 * the paywalls draw with.
 */
public final class ResourceColors {
    public static final int plateGradientStart = Palette.NIGHT.surface;
    public static final int plateGradientEnd = Palette.NIGHT.background;
    public static final int plateBorder = Palette.NIGHT.divider;
    public static final int checkTint = Palette.NIGHT.accent;
    public static final int headerBackground = Palette.NIGHT.accent;

    private ResourceColors() {
    }
}
