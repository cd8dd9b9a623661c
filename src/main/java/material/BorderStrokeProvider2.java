/*
 * Interface for a border stroke state chosen by both enabled and focused flags.
 */
package material;

import compose.ComposeScope;
import compose.ComposeState;

public interface BorderStrokeProvider2 {
    ComposeState borderStroke(boolean enabled, boolean focused, ComposeScope $composer, int $changed);
}
