/*
 * Combines double-click detection with View.OnLongClickListener, leaving onLongClick to
 * subclasses.
 */
package click;

import android.view.View;

public abstract class MyOnItemListener extends MyOnClickLisyener implements View.OnLongClickListener {
}
