/*
 * Passes HotMsg items to PortalListViewAdapter, which renders each one's title and content
 * unchanged.
 */
package droid.app.hp.adapter;

import android.content.Context;

import droid.app.hp.bean.HotMsg;

import java.util.List;

/**
 * 热点消息列表：每行显示标题和内容
 */
public class MoreHotsAdapter extends PortalListViewAdapter {

	public MoreHotsAdapter(Context context, List<HotMsg> msgs) {
		super(context, msgs);
	}
}
