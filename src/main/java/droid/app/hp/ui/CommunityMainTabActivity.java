/*
 * Hosts child activities in one container as a bottom-tabbed main screen. Tab 0 shows HomeAct2 and
 * tab 1 shows ServiceAct; the other tabs change nothing. The back key asks for confirmation and
 * then ends the whole process.
 */
package droid.app.hp.ui;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import droid.app.hp.R;
import droid.app.hp.adapter.TabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类名：CommunityMainTabActivity
 * 类别：ui
 * 功能：服务应用平台底层选项卡类
 *
 */
public class CommunityMainTabActivity extends ActivityGroup {
	// ICON默认状态和点击状态ID
	public static List<Integer[]> iconStateIds = new ArrayList<Integer[]>();
	private LinearLayout container;

	private GridView bottomTab;
	private TabAdapter tabAdapter;

	static {
		// Each entry is a pair of normal and selected icon ids. The list's size sets the number of
		// tabs and each tab's width.
		iconStateIds.add(new Integer[] {R.drawable.home_normal, R.drawable.home_select});
		iconStateIds.add(new Integer[] {R.drawable.share_normal, R.drawable.share_select});
		iconStateIds.add(new Integer[] {R.drawable.tab_mall_normal, R.drawable.tab_mall_checked});
		iconStateIds.add(new Integer[] {R.drawable.msg_normal, R.drawable.msg_select});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_act);
		container = (LinearLayout) findViewById(R.id.ll_container);
		// 初始化底部选项栏
		initBottomTab();
		switchActivity(0);
	}

	private void initBottomTab() {
		// The screen width is split evenly across the four tabs, so a 1080 px screen gives 270 px
		// each. The -2 passed below is the WRAP_CONTENT value.
		int width = getWindowManager().getDefaultDisplay().getWidth()
				/ iconStateIds.size();
		bottomTab = (GridView) findViewById(R.id.portal_bottom_tab);
		tabAdapter = new TabAdapter(this, iconStateIds, new String[] { "主页",
        "服务", "购物", "交流"}, width, -2, R.drawable.bottom_tab_select_bg);
		bottomTab.setAdapter(tabAdapter);
		bottomTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchActivity(position);
			}
		});
	}

	/**
	 * 通过选项卡选择要添加的展示内容
	 * 
	 * @param index
	 *            选项卡位置的ID
	 */
	public void switchActivity(int index) {
		Intent intent = new Intent();
		Window actView = null;
		// Only indices 0 and 1 start an activity; any other index returns before the focus or the
		// content changes.
		switch (index) {
		case 0:
			intent.setClass(this, HomeAct2.class);
			// LocalActivityManager keeps one activity per id, so returning to a tab reuses it.
			actView = getLocalActivityManager().startActivity("HomeAct", intent);
			break;
		case 1:
			intent.setClass(this, ServiceAct.class);
			actView = getLocalActivityManager().startActivity("ServiceAct",
					intent);
			break;
		case 3:
			return;
		default:
			// 没有对应页面的选项卡不切换
			return;
		}

		// The old tab's view is removed, the new tab is highlighted, and the child activity's
		// decor view fills the container.
		container.removeAllViews();
		tabAdapter.setFocus(index);
		container.addView(actView.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT);
	}
	
	@Override
	/**
	 * 在主界面点击退出则先显示提示框，然后才真正退出程序
	 */
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否退出?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CommunityMainTabActivity.this.finish();
				// After finishing, the app asks the system to stop the package and kill its
				// background processes, then kills its own process and exits the VM.
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());// 完全退出程序
                am.killBackgroundProcesses(getPackageName());
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
