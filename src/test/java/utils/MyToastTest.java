/*
 * Calls MyToast.isShow with a text, then finds that text in the TextView of the app's toast
 * layout, reached through Robolectric's record of the latest toast.
 */
package utils;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.touchyo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyToastTest {

    @Test
    public void showsTheTextInTheAppsToastLayout() {
        MyToast.isShow(RuntimeEnvironment.getApplication(), "saved");

        // The text is read from the toast's own view by id, as Toasts.latest does.
        TextView text = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.textView_MyToast_content_view);
        assertEquals("saved", text.getText().toString());
    }
}
