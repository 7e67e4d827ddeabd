// Stand-in for com.daimajia.swipe:library (not served here), written from the app's calls.
// A row that holds a bottom view (its first child, the actions) under a surface view (its last
// child). Dragging the surface sideways reveals the bottom view; let go past half of it and the row
// opens, otherwise it closes. The bottom view sits at the right unless its layout_gravity is
// left/start, and the surface moves away from it. Once open, a drag further away is not taken, so
// the bottom view's own content may scroll sideways; closing scrolls it back to its start.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;
    private boolean dragging;
    private boolean closedWhileStarting;
    private boolean startedOpening;
    private float downX, downY, startOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isOpen() {
        return open;
    }

    /** How far the surface moves to open: the bottom view's width, towards the side away from it. */
    private int openOffset() {
        View bottom = getBottomView();
        if (bottom == null) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity;
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT ? bottom.getWidth() : -bottom.getWidth();
    }

    private void moveSurface(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(offset);
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onUpdate(this, (int) offset, 0);
        }
    }

    public void open() {
        open(true);
    }

    private void open(boolean notifyStart) {
        dragging = false;
        if (!open) {
            closedWhileStarting = false;
            if (notifyStart) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onStartOpen(this);
                }
            }
            // A listener may refuse the open by calling close() from onStartOpen.
            if (closedWhileStarting) {
                return;
            }
        }
        moveSurface(openOffset());
        if (!open) {
            open = true;
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onOpen(this);
            }
        }
    }

    public void close() {
        close(true);
    }

    private void close(boolean notifyStart) {
        dragging = false;
        closedWhileStarting = true;
        View surface = getSurfaceView();
        boolean moved = surface != null && surface.getTranslationX() != 0;
        if (!open && !moved) {
            return;
        }
        if (open && notifyStart) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onStartClose(this);
            }
        }
        moveSurface(0);
        View bottom = getBottomView();
        if (bottom != null) {
            bottom.scrollTo(0, 0);
        }
        if (open) {
            open = false;
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onClose(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfSideways(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfSideways(ev)) {
                    int full = openOffset();
                    float offset = startOffset + ev.getX() - downX;
                    offset = full < 0 ? Math.max(full, Math.min(0, offset)) : Math.min(full, Math.max(0, offset));
                    moveSurface(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    for (SwipeListener listener : new ArrayList<>(listeners)) {
                        listener.onHandRelease(this, 0, 0);
                    }
                    View surface = getSurfaceView();
                    // The drag already told the listeners it started opening or closing.
                    if (surface != null && Math.abs(surface.getTranslationX()) * 2 > Math.abs(openOffset())) {
                        open(!startedOpening);
                    } else {
                        close(startedOpening);
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        View surface = getSurfaceView();
        startOffset = surface == null ? 0 : surface.getTranslationX();
        dragging = false;
    }

    private boolean startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (dragging || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return dragging;
        }
        // Moving the surface away from the bottom view starts an open, back towards it a close.
        boolean opening = (openOffset() < 0) == (dx < 0);
        // Once open, a move further away is left to the bottom view (its actions may scroll sideways).
        if (opening && open) {
            return false;
        }
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        startedOpening = opening && !open;
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (opening && !open) {
                listener.onStartOpen(this);
            } else if (!opening && open) {
                listener.onStartClose(this);
            }
        }
        return dragging;
    }
}
