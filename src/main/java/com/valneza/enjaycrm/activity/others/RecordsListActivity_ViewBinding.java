/*
 * Binds RecordsListActivity's view fields to the views with matching ids under a root view, and
 * wires three of them to click handlers on the activity. Construction looks up every field in turn
 * and fails on the first id that is missing or has the wrong type. unbind later nulls those fields
 * and detaches the listeners it registered. A binding must be unbound at most once.
 */
package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valneza.enjaycrm.activity.R;
import com.mikepenz.iconics.view.IconicsTextView;

public class RecordsListActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private RecordsListActivity target;

  /**
   * The three click views are kept so unbind can remove the listeners this class attached, without
   * looking the views up again.
   */
  private View sortOrderClickView;

  private View filterClickView;

  private View sortByClickView;

  @UiThread
  public RecordsListActivity_ViewBinding(RecordsListActivity target) {
    // Uses the activity's decor view as the search root, so every id below must exist somewhere in
    // the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordsListActivity_ViewBinding(final RecordsListActivity target, View source) {
    this.target = target;

    View view;
    target.ADinfo = Utils.findRequiredViewAsType(source, R.id.ADinfo, "field 'ADinfo'", TextView.class);
    target.relMain = Utils.findRequiredViewAsType(source, R.id.relMain, "field 'relMain'", RelativeLayout.class);
    target.txt_close = Utils.findRequiredViewAsType(source, R.id.txt_close, "field 'txt_close'", IconicsTextView.class);
    target.advance_search_hint = Utils.findRequiredViewAsType(source, R.id.advance_search_hint, "field 'advance_search_hint'", LinearLayout.class);
    target.fl_empty = Utils.findRequiredViewAsType(source, R.id.fl_empty, "field 'fl_empty'", FrameLayout.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.listview_modules = Utils.findRequiredViewAsType(source, R.id.listview_modules, "field 'listview_modules'", ListView.class);
    // This lookup's description names both the field and the handler, so a failure message shows
    // that the click binding depends on this id too.
    view = Utils.findRequiredView(source, R.id.vs_sort_order, "field 'vs_sort_order' and method 'onClickSortOrder'");
    target.vs_sort_order = Utils.castView(view, R.id.vs_sort_order, "field 'vs_sort_order'", ViewSwitcher.class);
    sortOrderClickView = view;
    // DebouncingOnClickListener drops a click that arrives while another debounced click is still
    // pending within the same frame. This stops a double tap from firing the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam converts the clicked view to the handler's declared parameter type, here
        // ViewSwitcher, before calling the activity.
        target.onClickSortOrder(Utils.castParam(p0, "doClick", 0, "onClickSortOrder", 0, ViewSwitcher.class));
      }
    });
    target.rl_desc = Utils.findRequiredViewAsType(source, R.id.rl_desc, "field 'rl_desc'", RelativeLayout.class);
    target.rl_asc = Utils.findRequiredViewAsType(source, R.id.rl_asc, "field 'rl_asc'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'filterClicks'");
    target.tv_filter = Utils.castView(view, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    filterClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterClicks(Utils.castParam(p0, "doClick", 0, "filterClicks", 0, TextView.class));
      }
    });
    // tv_sort_by is routed to the same filterClicks handler as tv_filter. The handler receives the
    // clicked TextView and must tell the two apart by that view.
    view = Utils.findRequiredView(source, R.id.tv_sort_by, "field 'tv_sort_by' and method 'filterClicks'");
    target.tv_sort_by = Utils.castView(view, R.id.tv_sort_by, "field 'tv_sort_by'", TextView.class);
    sortByClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterClicks(Utils.castParam(p0, "doClick", 0, "filterClicks", 0, TextView.class));
      }
    });
    target.view_line = Utils.findRequiredView(source, R.id.view_line, "field 'view_line'");
    target.linear_filter = Utils.findRequiredViewAsType(source, R.id.linear_filter, "field 'linear_filter'", LinearLayout.class);
    target.SetListView = Utils.findRequiredViewAsType(source, R.id.SetListView, "field 'SetListView'", ImageView.class);
    target.rl_filter = Utils.findRequiredViewAsType(source, R.id.rl_filter, "field 'rl_filter'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordsListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ADinfo = null;
    target.relMain = null;
    target.txt_close = null;
    target.advance_search_hint = null;
    target.fl_empty = null;
    target.tv_empty = null;
    target.swipe_refresh_layout = null;
    target.listview_modules = null;
    target.vs_sort_order = null;
    target.rl_desc = null;
    target.rl_asc = null;
    target.tv_filter = null;
    target.tv_sort_by = null;
    target.view_line = null;
    target.linear_filter = null;
    target.SetListView = null;
    target.rl_filter = null;

    // Listeners are cleared on the kept views, not on the target fields, because those fields were
    // just set to null.
    sortOrderClickView.setOnClickListener(null);
    sortOrderClickView = null;
    filterClickView.setOnClickListener(null);
    filterClickView = null;
    sortByClickView.setOnClickListener(null);
    sortByClickView = null;
  }
}
