/*
 * ButterKnife binding that fills the four view fields of RecentlyViewedFragment from the inflated
 * root and clears them again. The constructor looks up each id with findRequiredViewAsType, which
 * fails if a view is missing or has a different type. unbind nulls the fields and its own target.
 */
package com.valneza.enjaycrm.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valneza.enjaycrm.activity.R;

public class RecentlyViewedFragment_ViewBinding implements Unbinder {
  private RecentlyViewedFragment target;

  public RecentlyViewedFragment_ViewBinding(RecentlyViewedFragment target, View source) {
    this.target = target;

    target.listview_modules = Utils.findRequiredViewAsType(source, R.id.listview_modules, "field 'listview_modules'", ListView.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
    target.fl_empty = Utils.findRequiredViewAsType(source, R.id.fl_empty, "field 'fl_empty'", FrameLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    RecentlyViewedFragment target = this.target;
    // The target is cleared before the fields, so a second unbind is caught and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview_modules = null;
    target.tv_empty = null;
    target.fl_empty = null;
    target.swipeRefreshLayout = null;
  }
}
