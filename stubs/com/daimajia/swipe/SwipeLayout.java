// Stand-in for daimajia's SwipeLayout library (com.daimajia.swipe), which no registry serves:
// a row whose surface slides aside to reveal the view under it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout of two children: the bottom view first, the surface view second (on top). A
 * horizontal drag to the left slides the surface by up to the bottom view's width; released past
 * half of it the layout opens (and tells its listeners), otherwise it springs back.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** The bottom view lies still under the surface. */
        LayDown
    }

    private final List<SimpleSwipeListener> listeners = new ArrayList<SimpleSwipeListener>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.LayDown;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        listeners.add(listener);
    }

    /** Slides the surface back over the bottom view. */
    public void close() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(0);
        }
    }

    private void open() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(-getBottomView().getWidth());
        for (SimpleSwipeListener listener : new ArrayList<SimpleSwipeListener>(listeners)) {
            listener.onOpen(this);
        }
    }

    private View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return getSurfaceView() != null || super.onTouchEvent(event);
    }

    /** Follows a gesture; true while it is a horizontal drag of the surface. */
    private boolean track(MotionEvent event) {
        View surface = getSurfaceView();
        if (surface == null) {
            return false;
        }
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = surface.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    float max = getBottomView().getWidth();
                    surface.setTranslationX(Math.max(-max, Math.min(0, startOffset + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (-surface.getTranslationX() > getBottomView().getWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                break;
        }
        return dragging;
    }
}
