/*
 * Shows one FAQ row as its number and title, and clears the text again when the row is unbound.
 */
package com.ralvidor.connect.faq;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import com.ralvidor.connect.R;

import unnamed.FaqItem;
import unnamed.ItemViewHolder;

public class FaqViewHolder extends ItemViewHolder<FaqItem> {

  @BindView(R.id.faq_name_faq_item_text_view)
  TextView faqName;

  public FaqViewHolder(View view) {
    super(view);
    ButterKnife.bind(this, view);
  }

  @Override
  public void bindView(FaqItem faq, List<Object> list) {
    faqName.setText(buildTitle(faq));
  }

  @Override
  public void unbindView(FaqItem faq) {
    // Clears the text so a recycled row shows nothing stale.
    faqName.setText(null);
  }

  /**
   * Number 3 with title "Setup" gives "3. Setup".
   */
  public String buildTitle(FaqItem faq) {
    return faq.getNumber() + ". " + faq.getTitle();
  }
}
