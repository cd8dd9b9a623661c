/*
 * Binds a login layout to a root ConstraintLayout and six required children. bind looks them up in
 * this order: title, input, contentLayout, footerLayout, secondInput and confirmButton. The first
 * null lookup ends the process with a NullPointerException naming that ID's resource. Field names
 * differ from the IDs: layout and layout1 come from the two layout IDs, and button comes from
 * confirmButton.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;

import views.ViewIds;

public final class LoginBinding implements l9.a_2 {

    // Root view
    private final ConstraintLayout rootView;

    // View fields
    public final TextView title;

    public final TextInputEditText input;

    public final Button button;

    /**
     * Holds the view found under ViewIds.contentLayout; layout1 holds the one under
     * ViewIds.footerLayout.
     */
    public final ConstraintLayout layout;

    public final ConstraintLayout layout1;

    public final TextInputEditText input2;

    /**
     * Private constructor - use bind() instead.
     */
    private LoginBinding(
            ConstraintLayout rootView,
            TextView title,
            TextInputEditText input,
            ConstraintLayout layout,
            ConstraintLayout layout1,
            TextInputEditText input2,
            Button button) {
        // button is the last parameter even though its field is set third; bind passes it last,
        // matching its lookup order.
        this.rootView = rootView;
        this.title = title;
        this.input = input;
        this.button = button;
        this.layout = layout;
        this.layout1 = layout1;
        this.input2 = input2;
    }

    /**
     * Binds a View to this binding.
     * 
     * Throws NullPointerException naming the first required view that is missing.
     */
    public static LoginBinding bind(View view) {
        // id is updated before each lookup so the failure message reports the exact view that was
        // not found.
        int id = ViewIds.title;
        final TextView title = (TextView) l9.b_2.a(view, id);
        if (title != null) {
            id = ViewIds.input;
            final TextInputEditText input = (TextInputEditText) l9.b_2.a(view, id);
            if (input != null) {
                id = ViewIds.contentLayout;
                final ConstraintLayout layout = (ConstraintLayout) l9.b_2.a(view, id);
                if (layout != null) {
                    id = ViewIds.footerLayout;
                    final ConstraintLayout layout1 = (ConstraintLayout) l9.b_2.a(view, id);
                    if (layout1 != null) {
                        id = ViewIds.secondInput;
                        final TextInputEditText input2 = (TextInputEditText) l9.b_2.a(view, id);
                        if (input2 != null) {
                            // The button comes from ViewIds.confirmButton, the final lookup, and
                            // the cast requires a Button.
                            id = ViewIds.confirmButton;
                            final Button button = (Button) l9.b_2.a(view, id);
                            if (button != null) {
                                // The root is cast, not looked up; a non-ConstraintLayout root
                                // throws ClassCastException after all children were found.
                                return new LoginBinding(
                                        (ConstraintLayout) view,
                                        title,
                                        input,
                                        layout,
                                        layout1,
                                        input2,
                                        button);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. Example: if secondInput is absent, id equals
        // ViewIds.secondInput and the message names that resource.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
