/*
 * Holds one page of rows parsed from a JSON reply. parse reads optional index and page numbers and
 * a data array. Each row in that array is itself an array of NAME/VALUE objects, and each row
 * becomes an Item whose elements are keyed by name.
 */
package droid.app.hp.quickapp;

import droid.app.hp.bean.Entity;
import droid.app.hp.common.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataModel extends Entity{
	private int index;
	private int page;

	private List<Item> list;
	

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public List<Item> getList() {
		return list;
	}

	public void setList(List<Item> list) {
		this.list = list;
	}

	public static DataModel parse(String str) throws JSONException {
		DataModel dataModel = new DataModel();
		// Empty input yields a model with index and page 0 and a null list, and so does a reply
		// without "data" for the list.
		if (!StringUtils.isEmpty(str)) {
			JSONObject json = new JSONObject(str);
			if (!json.isNull("index")) {
				dataModel.setIndex(json.getInt("index"));
			}
			if (!json.isNull("page")) {
				dataModel.setPage(json.getInt("page"));
			}
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				List<Item> list = new LinkedList<Item>();
				for (int i = 0; i < array.length(); i++) {
					Item item = new Item();
					JSONArray itemElementArray = array.getJSONArray(i);
					
					// Keyed by NAME, so a repeated name within one row keeps only its last VALUE.
					Map<String,ItemElement> map = new HashMap<String,ItemElement>(itemElementArray.length());
					for (int j = 0; j < itemElementArray.length(); j++) {
						JSONObject obj2 = itemElementArray.getJSONObject(j);
						ItemElement ie = new ItemElement();
						// getString throws JSONException when NAME or VALUE is absent, which
						// aborts the whole parse, not just this row.
						ie.setName(obj2.getString("NAME"));
						ie.setValue(obj2.getString("VALUE"));
						map.put(ie.getName(), ie);
					}
					item.setElementList(map);
					list.add(item);
				}
				dataModel.setList(list);
			}
		}
		return dataModel;
	}
}
