package app.res;

import theme.Palette;

/**
 * The colour ids (R.color) that the paywalls' plates name by role, from the night palette that
 * the paywalls draw with; the switch to the annual plan names them as antivirus colours do.
 */
public final class ResourceColors {
    public static final int plateGradientStart = Palette.NIGHT.surface;
    public static final int plateGradientEnd = Palette.NIGHT.background;
    public static final int plateBorder = Palette.NIGHT.divider;
    public static final int checkTint = Palette.NIGHT.accent;
    public static final int headerBackground = Palette.NIGHT.accent;
    // The switch to the annual plan
    public static final int systemBars = Palette.NIGHT.background;
    public static final int screenBackground = Palette.NIGHT.background;
    public static final int screenGradientCenter = Palette.NIGHT.surface;
    public static final int plateBackground = Palette.NIGHT.surface;
    public static final int plateHeaderBackground = Palette.NIGHT.accent;
    public static final int badgeGradientStart = Palette.NIGHT.error;
    public static final int badgeGradientEnd = Palette.NIGHT.accent;

    private ResourceColors() {
    }
}
