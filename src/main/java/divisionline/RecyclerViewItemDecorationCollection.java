package divisionline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A band between the cards of the collection list, 8 dp thick, in a light grey.
 */
public class RecyclerViewItemDecorationCollection extends DividerItemDecoration {

    public RecyclerViewItemDecorationCollection(Context context, int orientation) {
        super(context, orientation);
        int size = Math.round(8 * context.getResources().getDisplayMetrics().density);
        GradientDrawable band = new GradientDrawable();
        band.setColor(0xFFEEEEEE);
        band.setSize(size, size);
        setDrawable(band);
    }
}
