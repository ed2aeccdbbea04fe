/*
 * Shows one shared post passed in the "share" extra (author, time, linkified text, an image grid
 * and agree, forward and comment counts), then pages in its comments from the server. Network
 * calls run on plain background threads and post results to the handler, which is the only place
 * that touches views after startup. The worker threads, clicks, onActivityResult and the handler
 * share pageNo and refresh. Comment and forward screens are started for a result, and their return
 * bumps the local count. Each option tab exists twice, inline and in the pinned bar the scroll
 * view toggles, and setFocus highlights both.
 */
package droid.app.hp.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.ShareDetailAdapter;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.PortalShare;
import droid.app.hp.bean.Share;
import droid.app.hp.bean.ShareComment;
import droid.app.hp.bean.ShareImage;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.FaceTextTransformUtil;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDetailAct extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The agree-success branch of the handler reads its count from this static, not from porShare,
	 * and skips the update when it is null.
	 */
	public static PortalShare shareData;
	
	private List<Object> commentDatas = new ArrayList<Object>();
	private List<Object> forwardDatas;
	
	/**
	 * These request codes are also used as handler message codes, so their values (7 and 8) must
	 * stay distinct from the INIT_* and error codes below.
	 */
	public static final int REQUEST_COMMENT = 0x07;
	public static final int REQUEST_FORWARD = 0x08;
	/**
	 * Index into optionLls of the highlighted inline tab, 0 to 2.
	 */
	private int lastIndex = 0;
	private BitmapManager btManager;
	private int width;
	
	private LinearLayout shareImagesContainer;    //分享图片容器
	private ImageView shareUserPho;               //用户头像
	private TextView shareName;                   //用户名
	private TextView shareTime;                   //分享发表时间
	private TextView shareContent;                //分享内容
	private Button backBtn;                       //返回按钮
	private TextView titleTv;
	private LinearLayout supportLl,forwardLl,commentLl,supportStopLl,forwardStopLl,commentStopLl,stopLl;
	private Button supportBtn,forwardBtn,commentBtn;
	private List<LinearLayout> optionLls;
	private TextView supportCountTv,forwardCountTv,commentCountTv;
	private TextView supportCountStopTv,forwardCountStopTv,commentCountStopTv;
	private ImageView shareImg;
	private PortalShare porShare;
	private StopHeaderScrollView scrollView;
	private ListLinearLayout commentListLl,forwardListLl;
	private ShareDetailAdapter commentAdapter,forwardAdapter;
	private RelativeLayout commentMore;
	private ProgressBar loadMorePb;
	private TextView loadMoreTv;
	
	/**
	 * Message codes posted from worker threads to the handler.
	 */
	private final int INIT_COMMENTS_DATA = 1;
	private final int INIT_AGREE_DATA = 2;
	private final int INIT_AGREE_FAILED = 5;
	private final int NET_ERROR = 3;
	private final int DATA_ERROR = 4;
	
	/**
	 * One-based comment page sent to the server; the load-more footer increments it before each
	 * fetch.
	 */
	private int pageNo = 1;
	/**
	 * Set only after the server confirms an agree, and blocks further agree requests for this
	 * activity instance.
	 */
	private boolean hasAgree = false; 
	/**
	 * Set from a child screen's result; the next comment load clears the list before appending,
	 * then resets it.
	 */
	private boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_detail);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		this.btManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.loading));
		// initView dereferences porShare, so it must be read before initView runs.
		porShare = (PortalShare) getIntent().getSerializableExtra("share");
		initView();
		initListLinearLayout();
		// The footer shows a spinner until the handler either hides it or restores the see-more
		// prompt.
		loadMorePb.setVisibility(View.VISIBLE);
		loadMoreTv.setText("正在加载");
		loadData(1);
	}
	
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_COMMENTS_DATA:
				List<ShareComment> list = (List<ShareComment>) msg.obj;
				// After a new comment, clearing both the backing list and the rows already drawn
				// keeps the reload from duplicating entries.
				if(refresh){
					commentDatas.clear();
					commentListLl.clear();
					refresh = false;
				}
				commentDatas.addAll(list);
				// A fresh adapter is built over the whole accumulated list each time a page
				// arrives.
				commentAdapter = new ShareDetailAdapter(ShareDetailAct.this,commentDatas,1);
				commentListLl.setAdapter(commentAdapter);
				commentAdapter.notifyDataSetChanged();
				// A page with fewer than 10 items is taken as the last one and the footer is
				// hidden; for example, a page of 4 hides it, while a page of 10 puts back the
				// see-more prompt.
				if(list.size() < 10){
					commentMore.setVisibility(View.GONE);
				}else{
					loadMorePb.setVisibility(View.GONE);
					loadMoreTv.setText("查看更多");
				}
				break;
			case INIT_AGREE_DATA:
				hasAgree = true;
				if(shareData!=null){
					Share shareInfo = shareData.getShare();
					// Adds one locally instead of re-reading the count from the server.
					shareInfo.setAgreeCount(shareInfo.getAgreeCount() + 1);
					supportCountTv.setText(new StringBuilder().append(shareInfo.getAgreeCount()).toString());
					supportCountStopTv.setText(new StringBuilder().append(shareInfo.getAgreeCount()).toString());
				}
				break;
			case INIT_AGREE_FAILED:
				UIHelper.ToastMessage(ShareDetailAct.this, "赞成失败");
				break;
			case REQUEST_COMMENT:
				// arg1 carries the count already incremented in onActivityResult.
				commentCountTv.setText(String.valueOf(msg.arg1));
				commentCountStopTv.setText(String.valueOf(msg.arg1));
				break;
		    case REQUEST_FORWARD:
		    	forwardCountTv.setText(String.valueOf(msg.arg1));
		    	forwardCountStopTv.setText(String.valueOf(msg.arg1));
		    	break;
			}
		}
		
		
	};
	
	private void initView(){
		backBtn = (Button)findViewById(R.id.btn_header_back);
		titleTv = (TextView)findViewById(R.id.tv_header_title);
		shareUserPho = (ImageView)findViewById(R.id.iv_share_user_pho);
		shareTime = (TextView)findViewById(R.id.tv_share_time);
		shareName = (TextView)findViewById(R.id.tv_share_name);
		shareContent = (TextView)findViewById(R.id.tv_share_detail_text);
		shareImagesContainer = (LinearLayout)findViewById(R.id.ll_detail_share_imgs);
		supportLl = (LinearLayout)findViewById(R.id.ll_share_detail_option_support);
		forwardLl = (LinearLayout)findViewById(R.id.ll_share_detail_option_forward);
		commentLl = (LinearLayout)findViewById(R.id.ll_share_detail_option_comment);
		supportStopLl = (LinearLayout)findViewById(R.id.ll_share_detail_option_stop_support);
		forwardStopLl = (LinearLayout)findViewById(R.id.ll_share_detail_option_stop_forward);
		commentStopLl = (LinearLayout)findViewById(R.id.ll_share_detail_option_stop_comment);
		supportBtn = (Button)findViewById(R.id.btn_share_detail_option_support);
		forwardBtn = (Button)findViewById(R.id.btn_share_detail_option_forward);
		commentBtn = (Button)findViewById(R.id.btn_share_detail_option_comment);
		supportCountTv = (TextView)findViewById(R.id.tv_share_support);
		supportCountStopTv = (TextView)findViewById(R.id.tv_share_stop_support);
		forwardCountTv = (TextView)findViewById(R.id.tv_share_count);
		forwardCountStopTv = (TextView)findViewById(R.id.tv_share_stop_share);
		commentCountTv = (TextView)findViewById(R.id.tv_share_comment);
		commentCountStopTv = (TextView)findViewById(R.id.tv_share_stop_comment);
		stopLl = (LinearLayout)findViewById(R.id.ll_share_detail_option_stop_container);
		scrollView = (StopHeaderScrollView)findViewById(R.id.sv_share_detaol_content);
		commentMore = (RelativeLayout)findViewById(R.id.footer_share_option);
		loadMorePb = (ProgressBar) findViewById(R.id.footer_progressbar_share_option);
		loadMoreTv = (TextView) findViewById(R.id.footer_hint_textview_share_option);
		// Title is the author's name followed by the suffix meaning "'s share".
		titleTv.setText(new StringBuilder().append(porShare.getAccount().getName()).append("的分享").toString());
		backBtn.setOnClickListener(this);
		shareImagesContainer.setOnClickListener(this);
		supportLl.setOnClickListener(this);
		forwardLl.setOnClickListener(this);
		commentLl.setOnClickListener(this);
		supportStopLl.setOnClickListener(this);
		forwardStopLl.setOnClickListener(this);
		commentStopLl.setOnClickListener(this);
		supportBtn.setOnClickListener(this);
		forwardBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		commentMore.setOnClickListener(this);
		// Indexes 0 to 2 hold the inline comment, forward and support tabs and 3 to 5 their pinned
		// twins in the same order, so setFocus finds a twin at index + 3.
		optionLls = new ArrayList<LinearLayout>();
		optionLls.add(commentLl);
		optionLls.add(forwardLl);
		optionLls.add(supportLl);
		optionLls.add(commentStopLl);
		optionLls.add(forwardStopLl);
		optionLls.add(supportStopLl);
		Account account = porShare.getAccount();
		Share share = porShare.getShare();
		shareName.setText(account.getName());
		btManager.loadBitmap(account.getIconUrl(), shareUserPho);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The share time is taken as epoch milliseconds.
		Date date = new Date(share.getTime());
		shareTime.setText(sdf.format(date));
		FaceTextTransformUtil.readContent(this, shareContent, null, share.getContent());
        // Runs after the face-text conversion so links are found in the text actually shown.
        Linkify.addLinks(shareContent, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);  
		List<ShareImage> images = share.getImages();
		// One square size for all images: with a 1080 px screen, 1 or 2 images give 720 px squares
		// and 3 or more give 360 px.
		int imageWidth = imageWidth(images.size());
		for(ShareImage image : images){
	        ImageView iv = new ImageView(this); 	
	        iv.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
	        System.out.println("width:" + iv.getMeasuredWidth() + " height:" + iv.getMeasuredHeight());
	        iv.setScaleType(ImageView.ScaleType.FIT_XY);  
	        shareImagesContainer.addView(iv);
	        btManager.loadBitmap(image.getImagePath(), iv);
		}
		
		supportCountTv.setText(new StringBuilder().append(share.getAgreeCount()).toString());
		supportCountStopTv.setText(new StringBuilder().append(share.getAgreeCount()).toString());
		forwardCountTv.setText(new StringBuilder().append(share.getShareCount()).toString());
		forwardCountStopTv.setText(new StringBuilder().append(share.getShareCount()).toString());
		commentCountTv.setText(new StringBuilder().append(share.getCommentCount()).toString());
		commentCountStopTv.setText(new StringBuilder().append(share.getCommentCount()).toString());
		// computeScroll calls this listener on every scroll step without a null check, so one must
		// be registered, even with empty bodies.
		scrollView.setStopHeaderListener(new StopHeaderScrollView.StopHeaderListener() {
			
			@Override
			public void show() {
		        
			}
			
			@Override
			public void hide() {
		        
			}
		});
		// stopLl is the pinned copy of the tab bar that the scroll view shows once the inline bar
		// scrolls past its anchor.
		scrollView.setNeedStopView(stopLl);
		// lastIndex starts at 0, so this just highlights the comment tab and its twin.
		setFocus(0);
	}
	
	/**
	 * Both lists start bound to empty adapters; comment pages later replace the comment adapter in
	 * the handler.
	 */
	private void initListLinearLayout(){
		commentListLl = (ListLinearLayout)findViewById(R.id.lll_share_detail_comment);
		forwardListLl = (ListLinearLayout)findViewById(R.id.lll_share_detail_forward);
		forwardDatas = new ArrayList<Object>();
		commentAdapter = new ShareDetailAdapter(this,commentDatas,1);
		commentListLl.setAdapter(commentAdapter);
		forwardAdapter = new ShareDetailAdapter(this,forwardDatas,1);
		forwardListLl.setAdapter(forwardAdapter);
		
	}
	
	/**
	 * Only option 1 (comments of this share at the current pageNo) is handled; any other value
	 * posts nothing.
	 */
	public void loadData(final int option){
		new Thread(){
			@Override
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				// pageNo is read when the thread runs, after any increment made by the click that
				// started it.
				paramters.put("pageNo", String.valueOf(pageNo));
				try {
					switch (option) {
					case 1:
						paramters.put("longId", new StringBuilder().append(porShare.getShare().getId()).toString());
						String result = NetTool.doPost(UrlConfig.PORTAL_SHARE_COMMENT_GET, paramters);
						// On a null result nothing is posted, so the footer keeps showing its
						// loading state.
						if (result != null) {
							JSONArray jsons = new JSONArray(result);
							List<ShareComment> comments = new ArrayList<ShareComment>();
							// Each entry must carry all the uppercase keys below; a missing key
							// throws JSONException, which is caught below, and the whole page is
							// dropped with no message.
							for(int i=0;i<jsons.length();i++){
								JSONObject json = jsons.getJSONObject(i);
								ShareComment comment = new ShareComment();
								comment.setId(json.getInt("ID"));
								comment.setShareId(json.getInt("SHAREID"));
								comment.setName(json.getString("NAME"));
								comment.setContent(json.getString("CONTENT"));
								comment.setIconUrl(json.getString("ICON"));
								comment.setTime(new Date(json.getLong("TIME")));
								comment.setUserAccount(json.getString("SHAREACCOUNT"));
								comments.add(comment);
							}
							// The parsed list goes to the UI thread through the handler rather
							// than touching views here.
							Message msg = handler.obtainMessage();
							msg.what = INIT_COMMENTS_DATA;
							msg.obj = comments;
							handler.sendMessage(msg);
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Separate if checks rather than else-if; each view matches at most one of them.
		if(v==backBtn){
			finish();
		}
		if(v==shareImagesContainer){
			Intent intent = new Intent(this,CheckBigImgAct.class);
			// The cast requires getImages to return an ArrayList, otherwise ClassCastException is
			// thrown.
			intent.putExtra("imgs",(ArrayList<ShareImage>)porShare.getShare().getImages());
			startActivity(intent);
		}
		
		// The inline and pinned comment tabs do the same thing: highlight comments and show the
		// comment list.
		if(v==commentLl){
			setFocus(0);
			commentListLl.setVisibility(View.VISIBLE);
			forwardListLl.setVisibility(View.GONE);
		}
		
		if(v==commentStopLl){
			setFocus(0);
			commentListLl.setVisibility(View.VISIBLE);
			forwardListLl.setVisibility(View.GONE);
		}
		
		if(v==supportBtn){
			if(hasAgree){
				UIHelper.ToastMessage(ShareDetailAct.this, "已经赞过一次了");
				return;
			}
			new Thread() {
				@Override
				public void run() {
							Map<String, String> paramters = new HashMap<String, String>();
							paramters.put("shareId",
									new StringBuilder().append(porShare.getShare().getId()).toString());
							
							// The server is sent the current count plus one, not an increment
							// flag.
							paramters.put("count",new StringBuilder().append(porShare.getShare().getAgreeCount()+1).toString());
							try {
								String result = NetTool.doPost(UrlConfig.PORTAL_SHARE_AGREE, paramters);
								// Success means the response body contains "true"; a null result
								// throws inside the try and is reported as failure.
								if (result.contains("true")) {
									handler.sendEmptyMessage(INIT_AGREE_DATA);
								} else {
									handler.sendEmptyMessage(INIT_AGREE_FAILED);
								}

							} catch (Exception e) {
								handler.sendEmptyMessage(INIT_AGREE_FAILED);
								e.printStackTrace();
							}
						
				}
			}.start();
			
			
		}
		
		if(v==forwardBtn){
			Intent intent = new Intent(ShareDetailAct.this,ForwardShareAct.class);
			intent.putExtra("share", porShare);
			startActivityForResult(intent, REQUEST_FORWARD);
		}
		
		if(v==commentBtn){
			Intent intent = new Intent(this,CommentShareAct.class);
			intent.putExtra("share", porShare.getShare());
			startActivityForResult(intent, REQUEST_COMMENT);
		}
		// Advances the page and fetches; the handler appends the new page to what is shown.
		if(v==commentMore){
			pageNo++;
			loadMorePb.setVisibility(View.VISIBLE);
			loadMoreTv.setText("正在加载");
			loadData(1);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; only a returned intent triggers the update.
		if(requestCode == REQUEST_COMMENT && data!=null){
			// Reloads the current page, cleared first when the child asked for a refresh.
			refresh = data.getBooleanExtra("refresh", false);
			loadData(1);
			Share shareInfo = porShare.getShare();
			shareInfo.setCommentCount(shareInfo.getCommentCount()+1);
			Message msg = handler.obtainMessage();
			msg.what = REQUEST_COMMENT;
			msg.arg1 = shareInfo.getCommentCount();
			handler.sendMessage(msg);
		}
		if(requestCode == REQUEST_FORWARD && data!=null){
			// refresh is set here but only consumed by the next comment load.
			refresh = data.getBooleanExtra("refresh", false);
			Share shareInfo = porShare.getShare();
			shareInfo.setShareCount(shareInfo.getShareCount()+1);
			Message msg = handler.obtainMessage();
			msg.what = REQUEST_FORWARD;
			msg.arg1 = shareInfo.getShareCount();
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Clears the previous tab and its pinned twin, then highlights the chosen pair; index must be
	 * 0 to 2 because index + 3 is also read.
	 */
	private void setFocus(int index){
		if(index!=lastIndex){
			optionLls.get(lastIndex).setBackgroundResource(R.drawable.transparent);
			optionLls.get(lastIndex+3).setBackgroundResource(R.drawable.transparent);
		}
		optionLls.get(index).setBackgroundResource(R.drawable.gray);
		optionLls.get(index+3).setBackgroundResource(R.drawable.gray);
		lastIndex = index;
	}
	
	/**
	 * 根据图片数量计算每张图片显示的宽度
	 */
	private int imageWidth(int num){
		// Integer arithmetic: a 720 px screen gives 480 px for one or two images and 240 px for
		// three or more.
		return num<3 ? (width * 2 / 3) : (width / 3);
	}

}
