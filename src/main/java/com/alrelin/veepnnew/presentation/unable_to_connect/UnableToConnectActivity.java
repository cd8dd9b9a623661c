/*
 * Hosts the unable-to-connect screen: onCreate only inflates activity_unable_to_connect, and views
 * looked up by id are cached in a map.
 */
package com.alrelin.veepnnew.presentation.unable_to_connect;

import android.os.Bundle;
import android.view.View;

import com.alrelin.veepnnew.presentation.global.base.BaseActivity;
import com.ralvidor.connect.R;

import java.util.HashMap;

/**
 * This activity responsible for the "Unable to connect" feature.
 */

public final class UnableToConnectActivity extends BaseActivity {

    private HashMap viewCache;

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A miss stores the findViewById result even when it is null, and a stored null makes the
        // next call search again.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_unable_to_connect);
    }
}
