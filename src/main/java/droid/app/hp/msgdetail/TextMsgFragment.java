/*
 * Text message screen: it reads a TextMsg from the "object" argument and shows its content under a
 * fixed title. The back button finishes the host activity rather than only this fragment.
 */
package droid.app.hp.msgdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.TextMsg;

/**
 * 文本消息界面Fragment
 * 
 * 仅显示文本内容，无扩展
 * 
 */
public class TextMsgFragment extends Fragment {

	// 返回Button
	private Button backBtn;
	// 标题
	private TextView titleTv;
	// 消息内容
	private TextView msgInfoTv;
	// 消息对象
	private TextMsg textMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_text_msg, container,false);
		// The arguments must hold a TextMsg under "object"; a missing bundle or any other type
		// makes onCreateView throw.
		textMsg = (TextMsg) getArguments().get("object");
		initView(view);
		return view;
	}

	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.btn_header_back);
		titleTv = (TextView) view.findViewById(R.id.tv_header_title);
		msgInfoTv = (TextView) view.findViewById(R.id.tv_msg_info);
		titleTv.setText("文本消息");
		msgInfoTv.setText(textMsg.getContent());
		
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭当前一界面
				getActivity().finish();
			}
		});
	}

}
