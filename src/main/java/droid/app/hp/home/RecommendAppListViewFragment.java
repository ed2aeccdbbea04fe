/*
 * Shows a paged grid of recommended apps fetched from the server, and lets the user open, install,
 * download or register each one. loadApps runs the request on a background thread and posts a
 * Message to handler, which replaces or extends appList and updates the footer text. The
 * add-button callback picks an action from the app's added state and type. AppBroadcastReceiver
 * listens for install, remove and download-finished broadcasts and updates the matching grid item.
 * initView must run before loadApps, because loadApps writes tv_more, pb and icon at once.
 */
package droid.app.hp.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.apps.MyApp;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.DownloadService;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.mygridview.MyGridView;
import droid.app.hp.repository.AppDetailAct;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.AppOfRepositoryList;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.repository.OnBtnAddClickListener;
import droid.app.hp.repository.RepositoryAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendAppListViewFragment extends Fragment {
	private final String TAG = getClass().getName();
	private AppBroadcastReceiver receiver;
	private ListView lv;
	private MyGridView gv_fragment;
	/**
	 * Ten items per request; LOAD_DATA and LOAD_MORE travel in msg.arg1 so the handler knows
	 * whether to replace or append.
	 */
	private final static int PAGE_SIZE = 10;
	private static final int LOAD_DATA = 1;
	private static final int LOAD_MORE = 2;
	/**
	 * Both are set by the handler from the server response. Before the first response both are 0,
	 * so a footer tap then sees 0 >= 0 and shows "all loaded".
	 */
	private int curPage;
	private int CountPage;
	private View view;
	private Context context;
	private RepositoryAdapter adapter;
	/**
	 * The adapter is built on this same list instance, so changes to it show only after
	 * notifyDataSetChanged.
	 */
	private List<AppOfRepository> appList = new ArrayList<AppOfRepository>();

	private LinearLayout footer;
	private TextView tv_more;
	private ProgressBar pb;
	private ImageView icon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recommend_applistview,
				container, false);
		context = view.getContext();
		initView();
		Log.d(TAG, "onCreateView");
		// Pages are 1-based; the first load asks for page 1 and replaces any current items.
		loadApps(LOAD_DATA, 1, PAGE_SIZE);

		///// 注册广播
		if (receiver == null)
			receiver = new AppBroadcastReceiver();
		// These are app-defined action names, not the system package actions; the WEB/SERVICE
		// branch below sends PACKAGE_INSTALLED itself.
		IntentFilter intentFilter = new IntentFilter("PACKAGE_INSTALLED");
		intentFilter.addAction("PACKAGE_REMOVED");
		intentFilter.addAction("ACTION_DOWNLOAD_OVER");
		view.getContext().registerReceiver(receiver, intentFilter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// The receiver is set to null after unregistering, so a second onDestroy does not
			// unregister it again.
			view.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}


	private void initView() {

		gv_fragment = (MyGridView) view.findViewById(R.id.gv_fragment);
		// 添加Item的动画
		AnimationSet set = new AnimationSet(false);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		animation = new TranslateAnimation(1.0f, 0.0f, 10.0f, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		// A delay of 1.0 staggers each item by one full animation duration: item 0 starts at 0 ms,
		// item 1 at 100 ms, item 2 at 200 ms.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 1.0f);
		gv_fragment.setLayoutAnimation(controller);
		footer = (LinearLayout) view.findViewById(R.id.footer);
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		pb = (ProgressBar) view.findViewById(R.id.pb);
		icon = (ImageView) view.findViewById(R.id.icon);

		adapter = new RepositoryAdapter(view.getContext(), appList,
				R.layout.list_item_repository_app,
				new OnBtnAddClickListener() {
					
					@Override
					public void OnBtnAddClick(AppOfRepository appOfRepository,
							View v) {
						final AppOfRepository app = appOfRepository;
						
						// An app already added is opened. invokeAppUse yields an access key on
						// success, which is passed on to launch the app.
						if (app.isAdded()) 
						{// 已经添加,进行打开
							CommonMethodInvokeUtil.invokeAppUse(view.getContext(),
									app.getAppId(), 
									app.getPublicState(), 
									app.getAppType().name(), 
									app.getAppNameEn(), 
									app.getVersion(),
									new CommonMethodInvokeUtil.InvokeCallBack() {

								@Override
								public void onSuccess(Object response) {

									String access_key = (String) response;
									UIHelper.launchApp(view.getContext(),
											MyApp.parseMyApp(app), 
											access_key);
								}

								@Override
								public void onFail(Exception ex) {
									UIHelper.ToastMessage(view.getContext(), ex.getMessage());
								}
							});

						} 
						else 
						{//下载安装或者添加
							
							// The application-wide downloading collection blocks a second add for
							// an app that is still downloading.
							if (((AppContext) view.getContext().getApplicationContext())
									.getDownloadingApps().contains(app)) {
								UIHelper.ToastMessage(view.getContext(),
										"应用正在添加,请稍后...");
							} 
							else 
							{
								switch (app.getAppType())
								{
								case NATIVE:
									
									// The cached package name joins name and version: app "Foo"
									// with version "1.2" becomes "Foo1.2.apk" in APK_PATH.
									String apkName = app.getAppName() + app.getVersion() + ".apk";
									File file = new File(AppContext.APK_PATH,
											apkName);// 文件存在不代表文件可用
									if (file.exists()) {// 装
										try {
											Intent intent = new Intent();
											intent.setAction("android.intent.action.VIEW");
											intent.setDataAndType(
													Uri.fromFile(file),
													"application/vnd.android.package-archive");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
											// After the installer starts, the app is recorded in
											// the for-install map under its start info. If
											// starting fails, the file is deleted so the next tap
											// downloads it again.
											startActivity(intent);
											((AppContext) view.getContext()
													.getApplicationContext())
													.getForInstallApps().put(
															app.getStartInfo(),
															app);
										} catch (Exception e) {
											e.printStackTrace();
											file.delete();
										}
									} 
									else
									{// 1.(下载并安装)  2.(有下载不完整的可能)
										// With no cached package, the user confirms in a dialog
										// before the download starts.
										showDownloadDialog(app, (ImageView) v);
									}
									break;
									
								case WEB:
								case SERVICE:
									// Web and service apps are only registered on the server. On
									// success a PACKAGE_INSTALLED broadcast, limited to this
									// package, reaches this fragment's receiver, which marks the
									// item added.
									CommonMethodInvokeUtil.addUserApp(view.getContext(), app, 
											new CommonMethodInvokeUtil.InvokeCallBack() {

												@Override
												public void onSuccess(Object response) {
													Intent installIntent = new Intent("PACKAGE_INSTALLED");
													installIntent.putExtra("app", app);
													installIntent.setPackage(view.getContext().getPackageName());// 只发给本应用
													view.getContext().sendBroadcast(installIntent);
													UIHelper.ToastMessage(view.getContext(), "添加成功!");
												}

												@Override
												public void onFail(Exception ex) {
													UIHelper.ToastMessage(view.getContext(), "添加失败!");

												}
									});
									break;
									
								default:
									break;
								}
							}
						}
					}
				});
		gv_fragment.setAdapter(adapter);

		gv_fragment
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent();
						intent.setClass(view.getContext(), AppDetailAct.class);
						// The position indexes appList directly, since the adapter shows that same
						// list.
						intent.putExtra("APP", appList.get(position));
						startActivity(intent);
					}
				});
		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// curPage is pre-incremented before the request returns; the handler then
				// overwrites it with the page index the server reports.
				if (curPage >= CountPage) {
					tv_more.setText("已加载全部");
					pb.setVisibility(View.GONE);
					icon.setVisibility(View.VISIBLE);
					return;
				} else {
					pb.setVisibility(View.VISIBLE);
					icon.setVisibility(View.GONE);
					loadApps(LOAD_MORE, ++curPage, PAGE_SIZE);
				}

			}
		});
	}

	/**
	 * 显示下载对话框
	 */
	protected void showDownloadDialog(final AppOfRepository app,
			final ImageView btn_install) {
		// The dialog offers to add the app. Confirming hands the app to DownloadService, whose
		// progress shows in the notification bar.
		final Dialog dialog = new Dialog(view.getContext(), R.style.MyDialog);
		dialog.show();
		dialog.setContentView(R.layout.dialog);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("提示");
		TextView msg = (TextView) dialog.findViewById(R.id.msg);
		msg.setText("应用添加");
		Button ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		ok.setText("添加");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The tapped button is disabled so the same item cannot start another download.
				btn_install.setEnabled(false);
				UIHelper.ToastMessage(view.getContext(), "正在下载，请注意通知栏");
				Intent intent = new Intent(view.getContext(), DownloadService.class);
				intent.putExtra("APP", app);
				view.getContext().startService(intent);
			}
		});

		Button cancel = (Button) dialog
				.findViewById(R.id.dialog_button_cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * what >= 0 means success, with an AppOfRepositoryList in obj; otherwise obj holds the
	 * exception. The progress spinner is hidden in both cases.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what=" + msg.what);
			pb.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			if (msg.what >= 0) {// 没有异常
				AppOfRepositoryList gList = (AppOfRepositoryList) msg.obj;
				int pageIndex = gList.getPageindex();// 当前页
				curPage = pageIndex;
				CountPage = gList.getPageCount();
				List<AppOfRepository> list = gList.getAppList();
				switch (msg.arg1) {
				// A first load replaces the list, and the footer text tells apart an empty result
				// from a non-empty one.
				case LOAD_DATA:
					appList.clear();
					appList.addAll(list);
					adapter.notifyDataSetChanged();
					if (list.size() == 0) {
						tv_more.setText("暂时没有推荐");
					} else {
						tv_more.setText("更多推荐");
					}
					break;
				case LOAD_MORE:
					// Appending skips items already present, as judged by contains, so overlapping
					// pages do not duplicate entries.
					for (AppOfRepository g : list) {
						if (!appList.contains(g)) {
							appList.add(g);
						}
					}
					// When the reported page reaches the page count, the footer switches to "all
					// loaded" so the next tap makes no request.
					if (curPage >= CountPage) {
						tv_more.setText("已加载全部");
						pb.setVisibility(View.GONE);
						icon.setVisibility(View.VISIBLE);
					} else {
						tv_more.setText("更多推荐");
					}
					adapter.notifyDataSetChanged();
					break;
				}

			} else {
				// On failure the footer shows "no recommendations" and the exception message is
				// toasted.
				tv_more.setText("暂时没有推荐");
				Exception e = (Exception) msg.obj;
				UIHelper.ToastMessage(view.getContext(), e.getMessage());
			}
		}

	};

	private void loadApps(final int action, final int pageIndex, final int pageSize) {
		tv_more.setText("正在为您推荐...");
		pb.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);

		// The network call runs off the UI thread. One message is always sent, carrying either the
		// parsed list or the exception.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {

					// The request carries the page index, the page size and the area and token
					// from AppContext.
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("index", String.valueOf(pageIndex));
					paramters.put("pageSize", String.valueOf(pageSize));
					
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());

					String result = NetTool.doPost("rest/client/app/recommend/list",
							paramters);
					Log.d("result", "result=" + result);
					// An error response becomes an exception carrying the server's error message,
					// which the handler toasts.
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result)
								.getErrorMsg());
					}
					// Parsing also takes the application's authorised-app collection from
					// AppContext.
					AppOfRepositoryList gList = AppOfRepositoryList.
							parse(result, 
									((AppContext) context.getApplicationContext()).getAuthedApp());
					// arg1 is set only on success, which is the only case where the handler reads
					// it.
					msg.what = 1;
					msg.obj = gList;
					msg.arg1 = action;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Items are matched on both appId and appType. Only the first match is updated, and the loop
	 * stops there.
	 */
	class AppBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Serializable obj = intent.getSerializableExtra("app");
			if (obj != null && obj instanceof BaseApp) {
				BaseApp baseApp = (BaseApp) obj;
				for (AppOfRepository app : appList) {
					if (app.getAppId().equals(baseApp.getAppId())
							&& app.getAppType().equals(baseApp.getAppType())) {
						// On install the item is marked added and takes the broadcast app's
						// version and version code; the user version code is set to that same
						// code.
						if (intent.getAction().equals("PACKAGE_INSTALLED")) {
							app.setAdded(true);
							app.setVersion(baseApp.getVersion());
							app.setVersionCode(baseApp.getVersionCode());
							app.setUserVersionCode(baseApp.getVersionCode());
						} else if (intent.getAction().equals("PACKAGE_REMOVED")) {
							app.setAdded(false);
						} else if (intent.getAction().equals(
								"ACTION_DOWNLOAD_OVER")) {
							// ISSUCCESS defaults to true when absent, so only an explicit failure
							// clears the added flag.
							boolean succ = intent.getBooleanExtra("ISSUCCESS",
									true);
							Log.d("=========", "succ=" + succ);
							if (!succ) {
								app.setAdded(false);
							}
						}
						// The grid is refreshed only when a matching item was found.
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

}
