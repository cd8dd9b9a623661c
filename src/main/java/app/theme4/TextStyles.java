package app.theme4;

import android.os.Build;

import fonts.FontResources;

import typography.FontFactory;
import typography.FontFamilies;
import typography.FontFamily;
import typography.FontSettings;
import typography.Slant;
import typography.Weight;

/**
 * Font families built once at class load, so the choice between static and variable fonts is fixed
 * for the life of the process.
 */
public abstract class TextStyles {
    private static final FontFamily bodyStyle;
    private static final FontFamily labelStyle;
    private static final FontFamily sizeStyle;
    private static final FontFamily titleStyle;

    static {
        Weight.Companion weights = Weight.Companion;
        // Mask 12 (4|8) makes the third and fourth arguments take their defaults, so the two zeros
        // passed are ignored.
        FontFamily a2 = FontFamilies.of(FontFactory.font$default(FontResources.primaryRegular, weights.regular(), 0, 0, 12, null), FontFactory.font$default(FontResources.primaryMedium, weights.medium(), 0, 0, 12, null), FontFactory.font$default(FontResources.primaryBold, weights.bold(), 0, 0, 12, null));
        // Captured before the branch below, so sizeStyle always holds the static primary fonts.
        sizeStyle = a2;
        labelStyle = FontFamilies.of(FontFactory.font$default(FontResources.secondaryLight, weights.light(), 0, 0, 12, null), FontFactory.font$default(FontResources.secondaryBold, weights.bold(), 0, 0, 12, null));
        bodyStyle = FontFamilies.of(FontFactory.font$default(FontResources.tertiaryBold, weights.bold(), 0, 0, 12, null), FontFactory.font$default(FontResources.tertiaryRegular, weights.regular(), 0, 0, 12, null));
        // API 28 keeps the static fonts; every other version uses the variable font
        if (Build.VERSION.SDK_INT != 28) {
            Slant.Companion slants = Slant.Companion;
            a2 = FontFamilies.of(FontFactory.variableFont$default(FontResources.variableFont, weights.bold(), 0, 0, FontSettings.INSTANCE.settings(weights.bold(), slants.normal()), 12, null), FontFactory.variableFont$default(FontResources.variableFont, weights.regular(), 0, 0, FontSettings.INSTANCE.settings(weights.regular(), slants.normal()), 12, null), FontFactory.variableFont$default(FontResources.variableFont, weights.medium(), 0, 0, FontSettings.INSTANCE.settings(weights.medium(), slants.normal()), 12, null));
        }
        // On API 28 this is the same object as sizeStyle; on every other version it is the
        // variable-font family.
        titleStyle = a2;
    }

    public static final FontFamily getTitleStyle() {
        return titleStyle;
    }

    public static final FontFamily getSizeStyle() {
        return sizeStyle;
    }

    public static final FontFamily getLabelStyle() {
        return labelStyle;
    }

    public static final FontFamily getBodyStyle() {
        return bodyStyle;
    }
}
