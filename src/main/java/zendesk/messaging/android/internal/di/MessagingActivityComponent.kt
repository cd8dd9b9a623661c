/*
 * Dagger subcomponent that injects MessagingActivity using MessagingScreenModule. Its factory
 * binds the activity, a saved-state registry owner and a possibly null Bundle of default
 * arguments, which the module passes on to the view-model factory. The component must be created
 * through the factory before inject is called.
 */
package zendesk.messaging.android.internal.di

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import androidx.savedstate.SavedStateRegistryOwner

import dagger.BindsInstance
import dagger.Subcomponent

import zendesk.messaging.android.internal.messagingscreen.MessagingActivity

@Subcomponent(modules = [MessagingScreenModule::class])
internal interface MessagingActivityComponent {
    fun inject(messagingActivity: MessagingActivity)

    @Subcomponent.Factory
    interface Factory {
        fun create(
            @BindsInstance activity: AppCompatActivity,
            @BindsInstance owner: SavedStateRegistryOwner,
            @BindsInstance defaultArgs: Bundle?
        ): MessagingActivityComponent
    }
}
