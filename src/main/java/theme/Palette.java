package theme;

import com.ralvidor.connect.R;

/**
 * The colour and drawable roles of one theme, as resource ids. Every AppTheme value is one of
 * these roles, so the three palettes below are what the theme setting switches between.
 */
public final class Palette {

    public static final Palette LIGHT = new Palette(R.color.ui_light_background,
            R.color.ui_light_surface, R.color.ui_light_text, R.color.ui_light_secondary_text,
            R.color.ui_light_accent, R.color.ui_light_on_accent, R.color.ui_light_divider,
            R.color.ui_light_error,
            R.color.ui_light_content, R.color.ui_light_dark_card);

    public static final Palette NIGHT = new Palette(R.color.ui_night_background,
            R.color.ui_night_surface, R.color.ui_night_text, R.color.ui_night_secondary_text,
            R.color.ui_night_accent, R.color.ui_night_on_accent, R.color.ui_night_divider,
            R.color.ui_night_error,
            R.color.ui_night_content, R.color.ui_night_dark_card);

    public static final Palette OLD = new Palette(R.color.ui_old_background,
            R.color.ui_old_surface, R.color.ui_old_text, R.color.ui_old_secondary_text,
            R.color.ui_old_accent, R.color.ui_old_on_accent, R.color.ui_old_divider,
            R.color.ui_old_error,
            R.color.ui_old_content, R.color.ui_old_dark_card);

    public final int background;
    public final int surface;
    public final int text;
    public final int secondaryText;
    public final int accent;
    public final int onAccent;
    public final int divider;
    public final int error;
    /** Between text and background: the search field's fill under the text, and a text on the background. */
    public final int content;
    /** A card that is dark in every theme, under light texts that do not follow the theme (the battery-optimisation cards). */
    public final int darkCard;
    public final int icon = R.drawable.ui_icon;
    public final int image = R.drawable.ui_image;

    private Palette(int background, int surface, int text, int secondaryText, int accent,
            int onAccent, int divider, int error, int content, int darkCard) {
        this.background = background;
        this.surface = surface;
        this.text = text;
        this.secondaryText = secondaryText;
        this.accent = accent;
        this.onAccent = onAccent;
        this.divider = divider;
        this.error = error;
        this.content = content;
        this.darkCard = darkCard;
    }
}
