/*
 * Dagger subcomponent that injects ConversationListFragment with bindings from
 * ConversationsListScreenModule. Unlike the conversation screen's component, its factory binds
 * only the hosting AppCompatActivity, with no saved-state owner and no default arguments.
 */
package zendesk.messaging.android.internal.conversationslistscreen.di

import androidx.appcompat.app.AppCompatActivity

import dagger.BindsInstance
import dagger.Subcomponent

import zendesk.messaging.android.internal.conversationslistscreen.ConversationListFragment

@Subcomponent(modules = [ConversationsListScreenModule::class])
internal interface ConversationListFragmentComponent {
    fun inject(conversationListFragment: ConversationListFragment)

    @Subcomponent.Factory
    interface Factory {
        fun create(
            @BindsInstance activity: AppCompatActivity,
        ): ConversationListFragmentComponent
    }
}
