package notifier

import android.app.Application
import androidx.core.app.NotificationCompat
import kotlin.reflect.KClass

/**
 * What the VPN services' notifications need from the app, registered at start: the activity that
 * a tap opens and the Disconnect action.
 */
object VpnNotifierHolder {
    var application: Application? = null
        private set
    var activityClass: KClass<*>? = null
        private set
    var disconnectAction: NotificationCompat.Action? = null
        private set

    fun register(application: Application, activityClass: KClass<*>, disconnectAction: NotificationCompat.Action) {
        this.application = application
        this.activityClass = activityClass
        this.disconnectAction = disconnectAction
    }
}
