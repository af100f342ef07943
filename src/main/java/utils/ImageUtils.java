/*
 * Writes image bytes to avatar files on the SD card, decodes a file into a Bitmap, and encodes a
 * Bitmap as PNG bytes. Write failures are printed and not rethrown.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    public static void getBitmapWrite(byte[] array, String userid){
        // Creates the touchyo/photo directory under the SD root if needed; the file then written
        // inside it is named after the userid with .png.
        File f=new File(ConstantUtil.getAvatarsHeadPath());
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(ConstantUtil.getAvatarsPath(userid)));
            bos.write(array);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap setHeadPic(File file){
        // decodeFile returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    public  static byte[] BitmapBytes(Bitmap bm){
        byte[] bt;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 5 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 5, baos);
        bt=baos.toByteArray();
        return bt;
    }

    public static String getBitmapWrite(byte[] array,File files){

        File f=new File(ConstantUtil.getAvatarsPath());
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(files));
            bos.write(array);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned whether or not the write succeeded.
        return files.getPath();
    }
}
