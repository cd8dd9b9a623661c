// Stand-in for AndroidX's view binding runtime (androidx.databinding:viewbinding, which no registry
// reached here serves): the one interface that the view binding classes implement and that the
// view-binding property delegate reads.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
