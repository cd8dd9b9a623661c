/*
 * Binds a row whose root is a LinearLayout. bind fetches image, container and the row title by ID,
 * in that order, and throws a NullPointerException naming the first missing one; otherwise it
 * builds the binding from them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import views.ViewIds;

public final class ImageRowBinding implements l9.a_2 {

    // Root view
    private final LinearLayout rootView;

    // View fields
    public final ImageView image;

    public final LinearLayout container;

    public final TextView title;

    /**
     * Private constructor - use bind() instead.
     */
    private ImageRowBinding(
            LinearLayout rootView,
            ImageView image,
            LinearLayout container,
            TextView title) {
        this.rootView = rootView;
        this.image = image;
        this.container = container;
        this.title = title;
    }

    /**
     * Binds a View to this binding.
     * 
     * Throws NullPointerException naming the first required view that is missing.
     */
    public static ImageRowBinding bind(View view) {
        // id tracks the latest lookup so the error path can name the view that was not found.
        int id = ViewIds.image;
        final ImageView image = (ImageView) l9.b_2.a(view, id);
        if (image != null) {
            id = ViewIds.container;
            final LinearLayout container = (LinearLayout) l9.b_2.a(view, id);
            if (container != null) {
                // The title field is filled from ViewIds.rowTitle, not ViewIds.title.
                id = ViewIds.rowTitle;
                final TextView title = (TextView) l9.b_2.a(view, id);
                if (title != null) {
                    // The passed view is cast to LinearLayout; a root of any other class throws
                    // ClassCastException here.
                    return new ImageRowBinding(
                            (LinearLayout) view,
                            image,
                            container,
                            title);
                }
            }
        }
        // Example: if container is missing, id still equals ViewIds.container and the message ends
        // with its resource name.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
