/*
 * Shows the articles of a "news" response passed in the intent as a list, and opens an article
 * either as another installed app's activity or as a web page depending on its target type. A
 * Handler is present to show toasts for network or data error messages on the UI thread.
 */
package droid.app.hp.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import droid.app.hp.R;
import droid.app.hp.adapter.MapPointInfoAdapter;
import droid.app.hp.bean.Article;
import droid.app.hp.bean.Enum_ARTICLE_TARGET_TYPE;
import droid.app.hp.bean.PicTextMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class MapPointInfoAct extends BaseActivity {

	private MapPointInfoAdapter adapter;
	private List<Article> list;
	private ListView lv;
	
	private final int INIT_DATA = 1;
	private final int NET_ERROR = 2;
	private final int DATA_ERROR = 3;
	
	/**
	 * Created on the UI thread, so its toasts run there; only NET_ERROR and DATA_ERROR produce a
	 * message.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				UIHelper.ToastMessage(MapPointInfoAct.this, "网络连接异常");
				break;
			case DATA_ERROR:
				UIHelper.ToastMessage(MapPointInfoAct.this, "数据异常");
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_point_info_show);
		
		list = new ArrayList<Article>();
		// The starting intent must carry a ResponseMsg under "responMsg"; any type other than
		// "news" leaves the list empty.
		ResponseMsg responseMsg = (ResponseMsg) getIntent().getSerializableExtra("responMsg");
		if (responseMsg.getMsgHeader().getMsgType().equals("news")) {
			PicTextMsg pictextMsg = (PicTextMsg) responseMsg.getContent();
			list.addAll(pictextMsg.getArticles());
		}
		lv = (ListView) findViewById(R.id.lv_map_point_info);
		adapter = new MapPointInfoAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Article a = list.get(position);
				if(a.getTargetType().equals(Enum_ARTICLE_TARGET_TYPE.invoke)){
					//调用手机中应用
					String url = a.getUrl();
					// An invoke URL is expected as "package:activityClass", e.g. "a.b:a.b.Main"
					// gives package "a.b" and class "a.b.Main"; any other part count does nothing.
					String []apps = url.split(":");
					if(apps.length==2){
						try {
							// The lookup only checks installation: NameNotFoundException means the
							// package is missing, so the user is told to install it and no intent
							// is started.
							PackageInfo packageInfo = getPackageManager().getPackageInfo(apps[0], 0);
							if(packageInfo!=null){
								System.out.println("packageInfo!=null");
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(MapPointInfoAct.this, "您还未安装此应用,请先至应用仓库获取此应用！");
							return;
						}
						Intent intent = new Intent();
						// An explicit component targets the named activity in the other package
						// directly.
						intent.setComponent(new ComponentName(apps[0], apps[1]));
						startActivity(intent);
					}
				}else if(a.getTargetType().equals(Enum_ARTICLE_TARGET_TYPE.show)){
				}else if(a.getTargetType().equals(Enum_ARTICLE_TARGET_TYPE.view)){
					//显示网页
					UIHelper.showWebView(MapPointInfoAct.this,"URL",a.getTitle(), a.getUrl());
				}
			}
		});
	}

	private void load() {

	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation slides the screen downward whenever the activity closes.
		overridePendingTransition(0, R.anim.translate_top_to_bottom);
	}
	
}
