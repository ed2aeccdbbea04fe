/*
 * Shows recommended apps in a grid. On view creation it inflates the layout, binds an adapter to a
 * list it shares with that adapter, and starts a background thread that posts the page number,
 * page size, area and token to the recommend list endpoint. The thread packs either the parsed
 * list (what = 1) or the caught exception (what = -1) into one Message for the handler. The
 * handler runs on the thread that built the fragment, where it replaces the shared list's contents
 * and refreshes the adapter, or shows the error as a toast. Tapping a cell opens the detail screen
 * with that app as an extra.
 */
package droid.app.hp.home;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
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

@SuppressLint("HandlerLeak")
public class RecommendAppGridViewFragment extends Fragment {

	/**
	 * Tag comes from the runtime class name, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getName();
	private View view;
	private Context context;

	private TextView tv_more_app;
	private MyGridView gridview;
	/**
	 * The adapter keeps this same list object, so the handler changes it in place instead of
	 * replacing it.
	 */
	private List<AppOfRepository> appList = new ArrayList<AppOfRepository>();
	private RecommendAppGridViewFragmentAdapter adapter;
	/**
	 * Starts at 1 for the first request and is then overwritten with the page index the server
	 * reports.
	 */
	private int pageIndex = 1;
	private final int pageSize = 20;

	/**
	 * Set from each successful response.
	 */
	private int pageCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_gridview, container, false);
		// Kept so the loader thread can reach the application context while parsing.
		context = view.getContext();
		// Must run first so the adapter exists by the time the handler calls notifyDataSetChanged.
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

		// gridview选中默认值处理
		gridview.setSelection(0);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i,
					long arg3) {
				Intent intent = new Intent();

				intent.setClass(view.getContext(), AppDetailAct.class);
				// The position indexes appList directly; the adapter shows at most 8 cells, so a
				// tapped position is always inside the list.
				intent.putExtra("APP", (Serializable) appList.get(i));
				startActivity(intent);
			}
		});

	}

	/**
	 * The parameters shadow the fields and are final so the anonymous thread can read them.
	 */
	private void loadApps(final int pageIndex, final int pageSize) {
		new Thread() {
			public void run() {
				// Obtained from the handler so the message is delivered to it.
				Message msg = handler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("index", String.valueOf(pageIndex));
					paramters.put("pageSize", String.valueOf(pageSize));
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());

					String result = NetTool.doPost(AppContext.getInstance()
							.getServiceBaseAddress()
							+ "rest/client/app/recommend/list", paramters);
					Log.d("result", "result=" + result);
					// An error body becomes an exception carrying the server's message, so it
					// follows the same failure path as network errors.
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result)
								.getErrorMsg());
					}
					// The parser also receives the value of getAuthedApp() from the application
					// context.
					AppOfRepositoryList gList = AppOfRepositoryList.parse(
							result,
							((AppContext) context.getApplicationContext())
									.getAuthedApp());

					msg.obj = gList;
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Exactly one message is sent per load, success or failure.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what=" + msg.what);

			// Only 1 and -1 are ever sent, so this branch is the success case.
			if (msg.what >= 0) {
				AppOfRepositoryList gList = (AppOfRepositoryList) msg.obj;
				pageCount = gList.getPageCount();
				pageIndex = gList.getPageindex();

				List<AppOfRepository> list = gList.getAppList();
				Log.d(TAG, "list.size()=" + list.size());

				// Clearing before addAll replaces the old page rather than appending to it.
				appList.clear();
				appList.addAll(list);
				adapter.notifyDataSetChanged();

			} else {
				Exception e = (Exception) msg.obj;
				UIHelper.ToastMessage(getActivity(), e.getMessage());
			}
		}
	};

	/**
	 * 初始化“换一批”按钮项
	 */
	private AppOfRepository initRefreshItem() {
		// Builds a placeholder item whose icon is a file name; when the checked file does not
		// exist, the bundled refresh drawable is saved through ImageUtils first. A save failure is
		// only logged and the item is still returned.
		File file = context.getFilesDir();
		String path = file.getAbsolutePath() + "ic_action_refresh.png";
		File addFile = new File(path);
		if (!addFile.exists()) {
			Bitmap btAdd = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.ic_action_refresh);
			try {
				ImageUtils.saveImage(context,
						"ic_action_refresh.png", btAdd);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// The item carries only a display name and the icon file name.
		AppOfRepository appNone = new AppOfRepository();
		appNone.setAppName("换一批");
		appNone.setAppIco("ic_action_refresh.png");
		return appNone;
	}
}
