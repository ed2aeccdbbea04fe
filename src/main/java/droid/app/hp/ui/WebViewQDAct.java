/*
 * Shows a web page in a WebView with JavaScript enabled. The header title comes from the "TITLE"
 * extra, and the "url" extra is loaded only when "DATATYPE" equals "URL". A plain WebViewClient
 * keeps link clicks inside this view instead of handing them to another app.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import droid.app.hp.R;

/**
 * 网页界面：标题为TITLE，DATATYPE为"URL"时打开url
 */
public class WebViewQDAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		((TextView) findViewById(R.id.tv_header_title)).setText(getIntent().getStringExtra("TITLE"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.webview);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		if ("URL".equals(getIntent().getStringExtra("DATATYPE"))) {
			web.loadUrl(getIntent().getStringExtra("url"));
		}
	}
}
