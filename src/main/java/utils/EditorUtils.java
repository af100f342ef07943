/*
 * Saves SharedPreferences edits with apply() on API 9 through 17, and with the blocking commit()
 * on every other level.
 */
package utils;

import android.annotation.TargetApi;
import android.content.SharedPreferences.Editor;
import android.os.Build;

public class EditorUtils {

    public static void fastCommit(Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            GingerbreadCompatLayer.fastCommit(editor);
        } else {
            editor.commit();
        }
    }

    /**
     * Keeping apply() in a nested class marked for API 9 stops lint from flagging it.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static class GingerbreadCompatLayer {

        public static void fastCommit(Editor editor) {
            editor.apply();
        }

    }
}
