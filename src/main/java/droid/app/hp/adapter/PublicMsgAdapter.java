/*
 * Adapter listing public notices, one row per PublicMsg showing its title and date, in list order.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.PublicMsg;

import java.util.List;

/**
 * 公告列表：每行显示标题和发布时间
 */
public class PublicMsgAdapter extends BaseAdapter {
	private Context context;
	private List<PublicMsg> list;

	public PublicMsgAdapter(Context context, List<PublicMsg> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows are refilled rather than re-inflated; both texts are set every time, so no
		// earlier notice's values remain.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_app_msg, null);
		PublicMsg msg = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_msg_name)).setText(msg.getTitle());
		((TextView) convertView.findViewById(R.id.tv_msg_last)).setText(msg.getDate());
		return convertView;
	}
}
