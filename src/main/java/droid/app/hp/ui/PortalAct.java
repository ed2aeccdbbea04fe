/*
 * Portal screen with a search box and a four-page swipeable section: hot items, messages, shares
 * and apps. Page index and title index stay in step: the TextView list and the fragment list share
 * the same order, so index N is both the Nth title and the Nth page. Clicking a title or swiping a
 * page goes through initTranslatAnimation, which moves the highlight and records the new index in
 * currentIndex.
 */
package droid.app.hp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import droid.app.hp.R;

import java.util.ArrayList;
import java.util.List;

public class PortalAct extends FragmentActivity implements View.OnClickListener {

	private EditText searchEt;
	private Button searchBut;

	private TextView hotsBut;
	private TextView msgBut;
	private TextView shareBut;
	private TextView appBut;
	private ViewPager viewPager;

	/**
	 * Title views in page order; indexes into this list must match indexes into fragmengs.
	 */
	private List<TextView> msgTitleTvs = new ArrayList<TextView>();

	// 卡片滑动位置
	private int currentIndex = 0;

	/**
	 * Backing list for the pager adapter, which reads it on each getItem and getCount call.
	 */
	private List<Fragment> fragmengs = new ArrayList<Fragment>();

	private PortalHotFragment hotFragment;
	private GridViewFragment gf;
	private PortalMsgFragment msgFragment;
	private PortalShareFragment shareFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portal);
		initSearch();
		initEveryMsgFragment();
	}

	private void initSearch() {
		searchEt = (EditText) findViewById(R.id.et_portal_search);
		searchBut = (Button) findViewById(R.id.btn_search);

		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires for the keyboard's search action or a hardware Enter key; event can be
				// null for IME actions, so it is checked first.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String key = searchEt.getText().toString();
					Intent i = new Intent(PortalAct.this, AddAppAct.class);
					i.putExtra("title", "所有应用");
					i.putExtra("keyword", key);
					System.out.println("PortalAct----->et key:" + key);
					// This static flag is set on AddAppAct before starting it, so the search opens
					// in its all-apps mode.
					AddAppAct.isSpecialAttention = false;
					startActivity(i);
				}
				// True is returned for every action, so the edit box consumes all editor actions,
				// not just search.
				return true;
			}
		});
	}

	private void initEveryMsgFragment() {
		hotsBut = (TextView) findViewById(R.id.hots);
		msgBut = (TextView) findViewById(R.id.msg);
		shareBut = (TextView) findViewById(R.id.share);
		appBut = (TextView) findViewById(R.id.app);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		msgTitleTvs.add(hotsBut);
		msgTitleTvs.add(msgBut);
		msgTitleTvs.add(shareBut);
		msgTitleTvs.add(appBut);
		// 卡片滑动
		initTranslatAnimation(0);

		hotsBut.setOnClickListener(this);
		msgBut.setOnClickListener(this);
		shareBut.setOnClickListener(this);
		appBut.setOnClickListener(this);

		hotFragment = new PortalHotFragment();
		gf = new GridViewFragment();
		msgFragment = new PortalMsgFragment();
		shareFragment = new PortalShareFragment();
		// The order here must match msgTitleTvs: the app title is index 3, so the GridViewFragment
		// is added last.
		fragmengs.add(hotFragment);
		fragmengs.add(msgFragment);
		fragmengs.add(shareFragment);
		fragmengs.add(gf);

		viewPager.setAdapter(new PortalViewPagerAdapter(
				getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				initTranslatAnimation(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Clears the current title's highlight, then highlights moveTo; with both equal, as on the
	 * first call with 0, the same title is simply repainted as selected.
	 */
	private void initTranslatAnimation(int moveTo) {
		msgTitleTvs.get(currentIndex).setBackgroundResource(R.drawable.transparent);
		msgTitleTvs.get(currentIndex).setTextColor(getResources().getColor(R.color.black));
		
		msgTitleTvs.get(moveTo).setBackgroundResource(R.drawable.msg_title_bg);
		msgTitleTvs.get(moveTo).setTextColor(getResources().getColor(R.color.tab_color_checked));
		currentIndex = moveTo;
	}

	@Override
	public void onClick(View v) {
		if (v == hotsBut) {
			initTranslatAnimation(0);
			// A page change also fires onPageSelected, which repeats the highlight for the same
			// index and leaves the result unchanged.
			viewPager.setCurrentItem(0,true);
		}
		if (v == msgBut) {
			initTranslatAnimation(1);
			viewPager.setCurrentItem(1,true);
		}
		if (v == shareBut) {
			initTranslatAnimation(2);
			viewPager.setCurrentItem(2,true);
		}
		if (v == appBut) {
			initTranslatAnimation(3);
			viewPager.setCurrentItem(3,true);
		}
	}

	/**
	 * FragmentPagerAdapter keeps the fragments it has created in the fragment manager, so these
	 * instances are the ones shown.
	 */
	private class PortalViewPagerAdapter extends FragmentPagerAdapter {

		public PortalViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmengs.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmengs.size();
		}

	}
}
