/*
 * Builds a PopupWindow from the preservation_dialog layout, then shows or dismisses it.
 * getWindowExample must run first, because isShowWindow and stopWindow use the popup and view it
 * creates and would hit null otherwise.
 */
package qualetor;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.touchyo.R;

public class MyPopupwindowExample {
	private PopupWindow popupWindow;
	private View view;
	private Context context;
	private static final String TAG="MyPopupwindowExample";

	public MyPopupwindowExample(Context context) {
		super();
		this.context = context;
	}

	public void getWindowExample() {
		view=LayoutInflater.from(context).inflate(R.layout.preservation_dialog, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
        		WindowManager.LayoutParams.WRAP_CONTENT);
        // These two calls replace the MATCH_PARENT width given to the constructor, so the popup is
        // sized to its content in both directions.
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true); //允许被外部的点击消掉	       
        popupWindow.setAnimationStyle(R.style.AnimBottom);
	}

	public void isShowWindow() {	
		popupWindow.showAtLocation(view, Gravity.TOP,  0, 0);

	}
	public void stopWindow() {
		popupWindow.dismiss();
	}
}
