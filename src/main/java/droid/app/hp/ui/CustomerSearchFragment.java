/*
 * Builds a custom search screen from an app account passed in the arguments: each stored condition
 * becomes a table row with a bold label and, depending on separators in its value, radio buttons,
 * check boxes or a text field. A row of bottom menu items, taken from the account's menu map under
 * the category key, chooses which endpoint the search goes to. On the search button, the chosen
 * values are read back from the rows and turned into a bracketed list of condition/value pairs.
 * MsgGenerator wraps that list, a background thread posts it, and the reply comes back through a
 * Handler that shows it or a toast.
 */
package droid.app.hp.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import droid.app.hp.adapter.CustomMenuGridAdapter;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.CustomCondition;
import droid.app.hp.bean.CustomMenu;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.MsgGenerator;
import droid.app.hp.common.NetUtil;
import droid.app.hp.common.UIHelper;
import droid.app.hp.net.ResponseXmlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for 自定义搜索
 */
public class CustomerSearchFragment extends Fragment implements View.OnClickListener   {
	/**
	 * Root view inflated in onCreateView; every findViewById and every dynamically created widget
	 * here uses it or its context, so nothing below works before onCreateView has run.
	 */
	private View v;
	private LinearLayout menuGv;
	private TableLayout search_conditions_table;
	private Button btn_search;
	/*******************属性*******************/
	private int screenWidth;//屏幕宽度
	private AppAccount 	 mUser;//传递过来的APP类
	private String catagory;//底部菜单数据的分类键
	private List<CustomCondition> mConditionList;//自定义查询中的条件
	private List<CustomMenu> cms;//底部菜单中的数据，主要用于提取查询URL
	/*******************底部菜单相关*******************/
	private CustomMenuGridAdapter adapter;
	/*************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_customsearch, null);
		// Both arguments must be present before the lifecycle reaches onActivityCreated, since
		// initData reads the account's conditions and menu map through them.
		mUser = (AppAccount)getArguments().getSerializable("app");
		catagory = (String)getArguments().getString("catagory");
		return v;
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		menuGv = (LinearLayout)v.findViewById(R.id.cusmenu_grid);
		search_conditions_table = (TableLayout)v.findViewById(R.id.search_conditions_table);
		btn_search = (Button)v.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in pixels, later divided among the bottom menu items.
		screenWidth = dm.widthPixels;
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		mConditionList = mUser.getCustomConditions();
		// The menu map is keyed by the category string; a missing key yields null, which
		// initBottomGridView and the search handler both treat as having no menu.
		cms = (List<CustomMenu>) mUser.getMapCustomMenus().get(catagory);
		loadConditions();
		initBottomGridView(cms);
	}
	
	 /**
	  * 此方法在Fragment的主Activity创建完成后调用
	  */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI must run first: loadConditions adds rows to the table it finds, and
		// initBottomGridView divides the screenWidth it measures.
		initUI();
		initData();
	}
	
	
	/**
	 * 加载条件
	 */
	private void loadConditions(){
		// A null or empty list adds no rows, and null entries inside the list are skipped.
		if(mConditionList == null || mConditionList.size() < 1){
    		
    	}else{
    		//initialization the search condition view
    		for(CustomCondition customCondition : mConditionList){
    			if(customCondition == null ){
    				
    			}else{
    				TableRow tablerow = new TableRow(v.getContext());
    				tablerow.setLayoutParams(new ViewGroup.LayoutParams(
    						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    				
    				TextView textView = new TextView(v.getContext());
    				textView.setText(customCondition.getConditionName());
    				setTextView(textView, 15);
    				tablerow.addView(textView);
    				String conditionStr = customCondition.getConditionValue().trim();
    				
    				// The separator picks the widget: "A|B|C" becomes a radio group of three
    				// buttons for a single choice, "x&y&z" a vertical list of three check boxes
    				// for multiple choices, and an empty value an EditText for free input. A value
    				// holding both separators becomes radio buttons because "|" is tested first.
    				if(conditionStr.contains("|")){//radio button
    					RadioGroup rg = new RadioGroup(v.getContext());
    					String[] conditions = conditionStr.split("\\|");
    					for(String condition : conditions){
    						RadioButton rb = new RadioButton(v.getContext());
    						rb.setText(condition);
    						rg.addView(rb);
    					}
    					tablerow.addView(rg);
    				}else if(conditionStr.contains("&")){
    					LinearLayout mutilSelectLayout = new LinearLayout(v.getContext());
						mutilSelectLayout.setOrientation(LinearLayout.VERTICAL);
    					String[] conditions = conditionStr.split("\\&");
    					for(String condition : conditions){
    						CheckBox cb = new CheckBox(v.getContext());
    						cb.setText(condition);
    						mutilSelectLayout.addView(cb);
    					}
    					tablerow.addView(mutilSelectLayout);
    				}else if (conditionStr == null || "".equals(conditionStr)) {
    					EditText et = new EditText(v.getContext());
    					tablerow.addView(et);
    				}
    				// Each row holds the label TextView first and its input widget after it;
    				// onClick relies on that structure to pair names with values.
    				search_conditions_table.addView(tablerow);
    			}
    		}
    	}
	}

	/**
	 * 设置条件名称的布局格式
	 * @param textView
	 * @param size
	 */
	private void setTextView(TextView textView, float size) {
	    textView.setPadding(3, 3, 3, 3);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(size);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
    }
	
	/**
	 * 页面事件监听器方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			StringBuilder sb;
    		List<CustomCondition> settedConditionList = new ArrayList<CustomCondition>();
			
    		// Rows are walked in the order they were added, so the output pairs keep the order of
    		// the condition list.
    		int rowCount = search_conditions_table.getChildCount();
    		for(int i = 0; i < rowCount; i ++){
    			View view = search_conditions_table.getChildAt(i);
    			if(view instanceof TableRow){
    				CustomCondition condition = new CustomCondition();
    				int count = ((TableRow)view).getChildCount();
    				// A fresh builder per row collects only that row's value.
    				sb = new StringBuilder();
    				
    				for(int j = 0; j < count; j ++){
    					View viewLabel = ((TableRow)view).getChildAt(j);
    					// EditText extends TextView, so it is excluded here to keep a text field
    					// from overwriting the condition name.
    					if(viewLabel instanceof TextView && !(viewLabel instanceof EditText)){
    						condition.setConditionName(((TextView)viewLabel).getText().toString());
    					}else if(viewLabel instanceof RadioGroup){
    						int rbCount = ((RadioGroup)viewLabel).getChildCount();
    						for(int k = 0; k < rbCount; k ++){
    							View rb = ((RadioGroup)viewLabel).getChildAt(k);
    							if(rb instanceof RadioButton){
    								// Only the first checked button is taken; with none checked
    								// the value is an empty string.
    								if(((RadioButton)rb).isChecked()){
    									sb.append(((RadioButton)rb).getText());
    									break;
    								}
    							}
    						}
    						condition.setConditionValue(sb.toString().trim());
    					}else if(viewLabel instanceof LinearLayout){
    						int cbCount = ((LinearLayout)viewLabel).getChildCount();
    						for(int l = 0; l < cbCount; l ++){
    							View cb = ((LinearLayout)viewLabel).getChildAt(l);
    							if(cb instanceof CheckBox){
    								if(((CheckBox)cb).isChecked()){
    									sb.append(((CheckBox)cb).getText()).append("&");
    								}
    							}
    						}
    						String val = "";
    						// Every checked box appends its text plus "&", so checking "x" and "z"
    						// gives "x&z&" and dropping the last character yields "x&z"; with
    						// nothing checked the builder is empty and the value stays "".
    						if(sb.length() > 1 && '&' == sb.charAt(sb.length() - 1)){
    							val = sb.toString().substring(0, sb.length() - 1);
    						}
    						condition.setConditionValue(val);
    					}else if(viewLabel instanceof EditText){
    						sb.append(((EditText)viewLabel).getText().toString().trim());
    						condition.setConditionValue(sb.toString());
    					}
    				}
    				settedConditionList.add(condition);
    			}
    		}
    		
    		// Each pair is appended with a trailing comma and the last character is removed before
    		// closing, so two conditions give [{...},{...}].
    		sb = new StringBuilder("[");
    		for(CustomCondition cc : settedConditionList){
    			sb.append("{\"Condition\":" + cc.getConditionName() + ",\"value\":" + cc.getConditionValue() + "},");
    		}
    		sb = sb.deleteCharAt(sb.length() - 1);
    		sb.append("]");
			String fl = "";
			String url = "";
    		// Without menu items there is no endpoint, so the search stops here.
    		if(cms == null || cms.size() == 0){
    			return;
    		}else{
    			if(cms.size() > 0){
    				// The adapter exists whenever cms is non-empty, because initBottomGridView
    				// built it from the same list; the selected item supplies both the key put in
    				// the message and the URL it is posted to.
    				fl = cms.get(adapter.getCurrentIndex()).getKey();
    				url = cms.get(adapter.getCurrentIndex()).getUrl();
    			}
    			String searchMsg = MsgGenerator.generateSearchMsg(mUser.getAccount(), sb.toString(),fl);
    			Log.d("search msg--->", searchMsg);
                Log.d("search url--->", url);
		 		sendMsg(url, searchMsg, getHandler());
    		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取UI消息处理Handler
	 * @return
	 */
	private Handler getHandler() {
		// A Handler binds to the thread that creates it, here the UI thread inside onClick, so
		// handleMessage runs there and may show toasts. what 0 means the parsed reply list was
		// empty, and -1 carries the exception caught in sendMsg.
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg != null){
					switch (msg.what) {
					case 1:
						// what 1 means a reply holding a message; obj is its first message.
						ResponseMsg rr = (ResponseMsg)msg.obj;
						UIHelper.showRespMsg(getActivity(), rr);
						break;
					case 0:
						UIHelper.ToastMessage(getActivity(), "无信息返回！");
						break;
					case -1:
						Exception ex = (Exception)msg.obj;
						UIHelper.ToastMessage(getActivity(), ex.getMessage());
						break;
					default:
						break;
					}
				}
			}
		};
	}
	
	/**
	 * 自定义检索
	 * @param serviceUrl
	 * @param xml
	 * @param handler
	 */
	private void sendMsg(final String serviceUrl, final String xml, final Handler handler){
		new Thread() { 
            public void run() { 
               // Network posting and parsing run off the UI thread; an exception from either is
               // sent as what -1 with the exception as obj, and each call sends exactly one
               // message.
               Message msg = Message.obtain();
               try {
            	   Log.d("search serviceUrl--->", serviceUrl);
            	   String rep = NetUtil.postXMLReq(serviceUrl, xml);
                   Log.d("查询", rep);
                   
                   List<ResponseMsg> replies = ResponseXmlHelper.parse(rep);
                   if (replies.isEmpty()) {
                    	msg.what = 0;
                    	msg.obj = null;
                   } else {
                	    msg.what = 1;
                	    msg.obj = replies.get(0);
                   }
                   
               } catch (Exception e) { 
            	   msg.what = -1;
            	   msg.obj = e;
                   e.printStackTrace();
               }
               handler.sendMessage(msg);
           } 
       }.start();
	}
	
	/**
	 * 初始化底部菜单栏，菜单项不超过4个时每项占屏幕宽度的四分之一
	 * @param cms
	 */
	private void initBottomGridView(List<CustomMenu> cms) {
		if(cms != null && cms.size() >= 1){
			menuGv.removeAllViews();
			int itemWidth;
			// Up to four items each get a quarter of the width: at 1080 px, three items are 270 px
			// each. Beyond four the width is shared equally, so six items are 180 px each.
			if(cms.size() <= 4){
				itemWidth = screenWidth / 4;
			}else{
				itemWidth = screenWidth / cms.size();
			}
			adapter = new CustomMenuGridAdapter(getActivity(), cms, itemWidth);
			for(int i = 0; i < adapter.getCount(); i ++){
				// Item views are built once from the adapter and added to the plain LinearLayout;
				// the adapter is kept so onClick can ask which item is selected.
				menuGv.addView(adapter.getView(i, null, null));
			}
			Log.d("=--=-=-=-=-=-", "" + adapter.getCount());
			adapter.setFocus(0);
		}
	}
}
