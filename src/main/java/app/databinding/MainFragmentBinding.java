/*
 * Inflates the TV main screen layout and holds its connect and cancel buttons, status texts,
 * location row and three animation circle views as fields, each looked up once by id. A caller
 * gets an instance through inflate, which also decides whether the new root joins the parent;
 * getRoot then hands that root back for the fragment to show.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_main_tv.xml, as a view binding gives them. */
public final class MainFragmentBinding implements ViewBinding {
    private final View rootView;
    public final Button connectButton;
    public final Button cancelButton;
    public final ImageView statusIcon;
    public final TextView statusText;
    public final TextView serverStatusText;
    public final TextView disconnectedHint;
    public final TextView ipText;
    public final View locationLayout;
    public final ImageView flagImage;
    public final TextView locationName;
    public final View circleAnimationView1;
    public final View circleAnimationView2;
    public final View circleAnimationView3;

    /**
     * Each view is looked up once below the root; an id absent from the layout leaves its field
     * null, since findViewById returns null in that case.
     */
    private MainFragmentBinding(View rootView) {
        this.rootView = rootView;
        connectButton = rootView.findViewById(R.id.connectButton);
        cancelButton = rootView.findViewById(R.id.cancelButton);
        statusIcon = rootView.findViewById(R.id.statusIcon);
        statusText = rootView.findViewById(R.id.statusText);
        serverStatusText = rootView.findViewById(R.id.serverStatusText);
        disconnectedHint = rootView.findViewById(R.id.disconnectedHint);
        ipText = rootView.findViewById(R.id.ipText);
        locationLayout = rootView.findViewById(R.id.locationLayout);
        flagImage = rootView.findViewById(R.id.flagImage);
        locationName = rootView.findViewById(R.id.locationName);
        circleAnimationView1 = rootView.findViewById(R.id.circleAnimationView1);
        circleAnimationView2 = rootView.findViewById(R.id.circleAnimationView2);
        circleAnimationView3 = rootView.findViewById(R.id.circleAnimationView3);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static MainFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attachment is always off here, so the parent only supplies layout params for the root
        // and the call returns the new root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_main_tv, parent, false);
        // Adding the root to the parent is a separate step after inflation; asking for it with a
        // null parent throws, because addView is called on parent.
        if (attachToParent) parent.addView(root);
        return new MainFragmentBinding(root);
    }
}
