/*
 * Pages a ViewPager through the manual's strings: each page inflates a TextView holding one entry
 * of call_manual_pages, and that view is also the page's key.
 */
package us.dalsano.chat.call;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import us.dalsano.chat.R;

/** The pages of the performers' call manual, one text each. */
public class ManualAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        // Fixed at three, so the string array needs at least three entries, or position 2 indexes
        // past its end.
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = (TextView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_call_manual, container, false);
        page.setText(container.getResources().getStringArray(R.array.call_manual_pages)[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
