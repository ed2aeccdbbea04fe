/*
 * Runs a one-to-one chat screen for the contact passed in the launching intent. If that contact is
 * not fully loaded, it is first fetched on a worker thread. Then loadinf builds the screen, pages
 * history from the local ORMLite message table and pulls pending messages from the server. msgList
 * is shared by the adapter and every loader, so each path that changes it ends with
 * notifyDataSetChanged and a scroll. Outgoing text, picture and location messages are stored as a
 * content file plus a MsgHeader row and handed to UIHelper.pushMsg. While the screen is open, a
 * MSG_RECEIVE receiver appends live incoming messages.
 */
package droid.app.hp.ui.contacts;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import droid.app.hp.bean.Account;
import droid.app.hp.bean.IMsgConent;
import droid.app.hp.bean.Location;
import droid.app.hp.bean.LocationMsg;
import droid.app.hp.bean.MsgHeader;
import droid.app.hp.bean.PicMsg;
import droid.app.hp.bean.RequestMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.bean.TextMsg;
import droid.app.hp.common.Alert;
import droid.app.hp.common.MsgGenerator;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.NetUtil;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.db.DatabaseHelper;
import droid.app.hp.net.ResponseXmlHelper;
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

public class CommunicateAct extends BaseActivity implements IXListViewListener,
		OnClickListener {
	private AppContext mContext;
	private Account mUser = null;// 密友用户
	private CommunicationAdapter communicateAdapter;
	/**
	 * Backing list of the adapter, kept oldest first; history pages are inserted at index 0 and
	 * new messages appended at the end.
	 */
	private List<AbstractMsg> msgList = new ArrayList<AbstractMsg>();
	/**
	 * Created and registered only in loadinf, and unregistered in onDestroy.
	 */
	private MsgBroadcast msgRec;// 广播接受者

	private ImageView btn_show_archives;// 密友信息
	private LinearLayout bottom_customsearch_space;// 根据所聊主题定制搜索的布局空间
	private ImageView iv_close_searchspace;
	private TextView tv_searchspace_title;// 根据所聊主题定制搜索的布局的标题
	private ImageView btn_back;
	private TextView tv_title;
	private Button btn_switch_input;
	private LinearLayout bottom_oprate_space;
	private XListView lv_content;
	private InputMethodManager imm;

	private DatabaseHelper databaseHelper = null;

	/**
	 * Last history page loaded; onRefresh increments it before querying, so the first pull loads
	 * page 2.
	 */
	private long curPage = 1L;
	private QuickActionGrid mGrid;
	private String contentType = "";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * must stay distinct.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_CAMERA = 2;
	private static int RESULT_LOCATION = 3;
	
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicate);

		// The contact arrives as the extra with this key; an Account that is not whole has only
		// its account id filled.
		mUser = (Account) getIntent().getExtras().get(
				"droid.app.handportal.bean.User");
		if (null == mUser) {
			finish();
		}

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A partial contact is fetched first, and loadAccountInfo's handler calls loadinf on
		// success; a whole contact goes straight to loadinf.
		if (!mUser.isWhole()) {
			loadAccountInfo(mUser.getAccount());
		} else {
			loadinf();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(getClass().getName(), "useraccount=" + AppContext.getUserAccount());
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != msgRec) {
			unregisterReceiver(msgRec);
			msgRec = null;
		}
		// Lets other components know this chat closed; it pairs with OPENED_COMMUNICATE sent from
		// loadinf.
		Intent msgNotiIntent = new Intent("CLOSE_COMMUNICATE");
		sendBroadcast(msgNotiIntent);
	}

	/**
	 * Runs only once mUser is complete; every UI and data step below reads its name, type or
	 * account.
	 */
	private void loadinf() {
		// Cache key is current account, "_friend_", contact account, e.g. "u1_friend_u2", using
		// the account stored under "useraccount" in the "setting" preferences.
		String key = getSharedPreferences("setting", MODE_PRIVATE).getString(
				"useraccount", "")
				+ "_friend_" + mUser.getAccount();
		((AppContext) getApplication()).saveObject(mUser, key);
		// initUI must come first, since loadBottom fills bottom_oprate_space and initMsg uses the
		// adapter and list view it creates.
		initUI();
		loadBottom();
		initMsg();

		// Tells other components which remote account and user type is now open in a chat.
		Intent msgNotiIntent = new Intent("OPENED_COMMUNICATE");
		msgNotiIntent.putExtra("remote", mUser.getAccount());
		msgNotiIntent.putExtra("type", mUser.getUserType().toString());
		sendBroadcast(msgNotiIntent);

		// The null check keeps a second loadinf call from registering another receiver.
		if (null == msgRec) {
			msgRec = new MsgBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("MSG_RECEIVE");
			registerReceiver(msgRec, filter);
		}
	}

	private void loadAccountInfo(final String account) {
		// Created on the UI thread, so handleMessage runs there and may touch views and call
		// loadinf.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed for every message that arrives, success or error.
				stopProgressDialog();
				if (msg != null) {
					switch (msg.what) {
					case 1: {
						mUser = (Account) msg.obj;
						loadinf();
						break;
					}
					// what = -1 carries the thrown exception, whose message is shown as a toast.
					case -1:
						UIHelper.ToastMessage(CommunicateAct.this, ((Exception) msg.obj)
								.getMessage());
						break;
					default:
						break;
					}
				}
			}
		};
		startProgressDialog("正在加载,请稍后...");
		new Thread() {
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("account", account);
				paramters.put("type", Enum_UserType.commonUser.toString());
				Message msg = handler.obtainMessage();
				try {
					// Blocking lookup through AppContext, so it runs off the UI thread; a success
					// message is sent only when it returns a non-null Account.
					Account user = ((AppContext) getApplication()).getAccount(
							account, Enum_UserType.commonUser.toString(), false);
					if (null != user) {
						msg.obj = user;
						msg.what = 1;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Lazily caches the Application cast to AppContext.
	 */
	private AppContext getAppContext() {
		if (mContext == null)
			mContext = (AppContext) this.getApplication();
		return mContext;
	}

	private void initUI() {
		bottom_customsearch_space = (LinearLayout) findViewById(R.id.bottom_customsearch_space);
		iv_close_searchspace = (ImageView) findViewById(R.id.iv_close_searchspace);
		iv_close_searchspace.setOnClickListener(this);
		tv_searchspace_title = (TextView) findViewById(R.id.tv_searchspace_title);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mUser.getName());

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_show_archives = (ImageView) findViewById(R.id.btn_show_archives);
		btn_show_archives.setOnClickListener(this);
		btn_switch_input = (Button) findViewById(R.id.btn_switch_input);
		bottom_oprate_space = (LinearLayout) findViewById(R.id.bottom_oprate_space);
		lv_content = (XListView) findViewById(R.id.listview);
		// Pull-down refresh is repurposed to load older history (see onRefresh); pull-up loading
		// stays off.
		lv_content.setPullRefreshEnable(true);
		lv_content.setPullLoadEnable(false);
		communicateAdapter = new CommunicationAdapter(CommunicateAct.this,
				msgList);
		lv_content.setAdapter(communicateAdapter);
		lv_content.setXListViewListener(this);

		initMoreBtnPopMenus();
	}

	private void loadBottom() {
		// Only commonUser contacts get an input bar; for any other type bottom_oprate_space is
		// left as laid out.
		if (mUser.getUserType().equals(Enum_UserType.commonUser)) {
			loadCommonUserInputMenus();
		}
	}

	private void initMsg() {
		// Local history is shown first; server messages from initNetMsg are then appended after
		// it.
		initHistoryData(1);
		// 查询是否有新消息，作数据更新
		initNetMsg();
	}

	private void initNetMsg() {
		
		// Runs on the UI thread. what = 1 holds a non-empty list of ResponseMsg; what = 0, sent
		// for an empty list, falls to default and is ignored.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(null != msg){
					switch (msg.what) {
					case -1:
						UIHelper.ToastMessage(CommunicateAct.this, ((Exception) msg.obj)
								.getMessage());
						break;
					case 1:
						List<ResponseMsg> respList = (List<ResponseMsg>)msg.obj;
						MsgHeader header;
						for(ResponseMsg rMsg : respList){
							// Content file name comes from the hash of the current time; the file
							// holds the message body and the header keeps only its name.
							String file = "Communicate" +new Date().hashCode();
							getAppContext().saveObject(rMsg.getContent(), file);
							header = rMsg.getMsgHeader();
							header.setContent(file);
							try {
								// createIfNotExists inserts the header only when no row with the
								// same id exists.
								getDataBaseHelper().getMsgDao().createIfNotExists(header);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							rMsg.setMsgHeader(header);
							msgList.add(rMsg);
						}
						communicateAdapter.notifyDataSetChanged();
						lv_content.setSelection(msgList.size() - 1);
						break;

					default:
						break;
					}
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				Map<String,String> paramters = new HashMap<String, String>();
				// The server is asked for messages addressed to the signed-in account.
				paramters.put("toUser", AppContext.getUserAccount());
				try {
					String result = NetTool.doPost(UrlConfig.PORTAL_GET_MESSAGE, paramters);
					Log.d("xxxxxxxxxxxxxx",result);
					// ResponseXmlHelper.parse must return a List, as the cast on the next line
					// requires.
					msg.obj = ResponseXmlHelper.parse(result);
					if(!((List<?>) msg.obj).isEmpty()){
						msg.what = 1;
					}else{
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
	 * Loads one page of 3 headers of this conversation, newest first, then marks the contact's
	 * unread messages as read. Example: page 2 uses offset (2 - 1) * 3 = 3, so it returns rows 4
	 * to 6 by descending createTime.
	 */
	private void initHistoryData(long page) {

		try {
			QueryBuilder<MsgHeader, Integer> msgQueryBuilder = getDataBaseHelper()
					.getMsgDao().queryBuilder();
			msgQueryBuilder.orderBy("createTime", false);
			msgQueryBuilder.limit(3L);
			msgQueryBuilder.offset((page - 1) * 3);

			// Matches messages in either direction between the two accounts, and only those with
			// msgFor COMMUNICATION.
			Where<MsgHeader, Integer> where = msgQueryBuilder.where();
			where.or(
					where.and(where.eq("sender", AppContext.getUserAccount()),
							where.eq("reci", mUser.getAccount())),
					where.and(where.eq("sender", mUser.getAccount()),
							where.eq("reci", AppContext.getUserAccount())))
					.and().eq("msgFor", "COMMUNICATION");

			List<MsgHeader> msgHeaderList = msgQueryBuilder.query();
			try {
				// Sets state 0 to 1 for COMMUNICATION rows whose reci is the first bound value
				// (signed-in account) and sender the second (contact); a failure is only logged.
				getDataBaseHelper()
						.getMsgDao()
						.executeRaw(
								"update msgheader set state=1 where msgFor = 'COMMUNICATION' and reci = ? and sender = ? and state =0",
								AppContext.getUserAccount(),
								mUser.getAccount());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			IMsgConent content;
			AppContext context = getAppContext();
			AbstractMsg aMsg;
			for (MsgHeader header : msgHeaderList) {
				// Body objects live in files saved through AppContext; the header's content field
				// holds the file name.
				content = (IMsgConent) context.readObject(header.getContent());
				// A header addressed to the contact is an outgoing RequestMsg; any other header is
				// an incoming ResponseMsg.
				if (mUser.getAccount().equals(header.getReci())) {
					aMsg = new RequestMsg();
				} else {
					aMsg = new ResponseMsg();
				}
				aMsg.setMsgHeader(header);
				aMsg.setContent(content);
				// Skips items msgList already holds, as judged by AbstractMsg.equals. Each row
				// goes to index 0, so a descending page C, B, A ends up as A, B, C ahead of older
				// content.
				if (!msgList.contains(aMsg)) {
					msgList.add(0, aMsg);
				}
			}

			communicateAdapter.notifyDataSetChanged();
			// After an older page the view jumps to the top, where the new rows are; on the first
			// load it jumps to the newest message.
			if (page > 1) {
				lv_content.setSelection(0);// 上拉加载查询历史正好滚到第一行
			} else {
				lv_content.setSelection(msgList.size() - 1);// 初始加载到最后一行显示
			}
			onLoad();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载自定义搜索面板
	 */
	private void loadCustomSearchPanel() {
		bottom_customsearch_space.setVisibility(View.VISIBLE);
	}

	/**
	 * Grid position 0 is the location action and position 1 the picture action, in the order they
	 * are added.
	 */
	private void initMoreBtnPopMenus() {
		mGrid = new QuickActionGrid(this);
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.weizhi,
				R.string.communication_morebtn_location));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.tupian,
				R.string.communication_morebtn_pic));

		mGrid.setOnQuickActionClickListener(new OnQuickActionClickListener() {
			@Override
			public void onQuickActionClicked(QuickActionWidget widget,
					int position) {
				switch (position) {
				// Only position 1 is handled: a dialog offers the camera (choice 0) or the gallery
				// picker (choice 1).
				case 1:
					Alert.showAlert(CommunicateAct.this,
							getString(R.string.send_img), getResources()
									.getStringArray(R.array.send_img_item),
							null, new Alert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0: {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(intent,
												RESULT_CAMERA);
										break;
									}
									case 1: {
										Intent intent = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(intent,
												RESULT_LOAD_IMAGE);
										break;
									}
									default:
										break;
									}
								}
							});
					break;
				default:
					;
				}
			}
		});
	}

	/**
	 * Builds a picture message from a camera or gallery result, or a location message from
	 * RESULT_LOCATION. If a message was built, it stores it, pushes it and shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		RequestMsg req = null;
		String picturePath = "";
		String msg = "";
		// This header is the one persisted below; the list item gets its own header from
		// getPicReqMsg or getLocReqMsg.
		MsgHeader msgHeader = new MsgHeader();
		Calendar cal = Calendar.getInstance();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal
				.getTime());
		msgHeader.setCreateTime(time);
		msgHeader.setSender(AppContext.getUserAccount());
		msgHeader.setReci(mUser.getAccount());
		msgHeader.setMsgFor("COMMUNICATION");

		if (requestCode == RESULT_LOAD_IMAGE || requestCode == RESULT_CAMERA) {

			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
					&& null != data) {
				Uri selectedImage = data.getData();
				// Resolves the picked content Uri to a file path through the MediaStore DATA
				// column of the first row.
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
				// The camera image is written to external storage, so nothing is done unless it is
				// mounted.
				String sdStatus = Environment.getExternalStorageState();
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
					return;
				}

				DateFormat formatter = new DateFormat();
				String name = formatter.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				// With no output Uri set, ACTION_IMAGE_CAPTURE returns the picture as a Bitmap in
				// the "data" extra.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				FileOutputStream b = null;
				File file = new File(AppContext.SDCARD_PATH + "/portal");
				file.mkdirs();// 创建文件夹
				String fileName = file.getPath() + "/" + name;
				picturePath = fileName;
				try {
					b = new FileOutputStream(fileName);
					// Written as JPEG at quality 100; the stream is flushed and closed in finally,
					// even if compress fails.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (b != null) {
						try {
							b.flush();
							b.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// A cancelled or failed pick leaves the path empty, so the method returns before
			// anything is stored or sent.
			if (null == picturePath || "".equals(picturePath)) {
				return;
			}

			try {
				// msg is the payload text later passed to UIHelper.pushMsg; if generation throws,
				// a toast shows the error and msg keeps its earlier value.
				msg = MsgGenerator.generatePicMsg(mUser.getAccount(), "",
						picturePath);
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(CommunicateAct.this, e.getMessage());
			}

			req = getPicReqMsg(picturePath);
			contentType = "image";
			msgHeader.setMsgType("image");

		} else if (requestCode == RESULT_LOCATION && resultCode == RESULT_OK && null != data) {
			String addrStr = data.getStringExtra("addrStr");
			// These latitude, longitude and zoom values are used only when the result intent lacks
			// those extras.
			double latitude = data.getDoubleExtra("latitude", 36.668395);
			double longitude = data.getDoubleExtra("longitude", 117.136075);
			double zoomLevel = data.getFloatExtra("zoomLevel", 14f);
			msg = MsgGenerator.generateLocationMsg(mUser.getAccount(), "",
					"" + latitude, "" + longitude, "" + zoomLevel, addrStr);
			req = getLocReqMsg(new Location(addrStr, "" + latitude, ""
					+ longitude, "" + zoomLevel));

			contentType = "location";
			msgHeader.setMsgType("location");

		}
		if (null != req) {
			// Content file name is msgFor_sender_reci_millis, e.g. COMMUNICATION_u1_u2_<millis>,
			// which ties the file to this conversation.
			String file = msgHeader.getMsgFor() + "_" + msgHeader.getSender()
					+ "_" + msgHeader.getReci() + "_" + new Date().getTime();
			getAppContext().saveObject(req.getContent(), file);

			msgHeader.setContent(file);
			// Locally sent messages are stored with state 2; history marks incoming ones from 0 to
			// 1.
			msgHeader.setState(2);

			try {
				int count = getDataBaseHelper().getMsgDao()
						.create(msgHeader);
				Log.d(getClass().getName(), "count=" + count);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// Pushes the generated payload, then shows the message in the list, scrolled to the
			// end.
			UIHelper.pushMsg(CommunicateAct.this, msg, file);
			msgList.add(req);
			communicateAdapter.notifyDataSetChanged();
			lv_content.setSelection(msgList.size() - 1);
		}
	}

	/**
	 * Appends a more button, a text field and a send button to bottom_oprate_space, in that order;
	 * callers clear the container first.
	 */
	private void loadCommonInputMenus() {
		Button btn_more = new Button(this);
		btn_more.setBackgroundResource(R.drawable.selector_input_more_btn);
		btn_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mGrid)
					mGrid.show(v);
			}
		});
		// Fixed 80 x 80 pixel size; the text field's weight of 1 and width of 0 make it fill the
		// rest of the row.
		bottom_oprate_space.addView(btn_more, new ViewGroup.LayoutParams(80, 80));

		final EditText et_input = new EditText(this);
		et_input.setBackgroundResource(R.drawable.edittext);
		et_input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		bottom_oprate_space.addView(et_input, params);

		Button btn_send = new Button(this);
		btn_send.setBackgroundResource(R.drawable.selector_btn_send);
		btn_send.setText("发送");
		btn_send.setGravity(Gravity.CENTER);
		btn_send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext context = getAppContext();
				String content = et_input.getText().toString().trim();
				// Input that is empty after trimming is ignored.
				if (!"".equals(content)) {
					contentType = "text";
					String msg = MsgGenerator.generateTextMsg(
							mUser.getAccount(), "", content);
					RequestMsg req = new RequestMsg();
					MsgHeader msgHeader = new MsgHeader();
					Calendar cal = Calendar.getInstance();
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(cal.getTime());
					msgHeader.setCreateTime(time);
					msgHeader.setSender(AppContext.getUserAccount());
					msgHeader.setMsgType("text");
					msgHeader.setReci(mUser.getAccount());
					msgHeader.setMsgFor("COMMUNICATION");

					req.setMsgHeader(msgHeader);
					TextMsg tMsgContent = new TextMsg();
					tMsgContent.setContent(content);
					req.setContent(tMsgContent);
					// The message is shown right away, before its content file and database row
					// are written.
					msgList.add(req);
					communicateAdapter.notifyDataSetChanged();
					String file = msgHeader.getMsgFor() + "_"
							+ msgHeader.getSender() + "_" + msgHeader.getReci()
							+ "_" + new Date().getTime();
					context.saveObject(tMsgContent, file);
					msgHeader.setContent(file);
					// Same storage scheme as onActivityResult: file name
					// msgFor_sender_reci_millis, state 2, then a new row.
					msgHeader.setState(2);
					try {
						int count = getDataBaseHelper().getMsgDao()
								.create(msgHeader);
						Log.d(CommunicateAct.this.getClass().getName(), "text msg count =" + count);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					UIHelper.pushMsg(CommunicateAct.this, msg, file);
					lv_content.setSelection(msgList.size() - 1);
					// Clears the field and hides the keyboard only after a message was sent.
					et_input.getText().clear();
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		bottom_oprate_space.addView(btn_send, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Clears any views from the layout and hides the switch button before building the standard
	 * input row.
	 */
	private void loadCommonUserInputMenus() {
		bottom_oprate_space.removeAllViews();
		btn_switch_input.setVisibility(View.GONE);
		loadCommonInputMenus();
	}

	private void loadCommonAppUserInputMenus(boolean hasCustomMenus) {
		bottom_oprate_space.removeAllViews();
		btn_switch_input.setVisibility(View.GONE);
		if (hasCustomMenus) {// 当有自定义菜单时,还需要加载自定义的菜单按钮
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

	private void loadCustomMenusAppUserInputMenus() {

	}

	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					AbstractMsg aMsg;
					switch (msg.what) {
					case 1:
						aMsg = (AbstractMsg) msg.obj;
						msgList.add(aMsg);

						String file = "Communicate" + new Date().hashCode();
						getAppContext().saveObject(aMsg.getContent(), file);
						MsgHeader header = aMsg.getMsgHeader();
						header.setContent(file);
						try {
							getDataBaseHelper().getMsgDao()
									.createIfNotExists(header);
						} catch (SQLException e) {
							e.printStackTrace();
						}

						communicateAdapter.notifyDataSetChanged();
						lv_content.setSelection(msgList.size() - 1);
						break;

					case -1:
						UIHelper.ToastMessage(CommunicateAct.this, ((Exception) msg.obj)
								.getMessage());
						break;
					case 0:
						UIHelper.ToastMessage(CommunicateAct.this, "无信息返回！");
						break;
					default:
						break;
					}
				}
			}
		};
	}

	private void sendMsg(final String xml, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();

				try {
					String rep = "";
					if (Enum_UserType.commonUser.equals(mUser.getUserType())) {
						rep = NetUtil.postXMLReq(UrlConfig.PORTAL_SEND_MESSAGE,
								xml);
						Log.d("发送给普通用户的消息 返回", rep);
					}

					if ("".equals(rep) || null == rep)
						msg.what = 0;
					else {
						msg.what = 1;
					}
					msg.obj = null;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Pull-down loads the next older page into the top of the list.
	 */
	@Override
	public void onRefresh() {
		curPage++;
		initHistoryData(curPage);
		onLoad();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Ends the pull-refresh animation and stamps the header with the current time.
	 */
	private void onLoad() {
		lv_content.stopRefresh();
		Calendar cal = Calendar.getInstance();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal
				.getTime());
		lv_content.setRefreshTime(time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			CommunicateAct.this.finish();
			break;
		}
		case R.id.btn_show_archives: {
			UIHelper.showAccountDetail(this, mUser);
			break;
		}
		case R.id.iv_close_searchspace:
			bottom_customsearch_space.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Shows a pushed message only if it was sent by this contact to the signed-in account; all
	 * other MSG_RECEIVE broadcasts are ignored.
	 */
	class MsgBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("MSG_RECEIVE".equals(action)) {
				// The message travels as a Serializable extra, so ResponseMsg must be
				// Serializable.
				ResponseMsg msg = (ResponseMsg) intent
						.getSerializableExtra("msg");
				String sender = intent.getStringExtra("sender");
				String receiver = intent.getStringExtra("receiver");
				if (null != sender && sender.equals(mUser.getAccount())
						&& null != receiver
						&& receiver.equals(AppContext.getUserAccount())
						&& null != msg) {
					msgList.add(msg);
					communicateAdapter.notifyDataSetChanged();
					lv_content.setSelection(msgList.size() - 1);
				}
			}
		}
	}

	/**
	 * Returns null for an empty path; otherwise a RequestMsg whose PicMsg body holds the image
	 * path.
	 */
	private RequestMsg getPicReqMsg(String picPath) {
		RequestMsg req = null;
		if (null == picPath || "".equals(picPath))
			return req;
		req = new RequestMsg();
		MsgHeader msgHeader = getMsgheader("image");
		req.setMsgHeader(msgHeader);
		PicMsg picMsgContent = new PicMsg();
		picMsgContent.setPic(picPath);
		req.setContent(picMsgContent);
		return req;
	}

	/**
	 * Wraps a Location in a LocationMsg body; returns null for a null location.
	 */
	private RequestMsg getLocReqMsg(Location loc) {
		RequestMsg req = null;
		if (null == loc)
			return req;
		req = new RequestMsg();
		MsgHeader msgHeader = getMsgheader("location");
		req.setMsgHeader(msgHeader);
		LocationMsg locMsg = new LocationMsg();
		locMsg.setLoc(loc);
		req.setContent(locMsg);
		return req;
	}

	/**
	 * Sets time, sender, type and recipient, but no msgFor or state; these headers are used only
	 * for list items.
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
	 * Gets the ORMLite helper lazily through OpenHelperManager and reuses it for every DAO call in
	 * this activity.
	 */
	public DatabaseHelper getDataBaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	/**
	 * The message is set only when a dialog is created; stopProgressDialog drops the instance, so
	 * the next call builds a new one.
	 */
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
