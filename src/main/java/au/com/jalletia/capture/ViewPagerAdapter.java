/*
 * Base PagerAdapter in which each page is a plain View: subclasses build it in getView,
 * instantiateItem adds it to the container and returns it as the page key, isViewFromObject
 * matches by identity, and destroyItem removes it.
 */
package au.com.jalletia.capture;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter extends PagerAdapter {

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, container);

		if(view != null) {
			container.addView(view);
		}

		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		container.removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	protected abstract View getView(int position, ViewGroup parent);

}
