/*
 * Shows one repository app from the serializable "APP" extra: its text fields, icon and a row of
 * screenshots loaded through a BitmapManager, plus a button whose action follows the app's state.
 * addOrOpen opens an added app, downloads a NATIVE one not installed at its version, and otherwise
 * adds the app for the user, after which showState refreshes the label and icon.
 */
package droid.app.hp.repository;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.apps.MyApp;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.DownloadService;
import droid.app.hp.common.UIHelper;
import droid.app.hp.ui.BaseActivity;

/**
 * 应用详情：名称、图标、公司、版本、简介、截图，以及与仓库列表相同的添加/打开按钮
 */
public class AppDetailAct extends BaseActivity {
	private AppOfRepository app;
	private BitmapManager bitmapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_app_detail);
		app = (AppOfRepository) getIntent().getSerializableExtra("APP");
		bitmapManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.loading));
		((TextView) findViewById(R.id.tv_header_title)).setText("应用详情");
		((TextView) findViewById(R.id.tv_name)).setText(app.getAppName());
		((TextView) findViewById(R.id.tv_company)).setText(app.getAppCompany());
		((TextView) findViewById(R.id.tv_version)).setText("版本：" + app.getVersion());
		((TextView) findViewById(R.id.tv_info)).setText(app.getAppInfo());
		load(app.getAppIco(), (ImageView) findViewById(R.id.iv_ico));
		LinearLayout imgs = (LinearLayout) findViewById(R.id.ll_imgs);
		for (String img : app.getImgList()) {
			ImageView iv = new ImageView(this);
			// Each screenshot gets a fixed 240 by 400 pixel box with 4 pixels of padding left and
			// right.
			iv.setLayoutParams(new LinearLayout.LayoutParams(240, 400));
			iv.setPadding(4, 0, 4, 0);
			imgs.addView(iv);
			load(img, iv);
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addOrOpen();
			}
		});
		showState();
	}

	private void load(String url, ImageView iv) {
		if (url != null && url.length() > 0) {
			// Null or empty urls are skipped; relative ones, e.g. "img/1.png", get
			// UrlConfig.baseUrl prepended, while those starting with http are used as is.
			bitmapManager.loadBitmap(url.startsWith("http") ? url : UrlConfig.baseUrl + url, iv);
		}
	}

	private void showState() {
		((TextView) findViewById(R.id.tv_state)).setText(app.isAdded() ? "已添加" : "未添加");
		((ImageView) findViewById(R.id.iv_add)).setImageResource(app.isAdded() ? R.drawable.app_open : R.drawable.add);
	}

	/** As the repository's grid: an added app opens, a NATIVE one not installed at its version is downloaded, others are added. */
	private void addOrOpen() {
		if (app.isAdded()) {
			// launchApp runs only on invokeAppUse's success, with the response passed as a string;
			// a failure shows its message.
			CommonMethodInvokeUtil.invokeAppUse(this, app.getAppId(), app.getPublicState(), app.getAppType().name(), app.getAppNameEn(), app.getVersion(),
					new CommonMethodInvokeUtil.InvokeCallBack() {
						@Override
						public void onSuccess(Object response) {
							UIHelper.launchApp(AppDetailAct.this, MyApp.parseMyApp(app), (String) response);
						}

						@Override
						public void onFail(Exception ex) {
							UIHelper.ToastMessage(AppDetailAct.this, ex.getMessage());
						}
					});
		} else if (BaseApp.APP_TYPE.NATIVE.equals(app.getAppType()) && !UIHelper.isAppInstalled(this, app.getStartInfo(), app.getVersionCode())) {
			// Reached only for a NATIVE app not installed at its versionCode; DownloadService
			// receives the app as its "APP" extra.
			UIHelper.ToastMessage(this, "正在下载，请注意通知栏");
			startService(new Intent(this, DownloadService.class).putExtra("APP", app));
		} else {
			// Any other case, including an installed NATIVE app that was not added, adds the app
			// for the user.
			CommonMethodInvokeUtil.addUserApp(this, app, new CommonMethodInvokeUtil.InvokeCallBack() {
				@Override
				public void onSuccess(Object response) {
					// The local flag changes only after the add succeeds, so a failed add leaves
					// the screen unchanged.
					app.setAdded(true);
					showState();
					// The broadcast is limited to this package and carries the app under "app".
					sendBroadcast(new Intent("PACKAGE_INSTALLED").putExtra("app", (BaseApp) app).setPackage(getPackageName()));
					UIHelper.ToastMessage(AppDetailAct.this, "添加成功!");
				}

				@Override
				public void onFail(Exception ex) {
					UIHelper.ToastMessage(AppDetailAct.this, "添加失败!");
				}
			});
		}
	}
}
