/*
 * Extends a floating action button so it can be dragged. onTouch stores the finger and view
 * offsets on ACTION_DOWN, moves and clamps the view on ACTION_MOVE, and on ACTION_UP decides
 * between a click and the end of a drag. Margins come from the params given to
 * setCoordinatorLayout.
 */
package com.valneza.enjaycrm.callsync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Dial button that the user can drag anywhere inside its parent; a touch that barely moves is a
 * plain click. The button stays inside the parent, keeping the margins of the layout params set
 * with setCoordinatorLayout.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    /**
     * Moves shorter than this, in pixels, still count as a click.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;

    private float downRawX, downRawY;
    /**
     * Offset from the finger to the view's corner, kept so the view does not jump under the
     * finger. Example: view x 100 and raw x 340 give dX -240; when the finger reaches 400, newX is
     * 160.
     */
    private float dX, dY;
    private CoordinatorLayout.LayoutParams coordinatorLayoutParams;

    public MovableFloatingActionButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    /**
     * The button's params inside its CoordinatorLayout; their margins bound the drag.
     */
    public void setCoordinatorLayout(CoordinatorLayout.LayoutParams layoutParams) {
        this.coordinatorLayoutParams = layoutParams;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = motionEvent.getRawX();
            downRawY = motionEvent.getRawY();
            dX = view.getX() - downRawX;
            dY = view.getY() - downRawY;
            // Returning true on ACTION_DOWN keeps this listener receiving the MOVE and UP events
            // that follow.
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            View parent = (View) view.getParent();
            if (parent == null) {
                return true;
            }
            // With no params set, every margin is 0 and the limits are the parent's edges.
            int leftMargin = coordinatorLayoutParams != null ? coordinatorLayoutParams.leftMargin : 0;
            int topMargin = coordinatorLayoutParams != null ? coordinatorLayoutParams.topMargin : 0;
            int rightMargin = coordinatorLayoutParams != null ? coordinatorLayoutParams.rightMargin : 0;
            int bottomMargin = coordinatorLayoutParams != null ? coordinatorLayoutParams.bottomMargin : 0;

            float newX = motionEvent.getRawX() + dX;
            newX = Math.max(leftMargin, newX);
            // Example: parent width 1080, view width 168 and right margin 16 cap x at 896.
            newX = Math.min(parent.getWidth() - view.getWidth() - rightMargin, newX);

            float newY = motionEvent.getRawY() + dY;
            newY = Math.max(topMargin, newY);
            newY = Math.min(parent.getHeight() - view.getHeight() - bottomMargin, newY);

            // A zero-length animation places the view at once on each move event.
            view.animate().x(newX).y(newY).setDuration(0).start();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            float upDX = motionEvent.getRawX() - downRawX;
            float upDY = motionEvent.getRawY() - downRawY;
            // The total movement from the down point must stay under 10 pixels on both axes; a
            // longer move is treated as a drag and does not click.
            if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                return performClick();
            }
            return true;
        }
        // Any other action, for example ACTION_CANCEL, goes to the button's normal touch handling.
        return super.onTouchEvent(motionEvent);
    }
}
