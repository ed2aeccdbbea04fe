/*
 * Shows a short list of app messages on the home screen and lets the user pull down to reload it.
 * onCreateView inflates the layout and wires the list and its adapter through initLv. It then asks
 * loadAppMsg for page 1 with 4 items; loadAppMsg posts to the server on a new thread and hands the
 * outcome to the handler, which is the only place the shared list is changed. Header pulls repeat
 * the same request and footer pulls only close the footer. Tapping a row opens the message detail
 * screen, and the "more" view opens the full message screen.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.adapter.AppMsgListAdapter;
import droid.app.hp.bean.AppMsg;
import droid.app.hp.bean.AppMsgList;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.widget.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomeMsgFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private TextView tv_more;
	private PullToRefreshView mPullToRefreshView;
	private Context context;
	/**
	 * Shared with the adapter, so it is filled in place with clear and addAll rather than
	 * replaced; the adapter keeps this one reference.
	 */
	private List<AppMsg> list = new ArrayList<AppMsg>();
	private AppMsgListAdapter adapter;
	private ListView lv;
	private final int INIT_DATA = 1;
	private final int NET_ERROR = 2;
	private final int DATA_ERROR = 3;

	/**
	 * Built with the no-argument constructor, so messages run on the thread that created the
	 * fragment, and the list and adapter are touched only there. Every message, success or
	 * failure, first ends the header refresh so the refresh indicator is always closed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mPullToRefreshView.onHeaderRefreshComplete();
			switch (msg.what) {
			case INIT_DATA:
				list.clear();
				// msg.obj is set only on the INIT_DATA path, so this cast is reached only after a
				// successful load and parse.
				list.addAll((List<AppMsg>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case NET_ERROR:
				UIHelper.ToastMessage(context, "网络连接异常");
				break;
			case DATA_ERROR:
				UIHelper.ToastMessage(context, "数据异常");
				break;
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_app_msg,
				container, false);
		context = view.getContext();
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AppMsgAct.class);
				context.startActivity(intent);
			}
		});
		initLv(view);
		// First load uses page 1 with 4 items, the same request a header pull sends.
		loadAppMsg(1, 4);
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AppMsgAct.class);
				context.startActivity(intent);
			}
		});
		return view;
	}	
	private void initLv(final View view) {
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		lv = (ListView) mPullToRefreshView.findViewById(R.id.lv);
		adapter = new AppMsgListAdapter(view.getContext(), list,
				R.layout.lv_item_app_msg);
		lv.setAdapter(adapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(view.getContext(), AppMsgShowAct.class);
				// AppMsg must be Serializable for this cast to pass; position indexes the shared
				// list, which is the list the adapter renders.
				intent.putExtra("msg", (Serializable) list.get(position));
				startActivity(intent);
			}
		});
	}

	private void loadAppMsg(final int pageIndex, final int pageSize) {
		// Built on the calling thread and captured by the worker; keywords is sent empty, and
		// token and area are read from AppContext at call time.
		final Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("keywords", "");
		paramters.put("index", String.valueOf(pageIndex));
		paramters.put("pageSize", String.valueOf(pageSize));
		paramters.put("token", AppContext.getToken());
		paramters.put("area", AppContext.getArea());
		new Thread() {
			public void run() {
				// One message is obtained up front and sent at the end on every path, so the
				// handler runs once per load whatever happens.
				final Message msg = handler.obtainMessage();
				try {
					String result = NetTool.doPost(
							AppContext.getInstance().getServiceBaseAddress()
									+ "rest/client/app/msg/list", paramters);
					AppMsgList pList = AppMsgList.parse(result);
					// This local shadows the field, so the field itself is only updated later on
					// the handler's thread.
					List<AppMsg> list = pList.getMsgList();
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

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No further pages are loaded here; the footer refresh is closed right away.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down reloads page 1 with 4 items; the handler ends the header refresh.
		loadAppMsg(1, 4);
	}
}
