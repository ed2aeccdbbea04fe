/*
 * A dialog that lists the given option strings in a ListView through MulitiOPtionDialogAdapter and
 * forwards item clicks to the listener supplied with setOnItemClickListener.
 */
package droid.app.hp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import droid.app.hp.R;
import droid.app.hp.adapter.MulitiOPtionDialogAdapter;

public class MulitiOptionsDialog extends Dialog {

	private Context context;
	private ListView lvOptions;
	private MulitiOPtionDialogAdapter adapter;
	private String[] options;
	private AdapterView.OnItemClickListener onItemClickListener;
	
	/**
	 * This constructor leaves options null, and that null is what onCreate passes to the adapter.
	 */
	public MulitiOptionsDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public MulitiOptionsDialog(Context context, int theme,String[] options) {
		super(context, theme);
		this.context = context;
		this.options = options;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_muliti_option);
		lvOptions = (ListView)findViewById(R.id.lv_dialog_options);
		adapter = new MulitiOPtionDialogAdapter(context, options);

		lvOptions.setAdapter(adapter);
		// The listener field is read only here, so setOnItemClickListener must be called before
		// the first show; later calls do not reach the list.
		lvOptions.setOnItemClickListener(onItemClickListener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}

}
