/*
 * Lists ten fixed FAQ entries in a RecyclerView under a toolbar whose up arrow acts as back.
 * Tapping an entry opens FaqDescriptionActivity with that entry's title and description. onCreate
 * must create the store and adapter before attaching the adapter to the recycler and before adding
 * items to the store.
 */
package com.ralvidor.connect.faq;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity;
import com.ralvidor.connect.faq.description.FaqDescriptionActivity;

import unnamed.Analytics;
import unnamed.FaqItem;
import unnamed.ItemListAdapter;
import unnamed.ItemSource;
import unnamed.ItemStore;

public class FaqListActivity extends BaseAppActivity {

  @BindView(R.id.toolbar_title)
  TextView mToolbarTitle;
  @BindView(R.id.toolbar)
  Toolbar mToolbar;
  @BindView(R.id.faq_list_recycler_view)
  RecyclerView mRecycler;

  /**
   * Wraps faqItems, so items added to the store feed the list.
   */
  private ItemListAdapter<FaqItem> adapter;
  private ItemStore<FaqItem> faqItems;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_faq_list);

    // Must follow setContentView so the bound views exist in the layout.
    ButterKnife.bind(this);

    setSupportActionBar(mToolbar);
    mToolbarTitle.setText(R.string.activity_faq);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // The toolbar's navigation icon behaves the same as the back button.
    mToolbar.setNavigationOnClickListener(view -> onNavigationClick(this, view));

    // Must come first: setupRecycler attaches this adapter field, and populateFaqs adds to the
    // store created here, so either would hit null otherwise.
    setupAdapter();
    setupRecycler();

    populateFaqs();

    Analytics.trackFaqOpen();
  }

  public static void onNavigationClick(FaqListActivity activity, View view) {
    activity.onBackPressed();
  }

  private void setupRecycler() {
    mRecycler.setLayoutManager(new LinearLayoutManager(this));
    mRecycler.setAdapter(adapter);
  }

  private void setupAdapter() {
    faqItems = new ItemStore<>();
    adapter = ItemListAdapter.wrap(faqItems);

    adapter.setSelectable(true);

    adapter.setOnItemClickListener(
        (view, source, faq, position) -> onItemClick(this, view, source, faq, position));
  }

  /**
   * Passes only the title and description strings to the next screen; returns true in every case.
   */
  public static boolean onItemClick(FaqListActivity activity, View view,
                                    ItemSource adapter, FaqItem faq, int position) {
    activity.startActivity(
        FaqDescriptionActivity.createIntent(activity, faq.getTitle(), faq.getDescription())
    );
    return true;
  }

  /**
   * Entries are numbered 1 to 10 in order, and FaqViewHolder shows each number as a prefix, for
   * example "3. " before the third title.
   */
  private void populateFaqs() {
    faqItems.add(
        new FaqItem(1, getString(R.string.faq_title_1),
            getString(R.string.faq_description_1))
    );

    faqItems.add(
        new FaqItem(2, getString(R.string.faq_title_2),
            getString(R.string.faq_description_2))
    );

    faqItems.add(
        new FaqItem(3, getString(R.string.faq_title_3),
            getString(R.string.faq_description_3))
    );

    faqItems.add(
        new FaqItem(4, getString(R.string.faq_title_4),
            getString(R.string.faq_description_4))
    );

    faqItems.add(
        new FaqItem(5, getString(R.string.faq_title_5),
            getString(R.string.faq_description_5))
    );

    faqItems.add(
        new FaqItem(6, getString(R.string.faq_title_6),
            getString(R.string.faq_description_6))
    );

    faqItems.add(
        new FaqItem(7, getString(R.string.faq_title_7),
            getString(R.string.faq_description_7))
    );

    faqItems.add(
        new FaqItem(8, getString(R.string.faq_title_8),
            getString(R.string.faq_description_8))
    );

    faqItems.add(
        new FaqItem(9, getString(R.string.faq_title_9),
            getString(R.string.faq_description_9))
    );

    faqItems.add(
        new FaqItem(10, getString(R.string.faq_title_10),
            getString(R.string.faq_description_10))
    );
  }

}
