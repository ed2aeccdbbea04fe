/*
 * Shows one conversation between the signed-in user and the service account passed in as the "APP"
 * argument, and drives it through that account's custom menu buttons. Stored history is read from
 * the ORMLite message table three rows at a time, newest page first, and is prepended to msgList,
 * the list the CommunicationAdapter displays. A menu button opens a web view, pops up a submenu
 * list, or posts an event message on a worker thread. That reply comes back through a Handler,
 * which appends it, saves its content to a file and stores its header. Views are inflated in
 * onCreateView, then onActivityCreated wires them up before it loads menus and history.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.CommunicationAdapter;
import droid.app.hp.adapter.CustomSubMenuAdapter;
import droid.app.hp.apps.ServiceApp;
import droid.app.hp.bean.AbstractMsg;
import droid.app.hp.bean.CustomMenu;
import droid.app.hp.bean.Enum_ButtonType;
import droid.app.hp.bean.IMsgConent;
import droid.app.hp.bean.MsgHeader;
import droid.app.hp.bean.RequestMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.MsgGenerator;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.NetUtil;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.db.DatabaseHelper;
import droid.app.hp.net.ResponseXmlHelper;
import droid.app.hp.widget.xlistview.XListView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公众服务-聊天
 */
public class ServiceAccountCommunicateFragment extends Fragment implements
		XListView.IXListViewListener {

	private View v = null;
	private ServiceApp mUser = null;
	private AppContext mContext;
	/**
	 * Shared data source of communicateAdapter, kept oldest first: history pages are inserted at
	 * the front and live replies are appended at the end.
	 */
	private List<AbstractMsg> msgList = new ArrayList<AbstractMsg>();
	private DatabaseHelper databaseHelper = null;
	/**
	 * Number of the last history page loaded, starting at 1; each pull-to-refresh advances it by
	 * one to fetch older messages.
	 */
	private long curPage = 1;
	private LinearLayout bottom_oprate_space;
	private CommunicationAdapter communicateAdapter;
	private CustomSubMenuAdapter customSubMenuAdapter;

	/** 可滑动listview */
	private XListView lv_content;
	/***
	 * 自定义子菜单弹窗
	 **/
	private PopupWindow aroundPw;
	/***
	 * 自定义子菜单
	 */
	ListView lv;
	private int width;
	private int height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_communicate, null);
		// The "APP" argument must hold a ServiceApp, which ServiceAct.loadServiceApp sets when it
		// creates this fragment; the menus and the history queries all read its account.
		mUser = (ServiceApp) getArguments().getSerializable("APP");
		//初始化屏幕尺寸
		WindowManager wm = (WindowManager) v.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm=new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		width=dm.widthPixels;
		height=dm.heightPixels;
		return v;
	}

	private void initUI() {
		bottom_oprate_space = (LinearLayout) v
				.findViewById(R.id.bottom_oprate_space);
		// Pull-down refresh loads the next older page of history, while pull-up loading stays off.
		this.lv_content = (XListView) v.findViewById(R.id.listview);
		this.lv_content.setPullRefreshEnable(true);
		this.lv_content.setPullLoadEnable(false);
		communicateAdapter = new CommunicationAdapter(v.getContext(), msgList);
		this.lv_content.setAdapter(communicateAdapter);
		this.lv_content.setXListViewListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI must run first, because loadCustomMenus fills bottom_oprate_space and
		// initHistoryData uses communicateAdapter and lv_content, which are null until it has run.
		this.initUI();
		//初始化自定义菜单
		loadCustomMenus();
		//初始化消息
		initMsg();
	}

	/**
	 * 加载消息
	 */
	private void initMsg() {
			// Loads the newest page; older pages come later from onRefresh.
			this.initHistoryData(1);

	}

	/**
	 * 接收最新消息
	 */
	private void initNetMsg() {
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case 1:
						List<ResponseMsg> respList = (List<ResponseMsg>) msg.obj;
						for (ResponseMsg rMsg : respList) {
							// 生成文件名
							String file = "Communicate"
									+ new Date().hashCode();
							// 保存文件
							getAppContext().saveObject(rMsg.getContent(), file);
							// 设置消息头-文件名
							MsgHeader header = rMsg.getMsgHeader();
							header.setContent(file);
							// 保存消息头至数据库
							try {
								getDataBaseHelper().getMsgDao()
										.createIfNotExists(header);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							// 修改最新消息的消息头
							rMsg.setMsgHeader(header);
							// 调整adapter的数据源，显示新记录
							msgList.add(rMsg);
						}
						// 当有新消息时，刷新，并且将滚动条移动到最后一行
						communicateAdapter.notifyDataSetChanged();
						lv_content.setSelection(msgList.size() - 1);
						break;
					case -1:
						UIHelper.ToastMessage(getActivity(), ((Exception) msg.obj)
								.getMessage());
						break;
					default:
						break;
					}
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("toUser", AppContext.getUserAccount());
				List<ResponseMsg> msgList = null;
				try {
					String result = NetTool.doPost(
							UrlConfig.PORTAL_GET_MESSAGE, paramters);
					Log.d("xxxxxxxxxxxxxx", result);
					if (result == null || "".equals(result)) {
						msg.what = 0;
					} else {
						msg.obj = msgList;
						msg.what = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = e;
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void initHistoryData(long page) {
		try {
			QueryBuilder<MsgHeader, Integer> msgQueryBuilder = getDataBaseHelper()
					.getMsgDao().queryBuilder();
			// Newest first, so the offset (page - 1) * 3 walks back in time: page 1 reads the
			// three latest rows, and page 2 reads rows four to six.
			msgQueryBuilder.orderBy("createTime", false);
			// 分页显示，每次显示3条
			msgQueryBuilder.limit(3l);
			msgQueryBuilder.offset((page - 1) * 3);
			// Matches messages in either direction between the signed-in user and this service
			// account, limited to rows whose msgFor is COMMUNICATION.
			Where<MsgHeader, Integer> where = msgQueryBuilder.where();
			where.or(
					where.and(where.eq("sender", AppContext.getUserAccount()),
							where.eq("reci", mUser.getAccount())),
					where.and(where.eq("sender", mUser.getAccount()),
							where.eq("reci", AppContext.getUserAccount())))
					.and().eq("msgFor", "COMMUNICATION");

			List<MsgHeader> msgHeaderList = msgQueryBuilder.query();
			Log.d("-----------------", "msgHeaderList.size()"
					+ msgHeaderList.size());
			AppContext context = getAppContext();
			// Rows arrive newest first and each is inserted at index 0, so the batch ends up
			// oldest first: rows timed 5, 4, 3 leave the list starting 3, 4, 5, above anything
			// already loaded.
			for (MsgHeader header : msgHeaderList) {
				// The header's content field holds the name of the file the body was saved under,
				// so the body is read back from that file.
				IMsgConent content = (IMsgConent) context.readObject(header
						.getContent());
				AbstractMsg aMsg=null;
				// When the service account is the receiver, the user sent the message, so it
				// becomes a RequestMsg; otherwise it is a ResponseMsg from the service.
				if (mUser.getAccount().equals(header.getReci())) {
					// RequestMsg
					aMsg = new RequestMsg();
				} else {
					// ResponseMsg
					aMsg = new ResponseMsg();
				}
				aMsg.setMsgHeader(header);
				aMsg.setContent(content);
				// Skips messages the list already contains, as judged by AbstractMsg's equals.
				if(!msgList.contains(aMsg))
				msgList.add(0,aMsg);
			}
			communicateAdapter.notifyDataSetChanged();
			// After an older page, jump to the top where it was inserted; on the first page, jump
			// to the newest message at the bottom.
			if (page > 1) {
				lv_content.setSelection(0);
			} else {
				lv_content.setSelection(msgList.size() - 1);
			}
			onLoad();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Converts dp to pixels using the screen density, adding 0.5 so the cast rounds to nearest: 25
	 * dp at density 1.5 gives 37.5 + 0.5, which is 38 px.
	 */
	public static int DipToPixels(Context context, int dip) {  
		  float SCALE = context.getResources().getDisplayMetrics().density;  
		  float valueDips = dip;  
		  int valuePixels = (int) (valueDips * SCALE + 0.5f);  
		  return valuePixels;  
		}
	@SuppressWarnings("unchecked")
	private void loadCustomMenus() {
		// Clears earlier buttons so that a repeated call does not duplicate them.
		bottom_oprate_space.removeAllViews();
		Log.d("====", "mUser.getMapCustomMenus().get(Capacity.CAPACITY_SERVICE)="
				+ ((List) mUser.getMapCustomMenus().get("service")).size());
		// Each menu under the "service" key becomes a button, and the weight of 1 in addView makes
		// all buttons share the bar's width equally.
		for (final CustomMenu cm : (List<CustomMenu>) (List) mUser.getMapCustomMenus().get(
				"service")) {
			Button btn = new Button(getActivity());
			btn.setText(cm.getName());
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// The menu is stored under the key that getId() returns, and the click listener reads
			// it back with the same key.
			btn.setTag(btn.getId(), cm);
			btn.setBackgroundResource(R.drawable.selector_btn_custom_menu);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String toUser = mUser.getAccount();
					CustomMenu menu = (CustomMenu) v.getTag(v.getId());
					if (menu != null) {
						Enum_ButtonType cmType = menu.getMenuType();
						Log.d("=============", ""+cmType);
						// A click menu posts an event message carrying its key to the menu's URL,
						// a view menu opens its URL in a web view, and a menu with no type is a
						// parent whose submenus appear in a popup.
						if(Enum_ButtonType.click.equals(cmType)){
							String msg = MsgGenerator.generateEventMsg(toUser,
									"", menu.getKey());
							sendMsg(menu.getUrl(), msg, getHandler());
						}else if(Enum_ButtonType.view.equals(cmType)){
							UIHelper.showWebView(getActivity(), "URL", menu.getName(), menu.getUrl());
						}else if(cmType==null){
							final List<CustomMenu.CustomSubMenu> csmList = menu.getSubMenus();
							if (csmList != null && csmList.size() > 0) {
								initAroundPopuWindow(csmList);
								if (aroundPw != null) {
									if (aroundPw.isShowing()) {
										aroundPw.dismiss();
									} else {
										// The negative y offset lifts the popup above the button
										// by the button's height plus 25 dp per item plus 40 dp:
										// with three items, density 2 and a 96 px button, 96 + 150
										// + 80 = 326, so y is -326.
										aroundPw.showAsDropDown(v,0,-v.getHeight()-csmList.size()*DipToPixels(getActivity(),25)-DipToPixels(getActivity(),40));
									}
								}
							}
						}
					}
				}
			});
			bottom_oprate_space.addView(btn, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}
	
	
	View popuView=null;
	// 初始化弹窗
	private void initAroundPopuWindow(final List<CustomMenu.CustomSubMenu> list) {
		popuView=LayoutInflater.from(v.getContext()).inflate(R.layout.custom_submenu_popu, null);
		lv = (ListView) popuView.findViewById(R.id.lv_map_around_popu);
		customSubMenuAdapter=new CustomSubMenuAdapter(v.getContext(), list);
		lv.setAdapter(customSubMenuAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup closes before dispatching; submenu items handle only the click and
				// view types, with no further nesting.
				aroundPw.dismiss();
				CustomMenu.CustomSubMenu csm= list.get(position);
				if(Enum_ButtonType.click.equals(csm.getMenuType())){
					String msg = MsgGenerator.generateEventMsg(
							mUser.getAccount(), "", csm.getKey());
					sendMsg(csm.getUrl(), msg, getHandler());
				}else if(Enum_ButtonType.view.equals(csm.getMenuType())){
					UIHelper.showWebView(getActivity(), "URL", csm.getName(), csm.getUrl());
				}
			}
		});
		aroundPw = new PopupWindow(popuView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A fully transparent ColorDrawable gives the popup a background without drawing anything
		// behind the list.
		aroundPw.setBackgroundDrawable(new ColorDrawable(0));
		// 设置可获取焦点
		aroundPw.setFocusable(true);

		aroundPw.update();
	}
	

	/**
	 * Lazily caches the application object; getActivity() must be non-null, so this only works
	 * while the fragment is attached.
	 */
	private AppContext getAppContext() {
		if (mContext == null) {
			mContext = (AppContext) getActivity().getApplication();
		}
		return mContext;
	}

	/**
	 * Returns a new Handler on each call. The click listeners create it on the UI thread, so
	 * messages from sendMsg's worker are handled there and may touch views.
	 */
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case -1:
						UIHelper.ToastMessage(getActivity(), ((Exception) msg.obj)
								.getMessage());
						break;
					case 0:
						UIHelper.ToastMessage(getActivity(), "无信息返回！");
						break;
					case 1:
						// The reply is shown at once. Its body is then saved to a file, and the
						// header records that file name before it is stored, which is the form
						// initHistoryData later reads back.
						AbstractMsg aMsg = (AbstractMsg) msg.obj;
						msgList.add(aMsg);
						String file = "Communicate" + new Date().hashCode();
						getAppContext().saveObject(aMsg.getContent(), file);
						MsgHeader header = aMsg.getMsgHeader();
						header.setContent(file);
						// 保存消息头至数据库
						try {
							// createIfNotExists does not insert a header whose id already exists
							// in the table.
							getDataBaseHelper().getMsgDao().createIfNotExists(
									header);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						communicateAdapter.notifyDataSetChanged();
						lv_content.setSelection(msgList.size() - 1);
					default:
						break;
					}
				}
			}
		};
	}

	/**
	 * Posts the XML from a background thread. It reports 1 with the reply's first message, 0 for a
	 * reply without messages, and -1 with the Exception on failure.
	 */
	private void sendMsg(final String url, final String xml,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					List<ResponseMsg> replies = ResponseXmlHelper.parse(NetUtil.postXMLReq(url, xml));
					if (!replies.isEmpty()) {
						msg.what=1;
						msg.obj = replies.get(0);
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	
	@Override
	public void onRefresh() {
		// Pull-down fetches the next older page of three, and curPage advances even when that page
		// turns out empty.
		curPage++;
		initHistoryData(curPage);
		onLoad();
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		// Ends the pull-to-refresh animation and shows the time the list was last refreshed.
		lv_content.stopRefresh();
		// 设置更新时间
		Calendar cal = Calendar.getInstance();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal
				.getTime());
		lv_content.setRefreshTime(time);
	}

	/**
	 * 获取消息头
	 */
	private MsgHeader getMsgheader(String msgType) {
		MsgHeader msgHeader = new MsgHeader();
		Calendar cal = Calendar.getInstance();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal
				.getTime());
		msgHeader.setCreateTime(time);
		msgHeader.setSender(AppContext.getUserAccount());
		msgHeader.setMsgType(msgType);
		msgHeader.setReci(mUser.getAccount());
		return msgHeader;
	}

	/**
	 * Lazily obtains the ORMLite helper for the host activity and reuses it for every later query
	 * and insert.
	 */
	public DatabaseHelper getDataBaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(getActivity(),
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

}
