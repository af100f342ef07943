/*
 * Reads the clipboard's text through the activity stored in SystemUtils, picking the clipboard API
 * by SDK level; the result is null when there is no text.
 */
package utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

/**
 * @Description: 跟UI交互相关
 */
public class ViewUtils {

    /**
     * HONEYCOMB and later read the primary clip; older systems use the text-only clipboard
     * service.
     */
    public static String pasteFromClipboard() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? HoneyCombCompatLayer.pasteFromClipboard()
                : GenericCompatLayer.pasteFromClipboard();
    }

    private static class GenericCompatLayer {
        @SuppressWarnings("deprecation")
        private static String pasteFromClipboard() {
            String result = null;
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    SystemUtils.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // hasText guards getText, so an empty clipboard returns null rather than converting
            // missing text.
            if (clipboard.hasText()) {
                result = clipboard.getText().toString();
            }
            return result;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class HoneyCombCompatLayer {
        private static String pasteFromClipboard() {
            String ret = null;
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    SystemUtils.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The primary clip is checked first, since getPrimaryClip gives nothing to read when
            // the clipboard is empty.
            if (clipboard.hasPrimaryClip()) {
                // Only the first item of the primary clip is read; an item with no text (a URI or
                // an intent) gives null.
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                ret = text != null ? text.toString() : null;
            }
            return ret;
        }
    }

}
