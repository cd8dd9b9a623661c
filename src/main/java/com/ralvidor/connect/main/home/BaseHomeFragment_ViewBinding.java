/*
 * Wires the two clickable views of BaseHomeFragment. The server layout calls selectServer and the
 * connect button calls uncheckedConnect, each through a DebouncedClickListener. The view
 * references are kept so that unbind can remove both listeners, after which clicks no longer reach
 * the fragment.
 */
package com.ralvidor.connect.main.home;

import android.view.View;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.BindingUtils;
import unnamed.DebouncedClickListener;

public class BaseHomeFragment_ViewBinding implements Unbinder {
  private BaseHomeFragment target;

  private View serverLayout;
  private View connectButton;

  public BaseHomeFragment_ViewBinding(final BaseHomeFragment target, View root) {
    this.target = target;

    serverLayout = BindingUtils.findRequiredView(root, R.id.current_server_layout, "method 'selectServer'");
    serverLayout.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectServer();
      }
    });
    connectButton = BindingUtils.findRequiredView(root, R.id.btn_connect, "method 'uncheckedConnect'");
    connectButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View p0) {
        target.uncheckedConnect();
      }
    });
  }

  @Override
  public void unbind() {
    // Target is cleared first, so a second call throws before it touches the views, which are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    serverLayout.setOnClickListener(null);
    serverLayout = null;
    connectButton.setOnClickListener(null);
    connectButton = null;
  }
}
