package icons

import com.ralvidor.connect.R

/** The VPN notification's icons. */
object IconIds {
    val smallIcon = R.drawable.vpn_notification_small
    val largeIcon = R.drawable.vpn_notification_large
}
