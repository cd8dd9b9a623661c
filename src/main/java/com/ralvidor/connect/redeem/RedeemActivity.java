/*
 * Screen where the user types a redeem code and sends it to a presenter, which answers through the
 * RedeemView callbacks: toasts, progress, the no-internet dialog and close. While the user types,
 * a TextWatcher rewrites the field into upper-case pairs separated by dashes. The watcher is added
 * in onResume and removed in onPause, so it is registered once while the screen is visible. The
 * progress dialog is built hidden in onCreate, shown and hidden through showProgress/hideProgress,
 * and dismissed in onDestroy.
 */
package com.ralvidor.connect.redeem;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity;
import com.ralvidor.connect.dialogs.NoInternetDialog;

import unnamed.CustomToast;
import unnamed.RedeemPresenter;
import unnamed.RedeemView;

public class RedeemActivity extends BaseAppActivity implements RedeemView {
    /**
     * Not assigned in this class; redeem() calls through it, so it must be set before the button
     * is pressed.
     */
    public RedeemPresenter presenter3;

    @BindView(R.id.enter_code)
    EditText mEnterCodeField;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    ProgressDialog progressDialog;

    private TextWatcher codeFormatWatcher = new TextWatcher() {
        // previousText holds the field's text after the last callback; comparing its length with
        // the new text tells typing apart from deleting.
        private String currentText;
        private String previousText = "";

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            currentText = editable.toString();
            // Reformat only when the text grew or kept its length. On deletion the raw text stays,
            // otherwise backspacing over a dash would bring it straight back: "AB-" shortened to
            // "AB" would format to "AB-" again.
            if (previousText.length() <= currentText.length()) {
                String text = formatCode(currentText);
                // An empty result, for example from a field holding only "-", leaves the field as
                // it is.
                if (!TextUtils.isEmpty(text)) {
                    currentText = text;
                    // The watcher is removed around setText so the programmatic change does not
                    // call afterTextChanged again. The cursor is moved to the end because setText
                    // resets it.
                    mEnterCodeField.removeTextChangedListener(this);
                    mEnterCodeField.setText(currentText);
                    mEnterCodeField.setSelection(currentText.length());
                    mEnterCodeField.addTextChangedListener(codeFormatWatcher);
                }
            }

            // Stores the formatted text, so the next length comparison is against what the field
            // now shows.
            previousText = currentText;
        }

        // Groups the characters in pairs separated by dashes, cut to 8 characters and upper-cased.
        private String formatCode(String s) {
            // Dashes are stripped first, so formatting already formatted text gives the same
            // result. Trace: "ab-c1d" becomes "abc1d", then "ab-", "ab-c1-", "ab-c1-d", and is
            // returned as "AB-C1-D".
            s = s.replace("-", "");

            int length = s.length();

            String result = "";
            while (length > 0) {
                if (length > 1) {
                    result = result + s.substring(0, 2);

                    // A dash follows each full pair while the result is shorter than 8. "abcdefgh"
                    // builds "ab-cd-ef" (8 chars, no dash) and then "ab-cd-efgh", which the cut
                    // below trims to "AB-CD-EF", so at most six code characters are kept. A lone
                    // pair "ab" gives "ab-", with a trailing dash.
                    if (8 > result.length()) {
                        result = result + "-";
                    }

                    s = s.substring(2, s.length());
                    length = s.length();
                } else {
                    result = result + s;
                    length = 0;
                }
            }

            if (result.length() > 8) {
                result = result.substring(0, 8);
            }

            return result.toUpperCase();
        }
    };

    @OnClick(R.id.btn_redeem)
    void redeem() {
        // Sends the field text as shown, dashes and upper case included.
        presenter3.redeem(mEnterCodeField.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        mToolbarTitle.setText(R.string.redeem_title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().b(true);
            getSupportActionBar().a(true);
        }
        mToolbar.setNavigationOnClickListener(
                view -> onNavigationClick(this, view));

        // A spinner that cannot be cancelled; hideProgress() right after means the screen opens
        // without it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        hideProgress();
    }

    /**
     * The toolbar's up arrow acts the same as the system back button.
     */
    public static void onNavigationClick(RedeemActivity instance, View view) {
        instance.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEnterCodeField.addTextChangedListener(codeFormatWatcher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEnterCodeField.removeTextChangedListener(codeFormatWatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog's window does not outlive the activity.
        progressDialog.dismiss();
    }

    @Override
    public void showInvalidCodeToast() {
        new CustomToast(this)
                .setText(R.string.toast_invalid_code)
                .setIcon(R.drawable.alert_not_valid)
                .setBackgroundColor(R.color.toast_invalid_bg)
                .show();
    }

    @Override
    public void showSuccessToast() {
        new CustomToast(this)
                .setText(R.string.toast_success_code)
                .setIcon(R.drawable.alert_valid)
                .setBackgroundColor(R.color.toast_success_bg)
                .show();
    }

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        progressDialog.hide();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showNoInternetDialog() {
        // Confirm only closes the dialog; "no_internet" is the fragment tag.
        new NoInternetDialog().setConfirmListener(
                dialog -> dialog.dismiss())
                .show(getSupportFragmentManager(), "no_internet");
    }
}
