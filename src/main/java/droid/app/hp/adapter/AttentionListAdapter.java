/*
 * Lists messages from followed accounts, showing the first article of each ResponseMsg's
 * AttentionMsg, with one shared popup menu that acts on a chosen row. Tapping a row's "more" view
 * records its position in index, and the popup's pin, reset-conditions and unfollow buttons all
 * read msgs.get(index). Unfollowing runs the network request on a worker thread and reports back
 * through handler codes. The handler first dismisses the popup, then shows a toast, removes the
 * unfollowed row or starts the article activity.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.attention.AttentionDBTool;
import droid.app.hp.attention.SimpleConditionToJsonString;
import droid.app.hp.bean.Article;
import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.bean.AttentionMsg;
import droid.app.hp.bean.CustomCondition;
import droid.app.hp.bean.MsgHeader;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.ui.AttenMoreAriticlesAct;
import droid.app.hp.ui.OnSendBtnClickListener;
import droid.app.hp.ui.SearchDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AttentionListAdapter extends BaseAdapter {
	/**
	 * Codes for handler messages; each value selects one case in handleMessage.
	 */
	private final int CANCEL_FIAL = 1;
	private final int CANCEL_SUCC = 2;
	private final int NET_ERROR = 3;
	private final int RESET_ERROR = 4; 
	private final int SHOW_ARTICLES = 5;
	private final int TOP_SUCC = 6;
	private List<ResponseMsg>  msgs;
	private Context context;
	private PopupWindow popuWindow;
	
	/**
	 * Position of the row the popup was opened for; popup buttons and the CANCEL_SUCC removal all
	 * depend on it.
	 */
	private int index;
	public AttentionListAdapter(Context context ,List<ResponseMsg> msgs){
		this.context = context;
		this.msgs = msgs;
		// The popup is built once per adapter; handler already exists here because field
		// initializers run before the constructor body.
		initPopuWindow(context);
		
	}
	@Override
	public int getCount() {
		return this.msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return this.msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied into a final local so the anonymous "more" listener can capture it.
		final int pos = position;
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.atten_more_lv_item,null);
			holder.titleTv = (TextView)convertView.findViewById(R.id.tv_atten_item_title);
			holder.contentTv = (TextView)convertView.findViewById(R.id.tv_atten_item_info);
			holder.timeTv = (TextView)convertView.findViewById(R.id.tv_atten_item_time);
			holder.imgIv = (ImageView)convertView.findViewById(R.id.iv_atten_item_img);
			holder.checkLl = (LinearLayout)convertView.findViewById(R.id.ll_atten_more_check);
			holder.moreTv = (TextView)convertView.findViewById(R.id.tv_atten_item_more);
			holder.showPopuView = convertView.findViewById(R.id.view_atten_popu_show);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		ResponseMsg resMsg = msgs.get(position);
		
		// Each ResponseMsg's content is cast to AttentionMsg; only its first article fills the
		// row, but a tap passes the whole article list on.
		final AttentionMsg attenMsg = (AttentionMsg)resMsg.getContent();
		final Article article = (Article)attenMsg.getArticles().get(0);
		
		holder.titleTv.setText(article.getTitle());
		holder.contentTv.setText(article.getDescription());
		holder.timeTv.setText(resMsg.getMsgHeader().getCreateTime());
		//中心区域点击事件
		
		holder.checkLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("AttentionListAdapter---------->url"+article.getUrl());
				// Launching through the handler makes the activity start pass through
				// handleMessage, which dismisses an open popup first.
				Message msg = handler.obtainMessage();
				msg.obj = attenMsg.getArticles();
				msg.what = SHOW_ARTICLES;
				handler.sendMessage(msg);
			}
		});
		//更多按钮
		final ViewHolder holder1 = holder; 
		// Listeners are reattached on every bind, so a recycled row acts on its current position;
		// index changes only when the popup opens, not when it closes.
		holder.moreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popuWindow != null){
					if(popuWindow.isShowing()){
						popuWindow.dismiss();
					}else{
						index = pos;
						// The popup drops down beneath this row's showPopuView anchor.
						popuWindow.showAsDropDown(holder1.showPopuView);
					}
				}
			}
		});
		return convertView;
	}
	private class ViewHolder{
		TextView titleTv;
		TextView contentTv;
		TextView timeTv;
		ImageView imgIv;
		LinearLayout checkLl;
		TextView moreTv;
		View showPopuView;
	}
	private void initPopuWindow(Context context){
		
		View popuView = LayoutInflater.from(context).inflate(R.layout.atten_popu, null);
		TextView portalShowTv = (TextView)popuView.findViewById(R.id.tv_atten_pupu_top);
		TextView resetConditionTv = (TextView)popuView.findViewById(R.id.tv_atten_pupu_reset);
		TextView portalCancelAttenTv = (TextView)popuView.findViewById(R.id.tv_atten_pupu_cancel_atten);
		
		portalShowTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header's sender is passed as the account and reci as myAccount, matching
				// topShow's parameter order.
				MsgHeader header = msgs.get(index).getMsgHeader();
				
				topShow(header.getSender(),header.getReci());
			}
		});
		resetConditionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//根据消息头中的账号信息查询AttentionAccount对象
				AttentionAccount aa = getAttenAcc(msgs.get(index).getMsgHeader());
				//弹出选择条件对话框
				showShearchDialog(aa);
			}
		});
		//删除关注账号
		portalCancelAttenTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAttenAcc yields null when the database lookup throws, after showing a toast.
				AttentionAccount aa = getAttenAcc(msgs.get(index).getMsgHeader());
				deleteAttenAccount(aa);
			}
		});
		//实例化popuWindow
		popuWindow = new PopupWindow(popuView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//消去半透明
		//设置焦点
		popuWindow.setFocusable(true);
		//刷新
		popuWindow.update();
	}
	/**
	 * A Handler created with no arguments binds to the Looper of the thread that constructs the
	 * adapter, which lets the unfollow worker thread trigger UI work here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(popuWindow.isShowing()){
				popuWindow.dismiss();
			}
			switch (msg.what) {
			case CANCEL_FIAL:
				UIHelper.ToastMessage(context, "取消关注失败");
				break;
			case CANCEL_SUCC:
				UIHelper.ToastMessage(context, "取消关注成功");
				// Removes the row at index, which relies on index still pointing at the row chosen
				// when the popup was opened.
				msgs.remove(index);
				AttentionListAdapter.this.notifyDataSetChanged();
				break;
			case NET_ERROR:
				UIHelper.ToastMessage(context, "网络异常");
				break;
			case RESET_ERROR:
				UIHelper.ToastMessage(context, "重置出错");
				break;
			case SHOW_ARTICLES:
				//显示图文消息中的多篇文章
				Intent intent = new Intent(context, AttenMoreAriticlesAct.class);
				// The extra goes through the Serializable overload, so the articles list must be
				// an ArrayList of serializable elements.
				intent.putExtra("articles", (ArrayList<Article>)msg.obj);
				context.startActivity(intent);
				break;
			case TOP_SUCC:
				UIHelper.ToastMessage(context, "设置首页展示成功");
				break;
			}
		}
	};
	/**
	 * 根据消息头中，接收消息和发送消息判断，查询的关注账号
	 */
	private AttentionAccount getAttenAcc(MsgHeader mh){
		AttentionAccount myAccount = null;
		try {
			myAccount = AttentionDBTool.get(mh.getSender(), mh.getReci(), context);
		} catch (SQLException e) {
			e.printStackTrace();
			UIHelper.ToastMessage(context, "查询数据出错");
		}
		return myAccount;
	}
	/**
	 * 弹出选择条件对话框
	 */
	private void showShearchDialog(final AttentionAccount aa){
		try {
			SearchDialog dialog = new SearchDialog(context,
					SimpleConditionToJsonString.jsonToCondition(aa.getAllCondition()),
			new OnSendBtnClickListener() {

				@Override
				public void onSendBtnClick(
						List<CustomCondition> settedConditionList) {
					try {
						// On success the popup is closed here; on a database failure, RESET_ERROR
						// goes through the handler, which closes it instead.
						AttentionDBTool.updateSelCondition(aa.getMyAccount(), aa.getAccount(),SimpleConditionToJsonString.conditionsToJson(settedConditionList) , context);
						if(popuWindow.isShowing()){
							popuWindow.dismiss();
						}
					} catch (SQLException e) {
						e.printStackTrace();
						//重置出错
						handler.sendEmptyMessage(RESET_ERROR);
					}
				}
			}, "确定");
			dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
			UIHelper.ToastMessage(context, "数据异常");
		}
	}
	private void deleteAttenAccount(final AttentionAccount aa){
		// The request runs off the calling thread, and results reach the UI only through handler
		// messages.
		new Thread(){
			@Override
			public void run() {
				Map<String, String> paramters = new HashMap<String ,String>();
				paramters.put("userMyself",aa.getMyAccount());  //取消关注人
				paramters.put("userFriend",aa.getAccount());//被取消关注人
				paramters.put("type","applicationUser"); //用户类型
				try {
					//发送取消关注的请求
					if(NetTool.doPost(UrlConfig.PORTAL_ACCOUNT_ATTENTION_UNSUB, paramters).contains("true")){
						//取消关注成功后在本地删除关注账号
						AttentionDBTool.delete(aa.getAccount(), aa.getMyAccount(), context);
						List<AttentionAccount> list = AttentionDBTool.getAll(context, AppContext.getUserAccount());
						//如果关注列表不超过2个账户
						 if(list.size() <= 2){
							 for (AttentionAccount attentionAccount : list) {
								AttentionDBTool.updateTop(attentionAccount.getAccount(), AppContext.getUserAccount(), true, new Date(), context);
							}
						 }
						handler.sendEmptyMessage(CANCEL_SUCC);//取消关注成功
					}else{
						handler.sendEmptyMessage(CANCEL_FIAL);//取消关注失败
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CANCEL_FIAL);//取消关注失败
				}
			}
		}.start();
	}
	/**
	 * 设置在首页展示
	 */
	private void topShow(String account,String myAccount){
		try {
			//先判断是不是在首页展示的账户，true是展示的账户
			boolean isTop = AttentionDBTool.isShowTop(context, account, myAccount);
			System.out.println("isTop------->"+isTop);
			if(isTop){
				this.handler.sendEmptyMessage(TOP_SUCC);
			}else{
				//把当前首页展示的账号修改为false
				List<AttentionAccount> aas = AttentionDBTool.getTops(myAccount, true, context);
				AttentionDBTool.updateTop(aas.get(0).getAccount(), aas.get(0).getMyAccount(), false, new Date(), context);
				//把制定的设置为首页展示的关注账号
				AttentionDBTool.updateTop(account, myAccount, true, new Date(), context);
				this.handler.sendEmptyMessage(TOP_SUCC);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Database failures here show the same "reset error" toast as a failed condition
			// reset.
			this.handler.sendEmptyMessage(RESET_ERROR);
		}
	}
}
