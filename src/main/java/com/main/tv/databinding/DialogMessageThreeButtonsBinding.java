/*
 * Gives typed access to an inflated three-button dialog tree: bind wraps the root, the constructor
 * looks each view up once by id, and getRoot returns that root. The first and third buttons are
 * held as plain views, each with its own label text, while the second is a Button.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/dialog_message_three_buttons.xml, as a view binding gives them. */
public final class DialogMessageThreeButtonsBinding implements ViewBinding {
    private final View rootView;
    public final TextView titleText;
    public final TextView messageText;
    public final View firstButton;
    public final TextView firstButtonText;
    public final Button secondButton;
    public final View thirdButton;
    public final TextView thirdButtonText;

    private DialogMessageThreeButtonsBinding(View rootView) {
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.titleText);
        messageText = rootView.findViewById(R.id.messageText);
        // Typed only as View, so any view class under this id is accepted; its label sits in the
        // separate firstButtonText.
        firstButton = rootView.findViewById(R.id.firstButton);
        firstButtonText = rootView.findViewById(R.id.firstButtonText);
        secondButton = rootView.findViewById(R.id.secondButton);
        thirdButton = rootView.findViewById(R.id.thirdButton);
        thirdButtonText = rootView.findViewById(R.id.thirdButtonText);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static DialogMessageThreeButtonsBinding bind(View rootView) {
        return new DialogMessageThreeButtonsBinding(rootView);
    }
}
