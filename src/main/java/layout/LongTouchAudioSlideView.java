/*
 * A FrameLayout that, while a finger stays down on it, paints a band filling left to right beneath
 * its children. onTouchEvent sets mIsTouchDown and mLongPressStart on ACTION_DOWN and clears the
 * flag on UP or CANCEL. dispatchDraw reads both values on every frame and keeps scheduling frames
 * with postInvalidateOnAnimation. Nothing is painted until the system long-press timeout has
 * passed. The band then grows across the width over MAX_LONG_PRESS_TIME milliseconds and stops by
 * itself at the end.
 */
package layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.touchyo.R;

/**
 * Description：所有动画的控制
 */
public class LongTouchAudioSlideView extends FrameLayout {

    /**
     * ------ 长按 -------
     */

    private static final long MAX_LONG_PRESS_TIME = 10000;//你就不断长按吧……

    private int mLongPressTime;//系统默认的长按时间
    private long mLongPressStart;//开始长按的时刻

    private boolean mIsTouchDown;//是否是长按状态
    /**
     * Attribute colors default to 0, fully transparent, when the layout does not set them.
     */
    private int mNormalColor;
    private int mSlideColor;

    private Matrix mMatrix;
    private Paint mPaint;

    private Bitmap mShaderBitmap;
    private BitmapShader mShader;

    public LongTouchAudioSlideView(Context context) {
        this(context, null);
    }

    public LongTouchAudioSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongTouchAudioSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.long_click_slide);
        mNormalColor = a.getColor(R.styleable.long_click_slide_longClickNormalColor, 0);
        mSlideColor = a.getColor(R.styleable.long_click_slide_longClickSlideColor, 0);
        a.recycle();

        init();
    }

    private void init() {
        mMatrix = new Matrix();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Row-major 2x2 pixels make the left column mSlideColor and the right column mNormalColor.
        // CLAMP extends them outward, so everything left of the boundary is slide color and
        // everything right of it is normal color.
        mShaderBitmap = Bitmap.createBitmap(new int[]{mSlideColor, mNormalColor, mSlideColor, mNormalColor}, 2, 2, Bitmap.Config.ARGB_8888);
        mShader = new BitmapShader(mShaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mLongPressTime = ViewConfiguration.getLongPressTimeout();
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);



        switch (action) {
            // Later events of this gesture arrive only if super.onTouchEvent consumed ACTION_DOWN,
            // as when the view is clickable.
            case MotionEvent.ACTION_DOWN:
                Log.e("", "-------------------> 父 View  ACTION_UP ");
                mIsTouchDown = true;
                mLongPressStart = System.currentTimeMillis();
                ViewCompat.postInvalidateOnAnimation(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: // a parent took the gesture: the press ends too
                Log.e("", "-------------------> 父 View  ACTION_UP ");
                mIsTouchDown = false;
                break;
            default:
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (mIsTouchDown) {
            long pressTime = System.currentTimeMillis() - mLongPressStart;
            if (pressTime < mLongPressTime) {
                // During the timeout nothing extra is drawn, but frames keep coming so the band
                // starts on time.
                ViewCompat.postInvalidateOnAnimation(this);
                super.dispatchDraw(canvas);
                return;
            }

            //end
            if (pressTime - mLongPressTime > MAX_LONG_PRESS_TIME) {
                mIsTouchDown = false;

                mMatrix.reset();

                ViewCompat.postInvalidateOnAnimation(this);
                super.dispatchDraw(canvas);
                return;
            }

            // With a 500 ms timeout and a width of 1000, a 5500 ms press gives dx = 5000 / 10000 *
            // 1000 = 500, so the left half is slide color.
            float dx = (pressTime - mLongPressTime) / (float) MAX_LONG_PRESS_TIME * getWidth();
            mMatrix.reset();
            mMatrix.postTranslate(dx, 0);
            mShader.setLocalMatrix(mMatrix);
            mPaint.setShader(mShader);
            // Drawn before super.dispatchDraw, so the children paint over the band.
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

            ViewCompat.postInvalidateOnAnimation(this);
        }

        super.dispatchDraw(canvas);
    }
}
