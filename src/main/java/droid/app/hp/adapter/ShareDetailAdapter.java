/*
 * Lists the comments on a share, one row per ShareComment with the commenter's avatar, name, time
 * and text with face icons. Rows reuse a ViewHolder kept in the view tag, and avatars load through
 * a BitmapManager seeded with the loading image.
 */
package droid.app.hp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.ShareComment;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.FaceTextTransformUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public  class ShareDetailAdapter extends BaseAdapter{
    
	//item的样式种类
	public static final int TYPE_FORWARD=0;
	public static final int TYPE_COMMENT=1;
	
	//数据集合
	private List<Object> datas;
	//上下文
	private Context context;
	//类型
	private int type = TYPE_COMMENT;
	
	private BitmapManager btManager;

	/**
	 * 创建新的Adapter
	 * 实例
	 * @param context	上下文实例
	 * @param datas		数据集合
	 * @param type		适配器类型
	 */
	public ShareDetailAdapter(Context context, List<Object> datas,int type) {
		this.context = context;
		this.datas = datas;
		this.type = type;
		btManager = new BitmapManager(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.loading));
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_share_detail_lv, null);
			holder.user = (ImageView) convertView
					.findViewById(R.id.iv_share_detail_item_user_pho);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_share_detail_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_share_detail_item_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_share_detail_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each item must be a ShareComment, or this cast throws ClassCastException.
		ShareComment comment = (ShareComment)datas.get(position);
		holder.name.setText(comment.getName());
		FaceTextTransformUtil.readContent(context, holder.content, null, comment.getContent());
		// The avatar loads only when the icon URL is neither null nor empty.
		if (comment.getIconUrl()!=null&&!comment.getIconUrl().equals("")) {
			btManager.loadBitmap(comment.getIconUrl(), holder.user);
		}
		// format accepts a Date or a Number of epoch milliseconds; hh is the 12-hour field, so
		// 14:05 prints as 02:05 with no AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		holder.time.setText(sdf.format(comment.getTime()));
		return convertView;
	}

	private class ViewHolder {
		ImageView user;		//评论人头像
		TextView name;		//评论人姓名
		TextView time;		//评论时间
		TextView content;	//评论内容
	}

	
}
