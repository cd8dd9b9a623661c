/*
 * Presents the free-premium referral offer. Through the PremiumForFreeView callbacks, the header,
 * three numbered conditions, the referral count and the referral link are filled in, and the share
 * button forwards to the presenter. When inviteFriends is called, tablets get a plain-text share
 * chooser, while other devices need READ_CONTACTS before ContactListActivity opens. Permission
 * results pass from onRequestPermissionsResult into EasyPermissions, which calls back
 * onPermissionsGranted or onPermissionsDenied. A denial with no rationale left offers a dialog
 * that opens the app's system settings page.
 */
package com.ralvidor.connect.get_premium_free;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasavel.text.textdecor.PrettyText;
import com.drasavel.text.textdecor.TextDecor;
import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity;
import com.ralvidor.connect.get_premium_free.contactsList.ContactListActivity;

import java.util.List;

import unnamed.Analytics;
import unnamed.ContextHelper;
import unnamed.DialogBuilder;
import unnamed.EasyPermissions;
import unnamed.Logger;
import unnamed.PermissionUtils;
import unnamed.PremiumForFreePresenter;
import unnamed.PremiumForFreeView;

public class PremiumForFreeActivity extends BaseAppActivity implements PremiumForFreeView, EasyPermissions.PermissionCallbacks {

    private final String tag = "PremiumForFreeActivity";
    /**
     * EasyPermissions passes this value back to both permission callbacks, which here act the same
     * whatever code arrives.
     */
    private final int requestCode = 1070; // Request code for runtime permissions
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.refers_count)
    PrettyText mRefersCount;
    @BindView(R.id.condition_1)
    PrettyText mCondition1;
    @BindView(R.id.condition_2)
    PrettyText mCondition2;
    @BindView(R.id.condition_3)
    PrettyText mCondition3;
    @BindView(R.id.get_free_premium_title)
    TextView mTitle;
    /**
     * The share button calls into this field, so it must be assigned before the user can tap
     * share.
     */
    public PremiumForFreePresenter presenter2;
    /**
     * Set through setReferralLink and placed into the share text; it is null until then.
     */
    private String referralLink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_premium_free);
        ButterKnife.bind(this);

        a(mToolbar);
        mToolbarTitle.setText(R.string.get_premium_free_title);

        if (f() != null) {
            f().b(true);
            f().a(true);
        }
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);

    }

    void onNavigationClick(View view) {
        onBackPressed();
    }


    @Override
    public void showConditions(int friendsCount, int daysCount) {

        // The header string carries literal friends_count and days_count placeholders that are
        // replaced as plain text. For example, with friendsCount 3 and daysCount 30, every
        // friends_count becomes 3 and every days_count becomes 30.
        mTitle.setText(getString(R.string.get_premium_header).replace("friends_count", "" + friendsCount).replace("days_count", "" + daysCount));

        TextDecor textDecor = new TextDecor.Builder()
                .a(TextDecor.a(ContextHelper.getColor(this, R.color.get_premium_list_number)))
                .a();


        mCondition1.setText(
                textDecor.a("1. "),
                getString(R.string.get_free_condition_1)
        );
        // Condition 2 needs only the friend count, while condition 3 substitutes both
        // placeholders, as the header does.
        mCondition2.setText(
                textDecor.a("2. "),
                getString(R.string.get_free_condition_2).replace("friends_count", "" + friendsCount)
        );
        mCondition3.setText(
                textDecor.a("3. "),
                getString(R.string.get_free_condition_3).replace("friends_count", "" + friendsCount).replace("days_count", "" + daysCount)
        );
    }

    @Override
    public void showReferralsCount(int count) {

        TextDecor textDecor = new TextDecor.Builder()
                .a(TextDecor.a(ContextHelper.getColor(this, R.color.get_premium_count_replace)))
                .a();


        // The count is padded with a space on each side so it does not run into the two
        // surrounding string pieces; for example, 5 becomes " 5 ".
        mRefersCount.setText(
                getString(R.string.refers_count1),
                textDecor.a(" " + count + " "),
                getString(R.string.refers_count2)
        );
    }

    @Override
    public void setReferralLink(String referralLink) {
        this.referralLink = referralLink;
    }

    @Override
    public void inviteFriends() {

        // Tablets skip the contact list entirely and share the referral text through any app that
        // accepts plain text. The return stops the READ_CONTACTS flow below from running.
        if (getResources().getBoolean(R.bool.isTablet)) {

            Analytics.logEvent();

            // Open share intent
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
            sendIntent.setType("text/plain");
            // Wrapping the intent in a chooser means the user picks the target app each time.
            startActivity(Intent.createChooser(sendIntent, "Send to:"));
            return;
        }

        // Request permission to read contacts
        String permissions[] = {Manifest.permission.READ_CONTACTS};
        int permission = ContextHelper.checkPermission(this, Manifest.permission.READ_CONTACTS);
        // If the permission is already granted, the contact list opens at once; otherwise the
        // request result arrives later through onRequestPermissionsResult.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            openContactList();
        } else {
            // Request permission to read contacts
            EasyPermissions.requestPermissions(this, getString(R.string.read_contacts_rationale),
                    requestCode, permissions);
        }

    }

    private void openContactList() {
        // Open contact list
        Intent intent = new Intent(this, ContactListActivity.class);
        startActivity(intent);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.debug(tag, "onPermissionsGranted");
        openContactList();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger.debug(tag, "onPermissionsDenied");

        if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {

            Logger.debug(tag, "show our dialog request permission");
            // Show own settings dialog since requestPermissionRationale is false ("never ask again")
            DialogBuilder.Builder dialog = new DialogBuilder.Builder(this);
            dialog.setMessage(R.string.read_contacts_rationale);
            dialog.setPositiveButton("OK", this::openAppSettings);
            dialog.setNegativeButton("Cancel", this::onPermissionDialogDismissed);
            dialog.show();
        } else {
            // A rationale is still allowed here, so the next invite can simply ask again and a
            // toast is enough.
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's details page in system settings, where the user can grant the permission by
     * hand. The flags start it in a new task and keep it out of history and the recents list.
     */
    void openAppSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Cancel in the settings dialog ends the flow with the same toast as a plain denial.
     */
    void onPermissionDialogDismissed(DialogInterface dialog, int which) {
        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.debug(tag, "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions, with this activity as the callbacks, is how
        // onPermissionsGranted and onPermissionsDenied get reached.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @OnClick(R.id.btn_share)
    void share() {
        presenter2.share();
    }


    private String getShareText() {
        // Fills the share template with the app name, the download link and the referral link as
        // its first to third arguments. The referral link is null if setReferralLink has not run
        // yet.
        return getString(R.string.sms_share_text, getString(R.string.app_name), getString(R.string.download_link), referralLink);
    }
}
