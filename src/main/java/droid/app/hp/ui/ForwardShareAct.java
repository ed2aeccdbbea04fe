/*
 * Lets the user forward an existing share with an added comment. The share arrives as a serialized
 * PortalShare extra, and its author name, content and first image are shown; a toggleable emoji
 * grid inserts face markers into the comment box. Pressing forward posts the comment and the
 * original share id on a background thread. A Handler reports the result on the main thread, and
 * on success returns result code 8 with a refresh flag and closes the screen.
 */
package droid.app.hp.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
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
import droid.app.hp.bean.PortalShare;
import droid.app.hp.bean.Share;
import droid.app.hp.bean.ShareImage;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.FaceTextTransformUtil;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForwardShareAct extends BaseActivity implements View.OnClickListener{
	private Button backBtn;//返回
	private TextView titleTv;//标题
	
	private PortalShare porShare;//分享类相关
	private Share share;
	private ImageView faceIv,share_pho;// image view 
	private TextView shareName,shareText;//text view
	private EditText forwardEt;//转发内容编辑框
	private GridView faceGv;//表情
	private SimpleAdapter faceSimpleAdapter;//表情适配类
	
	private Button forwardBtn, cancelBtn;
	
	private BitmapManager btManager;
	
	
	/**
	 * Codes the worker thread sends to the handler: an exception during the post, a reply
	 * containing "true", and any other reply.
	 */
	private final int NET_ERROR = 0x001;
	private final int FORWARD_SUCCESS = 0x002;
	private final int FORWARD_ERROR = 0x003;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward_share);
		btManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.loading));
		porShare = (PortalShare)getIntent().getSerializableExtra("share");
		backBtn = (Button)findViewById(R.id.btn_header_back);
		titleTv = (TextView)findViewById(R.id.tv_header_title);
		titleTv.setText(R.string.forward_share);
		faceIv = (ImageView)findViewById(R.id.iv_forward_share_face);
		forwardEt = (EditText)findViewById(R.id.et_forward_share);
		faceGv = (GridView)findViewById(R.id.gv_forward_face);
		share_pho = (ImageView)findViewById(R.id.iv_forword_share_pho);
		shareName = (TextView)findViewById(R.id.tv_forward_share_name);
		shareText = (TextView)findViewById(R.id.tv_forward_share_text);
		forwardBtn = (Button)findViewById(R.id.btn_forward_share);
		cancelBtn = (Button)findViewById(R.id.btn_cancel_forward);
		
		backBtn.setOnClickListener(this);
		faceIv.setOnClickListener(this);
		forwardBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		//初始化表情选择器
		initFaceGv();
		share = porShare.getShare();
		shareName.setText(porShare.getAccount().getName());
		FaceTextTransformUtil.readContent(this, shareText, null, share.getContent());
		// The share's first image is loaded only when its image list is non-empty.
		if(share.getImages().size()!=0){
			btManager.loadBitmap(((ShareImage) share.getImages().get(0)).getImagePath(), share_pho);
		}
	}
	
	
	private void initFaceGv() {
		List<Map<String, Integer>> data = new ArrayList<Map<String,Integer>>();
		// One map per face holds its drawable id under "Id", which the SimpleAdapter binds to the
		// grid item's image view.
		for(int i=0;i<AppContext.faceIds.length;i++){
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("Id", AppContext.faceIds[i]);
			data.add(map);
		}
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				faceGv.setVisibility(View.GONE);
				// The grid position becomes the face index inside a marker string, so position 3
				// gives "@%#_IS_FACE_#3@%"; the grid hides after each pick.
				String faceStr = "@%#_IS_FACE_#"+position+"@%";
				FaceTextTransformUtil.readContent(ForwardShareAct.this, null, forwardEt, faceStr);
			}
		});
		faceSimpleAdapter = new SimpleAdapter(this, data, R.layout.gv_item_face, 
				new String[]{"Id"} , new int[]{R.id.iv_item_face});
		faceGv.setAdapter(faceSimpleAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// The checks are independent ifs, and each button matches at most one of them; back and
		// cancel both just finish.
		if(v==backBtn){
			finish();
		}
		if(v==faceIv){
			if(faceGv.getVisibility()==View.VISIBLE){
				faceGv.setVisibility(View.GONE);
			}else{
				faceGv.setVisibility(View.VISIBLE);
			}
		}
		if(v==forwardBtn){
			forwardShare();
		}
		if(v==cancelBtn){
			finish();
		}
	}
	
	private void forwardShare(){
		new Thread(){
			public void run() {
				// The new forward starts with every count at "0" and refers to the original share
				// by its id.
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("account", AppContext.getUserAccount());
				paramters.put("content", forwardEt.getText().toString());
				paramters.put("type", "forward");
				paramters.put("referShare", share.getId()+"");
				paramters.put("comCount", "0");
				paramters.put("tranCount", "0");
				paramters.put("agreeCount", "0");
				try {
					String result = NetTool.doPost(UrlConfig.PORTAL_SHARE_ADD_FORWARD, paramters);
					// Success is judged only by the reply text containing "true"; any exception,
					// including a network failure, maps to NET_ERROR.
					if (result.contains("true")) {
						handler.sendEmptyMessage(FORWARD_SUCCESS);
					} else {
						handler.sendEmptyMessage(FORWARD_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			};
		}.start();
	}
	
	/**
	 * The handler is created during field initialization on the UI thread, so messages from the
	 * worker thread are handled there, where toasts and finish may run.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				UIHelper.ToastMessage(ForwardShareAct.this, "网络连接异常");
				break;
			case FORWARD_SUCCESS:
				UIHelper.ToastMessage(ForwardShareAct.this, "转发成功");
				Intent intent = new Intent(ForwardShareAct.this,ShareDetailAct.class);
				intent.putExtra("refresh", true);
				// Result code 8 with "refresh" true goes back to the calling screen; the intent is
				// passed to setResult, not started, so ShareDetailAct only names its target.
				setResult(8, intent);
				finish();
				break;
			case FORWARD_ERROR:
				UIHelper.ToastMessage(ForwardShareAct.this, "转发失败");
				break;
			}
		};
	};
}
