/*
 * Fragment page that lists five fixed app entries. Each time its view is created, it inflates the
 * shared pager layout, rebuilds the entry list from scratch and attaches a new adapter, so earlier
 * entries are not carried over.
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

public class PortalAppFragment extends Fragment {

	private ListView listView;
	private List<Msg> msgs;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.viewpager_content, container, false);
		initView(rootView);
		return rootView;
	}
	
	/**
	 * The list is rebuilt on every call, so repeated view creation shows the same five entries
	 * rather than adding more.
	 */
	private void initView(View view){
		listView = (ListView) view.findViewById(R.id.pager_content_lv);
		Msg m;
		msgs = new ArrayList<Msg>();
		m = new Msg();
		m.setTitle("应用:");
		m.setContent("系统公告快捷方便，更有力的诠释了手机的快捷和");
		msgs.add(m);
		m = new Msg();
		m.setTitle("应用:");
		m.setContent("掌上运维功能强大，界面美观，必将成为业界平台管理的最佳平台。 ");
		msgs.add(m);
		m = new Msg();
		m.setTitle("应用:");
		m.setContent("资源查查，不查不知道，一查吓一跳！");
		msgs.add(m);
		m = new Msg();
		m.setTitle("应用:");
		m.setContent("排障小助手，一招再手，无忧无愁！");
		msgs.add(m);
		m = new Msg();
		m.setTitle("应用:");
		m.setContent("掌上网优真是太实用了，欢迎大家下载使用");
		msgs.add(m);
		// getActivity() is non-null here because this runs from onCreateView, while the fragment
		// is attached.
		PortalListViewAdapter adapter = new PortalListViewAdapter(getActivity(), msgs);
		listView.setAdapter(adapter);
	}
	
}
