/*
 * Lists the device's contacts that have a phone number, so the user can send a referral invite by
 * SMS. onCreate binds the views, sets up the recycler with a ContactItemStore filtered by name,
 * and loads the contacts on the spot, marking those whose first number was saved as invited
 * earlier. A click on a row's invite button toggles its invited mark and remembers it as
 * selectedContact. It then sends the SMS directly when SEND_SMS is granted, or requests the
 * permission; a denial falls back to the messaging app or to a settings dialog. onStop saves the
 * first number of every marked contact.
 */
package com.ralvidor.connect.get_premium_free.contactsList;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.PhoneNumber;
import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterCallbacks;
import unnamed.Analytics;
import unnamed.ContactItem;
import unnamed.ContactItemStore;
import unnamed.ContactListPresenter;
import unnamed.ContactListView;
import unnamed.ContextHelper;
import unnamed.DialogBuilder;
import unnamed.EasyPermissions;
import unnamed.InvitedContactsStore;
import unnamed.ItemAdapter;
import unnamed.Logger;
import unnamed.PermissionUtils;
import unnamed.SearchTextWatcher;

public class ContactListActivity extends BaseAppActivity implements ContactListView, EasyPermissions.PermissionCallbacks {

    private final String tag = "ContactListActivity";
    private final int requestCode = 1070; // Request code for runtime permissions
    /**
     * Requested when a contact is selected. The same rationale string is reused by the settings
     * dialog after a denial with no rationale left.
     */
    String[] smsPermissions = {
            Manifest.permission.SEND_SMS,
    };
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.search_field_edit_text)
    EditText searchField;
    @BindView(R.id.list)
    RecyclerView mRecycler;

    private ItemAdapter<ContactItem> adapter;
    /**
     * Both SMS paths use this contact's first phone number. It is set on each selection and
     * restored across recreation by matching that number.
     */
    private ContactItem selectedContact;

    public ContactListPresenter contactListPresenter;

    /**
     * Set through setInviteMessage and inserted as the last argument of the SMS template; it is
     * null until then.
     */
    private String inviteMessage;
    private ContactItemStore<ContactItem> contactItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_premium_contact_list);
        ButterKnife.bind(this);

        a(mToolbar);
        mToolbarTitle.setText(getString(R.string.contact_list_title, getString(R.string.app_name_title)));

        if (f() != null) {
            f().b(true);
            f().a(true);
        }
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);

        // Must run before loadContacts, which queries through the Contacts library.
        Contacts.initialize(getApplicationContext());

        // contactItems is created inside setupAdapter, so this must precede the search listener
        // and loadContacts, which both use the store.
        setupRecycler();

        searchField.addTextChangedListener(new SearchTextWatcher() {
            @Override
            public void onSearchChanged(String searchText) {
                // Each text change re-filters the store with matchesQuery against the contact
                // names.
                contactItems.filter(searchText);
            }
        });

        loadContacts();

        // Restoring after loadContacts lets the saved number be matched against the freshly loaded
        // items. If several items share that first number, the last one wins.
        if (savedInstanceState != null) {
            String selectedNumber = savedInstanceState.getString("selected_contact_number");
            for (ContactItem item : contactItems.getItems()) {
                if (selectedNumber != null && selectedNumber.equals(item.getPhoneNumbers().get(0))) {
                    selectedContact = item;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedContact != null) {
            // Only the first phone number is saved, which is what the restore loop in onCreate
            // compares against.
            outState.putString("selected_contact_number", selectedContact.getPhoneNumbers().get(0));
        }
    }

    void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void setInviteMessage(String message) {
        this.inviteMessage = message;
    }

    public void onContactsLoaded(List<ContactItem> contacts) {
        Log.d(tag, "onContactsLoaded: inviteContactItems - " + contacts.size());
        // Saved invited marks are applied before the items reach the store, so the items are
        // stored already marked.
        contactItems.setItems(markInvitedContacts(contacts));
    }

    private void loadContacts() {
        // The query runs on the calling thread, so onCreate waits until every contact with a phone
        // number has been read.
        onContactsFetched(Contacts.getQuery().hasPhoneNumber().find());
    }

    private void setupRecycler() {
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter();
    }

    void sendSmsInvite() {

        int permission = ContextHelper.checkPermission(this, Manifest.permission.SEND_SMS);
        // This is re-checked because onPermissionsGranted also lands here; without the permission
        // nothing is sent.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Analytics.logEvent();


        Logger.info(tag, "send sms: " + selectedContact.getPhoneNumbers().get(0));
        SmsManager smsManager = SmsManager.getDefault();
        // Sends one text to the first number with no sent or delivery intents, so the toast below
        // only reflects that the message was handed off, not that it arrived.
        smsManager.sendTextMessage(selectedContact.getPhoneNumbers().get(0), null,
                getInviteMessage(), null, null);
        Toast.makeText(this, getString(R.string.invited), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        sendSmsInvite();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // With no rationale left to show, the system will not prompt again, so a dialog offers the
        // settings page. Otherwise the invite is handed to the messaging app, which needs no
        // SEND_SMS permission.
        if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.SEND_SMS)) {

            DialogBuilder.Builder dialog = new DialogBuilder.Builder(this);
            dialog.setMessage(R.string.send_sms_rationale);
            dialog.setPositiveButton("OK", this::openAppSettings);
            dialog.setNegativeButton("Cancel", this::onSmsRationaleCancelled);
            dialog.show();

        } else {
            sendSmsIntent();
        }
    }

    /**
     * Same settings page as the READ_CONTACTS flow, opened in a new task and kept out of history
     * and recents.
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
     * Declining the settings page still lets the user send the invite by hand through the
     * messaging app.
     */
    void onSmsRationaleCancelled(DialogInterface dialog, int which) {
        sendSmsIntent();
    }

    private void setupAdapter() {
        contactItems = new ContactItemStore<>();
        adapter = ItemAdapter.of(contactItems);
        // Filtering is by display name only; phone numbers are not searched.
        contactItems.getFilterable().setFilter(ContactListActivity::matchesQuery);

        adapter.setCallbacks(new AdapterCallbacks<ContactItem>() {
            @Override
            public View getClickableView(RecyclerView.ViewHolder viewHolder) {
                // Only invite rows expose a clickable view, namely their invite button; any other
                // holder returns null.
                if (viewHolder instanceof InviteContactViewHolder) {
                    InviteContactViewHolder contactViewHolder = (InviteContactViewHolder) viewHolder;
                    return contactViewHolder.getInviteButton();
                }
                return null;
            }

            @Override
            public void onItemClick(View view, int position, ItemAdapter<ContactItem> adapter, ContactItem item) {
                onContactSelected(item);
            }
        });

        mRecycler.setAdapter(adapter);
    }

    public static boolean matchesQuery(ContactItem item, CharSequence query) {
        // A null name counts as empty, so such contacts match only an empty query, and a null
        // query is searched as the text "null". The comparison ignores case; for example, "ann"
        // matches "Joanne".
        String nonNull = item.getName() == null ? "" : item.getName();
        return nonNull.toLowerCase().contains(String.valueOf(query).toLowerCase());
    }

    private void sendSmsIntent() {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // The number goes in the address extra and the text in sms_body, prefilling a message in
        // whatever app handles smsto:.
        sendIntent.setData(Uri.parse("smsto:"));
        sendIntent.putExtra("address", selectedContact.getPhoneNumbers().get(0));
        sendIntent.putExtra("sms_body", getInviteMessage());
        try {
            startActivity(sendIntent);
            Logger.event("Finished sending SMS...", "");
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, "SMS failed, please try again later.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private String getInviteMessage() {
        // The template takes the SMS app name, the download link and the invite message as its
        // first to third arguments.
        return getString(R.string.sms_share_text, getString(R.string.sms_share_app_name), getString(R.string.download_link), inviteMessage);
    }

    public void onContactsFetched(List<Contact> contactList) {
        List<ContactItem> contacts = new ArrayList<>();
        // A null query result yields an empty list rather than an error.
        if (contactList != null) {
            for (Contact contact : contactList) {
                contacts.add(toContactItem(contact));
            }
        }
        onContactsLoaded(contacts);

    }

    private ContactItem toContactItem(Contact contact) {
        String name = "";
        Uri imageUri = null;
        List<String> contactNumber = new ArrayList<>();
        // A null contact becomes an item with an empty name, no photo and no numbers.
        if (contact != null) {
            name = contact.getDisplayName();
            imageUri = contact.getPhotoUri() == null ? null : Uri.parse(contact.getPhotoUri());
            for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                contactNumber.add(phoneNumber.getNumber());
            }
        }
        return new ContactItem(name, imageUri, contactNumber);
    }


    private void onContactSelected(ContactItem contact) {
        ContactItem contactItem = contact;
        // Each selection flips the invited mark, so selecting an already marked contact unmarks it
        // while still sending the invite below.
        contactItem.setInvited(!contactItem.isInvited());
        // Refreshes only this row so its invited state is redrawn.
        adapter.notifyItemChanged(adapter.indexOf(contactItem));

        Logger.info(tag, "selected contact: " + contact.getName());
        selectedContact = contact;

        Analytics.logSelection();

        // Check if user allowed SEND_SMS
        int sendSmsPermission = ContextHelper.checkPermission(this, Manifest.permission.SEND_SMS);
        if (sendSmsPermission == PackageManager.PERMISSION_GRANTED) {
            sendSmsInvite();
            return;
        }

        // Request permission to send contact selection SMS
        EasyPermissions.requestPermissions(this, getString(R.string.send_sms_rationale),
                requestCode, smsPermissions);

    }

    @Override
    protected void onStop() {
        // Saving before super.onStop persists the marks each time the screen stops.
        saveInvitedContacts();
        super.onStop();
    }

    private void saveInvitedContacts() {
        Log.d(tag, "saveInvitedContacts");
        List<String> invitedContactNumbers = new ArrayList<>();
        for (ContactItem contact : contactItems.getItems()) {
            if (contact.isInvited()) {
                // Only the first number of each contact is stored, the same key that
                // markInvitedContacts compares against.
                invitedContactNumbers.add(contact.getPhoneNumbers().get(0));
            }
        }

        // An empty list is written when no contact is marked, clearing earlier marks.
        InvitedContactsStore.getInstance().save(invitedContactNumbers);

    }

    private List<String> loadInvitedContacts() {
        Log.d(tag, "loadInvitedContacts");
        return InvitedContactsStore.getInstance().load();

    }

    /**
     * Marks contacts in place and returns them in their original order; with nothing saved, the
     * input list itself is returned. For example, saved numbers [A] and contacts whose first
     * numbers are A and B leave only the first contact marked.
     */
    private List<ContactItem> markInvitedContacts(List<ContactItem> contactsList) {
        Log.d(tag, "getSortedContacts");
        // Load saved invited contacts
        final List<String> invited = loadInvitedContacts();
        List<ContactItem> result = contactsList;
        if (!invited.isEmpty()) {
            // Find all contacts that are marked saved
            result = new ArrayList<>();
            for (ContactItem contact : contactsList) {
                for (String invitedContact : invited) {
                    if (contact.getPhoneNumbers().get(0).equals(invitedContact)) {
                        contact.setInvited(true);
                    }
                }
                result.add(contact);
            }
        }
        return result;
    }

}
