/*
 * Shows one FAQ entry. A caller builds the launching intent with createIntent, which stores a
 * title and a description as extras. onCreate then inflates the layout, binds the views, sets the
 * toolbar title and back navigation, and finally loadExtras copies both extras into the two text
 * views.
 */
package com.ralvidor.connect.faq.description;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity;

public class FaqDescriptionActivity extends BaseAppActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.faq_title_text_view)
    TextView faqTitle;

    @BindView(R.id.faq_description_text_view)
    TextView fqDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_description);
        // The BindView fields stay null until this call, so it must come before the toolbar and
        // text views below are used.
        ButterKnife.bind(this);

        a(mToolbar);
        mToolbarTitle.setText(R.string.activity_faq);

        if (f() != null) {
            f().b(true);
            f().a(true);
        }
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);
        loadExtras();
    }

    void onNavigationClick(View view) {
        onBackPressed();
    }

    private void loadExtras() {
        Bundle bundle = getIntent().getExtras();
        // The intent is expected to carry extras, as createIntent provides. A missing key falls
        // back to the FAQ screen title string for both views.
        faqTitle.setText(bundle.getString("EXTRA_TITLE", getString(R.string.activity_faq)));
        fqDescription.setText(bundle.getString("EXTRA_DESCRIPTION", getString(R.string.activity_faq)));
    }

    public static Intent createIntent(Context context, String title, String description) {
        Intent intent = new Intent(context, FaqDescriptionActivity.class);
        // These keys must match the ones loadExtras reads.
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_DESCRIPTION", description);
        return intent;
    }
}
