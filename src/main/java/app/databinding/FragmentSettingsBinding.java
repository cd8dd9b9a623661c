/*
 * Wraps an already inflated settings view and looks up its rows, labels and value texts by id
 * once, so callers read them as fields instead of searching the view tree each time. A caller
 * passes the root of fragment_settings_tv to bind; this binding never inflates or attaches
 * anything itself.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_settings_tv.xml, as a view binding gives them. */
public final class FragmentSettingsBinding implements ViewBinding {
    private final View rootView;
    public final LinearLayout changeProtocol;
    public final TextView protocolLabel;
    public final TextView protocolValue;
    public final TextView connectionValue;
    public final TextView nameValue;
    public final TextView countValue;
    public final LinearLayout changeLanguage;
    public final TextView languageLabel;
    public final LinearLayout changeAutoConnect;
    public final TextView autoConnectLabel;
    public final LinearLayout changeAlreTia;
    public final TextView alreTiaLabel;

    /**
     * Each lookup runs once, searching the root and its descendants; findViewById yields null for
     * an id the layout lacks, so such a field stays null, and the constructor does not check for
     * that.
     */
    private FragmentSettingsBinding(View rootView) {
        this.rootView = rootView;
        changeProtocol = rootView.findViewById(R.id.changeProtocol);
        protocolLabel = rootView.findViewById(R.id.protocolLabel);
        protocolValue = rootView.findViewById(R.id.protocolValue);
        connectionValue = rootView.findViewById(R.id.connectionValue);
        nameValue = rootView.findViewById(R.id.nameValue);
        countValue = rootView.findViewById(R.id.countValue);
        changeLanguage = rootView.findViewById(R.id.changeLanguage);
        languageLabel = rootView.findViewById(R.id.languageLabel);
        changeAutoConnect = rootView.findViewById(R.id.changeAutoConnect);
        autoConnectLabel = rootView.findViewById(R.id.autoConnectLabel);
        changeAlreTia = rootView.findViewById(R.id.changeAlreTia);
        alreTiaLabel = rootView.findViewById(R.id.alreTiaLabel);
    }

    /**
     * Gives back the exact view that was passed to bind.
     */
    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * The view must be the root of the settings layout, since every id is searched only at or
     * below it.
     */
    public static FragmentSettingsBinding bind(View rootView) {
        return new FragmentSettingsBinding(rootView);
    }
}
