/*
 * Gives each colour role of the antivirus dialogs, NPS banner, sub-tab row and TV menus one colour
 * resource id, so views ask for a role and not a colour. The first group takes its ids from the
 * OLD palette, and the second names R.color entries directly. Several roles share an id:
 * selectedButton, dialogAction, progressIndicator and notificationColor are all the accent.
 */
package app.res;

import theme.Palette;

/**
 * The colour ids (R.color) that the antivirus-styled dialogs, the NPS banner and the sub-tab row
 * name by role. Each role is one colour of the default theme's palette.
 */
public final class AntivirusColors {
    public static final int dialogTitle = Palette.OLD.text;
    public static final int selectedButton = Palette.OLD.accent;
    public static final int dialogAction = Palette.OLD.accent;
    public static final int bannerBackground = Palette.OLD.surface;
    public static final int bannerBackgroundAlt = Palette.OLD.accent;
    public static final int bannerBackgroundSecondary = Palette.OLD.background;
    public static final int bannerText = Palette.OLD.text;
    public static final int bannerTextAlt = Palette.OLD.onAccent;
    public static final int progressIndicator = Palette.OLD.accent;
    public static final int progressIndicatorAlt = Palette.OLD.onAccent;
    public static final int subTabTextDefault = Palette.OLD.secondaryText;
    public static final int subTabTextVariant = Palette.OLD.accent;
    public static final int notificationColor = Palette.OLD.accent;

    /**
     * These ids do not go through the palette. menuPrimary, TAB_COLOR, TEXT_FOCUSED and
     * focusedText all resolve to tv_selected, while menuSecondary, TEXT_UNFOCUSED and
     * unfocusedText resolve to tv_unselected.
     */
    public static final int menuPrimary = com.ralvidor.connect.R.color.tv_selected;
    public static final int menuSecondary = com.ralvidor.connect.R.color.tv_unselected;
    public static final int menuHighlight = com.ralvidor.connect.R.color.tv_highlight;
    public static final int TAB_COLOR = com.ralvidor.connect.R.color.tv_selected;
    public static final int TEXT_FOCUSED = com.ralvidor.connect.R.color.tv_selected;
    public static final int TEXT_UNFOCUSED = com.ralvidor.connect.R.color.tv_unselected;
    public static final int focusedText = com.ralvidor.connect.R.color.tv_selected;
    public static final int unfocusedText = com.ralvidor.connect.R.color.tv_unselected;
    public static final int settingsItemFocused = com.ralvidor.connect.R.color.tv_item_focused;
    public static final int settingsItemUnfocused = com.ralvidor.connect.R.color.tv_window_background;

    /**
     * The class only holds constants and cannot be instantiated from outside.
     */
    private AntivirusColors() {
    }
}
