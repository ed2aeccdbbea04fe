/*
 * An abstract adapter whose getView hands every call, with its position, recycled view and parent,
 * to getCoverFlowItem, which subclasses implement.
 */
package droid.app.hp.widget.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 封面流的适配器：每项由getCoverFlowItem给出
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public View getView(int i, View reusableView, ViewGroup parent) {
		return getCoverFlowItem(i, reusableView, parent);
	}

	public abstract View getCoverFlowItem(int i, View reusableView, ViewGroup parent);
}
