/*
 * Gets a FragmentManager for an activity from MessagingNavigatorModule and passes it through a
 * not-null precondition check.
 */
package zendesk.messaging.android.internal.messagingscreen.di;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import providers.Factory;
import providers.Preconditions;

/**
 * Abstract and holds only a static method, so callers need no instance.
 */
public abstract class MessagingNavigatorModule_ProvideFragmentManagerFactory implements Factory {
    public static FragmentManager provideFragmentManager(MessagingNavigatorModule module, AppCompatActivity fragmentActivity) {
        return (FragmentManager) Preconditions.checkNotNullFromProvides(module.provideFragmentManager(fragmentActivity));
    }
}
