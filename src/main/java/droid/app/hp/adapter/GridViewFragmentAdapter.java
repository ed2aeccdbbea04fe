/*
 * Fills a shortcut grid of at most mMaxCount cells from a list of ShortCutStart entries. A cell
 * whose entry has no app is a placeholder: the last capped slot gets the more_app icon and one
 * label, and any other gets the icon_add icon and a second label. Cells with an app show its name,
 * an optional new-flag marker and its icon. Icons load through the application's shared
 * HttpImageManager taken from AppContext, so the context's application must be an AppContext.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.ShortCutStart;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.cache.img.HttpImageManager;
import droid.app.hp.repository.BaseApp;

import java.util.List;

public class GridViewFragmentAdapter extends BaseAdapter {

    private Context context;

    private List<ShortCutStart> list;

    private HttpImageManager mHttpImageManager;

    /**
     * Defaults to 8; the three-argument constructor overrides it.
     */
    private int mMaxCount = 8;

    public GridViewFragmentAdapter(Context context, List<ShortCutStart> list) {
        this.context = context;
        this.list = list;
        this.mHttpImageManager = ((AppContext)context.getApplicationContext()).getHttpImageManager();
    }


    public GridViewFragmentAdapter(Context context, List<ShortCutStart> list, int max) {
        this.context = context;
        this.list = list;
        this.mHttpImageManager = ((AppContext)context.getApplicationContext()).getHttpImageManager();
        this.mMaxCount = max;
    }

    @Override
    public int getCount() {
        // Caps the count: a list of 10 with a maximum of 8 gives 8, and a list of 5 gives 5.
        return list.size() >= mMaxCount?mMaxCount:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell is inflated fresh; the holder is stored as the tag but not read back.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(R.id.tv_gridview_name);
        holder.icon = (ImageView) view.findViewById(R.id.iv_gridview_icon);
        holder.iv_flag_new = (ImageView) view.findViewById(R.id.iv_flag_new);
        view.setTag(holder);

        ShortCutStart scs = list.get(position);
        BaseApp app = scs.getApp();

        Log.d("-------->", "app=" + app);

        if (app == null) {
            // Only the slot at mMaxCount - 1 gets the placeholder label that differs from the
            // rest: with the default of 8, that is position 7.
            if (position == mMaxCount - 1) {
                holder.name.setText("更多");
            } else {
                holder.name.setText("添加");
            }
        } else {
            holder.name.setText(app.getAppName());

            // The flag shows only for native apps for which isAppVersionNew returns false; every
            // other app hides it.
            if (BaseApp.APP_TYPE.NATIVE.equals(app.getAppType()) && !UIHelper.isAppVersionNew(context, app.getStartInfo(), app.getVersionCode()))
                holder.iv_flag_new.setVisibility(View.VISIBLE);
            else
                holder.iv_flag_new.setVisibility(View.GONE);
        }

        loadIcon(holder.icon, scs, position);

        return view;
    }

    private void loadIcon(ImageView iv, ShortCutStart scs, int pos) {
        BaseApp app = scs.getApp();
        if (app == null) {
            if (pos == mMaxCount - 1) {
                iv.setBackgroundResource(R.drawable.more_app);
            } else {
                iv.setBackgroundResource(R.drawable.icon_add);
            }
        } else {
            String ico_url = app.getAppIco();

            if (!StringUtils.isEmpty(ico_url)) {
                // Spaces become %20, and a path not starting with "http" (https included) is
                // prefixed with UrlConfig.baseUrl. For example "img/a b.png" becomes baseUrl +
                // "img/a%20b.png".
                ico_url = ico_url.replace(" ", "%20");
                if (!ico_url.startsWith("http"))
                    ico_url = UrlConfig.baseUrl + ico_url;


                Uri uri = null;

                // A parse failure is printed and leaves uri null, so no icon is set for that cell.
                try {
                    uri = Uri.parse(ico_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (uri != null) {
                    // A bitmap returned right away is set as the background, not the image; a null
                    // result leaves the view as it is here.
                    Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(uri, iv));
                    if (bitmap != null)
                         iv.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                }
            }
        }
    }

    class ViewHolder {
        TextView name;
        ImageView icon;
        ImageView iv_flag_new;
    }
}
