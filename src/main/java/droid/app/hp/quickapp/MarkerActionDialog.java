/*
 * Shows a centered dialog for one map marker. Its title and description come from the extra-info
 * Bundle of the marker at the given position, and the form's buttons sit three to a row beneath
 * them. A button value written as $key$ is replaced by that key's entry in the first data-source
 * record and stored back into the FormBtn. Tapping a button passes that FormBtn to the listener
 * and closes the dialog. Everything is built in onCreate, so the constructor must receive all of
 * its arguments first.
 */
package droid.app.hp.quickapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;

import droid.app.hp.R;

import java.util.List;
import java.util.Map;

public class MarkerActionDialog extends Dialog implements View.OnClickListener {
	private TextView titleTextView;
    private TextView describeTextView;
    private ImageView icon;  
    private TableLayout btn_table;
    
    private String TAG = this.getClass().getName();
	private Form mForm;
	private DataSourceModel dataSourceModel;
	private OnBtnClickListener mListener;
	private Context mContext;
	private List<Marker> markerList;
	private int position;
	
	public MarkerActionDialog(Context context, int style) {
		super(context, style);
	}
	
	/**
	 * This constructor is the one that sets the form, data, markers and listener; the other one
	 * leaves them all null.
	 */
	public MarkerActionDialog(Context context, Form form,DataSourceModel dataSourceModel,List<Marker> markerList,int position,OnBtnClickListener listener) {
		super(context,R.style.CustomDialog);
		mContext = context;
		mForm = form;
		mListener = listener;
		this.dataSourceModel = dataSourceModel;
		this.markerList = markerList;
		this.position = position;
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.listview_item);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.getWindow().setBackgroundDrawableResource(R.drawable.list_back);
		// Wrapping both sizes lets the dialog grow to fit its title and its button rows.
		this.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setCanceledOnTouchOutside(true);
		initUI();
		// initUI must run first, because loadConditions writes to the views it looks up.
		loadConditions();
	}

	private void initUI() {
		icon = (ImageView) findViewById(R.id.icon);
		icon.setBackgroundResource(R.drawable.icon_gcoding_2);
		
		titleTextView = (TextView) findViewById(R.id.title);
		describeTextView = (TextView) findViewById(R.id.describe);
		
		btn_table = (TableLayout) findViewById(R.id.button_layout);
	}

	private void loadConditions() {
		// Nothing is shown beyond the layout unless both the form and the listener were given.
		if(mForm != null && mListener != null){
			List<FormCondition>conditions = mForm.getConditionList();
          // Only the first record of the data source is used for the $key$ lookups, and it must be
          // a Map.
          Map<String, Object> map = (Map<String, Object>) dataSourceModel.getList().get(0);
         
          // The marker's Bundle must hold "title" and "describe"; the title gets a fixed label
          // prefix.
          titleTextView.setText("客户姓名："+markerList.get(position).getExtraInfo().getString("title"));
          describeTextView.setText(markerList.get(position).getExtraInfo().getString("describe"));
			
			TableRow tablerowBtn = null;
			List<FormBtn>btns = mForm.getBtnList();
			for (int i = 0; i < btns.size() ; i++) {
				FormBtn btn = btns.get(i);
				if(null == btn){
					continue;
				}
				// three buttons per row
				if (i % 3 == 0) {
					tablerowBtn = new TableRow(mContext);
					tablerowBtn.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				Button button = new Button(mContext);
				String btn_value = btn.getValue();
				System.out.println(btn_value);
				// a value of the form $key$ is replaced by the data entry for key
				if(btn_value.startsWith("$")&&btn_value.endsWith("$")){
					int start  =1;
					int end  =btn_value.length()-1;
					String replace = btn_value.substring(start, end);
					// For example, "$id$" has length 4, so substring(1, 3) gives "id" and the
					// whole value becomes map.get("id").toString().
					btn_value = btn_value.replace(btn_value, map.get(replace).toString());
				}
				// The value is stored in the FormBtn itself, which the click handler later reads
				// back through the tag.
				btn.setValue(btn_value);
				button.setBackgroundResource(R.drawable.btn_style_dialog_bg);
		        button.setTextColor(Color.parseColor("#000000"));
		        button.setTag(btn);
		        button.setText(btn.getName());
		        button.setOnClickListener(this);
		        tablerowBtn.addView(button);
		        if (i % 3 == 0) {
					btn_table.addView(tablerowBtn);
				}
		        
			}
		
		}
	}
	private void setTextView(TextView textView, float size) {
		textView.setPadding(3, 3, 3, 3);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(size);
		textView.setTextColor(Color.BLACK);
		textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog is closed first, and the key is then passed on to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The dialog has no condition inputs, so it passes null as the conditions.
		mListener.onBtnClick(null, (FormBtn) v.getTag());
		dismiss();
	}
	
	

}
