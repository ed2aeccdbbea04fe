/*
 * Describes a form page parsed from JSON. It holds an optional title and dataSource string. It
 * also holds a list of conditions, each with NAME, VALUE and TYPE, and a list of buttons, each
 * with NAME and VALUE, each list kept in the order of its JSON array.
 */
package droid.app.hp.quickapp;

import droid.app.hp.bean.Entity;
import droid.app.hp.common.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Form extends Entity{
	private String title;
	private String dataSource;
	private List<FormCondition> conditionList;
	private List<FormBtn> btnList;
	
	public String getTitle() {
		return title;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public String getDataSource() {
		return dataSource;
	}



	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}



	public List<FormCondition> getConditionList() {
		return conditionList;
	}



	public void setConditionList(List<FormCondition> conditionList) {
		this.conditionList = conditionList;
	}



	public List<FormBtn> getBtnList() {
		return btnList;
	}



	public void setBtnList(List<FormBtn> btnList) {
		this.btnList = btnList;
	}



	public static Form parse(String str) throws JSONException{
		Form form = new Form();
		// Empty input yields a Form whose fields and lists are all null.
		if(!StringUtils.isEmpty(str)){
			JSONObject json = new JSONObject(str);
			if(!json.isNull("title"))
				form.setTitle(json.getString("title"));
			if(!json.isNull("dataSource"))
				form.setDataSource(json.getString("dataSource"));
			// An absent or null "conditions" leaves conditionList null rather than empty, so
			// callers must check before iterating.
			if(!json.isNull("conditions")){
				List<FormCondition> conditionList = new LinkedList<FormCondition>();
				JSONArray array = json.getJSONArray("conditions");
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws when an element is not an object, aborting the whole
					// parse.
					obj = array.getJSONObject(i);
					FormCondition condition = new FormCondition();
					// Each key is optional, so a missing NAME, VALUE or TYPE leaves that field
					// null instead of failing, unlike the rows in DataModel.parse.
					if(!obj.isNull("NAME"))
						condition.setName(obj.getString("NAME"));
					if(!obj.isNull("VALUE"))
						condition.setValue(obj.getString("VALUE"));
					if(!obj.isNull("TYPE"))
						condition.setType(obj.getString("TYPE"));
					conditionList.add(condition);
				}
				form.setConditionList(conditionList);
			}
			
			// Same handling as the conditions: a missing "buttons" leaves btnList null, and a
			// missing NAME or VALUE leaves that field null.
			if(!json.isNull("buttons")){
				List<FormBtn> btnList = new LinkedList<FormBtn>();
				JSONArray array = json.getJSONArray("buttons");
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					
					FormBtn btn = new FormBtn();
					
					if(!obj.isNull("NAME"))
						btn.setName(obj.getString("NAME"));
					if(!obj.isNull("VALUE"))
						btn.setValue(obj.getString("VALUE"));
					btnList.add(btn);
				}
				form.setBtnList(btnList);
			}
			
		}
		return form;
	}
}
