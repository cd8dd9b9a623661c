/*
 * Interface for a border stroke state chosen by the enabled flag, in two variants.
 */
package material;

import compose.ComposeScope;
import compose.ComposeState;

public interface BorderStrokeProvider {
    ComposeState borderStroke(boolean enabled, ComposeScope $composer, int $changed);

    ComposeState borderStrokeFor(boolean enabled, ComposeScope $composer, int $changed);
}
