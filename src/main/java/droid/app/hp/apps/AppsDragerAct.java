/*
 * Activity showing the user's apps as pager pages, one per group, under a row of tab labels; the
 * ordered map groups is shared by both the tabs and the pager. loadApps fetches the apps, files
 * them into groups by category and calls showGroups, which rebuilds the tabs and refreshes the
 * pager, and the group dialog callbacks edit the map and call showGroups again. A broadcast
 * receiver reloads on install and removal events, drags on the DragLayer go to the DeleteZone, and
 * pages receive the addToHome flag while setData saves a chosen app as a home shortcut.
 */
package droid.app.hp.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.ShortCutStart;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.ui.BaseActivity;
import droid.app.hp.widget.drager.DeleteZone;
import droid.app.hp.widget.drager.DragLayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的应用：用户的应用按分组("默认"在前)分页显示；长按拖到删除区删除应用，点分组名翻页，长按分组名修改或删除分组。
 * 以"addToHome"打开时，点击应用即把它添加到首页的快捷启动。
 */
public class AppsDragerAct extends BaseActivity implements AppsGroupManage.AppsGroupManageListener {
	private DragLayer mDragLayer;
	private ViewPager pager;
	private LinearLayout tabs;
	private boolean addToHome;
	/**
	 * Insertion order is both tab order and page order; the default group goes in first in
	 * onCreate, so it stays at index 0.
	 */
	private final Map<String, ArrayList<MyApp>> groups = new LinkedHashMap<String, ArrayList<MyApp>>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either registered action triggers a full reload from the server.
			loadApps();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_drager_act);
		// False when the extra is absent, giving the normal my-apps screen.
		addToHome = getIntent().getBooleanExtra("addToHome", false);
		((TextView) findViewById(R.id.tv_header_title)).setText(addToHome ? "添加到首页" : "我的应用");
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		DeleteZone deleteZone = (DeleteZone) findViewById(R.id.delete_zone);
		deleteZone.setDragerAct(this);
		deleteZone.setDragController(mDragLayer);
		deleteZone.setHandle(findViewById(R.id.tabs_bar));
		// The drag layer reports drag events to the delete zone and uses it as the drop target.
		mDragLayer.setDragListener(deleteZone);
		mDragLayer.setDropTarget(deleteZone);
		tabs = (LinearLayout) findViewById(R.id.ll_tabs);
		pager = (ViewPager) findViewById(R.id.vp_apps);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				AppFragment page = new AppFragment();
				Bundle args = new Bundle();
				args.putInt("pos", position);
				args.putBoolean("addToHome", addToHome);
				page.setArguments(args);
				// Values are copied into a list to index by position; the page gets the group's
				// own ArrayList, not a copy.
				page.setList(new ArrayList<ArrayList<MyApp>>(groups.values()).get(position));
				return page;
			}

			@Override
			public int getCount() {
				return groups.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
				// added, renamed or removed groups never show a stale page.
				return PagerAdapter.POSITION_NONE;
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_add_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "tab_add" with no name and index -1 opens the dialog for a new group; its result
				// arrives in addCompleted.
				new AppsGroupManage(AppsDragerAct.this, AppsDragerAct.this, "tab_add", null, -1).show();
			}
		});
		// These are the plain action strings "PACKAGE_INSTALLED" and "PACKAGE_REMOVED", not the
		// platform package broadcasts, so only senders using these exact actions trigger a reload.
		IntentFilter filter = new IntentFilter("PACKAGE_INSTALLED");
		filter.addAction("PACKAGE_REMOVED");
		registerReceiver(receiver, filter);
		// Added before loading so the default group exists and comes first even when no app has an
		// empty category.
		groups.put(AppsGroupManage.DEFAULT_APPGROUP, new ArrayList<MyApp>());
		loadApps();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public DragLayer getmDragLayer() {
		return mDragLayer;
	}

	/** The user's apps from the server, kept in the local table, grouped by their category. */
	private void loadApps() {
		CommonMethodInvokeUtil.loadApps(new CommonMethodInvokeUtil.InvokeCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				// Lists are cleared in place, not removed, so groups the user created keep their
				// tabs when empty and pages holding these lists see the new contents.
				for (List<MyApp> apps : groups.values()) {
					apps.clear();
				}
				for (MyApp app : (List<MyApp>) data) {
					// An empty category sends the app to the default group; an unseen category
					// creates a new group at the end.
					group(StringUtils.isEmpty(app.getCategory()) ? AppsGroupManage.DEFAULT_APPGROUP : app.getCategory()).add(app);
				}
				showGroups();
			}

			@Override
			public void onFail(Exception e) {
				UIHelper.ToastMessage(AppsDragerAct.this, e.getMessage());
			}
		});
	}

	private ArrayList<MyApp> group(String name) {
		// Get-or-create: a new name is appended at the end of the order.
		if (!groups.containsKey(name)) {
			groups.put(name, new ArrayList<MyApp>());
		}
		return groups.get(name);
	}

	private void showGroups() {
		tabs.removeAllViews();
		int i = 0;
		for (final String name : groups.keySet()) {
			// Each tab captures its own index, so click and long click act on that position.
			final int index = i++;
			TextView tab = new TextView(this);
			tab.setText(name);
			tab.setPadding(24, 12, 24, 12);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			tab.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new AppsGroupManage(AppsDragerAct.this, AppsDragerAct.this, "tab_edit", name, index).show();
					return true;
				}
			});
			tabs.addView(tab);
		}
		pager.getAdapter().notifyDataSetChanged();
	}

	/** 添加到首页：保存快捷启动 */
	public void setData(MyApp app) {
		try {
			// Only a result of -123 is treated as already on the home page; any other return
			// counts as added and closes the screen, while an exception shows the failure toast.
			if (ShortCutStart.addShortCutStart(app, app.getAppType(), this) == -123) {
				UIHelper.ToastMessage(this, "该应用已在首页");
			} else {
				UIHelper.ToastMessage(this, "已添加到首页");
				finish();
			}
		} catch (Exception e) {
			UIHelper.ToastMessage(this, "添加失败!");
		}
	}

	@Override
	public void addCompleted(String groupName) {
		// Rejects empty names and names already in use, so each tab name stays unique.
		if (StringUtils.isEmpty(groupName) || groups.containsKey(groupName)) {
			UIHelper.ToastMessage(this, "分组名称为空或已存在");
			return;
		}
		group(groupName);
		showGroups();
	}

	@Override
	public void modifyCompleted(String groupName, int tabIndex) {
		if (StringUtils.isEmpty(groupName)) {
			UIHelper.ToastMessage(this, "修改失败!");
			return;
		}
		// A LinkedHashMap key can't be renamed in place, so the map is rebuilt with the new key at
		// the same position, e.g. [default, A, B] with tabIndex 1 and name "C" becomes [default,
		// C, B].
		Map<String, ArrayList<MyApp>> renamed = new LinkedHashMap<String, ArrayList<MyApp>>();
		int i = 0;
		for (Map.Entry<String, ArrayList<MyApp>> group : groups.entrySet()) {
			renamed.put(i++ == tabIndex ? groupName : group.getKey(), group.getValue());
		}
		groups.clear();
		groups.putAll(renamed);
		for (MyApp app : groups.get(groupName)) {
			app.setCategory(groupName);
		}
		showGroups();
	}

	@Override
	public void deleteCompleted(String groupName, int tabIndex) {
		// The group is found by name, not by tabIndex; its apps move into the default group with
		// their category reset.
		for (MyApp app : groups.remove(groupName)) {
			app.setCategory(AppsGroupManage.DEFAULT_APPGROUP);
			group(AppsGroupManage.DEFAULT_APPGROUP).add(app);
		}
		showGroups();
	}
}
