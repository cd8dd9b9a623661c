/*
 * Fills a FaqViewHolder's faqName field from its row view and clears it on unbind.
 */
package com.ralvidor.connect.faq;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ViewLookup;

public class FaqViewHolder_ViewBinding implements Unbinder {

  private FaqViewHolder target;

  public FaqViewHolder_ViewBinding(FaqViewHolder target, View source) {
    this.target = target;
    target.faqName = ViewLookup.findRequiredViewAsType(source, R.id.faq_name_faq_item_text_view, "field 'faqName'", TextView.class);
  }

  @Override
  public void unbind() {
    FaqViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is nulled on the first call, so unbinding twice throws IllegalStateException.
    this.target = null;

    target.faqName = null;
  }
}
