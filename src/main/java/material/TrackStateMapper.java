/*
 * Maps an interaction to an animation spec; mapEnabled and mapDisabled each return null for any
 * interaction type they do not list.
 */
package material;

import animation.AnimationSpec;

import app.focus.Empty;
import app.focus.Error;
import app.focus.Interaction;
import app.focus.Loading;
import app.focus.TouchInteraction;

final class TrackStateMapper {
    public static final TrackStateMapper INSTANCE = new TrackStateMapper();

    private TrackStateMapper() {
    }

    /**
     * Pressed, Loading, Error and Empty all get the incoming spec, so the type only decides
     * whether a spec is returned at all.
     */
    public final AnimationSpec mapEnabled(Interaction interaction) {
        if (interaction instanceof TouchInteraction.Pressed) {
            return ElevationSpecs.incoming();
        }
        if (interaction instanceof Loading) {
            return ElevationSpecs.incoming();
        }
        if (interaction instanceof Error) {
            return ElevationSpecs.incoming();
        }
        if (interaction instanceof Empty) {
            return ElevationSpecs.incoming();
        }
        return null;
    }

    /**
     * Handles the same four types, all mapped to the outgoing spec except Error, which gets
     * hoverOutgoing() instead.
     */
    public final AnimationSpec mapDisabled(Interaction interaction) {
        if (interaction instanceof TouchInteraction.Pressed) {
            return ElevationSpecs.outgoing();
        }
        if (interaction instanceof Loading) {
            return ElevationSpecs.outgoing();
        }
        if (interaction instanceof Error) {
            return ElevationSpecs.hoverOutgoing();
        }
        if (interaction instanceof Empty) {
            return ElevationSpecs.outgoing();
        }
        return null;
    }
}
