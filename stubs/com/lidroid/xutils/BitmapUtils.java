// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the bitmap loader, of
// which the app only makes an instance.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }
}
