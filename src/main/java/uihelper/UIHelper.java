/*
 * Starts an activity of the given class from a context, with or without a Bundle of extras.
 */
package uihelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UIHelper {

    public static void ShowActivity(Context context, Class<?> object, Bundle bundle) {
        Intent intent = new Intent(context, object);
        // The bundle's entries become the intent's extras, which the started activity reads
        // through getIntent().
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void ShowActivity(Context context, Class<?> object) {
        Intent intent = new Intent(context, object);
        context.startActivity(intent);
    }
  }
