package droid.app.hp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import droid.app.hp.R;
import droid.app.hp.adapter.GridViewFragmentAdapter;
import droid.app.hp.bean.ShortCutStart;
import droid.app.hp.common.db.ShortCutStartDBTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷启动的应用，不足8个时补"添加"格，最后一格为"更多"
 */
public class GridViewFragment extends Fragment {
	private static final int MAX = 8;
	private List<ShortCutStart> list = new ArrayList<ShortCutStart>();
	private GridViewFragmentAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			list.clear();
			list.addAll((List<ShortCutStart>) msg.obj);
			while (list.size() < MAX)
				list.add(new ShortCutStart());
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
		new Thread() {
			public void run() {
				List<ShortCutStart> data = new ArrayList<ShortCutStart>();
				try {
					data = ShortCutStartDBTool.getAll(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(1, data).sendToTarget();
			}
		}.start();
		return view;
	}
}
