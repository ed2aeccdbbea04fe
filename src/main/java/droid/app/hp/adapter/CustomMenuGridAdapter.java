/*
 * Backs a row of tab-like menu items, each a MapTextView of fixed width showing a menu name. Every
 * getView call appends the view it creates to itemViews. setFocus highlights the entry at an index
 * in that list and resets the rest, so index i must be the i-th view created. A click moves focus
 * to the item and records it as current. It then calls the cancel listener if the view reports not
 * pressed and the change listener otherwise, and skips a listener that is null.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.CustomMenu;
import droid.app.hp.ui.MapTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CustomMenuGridAdapter.java
 */
public class CustomMenuGridAdapter extends BaseAdapter
{
    private Context context;

    private List<CustomMenu> menus;

    /**
     * Pixel width applied to every item, which also fills the parent's full height.
     */
    private int width;

    /**
     * Grows by one on each getView call and is never cleared in this class.
     */
    private List<TextView> itemViews;

    /**
     * Starts at 0, so getCurrentMenu returns the first menu until a click or setFocus changes it,
     * and throws on an empty menu list.
     */
    private int currentIndex = 0;
    private ChangeTabListener changeTabListener;
    private CancelTabListener cancelTabListener;

    public CustomMenuGridAdapter(Context context, List<CustomMenu> menus, int width)
    {
        this.context = context;
        this.menus = menus;
        this.width = width;
        this.itemViews = new ArrayList<TextView>();
    }

    @Override
    public int getCount()
    {
        return menus.size();
    }

    @Override
    public Object getItem(int position)
    {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new view is inflated on each call and convertView is never reused, which keeps each
        // entry in itemViews a distinct view.
        LayoutInflater inflater = LayoutInflater.from(context);

        final MapTextView menuNameTv = (MapTextView) inflater.inflate(R.layout.custom_grid_item, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

        menuNameTv.setText(menus.get(position).getName());

        menuNameTv.setLayoutParams(lp);

        menuNameTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setFocus(position);
                currentIndex = position;
                System.out.println("TextView------>isPressed:" + menuNameTv.isPress());
                // The view's isPress result alone decides which of the two listeners is called.
                if (!menuNameTv.isPress())
                {
                    System.out.println("cancelTablis--------->" + cancelTabListener);
                    if (cancelTabListener != null)
                    {
                        System.out.println("mapTextView" + v + "cancel--------->" + position);
                        cancelTabListener.onTabCancel(position);
                    }
                }
                else
                {
                    if (changeTabListener != null)
                    {
                        System.out.println("mapTextView" + v + "change--------->" + position);
                        changeTabListener.onChange(position);
                    }
                }

            }
        });

        itemViews.add(menuNameTv);
        return menuNameTv;
    }

    /**
     * An index beyond itemViews throws. With three views and index 1, view 1 gets the checked
     * background while views 0 and 2 get the normal one.
     */
    public void setFocus(int index)
    {
        itemViews.get(index).setBackgroundResource(R.drawable.subnav_line_check);
        currentIndex = index;
        for (int i = 0; i < itemViews.size(); i++)
        {
            if (i != index)
            {
                itemViews.get(i).setBackgroundResource(R.drawable.subnav_line_normal);
            }
        }
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public ChangeTabListener getChangeTabListener()
    {
        return changeTabListener;
    }

    public void setChangeTabListener(ChangeTabListener changeTabListener)
    {
        this.changeTabListener = changeTabListener;
    }

    public interface ChangeTabListener
    {
        public void onChange(int position);
    }

    public interface CancelTabListener
    {
        public void onTabCancel(int position);
    }

    public CancelTabListener getCancelTabListener()
    {
        return cancelTabListener;
    }

    public void setCancelTabListener(CancelTabListener cancelTabListener)
    {
        this.cancelTabListener = cancelTabListener;
    }

    /**
     * Linear search by name with equals, returning the first match or null if no menu has that
     * name.
     */
    public CustomMenu getCustomMenu(String key)
    {
        for (CustomMenu cm : menus)
        {
            if (cm.getName().equals(key))
            {
                return cm;
            }
        }

        return null;
    }

    public CustomMenu getCustomMenu(int index)
    {

        return menus.get(index);

    }

    public CustomMenu getCurrentMenu()
    {
        return menus.get(currentIndex);
    }
}
