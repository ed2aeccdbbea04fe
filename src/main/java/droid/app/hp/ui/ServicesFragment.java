/*
 * Shows a pageable, searchable list of service links fetched from a server, ten per page. initView
 * builds the list and the search box and starts the first load. loadUrls sends the query on a
 * worker thread and hands the parsed list to handler with a message code that says how to merge
 * it. The handler rewrites urls, the adapter's backing list, and keeps backUpLlist as an
 * unfiltered copy, so clearing the search text restores it without a new request. Pull-to-refresh
 * reloads, and load-more fetches the next page with the current search text.
 */
package droid.app.hp.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.URLAdapter;
import droid.app.hp.bean.HPUrl;
import droid.app.hp.bean.ShortCutStart;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.dialog.DelDialog;
import droid.app.hp.dialog.DelDialog.ConfirmListener;
import droid.app.hp.widget.xlistview.XListView;
import droid.app.hp.widget.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ServicesFragment extends Fragment implements IXListViewListener{
	/**
	 * Backing list of the adapter; the handler mutates it in place and then calls
	 * notifyDataSetChanged, so the adapter keeps seeing the same list object.
	 */
	private List<HPUrl> urls;
	/**
	 * Rows loaded by the initial load, refresh or load-more; it is shown again when the search box
	 * is emptied.
	 */
	private List<HPUrl> backUpLlist;
	private List<ShortCutStart> externalAll = new ArrayList<ShortCutStart>();
	private URLAdapter adapter;
	private DelDialog dialog;
	/**
	 * List position of the last long-pressed row, offset by one like the click position; -1 until
	 * a long press.
	 */
	private int addIndex = -1;
	private Context context;
	private XListView lv;
	/**
	 * Page counter sent to the server; only onLoadMore advances it.
	 */
	private int pageNo = 1;
	private ProgressDialog pd;
	private EditText mSearchEditer;
	private Button mSearchBtn;
	private RelativeLayout rlHead;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.activity_plug_in, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * Must run after context is set, because the progress dialog, the delete dialog and the
	 * adapter are built from it. It ends by showing the progress dialog and requesting page 1;
	 * handler dismisses the dialog on any result.
	 */
	public void initView(View view){
		rlHead = (RelativeLayout) view.findViewById(R.id.plug_in_header);
		rlHead.setVisibility(View.GONE);
		pd = new ProgressDialog(context);
		pd.setMessage("正在加载数据，请稍后...");
		lv = (XListView)view.findViewById(R.id.lv_plug_in);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setRefreshTime(StringUtils.toDateString(new Date()));
		lv.setXListViewListener(this);
		mSearchBtn = (Button) view.findViewById(R.id.search_btn);
		mSearchBtn.setVisibility(View.GONE);
		mSearchEditer = (EditText) view.findViewById(R.id.search_editer);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 0, 0);
		mSearchEditer.setLayoutParams(lp);
		dialog = new DelDialog(context, R.style.dialog_goods_num, "添加到快捷启动", "确定");
		urls = new ArrayList<HPUrl>();
		backUpLlist = new ArrayList<HPUrl>();
		adapter = new URLAdapter(context, urls);
		lv.setAdapter(adapter);
		dialog.setConfirmListener(new ConfirmListener() {
			@Override
			public void confirm() {
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {
			/**
			 * 启动界面
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one because list positions start one row before index 0 of urls; only
				// links starting with http open a web view.
				HPUrl hpurl = urls.get(position-1);
				String url = hpurl.getUrl();
				if(url.startsWith("http")){
					UIHelper.showWebView(context, "URL", hpurl.getName(), hpurl.getUrl());
				}else if(url.startsWith("app")){
					
				}
			}
		});
		
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				addIndex = position;
				dialog.show();
				return true;
			}
		});
		
		mSearchEditer.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the keyboard search action (IME code 3) or an Enter key event (key
				// code 66); event is null for plain IME actions. Returning true consumes the
				// action either way.
				if(actionId == 3 || (event!=null && event.getKeyCode()==66)){
					mSearchEditer.clearFocus();
					String curSearchContent = mSearchEditer.getText().toString();
					if(StringUtils.isEmpty(curSearchContent)){
						UIHelper.ToastMessage(context, "请输入要搜索的服务");
					}else{
						// A search always asks for page 1, and its results replace urls without
						// touching backUpLlist.
						loadUrls(curSearchContent, 1, DATA_SEARCH);
					}
				}
				return true;
			}
		});
		mSearchEditer.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the box goes through handler rather than editing urls here, so the
				// restore follows the same path as network results; handler copies the rows of
				// backUpLlist into urls.
				if(s.length() == 0){
					Message msg = handler.obtainMessage();
					msg.obj = backUpLlist;
					msg.what = DATA_BACK_UP;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		
		pd.show();
		loadUrls("", pageNo, INIT_DATA);
	}
	
	/**
	 * Message codes that tell handler how to merge a result; loadUrls passes its loadType straight
	 * through as msg.what.
	 */
	private final int INIT_DATA = 1;
	private final int INIT_MORE = 4;
	private final int NET_ERROR = 2;
	private final int DATA_ERROR = 3;
	private final int DATA_SEARCH = 5;
	private final int DATA_BACK_UP = 6;
	
	/**
	 * Starts a new thread on each call, so several requests can be in flight at once and their
	 * results arrive in the order they finish. A JSON parse failure sends DATA_ERROR and any other
	 * exception sends NET_ERROR; only a success carries a list in msg.obj.
	 */
	private void loadUrls(final String searchStr, final int pageNo, final int loadType){
		new Thread(){
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("pageNo", String.valueOf(pageNo));
				// Page size is fixed at 10, matching the size < 10 checks in handler that turn off
				// load-more.
				paramters.put("pageCount", "10");
				paramters.put("account", AppContext.getUserAccount());
				paramters.put("keywords", searchStr);
				paramters.put("area", AppContext.getArea());
				try {
					String result = NetTool.doPost(UrlConfig.GET_URLS, paramters);
					List<HPUrl> urls = HPUrl.parser(result);
					Message msg = handler.obtainMessage();
					msg.obj = urls;
					msg.what = loadType;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DATA_ERROR);
				}catch(Exception e){
					handler.sendEmptyMessage(NET_ERROR);
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Each message first dismisses the progress dialog, errors included, and then merges or
	 * reports by its code.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			// Replaces both lists with the fetched page, so rows from later pages are dropped.
			case INIT_DATA:
				lv.stopRefresh();
				urls.clear();
				backUpLlist.clear();
				urls.addAll((List<HPUrl>)msg.obj);
				backUpLlist.addAll((List<HPUrl>)msg.obj);
				for(HPUrl url:urls){
					for(ShortCutStart start:externalAll){
						
					}
				}
				adapter.notifyDataSetChanged();
				// Example: a page of 7 rows is under 10, so pull-to-load is turned off; a full
				// page of 10 leaves it on.
				if(((List<HPUrl>)msg.obj).size() < 10){
					lv.setPullLoadEnable(false);
				}
				break;
			case DATA_SEARCH:
				urls.clear();
				urls.addAll((List<HPUrl>)msg.obj);
				for(HPUrl url:urls){
					for(ShortCutStart start:externalAll){
						
					}
				}
				adapter.notifyDataSetChanged();
				if(((List<HPUrl>)msg.obj).size() < 10){
					lv.setPullLoadEnable(false);
				}
				break;
				
			case DATA_BACK_UP:
				urls.clear();
				urls.addAll((List<HPUrl>)msg.obj);
				for(HPUrl url:urls){
					for(ShortCutStart start:externalAll){
						
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case INIT_MORE:
				lv.stopLoadMore();
				// Keeps the old size so the list scrolls to the first new row: 10 rows plus a new
				// page selects position 10.
				int selection = urls.size();
				urls.addAll((List<HPUrl>)msg.obj);
				backUpLlist.addAll((List<HPUrl>)msg.obj);
				if(((List<HPUrl>)msg.obj).size() < 10){
					lv.setPullLoadEnable(false);
				}
				for(HPUrl url:urls){
					for(ShortCutStart start:externalAll){
						
					}
				}
				adapter.notifyDataSetChanged();
				lv.setSelection(selection);
				break;	
			case NET_ERROR:
				UIHelper.ToastMessage(context, "网络异常");
				break;
			case DATA_ERROR:
				UIHelper.ToastMessage(context, "数据异常");
				break;
			default:
				break;
			}
			
		};
	};

	@Override
	public void onRefresh() {
		// Requests with an empty search term and code 1 (INIT_DATA), whose handling replaces both
		// lists.
		loadUrls("", pageNo, 1);
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request, so the first load-more asks for page 2; the
		// current search text goes along as keywords.
		pageNo++;
		String searContent = mSearchEditer.getText().toString();
		if(mSearchEditer == null){
			searContent = "";
		}
		loadUrls(searContent, pageNo, INIT_MORE);
	}
}
