/*
 * Assigns the four BindView fields of FaqDescriptionActivity by looking up each id in the source
 * view, and clears them again on unbind. The binding keeps the target until unbind, which nulls
 * the activity's fields and then lets the base binding release its own part.
 */
package com.ralvidor.connect.faq.description;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity_ViewBinding;

import unnamed.ViewBinder;

public class FaqDescriptionActivity_ViewBinding extends BaseAppActivity_ViewBinding {

    private FaqDescriptionActivity target;

    public FaqDescriptionActivity_ViewBinding(FaqDescriptionActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mToolbar = ViewBinder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mToolbarTitle = ViewBinder.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
        target.faqTitle = ViewBinder.findRequiredViewAsType(source, R.id.faq_title_text_view, "field 'faqTitle'", TextView.class);
        target.fqDescription = ViewBinder.findRequiredViewAsType(source, R.id.faq_description_text_view, "field 'fqDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        FaqDescriptionActivity target = this.target;
        // Target is set to null on the first call, so a second unbind fails here instead of
        // clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fields drops the activity's references to its views once it is unbound.
        target.mToolbar = null;
        target.mToolbarTitle = null;
        target.faqTitle = null;
        target.fqDescription = null;

        super.unbind();
    }
}
