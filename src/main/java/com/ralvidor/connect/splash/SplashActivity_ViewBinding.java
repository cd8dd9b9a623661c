/*
 * Looks up the view with id R.id.video in the given source view, checks it is a MutedVideoView and
 * stores it in the target's mVideoView field; unbind later clears that field and the held target.
 */
package com.ralvidor.connect.splash;

import android.view.View;

import butterknife.Unbinder;

import com.ralvidor.connect.R;
import com.ralvidor.connect.custom.MutedVideoView;

import unnamed.ViewBindingUtils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mVideoView = ViewBindingUtils.findRequiredViewAsType(source, R.id.video, "field 'mVideoView'", MutedVideoView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Unbinding twice finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
  }
}
