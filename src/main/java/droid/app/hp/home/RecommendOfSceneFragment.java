/*
 * Shows a rotating set of scene-based app recommendations. A background thread fetches the scene
 * list and posts it to `handler`, which stores it in `mapSceneRecommend` and starts `runnable`.
 * Every six seconds `runnable` moves to the next scene, copies that scene's apps into `appList`
 * (the list the grid adapter shows) and loads the scene icon. A tap on an item's add button
 * launches, registers, downloads or installs the app. `AppBroadcastReceiver` updates the matching
 * app inside the stored scenes when install, uninstall or download-finished broadcasts arrive, so
 * the map and `appList` are shared between the timer, the receiver and the click handlers.
 */
package droid.app.hp.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.apps.MyApp;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.bean.SceneRecommend;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.DownloadService;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.cache.img.HttpImageManager;
import droid.app.hp.mygridview.MyGridView;
import droid.app.hp.repository.AppDetailAct;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.repository.OnBtnAddClickListener;
import droid.app.hp.repository.RepositoryAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 场景推荐的fragment
 */
public class RecommendOfSceneFragment extends Fragment implements View.OnClickListener {
	private MyGridView gv_fragment;
	private ImageView iv_img;
	private TextView tv_change, tv_refresh;
	private RepositoryAdapter adapter;
	private ProgressBar pb;
	private View view;
	private HttpImageManager mHttpImageManager;
	private AppBroadcastReceiver receiver;
	private Context context;
	/**
	 * Keyed by whatever `SceneRecommend.parseScene` returns; the rotation walks its values in the
	 * map's own iteration order.
	 */
	private Map<String, SceneRecommend> mapSceneRecommend;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recommend_of_sence, container, false);
		context=view.getContext();
		mHttpImageManager = AppContext.getInstance().getHttpImageManager();
		initView();
		loadSceneApps();
		// The field is reused if present; `onDestroy` unregisters it and sets it to null, so a
		// later `onCreateView` builds a fresh receiver.
		if (receiver == null) {
			receiver = new AppBroadcastReceiver();
		}
		IntentFilter intentFilter = new IntentFilter(AppBroadcastReceiver.ACTION_APP_INSTALLED);
		intentFilter.addAction(AppBroadcastReceiver.ACTION_APP_UNINSTALLED);
		intentFilter.addAction(AppBroadcastReceiver.ACTION_DOWNLOAD_OVER);
		context.registerReceiver(receiver, intentFilter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending scene switch so the runnable does not touch views after the fragment is
		// destroyed.
		handlerChange.removeCallbacks(runnable);
		if (receiver != null) {
			view.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void initView() {
		iv_img = (ImageView) view.findViewById(R.id.iv_img);
		iv_img.setOnClickListener(this);
		gv_fragment = (MyGridView) view.findViewById(R.id.gv_fragment);
		// Grid cells fade in over 200 ms while sliding from offset (1, 20) to their place over 500
		// ms; a delay of 1 staggers each child by one full animation length.
		AnimationSet set = new AnimationSet(false);

		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(1, 0, 20, 0);
		animation.setDuration(500);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 1);
		gv_fragment.setLayoutAnimation(controller);
		tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
		tv_change = (TextView) view.findViewById(R.id.tv_change);
		pb = (ProgressBar) view.findViewById(R.id.pb);
		// The adapter keeps this `appList` instance, so the rotation must refill this same list in
		// place rather than replace it.
		adapter = new RepositoryAdapter(view.getContext(), appList, R.layout.list_item_repository_app,
				new OnBtnAddClickListener() {
					@Override
					public void OnBtnAddClick(final AppOfRepository app, final View v) {
						// Cases are checked in order: an already added app is launched, an app
						// still downloading only gets a toast, and the rest are handled by app
						// type.
						if (app.isAdded()) {
							// 已安装，则启动应用
							CommonMethodInvokeUtil.invokeAppUse(view.getContext(), app.getAppId(),
									app.getPublicState(), app.getAppType().name(), app.getAppNameEn(),
									app.getVersion(), new CommonMethodInvokeUtil.InvokeCallBack() {
										@Override
										public void onSuccess(Object response) {
											// The success response of `invokeAppUse` is treated as
											// the access key passed to the launcher.
											String access_key=(String)response;
											UIHelper.launchApp(view.getContext(),
													MyApp.parseMyApp(app) ,access_key);
										}

										@Override
										public void onFail(Exception ex) {
											UIHelper.ToastMessage(view.getContext(), ex.getMessage());
										}
									});

						} else if (((AppContext) view.getContext().getApplicationContext()).getDownloadingApps()
								.contains(app)) {
							UIHelper.ToastMessage(view.getContext(), "应用正在添加,请稍后...");
						} else {
							switch (app.getAppType()) {
							case NATIVE:
								// A native app whose package is already installed at this version
								// code is only registered with the server; otherwise its APK is
								// installed or downloaded.
								if (UIHelper.isAppInstalled(view.getContext(),
										app.getStartInfo(), app.getVersionCode())) {
									// 已安装
									CommonMethodInvokeUtil.addUserApp(view.getContext(), app,
											new CommonMethodInvokeUtil.InvokeCallBack() {

												@Override
												public void onSuccess(Object response) {
													// The flag is set on the tapped object at once; the
													// broadcast below also lets the receiver update the
													// matching entry in the stored scenes.
													app.setAdded(true);
													// 添加成功的广播
													Intent installIntent = new Intent(
															AppBroadcastReceiver.ACTION_APP_INSTALLED);
													installIntent.putExtra("app", app);
													// Restricting the broadcast to this package keeps it
													// inside the app.
													installIntent.setPackage(view.getContext().getPackageName());
													view.getContext().sendBroadcast(installIntent);
													UIHelper.ToastMessage(view.getContext(), "添加成功!");
												}

												@Override
												public void onFail(Exception ex) {
													UIHelper.ToastMessage(view.getContext(), "添加失败!");
												}
											});
								} else {
									String[] s = app.getDownloadUrl().split("/");
									String s1 = s[s.length - 1];
									// The cached APK name is app name plus version, e.g. "Mail"
									// and "1.2" give "Mail1.2.apk" under `APK_PATH`; an existing
									// file skips the download.
									String apkName = app.getAppName() + app.getVersion() + ".apk";
									File file = new File(AppContext.APK_PATH, apkName);
									if (!file.exists()) {
										showDownloadDialog(app, (ImageView) v);

									} else {
										// 弹出是否安装提示框
										try {
											Intent intent = new Intent();
											// 执行动作
											intent.setAction(Intent.ACTION_VIEW);
											// 执行的数据类型
											intent.setDataAndType(Uri.fromFile(file),
													"application/vnd.android.package-archive");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
											// The app is recorded in `forInstallApps` under its
											// start info only if launching the installer did not
											// throw.
											startActivity(intent);
											((AppContext) view.getContext().getApplicationContext()).getForInstallApps()
													.put(app.getStartInfo(), app);
										} catch (Exception e) {
											// Deleting the file makes the next tap download it
											// again instead of retrying a bad APK.
											e.printStackTrace();
											// 万一其不是apk或损坏......
											file.delete();
										}
									}
								}
								break;
							// Web and service apps need no local install, only registration; their
							// added flag is set only when the receiver finds the matching entry.
							case WEB:
							case SERVICE:
								// 添加成功的广播
								CommonMethodInvokeUtil.addUserApp(view.getContext(), app,
										new CommonMethodInvokeUtil.InvokeCallBack() {

									@Override
									public void onSuccess(Object response) {
										Intent installIntent = new Intent(
												AppBroadcastReceiver.ACTION_APP_INSTALLED);
										installIntent.putExtra("app", app);
										installIntent.setPackage(view.getContext().getPackageName());
										view.getContext().sendBroadcast(installIntent);
										UIHelper.ToastMessage(view.getContext(), "添加成功!");
									}

									@Override
									public void onFail(Exception ex) {
										UIHelper.ToastMessage(view.getContext(), "添加失败!");
									}
								});
								break;
							}
						}
					}
				});
		gv_fragment.setAdapter(adapter);
		gv_fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(view.getContext(), AppDetailAct.class);
				intent.putExtra("APP", (Serializable) appList.get(position));
				startActivity(intent);
			}
		});
		tv_change.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);
	}

	/**
	 * The confirm button hands the app to `DownloadService` as the "APP" extra; cancel just closes
	 * the dialog.
	 */
	protected void showDownloadDialog(final AppOfRepository app, ImageView btn_install) {
		final Dialog dialog = new Dialog(view.getContext(), R.style.MyDialog);
		// The dialog is shown before its content is set, and the views are looked up only after
		// `setContentView`.
		dialog.show();
		dialog.setContentView(R.layout.dialog);

		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		tv_title.setText("提示");
		TextView tv_msg = (TextView) dialog.findViewById(R.id.msg);
		tv_msg.setText("应用添加");

		Button ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		ok.setText("添加");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UIHelper.ToastMessage(view.getContext(), "正在下载，请注意通知栏");
				Intent intent = new Intent(view.getContext(), DownloadService.class);
				intent.putExtra("APP", app);
				view.getContext().startService(intent);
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

	private List<AppOfRepository> appList = new ArrayList<AppOfRepository>();
	/**
	 * Index of the scene shown; the runnable advances it before showing. With 3 scenes it goes
	 * 0→1→2→0, and with one scene it stays 0.
	 */
	private int gallerypisition = 0;
	/**
	 * Created on the main thread, so results from the loader thread are handled there. A
	 * non-negative `what` carries the scene map, a negative one an exception.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pb.setVisibility(ProgressBar.GONE);
			if (msg.what >= 0) {
				mapSceneRecommend = (Map<String, SceneRecommend>) msg.obj;
				// Removing before posting leaves a single pending switch however often data
				// arrives; the first switch comes after 1 s.
				handlerChange.removeCallbacks(runnable);
				handlerChange.postDelayed(runnable, 1000);
			} else {
				Exception e = (Exception) msg.obj;
				UIHelper.ToastMessage(view.getContext(), e.getMessage());
			}
		}
	};

	/**
	 * Separate handler used only as the scene rotation timer.
	 */
	Handler handlerChange = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			// A null or empty map makes the run end without reposting, which stops the rotation.
			if (mapSceneRecommend != null && mapSceneRecommend.size() != 0) {
				// The values are copied into an array so a scene can be picked by index.
				SceneRecommend[] sceneRecommend_s = new SceneRecommend[mapSceneRecommend.size()];
				mapSceneRecommend.values().toArray(sceneRecommend_s);
				if (gallerypisition < mapSceneRecommend.size() - 1) {
					gallerypisition = gallerypisition + 1;
				} else {
					gallerypisition = 0;// 这里判断要是不是最后一个
				}
				int posit = gallerypisition;
				SceneRecommend s = sceneRecommend_s[posit];
				appList.clear();
				appList.addAll(s.getAppList());
				adapter.notifyDataSetChanged();
				String ico_url = s.getSceneIcon();
				// Relative icon paths are prefixed with `UrlConfig.baseUrl`; absolute "http" URLs
				// are used as they are.
				if (!StringUtils.isEmpty(ico_url)) {
					if (!ico_url.startsWith("http")) {
						ico_url = UrlConfig.baseUrl + ico_url;
					}
					Uri uri = null;
					try {
						uri = Uri.parse(ico_url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (uri != null) {
						Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(uri, iv_img));
						// Only a bitmap returned directly by the image manager is set as
						// background here.
						if (bitmap != null) {
							iv_img.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
					// The next switch is scheduled only inside this icon branch, so a scene with
					// an empty icon stops automatic rotation until a tap or a reload.
					handlerChange.postDelayed(this, 6000);
				}

			}
		}
	};

	/**
	 * Resets the rotation index and shows the spinner, then fetches scenes off the main thread.
	 */
	private void loadSceneApps() {
		gallerypisition = 0;
		pb.setVisibility(ProgressBar.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());
					// Area and token are posted as form parameters to the scene list endpoint.
					String url = AppContext.getInstance().getServiceBaseAddress() + "rest/client/app/scene/list";
					String result = NetTool.doPost(url, paramters);
					Log.d("result", "result=" + result);
					// A server error body becomes an exception carrying its message, which the
					// handler shows as a toast.
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					}
					msg.obj = SceneRecommend.parseScene(result);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// A message is sent on success and on failure alike, so the handler always hides
				// the spinner.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_img:
		case R.id.tv_change:// 隔一段时间让apps换一换
			// The image and the change label both force an immediate switch; removing first
			// prevents two pending runnables.
			handlerChange.removeCallbacks(runnable);
			handlerChange.postDelayed(runnable,0);
			break;
		case R.id.tv_refresh:// 刷新
			loadSceneApps();
			break;
		}
	}

	/**
	 * application状态变化接收器
	 *
	 */
	class AppBroadcastReceiver extends BroadcastReceiver {

		/**
		 * These are app-defined action names shared with the senders of the broadcasts, not system
		 * package actions.
		 */
		public static final String ACTION_APP_INSTALLED = "PACKAGE_INSTALLED";
		public static final String ACTION_APP_UNINSTALLED = "PACKAGE_REMOVED";
		public static final String ACTION_DOWNLOAD_OVER = "ACTION_DOWNLOAD_OVER";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Intents without a `BaseApp` under "app" are ignored.
			Serializable obj = intent.getSerializableExtra("app");
			if (obj == null || (!(obj instanceof BaseApp))) {
				return;
			}
			if (mapSceneRecommend==null || mapSceneRecommend.size()==0) return;
			BaseApp baseApp = (BaseApp) obj;
			// Apps match on both id and type. Only the first match across all scenes is updated
			// before returning, so a copy of the same app in a later scene keeps its old state.
			for (SceneRecommend v:mapSceneRecommend.values()) {
				List<AppOfRepository> list = v.getAppList();
				if (list != null && list.size() != 0) {
					for (AppOfRepository app : list) {
						if (app.getAppId().equals(baseApp.getAppId())
								&& app.getAppType().equals(baseApp.getAppType())) {
							if (intent.getAction().equals(ACTION_APP_INSTALLED)) {
								app.setLatest(true);
								app.setAdded(true);
								app.setVersion(baseApp.getVersion());
								app.setVersionCode(baseApp.getVersionCode());
								app.setUserVersionCode(baseApp.getVersionCode());
							} else if (intent.getAction().equals(ACTION_APP_UNINSTALLED)) {
								app.setAdded(false);
							} else if (intent.getAction().equals(ACTION_DOWNLOAD_OVER)) {
								// A missing "ISSUCCESS" extra counts as success; only a failed
								// download clears the added flag.
								boolean succ = intent.getBooleanExtra("ISSUCCESS", true);
								Log.d("=========", "succ=" + succ);
								if (!succ) {
									app.setAdded(false);
								}
							}
							// The adapter is refreshed even if the matched app is not in the scene
							// currently shown.
							adapter.notifyDataSetChanged();
							return;
						}
					}
				}
				
			}

		}
	}

}
