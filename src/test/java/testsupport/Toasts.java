package testsupport;

import android.widget.TextView;
import android.widget.Toast;

import com.touchyo.R;

import org.robolectric.shadows.ShadowToast;

/** The text of the app's toasts (utils.MyToast shows its own layout, not a plain text toast). */
public final class Toasts {
    private Toasts() {
    }

    /** The text of the latest toast shown, or null when none was. */
    public static String latest() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.textView_MyToast_content_view)).getText().toString();
    }
}
