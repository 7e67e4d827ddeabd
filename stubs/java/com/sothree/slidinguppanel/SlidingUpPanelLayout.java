// Stand-in for com.sothree.slidinguppanel:library 3.4.0 (its release needs the android.support
// classes, which cannot inflate under AndroidX here), written from the app's calls.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout of two children: the main content (first child) and a panel (second child) that sits
 * collapsed at the bottom, showing its top strip of panel height, or expanded over the whole
 * layout. A tap on the collapsed panel expands it and a tap on the expanded one collapses it;
 * setPanelState does the same from code. Listeners hear every change of state, and the fade
 * listener hears taps on the main content while the panel is expanded.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /** Height of the collapsed panel's visible strip, as the library's default (68dp). */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;
    private View.OnClickListener fadeOnClickListener;
    private int panelHeight;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    public void setFadeOnClickListener(View.OnClickListener listener) {
        fadeOnClickListener = listener;
        wireChildren();
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        View panel = getPanel();
        float offset = newState == PanelState.EXPANDED ? 1f : newState == PanelState.ANCHORED ? 0.5f : 0f;
        if (panel != null) {
            panel.setVisibility(newState == PanelState.HIDDEN ? View.GONE : View.VISIBLE);
        }
        requestLayout();
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, offset);
            listener.onPanelStateChanged(panel, previous, newState);
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wireChildren();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        wireChildren();
    }

    private void wireChildren() {
        View panel = getPanel();
        if (panel != null) {
            panel.setOnClickListener(v -> setPanelState(state == PanelState.EXPANDED || state == PanelState.ANCHORED
                    ? PanelState.COLLAPSED : PanelState.EXPANDED));
        }
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(v -> {
                if (fadeOnClickListener != null && (state == PanelState.EXPANDED || state == PanelState.ANCHORED)) {
                    fadeOnClickListener.onClick(v);
                }
            });
        }
    }

    private int panelTop(int height) {
        switch (state) {
            case EXPANDED:
                return 0;
            case ANCHORED:
                return height / 2;
            case HIDDEN:
                return height;
            default:
                return Math.max(0, height - panelHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View main = getChildCount() > 0 ? getChildAt(0) : null;
        if (main != null) {
            main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - panelTop(height), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        View main = getChildCount() > 0 ? getChildAt(0) : null;
        if (main != null) {
            main.layout(0, 0, width, main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int top = panelTop(height);
            panel.layout(0, top, width, height);
        }
    }
}
