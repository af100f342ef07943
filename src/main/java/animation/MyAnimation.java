/*
 * Starts view animations through two static helpers and keeps the latest scale or alpha animation
 * in a static field, so stop can cancel it. setAnimation grows a view from nothing to 1.4 times
 * its size about its centre over one second. setFriendsNoticeAnimation runs a looping fade-in.
 */
package animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class MyAnimation {
    private static Animation anim;

    public static void setAnimation(View v) {
        anim = new ScaleAnimation(0f, 1.4f, 0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        v.startAnimation(anim);
    }

    public static void setFriendsNoticeAnimation(View v) {

        AnimationSet as = new AnimationSet(false);
        as.setRepeatMode(AnimationSet.RESTART);
        // The translate goes from 0 to 0, so the view does not move.
        Animation move = new TranslateAnimation(0f, 0f, 0f, 0f);
        move.setInterpolator(new Interpolator() {
            // Interpolation is input divided by d, capped at 1. Input 0.2 gives 0.45, and with the
            // 1800 ms duration the cap is reached at 800 ms.
            float d = 0.44444445f;

            @Override
            public float getInterpolation(float input) {
                float f = input / d;
                return f < 1.0f ? f : 1.0f;
            }
        });
        move.setRepeatCount(TranslateAnimation.INFINITE);
        move.setDuration(1800);

        anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setRepeatCount(AlphaAnimation.INFINITE);
        anim.setDuration(1000);
        anim.setStartOffset(800);

        as.addAnimation(move);
        as.addAnimation(anim);
        v.startAnimation(as);
    }

    /**
     * Cancels only anim, not the set or the translate inside it.
     */
    public static void stop() {
        if (anim != null) {
            anim.cancel();
        }
    }
}
