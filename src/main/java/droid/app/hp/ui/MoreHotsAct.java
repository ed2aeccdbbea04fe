/*
 * Lists hot messages in a pull-to-refresh list, starting with five built-in entries. Both pulling
 * down and pulling up fetch the full list from the server on a worker thread and hand it back
 * through a Handler, which stops both loading indicators and replaces the shown items.
 */
package droid.app.hp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.adapter.MoreHotsAdapter;
import droid.app.hp.bean.HotMsg;
import droid.app.hp.net.RequestNetMethods;
import droid.app.hp.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MoreHotsAct extends Activity implements XListView.IXListViewListener {

	private Button backBtn;
	private TextView titleTv;
	private XListView xLv;
	private MoreHotsAdapter moreHotsAdapter;
	private List<HotMsg> msgs;
	
	/**
	 * Runs on the UI thread that created it, so the list and adapter are only touched there.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			xLv.stopRefresh();
			xLv.stopLoadMore();
			// A null obj means the request failed; the indicators still stop, but the current
			// items stay shown.
			if (msg.obj != null) {
				// The fetched list replaces all items rather than being appended, so load-more
				// behaves the same as refresh.
				msgs.clear();
				msgs.addAll((List<HotMsg>) msg.obj);
				moreHotsAdapter.notifyDataSetChanged();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_hots_act);
		backBtn = (Button) findViewById(R.id.btn_header_back);
		titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText("热点消息");
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initListView();
	}

	/**
	 * The five placeholder messages are what shows until the first successful fetch.
	 */
	private void initListView(){
		xLv = (XListView) findViewById(R.id.xlv_more_hots);
		xLv.setXListViewListener(this);
		HotMsg m;
		msgs = new ArrayList<HotMsg>();
		m = new HotMsg();
		m.setTitle("消息:");
		m.setContent("掌上网优很实用");
		msgs.add(m);
		m = new HotMsg();
		m.setTitle("消息:");
		m.setContent("资源查查很实用");
		msgs.add(m);
		m = new HotMsg();
		m.setTitle("消息:");
		m.setContent("掌上运维很实用");
		msgs.add(m);
		m = new HotMsg();
		m.setTitle("消息:");
		m.setContent("面板向导很实用");
		msgs.add(m);
		m = new HotMsg();
		m.setTitle("消息:");
		m.setContent("网络快报很实用");
		msgs.add(m);
		moreHotsAdapter = new MoreHotsAdapter(this, msgs);
		xLv.setAdapter(moreHotsAdapter);
	}
	@Override
	public void onRefresh() {
		//下拉刷新
		loadHots();
	}

	@Override
	public void onLoadMore() {
		//上拉加载
		loadHots();
	}

	/** 在子线程中取服务器上的热点消息 */
	private void loadHots() {
		new Thread() {
			public void run() {
				// The message is sent even if the request throws, so the list always leaves its
				// refreshing state.
				android.os.Message msg = handler.obtainMessage();
				try {
					msg.obj = RequestNetMethods.getHotMsg();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Returns the same list the adapter uses, so changes to it affect the screen.
	 */
	public List<HotMsg> lodaData(){
		return msgs;
	}
}
