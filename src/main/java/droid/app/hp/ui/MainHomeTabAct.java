/*
 * Hosts the main screen: a bottom grid of five tabs and a container that shows the chosen tab's
 * page. Tabs 0, 3 and 4 run child activities inside this ActivityGroup and place their windows in
 * the container, while tabs 1 and 2 start separate activities instead. The first tab is shown on
 * creation, and back asks for confirmation before ending the process.
 */
package droid.app.hp.ui;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import droid.app.hp.R;
import droid.app.hp.adapter.TabAdapter;
import droid.app.hp.apps.MyAppsAct;
import droid.app.hp.repository.AppsRepositoryAct;
import droid.app.hp.talkgroup.ui.TalkGroupAct;

import java.util.ArrayList;
import java.util.List;

public class MainHomeTabAct extends ActivityGroup{	
	/**
	 * Filled once in the static block with one icon pair per tab, both entries the same drawable;
	 * its size sets the tab count and the tab width.
	 */
	public static List<Integer[]> iconStateIds = new ArrayList<Integer[]>();
	private LinearLayout container;
	private GridView bottomTab;
	private TabAdapter tabAdapter;
	static{
		// 设置底部TAB的图标资源：默认状态
			iconStateIds.add(new Integer[] { R.drawable.icon_home_normal,
					R.drawable.icon_home_normal });
		// 设置底部TAB的图标资源：默认状态
			iconStateIds.add(new Integer[] { R.drawable.ico_qd,
					R.drawable.ico_qd });
			iconStateIds.add(new Integer[] { R.drawable.icon_service_normal,
					R.drawable.icon_service_normal });
			iconStateIds.add(new Integer[] { R.drawable.icon_comnunicate_normal,
					R.drawable.icon_comnunicate_normal });
			 iconStateIds.add(new Integer[] { R.drawable.icon_setting,
			 R.drawable.icon_setting });
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_home_tab);
		container = (LinearLayout) findViewById(R.id.ll_container);
		initBottomTab();
		switchActivity(0);
	}
	private void initBottomTab(){
		// 计算底部TAB的宽度
		int width = getWindowManager().getDefaultDisplay().getWidth()
				/ iconStateIds.size();
		bottomTab = (GridView) findViewById(R.id.portal_bottom_tab);
		// The five titles line up with the five icon pairs by index.
		tabAdapter = new TabAdapter(this, iconStateIds, new String[] { "主页", "仓库",
				"应用", "讨论组", "设置" }, width, -2, R.drawable.bg_tab_home);
		bottomTab.setAdapter(tabAdapter);
		bottomTab.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				switchActivity(position);
			}
			
		});
	}
	
	public void switchActivity(int index){
		Intent intent = new Intent();
		Window actView = null;
		switch (index) {
		// Each embedded tab uses its own activity id, so the local activity manager keeps these
		// child activities apart.
		case 0:
			intent.setClass(this, HomeAct2.class);
			actView = getLocalActivityManager()
					.startActivity("HomeAct2", intent);
			break;
		case 1:
			intent.setClass(this, AppsRepositoryAct.class);
			startActivity(intent);
			// Returning here leaves the container and the tab focus on the page already shown.
			return;
		case 2:
			intent.setClass(this, MyAppsAct.class);
			startActivity(intent);
			return;
		case 3:
			intent.setClass(this, TalkGroupAct.class);
			actView = getLocalActivityManager().startActivity("CircleAct",
					intent);
			break;
		case 4:
			intent.setClass(this, SettingAct.class);
			actView = getLocalActivityManager().startActivity("SettingAct",
					intent);
			break;
		}
		// Old content is removed before the new window's decor view is added, so only one page
		// fills the container.
		container.removeAllViews();
		tabAdapter.setFocus(index);
		container.addView(actView.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否退出?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finishes the activity, asks the system to kill this package's background
				// processes, then ends the current process.
				dialog.dismiss();
				finish();
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);					
				am.killBackgroundProcesses(getPackageName());				
				android.os.Process.killProcess(android.os.Process.myPid());				
				System.exit(0);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
