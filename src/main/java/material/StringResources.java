/*
 * Resolves a string type id to localized text inside composition. The current context's Resources
 * come from the composition locals. The id is tested against each known StringTypes value in turn
 * and mapped to a UiStrings resource, or, for the material label, to the id in Resources2.
 */
package material;

import android.content.Context;
import android.content.res.Resources;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import compose.ComposeScope;
import compose.Tracing;

import coroutine.request.UiStrings;

public abstract class StringResources {
    public static final String getLocalizedString(int string, ComposeScope $composer, int $changed) {
        if (Tracing.isActive()) {
            Tracing.begin(-726638443, $changed, -1, "androidx.compose.material.getString (Strings.android.kt:25)");
        }
        // The configuration value is unused, but consuming it makes this call depend on
        // configuration, so text is resolved again after a change such as a locale switch.
        $composer.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration());
        Resources resources = ((Context) $composer.consume(AndroidCompositionLocals_androidKt.getLocalContext())).getResources();
        // The first match wins; an id that matches none yields an empty string rather than
        // throwing.
        String str = StringTypes.matches(string, StringTypes.Companion.navigationMenu()) ? resources.getString(UiStrings.navigationMenu) : StringTypes.matches(string, StringTypes.Companion.closeDrawer()) ? resources.getString(UiStrings.closeDrawer) : StringTypes.matches(string, StringTypes.Companion.closeSheet()) ? resources.getString(UiStrings.closeSheet) : StringTypes.matches(string, StringTypes.Companion.defaultErrorMessage()) ? resources.getString(UiStrings.defaultErrorMessage) : StringTypes.matches(string, StringTypes.Companion.exposedDropdownMenu()) ? resources.getString(UiStrings.dropdownMenu) : StringTypes.matches(string, StringTypes.Companion.sliderRangeStart()) ? resources.getString(UiStrings.rangeStart) : StringTypes.matches(string, StringTypes.Companion.sliderRangeEnd()) ? resources.getString(UiStrings.rangeEnd) : StringTypes.matches(string, StringTypes.Companion.materialLabel()) ? resources.getString(Resources2.stringResId) : "";
        if (Tracing.isActive()) {
            Tracing.end();
        }
        return str;
    }
}
