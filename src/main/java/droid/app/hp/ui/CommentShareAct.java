/*
 * A comment form for one Share passed in as the "share" extra. A grid of faces, toggled by the
 * face icon, inserts a face marker into the text box. Submitting posts the share id, the user
 * account and the text on a worker thread, and handler on the main thread shows the result. On
 * success it returns result code 7 with "refresh" set to true and finishes.
 */
package droid.app.hp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.Share;
import droid.app.hp.common.FaceTextTransformUtil;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类名：CommentShareAct
 * 类别：ui
 * 功能：发表评论页面
 *
 */
public class CommentShareAct extends BaseActivity implements View.OnClickListener {
	private Button backBtn;
	private TextView titleTv;
	private GridView faceGv;
	private EditText commentEt;
	private ImageView faceIv;
	private Button commentBtn;
	private Button cancelBtn;
	private SimpleAdapter faceSimpleAdapter;
	private final int REQUEST_COMMENT = 1;
	private Share share;
	
	/**
	 * Result codes that handler reads from the submit thread.
	 */
	private static final int NET_ERROR = 1;
	private static final int COMMENT_ERROR = 2;
	private static final int COMMNET_SUCCESS = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_share_act);
		share = (Share) getIntent().getSerializableExtra("share");
		backBtn = (Button) findViewById(R.id.btn_header_back);
		titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(R.string.comment);
		faceIv = (ImageView) findViewById(R.id.iv_comment_share_face);
		commentEt = (EditText) findViewById(R.id.et_comment_share);
		faceGv = (GridView) findViewById(R.id.gv_comment_face);
		commentBtn = (Button) findViewById(R.id.btn_comment_share);
		cancelBtn = (Button) findViewById(R.id.btn_cancel_comment);
		
		backBtn.setOnClickListener(this);
		faceIv.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		initFaceGv();
	}
	
	private void initFaceGv() {
		List<Map<String, Integer>> data = new ArrayList<Map<String, Integer>>();
		// One map per face id under the key "Id"; SimpleAdapter binds that key to iv_item_face.
		// The grid positions follow the order of AppContext.faceIds.
		for(int i = 0; i < AppContext.faceIds.length; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("Id", AppContext.faceIds[i]);
			data.add(map);
		}
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				faceGv.setVisibility(View.GONE);
				// Picking a face hides the grid and builds a marker from its position; position 3
				// gives "@%#_IS_FACE_#3@%".
				String faceStr = "@%#_IS_FACE_#" + position + "@%";
				FaceTextTransformUtil.readContent(CommentShareAct.this, null, commentEt, faceStr);
			}
		});
		faceSimpleAdapter = new SimpleAdapter(this, data, R.layout.gv_item_face, new String[]{"Id"}, 
				new int[]{R.id.iv_item_face});
		faceGv.setAdapter(faceSimpleAdapter);
	}

	@Override
	public void onClick(View v) {
		// Separate checks, but a view matches at most one of them.
		if(v == backBtn) {
			finish();
		}
		if(v == faceIv) {
			if(faceGv.getVisibility() == View.VISIBLE) {
				faceGv.setVisibility(View.GONE);
			} else {
				faceGv.setVisibility(View.VISIBLE);
			}
		}
		if(v == commentBtn) {
			submitComment();
		}
		if(v == cancelBtn) {
			finish();
		}
	}
	
	/**
	 * Created on the main thread, so the toasts and finish() run on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
				case NET_ERROR:
					UIHelper.ToastMessage(CommentShareAct.this, "网络连接异常");
					break;
				case COMMENT_ERROR:
					UIHelper.ToastMessage(CommentShareAct.this, "评论失败");
					break;
				case COMMNET_SUCCESS:
					UIHelper.ToastMessage(CommentShareAct.this, "评论成功");
					Intent intent = new Intent(CommentShareAct.this, ShareDetailAct.class);
					intent.putExtra("refresh", true);
					// The caller gets result code 7 and the "refresh" extra, then this screen
					// finishes.
					setResult(7, intent);
					finish();
					break;
			}
		}
		
	};
	
	/**
	 * 提交评论
	 */
	public void submitComment() {
		
		new Thread() {
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				// The numeric id is turned into a string by appending "".
				paramters.put("shareId", share.getId() + "");
				paramters.put("shareAccount", AppContext.getUserAccount());
				paramters.put("content", commentEt.getText().toString());
				try {
					String result = NetTool.doPost(UrlConfig.PORTAL_SHARE_COMMENT_ADD, paramters);
					// Success means the reply contains "true" anywhere; any other reply is
					// COMMENT_ERROR. Any exception, including one from a null reply, ends up as
					// NET_ERROR.
					if(result.contains("true")) {
						handler.sendEmptyMessage(COMMNET_SUCCESS);
					} else {
						handler.sendEmptyMessage(COMMENT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			};
		}.start();
	}
}
