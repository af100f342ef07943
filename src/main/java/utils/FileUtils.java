/*
 * Reads a whole file into a string in 8 KB chunks. All the bytes are buffered before decoding, so
 * a multi-byte character split across two chunks still decodes correctly.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class FileUtils {

    /**
     * The whole file as text, or null when it cannot be read; never throws.
     */
    public static String toString(File file, Charset charset) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            // Any read failure, including a missing file, yields null; the finally block still
            // closes the stream if it was opened.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
