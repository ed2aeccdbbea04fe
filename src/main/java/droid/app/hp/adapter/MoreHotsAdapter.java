package droid.app.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.HotMsg;

import java.util.List;

/**
 * 热点消息列表：每行显示标题和内容
 */
public class MoreHotsAdapter extends BaseAdapter {

	private Context context;
	private List<HotMsg> msgs;

	public MoreHotsAdapter(Context context, List<HotMsg> msgs) {
		this.context = context;
		this.msgs = msgs;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_portal_msg, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_portal_msg_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_portal_msg_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HotMsg msg = msgs.get(position);
		holder.title.setText(msg.getTitle());
		holder.content.setText(msg.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView content;
	}
}
