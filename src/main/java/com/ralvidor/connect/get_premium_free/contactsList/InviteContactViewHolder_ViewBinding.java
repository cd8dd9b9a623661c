/*
 * Attaches an InviteContactViewHolder to its row views. The constructor finds the name, avatar,
 * invite and invited views by id and assigns them to the holder's fields, and unbind sets all four
 * back to null. The invite and invited fields are both Buttons, which the holder shows one at a
 * time. A second unbind throws, because the first call clears target before the fields.
 */
package com.ralvidor.connect.get_premium_free.contactsList;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.BindingUtils;

public class InviteContactViewHolder_ViewBinding implements Unbinder {
    private InviteContactViewHolder target;

    public InviteContactViewHolder_ViewBinding(InviteContactViewHolder target, View root) {
        this.target = target;

        target.contactName = BindingUtils.findRequiredViewAsType(root, R.id.contactName, "field 'contactName'", TextView.class);
        target.contactAvatar = BindingUtils.findRequiredViewAsType(root, R.id.contactAvatar, "field 'contactAvatar'", ImageView.class);
        target.invite = BindingUtils.findRequiredViewAsType(root, R.id.invite, "field 'invite'", Button.class);
        target.invited = BindingUtils.findRequiredViewAsType(root, R.id.invited, "field 'invited'", Button.class);
    }

    @Override
    public void unbind() {
        InviteContactViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactName = null;
        target.contactAvatar = null;
        target.invite = null;
        target.invited = null;
    }
}
