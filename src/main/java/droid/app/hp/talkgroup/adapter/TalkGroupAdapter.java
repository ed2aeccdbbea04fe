/*
 * Feeds a list of TalkGroup beans into an Android list view, one row per group. The adapter keeps
 * a reference to the caller's list rather than a copy. For each row, getView inflates the layout
 * only when no recycled row is offered. It caches the row's text views in a ViewHolder stored as
 * the view's tag, then fills them from the group at that position.
 */
package droid.app.hp.talkgroup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.talkgroup.bean.TalkGroup;

import java.util.List;

public class TalkGroupAdapter extends BaseAdapter {
	private Context context;
	private List<TalkGroup> list;
	
	public TalkGroupAdapter(Context context,List<TalkGroup> list){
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
		// The row id is simply the position, so an id follows the slot, not the group, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated with a null parent, so the row root's layout params are not resolved
			// against the list view.
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_talk_group, null);
			holder.tgName = (TextView) convertView.findViewById(R.id.tv_item_tg_name);
			holder.tgTopics = (TextView) convertView.findViewById(R.id.tv_item_tg_topics);
			holder.tgInfo = (TextView) convertView.findViewById(R.id.tv_item_tg_info);
			holder.tgMemberNums = (TextView) convertView.findViewById(R.id.tv_item_tg_member_num);
			holder.tv_item_tg_create_time = (TextView) convertView.findViewById(R.id.tv_item_tg_create_time);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups on
			// later calls.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		TalkGroup tg = list.get(position);
		holder.tgName.setText(tg.getName());
		// The int count is concatenated with a fixed label, e.g. 3 becomes "3" followed by the
		// label text.
		holder.tgTopics.setText(tg.getTopicNums()+"话题");
		holder.tgInfo.setText(tg.getInfo());
		holder.tgMemberNums.setText(tg.getMemberNum()+"人参与");
		holder.tv_item_tg_create_time.setText(tg.getCreateTime());
		return convertView;
	}
	
	class ViewHolder{
		TextView tgName;
		TextView tgTopics;
		TextView tgInfo;
		TextView tgMemberNums;
		TextView tv_item_tg_create_time;
	}

}
