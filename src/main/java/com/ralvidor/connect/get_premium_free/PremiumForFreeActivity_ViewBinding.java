/*
 * Binds the seven BindView fields of PremiumForFreeActivity from the source view and wires the
 * share button to the activity's share method through a DebouncedClickListener. The button view is
 * kept in shareButton so unbind can detach the listener. unbind nulls the target first, so a
 * second call fails; it then clears every field and the button before the base binding releases
 * its part.
 */
package com.ralvidor.connect.get_premium_free;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.drasavel.text.textdecor.PrettyText;
import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity_ViewBinding;

import unnamed.DebouncedClickListener;
import unnamed.ViewBinder;

public class PremiumForFreeActivity_ViewBinding extends BaseAppActivity_ViewBinding {

    private PremiumForFreeActivity target;

    public PremiumForFreeActivity_ViewBinding(PremiumForFreeActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mToolbar = ViewBinder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRefersCount = ViewBinder.findRequiredViewAsType(source, R.id.refers_count, "field 'mRefersCount'", PrettyText.class);
        target.mCondition1 = ViewBinder.findRequiredViewAsType(source, R.id.condition_1, "field 'mCondition1'", PrettyText.class);
        target.mCondition2 = ViewBinder.findRequiredViewAsType(source, R.id.condition_2, "field 'mCondition2'", PrettyText.class);
        target.mCondition3 = ViewBinder.findRequiredViewAsType(source, R.id.condition_3, "field 'mCondition3'", PrettyText.class);
        target.mTitle = ViewBinder.findRequiredViewAsType(source, R.id.get_free_premium_title, "field 'mTitle'", TextView.class);
        target.mToolbarTitle = ViewBinder.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
        View view;
        view = ViewBinder.findRequiredView(source, R.id.btn_share, "method 'share'");
        // Kept so unbind can remove the listener. The anonymous listener captures the activity, so
        // leaving it attached would keep the activity referenced from the button.
        shareButton = view;
        // The click action lives in doClick rather than in onClick, because the
        // DebouncedClickListener base class handles onClick.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.share();
            }
        });
    }

    @Override
    public void unbind() {
        PremiumForFreeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mToolbar = null;
        target.mRefersCount = null;
        target.mCondition1 = null;
        target.mCondition2 = null;
        target.mCondition3 = null;
        target.mTitle = null;
        target.mToolbarTitle = null;

        shareButton.setOnClickListener(null);
        shareButton = null;

        super.unbind();
    }

    private View shareButton;
}
