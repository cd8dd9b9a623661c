/*
 * Builds a full-screen dialog fragment whose whole view tree is made in code: a semi-transparent
 * backdrop frame holding a close button at the top end and a centered card. The card stacks an
 * optional title, the subclass's own content from createView, and a row of zero to three buttons.
 * The setters must be called before onCreateDialog, because createContentView reads the texts and
 * the title only once, while it builds the views. Each button calls its listener, read at click
 * time, or dismisses the dialog from g() when no listener is set.
 */
package com.alrelin.veepnnew.presentation.global.custom_view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alrelin.veepnnew.EditTextKt;
import com.alrelin.veepnnew.util.DeviceInfo;
import com.ralvidor.connect.R;

import java.util.HashMap;

import org.a.a.c_2;
import org.a.a.h;
import org.a.a.i;
import org.a.a.m;
import org.a.a.n;
import org.a.a.r;
import org.a.a.x;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Базовый диалог для приложения.
 *
 * Содержит кнопку закрытия, необязательный заголовок и до 3 кнопок.
 */
public abstract class BaseAppDialog extends DialogFragment {

    private HashMap viewCache;
    /**
     * A null text means that element is never created; a null listener makes its button dismiss
     * the dialog instead.
     */
    private String titleText;
    private String primaryButtonText;
    private ButtonClickListener primaryButtonListener;
    private String lightButtonText;
    private ButtonClickListener lightButtonListener;
    private String darkButtonText;
    private ButtonClickListener darkButtonListener;

    /**
     * Assigned during createContentView only for the elements that were actually built, so they
     * stay null when a text is missing or the views were never created.
     */
    public TextView titleView;
    public ViewGroup contentContainer;
    public Button primaryButton;
    public Button lightButton;
    public Button darkButton;

    /**
     * Receives the fragment itself, so the handler can dismiss it or read its state; once a
     * listener is set, the button no longer dismisses on its own.
     */
    public interface ButtonClickListener {
        void onButtonClick(DialogFragment dialog);
    }

    public abstract static class Options {

    }

    /**
     * Supplies the middle content of the card; it is called once per createContentView, and its
     * result is wrapped in a frame rather than placed in the card directly.
     */
    protected abstract View createView(Context ctx);

    /**
     * Builds the tree top-down: backdrop, close button, card, then inside the card the title, the
     * content wrapper and the button row, each configured before being handed to its parent.
     */
    private final FrameLayout createContentView(Context ctx) {
        View root = (View) c_2.a_5.a().a(org.a.a.d.a_2.a.a(ctx, 0));
        r frameLayout = (r) root;
        // Semi-transparent black fills the whole window behind the card, since the window's own
        // background is made transparent in onCreateDialog.
        frameLayout.setBackgroundColor(Color.parseColor("#80000000"));
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(h.a(), h.a()));
        ViewManager manager = (ViewManager) frameLayout;

