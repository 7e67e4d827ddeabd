/*
 * Looks up the views of a fragment's layout by id, stores them in the fragment's fields and
 * attaches click handlers to three of them. unbind undoes all of this. The constructor fails at
 * once if any id is missing from the source view or has the wrong type. It keeps the three
 * clickable views in its own fields so that unbind can detach their listeners later. unbind may
 * run only once after construction, and a second call throws.
 */
package com.valneza.enjaycrm.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valneza.enjaycrm.activity.R;
import com.mikepenz.iconics.view.IconicsTextView;

public class ModuleListFragment_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, so it also marks whether the bindings are still live.
     */
    private ModuleListFragment target;
    /**
     * Keeps the sort-order switcher so unbind can remove its listener; the next two fields do the
     * same for the filter and sort-by views.
     */
    private View view7f0a098c;
    private View view7f0a087a;
    private View view7f0a0884;

    public ModuleListFragment_ViewBinding(final ModuleListFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class; the quoted text names the field in that error.
        target.relMain = Utils.findRequiredViewAsType(source, R.id.relMain, "field 'relMain'", RelativeLayout.class);
        target.ADinfo = Utils.findRequiredViewAsType(source, R.id.ADinfo, "field 'ADinfo'", TextView.class);
        target.txt_close = Utils.findRequiredViewAsType(source, R.id.txt_close, "field 'txt_close'", IconicsTextView.class);
        target.advance_search_hint = Utils.findRequiredViewAsType(source, R.id.advance_search_hint, "field 'advance_search_hint'", LinearLayout.class);
        View view;
        // The view is fetched and cast in separate steps so that one reference can be stored in
        // the fragment, kept for unbind and given a listener.
        view = Utils.findRequiredView(source, R.id.vs_sort_order, "field 'vs_sort_order' and method 'onClickSortOrder'");
        target.vs_sort_order = Utils.castView(view, R.id.vs_sort_order, "field 'vs_sort_order'", ViewSwitcher.class);
        this.view7f0a098c = view;
        // DebouncingOnClickListener ignores further clicks that arrive before the previous click
        // has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                // castParam casts the clicked view to ViewSwitcher and throws, naming
                // onClickSortOrder, if it is not one.
                target.onClickSortOrder(Utils.castParam(p0, "doClick", 0, "onClickSortOrder", 0, ViewSwitcher.class));
            }
        });
        target.rl_desc = Utils.findRequiredViewAsType(source, R.id.rl_desc, "field 'rl_desc'", RelativeLayout.class);
        target.rl_asc = Utils.findRequiredViewAsType(source, R.id.rl_asc, "field 'rl_asc'", RelativeLayout.class);
        target.fl_empty = Utils.findRequiredViewAsType(source, R.id.fl_empty, "field 'fl_empty'", FrameLayout.class);
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'filterClicks'");
        target.tv_filter = Utils.castView(view, R.id.tv_filter, "field 'tv_filter'", TextView.class);
        this.view7f0a087a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.filterClicks(Utils.castParam(p0, "doClick", 0, "filterClicks", 0, TextView.class));
            }
        });
        // Uses the same handler as tv_filter, so filterClicks receives whichever of the two
        // TextViews was clicked.
        view=Utils.findRequiredView(source, R.id.tv_sort_by, "field 'tv_sort_by' and method 'filterClicks'");
        target.tv_sort_by = Utils.castView(view, R.id.tv_sort_by, "field 'tv_sort_by'", TextView.class);
        this.view7f0a0884 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.filterClicks(Utils.castParam(p0, "doClick", 0, "filterClicks", 0, TextView.class));
            }
        });

        target.linear_filter = Utils.findRequiredViewAsType(source, R.id.linear_filter, "field 'linear_filter'", LinearLayout.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
        target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
        target.listview_modules = Utils.findRequiredViewAsType(source, R.id.listview_modules, "field 'listview_modules'", ListView.class);
        target.SetListView = Utils.findRequiredViewAsType(source, R.id.SetListView, "field 'SetListView'", ImageView.class);
        target.txt_automation_timer = Utils.findRequiredViewAsType(source, R.id.txt_automation_timer, "field 'txt_automation_timer'", TextView.class);
    }

    public void unbind() {
        ModuleListFragment target = this.target;
        // The constructor sets target and only this method clears it, so a null here means unbind
        // has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.relMain = null;
        target.ADinfo = null;
        target.txt_close = null;
        target.advance_search_hint = null;
        target.vs_sort_order = null;
        target.rl_desc = null;
        target.rl_asc = null;
        target.fl_empty = null;
        target.swipe_refresh_layout = null;
        target.tv_filter = null;
        target.tv_sort_by = null;
        target.linear_filter = null;
        target.tvCount = null;
        target.tv_empty = null;
        target.listview_modules = null;
        target.SetListView = null;
        target.txt_automation_timer = null;
        // The anonymous listeners hold a reference to the fragment, so they are detached from the
        // views before the references are dropped.
        this.view7f0a098c.setOnClickListener(null);
        this.view7f0a098c = null;
        this.view7f0a087a.setOnClickListener(null);
        this.view7f0a087a = null;
        this.view7f0a0884.setOnClickListener(null);
        this.view7f0a0884 = null;
    }
}
