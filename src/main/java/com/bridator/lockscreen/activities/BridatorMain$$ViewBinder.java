/*
 * Wires BridatorMain's start button. bind looks up R.id.branded_start_btn, failing at once if the
 * layout lacks it, and routes debounced clicks to onConnectInstagramTap. unbind has nothing to
 * clear because no view field is stored on the target.
 */
package com.bridator.lockscreen.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bridator.lockscreen.R;

// Generated code from Butter Knife. Do not modify!
public class BridatorMain$$ViewBinder<T extends BridatorMain> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.branded_start_btn, "method 'onConnectInstagramTap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onConnectInstagramTap();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
