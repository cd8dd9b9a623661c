/*
 * Binds the toolbar, title, search field and recycler of ContactListActivity from the source view
 * by id, and nulls the same four fields on unbind. The stored target also acts as a guard: unbind
 * sets it to null before clearing, so a repeated unbind throws instead of running twice. The base
 * binding is released last.
 */
package com.ralvidor.connect.get_premium_free.contactsList;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity_ViewBinding;

import unnamed.ViewBinder;

public class ContactListActivity_ViewBinding extends BaseAppActivity_ViewBinding {

    private ContactListActivity target;

    public ContactListActivity_ViewBinding(ContactListActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mToolbar = ViewBinder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mToolbarTitle = ViewBinder.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
        target.searchField = ViewBinder.findRequiredViewAsType(source, R.id.search_field_edit_text, "field 'searchField'", EditText.class);
        target.mRecycler = ViewBinder.findRequiredViewAsType(source, R.id.list, "field 'mRecycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ContactListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mToolbar = null;
        target.mToolbarTitle = null;
        target.searchField = null;
        target.mRecycler = null;

        // The base class's bindings are cleared only after this class's own fields.
        super.unbind();
    }
}
