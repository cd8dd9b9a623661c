/*
 * Releases the given ExoPlayer when the owning Compose DisposableEffect leaves composition.
 */
package app.analytics2

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposable(
    private val player: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
