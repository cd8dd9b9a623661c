/*
 * Runs the unable-to-connect screen: it shows progress reported by UnableToConnectViewModel and,
 * when the view model's finish event fires, opens an e-mail chooser with a support message and
 * then finishes the host. d() obtains and observes the view model, N() starts its progress, and
 * a() builds the view and wires a close button that navigates back. The e-mail body carries the OS
 * label, device name, Android release and user id, and the logs file comes from a
 * FileSystemManager produced by UnableToConnectFragment$FileSystemManagerProvider.
 */
package com.alrelin.veepnnew.presentation.unable_to_connect;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.c_2;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.l;
import androidx.lifecycle.r;

import b.f.b.j;
import b.f.b.q;
import b.f.b.s;
import b.g_2;
import b.h_2;
import b.k.g;
import b.t;

import com.alrelin.veepnnew.data.local.filesystem.FileSystemManager;
import com.alrelin.veepnnew.domain.global.models.AccountInfo;
import com.alrelin.veepnnew.presentation.global.base.BaseFragment;
import com.alrelin.veepnnew.util.DeviceInfo;
import com.alrelin.veepnnew.util.EmailIntentBuilder;
import com.ralvidor.connect.R;

import java.io.File;
import java.util.HashMap;

import org.a.a.e_2;

/**
 * This fragment responsible for the "Unable to connect" feature.
 */

public final class UnableToConnectFragment extends BaseFragment {
    /**
     * Holds one property reference naming fileSystemManager and its getter signature.
     */
    static final g[] delegatedProperties = {(g) s.a(new q(s.a(UnableToConnectFragment.class), "fileSystemManager",
            "getFileSystemManager()Lcom/alrelin/veepnnew/data/local/filesystem/FileSystemManager;"))};
    private HashMap viewCache22;
    private UnableToConnectViewModel viewModel;
    /**
     * Wraps the provider built in the constructor; getFileSystemManager reads the manager through
     * it.
     */
    private final g_2 fileSystemManagerLazy;
    private final UnableToConnectLayout layout;
    private final EmailIntentBuilder emailIntentBuilder;

    /**
     * Static bridges let the anonymous listeners and observers reach private methods.
     */
    public static final void navigateBack(UnableToConnectFragment fragment) { fragment.navigateBack(); }

    public static final void updateProgress(UnableToConnectFragment fragment, int progress) {
        fragment.setProgress(progress);
    }

    private final FileSystemManager getFileSystemManager() {
        g_2 lazy = fileSystemManagerLazy;
        g property = delegatedProperties[0];
        return (FileSystemManager)lazy.a();
    }

