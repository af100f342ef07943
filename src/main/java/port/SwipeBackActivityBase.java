package port;

import com.touchyo.SwipeBackLayout;

/**
 * Implemented by activities that can be closed by swiping through a SwipeBackLayout.
 */
public interface SwipeBackActivityBase {

    /**
     * @return the SwipeBackLayout associated with this activity.
     */
     SwipeBackLayout getSwipeBackLayout();

     void setSwipeBackEnable(boolean enable);

    /**
     * Scroll out contentView and finish the activity
     */
    void scrollToFinishActivity();

}
