/*
 * The home screen activity. In one transaction it fills the fixed containers of act_home with
 * panel fragments, and it shows or hides some containers according to UrlConfig flags. Four menu
 * items open other activities. The back key asks for confirmation and then ends the whole process.
 */
package droid.app.hp.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.apps.MyAppsAct;
import droid.app.hp.attention.AttentionFragment;
import droid.app.hp.home.abface.ProductListFragment;
import droid.app.hp.home.task.TaskForDWFragment;
import droid.app.hp.home.task.TaskForLeaderFragment;
import droid.app.hp.repository.AppsRepositoryAct;
import droid.app.hp.talkgroup.ui.TalkGroupAct;
import droid.app.hp.ui.AdvitisePicShowFragment;
import droid.app.hp.ui.HomeHotTopicsFragment;
import droid.app.hp.ui.SettingAct;
import droid.app.hp.ui.TabFragment;

/**
 * 登录后的主页：一列面板(移动金融模式下的横幅、广告、推荐应用、场景、任务、产品、A面、关注、条码扫描/周边应用、热议)，
 * 菜单进入应用仓库、我的应用、讨论组、设置，返回键确认后退出
 */
public class HomeAct extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("主页");
		actionBar.setIcon(R.drawable.ico_action_index);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The JR container is made visible and filled only when the flag is set; otherwise it
		// keeps the layout's visibility.
		if (UrlConfig.JR) {
			findViewById(R.id.fragment_jr).setVisibility(View.VISIBLE);
			ft.replace(R.id.fragment_jr, new JRGoodsShowFragment());
		}
		// The ad container is either hidden or given an ad fragment set to LOAD_HOME_AD.
		if (UrlConfig.HIDE_HOME_AD) {
			findViewById(R.id.fragment_advertise).setVisibility(View.GONE);
		} else {
			AdvitisePicShowFragment ad = new AdvitisePicShowFragment();
			ad.setWhere(AdvitisePicShowFragment.LOAD_HOME_AD);
			ft.replace(R.id.fragment_advertise, ad);
		}
		ft.replace(R.id.fragment_recommend, new RecommendAppListViewFragment());
		ft.replace(R.id.fragment_scene, new RecommendOfSceneFragment());
		ft.replace(R.id.fragment_task_leader, new TaskForLeaderFragment());
		ft.replace(R.id.fragment_task_dw, new TaskForDWFragment());
		ft.replace(R.id.fragment_product, new ProductListFragment());
		// Two classes share the simple name AFaceCoverflowFragment, so both are written with their
		// full package names.
		ft.replace(R.id.fragment_coverflow, new droid.app.hp.home.abface.coverflow.AFaceCoverflowFragment());
		ft.replace(R.id.fragment_glcoverflow, new droid.app.hp.home.abface.glcoverflow.AFaceCoverflowFragment());
		ft.replace(R.id.fragment_attention, new AttentionFragment());
		ft.replace(R.id.fragment_tab, new TabFragment());
		ft.replace(R.id.fragment_hot_topics, new HomeHotTopicsFragment());
		// A single commit applies all replacements. Each onCreate replaces the containers again,
		// including those restored after recreation.
		ft.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.index, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The intent gets its target from the matching case; unknown items go to super without
		// starting anything.
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.action_repos:
			intent.setClass(this, AppsRepositoryAct.class);
			break;
		case R.id.action_myapp:
			intent.setClass(this, MyAppsAct.class);
			break;
		case R.id.action_talkgroup:
			intent.setClass(this, TalkGroupAct.class);
			break;
		case R.id.action_setting:
			intent.setClass(this, SettingAct.class);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	// 当点击返回键时
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否退出?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// After finishing the activity, it asks the system to kill background processes of
				// its own package. killProcess then ends the current process at once, taking every
				// other activity and service running in it.
				HomeAct.this.finish();
				ActivityManager am = (ActivityManager) HomeAct.this.getSystemService(Activity.ACTIVITY_SERVICE);
				am.killBackgroundProcesses(HomeAct.this.getPackageName());
				// 结束掉当前进程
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
