/*
 * Binds the same seven row views as ServersAdapter's holder binding, but into
 * SubServersAdapter.ViewHolder, since both adapters inflate server_item. The constructor fills the
 * fields by id and unbind nulls them. It implements Unbinder directly and makes no super calls.
 */
package com.ralvidor.connect.servers;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ViewFinder;

public class SubServersAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SubServersAdapter.ViewHolder target;

    public SubServersAdapter$ViewHolder_ViewBinding(SubServersAdapter.ViewHolder target, View source) {
        this.target = target;

        target.mFlag = ViewFinder.findViewAsType(source, R.id.server_flag, "field 'mFlag'", ImageView.class);
        target.mName = ViewFinder.findViewAsType(source, R.id.server_name, "field 'mName'", TextView.class);
        target.mCities = ViewFinder.findViewAsType(source, R.id.cities, "field 'mCities'", TextView.class);
        target.mStatus = ViewFinder.findViewAsType(source, R.id.server_status, "field 'mStatus'", ImageView.class);
        // The field is declared as View, so it is fetched without a type check.
        target.mType = ViewFinder.findView(source, R.id.server_type, "field 'mType'");
        target.torrentLabel2 = ViewFinder.findViewAsType(source, R.id.torrent_label_2, "field 'torrentLabel2'", ImageView.class);
        target.mCardView = ViewFinder.findViewAsType(source, R.id.card, "field 'mCardView'", CardView.class);
    }

    @Override
    public void unbind() {
        SubServersAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a second unbind throws IllegalStateException.
        this.target = null;

        target.mFlag = null;
        target.mName = null;
        target.mCities = null;
        target.mStatus = null;
        target.mType = null;
        target.torrentLabel2 = null;
        target.mCardView = null;
    }
}
