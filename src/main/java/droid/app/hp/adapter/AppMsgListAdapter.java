/*
 * Renders AppMsg entries as rows. The first text view combines the app name and the message
 * content, and the second shows the message time. Rows are recycled through a ViewHolder stored in
 * the view tag. The photo view is captured in the holder, but getView never sets an image on it,
 * so it shows whatever the inflated layout provides.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.AppMsg;

import java.text.SimpleDateFormat;
import java.util.List;

public class AppMsgListAdapter extends BaseAdapter {
	private Context context;
	private List<AppMsg> msgs;
	private LayoutInflater listContainer;
	//资源ID
	private int itemViewResource;
	/**
	 * res is the layout inflated for every new row, and it must contain iv_photo, tv_msg_name and
	 * tv_msg_last.
	 */
	public AppMsgListAdapter(Context context, List<AppMsg> msgs,int res) {
		this.context = context;
		this.msgs = msgs;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = res;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null ){
			holder = new ViewHolder();
			convertView = listContainer.inflate(itemViewResource, null);
			holder.photo = (ImageView)convertView.findViewById(R.id.iv_photo);
			holder.nameTv = (TextView)convertView.findViewById(R.id.tv_msg_name);
			holder.contentTv = (TextView)convertView.findViewById(R.id.tv_msg_last);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		//将数据填充到view中
		AppMsg msg = msgs.get(position);
		// The app name is bracketed and followed by a colon; for example, app "Mail" with content
		// "hi" becomes "[Mail]:hi".
		holder.nameTv.setText("["+msg.getAppName()+"]:"+msg.getContent());
		//聊天记录消息时间
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// rows; the pattern uses a 24-hour clock with seconds.
		holder.contentTv.setText(sFormat.format(msg.getTime()) );
		
		return convertView;
	}
	/**
	 * 存储前端界面的聊天信息栏
	 * 里面包含了头像，名字和消息，以及消息的时间
	 */
	private class ViewHolder{
		ImageView photo;
		TextView nameTv;
		TextView contentTv;
	}
}
