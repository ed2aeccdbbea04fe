/*
 * Lists submenu entries for a popup, one text row per CustomSubMenu showing its name.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.CustomMenu;

import java.util.List;

/**
 * @ClassName: CustomSubMenuAdapter.java
 */

public class CustomSubMenuAdapter extends BaseAdapter
{
    private Context context;
    
    /**
     * Used as given; the count and the items come straight from this list.
     */
    private List<CustomMenu.CustomSubMenu> csmList;

    public CustomSubMenuAdapter(Context context, List<CustomMenu.CustomSubMenu> csmList)
    {
        this.context = context;
        this.csmList = csmList;
    }

    @Override
    public int getCount()
    {
        return csmList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return csmList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Inflates a fresh row on every call without reusing convertView and sets only the name text,
     * so the layout must contain tv_popu_item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        
        View view = inflater.inflate(R.layout.custom_sub_menu_popu_item, null);
        
        TextView menuNameTv = (TextView) view.findViewById(R.id.tv_popu_item);
        
        CustomMenu.CustomSubMenu csm = csmList.get(position);
        
        menuNameTv.setText(csm.getName());
        
        return view;
    }

}
