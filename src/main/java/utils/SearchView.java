/*
 * Draws the message_head_twinkle image at a pulsing size. A background thread wakes once a second,
 * steps the scale with logc and requests a redraw. onDraw then decodes and scales the image to
 * that step. The thread keeps running only while the thread field still points at it, so detaching
 * stops it and a later attach starts a new one.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.touchyo.R;

public class SearchView extends View implements Runnable {
    private Bitmap bitmap = null;
    private int x = 0;
    private int y = 0;
    private float scale = 1;
    private Context context;
    /** The pulse thread; it runs until the view leaves its window. */
    private volatile Thread thread;

    public SearchView(Context context) {
        super(context);
        thread = new Thread(this);
        thread.start();
        this.context = context;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after leaving its window gets a new pulse thread.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // interrupt wakes the sleep, and clearing the field ends both loops in run, at the latest
        // after one more sleep.
        thread.interrupt();
        thread = null;
    }

    protected void onDraw(Canvas canvas) {
        // The image is decoded again on every draw, and the scale set by logc decides the drawn
        // size.
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.message_head_twinkle);

        x = Math.round(bitmap.getWidth() * scale); // 新宽度
        y = Math.round(bitmap.getHeight() * scale); // 新高度
        bitmap = Bitmap.createScaledBitmap(bitmap, x, y, false);
        // Drawn with its top-left corner at half the scaled width and height, so smaller steps
        // also move the image up and left.
        canvas.drawBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, null);

        super.onDraw(canvas);
    }

    /**
     * Direction flags: small shrinks the scale and big grows it, and only one of them is true
     * between calls.
     */
    boolean small = true;
    boolean big = false;

    public void logc() {
        if (small) {
            scale -= 0.1;
            // In the call where scale falls below 0.6, the big block below also runs and adds the
            // 0.1 back at once. Going up, the flip after passing 1 only starts shrinking on the
            // next call.
            if (scale < 0.6) {
                small = false;
                big = true;
            }
        }

        if (big) {
            scale += 0.1;
            if (scale > 1) {
                big = false;
                small = true;
            }
        }
    }

    public void run() {
        while (Thread.currentThread() == thread) {
            try {
                while (Thread.currentThread() == thread) {
                    Thread.sleep(1000);// 延时 1秒
                    logc();
                    postInvalidate();// 重绘
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
