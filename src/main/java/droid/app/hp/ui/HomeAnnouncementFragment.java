/*
 * Shows the first page of announcements in a pull-to-refresh list. loadMsg builds the request,
 * runs it on a worker thread and sends the parsed list or an error code to the handler, which
 * replaces the list contents on the main thread and ends the refresh indicator. initLv must run
 * before any load, because the handler uses lvMsg, list and adapter. Tapping a row opens that
 * announcement, and both the "more" link and load-more open the full announcement screen.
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
import droid.app.hp.adapter.PublicMsgAdapter;
import droid.app.hp.bean.PubMsgList;
import droid.app.hp.bean.PublicMsg;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.widget.xlistview.XListView;
import droid.app.hp.widget.xlistview.XListView.IXListViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomeAnnouncementFragment extends Fragment implements IXListViewListener {

	private Context context;
	
	private XListView lvMsg;
	
	private List<PublicMsg> list;
	private PublicMsgAdapter adapter;
	
	private TextView tv_more;
	
	
	/**
	 * Message codes: success carries the parsed list, DATA_ERROR marks a JSON parse failure and
	 * NET_ERROR any other exception.
	 */
	final private int INIT_DATA = 0x0001;
	
	final private int NET_ERROR = 0x0002;
	
	final private int DATA_ERROR = 0x0003;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		
		View view = inflater.inflate(R.layout.fragment_home_announcement, container, false);
			
			// The list view, data list and adapter have to exist before loadMsg, since the handler
			// uses all three when the result arrives.
			initLv(view);
			
			//加载数据
			loadMsg(1, 4);
			
			tv_more = (TextView)view.findViewById(R.id.tv_more);
			
			tv_more.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context, AnnouncementAct.class);
					context.startActivity(intent);
					
				}
			});
		return view;
	}


	//初始化ListView
	private void initLv(View view) {
		
		lvMsg = (XListView)view.findViewById(R.id.lv_fragment_home);
		
		lvMsg.setPullRefreshEnable(true);
		// Pull-up loading stays off; onLoadMore opens the full announcement screen rather than
		// loading more rows here.
		lvMsg.setPullLoadEnable(false);
		
		list = new ArrayList<PublicMsg>();
		
		adapter = new PublicMsgAdapter(context, list);
		lvMsg.setAdapter(adapter);
		
		lvMsg.setXListViewListener(this);
		
		lvMsg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(context, AnnouncementShowAct.class);
				
				// Subtracting 1 maps the clicked position to the data index, treating position 0
				// as the list's header row.
				intent.putExtra("public_msg", (Serializable)list.get(position - 1));
				
				context.startActivity(intent);
				
			}
		});
		
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Called for every message, so the pull-to-refresh indicator stops on success and on
			// each error.
			lvMsg.stopRefresh();
			switch (msg.what) {
			
			case INIT_DATA:
				
				// Clearing before addAll replaces the rows instead of appending, so a repeated
				// first-page load does not duplicate them.
				list.clear();
				
				@SuppressWarnings("unchecked")
				List<PublicMsg> items = (List<PublicMsg>)msg.obj;
				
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
	
	//加载信息
	private void loadMsg(int pageIndex, int pageSize){
		
		// The parameters are built on the calling thread and captured as a final map by the
		// worker.
		final Map<String, String> paramters = new HashMap<String, String>();
		
		paramters.put("keywords", "");
		// Every caller passes index 1 and size 4, so this list always asks for the first page of
		// four announcements.
		paramters.put("index", String.valueOf(pageIndex));
		paramters.put("pageSize", String.valueOf(pageSize));
		paramters.put("token", AppContext.getToken());
		paramters.put("area", AppContext.getArea());
				
		new Thread(){
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// JSONException is caught first because it is also an Exception; parse
					// failures become DATA_ERROR, and every other failure, network ones included,
					// becomes NET_ERROR.
					String result = NetTool.doPost("rest/client/announcement/list", paramters);
					
					PubMsgList pList = PubMsgList.parse(result);
					
					List<PublicMsg> list = pList.getPublicMsgList();
					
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
	 * Public way to reload the same first page as a pull-to-refresh.
	 */
	public void refresh(){
		loadMsg(1, 4);
	}


	@Override
	public void onRefresh() {
		loadMsg(1, 4);
	}


	@Override
	public void onLoadMore() {
		
		// The load-more indicator is stopped right away, since no rows are loaded here.
		lvMsg.stopLoadMore();
		
		Intent intent = new Intent(context, AnnouncementAct.class);
		
		context.startActivity(intent);
		
		
	}

}
