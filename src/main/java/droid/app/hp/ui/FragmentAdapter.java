/*
 * Feeds a fixed list of fragments and their titles to a ViewPager; the page count follows the
 * fragment list, and a position past the end of the title array gets an empty title.
 */
package droid.app.hp.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class FragmentAdapter extends FragmentPagerAdapter {
	
		/**
		 * Both are kept by reference, so later changes to the caller's list change what the pager
		 * sees.
		 */
		List<Fragment> fragments;
		String[] titles;
	
		public FragmentAdapter(FragmentManager fm, 
				List<Fragment> fragments, String[] titleList) {
			super(fm);
			this.fragments = fragments;
			titles = titleList;
	    }

	
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	
		public CharSequence getPageTitle(int position) {
			return (titles.length > position ? titles[position] : "");
		}
		
		@Override
        public void destroyItem(View collection, int position, Object view) {
                ((ViewPager) collection).removeViewAt(position);
        }

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
