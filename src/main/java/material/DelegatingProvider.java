/*
 * Implements SpacingProvider by forwarding every inset query to another provider held in a
 * MutableState. Each getter looks up the current provider at call time, so a provider set with
 * setProvider answers the next query. Top and bottom depend only on density, while left and right
 * also take the layout direction.
 */
package material;

import compose.DerivedStateFactory;
import compose.MutableState;

import layout.SpacingProvider;

import units.LayoutDirection;
import units.LayoutSpace;

public final class DelegatingProvider implements SpacingProvider {
    private final MutableState provider;

    public DelegatingProvider(SpacingProvider provider) {
        // Mask 2 leaves the state factory's second argument at its default.
        this.provider = DerivedStateFactory.mutableStateOf$default(provider, null, 2, null);
    }

    public final SpacingProvider getProvider() {
        // If the held provider is null, each inset getter throws when it calls through.
        return (SpacingProvider) this.provider.getValue();
    }

    public final void setProvider(SpacingProvider spacingProvider) {
        this.provider.setValue(spacingProvider);
    }

    @Override // layout.SpacingProvider
    public int getTop(LayoutSpace density) {
        return getProvider().getTop(density);
    }

    @Override // layout.SpacingProvider
    public int getBottom(LayoutSpace density) {
        return getProvider().getBottom(density);
    }

    @Override // layout.SpacingProvider
    public int getLeft(LayoutSpace density, LayoutDirection layoutDirection) {
        return getProvider().getLeft(density, layoutDirection);
    }

    @Override // layout.SpacingProvider
    public int getRight(LayoutSpace density, LayoutDirection layoutDirection) {
        return getProvider().getRight(density, layoutDirection);
    }
}
