/*
 * Shows and hides the soft keyboard and sets a window's soft input mode, all through static state.
 * setIMEContext must run first, since every other path uses the stored context or the main-thread
 * handler it creates. A mode restore can be deferred by 500 ms. Pending restores are kept per
 * window, and any direct mode change on that window cancels them, so the latest request wins.
 */
package utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IMEController {

    private static Context sContext;
    private static Handler sHandler;
    /**
     * The last mode applied by setKeyboardMode on any window; it is not tracked per window.
     */
    private static KeyboardMode sInputMode = KeyboardMode.ADJUST_RESIZE;
    private static List<DeferredKeyboardMode> mPenddingKeyboardModes =
            new ArrayList<DeferredKeyboardMode>(1);

    public static void setIMEContext(Context context) {
        sContext = context;
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void showIME(View forView) {
        InputMethodManager inputMgr = (InputMethodManager) sContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(forView, 0);
    }

    public static void hideIME(View forView) {
        hideIME(forView, null);
    }

    /**
     * Hides the input method, and runs a callback when hidden.
     *
     * @param forView  用哪个view才显示/隐藏输入法。
     * @param callback 输入法隐藏后的回调
     */
    public static void hideIME(View forView, Runnable callback) {
        if (forView != null) {
            ResultReceiver resultReceiver = null;
            if (callback != null) {
                // The callback runs either when the input method reports back or after 500 ms,
                // whichever comes first. OneShotRunnable keeps it to a single run, and the
                // receiver also removes the pending timeout.
                final Runnable cb = new OneShotRunnable(callback);
                resultReceiver = new ResultReceiver(sHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        sHandler.removeCallbacks(cb);
                        cb.run();
                    }
                };
                sHandler.postDelayed(cb, 500);
            }

            IBinder windowToken = forView.getWindowToken();
            // With no window token, for example for a detached view, no hide is requested, but the
            // timeout still runs the callback after 500 ms.
            if (windowToken != null) {
                InputMethodManager imm = (InputMethodManager) sContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(windowToken, 0, resultReceiver);
            }
        }
    }

    public enum KeyboardMode {
        ADJUST_RESIZE(), ADJUST_NOTHING(), ADJUST_PAN()
    }

    public static boolean setKeyboardMode(Window window, KeyboardMode mode) {
        // Cancelling pending restores first stops a deferred call from later overwriting the mode
        // set here.
        removePenddingKeyboardMode(window);
        if (mode == KeyboardMode.ADJUST_RESIZE) {
            // Setting one replaces the whole mode, which clears any state bits.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else if (mode == KeyboardMode.ADJUST_PAN) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else if (mode == KeyboardMode.ADJUST_NOTHING) {

            assert Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
            // Below API 11 the mode is left unchanged, false is returned, and sInputMode keeps its
            // old value.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return false;
            }

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        }
        sInputMode = mode;
        return true;
    }

    /**
     * Picks the mode that stops the window from resizing: pan before API 11, and nothing from API
     * 11 on.
     */
    public static boolean setUnresizingKeyboardMode(Window window) {
        return setKeyboardMode(window,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? KeyboardMode.ADJUST_PAN :
                        KeyboardMode.ADJUST_NOTHING);
    }

    public static KeyboardMode getKeyboardMode() {
        return sInputMode;
    }

    public static void restoreToStateDeferred(Window window, KeyboardMode state) {
        removePenddingKeyboardMode(window);
        DeferredKeyboardMode deferred = new DeferredKeyboardMode(window, state);
        addPenddingKeyboardMode(deferred);
        // When the deferred entry runs, setKeyboardMode removes it from the pending list, because
        // it matches the same window.
        sHandler.postDelayed(deferred, 500);
    }

    /**
     * 特殊情况下回复window的软键盘状态
     */
    private static synchronized void addPenddingKeyboardMode(DeferredKeyboardMode keyboardMode) {
        mPenddingKeyboardModes.add(keyboardMode);
    }

    /**
     * 特殊情况下回复window的软键盘状态
     */
    private static synchronized void removePenddingKeyboardMode(Window window) {
        // Drops every pending entry for this window and cancels its handler post; entries for
        // other windows stay.
        Iterator<DeferredKeyboardMode> i = mPenddingKeyboardModes.iterator();
        while (i.hasNext()) {
            DeferredKeyboardMode deferred = i.next();
            if (deferred.mWindow == window) {
                sHandler.removeCallbacks(deferred);
                i.remove();
            }
        }
    }

    private static class DeferredKeyboardMode implements Runnable {

        public KeyboardMode mMode;
        public Window mWindow;

        public DeferredKeyboardMode(Window window, KeyboardMode mode) {
            mWindow = window;
            mMode = mode;
        }

        @Override
        public void run() {
            setKeyboardMode(mWindow, mMode);
        }

    }

    private static class OneShotRunnable implements Runnable {

        private final Runnable mRunnable;
        /**
         * Set only after a run completes, so if the wrapped runnable throws, a later call runs it
         * again.
         */
        private boolean mDead;

        OneShotRunnable(Runnable runnable) {
            mRunnable = runnable;

        }

        @Override
        public void run() {
            if (!mDead) {
                mRunnable.run();
                mDead = true;
            }
        }
    }

}
