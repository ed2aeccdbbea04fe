/*
 * A support Fragment that shows one category's repository apps in a paged grid. Pages come from a
 * REST endpoint on a background thread and reach the UI thread through a Handler. Pull-down
 * reloads page 1 into both the visible list and a backup copy, and pull-up appends pages until the
 * server's page count is reached. reloadData either restores the backup locally or runs a filtered
 * search. A receiver, registered in onCreateView and unregistered in onDestroy, keeps each entry's
 * added state in step with install, removal and download broadcasts.
 */
package droid.app.hp.repository;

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
import android.support.v4.widget.DrawerLayout;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.apps.MyApp;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.DownloadService;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.widget.PullToRefreshView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsRepositoryFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Argument key under which the Category is stored; onCreateView reads it back with
	 * getSerializable.
	 */
	public static final String CATEGORY = "";
	/**
	 * These action codes travel in Message.arg1 from loadApps to the handler, which switches on
	 * them.
	 */
	private static final int LOAD_DATA = 1;
	private static final int LOAD_MORE = 2;
	private static final int SEARCH = 3;
	
	/**
	 * Every request sends this constant as pageSize, whatever pageCount loadApps is given.
	 */
	private static final int PAGE_SIZE = 12;
	private String searchContent = "";// 查询字符串
	/**
	 * Both are overwritten from each successful response; onFooterRefresh compares them to decide
	 * whether another page exists.
	 */
	private int curPage, CountPage;
	public DrawerLayout layout;
	public View view;

	private PullToRefreshView mPullToRefreshView;
	private GridView lv;
	private List<AppOfRepository> appList = new ArrayList<AppOfRepository>();
	/**
	 * Only LOAD_DATA and LOAD_MORE fill the backup, so a search result never overwrites it and
	 * reloadData can restore the unfiltered list without a request.
	 */
	private List<AppOfRepository> appBackupList = new ArrayList<AppOfRepository>();// 用为重新load数据时本地的一个备份数据
	private RepositoryAdapter adapter;
	private View rootView;
	private Category category;

	public String getSearchContent() {
		return searchContent;
	}

	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public ADDED_TYPE getAddType() {
		return addType;
	}

	public void setAddType(ADDED_TYPE addType) {
		this.addType = addType;
	}

	public void setDrawerLayout(DrawerLayout layout, View view) {
		this.layout = layout;
		this.view = view;
	}

	// YES：已添加；NO：未添加；ALL：所有
	public static enum ADDED_TYPE {
		YES, NO, ALL
	}

	/**
	 * Sent as the "added" query parameter by its enum name.
	 */
	private ADDED_TYPE addType = ADDED_TYPE.ALL;// 查询参数
	/**
	 * Sent as the "orderby" query parameter.
	 */
	private String orderBy = "time";// 查询参数

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_repos_layout, container, false);
		context = rootView.getContext();
		// The fragment must be created with an arguments Bundle holding the Category under
		// CATEGORY; without arguments this line throws.
		this.category = (Category) getArguments().getSerializable(CATEGORY);
		if (receiver == null) {
			receiver = new AppBroadcastReceiver();
		}
		IntentFilter intentFilter = new IntentFilter("PACKAGE_INSTALLED");
		intentFilter.addAction("PACKAGE_REMOVED");
		intentFilter.addAction("ACTION_DOWNLOAD_OVER");
		// Registered on the view's context; onDestroy unregisters it on the same context.
		rootView.getContext().registerReceiver(receiver, intentFilter);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		// init must run first, because it creates mPullToRefreshView and sets this fragment as its
		// refresh listener.
		mPullToRefreshView.headerRefreshing();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The application-wide flag is cleared before refreshing, so one request from elsewhere
		// triggers exactly one reload.
		if (((AppContext) rootView.getContext().getApplicationContext()).isRefreshMyApp()) {
			((AppContext) rootView.getContext().getApplicationContext()).setRefreshMyApp(false);
			mPullToRefreshView.headerRefreshing();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			rootView.getContext().unregisterReceiver(receiver);
			// Nulling the field stops a second onDestroy from unregistering the receiver twice.
			receiver = null;
		}
	}

	private void init() {
		mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.main_pull_refresh_view);
		lv = (GridView) mPullToRefreshView.findViewById(R.id.lv);
		AnimationSet set = new AnimationSet(false);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		// With absolute values, each cell slides 1 px left and 10 px up into place while fading
		// in.
		animation = new TranslateAnimation(1.0f, 0.0f, 10.0f, 0.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		// A delay of 1.0 is a fraction of the 300 ms duration, so each grid child starts 300 ms
		// after the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(set, 1.0f);
		lv.setLayoutAnimation(controller);
		adapter = new RepositoryAdapter(rootView.getContext(), appList, R.layout.list_item_repository_app, new OnBtnAddClickListener() {
			@Override
			public void OnBtnAddClick(final AppOfRepository a, View v) {
				final AppOfRepository app = a;
				// An app counts as usable when it is added and is SERVICE or WEB, or NATIVE with
				// its package installed. Everything else takes the add path; for example, a NATIVE
				// app marked added but uninstalled is offered for install again.
				if (!(app.isAdded() && (BaseApp.APP_TYPE.SERVICE.equals(app.getAppType()) || BaseApp.APP_TYPE.WEB.equals(app.getAppType()) || (BaseApp.APP_TYPE.NATIVE.equals(app.getAppType()) && UIHelper.isAppInstalled(rootView.getContext(),
						app.getStartInfo()))))) {
					// Blocks a second add while the app is still in the shared downloading list;
					// the check uses AppOfRepository equality.
					if (AppContext.getInstance().getDownloadingApps().contains(app)) {
						UIHelper.ToastMessage(rootView.getContext(), "应用正在添加,请稍后...");
					} else {
						switch (app.getAppType()) {
						case NATIVE:
							// When the package is missing at the listed version code, the app is
							// installed from a cached APK or downloaded. When it is present, the
							// app is only registered with the server.
							if (!UIHelper.isAppInstalled(rootView.getContext(), app.getStartInfo(), app.getVersionCode())) {
								String[] s = app.getDownloadUrl().split("/");
								String s1 = s[s.length - 1];
								// A cached APK is looked up by app name plus version, e.g. "Mail"
								// and "1.2" give Mail1.2.apk in APK_PATH.
								String apkName = app.getAppName() + app.getVersion() + ".apk";
								File file = new File(AppContext.APK_PATH, apkName);
								if (!file.exists()) {
									showDownloadDialog(app, (ImageView) v);
								} else {
									try {
										// 通过Intent安装APK文件
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
										startActivity(intent);
										((AppContext) rootView.getContext().getApplicationContext()).getForInstallApps().put(app.getStartInfo(), app);
									} catch (Exception e) {
										e.printStackTrace();
										// On any failure the cached file is removed, so the next
										// click goes to the download dialog.
										file.delete();
									}
								}
							} else {
								CommonMethodInvokeUtil.addUserApp(rootView.getContext(), app, new CommonMethodInvokeUtil.InvokeCallBack() {
									@Override
									public void onSuccess(Object response) {
										app.setAdded(true);
										// Restricted to this package; this fragment's own receiver
										// also gets it and marks the matching grid entry added.
										Intent installIntent = new Intent("PACKAGE_INSTALLED");
										installIntent.putExtra("app", (BaseApp) app);
										installIntent.setPackage(rootView.getContext().getPackageName());
										rootView.getContext().sendBroadcast(installIntent);
										UIHelper.ToastMessage(rootView.getContext(), "添加成功!");
									}

									@Override
									public void onFail(Exception ex) {
										UIHelper.ToastMessage(rootView.getContext(), "添加失败!");
									}
								});
							}
							break;
						case WEB:
						case SERVICE:
							CommonMethodInvokeUtil.addUserApp(rootView.getContext(), app, new CommonMethodInvokeUtil.InvokeCallBack() {
								@Override
								public void onSuccess(Object response) {
									app.setAdded(true);
									Intent installIntent = new Intent("PACKAGE_INSTALLED");
									installIntent.putExtra("app", (BaseApp) app);
									installIntent.setPackage(rootView.getContext().getPackageName());
									rootView.getContext().sendBroadcast(installIntent);
									UIHelper.ToastMessage(rootView.getContext(), "添加成功!");
								}

								@Override
								public void onFail(Exception ex) {
									UIHelper.ToastMessage(rootView.getContext(), "添加失败!");
								}
							});
							break;
						default:
							break;
						}
					}
				} else {
					// An already usable app first gets an access key from the server, and the app
					// is launched only with that key; a failure shows the exception message.
					CommonMethodInvokeUtil.invokeAppUse(rootView.getContext(), app.getAppId(), app.getPublicState(), a.getAppType().name(), app.getAppNameEn(), app.getVersion(),
							new CommonMethodInvokeUtil.InvokeCallBack() {

								@Override
								public void onSuccess(Object response) {
									String access_key = (String) response;
									UIHelper.launchApp(rootView.getContext(), MyApp.parseMyApp(app), access_key);
								}

								@Override
								public void onFail(Exception ex) {
									UIHelper.ToastMessage(rootView.getContext(), ex.getMessage());

								}
							});
				}
			}
		});
		lv.setAdapter(adapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position indexes appList directly because it is the same list the adapter
				// was built on.
				UIHelper.showAppDetail(rootView.getContext(), appList.get(position));
			}
		});

	}

	protected void showDownloadDialog(final AppOfRepository app, final ImageView btn_install) {
		final Dialog dialog = new Dialog(rootView.getContext(), R.style.MyDialog);
		dialog.show();
		dialog.setContentView(R.layout.dialog);
		((TextView) dialog.findViewById(R.id.title)).setText("提示");
		((TextView) dialog.findViewById(R.id.msg)).setText("应用添加");
		Button ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		ok.setText("添加");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UIHelper.ToastMessage(rootView.getContext(), "正在下载，请注意通知栏");
				Intent intent = new Intent(rootView.getContext(), DownloadService.class);
				// The whole app object goes to DownloadService as the serializable extra "APP";
				// the dialog only confirms and starts the service.
				intent.putExtra("APP", app);
				rootView.getContext().startService(intent);
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: with curPage 3 and CountPage 3, the footer spinner just stops and no request is
		// sent. Otherwise the page is advanced before the request, and the response then
		// overwrites it with the server's pageindex.
		if (curPage >= CountPage) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			curPage += 1;
			loadApps(LOAD_MORE, curPage, PAGE_SIZE);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header refresh always restarts at page 1 and replaces both lists in the handler.
		loadApps(LOAD_DATA, 1, PAGE_SIZE);
	}

	public void reloadData() {
		Log.d("reloadData","category.getName_en()="+category.getName_en());
		// In the unfiltered state (no search text, ALL, default category), the backup is copied
		// back with no network call. Any filter runs a SEARCH request for page 1.
		if (StringUtils.isEmpty(searchContent) && addType.equals(ADDED_TYPE.ALL) && category.equals(Category.getDefaultInstance())) {
			appList.clear();
			appList.addAll(appBackupList);
			adapter.notifyDataSetChanged();
		} else {
			loadApps(SEARCH, 1, PAGE_SIZE);
		}
	}

	private void loadApps(final int action, final int pageIndex, final int pageCount) {
		// The request runs on a new thread. The result is posted to the handler, which runs on the
		// thread that created this fragment, so list and view updates happen there.
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Log.d("added",addType.name());
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("index", String.valueOf(pageIndex));
					paramters.put("pageSize", String.valueOf(PAGE_SIZE));
					paramters.put("keywords", searchContent);
					paramters.put("business", category.getName_en());
					paramters.put("area", AppContext.getArea());
					paramters.put("added", addType.name());
					paramters.put("token", AppContext.getToken());
					paramters.put("orderby", orderBy);
					String result = NetTool.doPost(AppContext.getInstance().getServiceBaseAddress() + "rest/client/app/list", paramters);
					Log.d("result","result="+result);
					// An error body is turned into an exception, so it takes the same path as a
					// network failure: what = -1 with the exception in obj.
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					} else {
						// The page is parsed together with the application's authorized apps.
						msg.obj = AppOfRepositoryList.parse(result, ((AppContext) context.getApplicationContext()).getAuthedApp());
						// A what of 1 marks success; arg1 carries the action code to the handler.
						msg.what = 1;
						msg.arg1 = action;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A non-negative what means msg.obj is a parsed page list, not an exception.
			if (msg.what >= 0) {
				AppOfRepositoryList gList = (AppOfRepositoryList) msg.obj;
				// The server's page numbers replace the local ones, including the page curPage was
				// advanced to in onFooterRefresh.
				curPage = gList.getPageindex();
				CountPage = gList.getPageCount();
				List<AppOfRepository> list = gList.getAppList();
				switch (msg.arg1) {
				case LOAD_DATA:
					appBackupList.clear();
					appList.clear();
					appList.addAll(list);
					appBackupList.addAll(list);
					mPullToRefreshView.onHeaderRefreshComplete(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					adapter.notifyDataSetChanged();
					break;
				case LOAD_MORE:
					for (AppOfRepository g : list) {
						// Each list is checked on its own with contains, so an entry that repeats
						// across pages is added once to each.
						if (!appList.contains(g)) {
							appList.add(g);
						}
						if (!appBackupList.contains(g)) {
							appBackupList.add(g);
						}
					}
					mPullToRefreshView.onFooterRefreshComplete();
					adapter.notifyDataSetChanged();
					break;
				// Only the visible list is replaced; the backup keeps the last unfiltered pages
				// for reloadData.
				case SEARCH:
					appList.clear();
					appList.addAll(list);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} else {
				Exception e = (Exception) msg.obj;
				// Both indicators are stopped because the failed request may have come from either
				// the header or the footer.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				UIHelper.ToastMessage(context, e.getMessage());
			}
		}
	};
	private Context context;
	private AppBroadcastReceiver receiver;

	class AppBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a serialized "app" extra are ignored.
			BaseApp baseApp = (BaseApp) intent.getSerializableExtra("app");
			if (baseApp == null) {
				return;
			}
			for (AppOfRepository app : appList) {
				// An entry matches on both app id and type; only the first match is updated, then
				// the loop stops.
				if (app.getAppId().equals(baseApp.getAppId()) && app.getAppType().equals(baseApp.getAppType())) {
					if (intent.getAction().equals("PACKAGE_INSTALLED")) {
						app.setAdded(true);
						app.setVersion(baseApp.getVersion());
						app.setVersionCode(baseApp.getVersionCode());
						app.setUserVersionCode(baseApp.getVersionCode());
					} else if (intent.getAction().equals("PACKAGE_REMOVED")) {
						app.setAdded(false);
					} else if (intent.getAction().equals("ACTION_DOWNLOAD_OVER")) {
						// A missing extra counts as success, so only an explicit false reverts the
						// added state.
						boolean succ = intent.getBooleanExtra("ISSUCCESS", true);
						if (!succ) {
							app.setAdded(false);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

}
