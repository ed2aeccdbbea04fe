/*
 * Shows the account profile page: once the activity exists it looks up the avatar and three text
 * views, fills them with the name, account and info of the AppAccount passed under "app", and
 * loads the avatar from its icon URL.
 */
package droid.app.hp.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;

/**
 * Fragment for 第一页面
 */
public class FirstPageFragment extends Fragment {
	
	private View v;
	private TextView tv_username, tv_useraccount, tv_userinfo;
	private ImageView iv_userface;
	private AppAccount mUser;
	private BitmapManager bmpManager;
	private String catagory = "";
	/*************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_appaccount_firstpage, null);
		mUser = (AppAccount)getArguments().getSerializable("app");
		catagory = (String)getArguments().getString("catagory");
		return v;
	}
	
	 /**
	  * 此方法在Fragment的主Activity创建完成后调用
	  */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI must come before initData, which writes into the views that initUI looks up.
		initUI();
		initData();
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		iv_userface = (ImageView)v.findViewById(R.id.iv_userface);
		tv_username = (TextView)v.findViewById(R.id.tv_username);
		tv_useraccount = (TextView)v.findViewById(R.id.tv_useraccount);
		tv_userinfo = (TextView)v.findViewById(R.id.tv_userinfo);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		tv_username.setText(mUser.getName());
		tv_useraccount.setText(mUser.getAccount());
		tv_userinfo.setText(mUser.getInfo());
		// The decoded loading drawable is passed to BitmapManager's constructor before any avatar
		// load starts.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.loading));
		String face_url = mUser.getIconUrl();
		// An empty icon URL shows the loading drawable directly and starts no network load.
		if(StringUtils.isEmpty(face_url)){
			iv_userface.setImageResource(R.drawable.loading);
		}else{
			bmpManager.loadBitmap(face_url, iv_userface);
		}
	}
	
}
