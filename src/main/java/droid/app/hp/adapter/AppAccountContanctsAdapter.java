/*
 * Binds AppAccount objects to rows that show a name, an info line, a rating bar and an avatar.
 * Recycling and avatar loading work the same way as in the account list adapter: a ViewHolder is
 * kept in the row tag, and one BitmapManager is built with the loading drawable. The name gains a
 * marker when the account has been added to home, and the account's grade sets how many stars the
 * bar draws. The list passed in is read directly on every call.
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
import android.widget.RatingBar;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;

import java.util.List;

public class AppAccountContanctsAdapter extends BaseAdapter {
	private Context mContext;
	private List<AppAccount> listItems;
	private LayoutInflater listContainer; 
	private int itemViewResource;
	private BitmapManager bmpManager;
	public AppAccountContanctsAdapter(Context containcontext,
			List<AppAccount> data,int resource){
		this.mContext = containcontext;
		this.listContainer = LayoutInflater.from(mContext);
		this.itemViewResource = resource;
		this.listItems = data;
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
		return location;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read before the row is prepared; getInfo() is dereferenced below, so each
		// item is expected to carry non-null info text.
		final AppAccount user = listItems.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = listContainer.inflate(itemViewResource, null);
			holder = new ViewHolder();
			holder.userName = (TextView)convertView.findViewById(R.id.tv_username);
			holder.userFace = (ImageView)convertView.findViewById(R.id.user_face);
			holder.tv_signature = (TextView)convertView.findViewById(R.id.tv_signature);
			holder.rtbar = (RatingBar)convertView.findViewById(R.id.rtbar); 
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The "(※)" suffix is appended only when isAddedToHome() is true; for example, a name X
		// becomes "X(※)", and otherwise it is shown unchanged.
		holder.userName.setText(user.getName()+(user.isAddedToHome()?"(※)":""));
		holder.tv_signature.setText(user.getInfo().length() > 15 ? (user.getInfo().substring(0, 15)+"..."):user.getInfo());
		holder.tv_signature.setText(user.getInfo());
		// setNumStars changes how many stars the bar draws, so the grade controls the bar's length
		// rather than filling a fixed-size bar.
		holder.rtbar.setNumStars(user.getGrade());
		
		String face_url = user.getIconUrl();
		// Empty or non-network URLs fall back to the loading drawable, which also clears any image
		// left on a recycled row.
		if (!StringUtils.isEmpty(face_url) && URLUtil.isNetworkUrl(face_url)) {
			bmpManager.loadBitmap(face_url, holder.userFace);
		}else{
			holder.userFace.setImageResource(R.drawable.loading);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView userName;
		private TextView tv_signature;
		private RatingBar rtbar;
		private ImageView userFace;
	}
}
