/*
 * Separates single from double clicks: each click posts onSingleClick 300 ms later, and a second
 * click on the same view within that window cancels it and calls onDoubleClick.
 */
package click;

import android.view.View;

public abstract class MyOnClickLisyener implements View.OnClickListener {
    private long lastClickTime = 0;
    private View targetView;
    private static final String TAG = "MyOnClickLisyener";
    private static final long DOUBLE_CLICK_TIME_INTERVAL = 300;
    private Runnable delayedClick = new Runnable() {
        @Override
        public void run() {
            onSingleClick(targetView);
        }
    };

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (targetView != null) {
            targetView.removeCallbacks(delayedClick);
        }
        v.removeCallbacks(delayedClick);

        // Clicks at 0 and 200 ms on one view give one double click; a third at 350 ms is also a
        // double, because lastClickTime is now 200.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_INTERVAL && v == targetView) {
            onDoubleClick(v);
        } else {
            v.postDelayed(delayedClick, DOUBLE_CLICK_TIME_INTERVAL);
        }

        targetView = v;
        lastClickTime = clickTime;
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
