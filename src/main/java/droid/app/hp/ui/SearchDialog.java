/*
 * Builds a table of inputs from the given conditions when the dialog is created. The button turns
 * the table's current state back into new CustomCondition objects. loadConditions and
 * getSettedConditions depend on one row layout: the name label at child 0 and the input view at
 * child 1, told apart by view type when read. The listener gets the result after the dialog has
 * been dismissed.
 */
package droid.app.hp.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.CustomCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件选择对话框
 * One row per condition, read the way CustomerSearchFragment reads them: a value "A|B" gives one
 * choice (radio buttons), "A&B" several (check boxes, joined with "&"), any other value a text box
 * holding it. The button hands the chosen values to the listener and closes the dialog.
 */
public class SearchDialog extends Dialog {

	private Context mContext;
	private List<CustomCondition> mConditionList;
	private OnSendBtnClickListener mListener;
	private String mBtnText;
	private TableLayout conditionsTable;
	private Button sendBtn;

	/**
	 * The conditions are read only in onCreate, and the button text is set there too; a null
	 * listener means the button only closes the dialog.
	 */
	public SearchDialog(Context context, List<CustomCondition> conditions,
			OnSendBtnClickListener listener, String btnText) {
		super(context);
		mContext = context;
		mConditionList = conditions;
		mListener = listener;
		mBtnText = btnText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_search);
		setTitle("选择条件");
		setCanceledOnTouchOutside(true);
		conditionsTable = (TableLayout) findViewById(R.id.tl_search_dialog_conditions);
		sendBtn = (Button) findViewById(R.id.btn_search_dialog_send);
		sendBtn.setText(mBtnText);
		loadConditions();
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<CustomCondition> settedConditionList = getSettedConditions();
				dismiss();
				if (mListener != null) {
					mListener.onSendBtnClick(settedConditionList);
				}
			}
		});
	}

	/**
	 * 加载条件
	 */
	private void loadConditions() {
		// With no conditions the table stays empty, and the button then returns an empty list.
		if (mConditionList == null) {
			return;
		}
		for (CustomCondition customCondition : mConditionList) {
			if (customCondition == null) {
				continue;
			}
			TableRow tablerow = new TableRow(mContext);
			tablerow.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView textView = new TextView(mContext);
			textView.setText(customCondition.getConditionName());
			textView.setPadding(3, 3, 3, 3);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			tablerow.addView(textView);

			// A null value is treated as empty and becomes an empty text box.
			String conditionStr = customCondition.getConditionValue() == null ? ""
					: customCondition.getConditionValue().trim();
			// "|" is checked before "&", so a value holding both, such as "A|B&C", becomes the
			// radio buttons "A" and "B&C".
			if (conditionStr.contains("|")) {
				RadioGroup rg = new RadioGroup(mContext);
				// split takes a regular expression, hence the escape; "x|y|z" yields three radio
				// buttons.
				for (String condition : conditionStr.split("\\|")) {
					RadioButton rb = new RadioButton(mContext);
					rb.setText(condition);
					rg.addView(rb);
				}
				tablerow.addView(rg);
			} else if (conditionStr.contains("&")) {
				LinearLayout mutilSelectLayout = new LinearLayout(mContext);
				mutilSelectLayout.setOrientation(LinearLayout.VERTICAL);
				// A value such as "red&blue" gives two check boxes, red and blue.
				for (String condition : conditionStr.split("\\&")) {
					CheckBox cb = new CheckBox(mContext);
					cb.setText(condition);
					mutilSelectLayout.addView(cb);
				}
				tablerow.addView(mutilSelectLayout);
			} else {
				EditText et = new EditText(mContext);
				et.setText(conditionStr);
				tablerow.addView(et);
			}
			conditionsTable.addView(tablerow);
		}
	}

	/**
	 * 读取每行选择或输入的值，返回新的条件集合（传入的条件不变）
	 */
	private List<CustomCondition> getSettedConditions() {
		List<CustomCondition> settedConditionList = new ArrayList<CustomCondition>();
		// Rows come back in table order, which follows the non-null input conditions. Null entries
		// were skipped on load, so the result can be shorter than the input list.
		for (int i = 0; i < conditionsTable.getChildCount(); i++) {
			View row = conditionsTable.getChildAt(i);
			if (!(row instanceof TableRow)) {
				continue;
			}
			TableRow tablerow = (TableRow) row;
			CustomCondition condition = new CustomCondition();
			// The name is taken from the label at child 0, so the result copies the displayed
			// condition name.
			condition.setConditionName(((TextView) tablerow.getChildAt(0)).getText().toString());
			View input = tablerow.getChildAt(1);
			StringBuilder sb = new StringBuilder();
			// RadioGroup is tested before LinearLayout because RadioGroup extends LinearLayout. In
			// the other order a radio group would be read as a column of check boxes.
			if (input instanceof RadioGroup) {
				RadioGroup rg = (RadioGroup) input;
				for (int k = 0; k < rg.getChildCount(); k++) {
					RadioButton rb = (RadioButton) rg.getChildAt(k);
					// Only the first checked button counts, and with none checked the value stays
					// empty.
					if (rb.isChecked()) {
						sb.append(rb.getText());
						break;
					}
				}
			} else if (input instanceof EditText) {
				sb.append(((EditText) input).getText().toString().trim());
			} else if (input instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) input;
				for (int l = 0; l < ll.getChildCount(); l++) {
					CheckBox cb = (CheckBox) ll.getChildAt(l);
					if (cb.isChecked()) {
						// Checked boxes are joined with "&" and no leading separator: red and blue
						// both checked give "red&blue", and none checked gives "".
						if (sb.length() > 0) {
							sb.append("&");
						}
						sb.append(cb.getText());
					}
				}
			}
			condition.setConditionValue(sb.toString());
			settedConditionList.add(condition);
		}
		return settedConditionList;
	}
}
