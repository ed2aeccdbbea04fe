/*
 * A dialog that collects a topic name and content. onCreate inflates the layout and wires the add
 * button: if either field is empty it shows a toast, otherwise it passes both strings to the
 * listener given through setAddBtnClickListener. The click handler calls that listener without a
 * null check, so it must be set before a user can submit both fields.
 */
package droid.app.hp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import droid.app.hp.R;
import droid.app.hp.common.UIHelper;

public class AddTopicDialog extends Dialog {

	private Context context;
	private EditText etName, etContent;
	private Button btnAdd;
	private AddBtnClickListener addBtnClickListener;

	public AddTopicDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_topic);

		etName = (EditText) findViewById(R.id.et_add_topic_name);
		etContent = (EditText) findViewById(R.id.et_add_topic_content);
		btnAdd = (Button) findViewById(R.id.btn_add_topic);

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString();
				String name = etName.getText().toString();
				// Only zero length counts as empty, so a name or content made only of spaces is
				// accepted.
				if (content.length() == 0 || name.length() == 0) {
					UIHelper.ToastMessage(context, "名字或内容不能为空");
				} else {
					addBtnClickListener.onClick(name,content);
				}
			}
		});
	}

	public AddBtnClickListener getAddBtnClickListener() {
		return addBtnClickListener;
	}

	public void setAddBtnClickListener(AddBtnClickListener addBtnClickListener) {
		this.addBtnClickListener = addBtnClickListener;
	}

	/**
	 * 添加按钮点击时的回调
	 */
	public interface AddBtnClickListener {
		public void onClick(String name,String content);
	}

}
