/*
 * Builds a ViewPager whose adapter draws each page from a fixed array of four GuidePage providers.
 * Each provider makes its centred TextView on first request and forgets it when the pager destroys
 * that page, so a page scrolled back into range gets a fresh view.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.touchyo.R;

import interfacehandler.UserGuidePagerProvider;

/**
 * 功能介绍: the feature guide, one page a feature, swiped through. Each page comes from a
 * UserGuidePagerProvider.
 */
public class FunctionFragment extends NetworkFragment {

    /**
     * Page order here is swipe order, and the array length is the page count.
     */
    private final UserGuidePagerProvider[] pages = {new GuidePage(R.string.guide_login),
            new GuidePage(R.string.guide_friends), new GuidePage(R.string.guide_hi),
            new GuidePage(R.string.guide_nearby)};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_function, container, false);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The provider hands back its cached view if it still holds one; that view becomes
                // the page's key object, which isViewFromObject checks.
                View page = pages[position].createPageView(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // Dropping the cached view means the next instantiateItem for this position makes
                // a new TextView with the current container's context.
                pages[position].destroyPageView();
            }
        });
        return pager;
    }

    /** A guide page: the feature's text, centred. */
    static class GuidePage implements UserGuidePagerProvider {
        private final int text;
        private TextView view;

        GuidePage(int text) {
            this.text = text;
        }

        /** The page's view, made on first use and kept until destroyPageView. */
        @Override
        public View createPageView(Context context) {
            if (view == null) {
                view = new TextView(context);
                view.setText(text);
                view.setGravity(Gravity.CENTER);
                // The float overload reads 18 as scaled pixels.
                view.setTextSize(18);
                // 32 dp in pixels, truncated; at density 2.0 this is 64 px on each side.
                int padding = (int) (32 * context.getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
            }
            return view;
        }

        @Override
        public void destroyPageView() {
            view = null;
        }
    }
}
