/*
 * Binds the share feed to a list: each PortalShare row shows the poster's avatar, name and time,
 * the text with face icons and links, any attached images, a reposted share's preview, and the
 * agree, share and comment counts. Rows come in three view types so recycled rows carry matching
 * layout state, and attached images are rebuilt only when a recycled row held a different share's
 * images. The agree button posts to the server on a background thread, while forward and comment
 * start ForwardShareAct and CommentShareAct with the share as an extra. setScreenWidth must be
 * called first, since image sizes derive from it.
 */
package droid.app.hp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.PortalShare;
import droid.app.hp.bean.Share;
import droid.app.hp.bean.ShareImage;
import droid.app.hp.common.BitmapManager2;
import droid.app.hp.common.FaceTextTransformUtil;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.ui.CommentShareAct;
import droid.app.hp.ui.ForwardShareAct;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAdapter extends BaseAdapter {

	private Context context;
	private List<PortalShare> shares;
	private BitmapManager2 btManager;
    
	//最大样式数量
	private final int MAX_TYPE_COUNT=3;
	//0代表带图片的样式，1代表不带图片的样式，2代表转发的样式
	private final int TYPE_0=0;
	private final int TYPE_1=1;
	private final int TYPE_2=2;
	/**
	 * Screen width from setScreenWidth; 0 until that call.
	 */
	private int width;

	/**
	 * 创建新的Adapter
	 * @param context 上下文实例
	 * @param shares 分享
	 */
	public ShareAdapter(Context context, List<PortalShare> shares) {
		this.context = context;
		this.shares = shares;
        
		btManager = new BitmapManager2(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.loading));
	}
    
	@Override
	public int getCount() {
		return shares.size();
	}

	@Override
	public Object getItem(int position) {
		return shares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		
		Share share = shares.get(position).getShare();

		// Images win over forwarding: a forward share with images is TYPE_0, a forward share
		// without images is TYPE_2, and anything else is TYPE_1.
		if (share.getImages().size()>0) {
			return TYPE_0;
		}
		if (share.getType().equals("forward")) {
			return TYPE_2;
		}
		return TYPE_1;

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int type= getItemViewType(position);
		ViewHolder holder;
		// All three types inflate the same layout; the type count only keeps the ListView from
		// handing a row of one type to a position of another.
		if (convertView==null) {
			holder= new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.share_lv_item, null);

			holder.userImage = (ImageView) convertView.findViewById(R.id.iv_share_user_pho);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_share_name);
			holder.shareTime = (TextView) convertView.findViewById(R.id.tv_share_time);
			holder.shareContent = (TextView) convertView.findViewById(R.id.tv_share_text);
			holder.shareImage = (ImageView) convertView.findViewById(R.id.iv_share_img);
			holder.shareImages = (LinearLayout) convertView.findViewById(R.id.ll_share_imgs);
			holder.supportCount = (TextView) convertView.findViewById(R.id.tv_share_support);
			holder.shareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tv_share_comment);
			holder.supportLl = (LinearLayout) convertView.findViewById(R.id.ll_share_support);
			holder.forwardLl = (LinearLayout) convertView.findViewById(R.id.ll_share_forward);
			holder.commentLl = (LinearLayout) convertView.findViewById(R.id.ll_share_comment);
			holder.forwardShareLl = (LinearLayout) convertView.findViewById(R.id.ll_item_forward_share_content);
			holder.forwardShareIcon = (ImageView) convertView.findViewById(R.id.iv_forword_share_pho);
			holder.forwardShareName = (TextView) convertView.findViewById(R.id.tv_forward_share_name);
			holder.forwardShareContent = (TextView) convertView.findViewById(R.id.tv_forward_share_text);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		//获取结点
		final Account account = shares.get(position).getAccount();
		final Share share = shares.get(position).getShare();

		//设置头像
		if (!StringUtils.isEmpty(account.getIconUrl())&& URLUtil.isNetworkUrl(account.getIconUrl())) {
			// Reached only for a non-empty http or https avatar URL.
			btManager.loadBitmap(account.getIconUrl(), holder.userImage);
		}
		//设置姓名
		holder.userName.setText(account.getName());
		//设置时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		// share.getTime() is taken as epoch milliseconds; hh is the 12-hour field, so 14:05 prints
		// as 02:05.
		Date date = new Date(share.getTime());
		holder.shareTime.setText(sdf.format(date));
		//设置分享内容
		FaceTextTransformUtil.readContent(context, holder.shareContent, null, share.getContent());//设置表情
		// Links are added after the face icons are applied, and focus is dropped so taps on the
		// row still reach the list.
		Linkify.addLinks(holder.shareContent, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);//设置超链接
		holder.shareContent.setFocusable(false);//取消textview的焦点
		//设置分享图片,在带图片的条目样式中
		holder.shareImage.setVisibility(View.GONE);
		if (type==TYPE_0) {
			
			// The image container is tagged with the first image path; when a recycled row already
			// has children under the same tag, the rebuild is skipped.
			boolean isSame = share.getImages().get(0).getImagePath().equals(holder.shareImages.getTag());
			holder.shareImages.setTag(share.getImages().get(0).getImagePath());
			
			if (!(holder.shareImages.getChildCount() > 0 && isSame)) {
			    if (holder.shareImages.getChildCount() > 0) {
			        holder.shareImages.removeAllViews();	
				}
			    List<ShareImage> images = share.getImages();
				for (ShareImage shareImg : images) {
					ImageView iv = (ImageView) LayoutInflater.from(context)
							.inflate(R.layout.share_image_view, null);

					// Each image is two thirds of the screen width wide and half of it tall; a
					// width of 1080 gives 720 x 540.
					iv.setLayoutParams(new LinearLayout.LayoutParams(width*2/3, width*1/2));
					iv.setScaleType(ScaleType.FIT_XY);
					
					iv.setTag(images.get(0).getImagePath());
					System.out.println("shareImage--------->"+shareImg.getImagePath());
					
					// Only non-empty network URLs are loaded, and the container is passed along
					// with the image view.
					if (!StringUtils.isEmpty(shareImg.getImagePath())
					        && URLUtil.isNetworkUrl(shareImg.getImagePath())) {
					    btManager.loadBitmap(shareImg.getImagePath(), iv, holder.shareImages);
					}
					
				}
			}
		}
		//设置支持、分享、评论数量
		holder.supportCount.setText(share.getAgreeCount()+"");
		holder.shareCount.setText(share.getShareCount()+"");
		holder.commentCount.setText(share.getCommentCount()+"");
		//设置支持、分享、评论操作
		holder.supportLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Android forbids network calls on the main thread, so the post runs on a new
				// thread. It sends the current count plus one, e.g. 4 becomes "5". Failures are
				// only printed, and the displayed count is not changed here.
				new Thread(){
					public void run() {
						Map<String, String> paramters = new HashMap<String, String>();
						paramters.put("shareId", share.getId() + "");
						paramters.put("count", (share.getAgreeCount()+1)+"");
						try {
							NetTool.doPost(UrlConfig.PORTAL_SHARE_AGREE,paramters);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				
			}
		});
		holder.forwardLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ForwardShareAct.class);
				// The whole PortalShare is sent, cast to Serializable.
				intent.putExtra("share", (Serializable)shares.get(position));
				context.startActivity(intent);
			}
		});
		holder.commentLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CommentShareAct.class);
				// The comment screen receives only the inner Share.
				intent.putExtra("share", share);
				context.startActivity(intent);
			}
		});
		//设置文章转发的内容
		if (share.getType().equals("forward")) {
			// Shown for type "forward"; the else branch hides it, so a recycled row drops any
			// earlier repost preview.
			holder.forwardShareLl.setVisibility(View.VISIBLE);
			holder.forwardShareName.setText(share.getReShareName());
			holder.forwardShareContent.setText(share.getReShareContent());
			if (!StringUtils.isEmpty(share.getReShareIcon())
					&& URLUtil.isNetworkUrl(share.getReShareIcon())) {
				btManager.loadBitmap(share.getReShareIcon(), holder.forwardShareIcon);
			}
		} else {
			holder.forwardShareLl.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder{
		ImageView userImage;//用户头像
		TextView userName;//用户名
		TextView shareTime;//分享时间
		TextView shareContent;//分享内容
		ImageView shareImage;//分享中的图片
		LinearLayout shareImages;//分享中的图片
		TextView supportCount;//赞数量
		TextView shareCount;//分享数量
		TextView commentCount;//评论数量
		LinearLayout supportLl;//点赞
		LinearLayout forwardLl;//转发
		LinearLayout commentLl;//评论
		LinearLayout forwardShareLl;//转发分享的内容
		ImageView forwardShareIcon;//转发文章图标
		TextView forwardShareName;//转发文章标题
		TextView forwardShareContent;//转发文章的内容
	}
	public void setScreenWidth(int screenWidth){
		// Must be set before rows with images are bound.
		this.width = screenWidth;
	}
}
