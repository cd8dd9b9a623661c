/*
 * Turns each emitted activity class into an explicit Intent, starts it from the captured context,
 * then finishes the activity behind that context, replacing the current screen.
 */
package app.settings.screen

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.settings2.findActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KClass

class NavigateToActivityCollector(
    private val context: Context,
): FlowCollector<KClass<*>> {
    private suspend fun navigateAndFinish(activityClass: KClass<*>){
       val intent =  Intent(
           context,
           activityClass.java
       )
        ContextCompat.startActivity(
           context, intent,null
       )
        // If no activity is found, the new activity has still been started, but nothing is
        // finished.
        context.findActivity()?.finish()
    }
    override suspend fun emit(value: KClass<*>) {
        navigateAndFinish(value)
    }
}
