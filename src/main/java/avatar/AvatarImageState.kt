/*
 * Immutable avatar display settings whose defaults give no uri, animation on,
 * AvatarDefaults.DEFAULT_SIZE, no background color and AvatarMask.NONE.
 */
package avatar

import android.net.Uri
import avatarconfig.AvatarDefaults

data class AvatarImageState(
    val uri: Uri? = null,
    val shouldAnimate: Boolean = true,
    val avatarSize: Int = AvatarDefaults.DEFAULT_SIZE,
    val backgroundColor: Int? = null,
    val mask: AvatarMask = AvatarMask.NONE,
)