    private final void createDismissListener() {
        // Reads the header made by createView, so a() calls this after building the layout.
        layout.getHeader().getCloseButton().setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UnableToConnectFragment.navigateBack(UnableToConnectFragment.this);
            }
        }));
    }

    private final void observeViewModel() {
        UnableToConnectViewModel model = this.viewModel;
        if (model == null) {
            j.b("viewModelUnableToConnect");
        }

        LiveData<Integer> progress = model.getProgress();
        l owner = (l)this;
        // Null progress values are skipped; any other value goes to setProgress.
        progress.a(owner, (r)(new r<Integer>() {
            @Override
            public final void a(Integer t) {
                if (t != null) {
                    int value = (t).intValue();
                    UnableToConnectFragment.updateProgress(UnableToConnectFragment.this, value);
                }

            }
        }));
        model = this.viewModel;
        if (model == null) {
            j.b("viewModelUnableToConnect");
        }

        // Every finish event opens the e-mail chooser through sendSupportEmail.
        model.getFinishEvent().a(owner, (r)(new r<t>() {
            @Override
            public final void a(t unit) {
                sendSupportEmail(UnableToConnectFragment.this);
            }
        }));
    }

    private final void openEmailClient() {
        Intent supportEmailLetter = this.buildSupportEmailIntent();

        try {
            androidx.fragment.app.d_2 it = this.v();
            if (it != null) {
                // Started only when v() yields non-null; the chooser title is the
                // unable_to_connect_choose_email_client string.
                it.startActivity(Intent.createChooser(supportEmailLetter, (CharSequence)this.a(R.string.unable_to_connect_choose_email_client)));
            }

            it = this.v();
            if (it != null) {
                it.finish();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any exception, including one from startActivity, is printed and reported with a long
            // toast (1 is Toast.LENGTH_LONG), and finish is then skipped, so the screen stays
            // open.
            Toast.makeText((Context)this.v(), (CharSequence)this.a(R.string.not_available_email_client), 1).show();
        }

    }

    private final Intent buildSupportEmailIntent() {
        String to = this.a(R.string.support_email);
        j.a(to, "getString(R.string.support_email)");
        // The subject string is formatted with the app name as its one argument.
        String subject = this.a(R.string.email_subject_feedback, this.a(R.string.app_name));
        j.a(subject, "getString(R.string.email…tring(R.string.app_name))");
        String message = this.buildEmailBody();
        // createEmailIntent gets the address, subject, body and the logs file from the
        // FileSystemManager.
        File logsFile = getFileSystemManager().getLogsFile();
        return emailIntentBuilder.createEmailIntent(to, subject, message, logsFile);
    }

    private final String buildEmailBody() {
        // Format arguments in order: the os string, device name, Build.VERSION.RELEASE and the
        // user id, whose slot is filled below.
        Object[] args = new Object[]{this.a(R.string.os), DeviceInfo.Companion.getDeviceName(), Build.VERSION.RELEASE, null};
        AccountInfo user = (AccountInfo) this.getViewModelGlobal().getUser().a();
        // With no user value the id falls back to Integer 0, otherwise the Long id is used; a user
        // with id 42 gives 42L, no user gives 0.
        args[3] = user != null ? (Object) Long.valueOf(user.getId()) : Integer.valueOf(0);
        String text = this.a(R.string.unable_to_connect_mail_text, args);
        j.a(text, "getString(R.string.unabl…obal.user.value?.id ?: 0)");
        return text;
    }

    /**
     * This invokes when the view model signals that the support e-mail can be sent.
     * @param fragment Current fragment
     */
    public static final void sendSupportEmail(UnableToConnectFragment fragment) { fragment.openEmailClient(); }

    private final void setProgress(int progress) {
        // The two-argument setProgress with true exists only from API 24, so older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            layout.getProgressBar().setProgress(progress, true);
        } else {
            layout.getProgressBar().setProgress(progress);
        }
    }

    @Override
    public void N() {
        super.N();
        UnableToConnectViewModel model = this.viewModel;
        if (model == null) {
            j.b("viewModelUnableToConnect");
        }

        // Runs after the superclass step each time N() runs, and relies on d() having already set
        // viewModel.
        model.startProgress();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        j.b(inflater, "inflater");
        Context context = this.t();
        if (context != null) {
            UnableToConnectLayout layout = this.layout;
            e_2.a_2 factory = e_2.a;
            j.a(context, "it");
            layout.createView(e_2.a_2.a(factory, context, context, false, 4, (Object) null));
        }

        // Runs after createView because it reads the layout's header.
        this.createDismissListener();
        return this.layout.getRoot();
    }

    @Override
    public View findCachedView(int finder) {
        if (viewCache22 == null) {
            viewCache22 = new HashMap();
        }

        View viewVar = (View)viewCache22.get(finder);
        if (viewVar == null) {
            viewVar = L();
            // If L() yields null, null is returned without caching, so a later call tries again.
            if (viewVar == null) {
                return null;
            }

            viewVar = viewVar.findViewById(finder);
            viewCache22.put(finder, viewVar);
        }

        return viewVar;
    }

    @Override
    public void m() {
        super.m();
        // Emptying the cache lets later lookups search the current view rather than return views
        // cached earlier.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if (viewCache22 != null) {
            viewCache22.clear();
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        this.viewModel = this.getViewModelProviders2().a((c_2)this, UnableToConnectViewModel.class);
        // Must come after viewModel is assigned, since observeViewModel reads it.
        this.observeViewModel();
    }

    public UnableToConnectFragment() {
        org.b.b.f.b_2 qualifier = (org.b.b.f.b_2)null;
        b.f.a.a_2<org.b.b.c.a_2> parameters = org.b.b.c.b_2.a();
        // The provider gets this fragment as its component, a null qualifier and parameters from
        // org.b.b.c.b_2.a().
        this.fileSystemManagerLazy = h_2.a((b.f.a.a_2)(new UnableToConnectFragment$FileSystemManagerProvider(this, "", qualifier, parameters)));
        this.layout = new UnableToConnectLayout();
        this.emailIntentBuilder = new EmailIntentBuilder();
    }
}
