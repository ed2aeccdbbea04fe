/*
 * Builds the home screen, which has two header pairs that each switch a two-page ViewPager, a
 * banner of advertisement images and a draggable floating window shown above other apps. A worker
 * thread in loadHomeAds fetches the image URLs and sends them to the main-thread handler, which
 * installs a HomePicShowFragment. Header clicks and page swipes both go through changeFocusMsgs or
 * changeFoucsService, so the header styling always matches the visible page. onCreate must call
 * init before scrolling psv, and must build mDesktopLayout and mLayoutParams before showDesk
 * passes them to the window manager.
 */
package droid.app.hp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.DesktopLayout;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.apps.MyAppsAct;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UpdateManager;
import droid.app.hp.repository.AppsRepositoryAct;
import droid.app.hp.talkgroup.ui.TalkGroupAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class HomeAct2 extends ActionBarActivity implements OnClickListener{
	
	//公告、热议
	private TextView tv_notice_public_msg, tv_hot_consult_msg;
	//内部业务、外部业务
	private TextView tv_internal_service, tv_external_service;
	
	private ImageView iv_gis;
	private String area;
	
	private TextView tv_home_area;
	
	
	//上下滚动scrollView
	private PorotalScrollView psv;
	
	//公告信息点击，左右滑动
	private ViewPager vpMsg;
	//grid点击，左右滑动
	private ViewPager vpGv;
	
	
	
	//公告热议
	private TextView[] msgTvs = new TextView[2];
	/**
	 * Background drawables for both header pairs: index 0 marks the selected header and index 1
	 * the unselected one.
	 */
	private int[] resMsgsIds = new int[2];
	
	//内部业务、外部业务
	private TextView[] serviceTvs = new TextView[2];
	/**
	 * Text colours in the same order as resMsgsIds (0 selected, 1 unselected); changeFocusMsgs
	 * also reads its colours from this array.
	 */
	private int[] resServicesIds = new int[2];
	
	/**
	 * Floating-window state: onActionMove rewrites the x and y of mLayoutParams and reapplies them
	 * to mDesktopLayout through mWindowManager.
	 */
	private DesktopLayout mDesktopLayout;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	
	/**
	 * Time in milliseconds of the last ACTION_DOWN on the floating view, compared with the next
	 * one to detect a double tap.
	 */
	private long starttime;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home2);
		
		 ActionBar actionBar = getSupportActionBar();
		 Log.d("------", "actionBar="+actionBar);
		 actionBar.setTitle("主页");
		 actionBar.setIcon(R.drawable.ico_action_index);
		//版本更新判断
		UpdateManager.getUpdateManager().checkAppUpdate(this, false);
		// init assigns psv and the pagers, so it has to run before the scroll call below.
		init();
		
		// Starts the scroll view at its top rather than at any position restored by the framework.
		psv.smoothScrollTo(0, 0);
		
		
		loadHomeAds();
		
		// createDesktopLayout and createWindowManager fill mDesktopLayout and mLayoutParams;
		// showDesk hands both to addView, so it must come last.
		createDesktopLayout();
		createWindowManager();
		showDesk();
	}

	private void init() {
		tv_notice_public_msg = (TextView)findViewById(R.id.tv_notice_public_msg);
		tv_hot_consult_msg = (TextView)findViewById(R.id.tv_hot_consult_msg);
		
		tv_internal_service = (TextView)findViewById(R.id.tv_internal_service);
		tv_external_service = (TextView)findViewById(R.id.tv_external_service);
		
		psv = (PorotalScrollView)findViewById(R.id.psv_home);
		
		
		
		// Array positions match pager pages: index 0 is the first fragment added to each list
		// below, index 1 the second, and the focus methods rely on exactly two entries.
		msgTvs[0] = tv_notice_public_msg;
		msgTvs[1] = tv_hot_consult_msg;
		
		resMsgsIds[0] = R.drawable.tab_bg_sel;
		resMsgsIds[1] = R.drawable.tab_normal;
		
		
		
		serviceTvs[0] = tv_internal_service;
		serviceTvs[1] = tv_external_service;
		
		resServicesIds[0] = R.color.font_tab_normal;
		resServicesIds[1] = R.color.gray;
		
		tv_notice_public_msg.setOnClickListener(this);
		tv_hot_consult_msg.setOnClickListener(this);
		tv_internal_service.setOnClickListener(this);
		tv_external_service.setOnClickListener(this);
		
		
		
		
		vpMsg = (ViewPager)findViewById(R.id.vp_msg);
		vpGv = (ViewPager)findViewById(R.id.vp_grid);
		
		// Both adapters are built on the activity's FragmentManager.
		FragmentManager fm = getSupportFragmentManager();
		
		List<Fragment> msgList = new ArrayList<Fragment>();
		
		HomeAnnouncementFragment haf = new HomeAnnouncementFragment();
		HomeMsgFragment hmf = new HomeMsgFragment();
		
		// The order of this list decides which page each header index opens: 0 shows the
		// announcements, 1 shows HomeMsgFragment.
		msgList.add(haf);
		msgList.add(hmf);
		
		HomeViewPagerAdapter msgAdapter = new HomeViewPagerAdapter(fm, msgList);
		
		vpMsg.setAdapter(msgAdapter);
		// A swipe restyles the headers, so they follow the page even when no header was clicked.
		vpMsg.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				changeFocusMsgs(index);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
		
		
		List<Fragment> gvList = new ArrayList<Fragment>();
		
		GridViewFragment internalFragment = new GridViewFragment();
		
		RecommendAppGridViewFragment recommend = new RecommendAppGridViewFragment();
		
		// Page 0 is the grid fragment and page 1 the recommended-apps fragment, matching
		// serviceTvs[0] and serviceTvs[1].
		gvList.add(internalFragment);
		gvList.add(recommend);
		
		HomeViewPagerAdapter gvAdapter = new HomeViewPagerAdapter(fm, gvList);
		
		vpGv.setAdapter(gvAdapter);
		
		vpGv.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				changeFoucsService(index);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		
		
		
	}


	@Override
	public void onClick(View v) {
		
		// Each header click restyles its pair and moves its pager; if the page really changes,
		// onPageSelected applies the same styling again with the same result.
		if (v == tv_notice_public_msg) {
			
			changeFocusMsgs(0);
			vpMsg.setCurrentItem(0);
			
		}
		
		
		if (v == tv_hot_consult_msg) {
			
			changeFocusMsgs(1);
			vpMsg.setCurrentItem(1);
			
		}
		
		if (v == tv_internal_service) {
			
			changeFoucsService(0);
			vpGv.setCurrentItem(0);
			
		}
		
		if (v == tv_external_service) {
			
			changeFoucsService(1);
			vpGv.setCurrentItem(1);
			
		}
		
	}
	
	/**
	 * Public so other code can bring the home scroll view back to its top.
	 */
	public void scrollTop(){
		psv.smoothScrollTo(0, 0);
	}
	
	
	//改变公告、热议状态
	private void changeFocusMsgs(int index) {
		
		//改变焦点的项
		msgTvs[index].setBackgroundResource(resMsgsIds[0]);
		// The chosen header gets the resMsgsIds[0] background and the resServicesIds[0] colour;
		// index must be 0 or 1 or the array access throws.
		msgTvs[index].setTextColor(getResources().getColor(resServicesIds[0]));
		
		//另一项
		int another = 1 - index ;
		
		// 1 - index turns 0 into 1 and 1 into 0, so the other header alone is reset to the
		// unselected background and colour.
		msgTvs[another].setBackgroundResource(resMsgsIds[1]);
		msgTvs[another].setTextColor(getResources().getColor(resServicesIds[1]));
		
	}
	
	
	//改变内部业务、外部业务状态
	private void changeFoucsService(int index){
		
		// Same scheme as changeFocusMsgs, using the same two style arrays but applied to
		// serviceTvs.
		serviceTvs[index].setBackgroundResource(resMsgsIds[0]);
		serviceTvs[index].setTextColor(getResources().getColor(resServicesIds[0]));
		
		//另一项
		int another = 1 - index ;
		
		serviceTvs[another].setBackgroundResource(resMsgsIds[1]);
		serviceTvs[another].setTextColor(getResources().getColor(resServicesIds[1]));
		
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch fragments; loadHomeAds
	 * posts to it from its worker thread.
	 */
	private Handler handler = new Handler(){
		@SuppressLint("CommitTransaction")
		public void handleMessage(Message msg) {
			// A failed load arrives with what -1 and an exception in obj; this check skips both
			// the list cast and any change, so the banner keeps its current content.
			if (msg.what>=0) {
				@SuppressWarnings("unchecked")
				List<String> imgList = (List<String>)msg.obj;
				switch (msg.what) {
				case 1:
					
					HomePicShowFragment f = new HomePicShowFragment();
					f.setList(imgList);
					
					// Each successful load puts a new HomePicShowFragment in the banner container;
					// commitAllowingStateLoss lets the replace go through even if the result comes
					// after the activity has saved its state, where commit would throw.
					HomeAct2.this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_advertise, f).commitAllowingStateLoss();
					
					
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 加载主界面上左右滚动的图片
	 */
	public void loadHomeAds() {
			// The request runs off the main thread, and its outcome always reaches the handler as
			// one Message.
			new Thread() {
				public void run() {
					
					// Obtaining the message from handler makes sendMessage deliver it to that
					// handler's handleMessage.
					Message msg = handler.obtainMessage();
					
					try {
						Map<String, String> paramters = new HashMap<String, String>();
						
						paramters.put("area", AppContext.getArea());
						paramters.put("token", AppContext.getToken());
						
						String result = NetTool.doPost("rest/client/home/adimg/list", paramters);
						
						Log.d("result", "result="+result);
						
						// An error response is turned into an exception so that both server errors
						// and network or parse failures take the single catch path below.
						if (Entity.isErrorResp(result)) {
							
							//获取错误信息
							ErrorResp ie = ErrorResp.parse(result);
							
							//抛出异常
							throw new Exception(ErrorResp.parse(result).getErrorMsg());
						}
						
						//图片地址列表
						List<String> imgList = new ArrayList<String>();
						
						//转JsonArray
						JSONArray array = new JSONArray(result);
						
						//遍历
						for (int i=0; i<array.length(); i++) {
							
							//获取Json对象
							JSONObject img = array.getJSONObject(i);
							
							//跳过空的图片地址
							if (!img.isNull("IMG") && !"".equals(img.getString("IMG"))) {
								// Only entries with a non-null, non-empty IMG get here. A value
								// such as "img/a.png" becomes UrlConfig.baseUrl + "img/a.png",
								// while a value starting with "http" (which includes "https") is
								// kept unchanged.
								String url = img.getString("IMG");
								if (!url.startsWith("http")) {
									url = UrlConfig.baseUrl + url;
								}
								//添加数据
								imgList.add(url);
								
							}
							
						}
						
						// what 1 is the only code the handler acts on; the list may be empty if
						// every entry lacked an image.
						msg.obj = imgList;
						msg.what = 1;
						
						
					} catch (Exception e) {
						e.printStackTrace();
						// The negative code makes the handler ignore this message.
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				};
			}.start();
		}


	/**
	 * 菜单点击事件
	 */
	MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			
			// One Intent is shared by all cases; each case only sets the target activity.
			Intent intent = new Intent();
			
			switch (item.getItemId()) {

			case R.id.action_repos:
				
				intent.setClass(HomeAct2.this, AppsRepositoryAct.class);
				
				break;
				
			case R.id.action_setting:
				
				intent.setClass(HomeAct2.this, SettingAct.class);
				
				break;
				
			case R.id.action_myapp:
				
				intent.setClass(HomeAct2.this, MyAppsAct.class);
				
				break;
				
			case R.id.action_talkgroup:
				
				intent.setClass(HomeAct2.this, TalkGroupAct.class);
				
				break;
				
			default:
				break;
			}
			
			HomeAct2.this.startActivity(intent);
			
			// Returning false lets the normal menu dispatch continue after the activity has been
			// started.
			return false;
		}
	};
	
	
	/**
	 * 加载菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All four items share menuItemClickListener, which tells them apart by item id.
		getMenuInflater().inflate(R.menu.index, menu);
		
		//应用仓库菜单点击事件
		MenuItem respItem = menu.findItem(R.id.action_repos);
		respItem.setOnMenuItemClickListener(menuItemClickListener);
		
		//我的应用菜单点击事件
		MenuItem myappItem = menu.findItem(R.id.action_myapp);
		myappItem.setOnMenuItemClickListener(menuItemClickListener);
		
		//讨论组菜单点击事件
		MenuItem talkgroupItem = menu.findItem(R.id.action_talkgroup);
		talkgroupItem.setOnMenuItemClickListener(menuItemClickListener);
		
		//设置菜单点击事件
		MenuItem settingItem = menu.findItem(R.id.action_setting);
		settingItem.setOnMenuItemClickListener(menuItemClickListener);
		
		return true;
		
	}
	
	
	/**
	 * View切换的Adpater
	 */
	private class HomeViewPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Pre-built fragments in page order; getItem returns these instances and getCount the list
		 * size.
		 */
		private List<Fragment> list;
		
		public HomeViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			
			this.list = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			// FragmentPagerAdapter calls getItem only for a position with no fragment already
			// attached, so the instances made in init are the ones shown.
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}
	
	
	
	// 当点击返回键时
	@Override
	public void onBackPressed() {
			// Back asks for confirmation instead of simply leaving the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否退出?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirm finishes the activity, asks ActivityManager to end
							// background processes of this package, kills the current process and
							// then calls System.exit; killProcess normally does not return, so the
							// last call only runs if it does.
							dialog.dismiss();
							HomeAct2.this.finish();

							ActivityManager am = (ActivityManager) HomeAct2.this.getSystemService(Activity.ACTIVITY_SERVICE);
							am.killBackgroundProcesses(HomeAct2.this.getPackageName());
							// 结束掉当前进程
							android.os.Process.killProcess(android.os.Process.myPid());

							System.exit(0);
						}
					});

			// Cancel only closes the dialog and keeps the activity open.
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
	}
	
	/***************************************悬浮框******************************************/
	/**
	 * 创建桌面布局
	 */
	private void createDesktopLayout() {
		// Every touch event goes to onActionMove, and returning true consumes it so the view keeps
		// getting the whole gesture.
		mDesktopLayout = new DesktopLayout(this);

		mDesktopLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onActionMove(event);
				return true;
			}
		});
	}

	/**
	 * 创建用于显示的悬浮窗口
	 */
	private void createWindowManager() {
		
		// 取得系统窗口服务
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// 窗口布局对象
		mLayoutParams = new LayoutParams();
	
		// 窗口布局设置
		// 窗口类型
		mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;

		// 设置行为选项，窗口不获取焦点
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 像素格式与对齐方式
		mLayoutParams.format = PixelFormat.RGBA_8888;
		// TYPE_SYSTEM_ALERT places the view above other apps, and FLAG_NOT_FOCUSABLE leaves key
		// input with the windows behind it; TOP|LEFT gravity makes x and y offsets from the
		// top-left screen corner.
		mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		// 窗口的大小
		mLayoutParams.width = LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = LayoutParams.WRAP_CONTENT;

		DisplayMetrics dm = new DisplayMetrics();
		// Reads the display size through the activity's own window manager; only the height is
		// used below.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		mLayoutParams.x = 0;

		// Starts the view at the left edge, 50 pixels above the bottom of the screen measured from
		// the top: a 1920-pixel-tall display gives y = 1870.
		mLayoutParams.y = dm.heightPixels - 50;

	}

	/**
	 * 滑动时的事件处理
	 * @param event
	 */
	private void onActionMove(MotionEvent event) {

		// A double tap is an ACTION_DOWN 200 to 500 ms after the previous one, limits excluded.
		// Downs at 1000 and 1300 ms (gap 300) close the window and skip the move; downs at 1000
		// and 1150 (gap 150) do not, and starttime moves to 1150.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long end = System.currentTimeMillis() - starttime;
			if (end > 200 && end < 500) {// 双击事件
				closeDesk();
				return;
			}
			// 如果双击的时间超出预定时间，改成从双击的起始时间开始计时
			starttime = System.currentTimeMillis();
		}
		// 更改悬浮窗的位置
		mLayoutParams.x = (int) (event.getRawX() - mDesktopLayout.getWidth());
		// The view's bottom-right corner follows the finger: a touch at (500, 800) on a 100 by 60
		// view gives x = 400, y = 740.
		mLayoutParams.y = (int) (event.getRawY() - mDesktopLayout.getHeight());
		// The new position takes effect only when the params are reapplied through the window
		// manager.
		mWindowManager.updateViewLayout(mDesktopLayout, mLayoutParams);

	}

	/**
	 * 显示布局，把布局放置在系统悬浮窗口中
	 */
	private void showDesk() {
		// Adds the floating view with the params built in createWindowManager.
		mWindowManager.addView(mDesktopLayout, mLayoutParams);
	}

	/**
	 * 关闭
	 */
	private void closeDesk() {
		// Removes the floating view; within this class only onCreate adds it, through showDesk.
		mWindowManager.removeView(mDesktopLayout);

	}
}
