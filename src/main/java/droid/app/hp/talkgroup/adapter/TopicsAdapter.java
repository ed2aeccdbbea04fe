/*
 * Binds Topic beans to list rows showing the name, a shortened content preview, the creator and
 * the time. It uses the same recycle-and-tag pattern as the other adapters. A row is inflated and
 * its text views cached only when no convertView is given; otherwise the cached holder is reused.
 */
package droid.app.hp.talkgroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.talkgroup.bean.Topic;

import java.util.List;

public class TopicsAdapter extends BaseAdapter {
	private Context context;
	private List<Topic> list;
	
	public TopicsAdapter(Context context,List<Topic> list){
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
		// The row id equals the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_talk_group_topic, null);
			holder.tName = (TextView) convertView.findViewById(R.id.tv_item_tp_name);
			holder.tContent = (TextView) convertView.findViewById(R.id.tv_item_tp_content);
			holder.tCreater = (TextView) convertView.findViewById(R.id.tv_item_tp_creater);
			holder.tTime = (TextView) convertView.findViewById(R.id.tv_item_tp_create_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Topic tp = list.get(position);
		holder.tName.setText(tp.getName());
		// Content longer than 30 chars is cut to its first 30 with nothing appended, e.g. a
		// 45-char text shows characters 0 to 29; shorter text is shown whole.
		holder.tContent.setText(tp.getTopicContent().length() > 30 ? tp.getTopicContent().substring(0, 30) : tp.getTopicContent());
		// The creator is shown after a fixed prefix label.
		holder.tCreater.setText("发起人:" + tp.getCreater());
		holder.tTime.setText(tp.getTime());
		return convertView;
	}
	
	class ViewHolder{
		TextView tName;
		TextView tContent;
		TextView tCreater;
		TextView tTime;
	}

}
