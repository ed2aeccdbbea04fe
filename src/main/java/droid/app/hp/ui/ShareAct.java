/*
 * Shows a paged feed of shared posts and switches between two feeds, friends' shares and the
 * user's own, using the header title and currentOption as the selected feed. loadData posts the
 * account and the feed's page number to one of two endpoints on a background thread. It parses the
 * JSON array into PortalShare objects and hands the list to the main-thread handler. For page 1
 * the handler replaces the list; for any later page it appends. Pull-to-refresh resets the current
 * feed's page counter to 1, and load-more increments it. When there is no network at creation, a
 * list cached on disk under a per-account key is shown instead.
 */
package droid.app.hp.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.ShareAdapter;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.PortalShare;
import droid.app.hp.bean.Share;
import droid.app.hp.bean.ShareImage;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.ui.contacts.Enum_UserType;
import droid.app.hp.widget.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类似工作圈，基于朋友圈
 *
 */
public class ShareAct extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private TextView titleTv;
	private ImageView editBtn;
	private ImageView shareMineTv;
	private XListView xLv;
	private AppContext appContext;
	private List<PortalShare> shares;
	private final int REFRESH=4;
	private final int LOAD_MORE = 5;
	private ShareAdapter adapter;
	private static final int INIT_DATA=1;
	private static final int DATA_ERROR=2;
	private static final int NET_ERROR=3;
	private static final int OPTION_FRENDS = 1;  // 朋友圈选项
	private static final int OPTION_MINE = 2;  // 个人朋友圈选项
	private int currentOption = OPTION_FRENDS; // 当前选项
	private ProgressDialog proDialog;
	/**
	 * The cache key is built once, when the activity instance is created, from the account logged
	 * in at that moment.
	 */
	private final String SHARE_CATCH_NAME="share_catch"+AppContext.getUserAccount();
	private static final String SHARE_FRIENDS = "朋友分享";// 应用程序标题头朋友圈
	private static final String SHARE_MINE = "我的分享";// 应用程序标题头我的圈
	private int pageNoFriend = 1; // 朋友圈列表页号
	private int pageNoMy = 1; // 我的圈列表页号
	
	/**
	 * 主线程句柄
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	 {
		 @Override
		 public void handleMessage(Message msg) {
			 
			 // The progress dialog is dismissed for every message, including errors and the
			 // REFRESH message this handler sends to itself.
			 proDialog.dismiss();
			 
			 switch (msg.what) {
			 	case INIT_DATA:
			 		shares.clear();
			 		List<PortalShare> data=((List<PortalShare>)msg.obj);
			 		shares.addAll(data);
			 		
			 		adapter.notifyDataSetChanged();
			 		// Stops the pull-to-refresh indicator after a first page has been shown,
			 		// whether it came from the server or from the cache.
			 		handler.sendEmptyMessage(REFRESH);
			 		
			 		if(shares.size()>=1){
	 					// The click listener maps a list position to shares.get(position - 1), so
	 					// position 1 is the first share.
	 					xLv.setSelection(1);
	 				}
					// A page with fewer than 10 items is taken as the last one, so pull-to-load is
					// switched off until the feed is switched again.
					if (data.size() < 10)
						xLv.setPullLoadEnable(false);
					// arg1 carries the requested option, and OPTION_FRENDS equals 1, so only the
					// friends feed is cached. Cached data re-sent by readCatch leaves arg1 at 0
					// and is not saved again.
					if (msg.arg1 == 1){
				        appContext.saveObject((ArrayList)shares, SHARE_CATCH_NAME);
					}
			 		break;
				case LOAD_MORE: {
					xLv.stopLoadMore();
					// The old size is taken before appending, so the selection lands on the first
					// new item. With 10 shares already loaded, it lands on position 10.
					int newSize = shares.size();
					List<PortalShare> plists = (List<PortalShare>) msg.obj;
					shares.addAll(plists);
					adapter.notifyDataSetChanged();
					xLv.setSelection(newSize);
					if (plists.size() < 10) {
						xLv.setPullLoadEnable(false);
					}
					break;
				}
				case DATA_ERROR:
					UIHelper.ToastMessage(ShareAct.this, "数据异常");
					break;
				case NET_ERROR:
					UIHelper.ToastMessage(ShareAct.this, "网络连接异常");
					break;
				case REFRESH:
					xLv.stopRefresh();
					break;
			 }
		}	 
	 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_act);
		appContext=(AppContext)getApplication();
		titleTv=(TextView) findViewById(R.id.tv_header_title);
		xLv=(XListView) findViewById(R.id.xlv_share);		
		shareMineTv = (ImageView) findViewById(R.id.btn_my_share);
		
		titleTv.setText(SHARE_FRIENDS);
		editBtn=(ImageView)findViewById(R.id.iv_edit);
		editBtn.setOnClickListener(this);
		shareMineTv.setOnClickListener(this);
		
		proDialog=new ProgressDialog(this);
		proDialog.setMessage("正在加载数据...");
		
		
		initListView();
		
		if(appContext.isNetworkConnected()){
			proDialog.show();
			loadData(OPTION_FRENDS);
		} else {			
			readCatch();
		}
	}
	
	private void initListView(){
		shares=new ArrayList<PortalShare>();
		adapter=new ShareAdapter(ShareAct.this, shares);
		xLv.setPullRefreshEnable(true);
		xLv.setPullLoadEnable(true);
		xLv.setRefreshTime(StringUtils.toDateString(new Date()));
		
		xLv.setAdapter(adapter);
		xLv.setXListViewListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The adapter receives half the screen width in pixels, not the full width.
		int screen = dm.widthPixels/2;
		adapter.setScreenWidth(screen);
		
		xLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View none,
					int position, long id) {
				Intent intent=new Intent(ShareAct.this,ShareDetailAct.class);
				intent.putExtra("share", (Serializable)shares.get(position-1));
				
				// The chosen share is passed both as a serialized intent extra and through
				// ShareDetailAct's static field.
				ShareDetailAct.shareData=shares.get(position-1);
				startActivity(intent);
			}});
	}
	

	private void loadData(final int option){
		new Thread(){
			public void run() {
				// This runs off the main thread, but it reads the current page counter, so
				// onRefresh or onLoadMore must update the counter before calling here.
				Map<String,String>paramters=new HashMap<String,String>();
				paramters.put("account", AppContext.getUserAccount());
				
				try {
					String result;
					if (option == OPTION_FRENDS){						
						paramters.put("pageNo", String.valueOf(pageNoFriend));
						result=NetTool.doPost(UrlConfig.PORTAL_SHARE_GET_FRIENDS, paramters);
					} else {
						paramters.put("pageNo", String.valueOf(pageNoMy));
						result=NetTool.doPost(UrlConfig.PORTAL_SHARE_GET_MINE, paramters);
					}					
					System.out.println("ShareAct--->result:"+result);
					List<PortalShare> list=new ArrayList<PortalShare>();
					// When the server returns null, no message is sent, and the list and the
					// dialog stay as they are.
					if(result!=null){
						JSONArray arrays=new JSONArray(result);
						for(int i=0;i<arrays.length();i++){							
							PortalShare porShare=new PortalShare();
							JSONObject json=arrays.getJSONObject(i);						
							
							JSONObject jsonAccount=json.getJSONObject("account");
							Account account=new Account();
							account.setName(jsonAccount.getString("NAME"));
							account.setAccount(jsonAccount.getString("ACCOUNT"));
							account.setInfo(jsonAccount.getString("INFORMATION")); // 账号个性签名
							// Icon paths from the server are relative and are prefixed with the
							// service base address.
							account.setIconUrl(AppContext.getInstance().getServiceBaseAddress()+jsonAccount.getString("ICON"));
							String accountType = jsonAccount.getString("ACCOUNT_TYPE");
							// An ACCOUNT_TYPE that matches no Enum_UserType constant makes valueOf
							// throw IllegalArgumentException. The generic catch below reports that
							// as NET_ERROR.
							account.setUserType(Enum_UserType.valueOf(accountType));
							
							porShare.setAccount(account);
							
							Share share=new Share();					
							JSONObject jsonShare=json.getJSONObject("share");
							share.setId(jsonShare.getInt("ID"));
							share.setAccount(jsonShare.getString("SHARE_ACCOUNT"));
							share.setContent(jsonShare.getString("CONTENT"));
							share.setTime(jsonShare.getLong("TIME"));
							share.setType(jsonShare.getString("TYPE"));
							share.setAgreeCount(jsonShare.getInt("AGREECOUNT"));
							share.setCommentCount(jsonShare.getInt("COMMENTCOUNT"));
							share.setShareCount(jsonShare.getInt("INTRANSITCOUNT"));
							// Only forwarded shares carry a referenced share id and forward
							// fields. A forward field that is missing or null becomes an empty
							// string.
							if(share.getType().equals("forward")){
								share.setReferShare(jsonShare.getInt("REFER_SHARE"));
								
								share.setReShareName(jsonShare.isNull("forward_name")?"":jsonShare.getString("forward_name"));
								share.setReShareContent(jsonShare.isNull("forward_content")?"":jsonShare.getString("forward_content"));
								share.setReShareIcon(jsonShare.isNull("forward_icon")?"":jsonShare.getString("forward_icon"));
								share.setReShareAccount(jsonShare.isNull("forward_saccount")?"":jsonShare.getString("forward_saccount"));
							}
								
							
							List<ShareImage> shareImages=new ArrayList<ShareImage>();
							JSONArray jsonImages=json.getJSONArray("sharePics");
							for (int m=0;m<jsonImages.length();m++)
							{
								JSONObject jsonImage=jsonImages.getJSONObject(m);
								ShareImage si=new ShareImage();
								si.setId(jsonImage.getInt("ID"));
								si.setShareId(jsonImage.getInt("SHAREID"));
								si.setImagePath(jsonImage.getString("ICONADDRESS"));
								shareImages.add(si);
							}
							share.setImages(shareImages);
							
							porShare.setShare(share);						
							list.add(porShare);
						}
						Message msg=handler.obtainMessage();
						msg.obj=list;
						if (option == OPTION_FRENDS){												
							// Page 1 replaces the list, and any later page appends to it. After
							// two load-mores the friends page is 3, which gives LOAD_MORE.
							msg.what =(pageNoFriend == 1) ? INIT_DATA : LOAD_MORE;
						} else {
							msg.what =(pageNoMy == 1) ? INIT_DATA : LOAD_MORE;
						}
						msg.arg1 = option;  //分享信息数据来源idx	
						handler.sendMessage(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DATA_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}

			};
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		if(v==editBtn){
			Intent intent=new Intent(ShareAct.this,SendShareAct.class);
			startActivity(intent);
		} 
		// The title text decides which feed is showing. Pull-to-load is re-enabled because the
		// previous feed may have turned it off on its last page.
		if(v == shareMineTv) {
			proDialog.show();
			xLv.setPullLoadEnable(true);  
			if (SHARE_MINE.equals(titleTv.getText().toString())) {
				titleTv.setText(SHARE_FRIENDS);
				pageNoFriend = 1;
				loadData(OPTION_FRENDS);
				currentOption = OPTION_FRENDS;
			} else {				
				titleTv.setText(SHARE_MINE);
				currentOption = OPTION_MINE;
				pageNoMy = 1;
				loadData(OPTION_MINE);
			}		
		}
	}
	
	/**
	 * 读取缓存
	 */
	private void readCatch(){
		// Returns null when nothing has been cached yet, and then the list stays empty. A cached
		// list goes through the same INIT_DATA path as fresh data.
		List<PortalShare> list=(ArrayList<PortalShare>)appContext.readObject(SHARE_CATCH_NAME);
		if(list!=null){
			Message msg=handler.obtainMessage();
			msg.obj=list;
			msg.what=INIT_DATA;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onRefresh() {
		// Only the counter of the feed now on screen is reset; the other feed keeps its page.
		if (currentOption == OPTION_FRENDS){
			pageNoFriend = 1;
		} else {
			pageNoMy = 1;
		}
		loadData(currentOption);			
	}

	@Override
	public void onLoadMore() {
		// The counter is advanced before the request, and loadData reads it to build the pageNo
		// parameter.
		if (currentOption == OPTION_FRENDS){
			pageNoFriend += 1;
		} else {
			pageNoMy += 1;
		}
		loadData(currentOption);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows already loaded each time the activity returns to the foreground,
		// without requesting new data from the server.
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
}
