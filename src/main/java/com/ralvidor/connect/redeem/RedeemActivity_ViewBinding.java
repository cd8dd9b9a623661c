/*
 * Connects RedeemActivity to its layout. The constructor looks up the toolbar, the title and the
 * code field by id and stores them in the activity's fields, then routes btn_redeem clicks to
 * redeem(). unbind undoes all of this, and the base class binding is handled through the super
 * calls.
 */
package com.ralvidor.connect.redeem;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity_ViewBinding;

import unnamed.DebouncedClickListener;
import unnamed.ViewFinder;

public class RedeemActivity_ViewBinding extends BaseAppActivity_ViewBinding {
    private RedeemActivity target;

    /**
     * Kept only so unbind can detach the click listener from it.
     */
    private View redeemButton;

    public RedeemActivity_ViewBinding(final RedeemActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.mToolbar = ViewFinder.findViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mToolbarTitle = ViewFinder.findViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
        target.mEnterCodeField = ViewFinder.findViewAsType(source, R.id.enter_code, "field 'mEnterCodeField'", EditText.class);
        view = ViewFinder.findView(source, R.id.btn_redeem, "method 'redeem'");
        redeemButton = view;
        // doClick forwards to the activity's redeem(), the same method the @OnClick annotation
        // names.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.redeem();
            }
        });
    }

    @Override
    public void unbind() {
        RedeemActivity target = this.target;
        // The target is nulled on the first call, so a second unbind throws instead of clearing
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mToolbarTitle = null;
        target.mEnterCodeField = null;

        // The listener is cleared so the button no longer refers to the activity once it is
        // unbound.
        redeemButton.setOnClickListener(null);
        redeemButton = null;

        super.unbind();
    }
}
