/*
 * Shows up to two followed subscription or app accounts on one tab, each as a rotating set of
 * article titles and descriptions. On resume, a background thread first posts cached responses.
 * When the stored next-check time has passed, it refreshes the followed-account list from the
 * server into the local database. It then fetches each account's messages, caches them and posts
 * them too. The Handler applies every posted result to the views, and the first result starts a
 * single timer that alternates between the left and right panels, advancing one article on one
 * side per tick.
 */
package droid.app.hp.attention;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.AccountService;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.Article;
import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.bean.AttentionMsg;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.net.RequestNetMethods;
import droid.app.hp.ui.AddAppAct;
import droid.app.hp.ui.AttentionMoreAct;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 关注fragment
 */
public class AttentionFragment extends Fragment implements View.OnClickListener {
	
	private ImageView leftAttenIv;
	private ImageView rightAttenIv;
	private TextView leftAttenTitleTv;
	private TextView rightAttenTitleTv;
	private TextView leftAttenInfTv;
	private TextView rightAttenInfTv;
	private ImageView moreIv;
	private ImageView addIv;
	
	private AppContext appContext;//全局的 AppContext
	private Timer timer;//循环播放定时器
	/**
	 * Runs on the timer's own thread, so it only posts UPDATE_UI and leaves view changes to the
	 * handler; a TimerTask can be scheduled only once, which the timer == null guard in initTimer
	 * respects.
	 */
	private TimerTask tTask = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(UPDATE_UI);
		}
	};
	
	private List<Article> leftArticles = new ArrayList<Article>();//左边订阅号多图文的文章列表，一个订阅号可能有好几个 
	private List<Article> rightArticles =  new ArrayList<Article>();//右边订阅号多图文的文章列表，一个订阅号可能有好几个
	
	/**
	 * Codes carried in msg.what; their numeric values only need to be distinct.
	 */
	private final int INIT_DATA = 1;//初始化UI
	private final int DATA_ERROR = 2;//数据异常
	private final int CLEAR_UI = 4;//清空UI
	private final int NET_ERROR = 3;//网络连接异常
	private final int UPDATE_UI = 5;//更新多图文
	
	//由于有两个区域显示多图文，定义下面两个标记，用来标示当前是哪边的多图文
	private final int INDEX_LEFT = 1;//标记左边UI
	/**
	 * Values of msg.arg1 and currentIndex; refreshUI treats anything other than INDEX_LEFT as the
	 * right side.
	 */
	private final int INDEX_RIGHT = 2;//标记右边UI
	/**
	 * Side that the next UPDATE_UI tick advances; flipped on every tick and set once by initTimer.
	 */
	private int currentIndex = INDEX_LEFT;//默认左边UI
	
	/**
	 * Counters only grow and are taken modulo the list size, so they wrap; refilling a list does
	 * not reset them.
	 */
	private int leftArticleIndex = 0;//左边多图的当前索引
	private int rightArticleIndex = 0;//右边多图的当前索引
	
	/**
	 * Account at position i is cached under this prefix plus i, so cache files follow the order
	 * returned by getTops.
	 */
	private final String CATCH_FILE_NAME = "atten_catch_";//关注json缓存文件名
	
	/**
	 * Reassigned both by readCatch and by the load thread, each time from AttentionDBTool.getTops.
	 */
	private List<AttentionAccount> attAccs;//订阅号/应用号列表
	
	/**
	 * Activity preferences holding "check_time", the moment after which the account list is
	 * fetched again from the server.
	 */
	private SharedPreferences spf;
	private SharedPreferences.Editor editor;
	
	/**
	 * 根据不同的标记，更新UI处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			// obj is an account's first ResponseMsg, arg1 the target side and arg2 the number of
			// followed accounts.
			case INIT_DATA:
				ResponseMsg rMsg = (ResponseMsg)msg.obj;
				refreshUI(rMsg, msg.arg1);
				// With a single account, the right panel goes back to its placeholder text and its
				// article list is emptied.
				if(msg.arg2 == 1) {
					//只有一个订阅号或应用号的情况
					resetRightUI();
				}
				break;
			case DATA_ERROR:
				UIHelper.ToastMessage(getActivity(), "数据异常");
				break;
			case NET_ERROR:
				UIHelper.ToastMessage(getActivity(), "网络连接异常");
				break;
			case CLEAR_UI:
				resetLeftUI();
				resetRightUI();
				break;
			case UPDATE_UI:
				// Each tick serves one side and hands the next tick to the other, so each side
				// changes every 4 seconds; e.g. with 3 left articles the counter values 0,1,2,3
				// show articles 0,1,2,0.
				if(currentIndex == INDEX_LEFT) {
					//左边更新多图文，并且重置标记到右边
					currentIndex = INDEX_RIGHT;
					// The flag has already flipped, so an empty side just skips its turn.
					if(leftArticles == null || leftArticles.size() == 0) {
						break;
					}
					int index = leftArticleIndex % leftArticles.size();
					Article article = leftArticles.get(index);
					updateLeftUI(article);
					leftArticleIndex ++;
				}else{
					//右边更新多图文，并且重置标记到左边
					currentIndex = INDEX_LEFT;
					if(rightArticles == null || rightArticles.size() == 0) {
						break;
					}
					int index = rightArticleIndex % rightArticles.size();
					Article article = rightArticles.get(index);
					updateRightUI(article);
					rightArticleIndex ++;
				}
				
				break;
			}
		}

	};
	
	/**
	 * fragment 视图创建
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.attention_layout, container,
				false);
		// The app context and preferences are set here, before onResume runs loadAttentionData,
		// which uses both.
		appContext = (AppContext) getActivity().getApplication();
		spf = getActivity().getPreferences(Context.MODE_PRIVATE);
		editor = spf.edit();
		initView(view);
		return view;
	}
	
	
	/**
	 * 生命周期流程 onResume 中重新初始化数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so cached and fresh results are posted again each time the tab
		// returns.
		loadAttentionData();
	}
	
	/**
	 * 初始化一些函数操作
	 */
	private void initView(View view) {
		leftAttenIv = (ImageView)view.findViewById(R.id.iv_pro_atten_left);
		rightAttenIv = (ImageView)view.findViewById(R.id.iv_pro_atten_right);
		leftAttenTitleTv = (TextView)view.findViewById(R.id.tv_pro_atten_left);
		rightAttenTitleTv = (TextView)view.findViewById(R.id.tv_pro_atten_right);
		leftAttenInfTv = (TextView)view.findViewById(R.id.tv_pro_atten_left_inf);
		rightAttenInfTv = (TextView)view.findViewById(R.id.tv_pro_atten_right_inf);
		moreIv = (ImageView)view.findViewById(R.id.iv_attention_more);
		addIv = (ImageView)view.findViewById(R.id.iv_atten_add);
		
		moreIv.setOnClickListener(this);
		leftAttenIv.setOnClickListener(this);
		rightAttenIv.setOnClickListener(this);
		addIv.setOnClickListener(this);
	}

	/**
	 * onclik 事件处理
	 */
	@Override
	public void onClick(View v) {
		// The left image, the right image and the "more" icon all open the same list screen.
		if (v == leftAttenIv) {
			Intent intent = new Intent(getActivity(),
					AttentionMoreAct.class);
			startActivity(intent);
		}
		if (v == rightAttenIv) {
			Intent intent = new Intent(getActivity(),
					AttentionMoreAct.class);
			startActivity(intent);
		}
		if (v == moreIv) {
			Intent intent = new Intent(getActivity(),
					AttentionMoreAct.class);
			startActivity(intent);
		}
		if (v == addIv) {
			Intent intent = new Intent(getActivity(),
					AddAppAct.class);
			intent.putExtra("title", "关注应用");
			// A static flag is set on the target class before starting it, so the add screen sees
			// it when it opens.
			AddAppAct.isSpecialAttention = true;
			startActivity(intent);
		}
	}
	
	/**
	 * 初始化定时器
	 * 定时器可以保证在一端时间时间内显示根据不同的服务对象显示不同的内容 
	 * @param index 当前的索引是左边还是右边，左边为 {@link #INDEX_LEFT} 1 右边为 {@link #INDEX_RIGHT} 2
	 */
	private void initTimer(int index) {
		// Only the first call creates and schedules the timer; later calls change neither the
		// schedule nor currentIndex.
		if(timer == null) {
			timer = new Timer(true);
			 /**
			 * 2秒更新一次UI，循环播放
			 */
			timer.schedule(tTask, 1000 * 2, 1000 * 2);
			currentIndex = index;
		}
	}
	
	
	
	/**
	 * 更新关注数据
	 */
	private void loadAttentionData() {
		new Thread() {

			@Override
			public void run() {
				// Cached content is posted first and then overwritten by network results; all of
				// this runs off the main thread because the database and network calls block.
				readCatch(CATCH_FILE_NAME);
				try {
					checkUpdate();
					// Read after checkUpdate, which may have rewritten the stored accounts.
					attAccs = AttentionDBTool.getTops(AppContext.getUserAccount(), true, getActivity());
					if(attAccs.size() == 0) {
						//没有关注的订阅号
						handler.sendEmptyMessage(CLEAR_UI);
					} else {
						for (int i = 0; i < attAccs.size(); i++) {
							AttentionAccount aa = attAccs.get(i);
							List<ResponseMsg> msgs = RequestNetMethods.getShowAttentionMsgs(aa, aa.getMyAccount(), aa.getSetCondition());
							// An account with no messages posts nothing, leaving its panel as it
							// was.
							if(msgs.size() > 0) {
								saveCatch((ArrayList<ResponseMsg>)msgs, CATCH_FILE_NAME + i);
								Message msg = handler.obtainMessage();
								msg.obj = msgs.get(0);
								// With several accounts, arg1 equals position i, so i=1 lands on
								// the left while i=0 and any i above 1 land on the right; a single
								// account is forced to INDEX_LEFT.
								msg.arg1 = i;
								if(attAccs.size() == 1) {
									//只有一个订阅号的情况，显示在左边UI
									msg.arg1 = INDEX_LEFT;
								}
								msg.arg2 = attAccs.size();
								msg.what = INIT_DATA;
								handler.sendMessage(msg);
							}
							
						}
					}
					
				} catch (Exception e) {
					// Database, network and parse failures are only logged; results already posted
					// stay on screen.
					e.printStackTrace();
				}
			}
			
		}.start();
	}
	
	/**
	 * 刷新UI，用来第一次加载多图文
	 * @param rMsg 服务器返回数据对象
	 * @param index 点前多图文的索引，左/右
	 */
	private void refreshUI(ResponseMsg rMsg, int index) {
		// Shows article 0 at once and keeps the whole list for rotation; the side's article
		// counter is not reset.
		if(index == INDEX_LEFT) {
			AttentionMsg aMsgLeft = (AttentionMsg) rMsg.getContent();
			
			// Expects the content to be an AttentionMsg with at least one article.
			Article articleLeft = aMsgLeft.getArticles().get(0);
			leftAttenTitleTv.setText(articleLeft.getTitle());
			leftAttenInfTv.setText(articleLeft.getDescription());
			leftArticles.clear();
			leftArticles.addAll(aMsgLeft.getArticles());
			
			initTimer(INDEX_LEFT);
		} else {
			AttentionMsg aMsgRight = (AttentionMsg) rMsg.getContent();
			
			Article articleRight = aMsgRight.getArticles().get(0);
			rightAttenTitleTv.setText(articleRight.getTitle());
			rightAttenInfTv.setText(articleRight.getDescription());
			rightArticles.clear();
			rightArticles.addAll(aMsgRight.getArticles());
			
			initTimer(INDEX_RIGHT);
		}
	}
	
	/**
	 * 更新左边UI
	 * @param article 当前需要更新的多图文对象
	 */
	private void updateLeftUI(Article article) {
		leftAttenTitleTv.setText(article.getTitle());
		leftAttenInfTv.setText(article.getDescription());
	}
	
	/**
	 * 更新右边的UI
	 * @param article 当前需要更新的多图文对象
	 */
	private void updateRightUI(Article article) {
		rightAttenTitleTv.setText(article.getTitle());
		rightAttenInfTv.setText(article.getDescription());
	}
	
	/**
	 * 重置左边UI为空
	 */
	private void resetLeftUI() {
		// Placeholder texts shown when there is nothing to display.
		leftAttenTitleTv.setText("");
		leftAttenInfTv.setText("关注资讯");
		if(leftArticles != null) {
			leftArticles.clear();
		}
	}
	
	/**
	 * 重置右边UI为空
	 */
	private void resetRightUI() {
		rightAttenTitleTv.setText("更多资讯等你关注，点击一下看看吧");
		rightAttenInfTv.setText("");
		if(rightArticles != null) {
			rightArticles.clear();
		}
	}
	
	/**
	 * 缓存数据
	 */
	private void saveCatch(Serializable ser, String file) {
        // Stored through AppContext under the given file name, and later read back by readCatch
        // with readObject.
        appContext.saveObject(ser, file);
    }

    /**
	 * 读取缓存
	 */
    @SuppressWarnings("unchecked")
	private void readCatch(String file) {
 
    	try {
			// Uses the same account query as the network path, so cache entry i matches account
			// position i.
			attAccs = AttentionDBTool.getTops(AppContext.getUserAccount(), true, getActivity());
			for (int i = 0; i < attAccs.size(); i++) {
				List<ResponseMsg> msgs = (List<ResponseMsg>)appContext.readObject(CATCH_FILE_NAME + i);
				// Missing or empty cache entries post nothing.
				if(msgs != null && msgs.size() > 0) {
					Message msg = handler.obtainMessage();
					msg.obj = msgs.get(0);
					msg.arg1 = i;
					if(attAccs.size() == 1) {
						//只有一个订阅号的情况，显示在左边UI
						msg.arg1 = INDEX_LEFT;
					}
					msg.arg2 = attAccs.size();
					msg.what = INIT_DATA;
					handler.sendMessage(msg);
				}
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}   
    }
    
    /**
     * 每天检查一次是否需要更新关注的订阅号
     */
    private void checkUpdate() {
    	long time = readCheckTime();
    	long nowTime = System.currentTimeMillis();
    	// The default 0 makes a first run always fetch; because the time is written only after a
    	// successful database update, a failed update is retried on the next resume.
    	if(nowTime > time) {
    		loadNetAttenAccounts();
    	}
    }
    
    /**
	 * 从网络加载关注订阅号列表
	 */
	private void loadNetAttenAccounts() {
		try {
			Map<String, String> paramters = new HashMap<String, String>();
			paramters.put("account", AppContext.getUserAccount());
			paramters.put("type", "attention");
			// Posts the user account with type "attention" and parses the reply into AppAccount
			// objects.
			String result = NetTool.doPost(UrlConfig.GET_ACCOUNT_FRIEDNS_BY_TYPE, paramters);
			List<AppAccount> users = AppAccount.parse(result);	//解析为用户对象
			getAttenAccountsByUsers(users);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将用户对象转换成 AttentionAccount 
	 * @param users 从服务器获取并转换成 AppAccount 类型的对象集合
	 */
	private void getAttenAccountsByUsers(List<AppAccount> users) {
		List<AttentionAccount> list = new ArrayList<AttentionAccount>();
		for (AppAccount user : users) {
			AttentionAccount aa = new AttentionAccount();
			aa.setAccount(user.getAccount());
			aa.setAccountName(user.getName());
			aa.setMyAccount(AppContext.getUserAccount());
			// The account's custom conditions are stored as one JSON string.
			aa.setAllCondition(SimpleConditionToJsonString.conditionsToJson(user.getCustomConditions()));
			// The type, namespace, service name and URL all come from the service registered under
			// "ServiceForAttentionMsg".
			AccountService as = 	user.getServicesMap().get("ServiceForAttentionMsg");
			aa.setServiceType(as.getServiceType().toString());
			aa.setNameSpace(as.getNameSpace());
			aa.setServiceName(as.getServiceName());
			aa.setUrl(as.getUrl());
			list.add(aa);
		}
		updataEveryDay(list);
	}
	
	/**
	 * 每天检查是否需要更新订阅号
	 * @param list 需要更新的订阅号列表
	 */
	private void updataEveryDay(List<AttentionAccount> list) {
		try {
			// The next check time is written only if this call does not throw SQLException.
			AttentionDBTool.updateEveryDay(AppContext.getUserAccount(), list, getActivity());
			writeCheckTime();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取上次检查的时间
	 */
	private long readCheckTime() {
		long millSeconds = spf.getLong("check_time", 0);
		return millSeconds;
	}
	
	/**
	 * 写入下一次检查更新的时间（次日零点）
	 */
	private void writeCheckTime() {
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient, so day 31 + 1 rolls over to the 1st of the next month; the hour,
		// minute and second are then set to 0, while the millisecond keeps its current value.
		int day = calendar.get(Calendar.DATE) + 1;
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long millseconds = calendar.getTimeInMillis();
		editor.putLong("check_time", millseconds);
		editor.commit();
	}
	
}
