/*
 * Fills ServersActivity's toolbar, recycler and title fields from layout ids in the constructor
 * and clears them in unbind. No click handlers are wired here, so unbind only nulls the fields
 * before the base class cleanup.
 */
package com.ralvidor.connect.servers;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity_ViewBinding;

import unnamed.ViewFinder;

public class ServersActivity_ViewBinding extends BaseAppActivity_ViewBinding {
    private ServersActivity target;

    public ServersActivity_ViewBinding(ServersActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mToolbar = ViewFinder.findViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mServerRecyclerView = ViewFinder.findViewAsType(source, R.id.server_list, "field 'mServerRecyclerView'", RecyclerView.class);
        target.mToolbarTitle = ViewFinder.findViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ServersActivity target = this.target;
        // The target is cleared on the first call, so a second unbind throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mServerRecyclerView = null;
        target.mToolbarTitle = null;

        super.unbind();
    }
}
