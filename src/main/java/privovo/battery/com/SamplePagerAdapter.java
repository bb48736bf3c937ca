/*
 * Serves a fixed list of page views to a ViewPager; each page is its own key, added to the
 * container when needed and removed when paged away.
 */
package privovo.battery.com;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over the ready-made style pages of the widget editor.
 */
public class SamplePagerAdapter extends PagerAdapter {

	private List<View> pages;

	public SamplePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The view itself is the key returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// A page that already has a parent makes addView throw, so each view may appear once in
		// the list.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the list and is added again when its page returns.
		container.removeView((View) object);
	}

}
