/*
 * Interface supplying border stroke states for enabled, disabled, error, focused and unfocused
 * cases, each taking the composer and change flags and returning a ComposeState.
 */
package material;

import app.focus.StateSource;

import compose.ComposeScope;
import compose.ComposeState;

public interface BorderStrokeFactory {
    ComposeState disabledStroke(boolean enabled, ComposeScope $composer, int $changed);

    ComposeState disabledStrokeFor(boolean enabled, boolean isError, StateSource interactionSource, ComposeScope $composer, int $changed);

    ComposeState enabledStroke(boolean enabled, ComposeScope $composer, int $changed);

    ComposeState enabledStrokeFor(boolean enabled, boolean isError, StateSource interactionSource, ComposeScope $composer, int $changed);

    ComposeState errorStroke(boolean focused, ComposeScope $composer, int $changed);

    /**
     * BorderStrokeAnimation calls this with the field's enabled and error flags and reads the
     * resulting state's value as a ColorValue.
     */
    ComposeState errorStrokeFor(boolean focused, boolean isError, StateSource interactionSource, ComposeScope $composer, int $changed);

    ComposeState focusedStrokeFor(boolean enabled, boolean isError, StateSource interactionSource, ComposeScope $composer, int $changed);

    ComposeState unfocusedStroke(boolean enabled, ComposeScope $composer, int $changed);
}