        View closeView = (View) org.a.a.b_2.a_5.f().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(manager), 0));
        ImageButton imageButton = (ImageButton) closeView;
        EditTextKt.styleIconButton(imageButton);
        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageButton.setOnClickListener(view -> a());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                org.a.a.j.a(imageButton.getContext(), 40),
                org.a.a.j.a(imageButton.getContext(), 40));
        // Кнопка закрытия опускается ниже статус-бара
        layoutParams.setMargins(
                org.a.a.j.a(imageButton.getContext(), 8),
                DeviceInfo.INSTANCE.getStatusBarHeight(ctx) + org.a.a.j.a(imageButton.getContext(), 24),
                org.a.a.j.a(imageButton.getContext(), 8),
                org.a.a.j.a(imageButton.getContext(), 8));
        // Gravity.TOP | Gravity.END
        layoutParams.gravity = 8388661;
        imageButton.setLayoutParams(layoutParams);
        imageButton.setImageResource(R.drawable.ic_close_welcome);
        org.a.a.d.a_2.a.a(manager, closeView);

        View cardView = (View) org.a.a.a_2.a_5.a().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(manager), 0));
        x linearLayout = (x) cardView;
        m.b(cardView, R.drawable.bg_common_dialog);
        // Bottom padding is smaller than the other sides (8 against 24) because the button row
        // below already carries its own bottom margin of 16 plus 8 under each button.
        linearLayout.setPadding(
                org.a.a.j.a(cardView.getContext(), 24),
                org.a.a.j.a(cardView.getContext(), 24),
                org.a.a.j.a(cardView.getContext(), 24),
                org.a.a.j.a(cardView.getContext(), 8));
        // The title view exists only when setTitleText received non-null text; an empty string
        // still creates a title view, including its 24 bottom margin.
        String titleText = this.titleText;
        if (titleText != null) {
            ViewManager titleManager = (ViewManager) linearLayout;
            View titleHolder = (View) org.a.a.b_2.a_5.j().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(titleManager), 0));
            TextView textView = (TextView) titleHolder;
            i.a(textView, R.dimen.size_dialog_title);
            textView.setTextAlignment(4);
            // The color comes from the resource id that the theme attribute dialogCommonTitleColor
            // resolves to, so it follows the theme of the given context.
            i.b(textView, n.a(textView.getContext(), R.attr.dialogCommonTitleColor).resourceId);
            CalligraphyUtils.applyFontToTextView(ctx, textView, ctx.getString(R.string.font_bold));
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(h.b(), h.b());
            titleParams.gravity = 1;
            titleParams.setMargins(0, 0, 0, org.a.a.j.a(textView.getContext(), 24));
            textView.setLayoutParams(titleParams);
            textView.setText(titleText);
            org.a.a.d.a_2.a.a(titleManager, titleHolder);
            titleView = textView;
        }

        ViewManager cardManager = (ViewManager) linearLayout;
        View containerView = (View) c_2.a_5.a().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(cardManager), 0));
        r frameLayout3 = (r) containerView;
        // contentContainer ends up pointing at this wrapper frame, not at the view returned by
        // createView.
        frameLayout3.addView(createView(ctx), new ViewGroup.LayoutParams(-2, -2));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(h.b(), h.b());
        layoutParams2.gravity = 17;
        frameLayout3.setLayoutParams(layoutParams2);
        org.a.a.d.a_2.a.a(cardManager, containerView);
        contentContainer = (ViewGroup) containerView;

        View buttonsView = (View) c_2.a_5.b().a(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(cardManager), 0));
        x linearLayout2 = (x) buttonsView;
        linearLayout2.setGravity(1);
        // Buttons are built in the fixed order dark, light, primary, each only when its text is
        // non-null; for example, with only a light and a primary text the row holds two buttons.
        if (darkButtonText != null) {
            ViewManager buttonsManager = (ViewManager) linearLayout2;
            Button button = new Button(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(buttonsManager), 0));
            button.setAllCaps(false);
            i.d(button, org.a.a.j.a(button.getContext(), 8));
            button.setGravity(17);
            i.a(button, R.dimen.text_large);
            i.b(button, R.color.button_dark_text);
            m.b(button, R.drawable.button_dark);
            button.setHeight(org.a.a.j.b(button.getContext(), R.dimen.height_default_buttons));
            // View.setElevation exists only from API 21, so older devices get the buttons without
            // elevation.
            if (Build.VERSION.SDK_INT >= 21) {
                button.setElevation(3.0F);
            }
            button.setText(darkButtonText);
            // The listener is fetched when the button is clicked, so a listener set after the
            // dialog is shown still takes effect, unlike the text, which is fixed at build time.
            button.setOnClickListener(view -> {
                ButtonClickListener listener = getDarkButtonListener();
                if (listener != null) {
                    listener.onButtonClick(this);
                } else {
                    // Без слушателя кнопка просто закрывает диалог
                    Dialog dialog = g();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            org.a.a.d.a_2.a.a(buttonsManager, button);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    h.b(),
                    org.a.a.j.b(buttonsView.getContext(), R.dimen.height_default_buttons));
            buttonParams.setMargins(
                    org.a.a.j.a(buttonsView.getContext(), 8),
                    0,
                    org.a.a.j.a(buttonsView.getContext(), 8),
                    org.a.a.j.a(buttonsView.getContext(), 8));
            button.setLayoutParams(buttonParams);
            darkButton = button;
        }
        // Same construction as the dark button, but with the light text color and the light
        // background drawable.
        if (lightButtonText != null) {
            ViewManager buttonsManager = (ViewManager) linearLayout2;
            Button button2 = new Button(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(buttonsManager), 0));
            button2.setAllCaps(false);
            i.d(button2, org.a.a.j.a(button2.getContext(), 8));
            button2.setGravity(17);
            i.a(button2, R.dimen.text_large);
            i.b(button2, R.color.button_light_text);
            m.b(button2, R.drawable.button_light);
            button2.setHeight(org.a.a.j.b(button2.getContext(), R.dimen.height_default_buttons));
            if (Build.VERSION.SDK_INT >= 21) {
                button2.setElevation(3.0F);
            }
            button2.setText(lightButtonText);
            button2.setOnClickListener(view -> {
                ButtonClickListener listener = getLightButtonListener();
                if (listener != null) {
                    listener.onButtonClick(this);
                } else {
                    Dialog dialog = g();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            org.a.a.d.a_2.a.a(buttonsManager, button2);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    h.b(),
                    org.a.a.j.b(buttonsView.getContext(), R.dimen.height_default_buttons));
            buttonParams.setMargins(
                    org.a.a.j.a(buttonsView.getContext(), 8),
                    0,
                    org.a.a.j.a(buttonsView.getContext(), 8),
                    org.a.a.j.a(buttonsView.getContext(), 8));
            button2.setLayoutParams(buttonParams);
            lightButton = button2;
        }
        // Uses the dark text color with its own dialog background drawable.
        if (primaryButtonText != null) {
            ViewManager buttonsManager = (ViewManager) linearLayout2;
            Button button3 = new Button(org.a.a.d.a_2.a.a(org.a.a.d.a_2.a.a(buttonsManager), 0));
            button3.setAllCaps(false);
            i.d(button3, org.a.a.j.a(button3.getContext(), 8));
            button3.setGravity(17);
            i.a(button3, R.dimen.text_large);
            i.b(button3, R.color.button_dark_text);
            m.b(button3, R.drawable.button_dialog);
            button3.setHeight(org.a.a.j.b(button3.getContext(), R.dimen.height_default_buttons));
            if (Build.VERSION.SDK_INT >= 21) {
                button3.setElevation(3.0F);
            }
            button3.setText(primaryButtonText);
            button3.setOnClickListener(view -> {
                ButtonClickListener listener = getPrimaryButtonListener();
                if (listener != null) {
                    listener.onButtonClick(this);
                } else {
                    Dialog dialog = g();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Единственная кнопка делается шире
            button3.setMinWidth(org.a.a.j.a(button3.getContext(), lightButtonText == null && darkButtonText == null ? 200 : 30));
            // The minimum width just set passes 200 when neither a light nor a dark text exists,
            // otherwise 30; for example, primary plus dark text gives 30.
            org.a.a.d.a_2.a.a(buttonsManager, button3);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    h.b(),
                    org.a.a.j.b(buttonsView.getContext(), R.dimen.height_default_buttons));
            buttonParams.setMargins(
                    org.a.a.j.a(buttonsView.getContext(), 8),
                    0,
                    org.a.a.j.a(buttonsView.getContext(), 8),
                    org.a.a.j.a(buttonsView.getContext(), 8));
            button3.setLayoutParams(buttonParams);
            primaryButton = button3;
        }
        // The button row is centered in the card, with 24 of space above it and 16 below it.
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(h.b(), h.b());
        buttonsParams.setMargins(
                0,
                org.a.a.j.a(buttonsView.getContext(), 24),
                0,
                org.a.a.j.a(buttonsView.getContext(), 16));
        buttonsParams.gravity = 1;
        linearLayout2.setLayoutParams(buttonsParams);
        org.a.a.d.a_2.a.a(cardManager, buttonsView);
        org.a.a.d.a_2.a.a(manager, cardView);

        // The same margin of 24 on every side keeps the card clear of the backdrop edges.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(h.a(), h.b(), 17);
        int cardMargin = org.a.a.j.a(root.getContext(), 24);
        cardParams.setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
        cardView.setLayoutParams(cardParams);
        org.a.a.d.a_2.a.a(ctx, root);
        return (FrameLayout) root;
    }

    /**
     * Does nothing while viewCache is null.
     */
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void m() {
        // The dismiss message is cleared only when g() yields a dialog and K() holds, and this
        // happens before super.m(); the cache is cleared after the superclass call.
        Dialog dialog = g();
        if (dialog != null && K()) {
            dialog.setDismissMessage(null);
        }
        super.m();
        clearViewCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the full-screen transparent-status-bar style replaces the superclass
        // dialog, so the backdrop frame can cover the whole screen.
        Dialog dialog = new Dialog(u(), R.style.FullScreenTransparentStatusBar);
        Window window = dialog.getWindow();
        if (window != null) {
            // Window.requestFeature must run before setContentView, because the platform rejects
            // feature requests once content has been added.
            window.requestFeature(1);
        }
        // When v() returns null, the dialog is returned without a content view and none of the
        // public view fields are set.
        FragmentActivity it = v();
        if (it != null) {
            dialog.setContentView(createContentView(it));
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            // Color 0 is fully transparent in ARGB, so only the backdrop frame's own color is
            // visible.
            window2.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    /**
     * Like every setter here, this takes effect only if called before the views are built; later
     * calls do not update an already created title or buttons.
     */
    public final void setTitleText(String titleText2) {
        this.titleText = titleText2;
    }

    public final void setPrimaryButtonText(String primaryButtonText2) {
        this.primaryButtonText = primaryButtonText2;
    }

    public final void setPrimaryButtonListener(ButtonClickListener primaryButtonListener2) {
        this.primaryButtonListener = primaryButtonListener2;
    }

    public final void setLightButtonText(String lightButtonText2) {
        this.lightButtonText = lightButtonText2;
    }

    public final void setLightButtonListener(ButtonClickListener lightButtonListener2) {
        this.lightButtonListener = lightButtonListener2;
    }

    public final void setDarkButtonText(String darkButtonText2) {
        this.darkButtonText = darkButtonText2;
    }

    public final void setDarkButtonListener(ButtonClickListener darkButtonListener2) {
        this.darkButtonListener = darkButtonListener2;
    }

    /**
     * These getters are called by the button click handlers at click time.
     */
    public final ButtonClickListener getPrimaryButtonListener() {
        return primaryButtonListener;
    }

    public final ButtonClickListener getLightButtonListener() {
        return lightButtonListener;
    }

    public final ButtonClickListener getDarkButtonListener() {
        return darkButtonListener;
    }
}
