/*
 * Adapter that shows a list of any Msg subtype, one row per message with title and content,
 * reusing rows through a view holder kept in each row's tag.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.Msg;

import java.util.List;

/**
 * 门户列表：每行显示消息的标题和内容
 */
public class PortalListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The wildcard lets lists of Msg subclasses such as HotMsg be passed in; the adapter only
	 * reads from it.
	 */
	private List<? extends Msg> msgs;

	public PortalListViewAdapter(Context context, List<? extends Msg> msgs) {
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
			// On first inflation the holder is built once and stored in the tag, so later reuses
			// skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_portal_msg, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_portal_msg_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_portal_msg_content);
			convertView.setTag(holder);
		} else {
			// Assumes every recycled view came from this adapter and so carries a ViewHolder tag.
			holder = (ViewHolder) convertView.getTag();
		}

		Msg msg = msgs.get(position);
		holder.title.setText(msg.getTitle());
		holder.content.setText(msg.getContent());
		return convertView;
	}

	/**
	 * Holds the two text views found when the row was first inflated.
	 */
	class ViewHolder {
		TextView title;
		TextView content;
	}
}
