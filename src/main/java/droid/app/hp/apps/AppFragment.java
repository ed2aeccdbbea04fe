/*
 * Shows one page of apps in a draggable grid inside AppsDragerAct, and either adds a tapped app to
 * the home screen or launches it. The fragment reads its page index and mode from its arguments in
 * onCreateView. onActivityCreated or resfreshData then run loadData, which stores the host
 * activity, its drag controller and context in static fields shared by every instance, binds a new
 * ApplicationsAdapter to the grid, and fills it from the list set through setList. A tap finds or
 * creates the app's local database row, then either hands the app to the host activity or asks the
 * server for an access key and launches it.
 */
package droid.app.hp.apps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.db.DatabaseHelper;
import droid.app.hp.repository.BaseApp;
import droid.app.hp.widget.dialog.CustomProgressDialog;
import droid.app.hp.widget.drager.AllAppsGridView;
import droid.app.hp.widget.drager.ApplicationsAdapter;
import droid.app.hp.widget.drager.DragController;

import java.sql.SQLException;
import java.util.ArrayList;

public  final class AppFragment extends Fragment {
	/**
	 * Static, so the last fragment to load overwrites these for all instances; the adapter and the
	 * progress dialog use whichever context was stored last.
	 */
	private static AppsDragerAct mAppsDragerAct;
	private static Context mContext;
	private static DragController mDragController;
	private static CustomProgressDialog progressDialog;
	private String mAppGroup;
	private DatabaseHelper databaseHelper;
	private boolean isRefresh = false;
	/**
	 * Apps shown on this page; the click handler indexes it by grid position, so it must hold the
	 * same order as the adapter.
	 */
	private ArrayList<MyApp> list = new ArrayList<MyApp>();
	private ApplicationsAdapter applicationsAdapter;
	View v;
	private int position;
	private boolean addToHome = false;
	
	public AppFragment() {
	
	}

	public ArrayList<MyApp> getList() {
		return list;
	}

	public void setList(ArrayList<MyApp> list) {
		this.list = list;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
	
	public ApplicationsAdapter getApplicationsAdapter() {
		// Lazily builds an empty adapter when loadData has not yet run, so callers never get null.
		if(applicationsAdapter ==null){
			applicationsAdapter = new ApplicationsAdapter(mContext, new ArrayList<MyApp>());
		}
		return applicationsAdapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int res = R.layout.apps_drager_act_gridview;
		if ("山东".equals("test")) {
			res = R.layout.apps_drager_act_gridview_sd;
		} else if ("bohai".equals("test")) {
			res = R.layout.apps_drager_act_gridview_bohai;
		}
		// loadData later casts this root to AllAppsGridView, so each layout must have that view as
		// its root.
		v = inflater.inflate(res, null);
		// The arguments must supply "pos" and "addToHome"; without any arguments this line throws.
		position = this.getArguments().getInt("pos");
		addToHome =this.getArguments().getBoolean("addToHome");
		return v;
	}

	public void resfreshData() {
		loadData();
	}

	private void loadData() {

		// Needs onCreateView to have run first so that v is set, and the host must be an
		// AppsDragerAct or the casts fail.
		mContext = getActivity();
		mDragController = ((AppsDragerAct) getActivity()).getmDragLayer();
		mAppsDragerAct = (AppsDragerAct) getActivity();

		AllAppsGridView grid = (AllAppsGridView) v;
		// A local list that shadows the field; the adapter is built on it, and it is filled from
		// the field at the end of this method.
		ArrayList<MyApp> list = new ArrayList<MyApp>();
		applicationsAdapter = new ApplicationsAdapter(mContext, list);
		applicationsAdapter.setPosition(position);
		applicationsAdapter.setAppFragment(this);
		applicationsAdapter.clear();
		grid.setAdapter(applicationsAdapter);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setOnScrollListener(new GVScrollListener(getActivity()));
		grid.setTextFilterEnabled(false);
		grid.setDragger(mDragController);
		grid.setDragerAct(mAppsDragerAct);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
                // Here position is the tapped cell, not the fragment's page field of the same
                // name.
                final MyApp app = getList().get(position);  
                Log.d("--------->", "app="+app);
                BaseApp baseApp = null;
        		DatabaseHelper dbhelper = AppContext.getInstance().getDataBaseHelper();
        		// Looks up the row for the current user, area and app id; queryForFirst returns
        		// null when none matches.
        		try {
        			QueryBuilder<BaseApp, Integer> queryer = dbhelper.getBaseAppDao().queryBuilder();
        			Where<BaseApp, Integer> where = queryer.where();
        			where.eq("user",AppContext.getUserAccount());
        			where.and();
        			where.eq("area", AppContext.getArea());
        			where.and();
        			where.eq("appId", app.getAppId());
        			queryer.prepare();
        			baseApp = queryer.queryForFirst();
        			if (baseApp == null) {
        				// Not yet in the local table: stored now, so a shortcut can refer to it.
        				dbhelper.getBaseAppDao().create(app);
        				baseApp = app;
        			}
        		} catch (SQLException e6) {
        			e6.printStackTrace();
        		}
                // In home-screen mode the app takes the stored row's id before it is handed to the
                // host activity, so both refer to the same database row.
                if(addToHome){
                	app.setId(baseApp.getId());
    				mAppsDragerAct.setData(app);
                }else{
                	// A native app that is still in the downloading set is not launched; the user
                	// gets a wait message instead.
                	if(BaseApp.APP_TYPE.NATIVE.equals(app.getAppType())){
                		if(AppContext.getInstance().getDownloadingApps().contains(app)){
                			UIHelper.ToastMessage(mContext, "应用正在添加,请稍后...");
                			return;
                		}
                	}
					startProgressDialog("加载中，请稍后...");
                	// On success the server call returns an access key, which UIHelper.launchApp
                	// uses to start the app.
                	CommonMethodInvokeUtil.invokeAppUse(mContext, app.getAppId(),app.getPublicState(),app.getAppType().name(), app.getAppNameEn(), app.getVersion(), new CommonMethodInvokeUtil.InvokeCallBack() {
						
						@Override
						public void onSuccess(Object response) {
							stopProgressDialog();
							Log.d("---onSuccess------>", "app="+app);
							String access_key=(String) response;
		                	UIHelper.launchApp(mContext, app,access_key);
						}
						
						@Override
						public void onFail(Exception ex) {
							stopProgressDialog();
							UIHelper.ToastMessage(mContext, ex.getMessage());
						}
					});
                }
          	
            }  
        });  
		// Copies the current apps into the adapter's list and refreshes the grid, so a refresh
		// after setList shows the new contents.
		list.clear();
		list.addAll(getList());
		applicationsAdapter.notifyDataSetChanged();
	}

	public class GVScrollListener implements AbsListView.OnScrollListener {
		private Activity mActivity;

		public GVScrollListener(Activity activity) {
			mActivity = activity;
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		/**
		 * When the user starts scrolling the grid by touch, the focused view loses focus.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
				View currentFocus = mActivity.getCurrentFocus();
				if (currentFocus != null) {
					currentFocus.clearFocus();
				}
			}
		}

	}
	
	/**
	 * Uses the static context from the last loadData; the message is set only when a new dialog is
	 * built.
	 */
	private void startProgressDialog(String msg) {
		if (pd == null) {
			pd = new ProgressDialog(mContext);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(msg);
		}
		pd.show();
	}

	/**
	 * Null whenever no dialog is held, so the next start creates a new one with its own message.
	 */
	private ProgressDialog pd;
	
	/**
	 * This method dismiss the progress dialog.
	 */
	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
}
