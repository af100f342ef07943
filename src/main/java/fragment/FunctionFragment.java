package fragment;

/**
 * 功能介绍: the feature guide.
 */
public class FunctionFragment extends NetworkFragment {
}
