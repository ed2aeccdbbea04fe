/*
 * Shows one article passed in the intent: its title in the header and its HTML description in an
 * embedded WebView, with a link that opens the article's full URL in the app's web viewer.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.Article;
import droid.app.hp.bean.TextMsg;
import droid.app.hp.common.UIHelper;

public class NewDetailAct extends BaseActivity {

	private Button backBtn;
	private TextView titleTv;
	private WebView wv;
	private TextView scanArticleTv;
	
	private Article article;
	private TextMsg textMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_detail);
		// The intent must carry an Article under "article"; every view below reads from it.
		article = (Article) getIntent().getSerializableExtra("article");
		backBtn = (Button) findViewById(R.id.btn_header_back);
		titleTv = (TextView) findViewById(R.id.tv_header_title);
		wv = (WebView) findViewById(R.id.wv_new_detail);
		scanArticleTv = (TextView) findViewById(R.id.tv_scan_article);
		
		titleTv.setText(article.getTitle());
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanArticleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showWebView(NewDetailAct.this, "URL", article.getTitle(), article.getUrl());
			}
		});
		// JavaScript is enabled for the embedded HTML, and the encoding is set so non-ASCII text
		// in the description renders correctly.
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.loadData(article.getDescription(), "text/html", "utf-8");
	}

}
