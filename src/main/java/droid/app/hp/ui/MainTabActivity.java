/*
 * Hosts the app's bottom tab bar and swaps embedded child activities into one container, using the
 * older ActivityGroup local activity manager. onCreate builds the five-slot tab strip, shows slot
 * 0 and starts the message service; tab clicks then route through switchActivity, which starts or
 * resumes the child by its string id and moves its window's decor view into the container. The
 * back key asks for confirmation and then ends the whole process.
 */
package droid.app.hp.ui;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import droid.app.hp.R;
import droid.app.hp.adapter.TabAdapter;
import droid.app.hp.talkgroup.ui.TalkGroupAct;
import droid.app.hp.ui.contacts.ContactsAct;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends ActivityGroup {

	private GridView bottomTab;
	private LinearLayout container;
	private TabAdapter tabAdapter;
	
	/**
	 * Each entry is {normal icon, selected icon} for one tab, in tab order; its size also sets the
	 * tab count used to split the screen width.
	 */
	public static List<Integer[]> iconStateIds = new ArrayList<Integer[]>();
	static{
		iconStateIds.add(new Integer[]{R.drawable.home_normal,R.drawable.home_select});
		iconStateIds.add(new Integer[]{R.drawable.tab_mall_normal,R.drawable.tab_mall_checked});
		iconStateIds.add(new Integer[]{R.drawable.msg_normal,R.drawable.msg_select});
		iconStateIds.add(new Integer[]{R.drawable.share_normal,R.drawable.share_select});
		iconStateIds.add(new Integer[]{R.drawable.set_normal,R.drawable.set_select});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_act);
		container = (LinearLayout) findViewById(R.id.ll_container);
		initBottomTab();
		switchActivity(0);
		Intent service = new Intent("droid.app.handportal.common.MsgService");
		service.setPackage(getPackageName());
		startService(service);
	}

	private void initBottomTab(){
		// Each tab gets an equal share of the display width, e.g. a 1080 px wide screen with 5
		// entries gives 216 px per tab.
		int width = getWindowManager().getDefaultDisplay().getWidth()/iconStateIds.size();
		bottomTab = (GridView) findViewById(R.id.portal_bottom_tab);
		// The label array must stay the same length and order as iconStateIds, since both are
		// indexed by tab position.
		tabAdapter = new TabAdapter(this,
				iconStateIds,
				new String[]{"门户","商城","关注","分享","设置"},
				width,
				LayoutParams.WRAP_CONTENT,
				R.drawable.bottom_tab_select_bg);
		bottomTab.setAdapter(tabAdapter);
		bottomTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switchActivity(position);
			}
		});
	}
	
	/**
	 * Maps a tab position to a child activity; the LocalActivityManager reuses an already running
	 * child with the same id rather than creating a new one, so each tab keeps its state across
	 * switches.
	 */
	public void switchActivity(int activityId) {
		Intent intent = new Intent();
		Window window = null;
		switch (activityId) {
		case 0:
			intent.setClass(this, PortalAct.class);
			window = getLocalActivityManager().startActivity("PortalAct", intent);
			break;
		case 2:
			intent.setClass(this, ContactsAct.class);
			window = getLocalActivityManager().startActivity("ContactsAct", intent);
			break;
		case 3:
			intent.setClass(this, ShareAct.class);
			window = getLocalActivityManager().startActivity("ShareAct", intent);
			break;
		case 4:
			intent.setClass(this, TalkGroupAct.class);
			// Tab 4 starts TalkGroupAct under the id "SetAct"; that id is what the manager matches
			// on.
			window = getLocalActivityManager().startActivity("SetAct", intent);
			break;
		// Position 1, and any other unmapped value, returns here before the focus or container
		// change, so the current tab stays as it is.
		default:
			return;
		}
		// The old child view must be removed before the new decor view is added, or both would
		// stack in the container.
		tabAdapter.setFocus(activityId);
		container.removeAllViews();
		container.addView(window.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("是否退出?");
		dialogBuilder.setTitle("提示");
		dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After finish, the package is stopped, background processes are killed and the
				// process ends, so no tab activity or service of this process keeps running.
				dialog.dismiss();
				finish();
				ActivityManager activityMgr= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activityMgr.restartPackage(getPackageName());
				activityMgr.killBackgroundProcesses(getPackageName());
		        android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}
}
