/*
 * Binds a form layout. bind looks up five child views by ID in a fixed order: title, input,
 * submit, contentLayout and footerLayout. It throws a NullPointerException naming the first one
 * that is missing; otherwise it wraps the passed view, cast to ConstraintLayout, together with
 * them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;

import views.ViewIds;

public final class FormBinding implements l9.a_2 {

    // Root view
    private final ConstraintLayout rootView;

    // View fields
    public final ConstraintLayout contentLayout;

    public final ConstraintLayout footerLayout;

    public final TextView title;

    public final TextInputEditText input;

    public final Button submitButton;

    /**
     * Private constructor - use bind() instead.
     */
    private FormBinding(
            ConstraintLayout rootView,
            TextView title,
            TextInputEditText input,
            Button submitButton,
            ConstraintLayout contentLayout,
            ConstraintLayout footerLayout) {
        // Parameters follow bind's lookup order, with submitButton before the two layouts, not
        // field order; both must change together.
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.title = title;
        this.input = input;
        this.submitButton = submitButton;
    }

    /**
     * Binds a View to this binding.
     * 
     * Throws NullPointerException naming the first required view that is missing.
     */
    public static FormBinding bind(View view) {
        // id always holds the ID of the latest lookup, which the error path after the nested
        // checks reports.
        int id = ViewIds.title;
        final TextView title = (TextView) l9.b_2.a(view, id);
        if (title != null) {
            id = ViewIds.input;
            final TextInputEditText input = (TextInputEditText) l9.b_2.a(view, id);
            if (input != null) {
                id = ViewIds.submit;
                // Cast to Button, so the view under ViewIds.submit must be a Button here, while
                // DetailBinding only needs a TextView under the same ID.
                final Button submitButton = (Button) l9.b_2.a(view, id);
                if (submitButton != null) {
                    id = ViewIds.contentLayout;
                    final ConstraintLayout contentLayout = (ConstraintLayout) l9.b_2.a(view, id);
                    if (contentLayout != null) {
                        id = ViewIds.footerLayout;
                        final ConstraintLayout footerLayout = (ConstraintLayout) l9.b_2.a(view, id);
                        if (footerLayout != null) {
                            // The root is cast rather than looked up; a root of another class
                            // throws ClassCastException.
                            return new FormBinding(
                                    (ConstraintLayout) view,
                                    title,
                                    input,
                                    submitButton,
                                    contentLayout,
                                    footerLayout);
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. Example: if footerLayout is missing, id equals
        // ViewIds.footerLayout and the message names that resource.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
