/*
 * Backs a ViewPager with a list of ready-made page views instead of fragments. Callers add, insert
 * or remove views through this class. instantiateItem attaches the stored view itself to the pager
 * and returns it as the page key, which is why isViewFromObject is an identity check and
 * getItemPosition can look the key up in the list.
 */
package com.belvelor.secret.UI;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ChatFragmentsPagerAdapter extends PagerAdapter {
	
	private ArrayList<View> pages = new ArrayList<View>();

	public int addPage(View page) {
		// Appends the page and returns its index, which equals the size before the add.
		return insertPage(page, pages.size());
	}

	public int insertPage(View page, int position) {
		// Position may range from 0 to the current size, otherwise ArrayList throws
		// IndexOutOfBoundsException; the pager notices the change only after notifyDataSetChanged.
		pages.add(position, page);
		return position;
	}

	public View getPage(int position) {
		return pages.get(position);
	}

	public int removePage(ViewPager pager, int position) {
		// resetting the adapter forces the pager to drop its cached views
		pager.setAdapter(null);
		pages.remove(position);
		pager.setAdapter(this);

		return position;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages no longer in the list report POSITION_NONE so the pager destroys them; pages still
		// present report their current index.
		final int index = pages.indexOf(object);

		if (index == -1) {
			return POSITION_NONE;
		} else {
			return index;
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = pages.get(position);
		// A View can have only one parent, so a page must not already be attached elsewhere when
		// the pager requests it.
		container.addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}
}
