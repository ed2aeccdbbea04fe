/*
 * Lists the articles received in a serializable "articles" extra under the title "更多关注", with a
 * header back button that closes the screen. If the extra is missing, the list view is left
 * without an adapter and shows nothing.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.adapter.AttenMoreArticlesAdapter;
import droid.app.hp.bean.Article;

import java.util.ArrayList;

/**
 * 关注-->公众号-->更多关注
 * 
 */
public class AttenMoreAriticlesAct extends BaseActivity {

	private ArrayList<Article> articles;

	private ListView listview;

	private Button backBtn;
	private TextView titleTv;
	
	private AttenMoreArticlesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_atten_more_articles);
		
		// Unchecked cast, so the sender must put an ArrayList of Article under "articles"; null is
		// allowed and checked in initListView.
		articles = (ArrayList<Article>) this.getIntent().getSerializableExtra("articles");
		
		backBtn = (Button)this.findViewById(R.id.btn_header_back);
		titleTv = (TextView)this.findViewById(R.id.tv_header_title);
		titleTv.setText("更多关注");
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttenMoreAriticlesAct.this.finish();
			}
		});
		
		this.initListView();
		
	}

	private void initListView() {
		
		listview = (ListView)this.findViewById(R.id.lv_atten_more_acticles);
		
		if(articles != null){
			adapter = new AttenMoreArticlesAdapter(this, articles);
			listview.setAdapter(adapter);
		}
	}

}
