/*
 * Shows a list of TopicReply beans as rows, each with content, author, time and a reply button.
 * Rows are recycled through a ViewHolder kept in the view tag. A click on a row's button is passed
 * to whoever registered through setReplyListener. The click carries the row's position, which the
 * caller maps back to its own list.
 */
package droid.app.hp.talkgroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.talkgroup.bean.TopicReply;

import java.util.List;

public class TopicReplyAdapter extends BaseAdapter {
	private Context context;
	private List<TopicReply> list;
	/**
	 * Optional; clicks are dropped while it is null.
	 */
	private ReplyListener replyListener;
	private int index;
	
	
	public TopicReplyAdapter(Context context,List<TopicReply> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		index = position;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_topic_reply, null);
			holder = new ViewHolder();
			holder.replyContent = (TextView) convertView.findViewById(R.id.tv_topic_reply_content);
			holder.replyAuth = (TextView) convertView.findViewById(R.id.tv_topic_replyer);
			holder.replyTime = (TextView) convertView.findViewById(R.id.tv_topic_reply_time);
			holder.reply = (Button) convertView.findViewById(R.id.btn_topic_replyer_reply);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		TopicReply tr = list.get(position);
		holder.replyContent.setText(tr.getReplyContent());
		holder.replyAuth.setText(tr.getReplyAuth());
		holder.replyTime.setText(tr.getReplyTime());
		// A fresh listener is set on every bind, so a recycled button reports the position of the
		// row it now shows, not the one it was first created for.
		holder.reply.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Read at click time, so a listener set after the rows are drawn still receives
				// clicks.
				if(replyListener != null)
					replyListener.onReply(position);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView replyContent;
		TextView replyAuth;
		TextView replyTime;
		Button reply;
	}
	
	public void setReplyListener(ReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	/**
	 * Callback for the reply button; the position indexes the list given to the constructor.
	 */
	public interface ReplyListener{
		void onReply(int position);
	}

}
