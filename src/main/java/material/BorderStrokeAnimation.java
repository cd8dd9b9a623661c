/*
 * Builds a field's border stroke as composable state. The public method forwards its arguments
 * unchanged to a private worker. The worker collects focus from the interaction source, gets a
 * color state from the BorderStrokeFactory, picks a width, and wraps width and color in a
 * BorderStroke held by rememberUpdatedState. Tracing brackets the work only while tracing is
 * active.
 */
package material;

import animation.AnimationSpecs;
import animation.DpAnimations;

import app.focus.FocusStates;
import app.focus.StateSource;

import border.BorderStroke;

import compose.ComposeScope;
import compose.ComposeState;
import compose.DerivedStateFactory;
import compose.Tracing;

import graphics.ColorValue;
import graphics.SolidColor;

import units.DpValue;

public abstract class BorderStrokeAnimation {
    public static final ComposeState animateBorderStrokeAsState(boolean enabled, boolean isError, StateSource interactionSource, BorderStrokeFactory borderStrokeFactory, float focusedBorderThickness, float unfocusedBorderThickness, ComposeScope $composer, int $changed) {
        return animateBorderStroke(enabled, isError, interactionSource, borderStrokeFactory, focusedBorderThickness, unfocusedBorderThickness, $composer, $changed);
    }

    private static final ComposeState animateBorderStroke(boolean enabled, boolean isError, StateSource interactionSource, BorderStrokeFactory borderStrokeFactory, float focusedBorderThickness, float unfocusedBorderThickness, ComposeScope $composer, int $changed) {
        float width;
        if (Tracing.isActive()) {
            Tracing.begin(1097899920, $changed, -1, "androidx.compose.material.animateBorderStrokeAsState (TextFieldDefaults.kt:970)");
        }
        // The change flags are shifted right by 6 and masked to the bits worth 2, 4 and 8; for
        // example, 0x180 passes 6.
        ComposeState isFocused$delegate = FocusStates.collectIsFocused(interactionSource, $composer, ($changed >> 6) & 14);
        ComposeState stroke = borderStrokeFactory.errorStrokeFor(enabled, isError, interactionSource, $composer, $changed & 8190);
        // Focus picks the target width, which only the enabled branch below uses.
        if (isFocused(isFocused$delegate)) {
            width = focusedBorderThickness;
        } else {
            width = unfocusedBorderThickness;
        }
        ComposeState borderWidth;
        if (enabled) {
            $composer.startGroup(773088894);
            // Enabled fields animate toward that width with a 150 tween, and mask 6 leaves the
            // tween's other arguments at their defaults.
            borderWidth = DpAnimations.animateAsState(width, AnimationSpecs.tween$default(150, 0, null, 6, null), null, null, $composer, 48, 12);
            $composer.endGroup();
        } else {
            $composer.startGroup(773193116);
            // Disabled fields stay at the unfocused thickness whatever their focus, with no
            // animation.
            borderWidth = DerivedStateFactory.rememberUpdatedState(DpValue.box(unfocusedBorderThickness), $composer, ($changed >> 15) & 14);
            $composer.endGroup();
        }
        // Reads the current values of both states, so the stroke follows the animated width and
        // the current color.
        ComposeState it = DerivedStateFactory.rememberUpdatedState(new BorderStroke(((DpValue) borderWidth.getValue()).unbox(), new SolidColor(((ColorValue) stroke.getValue()).unbox(), null), null), $composer, 0);
        if (Tracing.isActive()) {
            Tracing.end();
        }
        return it;
    }

    private static final boolean isFocused(ComposeState composeState) {
        return (Boolean) composeState.getValue();
    }
}
