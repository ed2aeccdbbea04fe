/*
 * Shows the records of a menu's "dataProvider" source as a plain list. onCreateView reads the
 * QuickMenu from the "menu" argument, gives an empty row list to the adapter and starts the fetch.
 * When the fetch succeeds, each record adds one row with its title and description, and
 * notifyDataSetChanged refreshes the view.
 */
package droid.app.hp.quickapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import droid.app.hp.R;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The points of a "list" menu (its "dataProvider", as the map loads them), one row each with
 * title and description; la and lo are null until filled.
 */
public class ListFragment extends Fragment {
	private QuickMenu quickMenu;
	private View v;
	private ListView lv_markers;
	private ListViewAdapter lvAdapter;
	private List<Item> pointList = new ArrayList<Item>();
    private DataModel dataModel;
    private Button back;
    private double[] la = null;
    private double[] lo = null;
	private Context context;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_list, null);
		context = v.getContext();
		quickMenu = (QuickMenu) getArguments().getSerializable("menu");
		lv_markers = (ListView) v.findViewById(R.id.lv_markers);
		// The adapter keeps this same list, so rows added here show up after notifyDataSetChanged.
		final List<ListViewItemInfo> rows = new ArrayList<ListViewItemInfo>();
		lvAdapter = new ListViewAdapter(context, rows, R.layout.listview_item, null);
		lv_markers.setAdapter(lvAdapter);
		DataObtainKit.ObtainData(context, quickMenu.getAttributeMap().get("dataProvider"), new DataObtainKit.InvokeCallBack() {
			@Override
			public void onSuccess(DataModel model) {
				dataModel = model;
				// If the model has no list, the rows come from the earlier pointList, which starts
				// out empty.
				if (model.getList() != null)
					pointList = model.getList();
				for (Item item : pointList) {
					Map<String, ItemElement> elements = item.getElementList();
					ListViewItemInfo row = new ListViewItemInfo();
					// Each record's element map must hold both "title" and "describe" entries.
					row.setName(elements.get("title").getValue());
					row.setOtherInfo(elements.get("describe").getValue());
					rows.add(row);
				}
				lvAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(Exception e) {
				UIHelper.ToastMessage(context, e.getMessage());
			}
		});
		return v;
	}
}
