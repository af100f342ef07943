/*
 * Turns an image file into a round avatar bitmap: the decoded source's centre square is drawn
 * through a circular mask onto a new transparent ARGB bitmap, and the source is then recycled.
 */
package head;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;

import utils.ImageUtils;

public class Util {

    /**
     * Decodes the image file and cuts its centre square to a circle on a transparent ground.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap toRoundBitmap(Context context, String filePath) {
        Bitmap source = ImageUtils.setHeadPic(new File(filePath));
        if (source == null) {
            return null;
        }
        // The square's side is the shorter edge; for a 60 x 40 photo, size is 40, left is 10 and
        // top is 0, so columns 10 to 50 are kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // With SRC_IN, source pixels land only where the circle was already drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        source.recycle();
        return round;
    }
}
