// Stand-in for com.daimajia.swipe:library (not served here), written from the app's calls.
// A list adapter whose rows are SwipeLayouts: the subclass makes a row (generateView), binds it
// (fillValues) and names the SwipeLayout's id; mItemManger keeps which rows are open, so a
// recycled row shows the state of the position it now holds, and can close them all.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    // Public: the app reads it from a helper class beside its adapter, not only from subclasses.
    public final ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        mItemManger.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? generateView(position, parent) : convertView;
        SwipeLayout swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout != null) {
            mItemManger.bind(swipeLayout, position);
        }
        fillValues(position, view);
        return view;
    }

    /** The open/close bookkeeping of the adapter's rows, by position. */
    public static class ItemManager {
        private Attributes.Mode mode = Attributes.Mode.Multiple;
        private final Set<Integer> openPositions = new HashSet<>();
        private final Map<SwipeLayout, Integer> positions = new HashMap<>();

        void bind(SwipeLayout layout, int position) {
            if (!positions.containsKey(layout)) {
                layout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout l) {
                    }

                    @Override
                    public void onOpen(SwipeLayout l) {
                        Integer opened = positions.get(l);
                        if (mode == Attributes.Mode.Single) {
                            closeAllExcept(l);
                        }
                        openPositions.add(opened);
                    }

                    @Override
                    public void onStartClose(SwipeLayout l) {
                    }

                    @Override
                    public void onClose(SwipeLayout l) {
                        openPositions.remove(positions.get(l));
                    }

                    @Override
                    public void onUpdate(SwipeLayout l, int leftOffset, int topOffset) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout l, float xvel, float yvel) {
                    }
                });
            }
            positions.put(layout, position);
            // A recycled row takes the state of its new position.
            boolean wasOpen = openPositions.contains(position);
            if (wasOpen && !layout.isOpen()) {
                layout.open();
            } else if (!wasOpen) {
                layout.close();
            }
        }

        private void closeAllExcept(SwipeLayout keep) {
            openPositions.clear();
            for (SwipeLayout layout : positions.keySet()) {
                if (layout != keep) {
                    layout.close();
                }
            }
        }

        public void closeAllItems() {
            closeAllExcept(null);
        }
    }
}
