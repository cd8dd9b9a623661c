/*
 * Dagger subcomponent that injects a ConversationFragment using ConversationFragmentModule and
 * ConversationScreenModule. Its factory binds the activity, a saved-state registry owner and a
 * nullable Bundle of default arguments as instances, so providers in both modules can depend on
 * them.
 */
package zendesk.messaging.android.internal.conversationscreen.di

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import androidx.savedstate.SavedStateRegistryOwner

import dagger.BindsInstance
import dagger.Subcomponent

import zendesk.messaging.android.internal.conversationscreen.ConversationFragment

@Subcomponent(modules = [ConversationFragmentModule::class, ConversationScreenModule::class])
internal interface ConversationFragmentComponent {
    fun inject(conversationFragment: ConversationFragment)

    @Subcomponent.Factory
    interface Factory {
        fun create(
            @BindsInstance activity: AppCompatActivity,
            @BindsInstance owner: SavedStateRegistryOwner,
            @BindsInstance defaultArgs: Bundle?
        ): ConversationFragmentComponent
    }
}
