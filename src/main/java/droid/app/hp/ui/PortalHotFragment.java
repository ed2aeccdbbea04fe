/*
 * Shows a fixed list of five hot-topic messages in the shared pager-content layout and opens
 * MoreHotsAct when the more row is tapped. onCreateView inflates the layout, initView fills the
 * list from hard-coded Msg entries through PortalListViewAdapter, and the click listener is
 * attached afterwards; both must work on the same inflated view.
 */
package droid.app.hp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import droid.app.hp.R;
import droid.app.hp.adapter.PortalListViewAdapter;
import droid.app.hp.bean.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 门户-热点Fragment
 */
public class PortalHotFragment extends Fragment {
	private List<Msg> msgs;
	private ListView listView;
	/**
	 * 更多消息
	 */
	private RelativeLayout moreHotsRl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_content, container,
				false);
		moreHotsRl = (RelativeLayout) view.findViewById(R.id.rl_more); // 更多消息按钮
		initView(view);
		moreHotsRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent is built from getActivity(), so the tap only works while the fragment
				// is attached to an activity.
				Intent intent = new Intent(getActivity(), MoreHotsAct.class);
				getActivity().startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.pager_content_lv);

		// A new list is built on every onCreateView, so recreating the view rebuilds the same five
		// entries instead of appending to earlier ones.
		msgs = new ArrayList<Msg>();
		Msg msg = new Msg();
		msg.setTitle("集团公告:");
		msg.setContent("关于各省启动门户系统的通知 ");
		msgs.add(msg);
		Msg msg1 = new Msg();
		msg1.setTitle("条码扫描:");
		msg1.setContent("支持基站、板卡、油机、手持终端等应用扫描 ");
		msgs.add(msg1);
		Msg msg2 = new Msg();
		msg2.setTitle("周边应用:");
		msg2.setContent("地图呈现，方便快捷");
		msgs.add(msg2);
		Msg msg3 = new Msg();
		msg3.setTitle("代维设备:");
		msg3.setContent("定位呈现代维设备");
		msgs.add(msg3);
		Msg msg4 = new Msg();
		msg4.setTitle("资源查查:");
		msg4.setContent("资源查查很实用");
		msgs.add(msg4);
		
		PortalListViewAdapter adapter = new PortalListViewAdapter(
				getActivity(), msgs);
		listView.setAdapter(adapter);
	} 
	
	
}
