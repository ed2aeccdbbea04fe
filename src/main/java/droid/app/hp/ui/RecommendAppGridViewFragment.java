/*
 * Loads a page of recommended apps from the server on a background thread and shows them in a
 * grid; tapping an entry opens AppDetailAct for it. onCreateView builds the grid and adapter over
 * appList, then loadApps posts the area, token and paging parameters and hands either the parsed
 * AppOfRepositoryList or the exception back through the handler. The handler, created with the
 * fragment and so bound to that thread's looper, replaces appList's contents and refreshes the
 * adapter, or toasts the error message.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.adapter.RecommendAppGridViewFragmentAdapter;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.ImageUtils;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.mygridview.MyGridView;
import droid.app.hp.repository.AppDetailAct;
import droid.app.hp.repository.AppOfRepository;
import droid.app.hp.repository.AppOfRepositoryList;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精选-GridView Fragement
 */
public class RecommendAppGridViewFragment extends Fragment {
	private final String TAG = this.getClass().getName();
	private View view;
	private Context context;
	private MyGridView gridview;
	private RecommendAppGridViewFragmentAdapter adapter;
	/**
	 * The adapter keeps this same list, so updates must change its contents in place rather than
	 * assign a new list.
	 */
	private List<AppOfRepository> appList = new ArrayList<AppOfRepository>();
	private int pageCount;
	private int pageIndex = 1;
	private final int pageSize = 20;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what=" + msg.what);
			// Success is any non-negative what (the worker sends 1) with an AppOfRepositoryList in
			// obj; a negative what carries the Exception whose message is toasted.
			if (msg.what >= 0) {
				AppOfRepositoryList gList = (AppOfRepositoryList) msg.obj;
				pageCount = gList.getPageCount();
				// The page index is taken from the response, overwriting the starting value of 1.
				pageIndex = gList.getPageindex();
				List<AppOfRepository> list = gList.getAppList();
				Log.d(TAG, "list.size()=" + list.size());
				// Clearing first means each load replaces the grid contents instead of appending
				// another page.
				appList.clear();
				appList.addAll(list);
				adapter.notifyDataSetChanged();
			} else {
				Exception e = (Exception) msg.obj;
				UIHelper.ToastMessage(RecommendAppGridViewFragment.this
						.getActivity(), e.getMessage());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_gridview, container, false);
		context = view.getContext();
		initView();
		Log.d(TAG, "onCreateView");
		loadApps(pageIndex, pageSize);
		return view;
	}

	private void initView() {
		gridview = (MyGridView) view.findViewById(R.id.gv_fragment);
		adapter = new RecommendAppGridViewFragmentAdapter(view.getContext(),
				appList);

		gridview.setAdapter(adapter);
		gridview.setSelection(0);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent();
				intent.setClass(view.getContext(), AppDetailAct.class);
				// The clicked AppOfRepository travels to AppDetailAct under the key APP and is
				// cast to Serializable, so the class must implement it.
				intent.putExtra("APP", (Serializable) appList.get(position));
				startActivity(intent);
			}

		});
	}

	/**
	 * The parameters shadow the fields; the first load from onCreateView passes pageIndex 1 and
	 * pageSize 20.
	 */
	private void loadApps(final int pageIndex, final int pageSize) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("index", String.valueOf(pageIndex));
					paramters.put("pageSize", String.valueOf(pageSize));
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());
					String result = NetTool.doPost(
							"rest/client/app/recommend/list", paramters);
					Log.d("result", "result=" + result);
					// An error body is turned into an Exception carrying the server's message, so
					// it takes the same path to the handler as network failures.
					if (Entity.isErrorResp(result)) {
						// 返回错误代码
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result)
								.getErrorMsg());
					} else {
						// Parsing also receives the authed app data held by the application's
						// AppContext.
						msg.obj = AppOfRepositoryList.parse(
								result,
								((AppContext) context
										.getApplicationContext())
										.getAuthedApp());
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/*
	 * 刷新按钮
	 */
	private AppOfRepository initRefreshItem() {
		File file = context.getFilesDir();
		String path = file.getAbsolutePath() + "ic_action_refresh.png";
		File addFile = new File(path);
		// The refresh icon is written to app storage only when the file is missing, so later calls
		// reuse it; a save failure is only printed.
		if (!addFile.exists()) { // 判断文件是否存在，不存在则创建
			Bitmap btAdd = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_action_refresh);
			try {
				ImageUtils.saveImage(context, "ic_action_refresh.png", btAdd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		AppOfRepository appNone = new AppOfRepository();
		appNone.setAppName("换一批");
		appNone.setAppIco("ic_action_refresh.png");
		return appNone;
	}
}
