package droid.app.hp.quickapp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding the state for a list of marker items; la and lo are null until filled.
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
}
