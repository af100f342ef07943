/*
 * Creates a guide page View for a Context; destroyPageView releases it.
 */
package interfacehandler;

import android.content.Context;
import android.view.View;

public interface UserGuidePagerProvider {
    View createPageView(Context context);

    public void destroyPageView();
}
