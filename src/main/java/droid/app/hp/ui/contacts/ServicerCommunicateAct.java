package droid.app.hp.ui.contacts;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.CommunicationAdapter;
import droid.app.hp.bean.AbstractMsg;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.Capacity;
import droid.app.hp.bean.CustomMenu;
import droid.app.hp.bean.CustomMenu.CustomSubMenu;
import droid.app.hp.bean.Enum_ButtonType;
import droid.app.hp.bean.IMsgConent;
import droid.app.hp.bean.Location;
import droid.app.hp.bean.LocationMsg;
import droid.app.hp.bean.MsgHeader;
import droid.app.hp.bean.PicMsg;
import droid.app.hp.bean.RequestMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.bean.TextMsg;
import droid.app.hp.common.Alert;
import droid.app.hp.common.Alert.OnAlertSelectId;
import droid.app.hp.common.MsgGenerator;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.NetUtil;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.db.DatabaseHelper;
import droid.app.hp.net.ResponseXmlHelper;
import droid.app.hp.ui.AroundThingsAct;
import droid.app.hp.ui.CustomerSearchFragment;
import droid.app.hp.ui.FirstPageFragment;
import droid.app.hp.ui.BaseActivity;
import droid.app.hp.widget.quickaction.MyQuickAction;
import droid.app.hp.widget.quickaction.QuickActionGrid;
import droid.app.hp.widget.quickaction.QuickActionWidget;
import droid.app.hp.widget.quickaction.QuickActionWidget.OnQuickActionClickListener;
import droid.app.hp.widget.xlistview.XListView;
import droid.app.hp.widget.xlistview.XListView.IXListViewListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 应用用户-普通用户
 * 
 */
@SuppressLint({"SimpleDateFormat", "InflateParams", "UseSparseArrays"})
public class ServicerCommunicateAct extends BaseActivity implements IXListViewListener, OnClickListener {
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_CAMERA = 2;
	private static int RESULT_LOCATION = 3;
	private ImageView btn_back;
	private TextView tv_title;
	private ImageView btn_show_archives;
	private InputMethodManager imm;
	private LinearLayout bottom_oprate_space;
	private Button btn_switch_input;
	private AppContext mContext;
	private AppAccount mUser = null;
	private MsgBroadcast msgRec;
	private ImageView iv_close_searchspace;

