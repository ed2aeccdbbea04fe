/*
 * Shows five hard-coded work-order and notice messages in the shared pager-content layout; its
 * more row switches the hosting tab container instead of opening a new screen. onCreateView wires
 * the click listener first, then initView binds the Msg list to a PortalListViewAdapter.
 */
package droid.app.hp.ui;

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
 * 门户-消息Fragment
 */
public class PortalMsgFragment extends Fragment {
	private List<Msg> msgs;
	private ListView listView;
	/**
	 * 更多消息
	 */
	private RelativeLayout moreMsgRl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_content, container,
				false);
		moreMsgRl = (RelativeLayout) view.findViewById(R.id.rl_more); // 更多消息按钮
		moreMsgRl.setOnClickListener(new View.OnClickListener() {
			
			// The click casts the parent of the hosting activity to MainTabActivity and asks it to
			// switch to index 1, so this fragment must sit in an activity nested inside a
			// MainTabActivity; otherwise the null parent or the cast throws.
			@Override
			public void onClick(View v) {
				((MainTabActivity) getActivity().getParent()).switchActivity(1);
			}
		});
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.pager_content_lv);

		// Rebuilt fresh on each view creation, so the list always holds these five entries.
		msgs = new ArrayList<Msg>();
		Msg msg = new Msg();
		msg.setTitle("工单直派:");
		msg.setContent("[无线][山东潍坊]WFBSC69:G26461_庙子唐庄EG69:BTS 外部告警");
		msgs.add(msg);
		Msg msg1 = new Msg();
		msg1.setTitle("工单直派:");
		msg1.setContent("[无线][山东潍坊]WFRNC02:TH064010H1_经济咨询:射频单元发射通道增益异常告警");
		msgs.add(msg1);
		Msg msg2 = new Msg();
		msg2.setTitle("消息:");
		msg2.setContent("掌上运维很实用");
		msgs.add(msg2);
		Msg msg3 = new Msg();
		msg3.setTitle("消息:");
		msg3.setContent("面板向导很实用");
		msgs.add(msg3);
		Msg msg4 = new Msg();
		msg4.setTitle("消息:");
		msg4.setContent("网络快报很实用");
		msgs.add(msg4);
		PortalListViewAdapter adapter = new PortalListViewAdapter(
				getActivity(), msgs);
		listView.setAdapter(adapter);
	}
}
