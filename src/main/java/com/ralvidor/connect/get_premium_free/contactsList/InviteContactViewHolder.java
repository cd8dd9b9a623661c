/*
 * Displays one invite-contact item: the name, the photo or a placeholder, and either the invite or
 * the invited button, depending on the item's invited flag. bindItem fills the row, and resetItem
 * returns it to the not-invited state with no name. getInviteButton exposes the invite button so
 * click handling can be attached from outside the holder.
 */
package com.ralvidor.connect.get_premium_free.contactsList;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvidor.connect.R;

import java.util.List;

import unnamed.BaseItemViewHolder;
import unnamed.InviteContactItem;

public class InviteContactViewHolder extends BaseItemViewHolder<InviteContactItem> {

    @BindView(R.id.contactName)
    TextView contactName;
    @BindView(R.id.contactAvatar)
    ImageView contactAvatar;
    @BindView(R.id.invite)
    Button invite;
    @BindView(R.id.invited)
    Button invited;

    public InviteContactViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    @Override
    public void bindItem(InviteContactItem item, List<Object> updates) {
        contactName.setText(truncateName(item.getName()));
        // Both branches set the avatar, so a reused row shows no stale image.
        if (item.hasPhoto()) {
            contactAvatar.setImageURI(item.getPhotoUri());
        } else {
            contactAvatar.setImageResource(R.drawable.contact_placeholder);
        }
        if (item.isInvited()) {
            invite.setVisibility(View.GONE);
            invited.setVisibility(View.VISIBLE);
        } else {
            invite.setVisibility(View.VISIBLE);
            invited.setVisibility(View.GONE);
        }
    }

    private String truncateName(String name) {
        // Names longer than 17 characters become their first 14 plus an ellipsis, 17 characters in
        // total. A 20-character name becomes 17, and a name of exactly 17 is kept whole.
        if (name.length() > 17) {
            name = name.substring(0, 14) + "...";
        }
        return name;
    }

    @Override
    public void resetItem(InviteContactItem item) {
        // The avatar is left as it is; the next bindItem always replaces it.
        contactName.setText(null);
        invite.setVisibility(View.VISIBLE);
        invited.setVisibility(View.GONE);
    }

    public Button getInviteButton() {
        return invite;
    }
}
