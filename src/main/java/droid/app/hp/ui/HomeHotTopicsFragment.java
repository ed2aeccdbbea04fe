/*
 * Shows the hot topics for the current account in a pull-to-refresh list built on the announcement
 * layout. loadHotTopic posts the account and area on a worker thread and sends the parsed topics
 * or an error code to the handler, which replaces the list contents on the main thread. initLv
 * must run before the first load, because the handler uses list and adapter. Tapping a row opens
 * that topic; reloading goes through refresh, because onRefresh starts nothing.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.talkgroup.adapter.TopicsAdapter;
import droid.app.hp.talkgroup.bean.Topic;
import droid.app.hp.talkgroup.ui.TalkGroupTopicAct;
import droid.app.hp.widget.xlistview.XListView;
import droid.app.hp.widget.xlistview.XListView.IXListViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomeHotTopicsFragment extends Fragment implements IXListViewListener {

	private Context context;
	
	private XListView lvMsg;
	
	private List<Topic> list;
	private TopicsAdapter adapter;
	
	private TextView tv_more;
	
	
	/**
	 * Same message codes as the announcement fragment: list on success, JSON parse failure, any
	 * other failure.
	 */
	final private int INIT_DATA = 0x0001;
	
	final private int NET_ERROR = 0x0002;
	
	final private int DATA_ERROR = 0x0003;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		
		// Reuses the announcement layout, so the list and the "more" link are found by the same
		// ids.
		View view = inflater.inflate(R.layout.fragment_home_announcement, container, false);
			
		initLv(view);
		
		//加载数据
		loadHotTopic(AppContext.getUserAccount(), 4);
			
		tv_more = (TextView)view.findViewById(R.id.tv_more);
			
		// The "more" link gets a listener whose body is empty, so a click does nothing.
		tv_more.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
			}
		});
		return view;
	}


	//初始化ListView
	private void initLv(View view) {
		
		lvMsg = (XListView)view.findViewById(R.id.lv_fragment_home);
		
		lvMsg.setPullRefreshEnable(true);
		lvMsg.setPullLoadEnable(false);
		
		list = new ArrayList<Topic>();
		
		adapter = new TopicsAdapter(context, list);
		lvMsg.setAdapter(adapter);
		
		lvMsg.setXListViewListener(this);
		
		lvMsg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(context, TalkGroupTopicAct.class);
				
				// Subtracting 1 maps the clicked position to the data index, treating position 0
				// as the list's header row.
				intent.putExtra("topic", (Serializable)list.get(position - 1));
				
				context.startActivity(intent);
				
			}
		});
		
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Unlike the announcement handler, this one does not call stopRefresh.
			switch (msg.what) {
			
			case INIT_DATA:
				
				// Clearing before addAll replaces the rows, so each reload shows only the latest
				// topic list.
				list.clear();
				
				@SuppressWarnings("unchecked")
				List<Topic> items = (List<Topic>)msg.obj;
				
				list.addAll(items);
				adapter.notifyDataSetChanged();
				
				break;
				
			case DATA_ERROR:
				
				UIHelper.ToastMessage(context, "数据异常");
				break;

			case NET_ERROR:
				
				UIHelper.ToastMessage(context, "网络连接异常");
				break;
				
			default:
				break;
			}
		};
	};
	
	//加载热门话题
	private void loadHotTopic(String account, int count){
		
		final Map<String, String> paramters = new HashMap<String, String>();
		
		// The request carries only the account and the area.
		paramters.put("account", account);
		
		paramters.put("area", AppContext.getArea());
				
		new Thread(){
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// Topic.parser throwing JSONException leads to DATA_ERROR; any other failure,
					// including the network call, leads to NET_ERROR, since the narrower catch
					// comes first.
					String result = NetTool.doPost(UrlConfig.GET_INDEX_HOT_TOPICS, paramters);
					
					System.out.println("loadHotTopic-------->result"+result);
					List<Topic> list = Topic.parser(result);
				
					msg.obj = list;
					msg.what = INIT_DATA;
					
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = DATA_ERROR;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = NET_ERROR;
				}
				
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * Public reload using the account currently held by AppContext.
	 */
	public void refresh(){
		loadHotTopic(AppContext.getUserAccount(), 4);
	}


	/**
	 * A pull-to-refresh starts no load here; reloading is done through refresh.
	 */
	@Override
	public void onRefresh() {
	}


	@Override
	public void onLoadMore() {
		
		// Pull-up loading is off in initLv; this only stops the indicator if it is ever shown.
		lvMsg.stopLoadMore();
		
	}

}
