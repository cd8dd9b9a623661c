/*
 * Shows a list of contacts in a RecyclerView, one inflated contacts_list_item row per entry.
 * onCreateViewHolder and onBindViewHolder pass straight through to createHolder and bindHolder.
 * bindHolder fills the row through ContactHolder.bind, sets the row's vertical margins from its
 * position, and routes invite button clicks to the listener. The list given to the constructor is
 * kept as given and read on every bind and count.
 */
package com.ralvidor.connect.get_premium_free.contactsList;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.tamir7.contacts.Contact;
import com.ralvidor.connect.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.strongswan.android.utils.Utils;

import unnamed.LoadTask;

/**
 * Adapter over a list of contacts. contacts and clickListener, given to the constructor, are used
 * on every bind and count.
 */
public class ContactsAdapter extends RecyclerView.Adapter {

    private List<Contact> contacts;
    private ContactClickListener<Contact> clickListener;

    interface ContactClickListener<T> {
        void onContactClick(T contact, int position);
    }

    public ContactsAdapter(List<Contact> contacts, ContactClickListener<Contact> clickListener) {
        this.contacts = contacts;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made for this adapter.
        bindHolder((ContactHolder) holder, position);

    }

    public ContactHolder createHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row RecyclerView layout params,
        // which bindHolder later casts and edits.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contacts_list_item, parent, false);
        return new ContactHolder(view);
    }

    public void bindHolder(final ContactHolder holder, final int position) {
        Contact contact = contacts.get(position);
        holder.bind(contact);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Margins are converted from dp to pixels. For three items, position 0 gets 0 top and 5
        // bottom, position 1 gets 5 on both sides, and position 2 gets 5 top and 30 bottom. A
        // single-item list takes the first branch, so its only row gets no 30 dp bottom space.
        int dp0 = Utils.dpToPx(0);
        int dp5 = Utils.dpToPx(5);
        int dp30 = Utils.dpToPx(30);
        // The first item has no top margin, the last one gets extra space below it
        if (position == 0) {
            layoutParams.setMargins(dp0, dp0, dp0, dp5);
        } else if (position == getItemCount() - 1) {
            layoutParams.setMargins(dp0, dp5, dp0, dp30);
        } else {
            layoutParams.setMargins(dp0, dp5, dp0, dp5);
        }
        // Setting the edited params back makes the row lay out again with the new margins.
        holder.itemView.setLayoutParams(layoutParams);

        // The handler looks the contact up again at the position this row was bound with and
        // passes both to clickListener.
        holder.inviteButton.setOnClickListener(view -> clickListener.onContactClick(contacts.get(position), position));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds the views of one row; ButterKnife.bind in the constructor fills the annotated fields.
     */
    static class ContactHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contactName)
        TextView nameView;
        @BindView(R.id.contactAvatar)
        CircleImageView avatar;
        @BindView(R.id.invite)
        public Button inviteButton;
        private LoadTask loadDisposable;

        public ContactHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(final Contact contact) {
            if (loadDisposable != null) {
                loadDisposable.cancel();
            }
            // Both branches set the avatar, so a recycled row never keeps the previous contact's
            // photo.
            if (contact.getPhotoUri() != null) {
                avatar.setImageURI(Uri.parse(contact.getPhotoUri()));
            } else {
                avatar.setImageResource(R.drawable.contact_placeholder);
            }
            String name = contact.getDisplayName();
            // Names longer than 10 characters keep their first 10 plus an ellipsis, so a
            // 12-character name becomes 13 characters. getDisplayName must not return null, since
            // length is called on it.
            if (name.length() > 10) {
                name = name.substring(0, 10) + "...";
            }
            nameView.setText(name);
        }
    }
}