	private TextView tv_searchspace_title;
	private CommunicationAdapter communicateAdapter;
	private XListView lv_content;
	private List<AbstractMsg> msgList = new ArrayList<AbstractMsg>();
	private QuickActionGrid mGrid;
	private LinearLayout bottom_customsearch_space;
	private DatabaseHelper databaseHelper = null;
	private long curPage = 1;
	private String contentType = "";
    private String catagory = "";
    private ProgressDialog progressDialog = null;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicate);
		mUser = (AppAccount) this.getIntent().getExtras()
				.get("droid.app.handportal.bean.AppAccount");
		catagory = this.getIntent().getStringExtra("catagory");
		if (mUser == null) {// 上一个页面获取用户信息失败
			this.finish();
		}
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!mUser.isWhole()){
			loadAccountInfo(mUser.getAccount());
		}else{
			loadinf();
		}
		Log.d(getClass().getName(), "useraccount="+AppContext.getUserAccount());

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销msgbroadcast
		if (msgRec != null) {
			this.unregisterReceiver(msgRec);
			msgRec = null;
		}
		Intent msgNotiIntent = new Intent("CLOSE_COMMUNICATE");
		this.sendBroadcast(msgNotiIntent);
	}

	
	private void loadinf() {
		String key = getSharedPreferences("setting", MODE_PRIVATE).getString("useraccount", "");
		key+="_friend_"+mUser.getAccount();
		((AppContext) this.getApplication()).saveObject(mUser, key);
		initUI();
		loadBottom();
		loadCapacityPages();
		initMsg();
		Intent msgNotiIntent = new Intent("OPENED_COMMUNICATE");
		msgNotiIntent.putExtra("remote", mUser.getAccount());
		msgNotiIntent.putExtra("type", mUser.getUserType().toString());
		this.sendBroadcast(msgNotiIntent);
		if (msgRec == null) {
			msgRec = new MsgBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("MSG_RECEIVE");
			this.registerReceiver(msgRec, filter);
		}
	}

	private void loadAccountInfo(final String account){
		final Handler loadAccountInfoHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				stopProgressDialog();
				if (msg != null) {
					switch (msg.what) {
					case 0:
						break;
					case 1:
						mUser = (AppAccount)msg.obj;
						loadinf();
						break;
					case -1:
						UIHelper.ToastMessage(ServicerCommunicateAct.this, ((Exception) msg.obj).getMessage());
						break;
					}
				}
			}

		};
		this.startProgressDialog("正在加载,请稍后...");
		new Thread() {
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				// 用户名
				paramters.put("account", account);
				// 用户类型
				paramters.put("type", Enum_UserType.applicationUser.toString());
				Message msg = loadAccountInfoHandler.obtainMessage();
				try {
					AppAccount User =((AppContext)ServicerCommunicateAct.this.getApplication()).getAppAccount(account,Enum_UserType.applicationUser.toString(),false);
					if (User != null) {
						msg.obj = User;
						msg.what = 1;
						loadAccountInfoHandler.sendMessage(msg);
					} 
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					loadAccountInfoHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	private AppContext getAppContext() {
		if (mContext == null) {
			mContext = (AppContext) this.getApplication();
		}
		return mContext;
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		bottom_customsearch_space = (LinearLayout) findViewById(R.id.bottom_customsearch_space);
		iv_close_searchspace = (ImageView)findViewById(R.id.iv_close_searchspace);
		iv_close_searchspace.setOnClickListener(this);
		tv_searchspace_title = (TextView)findViewById(R.id.tv_searchspace_title);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(mUser.getName());
		btn_back = (ImageView) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_show_archives = (ImageView) this.findViewById(R.id.btn_show_archives);
		btn_show_archives.setOnClickListener(this);
		btn_switch_input = (Button) this.findViewById(R.id.btn_switch_input);
		bottom_oprate_space = (LinearLayout) this.findViewById(R.id.bottom_oprate_space);
		lv_content = (XListView) this.findViewById(R.id.listview);
		lv_content.setPullRefreshEnable(true);
		lv_content.setPullLoadEnable(false);
		communicateAdapter = new CommunicationAdapter(this, msgList);
		lv_content.setAdapter(communicateAdapter);
		lv_content.setXListViewListener(this);
		initMoreBtnPopMenus();
	}

	/**
	 * 加载底部输入条
	 */
	private void loadBottom() {
		Log.d("====", "--catagory="+catagory);
		List<CustomMenu> cms = mUser.getMapCustomMenus().get(catagory);
		if (cms!=null&&cms.size() > 0) {
			loadCustomMenusAppUserInputMenus();
		} else {
			loadCommonAppUserInputMenus(false);
		}
	}


	private void initMsg(){
		initHistoryData(1);
		initNetMsg();
	}
	private void initNetMsg(){

		final Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case 0:
						break;
					case 1:
						List<ResponseMsg> respList = (List<ResponseMsg>) msg.obj;
						if (respList != null) {
							for (ResponseMsg rMsg : respList) {
								
								//save object
								String file = "Communicate"+new Date().hashCode();
								getAppContext().saveObject(rMsg.getContent(), file);
								MsgHeader header = rMsg.getMsgHeader();
								header.setContent(file);
								try {
									getDataBaseHelper().getMsgDao().createIfNotExists(header);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								rMsg.setMsgHeader(header);
								msgList.add(rMsg);
							}
						}
						communicateAdapter.notifyDataSetChanged();
						lv_content.setSelection(msgList.size() - 1);
						break;
					case -1:
						UIHelper.ToastMessage(ServicerCommunicateAct.this, ((Exception) msg.obj).getMessage());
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
				// 接收发送方者用户名
				paramters.put("toUser", AppContext.getUserAccount());
				try {
					String result = NetTool.doPost(
							UrlConfig.PORTAL_GET_MESSAGE, paramters);
					Log.d("xxxxxxxxxxxxxx", result);
					msg.obj = ResponseXmlHelper.parse(result);
					if (!((List<?>) msg.obj).isEmpty()) {
						msg.what = 1;
					} else {
						// 操作失败
						msg.what = 0;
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
	
	/**
	 * 初始化消息
	 * 
	 * @param page
	 *            当前消息页
	 */
	private void initHistoryData(long page) {
		try {
			QueryBuilder<MsgHeader, Integer> msgQueryBuilder = getDataBaseHelper()
					.getMsgDao().queryBuilder();
			msgQueryBuilder.orderBy("createTime", false);
			msgQueryBuilder.limit((long)3).offset((page-1)*3);
			Where<MsgHeader, Integer> where = msgQueryBuilder.where();
			where.or(where.and(where.eq("sender",AppContext.getUserAccount( )),where.eq("reci", mUser.getAccount())),where.and(where.eq("sender",mUser.getAccount()),where.eq("reci", AppContext.getUserAccount( ))))
					.and().eq("msgFor", "COMMUNICATION");;
			List<MsgHeader> msgHeaderList = msgQueryBuilder.query();
			try {
				getDataBaseHelper().getMsgDao().executeRaw("update msgheader set state=1 where msgFor = 'COMMUNICATION' and reci = ? and sender = ? and state =0", AppContext.getUserAccount( ), mUser.getAccount());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			AppContext context = getAppContext();
			for (MsgHeader header : msgHeaderList) {
				IMsgConent content = (IMsgConent) context.readObject(header
						.getContent());
				AbstractMsg aMsg;
				if (mUser.getAccount().equals(header.getReci())) {
					// 发送
					aMsg = new RequestMsg();
				} else {
					// 接收
					aMsg = new ResponseMsg();
				}
				aMsg.setMsgHeader(header);
				aMsg.setContent(content);
				if (!msgList.contains(aMsg)) {
					msgList.add(0,aMsg);
				}
			}
			communicateAdapter.notifyDataSetChanged();
			if(page>1){
				lv_content.setSelection(0);
			}else{
				lv_content.setSelection(msgList.size() - 1);
			}
			onLoad( );
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	

	private void loadCustomSearchPanel() {
		bottom_customsearch_space.setVisibility(View.VISIBLE);
	}

	/**
	 * 账号有首页(index)或查询(search)能力时，在面板中显示其首页或查询表单
	 */
	private void loadCapacityPages() {
		if (mUser.getCapacityList() == null) {
			return;
		}
		for (Capacity capacity : mUser.getCapacityList()) {
			String code = capacity.getCapacity();
			if ((Capacity.CAPACITY_INDEX.equals(code) || Capacity.CAPACITY_SEARCH.equals(code))
					&& getSupportFragmentManager().findFragmentByTag(code) == null) {
				Fragment page = Capacity.CAPACITY_INDEX.equals(code) ? new FirstPageFragment() : new CustomerSearchFragment();
				Bundle args = new Bundle();
				args.putSerializable("app", mUser);
				args.putString("catagory", code);
				page.setArguments(args);
				getSupportFragmentManager().beginTransaction().add(R.id.bottom_customsearch_space, page, code).commit();
				tv_searchspace_title.setText(capacity.getName());
				loadCustomSearchPanel();
			}
		}
	}

	/**
	 * 初始化加号按钮弹出菜单
	 */
	private void initMoreBtnPopMenus() {

		mGrid = new QuickActionGrid(this);
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.weizhi,
				R.string.communication_morebtn_location));
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.tupian,
				R.string.communication_morebtn_pic));
		mGrid.setOnQuickActionClickListener(new OnQuickActionClickListener() {
			@Override
			public void onQuickActionClicked(QuickActionWidget widget,
					int position) {
				switch (position) {
				case 1:
					Alert.showAlert(
							ServicerCommunicateAct.this,
							getString(R.string.send_img),
							getResources().getStringArray(R.array.send_img_item),
							null, new OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0: {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(intent,
												RESULT_CAMERA);
									}
										break;
									case 1: {
										Intent intent = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(intent,
												RESULT_LOAD_IMAGE);
									}
										break;
									default:
										break;
									}
								}
							});
					break;// 图片
				default:
					break;
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		RequestMsg req = null;
		String picturePath = "";
		
		String msg = "";
		String serviceFor = "";
		MsgHeader msgHeader = new MsgHeader();
		Calendar cal = Calendar.getInstance();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal
				.getTime());
		msgHeader.setCreateTime(time);
		msgHeader.setSender(AppContext.getUserAccount());
		msgHeader.setReci(mUser.getAccount());
		msgHeader.setMsgFor("COMMUNICATION");
		if (requestCode == RESULT_LOAD_IMAGE
				|| requestCode == RESULT_CAMERA) {
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
					&& null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();

			}
			if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK
					&& null != data) {
				String sdStatus = Environment.getExternalStorageState();
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					return;
				}
				DateFormat df = new DateFormat();
				String name = df.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				Bundle bundle = data.getExtras();
				Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为图片格式
				FileOutputStream fout = null;
				File file = new File(AppContext.SDCARD_PATH+"/portal");
				file.mkdirs();
				String filename = file.getPath() + "/" + name;
				picturePath = filename;
				try {
					fout = new FileOutputStream(filename);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fout != null) {
						try {
							fout.flush();
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
			if (picturePath == null || "".equals(picturePath))
				return;
			try {
				msg = MsgGenerator.generatePicMsg(mUser.getAccount(), "",
						picturePath);
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(this, e.getMessage());
			}
			req = getPicReqMsg(picturePath);
			serviceFor = "ServiceForPicMsg";
			contentType = "image";
			msgHeader.setMsgType("image");
		}else if(requestCode == RESULT_LOCATION
				&& resultCode == RESULT_OK
				&& data != null){
			String addrStr = data.getStringExtra("addrStr");
			double latitude = data.getDoubleExtra("latitude", 36.668395);
			double longitude = data.getDoubleExtra("longitude", 117.136075);
			double zoomLevel = data.getFloatExtra("zoomLevel", 14);
			msg = MsgGenerator.generateLocationMsg(mUser.getAccount(), "",
					""+latitude, ""+longitude, ""+zoomLevel,addrStr);
			req = getLocReqMsg(new Location(
					addrStr, ""+latitude, ""+longitude,
					""+zoomLevel));
			serviceFor = "ServiceForLocMsg";
			contentType = "location";
			msgHeader.setMsgType("location");
		}
		if (req != null) {
			String file = msgHeader.getMsgFor()+"_"+msgHeader.getSender()+"_"+msgHeader.getReci()+"_"+new Date().getTime();
			getAppContext().saveObject(
					req.getContent(), file);
			msgHeader.setContent(file);
			msgHeader.setState(2);	
			try {
				int count = getDataBaseHelper().getMsgDao().create(msgHeader);
				Log.d(getClass().getName(), "count="+count);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			sendMsg(mUser.getServicesMap().get(serviceFor)
					.getUrl(), msg, getHandler());
			msgList.add(req);
			communicateAdapter.notifyDataSetChanged();
			lv_content.setSelection(msgList.size() - 1);
		}
	}

	/**
	 * 加载通用底部输入条
	 */
	private void loadCommonInputMenus() {
		Button btn_more = new Button(this);
		btn_more.setBackgroundResource(R.drawable.selector_input_more_btn);
		btn_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGrid.show(v);
			}
		});
		bottom_oprate_space.addView(btn_more, new ViewGroup.LayoutParams(80, 80));
		final EditText et_input = new EditText(this);
		et_input.setBackgroundResource(R.drawable.edittext);
		et_input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		bottom_oprate_space.addView(et_input, new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		final Button btn_send = new Button(this);
		btn_send.setBackgroundResource(R.drawable.selector_btn_send);
		btn_send.setText("发送");
		btn_send.setGravity(Gravity.CENTER);
		btn_send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btn_send.setOnClickListener(new OnClickListener() {// 点击发送按钮

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(final View v) {
						final AppContext context = getAppContext();
						String content = et_input.getText().toString().trim();
						if (!"".equals(content)) {
							contentType = "text";
							// 发送给智能信息服务
							final String msg = MsgGenerator.generateTextMsg(mUser.getAccount(), "",
								content);
							sendMsg(UrlConfig.MSG_AUTO_REPLY, msg, getHandler());
							final RequestMsg req = new RequestMsg();
							final MsgHeader msgHeader = new MsgHeader();
							Calendar cal = Calendar.getInstance();
							String time = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss").format(cal.getTime());
							msgHeader.setCreateTime(time);
							msgHeader.setSender(AppContext.getUserAccount());
							msgHeader.setMsgType("text");
							msgHeader.setReci(mUser.getAccount());
							msgHeader.setMsgFor("COMMUNICATION");
							req.setMsgHeader(msgHeader);
							TextMsg tMsgContent = new TextMsg();
							tMsgContent.setContent(content);
							req.setContent(tMsgContent);
							msgList.add(req);
							communicateAdapter.notifyDataSetChanged();
							String file = msgHeader.getMsgFor()+"_"+msgHeader.getSender()+"_"+msgHeader.getReci()+"_"+new Date().getTime();
							context.saveObject(tMsgContent,file);
							msgHeader.setContent(file);
							
							msgHeader.setState(2);
							try {
								int count = getDataBaseHelper().getMsgDao().create(msgHeader);
								Log.d(ServicerCommunicateAct.this.getClass().getName(), "text msg count ="+count);
							} catch (SQLException e) {
								e.printStackTrace();
							}			
							lv_content.setSelection(msgList.size() - 1);
							et_input.getText().clear();
							imm.hideSoftInputFromWindow(v.getWindowToken(),0);
						}
					}

				});
		bottom_oprate_space.addView(btn_send, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * 加载普通用户的输入栏
	 */
	private void loadCommonUserInputMenus() {
		bottom_oprate_space.removeAllViews();
		btn_switch_input.setVisibility(View.GONE);
		loadCommonInputMenus();
	}

	/**
	 * 加载应用普通用户的输入栏
	 * @param hasCustomMenus 是否存在自定义菜单
	 * 
	 */
	private void loadCommonAppUserInputMenus(boolean hasCustomMenus) {
		bottom_oprate_space.removeAllViews();
		btn_switch_input.setVisibility(View.GONE);
		if (hasCustomMenus) {
			btn_switch_input.setVisibility(View.VISIBLE);
			btn_switch_input.setBackgroundResource(R.drawable.nav_normal);
			btn_switch_input.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadCustomMenusAppUserInputMenus();
				}
			});
		}
		loadCommonInputMenus();
	}

	/**
	 * 加载应用客服底部导航自定义菜单栏
	 */
	private void loadCustomMenusAppUserInputMenus() {

		bottom_oprate_space.removeAllViews();
		btn_switch_input.setBackgroundResource(R.drawable.key_normal);
		btn_switch_input.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCommonAppUserInputMenus(true);
			}
		});
		Log.d("......?", "mUser.getMapCustomMenus().get(catagory)="+mUser.getMapCustomMenus().get(catagory).size());
		for (final CustomMenu cm : mUser.getMapCustomMenus().get(catagory)) {
			Button btn = new Button(this);
			btn.setText(cm.getName());
			btn.setTextColor(Color.BLACK);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btn.setTag(btn.getId(), cm);
			btn.setBackgroundResource(
					R.drawable.selector_btn_custom_menu);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					String toUser = mUser.getAccount();
					final CustomMenu menu = (CustomMenu) v.getTag(v.getId());
					if (menu != null) {
						Enum_ButtonType cmType = menu.getMenuType();
						if (Enum_ButtonType.click.equals(cmType)) {
							// event触发的消息
							String msg = MsgGenerator.generateEventMsg(toUser, "", menu.getKey());
							sendMsg(menu.getUrl(), msg,
									getHandler());

						} else if (Enum_ButtonType.view
								.equals(cmType)) {
							// 打开url触发的消息
							UIHelper.showWebView(ServicerCommunicateAct.this, "URL",
									menu.getName(), menu.getUrl());
						} else if (cmType == null) {
							final List<CustomSubMenu> csmList = menu
									.getSubMenus();
							if (csmList != null && csmList.size() > 0) {
								QuickActionGrid subMenuGrid;
								if (v.getTag() == null
										|| !(v.getTag() instanceof QuickActionGrid)) {
									subMenuGrid = new QuickActionGrid(
											ServicerCommunicateAct.this);
									for (CustomSubMenu csm : csmList) {
										subMenuGrid.addQuickAction(new MyQuickAction(
												ServicerCommunicateAct.this,
												R.drawable.f004,
												csm.getName()));
									}
									v.setTag(subMenuGrid);
								} else {
									subMenuGrid = (QuickActionGrid) v.getTag();
								}
								subMenuGrid
										.setOnQuickActionClickListener(new OnQuickActionClickListener() {
											@Override
											public void onQuickActionClicked(
													QuickActionWidget widget,
													int position) {
												CustomSubMenu menu = csmList
														.get(position);
												// 子菜单请求周边信息
												Intent intent = new Intent(ServicerCommunicateAct.this, AroundThingsAct.class);
												intent.putExtra("subMenu", menu);
												intent.putExtra("toUser", mUser.getAccount());
												intent.putExtra("condition", "");
												startActivity(intent);

											}
										});
								subMenuGrid.show(v);
							}

						}
					}

				}
			});
			bottom_oprate_space.addView(btn, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));

		}
	}

	private Handler getHandler() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case 0: {
						UIHelper.ToastMessage(ServicerCommunicateAct.this, "无信息返回！");
					}
						break;
					case 1: {
						AbstractMsg aMsg =(AbstractMsg) msg.obj;
						if (aMsg == null) {
							break;
						}
						msgList.add(aMsg);
						String file = "Communicate"+new Date().hashCode();
						getAppContext().saveObject(aMsg.getContent(), file);
						
						MsgHeader header = aMsg.getMsgHeader();
						header.setContent(file);
						try {
							getDataBaseHelper().getMsgDao().createIfNotExists(header);
						} catch (SQLException e) {
							e.printStackTrace();
						}			
						communicateAdapter.notifyDataSetChanged();
						lv_content.setSelection(msgList.size() - 1);
					}
						break;
					case -1:
						UIHelper.ToastMessage(ServicerCommunicateAct.this, ((Exception) msg.obj).getMessage());
						break;
					}
				}
			}
		};
		return handler;
	}

	private void sendMsg(final String url, final String xml, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					String rep = "";
					if(Enum_UserType.applicationUser.equals(mUser.getUserType())){
						rep = NetUtil.postXMLReq(url, xml);
						Log.d("发送给普通用户的消息 返回", rep);
					}
					List<ResponseMsg> replies = ResponseXmlHelper.parse(rep);
					if (!replies.isEmpty()) {
						msg.what = 1;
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
		curPage++;
		initHistoryData(curPage);
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
	}

    private void onLoad() {
        lv_content.stopRefresh();
        Calendar cal = Calendar.getInstance();
        String time = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(cal.getTime());
        lv_content.setRefreshTime(time);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_show_archives:
			UIHelper.showAccountDetail(this, mUser);
			break;
		case R.id.iv_close_searchspace:
			bottom_customsearch_space.setVisibility(View.GONE);
			break;
		}
	}

	/* 用来处理小图片上传的 
	 * @param picPath　图片路径
	 * @return
	 * */
	private RequestMsg getPicReqMsg(String picPath){
		RequestMsg req = null;
			if(picPath != null && !"".equals(picPath) ){
				req = new RequestMsg();
				MsgHeader msgHeader = getMsgheader("image");
				req.setMsgHeader(msgHeader);
				PicMsg picMsgContent = new PicMsg();
				picMsgContent.setPic(picPath);
				req.setContent(picMsgContent);
			}
		return req;
	}
	
	private RequestMsg getLocReqMsg(Location loc){
		RequestMsg req=null;
		if(loc == null){
			
		}else{
			req = new RequestMsg();
			MsgHeader msgHeader = getMsgheader("location");
			req.setMsgHeader(msgHeader);
			LocationMsg locMsg = new LocationMsg();
			locMsg.setLoc(loc);
			req.setContent(locMsg);
		}
		
		return req;
	}
	
	private MsgHeader getMsgheader(String msgType){
		MsgHeader msgHeader = new MsgHeader();
		Calendar cal = Calendar.getInstance();
		String time = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(cal.getTime());
		msgHeader.setCreateTime(time);
		msgHeader.setSender(AppContext.getUserAccount());
		msgHeader.setMsgType(msgType);
		msgHeader.setReci(mUser.getAccount());
		return msgHeader;
	}
	
	class MsgBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("MSG_RECEIVE".equals(action)) {
				ResponseMsg msg = (ResponseMsg) intent
						.getSerializableExtra("msg");
				String sender = intent.getStringExtra("sender");
				String receiver = intent.getStringExtra("receiver");
				if (sender != null
						&& sender.equals(mUser.getAccount())&&receiver!=null&&receiver.equals(AppContext
								.getUserAccount())
						&& msg != null) {
					msgList.add(msg);
					communicateAdapter.notifyDataSetChanged();
					lv_content.setSelection(msgList.size() - 1);
				}
			}
		}

	}

	public DatabaseHelper getDataBaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	private void startProgressDialog(String msg) {
		
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
