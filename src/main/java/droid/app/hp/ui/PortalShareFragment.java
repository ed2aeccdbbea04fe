/*
 * Shows five hard-coded share messages in the shared pager-content layout through
 * PortalListViewAdapter. Unlike the hot and message tabs it wires no more row, so onCreateView
 * only inflates the view and fills the list through initView.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import droid.app.hp.R;
import droid.app.hp.adapter.PortalListViewAdapter;
import droid.app.hp.bean.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 门户-分享Fragment
 */
public class PortalShareFragment extends Fragment {
	private List<Msg> msgs;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_content, container,
				false);

		initView(view);

		return view;
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.pager_content_lv);

		// The list is recreated on each onCreateView, so the adapter always receives exactly these
		// five entries in this order.
		msgs = new ArrayList<Msg>();
		Msg msg = new Msg();
		msg.setTitle("分享:");
		msg.setContent("系统公告快捷方便，更有力的诠释了手机的快捷和");
		msgs.add(msg);
		Msg msg1 = new Msg();
		msg1.setTitle("分享:");
		msg1.setContent("掌上运维功能强大，界面美观，必将成为业界平台管理的最佳平台。 ");
		msgs.add(msg1);
		Msg msg2 = new Msg();
		msg2.setTitle("分享:");
		msg2.setContent("资源查查，不查不知道，一查吓一跳！");
		msgs.add(msg2);
		Msg msg3 = new Msg();
		msg3.setTitle("分享:");
		msg3.setContent("排障小助手，一招再手，无忧无愁！");
		msgs.add(msg3);
		Msg msg4 = new Msg();
		msg4.setTitle("分享:");
		msg4.setContent("掌上网优真是太实用了，欢迎大家下载使用");
		msgs.add(msg4);
		
		// The adapter takes the activity as its context, so this must run while the fragment is
		// attached.
		PortalListViewAdapter adapter = new PortalListViewAdapter(
				getActivity(), msgs);
		listView.setAdapter(adapter);
	}
}
