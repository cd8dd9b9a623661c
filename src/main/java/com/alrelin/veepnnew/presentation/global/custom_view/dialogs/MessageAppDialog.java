/*
 * Shows a dialog whose body is one centered message, while the title and the three button texts go
 * through setters this class inherits. Builder writes each text twice: into the dialog's fields
 * for immediate use, and into a Bundle under the static keys, which build hands to the dialog
 * through g. When the dialog is recreated with a saved state, b reads those same keys back.
 * ArgumentKeys gives other classes read access to the private key strings.
 */
package com.alrelin.veepnnew.presentation.global.custom_view.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import b.f.b.g;
import b.f.b.j;

import com.ralvidor.connect.R;

import java.util.HashMap;

import org.a.a.c_2;
import org.a.a.h;
import org.a.a.i;
import org.a.a.r;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public final class MessageAppDialog extends BaseAppDialog {
    /**
     * Builder writes these keys and b reads them. If the two sides used different strings, the
     * restored texts would come back null.
     */
    private static String titleKey;
    private static String messageKey;
    private static String positiveButtonKey;
    private static String neutralButtonKey;
    private static String negativeButtonKey;
    public static final ArgumentKeys argumentKeys;
    /**
     * Read once by createContentView, so it must be set before the view is built. It is set by
     * Builder.setMessage or restored in b, and may be null.
     */
    private String message;
    private HashMap viewCache;

    static {
        titleKey = "title";
        messageKey = "message";
        positiveButtonKey = "positiveButtonText";
        neutralButtonKey = "neutralButtonText";
        negativeButtonKey = "negativeButtonText";
        argumentKeys = new ArgumentKeys(null);
        titleKey = "title";
        messageKey = "message";
        positiveButtonKey = "positiveButtonText";
        neutralButtonKey = "neutralButtonText";
        negativeButtonKey = "negativeButtonText";
    }

    public static final String accessTitleKey() {
        return titleKey;
    }

    public static final String accessMessageKey() {
        return messageKey;
    }

    public static final String accessPositiveButtonKey() {
        return positiveButtonKey;
    }

    public static final String accessNegativeButtonKey() {
        return negativeButtonKey;
    }

    @Override
    public View createView(Context context) {
        return (View)this.createContentView(context);
    }

    /**
     * Builds a frame holding a single TextView with the message, styled with the normal text size,
     * the dialog message color and the message font from a string resource.
     */
    protected FrameLayout createContentView(Context context) {
        j.b(context, "context");
        View root = (View)c_2.a_5.a().a(org.a.a.d.a_2.a.a(context, 0));
        ViewManager manager = (ViewManager)(r)root;
        CharSequence messageText = (CharSequence)this.message;
        View messageView = (View)org.a.a.b_2.a_5.j().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(manager), 0));
        TextView textView = (TextView)messageView;
        i.a(textView, R.dimen.text_normal);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        i.b(textView, R.color.dialog_common_message);
        CalligraphyUtils.applyFontToTextView(context, textView, context.getString(R.string.font_dialog_message));
        textView.setText(messageText);
        org.a.a.d.a_2.a.a(manager, messageView);
        int width = h.b();
        int height = h.b();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Gravity 1 is Gravity.CENTER_HORIZONTAL, which centers the wrapped message in the frame;
        // TEXT_ALIGNMENT_CENTER above centers the lines within it.
        params.gravity = 1;
        messageView.setLayoutParams((ViewGroup.LayoutParams)params);
        org.a.a.d.a_2.a.a(context, root);
        return (FrameLayout)root;
    }

    // Restores the texts from the arguments when the dialog is recreated.
    @Override
    public void b(Bundle bundle) {
        super.b(bundle);
        // Both a saved state and arguments must be present. On first creation the bundle is null,
        // and the texts come straight from the Builder's setters instead.
        if (bundle != null && q() != null) {
            String var1 = q().getString(titleKey);
            this.setTitleText(var1);
            this.message = q().getString(messageKey);
            this.setPrimaryButtonText(q().getString(positiveButtonKey));
            this.setDarkButtonText(q().getString(neutralButtonKey));
            this.setLightButtonText(q().getString(negativeButtonKey));
        }
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void m() {
        super.m();
        this.clearViewCache();
    }

    /**
     * Exposes the private key strings through the single static argumentKeys instance, so callers
     * can read the arguments that Builder wrote.
     */
    public static final class ArgumentKeys {
        private ArgumentKeys() {
        }

        /**
         * The g parameter is ignored; this public constructor is the one the static initializer
         * calls with null.
         */
        public ArgumentKeys(g marker) {
            this();
        }

        public final String getTitleKey() {
            return MessageAppDialog.accessTitleKey();
        }

        public final String getMessageKey() {
            return MessageAppDialog.accessMessageKey();
        }

        public final String getPositiveButtonKey() {
            return MessageAppDialog.accessPositiveButtonKey();
        }

        public final String getNegativeButtonKey() {
            return MessageAppDialog.accessNegativeButtonKey();
        }
    }

    /**
     * Collects texts and listeners for one fresh dialog. Each setter changes the dialog directly
     * and mirrors its text into args. A Builder holds a single dialog, so calling build twice
     * returns the same instance.
     */
    public static final class Builder extends Options {
        private final MessageAppDialog dialog = new MessageAppDialog();
        private final Bundle args = new Bundle();

        public MessageAppDialog.Builder setTitle(String title) {
            j.b(title, "title");
            this.args.putString(MessageAppDialog.argumentKeys.getTitleKey(), title);
            this.dialog.setTitleText(title);
            return this;
        }

        public final MessageAppDialog.Builder setMessage(String message) {
            j.b(message, "message");
            this.args.putString(MessageAppDialog.argumentKeys.getMessageKey(), message);
            this.dialog.setMessage(message);
            return this;
        }

        /**
         * The positive text and listener go to the base class's primary button slot.
         */
        public MessageAppDialog.Builder setPositiveButton(String text, ButtonClickListener onClickListener) {
            j.b(text, "text");
            j.b(onClickListener, "onClickListener");
            this.args.putString(MessageAppDialog.argumentKeys.getPositiveButtonKey(), text);
            this.dialog.setPrimaryButtonText(text);
            this.dialog.setPrimaryButtonListener(onClickListener);
            return this;
        }

        /**
         * The negative action uses the base class's light button slot.
         */
        public MessageAppDialog.Builder setNegativeButton(String text, ButtonClickListener onClickListener) {
            j.b(text, "text");
            j.b(onClickListener, "onClickListener");
            this.args.putString(MessageAppDialog.argumentKeys.getNegativeButtonKey(), text);
            this.dialog.setLightButtonText(text);
            this.dialog.setLightButtonListener(onClickListener);
            return this;
        }

        /**
         * Passed only to the dialog's a; the flag is not stored in args.
         */
        public MessageAppDialog.Builder setCancelable(boolean cancelable) {
            this.dialog.a(cancelable);
            return this;
        }

        /**
         * Passes the collected arguments to the dialog through g and returns the same dialog that
         * the setters have been changing.
         */
        public final MessageAppDialog build() {
            this.dialog.g(this.args);
            return this.dialog;
        }
    }
}
