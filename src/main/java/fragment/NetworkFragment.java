package fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screens that load their content from the network.
 */
public class NetworkFragment extends Fragment {
}
