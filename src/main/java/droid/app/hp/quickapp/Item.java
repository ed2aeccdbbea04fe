/*
 * Holds one data record as a map from element key to ItemElement, read and set through
 * getElementList.
 */
package droid.app.hp.quickapp;

import droid.app.hp.bean.Entity;

import java.util.Map;

public class Item extends Entity {
    private Map<String , ItemElement> elementMap;

    public Item() {
    }

    public Map<String, ItemElement> getElementList() {
        return elementMap;
    }

    public void setElementList(Map<String,ItemElement> elementMap) {
        this.elementMap = elementMap;
    }

}
