/*
 * Builds a search form from the form definition behind a menu's "dataProvider" URL. Each condition
 * becomes a table row holding a bold label and an input widget picked by its type, and each form
 * button becomes a Button placed three to a row. onCreateView reads the QuickMenu from the "menu"
 * argument and calls loadData; its success callback stores the Form and calls loadConditions.
 * While building, each row's input widget and its condition go into two parallel lists. A button
 * click reads these back through chosenConditions and passes the filled conditions and the tapped
 * FormBtn to the listener.
 */
package droid.app.hp.quickapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class FormKitFragment extends Fragment {
    private ImageButton btn_close;
    /**
     * Stays null until the data provider answers; loadConditions builds nothing while it is null.
     */
    private Form mForm;
    private View v;
    private TableLayout search_conditions_table;
    private TableLayout search_btn_table;
    private OnBtnClickListener mListener;
    private QuickMenu quickMenu;
    private Context context;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_formkit, null);
        context = v.getContext();
        search_conditions_table = (TableLayout) v.findViewById(R.id.search_conditions_table);
        search_btn_table = (TableLayout) v.findViewById(R.id.search_btn_table);
        // The host must put a Serializable QuickMenu into the fragment arguments under the key
        // "menu".
        quickMenu = (QuickMenu) getArguments().getSerializable("menu");
        loadData(quickMenu);
        return v;
    }
    private void loadData(QuickMenu quickMenu) {
        // The form definition is fetched from the menu attribute "dataProvider".
        String dataProviderUrl = quickMenu.getAttributeMap().get("dataProvider");
        DataObtainFormKit.ObtainData(context, dataProviderUrl, new DataObtainFormKit.InvokeCallBack2() {
            @Override
            public void onSuccess(Form response) {
                mForm = response;
                // The widgets are built only after the Form arrives, so the tables stay empty
                // until then and also on failure.
                loadConditions();
            }

            @Override
            public void onFail(Exception ex) {
                UIHelper.ToastMessage(context, ex.getMessage());
            }
        });

    }
    private void loadConditions() {
        // Nothing is built unless mListener is set; the host sets it through setOnBtnClickListener
        // before the fragment is shown.
        if(mForm != null && mListener != null){
            List<FormCondition> conditions = mForm.getConditionList();
            for (FormCondition customCondition : conditions) {
                // Null conditions get no row and are added to neither parallel list, so the
                // indexes of the two lists still match.
                if (customCondition == null) {
                    continue;
                }
                TableRow tablerow = new TableRow(context);
                tablerow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView textView = new TextView(context);
                // The trailing space keeps the label text apart from the widget next to it.
                textView.setText(customCondition.getName()+" ");
                setTextView(textView,15);
                tablerow.addView(textView);
                // Value and type are trimmed before matching, so " Spinner " is read as "Spinner".
                String value = customCondition.getValue().trim();
                String type = customCondition.getType().trim();
                // Types are matched exactly and with case, except EditText, which is matched by
                // contains.
                if ("RadioButton".equals(type)) {
                    RadioGroup rg = new RadioGroup(context);
                    // For example, "Yes|No" gives two radio buttons in one group, so at most one
                    // of them can be checked.
                    String[] split = value.split("\\|");
                    for (String string : split) {
                        RadioButton rb = new RadioButton(context);
                        rb.setText(string);
                        rb.setTextColor(Color.parseColor("#000000"));
                        rg.addView(rb);
                    }
                    tablerow.addView(rg);
                } else if ("CheckBox".equals(type)) {
                    TableLayout mutilSelectLayout = new TableLayout(context);
                    TableRow tableRowCheckbox = null;
                    mutilSelectLayout.setOrientation(TableLayout.VERTICAL);
                    // For example, "a&b&c" gives i=0 a new row [a] added at once, i=1 b appended
                    // to that row, and i=2 a new row [c].
                    String[] split = value.split("\\&");
                    for (int i = 0; i < split.length; i++) {
                        CheckBox cb = new CheckBox(context);
                        cb.setTextAppearance(context, R.style.MyCheckBox);
                        cb.setText(split[i]);
                        cb.setTextColor(Color.parseColor("#000000"));
                        // two check boxes per row
                        if (i % 2 == 0) {
                            tableRowCheckbox = new TableRow(context);
                            tableRowCheckbox.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        tableRowCheckbox.addView(cb);
                        // The row is added to the layout when it is created, and the odd-index box
                        // then goes into that same row object.
                        if (i % 2 == 0) {
                            mutilSelectLayout.addView(tableRowCheckbox);
                        }
                    }
                    tablerow.addView(mutilSelectLayout);
                } else if (type.contains("EditText")) {
                    // The condition value is not put into the field; it starts empty.
                    EditText et = new EditText(context);

                    tablerow.addView(et);
                } else if ("Spinner".equals(type)) {
                    Spinner myspinner = new Spinner(context);
                    // Each comma-separated piece becomes one spinner item, in order; "x,y" shows x
                    // first and selects it.
                    String[] split = value.split("\\,");
                    List<String> list_spinner = new ArrayList<String>();
                    for (int i = 0; i < split.length; i++) {
                        list_spinner.add(split[i]);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, list_spinner);
                    myspinner.setAdapter(adapter);
                    // Nothing is done on selection; the choice is read later through
                    // getSelectedItem.
                    myspinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(android.widget.AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        }

                        @Override
                        public void onNothingSelected(android.widget.AdapterView<?> arg0) {

                        }
                    });
                    tablerow.addView(myspinner);
                } else {
                    // Any other type shows the untrimmed value as read-only text, and
                    // chosenConditions returns that text unchanged.
                    TextView text = new TextView(context);
                    text.setText(customCondition.getValue());
                    text.setTextColor(Color.parseColor("#000000"));
                    tablerow.addView(text);
                }
                // the widget after the label holds what the user chooses for this condition
                inputs.add(tablerow.getChildAt(1));
                // Index i of conditionsShown always belongs to index i of inputs.
                conditionsShown.add(customCondition);
                search_conditions_table.addView(tablerow);

            }


            TableRow tablerowBtn = null;
            List<FormBtn>btns = mForm.getBtnList();
            // i also counts null buttons, so row breaks follow list positions and not visible
            // buttons.
            for (int i = 0; i < btns.size() ; i++) {
                FormBtn btn = btns.get(i);
                if(null == btn){
                    continue;
                }
                // three buttons per row
                if (i % 3 == 0) {
                    tablerowBtn = new TableRow(context);
                    tablerowBtn.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                Button button = new Button(context);
                String btn_value = btn.getValue();
                System.out.println(btn_value);
                btn_value.contains("$");
                // The value is written back into the FormBtn, and the click handler reaches that
                // same object through the tag.
                btn.setValue(btn_value);
                button.setBackgroundResource(R.drawable.btn_style_dialog_bg);
                button.setTextColor(Color.parseColor("#000000"));
                // The tag carries the FormBtn so a single listener shape can tell which button was
                // tapped.
                button.setTag(btn);
                button.setText(btn.getName());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Conditions are read at click time, so they reflect what the user has
                        // chosen at that moment.
                        mListener.onBtnClick(chosenConditions(), (FormBtn) view.getTag());
                    }
                });

                tablerowBtn.addView(button);
                if (i % 3 == 0) {
                    search_btn_table.addView(tablerowBtn);
                }

            }
        }
    }
    public void setOnBtnClickListener(OnBtnClickListener listener) {
        // Only read by loadConditions and by the button click handlers.
        mListener = listener;
    }

    /**
     * Input widgets in row order; filled only by loadConditions.
     */
    private final List<View> inputs = new ArrayList<View>();
    /**
     * The conditions shown, in the same order as inputs.
     */
    private final List<FormCondition> conditionsShown = new ArrayList<FormCondition>();

    /**
     * The shown conditions with the user's choice as value: the checked radio button, the checked
     * boxes joined by "&", the typed text or the spinner's item; a plain label keeps its value.
     */
    private List<FormCondition> chosenConditions() {
        List<FormCondition> chosen = new ArrayList<FormCondition>();
        for (int i = 0; i < inputs.size(); i++) {
            View input = inputs.get(i);
            String value = "";
            // RadioGroup and TableLayout are tested before TextView; EditText is a TextView and
            // falls into the last branch.
            if (input instanceof RadioGroup) {
                // With no button checked the id is -1, no view is found and the value stays empty.
                View checked = input.findViewById(((RadioGroup) input).getCheckedRadioButtonId());
                value = checked == null ? "" : ((RadioButton) checked).getText().toString();
            } else if (input instanceof TableLayout) {
                TableLayout boxes = (TableLayout) input;
                // Boxes are read row by row, left to right; checking a and c out of a, b, c gives
                // "a&c".
                for (int r = 0; r < boxes.getChildCount(); r++) {
                    TableRow row = (TableRow) boxes.getChildAt(r);
                    for (int c = 0; c < row.getChildCount(); c++) {
                        CheckBox cb = (CheckBox) row.getChildAt(c);
                        if (cb.isChecked())
                            value += (value.length() > 0 ? "&" : "") + cb.getText();
                    }
                }
            } else if (input instanceof Spinner) {
                value = String.valueOf(((Spinner) input).getSelectedItem());
            } else if (input instanceof TextView) {
                value = ((TextView) input).getText().toString();
            }
            // New FormCondition objects are returned, so the conditions in mForm keep their
            // original values.
            FormCondition condition = new FormCondition();
            condition.setName(conditionsShown.get(i).getName());
            condition.setType(conditionsShown.get(i).getType());
            condition.setValue(value);
            chosen.add(condition);
        }
        return chosen;
    }

    private void setTextView(TextView textView, float size) {
        // Styles the condition labels: bold, centered and black.
        textView.setPadding(3, 3, 3, 3);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(size);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
    }
    /**
     * These lifecycle overrides only call the base class.
     */
    public void onDestroy() {
        super.onDestroy();
    }
    public void onPause() {
        super.onPause();
    }
    public void onResume() {
        super.onResume();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
