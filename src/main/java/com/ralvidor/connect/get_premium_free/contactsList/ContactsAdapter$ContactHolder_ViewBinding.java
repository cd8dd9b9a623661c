/*
 * Connects a ContactHolder to the views of its row. The constructor looks up the avatar, name and
 * invite button by id in the given root and stores them in the holder's fields, and unbind sets
 * them back to null. Only one unbind is allowed per instance: target is cleared on the first call,
 * so a second call finds it null and throws.
 */
package com.ralvidor.connect.get_premium_free.contactsList;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.BindingUtils;

public class ContactsAdapter$ContactHolder_ViewBinding implements Unbinder {
    private ContactsAdapter.ContactHolder target;

    public ContactsAdapter$ContactHolder_ViewBinding(ContactsAdapter.ContactHolder target, View root) {
        this.target = target;

        target.avatar = BindingUtils.findRequiredViewAsType(root, R.id.contactAvatar, "field 'avatar'", CircleImageView.class);
        target.nameView = BindingUtils.findRequiredViewAsType(root, R.id.contactName, "field 'nameView'", TextView.class);
        target.inviteButton = BindingUtils.findRequiredViewAsType(root, R.id.invite, "field 'inviteButton'", Button.class);
    }

    @Override
    public void unbind() {
        ContactsAdapter.ContactHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields, which is what makes a repeated unbind fail at the
        // null check above.
        this.target = null;

        target.avatar = null;
        target.nameView = null;
        target.inviteButton = null;
    }
}
