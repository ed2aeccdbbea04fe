/*
 * Image message screen: it reads a PicMsg from the "object" argument and hands its picture
 * reference and the ImageView to a BitmapManager built with the loading drawable. The back button
 * finishes the host activity.
 */
package droid.app.hp.msgdetail;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.PicMsg;
import droid.app.hp.common.BitmapManager;

/**
 * 图片消息界面
 * 
 */
public class PicMsgFragment extends Fragment {

	// 返回按钮
	private Button backBtn;
	// 标题
	private TextView titleTv;
	// 图片
	private ImageView iv;
	// 图片消息对象
	private PicMsg pMsg;
	// BitmapManager 工具
	private BitmapManager btpManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pic_msg, container,false);
		// The BitmapManager must exist before initView, which calls loadBitmap on it.
		btpManager = new BitmapManager(BitmapFactory.decodeResource(
				getActivity().getResources(), R.drawable.loading)); // 设置默认的图片
		pMsg = (PicMsg) getArguments().get("object");
		initView(view);
		return view;
	}

	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.btn_header_back);
		titleTv = (TextView) view.findViewById(R.id.tv_header_title);
		iv = (ImageView) view.findViewById(R.id.iv_pic_msg);
		titleTv.setText("查看图片");
		// initView runs from onCreateView, so loading starts as soon as the view is built.
		btpManager.loadBitmap(pMsg.getPic(), iv); // 设置图片
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭当前界面
				getActivity().finish();
			}
		});
	}
}
