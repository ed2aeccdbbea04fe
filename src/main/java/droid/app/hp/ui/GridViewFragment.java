/*
 * Shows the saved shortcut apps in a grid of MAX cells. Empty cells at the end act as "add" cells,
 * and the last cell acts as "more". On every resume a thread reads the shortcuts from
 * ShortCutStartDBTool, and the handler replaces and pads the shared list on the main thread.
 * Tapping a real app goes through CommonMethodInvokeUtil.invokeAppUse and, on success, launches
 * it; tapping an empty cell opens MyAppsAct.
 */
package droid.app.hp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import droid.app.hp.R;
import droid.app.hp.adapter.GridViewFragmentAdapter;
import droid.app.hp.apps.MyApp;
import droid.app.hp.apps.MyAppsAct;
import droid.app.hp.bean.ShortCutStart;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.db.ShortCutStartDBTool;
import droid.app.hp.repository.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷启动的应用，不足8个时补"添加"格，最后一格为"更多"
 */
public class GridViewFragment extends Fragment {
	/**
	 * The grid has eight cells, and index MAX - 1 is the "more" cell.
	 */
	private static final int MAX = 8;
	private List<ShortCutStart> list = new ArrayList<ShortCutStart>();
	private GridViewFragmentAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			list.clear();
			list.addAll((List<ShortCutStart>) msg.obj);
			// The list is padded with empty shortcuts up to MAX. With 3 saved shortcuts, indices 3
			// to 7 are empty, and index 7 then serves as "more".
			while (list.size() < MAX)
				list.add(new ShortCutStart());
			// With more than MAX saved, index 7 is replaced by an empty cell for "more"; the
			// entries past index 7 stay in the list.
			if (list.size() > MAX)
				list.set(MAX - 1, new ShortCutStart());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gridview, container, false);
		GridView gv = (GridView) view.findViewById(R.id.gv_fragment);
		adapter = new GridViewFragmentAdapter(getActivity(), list, MAX);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// An empty cell has no app, and its position picks the mode. Positions 0 to 6 pass
				// addToHome true, and position 7 passes false.
				final BaseApp app = list.get(position).getApp();
				if (app == null) {
					// "添加" cells pick an app for the home screen; "更多" opens my apps.
					startActivity(new Intent(getActivity(), MyAppsAct.class).putExtra("addToHome", position < MAX - 1));
					return;
				}
				// The app's id, public state, type name, English name and version go to
				// invokeAppUse. On success its data string goes to launchApp with the app
				// converted to MyApp; on failure the exception message is shown.
				CommonMethodInvokeUtil.invokeAppUse(getActivity(), app.getAppId(), app.getPublicState(), app.getAppType().name(), app.getAppNameEn(), app.getVersion(),
						new CommonMethodInvokeUtil.InvokeCallBack() {
							@Override
							public void onSuccess(Object data) {
								UIHelper.launchApp(getActivity(), MyApp.parseMyApp(app), (String) data);
							}

							@Override
							public void onFail(Exception e) {
								UIHelper.ToastMessage(getActivity(), e.getMessage());
							}
						});
			}
		});
		return view;
	}

	/** The shortcuts are read again whenever the screen shows, so one added meanwhile appears. */
	@Override
	public void onResume() {
		super.onResume();
		new Thread() {
			public void run() {
				List<ShortCutStart> data = new ArrayList<ShortCutStart>();
				try {
					// If reading the database fails, the empty list is still sent, so the grid
					// shows eight empty cells.
					data = ShortCutStartDBTool.getAll(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(1, data).sendToTarget();
			}
		}.start();
	}
}
