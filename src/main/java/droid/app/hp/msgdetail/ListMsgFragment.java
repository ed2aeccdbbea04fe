/*
 * Shows the articles of a PicTextMsg, read from the "object" argument, in a list and opens
 * NewDetailAct for the tapped one. The back button finishes the host activity.
 */
package droid.app.hp.msgdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.adapter.AroudThingsAdapter;
import droid.app.hp.bean.Article;
import droid.app.hp.bean.PicTextMsg;
import droid.app.hp.ui.NewDetailAct;

import java.util.List;

public class ListMsgFragment extends Fragment {

	// 返回按钮
	private Button backBtn;
	// 标题
	private TextView titleTv;
	// 列表
	private ListView lv;
	// 结构化文章消息对象
	private PicTextMsg ptMsg;
	AroudThingsAdapter adapter;
	/**
	 * This is a field so that the anonymous click listener can read it.
	 */
	List<Article> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_msg, container,false);
		ptMsg = (PicTextMsg) getArguments().get("object");
		initView(view);
		return view;
	}

	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.btn_header_back);
		titleTv = (TextView) view.findViewById(R.id.tv_header_title);
		lv = (ListView) view.findViewById(R.id.lv_list_things);
		titleTv.setText("消息列表");
		// The adapter and the click handler share this one list, so a row position maps straight
		// to its Article.
		list = ptMsg.getArticles();
		adapter = new AroudThingsAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), NewDetailAct.class);
				// The chosen article travels under the "article" extra; tapping the third row
				// sends list.get(2).
				intent.putExtra("article", list.get(position));
				startActivity(intent);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭当前界面
				getActivity().finish();
			}
		});
	}
}
