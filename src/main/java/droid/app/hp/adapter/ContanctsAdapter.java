/*
 * Shows a list of accounts, each row with a name, a shortened signature, an unread-message badge
 * and an avatar. Rows are inflated from the layout id given to the constructor and reused when
 * Android passes one back. The ViewHolder kept as the view's tag saves repeating the findViewById
 * lookups. Avatars with a network URL load through a BitmapManager; all others show the loading
 * drawable.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.Account;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;

import java.util.List;

public class ContanctsAdapter extends BaseAdapter {

    private Context mContext;

    private List<Account> listItems;

    private LayoutInflater listContainer;

    /**
     * The layout supplied here must contain the user_face, tv_username, tv_signature and
     * tv_unreadmsg views that getView looks up.
     */
    private int itemViewResource;

    private BitmapManager bmpManager;

    public ContanctsAdapter(Context context, List<Account> data, int resource)
    {
        mContext = context;
        listContainer = LayoutInflater.from(context);
        itemViewResource = resource;
        listItems = data;
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading));

    }

    public int getCount()
    {
        return listItems.size();
    }

    public Object getItem(int location)
    {
        return listItems.get(location);
    }

    public long getItemId(int location)
    {
        return location;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Only a new row pays for inflation and lookups. A recycled row gets its holder back from
        // the tag, and all four views are rewritten below.
        if (convertView == null)
        {
            convertView = listContainer.inflate(itemViewResource, null);
            holder = new ViewHolder();
            /**获取元素*/
            holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.userFace = (ImageView) convertView.findViewById(R.id.user_face);
            holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
            holder.tv_unreadmsg = (TextView) convertView.findViewById(R.id.tv_unreadmsg);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Account user = (Account) listItems.get(position);
        holder.userName.setText(user.getName());
        // A signature longer than 15 characters is cut to its first 15 plus "...": a 20-character
        // text becomes 18 characters. Texts of 15 or fewer are shown whole.
        holder.tv_signature.setText(user.getInfo().length() > 15 ? user.getInfo().substring(0, 15) + "..." : user
                .getInfo());
        int count_unread_msg = user.getUnread_msg_count();
        holder.tv_unreadmsg.setText(""+count_unread_msg);
        // The badge is hidden when the count is 0 and otherwise shows the number.
        holder.tv_unreadmsg.setVisibility(count_unread_msg==0?View.GONE:View.VISIBLE);

        String face_url = user.getIconUrl();
        // Both branches write the image, so a recycled row never keeps a previous account's
        // avatar.
        if (StringUtils.isEmpty(face_url) || !URLUtil.isNetworkUrl(face_url))
            holder.userFace.setImageResource(R.drawable.loading);
        else
            bmpManager.loadBitmap(face_url, holder.userFace);

        return convertView;
    }

    class ViewHolder
    {
        TextView userName;

        ImageView userFace;

        TextView tv_signature;
        TextView  tv_unreadmsg;
    }

}
