/*
 * Holds typed references to a layout's root ConstraintLayout and its fifteen required child views,
 * and instances are built only through bind. bind looks up each child by ID in a fixed order
 * through l9.b_2.a and stops at the first lookup that yields null. In that case it throws a
 * NullPointerException naming that ID's resource. Only when every lookup succeeds does it pass all
 * the views to the private constructor. The root itself is never looked up: the View passed in is
 * cast to ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;

import views.ViewIds;

public final class DetailBinding implements l9.a_2 {

    // Root view
    private final ConstraintLayout rootView;

    // View fields
    public final ConstraintLayout contentLayout;

    public final ConstraintLayout footerLayout;

    public final TextView title;

    public final TextView subtitle;

    public final TextInputEditText input;

    public final TextView label1;

    public final TextView label2;

    public final TextInputEditText input2;

    public final TextView caption;

    public final TextView hint;

    public final ImageView avatar;

    public final CheckBox checkbox;

    public final Button button;

    public final ProgressBar progressBar;

    public final TextView footerText;

    /**
     * Private constructor - use bind() instead.
     */
    private DetailBinding(
            ConstraintLayout rootView,
            TextView title,
            TextView subtitle,
            TextInputEditText input,
            TextView label1,
            TextView label2,
            ConstraintLayout contentLayout,
            ConstraintLayout footerLayout,
            TextInputEditText input2,
            TextView caption,
            TextView hint,
            ImageView avatar,
            CheckBox checkbox,
            Button button,
            ProgressBar progressBar,
            TextView footerText) {
        // Parameters arrive in bind's lookup order, with contentLayout and footerLayout after
        // label2, not in field order. A new view must therefore be added to both the parameter
        // list and the bind call at matching positions.
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.title = title;
        this.subtitle = subtitle;
        this.input = input;
        this.label1 = label1;
        this.label2 = label2;
        this.input2 = input2;
        this.caption = caption;
        this.hint = hint;
        this.avatar = avatar;
        this.checkbox = checkbox;
        this.button = button;
        this.progressBar = progressBar;
        this.footerText = footerText;
    }

    /**
     * Binds a View to this binding.
     * 
     * Throws NullPointerException naming the first required view that is missing.
     */
    public static DetailBinding bind(View view) {
        // id is reassigned before every lookup. On failure it still holds the ID whose lookup
        // returned null, and the error path after the nested checks reads it.
        int id = ViewIds.title;
        // The cast happens before the null check, so a view of the wrong class under this ID
        // throws ClassCastException rather than the missing-view error.
        final TextView title = (TextView) l9.b_2.a(view, id);
        if (title != null) {
            id = ViewIds.subtitle;
            final TextView subtitle = (TextView) l9.b_2.a(view, id);
            if (subtitle != null) {
                id = ViewIds.input;
                final TextInputEditText input = (TextInputEditText) l9.b_2.a(view, id);
                if (input != null) {
                    // label1 is fetched under ViewIds.submit and cast to TextView; Button extends
                    // TextView, so a Button there also passes the cast.
                    id = ViewIds.submit;
                    final TextView label1 = (TextView) l9.b_2.a(view, id);
                    if (label1 != null) {
                        id = ViewIds.label;
                        final TextView label2 = (TextView) l9.b_2.a(view, id);
                        if (label2 != null) {
                            id = ViewIds.contentLayout;
                            final ConstraintLayout contentLayout = (ConstraintLayout) l9.b_2.a(view, id);
                            if (contentLayout != null) {
                                id = ViewIds.footerLayout;
                                final ConstraintLayout footerLayout = (ConstraintLayout) l9.b_2.a(view, id);
                                if (footerLayout != null) {
                                    // input2 is looked up under ViewIds.secondInput and must be a
                                    // TextInputEditText.
                                    id = ViewIds.secondInput;
                                    final TextInputEditText input2 = (TextInputEditText) l9.b_2.a(view, id);
                                    if (input2 != null) {
                                        id = ViewIds.caption;
                                        final TextView caption = (TextView) l9.b_2.a(view, id);
                                        if (caption != null) {
                                            id = ViewIds.hint;
                                            final TextView hint = (TextView) l9.b_2.a(view, id);
                                            if (hint != null) {
                                                id = ViewIds.avatar;
                                                final ImageView avatar = (ImageView) l9.b_2.a(view, id);
                                                if (avatar != null) {
                                                    id = ViewIds.checkbox;
                                                    final CheckBox checkbox = (CheckBox) l9.b_2.a(view, id);
                                                    if (checkbox != null) {
                                                        id = ViewIds.button;
                                                        final Button button = (Button) l9.b_2.a(view, id);
                                                        if (button != null) {
                                                            id = ViewIds.progressBar;
                                                            final ProgressBar progressBar = (ProgressBar) l9.b_2.a(view, id);
                                                            if (progressBar != null) {
                                                                id = ViewIds.footerText;
                                                                final TextView footerText = (TextView) l9.b_2.a(view, id);
                                                                if (footerText != null) {
                                                                    // The root is cast, not looked up. A root that is
                                                                    // not a ConstraintLayout throws ClassCastException
                                                                    // here, after all fifteen children were found.
                                                                    return new DetailBinding(
                                                                            (ConstraintLayout) view,
                                                                            title,
                                                                            subtitle,
                                                                            input,
                                                                            label1,
                                                                            label2,
                                                                            contentLayout,
                                                                            footerLayout,
                                                                            input2,
                                                                            caption,
                                                                            hint,
                                                                            avatar,
                                                                            checkbox,
                                                                            button,
                                                                            progressBar,
                                                                            footerText);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. Example: if caption is absent, id still
        // equals ViewIds.caption and the message ends with that resource's name. getResourceName
        // throws Resources.NotFoundException if id has no resource name.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
