/*
 * Gives typed access to an already inflated dialog tree: bind wraps the root, the constructor
 * looks up the title, the message and two buttons once by id, and getRoot returns that same root.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/dialog_message.xml, as a view binding gives them. */
public final class DialogMessageBinding implements ViewBinding {
    private final View rootView;
    public final TextView titleText;
    public final TextView messageText;
    public final Button positiveButton;
    public final Button negativeButton;

    private DialogMessageBinding(View rootView) {
        this.rootView = rootView;
        // findViewById searches rootView and its descendants, so an id absent from the tree leaves
        // its field null, and nothing here checks for that.
        titleText = rootView.findViewById(R.id.titleText);
        messageText = rootView.findViewById(R.id.messageText);
        positiveButton = rootView.findViewById(R.id.positiveButton);
        negativeButton = rootView.findViewById(R.id.negativeButton);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static DialogMessageBinding bind(View rootView) {
        return new DialogMessageBinding(rootView);
    }
}
