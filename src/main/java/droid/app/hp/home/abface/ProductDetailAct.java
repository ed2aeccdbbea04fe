/*
 * Shows one product as a web page: the title bar gets the name of the serializable "product" extra
 * and the web view loads its description file.
 */
package droid.app.hp.home.abface;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.ui.BaseActivity;

/**
 * 产品详情：标题为产品名，网页为其详情文件(extra "product")
 */
public class ProductDetailAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		Product product = (Product) getIntent().getSerializableExtra("product");
		((TextView) findViewById(R.id.tv_header_title)).setText(product.getName());
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.webview);
		// With a WebViewClient set, links open inside this web view instead of leaving the screen.
		web.setWebViewClient(new WebViewClient());
		String url = product.getDescfilePath();
		// A path starting with http is used as is; any other, e.g. "desc/1.html", is appended to
		// UrlConfig.baseUrl.
		web.loadUrl(url.startsWith("http") ? url : UrlConfig.baseUrl + url);
	}
}
