/*
 * Runs a quick app: onCreate reads the app, data list and area extras, then loadMenus posts for
 * the app's info on a worker thread and hands the result or exception to a main-thread Handler,
 * which adds one button per menu and shows the first. showMenu puts the fragment for a menu's
 * template into main_content, and onBtnClick reopens a menu with a form's conditions added to its
 * query.
 */
package droid.app.hp.quickapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.repository.BaseApp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SERVICE app opened as a quick app. Extras: "APP" (BaseApp), "data" (ArrayList of "key=value",
 * a map route target as "lat=…","lng=…"), "area" (optional). Loads the app's menus and shows each
 * by its TEMPLATE in main_content; a form button opens the menu its value names, with the form's
 * conditions.
 */
public class QuickAppAct extends FragmentActivity implements OnBtnClickListener {
	private BaseApp app;
	private ArrayList<String> data;
	private String area;
	/**
	 * Starts empty so the handler and onBtnClick see no menus until a reply with a non-null menu
	 * list arrives.
	 */
	private List<QuickMenu> menus = new ArrayList<QuickMenu>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_app_act);
		app = (BaseApp) getIntent().getSerializableExtra("APP");
		data = getIntent().getStringArrayListExtra("data");
		area = getIntent().getStringExtra("area");
		((TextView) findViewById(R.id.tv_header_title)).setText(app.getAppName());
		findViewById(R.id.btn_header_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		loadMenus();
	}

	private void loadMenus() {
		// Created on the UI thread from onCreate, so handleMessage runs there and may touch views;
		// what -1 carries an exception, any other value a parsed QuickApp.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					UIHelper.ToastMessage(QuickAppAct.this, ((Exception) msg.obj).getMessage());
					return;
				}
				List<QuickMenu> list = ((QuickApp) msg.obj).getQuickMenuList();
				// A null menu list keeps the previous, initially empty, list, so no buttons are
				// added.
				if (list != null)
					menus = list;
				LinearLayout bar = (LinearLayout) findViewById(R.id.ll_quick_menus);
				for (final QuickMenu menu : menus) {
					Button button = new Button(QuickAppAct.this);
					button.setText(menu.getName());
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showMenu(menu, null);
						}
					});
					// Zero width with weight 1 shares the bar equally, e.g. four menus each take a
					// quarter.
					bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
				if (!menus.isEmpty())
					showMenu(menus.get(0), null);
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("area", area == null ? AppContext.getArea() : area);
					params.put("token", AppContext.getToken());
					params.put("appId", app.getAppId());
					String result = NetTool.doPost(UrlConfig.LOAD_SERVICE_APP_INFO, params);
					// A server error reply becomes an exception so it reaches the handler's toast
					// path with the server's message.
					if (Entity.isErrorResp(result))
						throw new Exception(ErrorResp.parse(result).getErrorMsg());
					msg.what = 1;
					msg.obj = QuickApp.parse(result);
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Shows a menu in main_content; conditions, when given, are added to its data provider's query. */
	void showMenu(QuickMenu menu, List<FormCondition> conditions) {
		Fragment fragment;
		Bundle args = new Bundle();
		// String.valueOf turns a null template into "null", which matches no branch and ends in
		// the unsupported-menu toast.
		String template = String.valueOf(menu.getTemplate());
		// With conditions a copy of the menu and its attribute map is built, so the stored menu's
		// dataProvider is not changed by repeated form submissions.
		if (conditions != null) {
			QuickMenu query = new QuickMenu();
			query.setId(menu.getId());
			query.setName(menu.getName());
			query.setKey(menu.getKey());
			query.setTemplate(menu.getTemplate());
			HashMap<String, String> attributes = new HashMap<String, String>(menu.getAttributeMap());
			StringBuilder url = new StringBuilder(String.valueOf(attributes.get("dataProvider")));
			for (FormCondition c : conditions) {
				// The first condition starts the query with ? unless the provider already has one,
				// later ones use &, e.g. list.do with a=1 and b=2 gives list.do?a=1&b=2.
				url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(c.getName())).append('=')
						.append(URLEncoder.encode(c.getValue()));
			}
			attributes.put("dataProvider", url.toString());
			query.setAttributeMap(attributes);
			menu = query;
		}
		if ("form".equals(template)) {
			FormKitFragment form = new FormKitFragment();
			form.setOnBtnClickListener(this);
			fragment = form;
		} else if ("list".equals(template)) {
			fragment = new ListFragment();
		} else if ("map".equals(template)) {
			fragment = new MapKitFragment();
			// The data list is passed on only when its first entry starts with lat, as in a route
			// target.
			if (data != null && !data.isEmpty() && data.get(0).startsWith("lat"))
				args.putStringArrayList("data", data);
		} else if ("webview".equals(template)) {
			fragment = new WebViewKitFragment();
			args.putString("url", menu.getAttributeMap().get("url"));
		} else {
			UIHelper.ToastMessage(this, "不支持的菜单：" + menu.getName());
			return;
		}
		args.putSerializable("menu", menu);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
	}

	/** A form button's value is the KEY of the menu it opens. */
	public void onBtnClick(List<FormCondition> conditions, FormBtn btn) {
		// Menus are matched by key in list order; the first whose key equals the button value
		// wins, and a null key never matches.
		for (QuickMenu menu : menus) {
			if (menu.getKey() != null && menu.getKey().equals(btn.getValue())) {
				showMenu(menu, conditions);
				return;
			}
		}
		UIHelper.ToastMessage(this, "未找到页面：" + btn.getValue());
	}
}
