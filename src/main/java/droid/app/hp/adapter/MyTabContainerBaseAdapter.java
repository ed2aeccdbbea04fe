/*
 * Builds the views for a two-level tab container: a row of tab titles, a grid of tag tiles under
 * the selected tab, an add button and a more button. Tabs come from the TabItem list. Tag tiles
 * come from the barcodes list for tab 0 and from the arounds list for every other tab, and both
 * lists arrive through setters before the container asks for tags. Clicking a title updates the
 * inherited currentTabIndex and asks the TabFragment to redraw the tags, and tag and add clicks
 * read that same index to choose what to launch. Created title and tag views are kept in lists so
 * the container can fetch them back by position.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.TabItem;
import droid.app.hp.bean.Tag;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.ui.AddAppAct;
import droid.app.hp.ui.CaptureActivity;
import droid.app.hp.ui.TabFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyTabContainerBaseAdapter extends TabContainerBaseAdapter {
	/**
	 * Title text views, added in the same order as tabViews, so index i in both lists refers to
	 * the same tab; the title click handler depends on that pairing.
	 */
	private ArrayList<TextView> tvs = new ArrayList<TextView>();
	private ArrayList<View> tabViews = new ArrayList<View>();
	private ArrayList<View> tagViews = new ArrayList<View>();
	private List<TabItem> tabs;
	private LayoutInflater lf;
	/**
	 * Tags shown under tab 0; must be set before getTagCount or getTagView runs for that tab.
	 */
	private List<AppAccount> barcodes;
	/**
	 * Tags shown under any tab other than 0; must likewise be set before those tabs are drawn.
	 */
	private List<AppAccount> arounds;
	private Context context;

	private BitmapManager bitmapManager;

	// tf 要使用TabIndex
	public TabFragment tf;

	/**
	 * The decoded loading drawable is handed to BitmapManager as the default bitmap for tag icons.
	 */
	public MyTabContainerBaseAdapter(Context context, List<TabItem> tabs,
			List<Tag> tags) {
		this.context = context;
		this.tabs = tabs;
		lf = LayoutInflater.from(context);
		Resources res = this.context.getResources();
		Bitmap defaultBmp = BitmapFactory.decodeResource(res,
				R.drawable.loading);
		bitmapManager = new BitmapManager(defaultBmp);
	}

	@Override
	public int getTabCount() {
		return tabs.size();
	}

	@Override
	public View getTabView(int index, int w, int h) {
		// Each call inflates a fresh title view and records it in tvs and tabViews so later clicks
		// can restyle every title. The title gets 80% of the offered width, e.g. w = 150 gives 120
		// px.
		LinearLayout title_root = (LinearLayout) lf.inflate(
				R.layout.tab_title_item, null);
		ImageView iv = (ImageView) title_root
				.findViewById(R.id.iv_tab_title_icon);
		TabItem tabItem = tabs.get(index);
		iv.setImageResource(tabItem.getIcon());
		TextView title = (TextView) title_root.findViewById(R.id.tv_table_title);
		title.setText(tabItem.getName());
		tvs.add(title); // 保存所有的标签
		// params
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (w * 0.8), h);
		params.setMargins(2, 2, 2, 0);
		title_root.setLayoutParams(params);

		// Only the first tab starts highlighted, matching the initial selection of tab 0.
		if (index == 0) {
			title_root.setBackgroundResource(R.drawable.tab_light);
		}

		title_root.setOnClickListener(new OnClickListener() {

			// Walks every recorded title: the clicked one gets the highlight and its position
			// becomes currentTabIndex, and the rest get a transparent background and black text.
			// tf must be set through setTf before any click, because changeTag is then called on
			// it.
			@Override
			public void onClick(View v) {
				// 改变变量currentTabIndex
				for (int i = 0; i < tabViews.size(); i++) {
					View title = tabViews.get(i);

					if (!title.equals(v)) {
						title.setBackgroundResource(R.drawable.transparent);
						TextView tv = tvs.get(i);
						tv.setTextColor(context.getResources()
								.getColor(R.color.black));
					} else {
						title.setBackgroundResource(R.drawable.tab_light);
						currentTabIndex = i;
					}
				}

				// 改变标签的内容
				tf.changeTag(currentTabIndex);
			}
		});

		tabViews.add(title_root);
		return title_root;
	}

	@Override
	public int getTagCount(int tabIndex) {

		// Tab 0 reads barcodes; every other index reads arounds.
		if (tabIndex == 0) {
			return barcodes.size();
		} else {
			return arounds.size();
		}
	}

	@Override
	public View getTagView(int tabIndex, final int index, int w, int h) {
		View tag_root = lf.inflate(R.layout.tag_item, null);

		TextView name_tv = (TextView) tag_root.findViewById(R.id.app_name);
		ImageView app_icon_iv = (ImageView) tag_root
				.findViewById(R.id.app_icon_iv);

		AppAccount account = null;
		if (tabIndex == 0) {
			account = barcodes.get(index);
		} else {
			account = arounds.get(index);
		}
		name_tv.setText(account.getName());
		bitmapManager.loadBitmap(account.getIconUrl(), app_icon_iv);

		TableRow.LayoutParams params = new TableRow.LayoutParams(w, h);
		tag_root.setLayoutParams(params);

		// The click branches on currentTabIndex at click time, not on the tabIndex this view was
		// built for.
		tag_root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentTabIndex == 0) {
					AppAccount account = null;
					if (barcodes != null) {
						account = barcodes.get(index);
					}

					// account stays null when barcodes is null. The full list is sent too, cast to
					// Serializable, so the list object must be serializable.
					Intent i = new Intent(context, CaptureActivity.class);
					i.putExtra("account", account);
					i.putExtra("barcodes", (Serializable) barcodes);
					context.startActivity(i);

				} else {
					if (arounds != null) {
						AppAccount account = arounds.get(index);
					}
				}

			}
		});

		tagViews.add(tag_root);
		return tag_root;
	}

	@Override
	public View getAddView(int width, int height, int offLeft) {
		View addView = lf.inflate(R.layout.add_but, null);
		// The button is 70% wide and 60% high, with margins offLeft, height/10, width/10,
		// height/10; e.g. width 100 and height 50 give 70 x 30 with margins offLeft, 5, 10, 5.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (width * 0.7), (int) (height * 0.6));
		params.setMargins(offLeft, height / 10, width / 10, height / 10);

		addView.setPadding(2, 2, 2, 2);
		addView.setLayoutParams(params);

		addView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Raises TabFragment's static flag before starting AddAppAct; the title extra is
				// set only for tab 0 or tab 1.
				TabFragment.setAddIsPressed(true);

				Intent i = new Intent(context, AddAppAct.class);
				if (currentTabIndex == 0) {
					i.putExtra("title", "条码扫描");
				}
				if (currentTabIndex == 1) {
					i.putExtra("title", "周边应用");
				}
				context.startActivity(i);

			}
		});

		return addView;
	}

	@Override
	public View getMoreView(int width, int height) {
		View moreView = lf.inflate(R.layout.more_but, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		// Pins the more button to the bottom edge of container_tab and to the right edge of its
		// parent.
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.container_tab);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		moreView.setLayoutParams(params);

		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return moreView;
	}

	public void setArounds(List<AppAccount> arounds) {
		this.arounds = arounds;
	}

	public void setBarcodes(List<AppAccount> barcodes) {
		this.barcodes = barcodes;
	}

	public List<AppAccount> getBarcodes() {
		return barcodes;
	}

	public List<AppAccount> getArounds() {
		return arounds;
	}

	public List<TabItem> getTabs() {
		return tabs;
	}

	public void setTabs(List<TabItem> tabs) {
		this.tabs = tabs;
	}

	@Override
	public View getTabChildView(int position) {
		// Returns views in creation order; position must be below the number of getTabView calls
		// since the last clearTabData.
		return tabViews.get(position);
	}

	@Override
	public View getTagChildView(int position) {
		return tagViews.get(position);
	}

	/**
	 * Empties tabViews so the next round of getTabView calls refills it from position 0.
	 */
	@Override
	public void clearTabData() {
		tabViews.clear();
	}

	@Override
	public void clearTagData() {
		tagViews.clear();
	}

	public TabFragment getTf() {
		return tf;
	}

	public void setTf(TabFragment tf) {
		this.tf = tf;
	}

}
