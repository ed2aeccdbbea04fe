/*
 * Binds a caller-supplied list of Account objects to list rows, each showing the account name and
 * an avatar. getView reuses recycled rows through a ViewHolder kept in the row's tag. It then sets
 * the name, and either hands a network icon URL to a shared BitmapManager or shows the bundled
 * loading drawable. The adapter reads the list it was given directly, so counts and items always
 * reflect that list's current contents.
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

public class AccountListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Account> listItems;
	private LayoutInflater listContainer; 
	private int itemViewResource;
	private BitmapManager bmpManager;
	public AccountListAdapter(Context containcontext,
			List<Account> data,int resource){
		this.mContext = containcontext;
		this.listContainer = LayoutInflater.from(mContext);
		this.itemViewResource = resource;
		this.listItems = data;
		// One BitmapManager per adapter, built with the loading drawable decoded once here, serves
		// every row this adapter binds.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                containcontext.getResources(), R.drawable.loading));
	}
	
	@Override
	public int getCount() {
		return this.listItems.size();
	}

	@Override
	public Object getItem(int location) {
		return this.listItems.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The id is just the position, so ids shift whenever items are inserted or removed before
		// a row.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row pays for findViewById; a recycled row gets the same views
		// back from the tag stored here.
		if(convertView == null){
			convertView = listContainer.inflate(itemViewResource, null);
			holder = new ViewHolder();
			holder.userName = (TextView)convertView.findViewById(R.id.tv_username);
			holder.userFace = (ImageView)convertView.findViewById(R.id.user_face);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		Account user = listItems.get(position);
		holder.userName.setText(user.getName());
		String face_url = user.getIconUrl();
		// Only non-empty http or https URLs go to the loader; otherwise the placeholder is set
		// explicitly so a recycled row never keeps the previous account's face.
		if (!StringUtils.isEmpty(face_url) && URLUtil.isNetworkUrl(face_url)) {
			bmpManager.loadBitmap(face_url, holder.userFace);
		}else{
			holder.userFace.setImageResource(R.drawable.loading);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView userName;
		private ImageView userFace;
	}
}
