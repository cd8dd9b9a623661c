/*
 * Binds the home screen's view fields by looking up each view by id under the source view, after
 * the base binding has done its own lookups. Unbind nulls those same fields and then lets the base
 * class clear its own. Unbind works once per binding: it clears the stored target first, so a
 * second call throws IllegalStateException.
 */
package com.ralvidor.connect.main.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvidor.connect.R;

import unnamed.ViewUtils;

public class HomeFragment_ViewBinding extends BaseHomeFragment_ViewBinding {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    // The base binding runs first, so the fields it owns are set before this subclass assigns its
    // own.
    super(target, source);

    this.target = target;

    target.mEarthWave = ViewUtils.find(source, R.id.eatr_scale_shape, "field 'mEarthWave'", ImageView.class);
    target.mEarthWave2 = ViewUtils.find(source, R.id.eatr_scale_shape2, "field 'mEarthWave2'", ImageView.class);
    target.mEarthWave3 = ViewUtils.find(source, R.id.eatr_scale_shape3, "field 'mEarthWave3'", ImageView.class);
    target.mEarthWave4 = ViewUtils.find(source, R.id.eatr_scale_shape4, "field 'mEarthWave4'", ImageView.class);
    target.mAstronaut = ViewUtils.find(source, R.id.astronaut, "field 'mAstronaut'", ImageView.class);
    target.mConnect = ViewUtils.find(source, R.id.btn_connect, "field 'mConnect'", Button.class);
    target.mServerCountryFlag = ViewUtils.find(source, R.id.server_country_flag, "field 'mServerCountryFlag'", ImageView.class);
    target.mServerCountryName = ViewUtils.find(source, R.id.current_server, "field 'mServerCountryName'", TextView.class);
    target.mServerListButton = ViewUtils.find(source, R.id.current_server_layout, "field 'mServerListButton'");
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // The target is cleared before the fields, so a repeated unbind always fails here instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEarthWave = null;
    target.mEarthWave2 = null;
    target.mEarthWave3 = null;
    target.mEarthWave4 = null;
    target.mAstronaut = null;
    target.mConnect = null;
    target.mServerCountryFlag = null;
    target.mServerCountryName = null;
    target.mServerListButton = null;

    // The base class's fields are cleared only after this subclass has cleared its own.
    super.unbind();
  }
}
