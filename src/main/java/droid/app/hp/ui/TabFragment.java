/*
 * Builds a two-tab panel. The tab strip and tag row are sized from their measured containers, each
 * tag row is filled from a list of accounts, and those lists are kept current by a once-a-day
 * server refresh backed by a local cache. onCreateView creates the adapter, then registers
 * one-shot layout listeners that post to the handler; the tab strip is built once its size is
 * known, and the tag side first replays the cached lists. onResume starts two background downloads
 * when the stored refresh time has passed or the add flag is set. Every result returns through the
 * handler, which refills the adapter's lists, rebuilds the matching row and shows the current one.
 */
package droid.app.hp.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.MyTabContainerBaseAdapter;
import droid.app.hp.adapter.TabContainerBaseAdapter;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.TabItem;
import droid.app.hp.bean.Tag;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TabFragment extends Fragment {
	private RelativeLayout view;
	private LinearLayout tabContainer;
	private MyTabContainerBaseAdapter tabBaseAdapter;
	private TableLayout tagContainer;
	/**
	 * Maximum number of tags per row, also used as the divisor for tag width and to decide which
	 * tags get a spacer after them.
	 */
	private final int CLOUM=4;
	/**
	 * One prebuilt row per tab: slot 0 holds the barcode accounts and slot 1 the surrounding-app
	 * accounts, matching the indices the handler passes to refreshTagContent.
	 */
	private TableRow[] tableRows = new TableRow[2];
	private ArrayList<TabItem> tabs = new ArrayList<TabItem>();
	private ArrayList<Tag> tags=new ArrayList<Tag>();
	private View moreView;
	private View addView;
	private int tabContainerWidth;
	private int tabContainerHeight;
	private int tagContainerWidth;
	private int tagContainerHeight;

	/**
	 * Message codes for the handler; the layout listeners and loader threads post these so all
	 * view changes happen on the handler's thread.
	 */
	private final int INIT_TABCONTAINER = 1;
	private final int INIT_TAG_CONTAINER = 2;
	private final int NET_ERROR = 3;
	private final int DATA_ERROR = 4;
	private final int DATA_BRACODE = 5;
	private final int DATA_AROUND = 6;
	private final int DATA_BARCODE_CATCH = 7;
	private final int DATA_AROUND_CATCH = 8;

	private AppContext appContext;
	private SharedPreferences spf;
	private Editor editor;
	/**
	 * Static so setAddIsPressed can be called without an instance; checkUpdate reads it and resets
	 * it after starting a reload.
	 */
	private static boolean addIsPressed=false;
	/**
	 * Preference key for the next refresh time, which carries no account; the two cache keys below
	 * append the account read when the fragment is instantiated, so each account has its own
	 * cached lists.
	 */
	private  String CATCH_TIME="tf_catch_time";
	//条码缓存的存储key
	private  String BARCODE_CATCH="tf_barcode_catch"+AppContext.getUserAccount();
	//应用缓存的存储key
	private  String AROUND_CATCH="tf_around_catch"+AppContext.getUserAccount();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// getPreferences gives preferences private to the hosting activity; the editor is kept for
		// writeCheckTime.
		appContext=(AppContext) getActivity().getApplication();
		spf = getActivity().getPreferences(Activity.MODE_PRIVATE);
		editor=spf.edit();
		view = (RelativeLayout) inflater.inflate(R.layout.container, container,
				false);
		// The adapter must exist before initView, because the layout callbacks and the handler
		// both use it.
		initAdapter();
		initView(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen triggers a reload once the stored
		// refresh time has passed.
		checkUpdate();
	}

	private void initAdapter() {
		TabItem tabItem1 = new TabItem();
		tabItem1.setId(0);
		tabItem1.setName("条码扫描");
		tabItem1.setIcon(R.drawable.tiaoma);
		tabs.add(tabItem1);

		TabItem tabItem2 = new TabItem();
		tabItem2.setId(1);
		tabItem2.setName("周边应用");
		tabItem2.setIcon(R.drawable.zhoubian);
		tabs.add(tabItem2);

		tabBaseAdapter = new MyTabContainerBaseAdapter(getActivity(), tabs,tags);
		tabBaseAdapter.setArounds(new ArrayList<AppAccount>());
		tabBaseAdapter.setBarcodes(new ArrayList<AppAccount>());
		tabBaseAdapter.setTf(this);
	}

	private void initView(View view) {

		tabContainer = (LinearLayout) view.findViewById(R.id.container_ll);
		tagContainer = (TableLayout) view.findViewById(R.id.container_tab);
		ViewTreeObserver vto2 = tabContainer.getViewTreeObserver();
		// Sizes are unknown until the first layout pass, so each listener removes itself on its
		// first call, records the measured size and posts a build message; without the removal the
		// strip would be rebuilt on every layout.
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				tabContainer.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				tabContainerWidth = tabContainer.getWidth();
				tabContainerHeight = tabContainer.getHeight();
				handler.sendEmptyMessage(INIT_TABCONTAINER);
			}
		});
		ViewTreeObserver vto = tagContainer.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				tagContainer.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				tagContainerWidth = tagContainer.getWidth();
				tagContainerHeight = tagContainer.getHeight();
				handler.sendEmptyMessage(INIT_TAG_CONTAINER);
			}
		});
	}
	/**
	 * Gives each tab a third of the width and places the add view in the space left over. For a
	 * 720-pixel container and a tab count of 2: tabWidth 240, the tabs take 480, marginLeft = 720
	 * − 480 + 20 = 260, and the add view is 60 wide.
	 */
	private void initTabContainer() {
		// Cleared first because notifyTabDataChange can run this build again.
		tabContainer.removeAllViews();
		int tabWidth = 0;
		if (tabBaseAdapter != null) {
			tabWidth = tabContainerWidth / 3;
			for (int i = 0; i < tabBaseAdapter.getTabCount(); i++) {
				View view = tabBaseAdapter.getTabView(i, tabWidth,
						tabContainerHeight);
				tabContainer.addView(view);
			}
		}
		int marginLeft = tabContainerWidth
				- tabBaseAdapter.getTabCount() * tabWidth + tabWidth / 12;
		initAddView(tabWidth / 4, tabContainerHeight, marginLeft);
	}

	private void initAddView(int width, int height, int marginLeft) {
		addView = tabBaseAdapter.getAddView(width, height, marginLeft);
		tabContainer.addView(addView);
	}

	/**
	 * 切换标签列表
	 *
	 */
	public void changeTag(int index){
		// Shows the prebuilt row for index, which must be 0 or 1 to fit tableRows; if that row has
		// not been built yet, the container stays empty rather than showing the other tab's row.
		tagContainer.removeAllViews();
		if (tableRows[index]!=null) {
			tagContainer.addView(tableRows[index]);
		}
	}

	/**
	 * Rebuilds the row for index from the adapter's tags, showing at most CLOUM of them. Each tag
	 * except the fourth is followed by a 3-pixel invisible spacer. For a 720-pixel container each
	 * tag is (720 − 12 + 3) / 4 = 177 wide, and 3 tags give tag, spacer, tag, spacer, tag, spacer.
	 * Building does not display the row; changeTag does.
	 */
	private void initTagContainer(int index) {
		if (tabBaseAdapter != null) {
			int width = (tagContainerWidth -12+ (CLOUM-1))/4;
			int height = tagContainerHeight;
			tableRows[index] = new TableRow(getActivity());
			tableRows[index].setGravity(Gravity.CENTER_VERTICAL);
			int count;
			if (tabBaseAdapter.getTagCount(index)>CLOUM) {
				count=CLOUM;
			}else {
				count=tabBaseAdapter.getTagCount(index);
			}
			for (int i = 0; i < count; i++) {

				int cloum_index = i % CLOUM;
				View view = tabBaseAdapter.getTagView(index , i, width, height);
				tableRows[index].addView(view);
				if (cloum_index != CLOUM-1) {
					View linView = new View(getActivity());
					linView.setBackgroundResource(R.drawable.line_xu);
					linView.setLayoutParams(new TableRow.LayoutParams(3, height-3));
					linView.setVisibility(View.INVISIBLE);
					tableRows[index].addView(linView);
				}
			}

		}
		// The more view is a quarter of the tag container height in both directions and is added
		// to the root layout, not to the row.
		initMoreView(tagContainerHeight / 4, tagContainerHeight / 4);
	}

	private void initMoreView(int width, int height) {

		moreView = tabBaseAdapter.getMoreView(width, height);
		view.addView(moreView);
	}

	public TabContainerBaseAdapter getTabBaseAdapter() {
		return tabBaseAdapter;
	}

	public void refreshTagContent(int index) {
		initTagContainer(index);
	}

	/**
	 * Clears the adapter's tab data and then queues the rebuild, so the strip is redrawn only
	 * after the current call returns.
	 */
	public void notifyTabDataChange() {

		if (tabBaseAdapter != null) {
			tabBaseAdapter.clearTabData();
		}
		handler.sendEmptyMessage(INIT_TABCONTAINER);
	}

	/**
	 * Same pattern for tags, but the queued message rereads the cache instead of rebuilding the
	 * tab strip.
	 */
	public void notifyTagDataChange() {

		if (tabBaseAdapter != null) {
			tabBaseAdapter.clearTagData();
		}
		handler.sendEmptyMessage(INIT_TAG_CONTAINER);
	}

	public View getAddView() {
		return addView;
	}
	public View getMoreView() {
		return moreView;
	}
	/**
	 * moreView exists only after a tag row has been built, so this must not be called before then.
	 */
	public void setMoreOnClickListener(OnClickListener onClickListener){
		moreView.setOnClickListener(onClickListener);
	}

	/**
	 * addView exists only after the tab strip has been built, so this must not be called before
	 * then.
	 */
	public void setAddOnClickListener(OnClickListener onClickListener){
		addView.setOnClickListener(onClickListener);
	}
	public int getCurrentTabIndex(){
		return tabBaseAdapter.getCurrentTabIndex();
	}
	/**
	 * 加载条码列表
	 */
	private void loadBarcodes() {
		// Runs the network call off the UI thread. A JSONException from parsing is reported as
		// DATA_ERROR; any other failure, including network errors, is reported as NET_ERROR.
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("account", AppContext.getUserAccount());
					// "scan" selects the barcode list; loadArounds posts "map" to the same URL.
					paramters.put("type", "scan");
					String result = NetTool.doPost(UrlConfig.GET_FRIEND_WITH_CAPACITY, paramters);
					List<AppAccount> list = AppAccount.parse(result);
					Message msg = new Message();
					msg.obj = list;
					msg.what = DATA_BRACODE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					handler.sendEmptyMessage(DATA_ERROR);
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendEmptyMessage(NET_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	/**
	 * 加载周边应用列表
	 */
	private void loadArounds() {
		// Same flow as loadBarcodes but for the surrounding-app list; on success the handler also
		// advances the refresh time.
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("account", AppContext.getUserAccount());
					paramters.put("type", "map");
					String result = NetTool.doPost(UrlConfig.GET_FRIEND_WITH_CAPACITY, paramters);
					Log.d("-------------","result="+result);
					List<AppAccount> list = AppAccount.parse(result);
					Message msg = new Message();
					msg.obj = list;
					msg.what = DATA_AROUND;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					handler.sendEmptyMessage(DATA_ERROR);
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendEmptyMessage(NET_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; the loader threads post their results here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_TABCONTAINER:
				initTabContainer();
				break;
			case INIT_TAG_CONTAINER:
				// Cached lists are shown first, and fresh server data replaces them when a load
				// started by checkUpdate arrives.
				readCatch();//条码相关
				break;
			case NET_ERROR:

				UIHelper.ToastMessage(getActivity(), "网络异常");
				break;
			case DATA_ERROR:

				UIHelper.ToastMessage(getActivity(), "数据异常");
				break;
			case DATA_BRACODE:
				// The list is refilled in place rather than replaced, so the adapter keeps the
				// same list object.
				tabBaseAdapter.getBarcodes().clear();
				tabBaseAdapter.getBarcodes().addAll((List<AppAccount>)msg.obj);
				refreshTagContent(0);
				changeTag(tabBaseAdapter.getCurrentTabIndex());
				// Only network results are saved; results that came from the cache are not written
				// back.
				appContext.saveObject((ArrayList<AppAccount>)msg.obj,BARCODE_CATCH);
				break;
			case DATA_AROUND:
				tabBaseAdapter.getArounds().clear();
				tabBaseAdapter.getArounds().addAll((List<AppAccount>)msg.obj);
				refreshTagContent(1);
				changeTag(tabBaseAdapter.getCurrentTabIndex());
				appContext.saveObject((ArrayList<AppAccount>)msg.obj,AROUND_CATCH);
				// The refresh time advances only here, after the surrounding-app list loads; if
				// that load fails, the next resume downloads both lists again.
				writeCheckTime();
				break;
			case DATA_BARCODE_CATCH:
				tabBaseAdapter.getBarcodes().clear();
				tabBaseAdapter.getBarcodes().addAll((List<AppAccount>)msg.obj);
				refreshTagContent(0);
				changeTag(tabBaseAdapter.getCurrentTabIndex());
				break;
			case DATA_AROUND_CATCH:
				tabBaseAdapter.getArounds().clear();
				tabBaseAdapter.getArounds().addAll((List<AppAccount>)msg.obj);
				refreshTagContent(1);
				changeTag(tabBaseAdapter.getCurrentTabIndex());
				break;
			default:
				break;
			}
		}
	};

	private void checkUpdate(){
		// readCheckTime returns 0 when nothing has been stored, so the first run always loads.
		long time=readCheckTime();
		//当前时间
		long nowTime=System.currentTimeMillis();
		if (nowTime>time||addIsPressed) {
			loadBarcodes();
			loadArounds();
			addIsPressed=false;
		}
	}
	//读取本地条码应用签入时间,计算是否需要重新刷新列表
	private long readCheckTime(){
		long millSeconds=spf.getLong(CATCH_TIME, 0);
		return millSeconds;
	}
	//写入本地条码应用签入时间+一天 //每天更新一次列表
	private void writeCheckTime(){

		Calendar calendar=Calendar.getInstance();
		// Calendar is lenient by default, so an out-of-range day rolls over: on 31 January, day 32
		// becomes 1 February at 00:00:00. Milliseconds are not reset, so the current millisecond
		// carries into the stored value.
		int day=calendar.get(Calendar.DAY_OF_MONTH)+1;
		//一天以后的00点00分00秒
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long millseconds= calendar.getTimeInMillis();

		editor.putLong(CATCH_TIME, millseconds );
		editor.commit();
	}
	//读取缓存数据
	private void readCatch(){
		//获取缓存条码列表数据
		ArrayList<AppAccount> barcodeList=(ArrayList<AppAccount>) appContext.readObject(BARCODE_CATCH);
		// The surrounding-app cache is read only when the barcode cache exists; each list found is
		// posted to the handler rather than applied directly.
		if (barcodeList!=null) {
			Message msg=new Message();
			msg.obj=barcodeList;
			msg.what=DATA_BARCODE_CATCH;
			handler.sendMessage(msg);
			//获取缓存应用列表数据
			ArrayList<AppAccount> aroundList=(ArrayList<AppAccount>)appContext.readObject(AROUND_CATCH);
			if (aroundList!=null) {
				Message msg2=new Message();
				msg2.obj=aroundList;
				msg2.what=DATA_AROUND_CATCH;
				handler.sendMessage(msg2);
			}
		}
	}
	/**
	 * Setting this to true makes the next checkUpdate load both lists regardless of the stored
	 * time.
	 */
	public static void setAddIsPressed(boolean addIsPressed) {
		TabFragment.addIsPressed = addIsPressed;
	}
}
