/*
 * Shows each choice dialog or pop-up over a TestAct2 activity and checks that a tap reaches the
 * listener the test installed. The listeners write into the shared heard list, the remark dialog
 * its text and the row listener "position:text", so each test compares heard's string form. Pop-up
 * rows are tapped through tap, which lays the adapter view out first so that its child views
 * exist.
 */
package droid.app.hp.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import droid.app.hp.R;
import droid.app.hp.common.GridPupuWindow;
import droid.app.hp.common.PopuWindowCreater;
import droid.app.hp.ui.TestAct2;

/** The dialogs and pop-ups that wait for a caller: each shows and hands its choice to its listener. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceDialogsTest {
	private TestAct2 act;
	private final List<String> heard = new ArrayList<String>();
	/** Notes the text of the tapped row. */
	private final AdapterView.OnItemClickListener onItem = (parent, row, position, id) -> heard
			.add(position + ":" + ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_popu_grid_item_name))).getText());

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(TestAct2.class).setup().get();
	}

	/** Taps a row of the adapter view as a finger would: the row that it shows at that position. */
	private static void tap(AdapterView<?> list, int position) {
		// An adapter view builds no children until it is measured and laid out, so getChildAt
		// would return null; 480 by up to 800 pixels leaves room for every row here.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void remarkDialogHandsTheTypedTextToItsListener() {
		CollectRemarkDialog dialog = new CollectRemarkDialog(act, 0, "写备注", "保存");
		dialog.setConfirmListener(remark -> heard.add(remark));
		dialog.show();
		EditText et = (EditText) dialog.findViewById(R.id.et_collect_remark);
		TextView btn = (TextView) dialog.findViewById(R.id.btn_collect_remark_confirm);
		assertEquals("写备注", et.getHint().toString());
		assertEquals("保存", btn.getText().toString());
		et.setText("机房A");
		btn.performClick();
		assertEquals("[机房A]", heard.toString());
		// Confirming hands the text over, then clears the input and leaves the dialog showing.
		assertEquals("", et.getText().toString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void gridPopupHandsTheTappedCellToItsListener() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (String name : new String[] { "仓库", "应用", "设置" }) {
			Map<String, Object> cell = new HashMap<String, Object>();
			cell.put("icon", R.drawable.more_app);
			cell.put("name", name);
			data.add(cell);
		}
		GridPupuWindow popup = new GridPupuWindow(act, data);
		popup.setItemClickListener(onItem);
		popup.popuShow(act.getWindow().getDecorView());
		// The window that popuShow opened is taken from the application's shadow as the latest
		// pop-up shown.
		PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(shown.isShowing());
		tap((AdapterView<?>) shown.getContentView().findViewById(R.id.gv_popu), 1);
		assertEquals("[1:应用]", heard.toString());
	}

	@Test
	public void listPopupHandsTheTappedOptionToItsListener() {
		PopuWindowCreater creater = new PopuWindowCreater(act, new String[] { "编辑", "删除" });
		creater.setOnItemClickListener(onItem);
		// init builds the pop-up window, so getPopuWindow is only called after it.
		creater.init();
		creater.getPopuWindow().showAsDropDown(act.getWindow().getDecorView());
		tap((AdapterView<?>) creater.getPopuWindow().getContentView().findViewById(R.id.lv_dialog_options), 1);
		assertEquals("[1:删除]", heard.toString());
	}
}
