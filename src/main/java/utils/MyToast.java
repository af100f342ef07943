/*
 * Shows a custom toast built from R.layout.toast, centered and shifted 50 pixels down, with its
 * text taken either from a string resource id or from a plain string.
 */
package utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.touchyo.R;

public class MyToast {

    /**
     * 两种显示：资源ID或文字
     */
    public static void isShow(Context context, int str) {
        // Any failure while inflating or showing is swallowed, so the caller gets no sign that the
        // toast did not appear.
        try {
            View ll = LayoutInflater.from(context).inflate(R.layout.toast, null);
            TextView textView = (TextView) ll.findViewById(R.id.textView_MyToast_content_view);
            LinearLayout linearLayout = (LinearLayout) ll.findViewById(R.id.linearLayout_Toast_view_show);
            // The int overload of setText resolves str as a string resource id; a number that is
            // not a resource id throws here, and nothing is shown.
            textView.setText(str);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 50);
            toast.setView(ll);
            toast.show();
        } catch (Exception e) {
        }
    }

    public static void isShow(Context context, String str) {
        try {
            View ll = LayoutInflater.from(context).inflate(R.layout.toast, null);
            TextView textView = (TextView) ll
                    .findViewById(R.id.textView_MyToast_content_view);
            textView.setText(str);


            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 50);
            toast.setView(ll);
            toast.show();
        } catch (Exception e) {
        }

    }
}
