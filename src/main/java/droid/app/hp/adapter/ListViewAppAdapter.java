/*
 * Binds a list of Account objects to rows showing name, info, a type label, an optional distance
 * and an add/cancel button, and runs that button's network request on an executor supplied from
 * outside. A click goes to optionRelation, which shows the progress dialog and, on the executor
 * thread, posts to the add or unsubscribe URL, flips the account's friend flag and removes it from
 * listItems, then sends a message to handler. handler runs on the Looper of the thread that built
 * the adapter; it dismisses the dialog, shows a toast, refreshes the list and keeps the local
 * attention table in AttentionDBTool in step. setExecutorSer must be called before clicks send
 * anything, because optionRelation submits nothing while executorSer is null.
 */
package droid.app.hp.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.attention.AttentionDBTool;
import droid.app.hp.attention.SimpleConditionToJsonString;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.AccountService;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.AttentionAccount;
import droid.app.hp.bean.CustomCondition;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.ui.AddAppAct;
import droid.app.hp.ui.OnSendBtnClickListener;
import droid.app.hp.ui.SearchDialog;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ListViewAppAdapter extends BaseAdapter {

	private BitmapManager btManager;
	private Context mContext;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Account> listItems;
	private ExecutorService executorSer;
	private ProgressDialog pd;
	/**
	 * Message codes for handler; ADD_FRIEDN and CANCEL_FRIEND also pick the request in
	 * optionRelation, and NET_ERROR has no case, so for it the handler only dismisses the dialog.
	 */
	private final int INIT_DATA = 1;
	private final int NET_ERROR = 2;
	private final int ADD_FRIEDN = 3;
	private final int CANCEL_FRIEND = 4;
	private final int ADD_SUCCESS = 5;
	private final int ADD_FAIL = 6;
	/**
	 * When true, rows show the distance and optionRelation skips AddAppAct.changData.
	 */
	private boolean isAround = false;
	/**
	 * JSON of the conditions chosen in SearchDialog, written just before an ADD_FRIEDN request and
	 * read later by the INIT_DATA case; it is one field for all rows, so the most recent dialog's
	 * choice is the one saved.
	 */
	private String attenSelectCJson;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismisses first so that every outcome, including NET_ERROR, closes the dialog opened
			// by optionRelation.
			pd.dismiss();
			switch (msg.what) {
			case ADD_SUCCESS:
				UIHelper.ToastMessage(mContext, "添加成功");
				notifyDataSetChanged();
				break;
			case ADD_FAIL:
				UIHelper.ToastMessage(mContext, "添加失败");
				break;
			case CANCEL_FRIEND:
				Bundle data = msg.getData();
				String result = data.getString("result");
				Account user = (Account) data.getSerializable("user");
				UIHelper.ToastMessage(mContext, result);
				notifyDataSetChanged();
				// This literal must match the one put in the bundle by optionRelation; only a
				// successful cancel touches the database.
				if ("取消成功".equals(result)) {
					try {
						AttentionDBTool.delete(user.getAccount(),
								AppContext.getUserAccount(), mContext);
						List<AttentionAccount> list = AttentionDBTool.getAll(
								mContext, AppContext.getUserAccount());
						// After the delete, if two or fewer attentions remain each is marked top
						// with the current date; e.g. cancelling one of three leaves two, both set
						// on top.
						if (list.size() <= 2) {
							for (AttentionAccount aa : list) {
								AttentionDBTool.updateTop(aa.getAccount(),
										AppContext.getUserAccount(), true,
										new Date(), mContext);
							}
						}

					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				break;
			case INIT_DATA:
				// Only sent from the ADD_FRIEDN branch when AddAppAct.isSpecialAttention is set,
				// so the object is the AppAccount that was just added.
				AppAccount user1 = (AppAccount) msg.obj;
				int num = 0;
				try {
					// num is the count before this add, so the first two saved accounts (num 0 and
					// 1) become top and later ones do not.
					num = AttentionDBTool.getAll(mContext,
							AppContext.getUserAccount()).size();
					AttentionAccount aa = new AttentionAccount();
					aa.setAccount(user1.getAccount());
					aa.setAccountName(user1.getName());
					aa.setMyAccount(AppContext.getUserAccount());
					aa.setAllCondition(SimpleConditionToJsonString
							.conditionsToJson(user1.getCustomConditions()));
					aa.setSetCondition(attenSelectCJson);
					// If the map has no "ServiceForAttentionMsg" entry, as is null and the
					// resulting exception lands in the general catch, showing the failure toast.
					AccountService as = user1.getServicesMap().get(
							"ServiceForAttentionMsg");
					aa.setServiceType(as.getServiceType().toString());
					aa.setNameSpace(as.getNameSpace());
					aa.setServiceName(as.getServiceName());
					aa.setUrl(as.getUrl());
					aa.setDate(new Date());
					if (num < 2) {

						aa.setTop(true);
					} else {
						aa.setTop(false);
					}
					System.out.println("ListViewAdater----->name"
							+ aa.getServiceName());
					System.out.println("ListViewAdater----->isTop" + aa.isTop());
					AttentionDBTool.add(aa, mContext);
				} catch (SQLException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(mContext, "条件选择失败！");
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.ToastMessage(mContext, "条件选择失败！");

				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * data is kept by reference, not copied: optionRelation removes entries from this same list;
	 * the progress dialog is created once and reused for every request.
	 */
	public ListViewAppAdapter(Context context, List<Account> data,
			int resource) {
		this.mContext = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		listItems = data;
		pd = new ProgressDialog(context);
		pd.setMessage("操作中，请稍后...");
		btManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading));
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ListItemView listItemView = null;
			// Inflates and looks up the child views only for a new row; a recycled row gets its
			// holder back from the tag.
			if (convertView == null) {
				convertView = listContainer.inflate(itemViewResource, null);
				listItemView = new ListItemView();
				listItemView.ico_app = (ImageView) convertView
						.findViewById(R.id.app_ico);
				listItemView.app_name = (TextView) convertView
						.findViewById(R.id.app_name);
				listItemView.company = (TextView) convertView
						.findViewById(R.id.company);
				listItemView.version = (TextView) convertView
						.findViewById(R.id.version);
				listItemView.date = (TextView) convertView
						.findViewById(R.id.date);
				listItemView.type = (TextView) convertView
						.findViewById(R.id.tv_account_type);
				listItemView.authorization = (ImageView) convertView
						.findViewById(R.id.authorization);
				listItemView.addApp = (ImageView) convertView
						.findViewById(R.id.iv_add_app);
				listItemView.distance = (TextView) convertView
						.findViewById(R.id.tv_acc_distance);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// Captured as final so the click listener below acts on this row's account even after
			// the view is rebound.
			final Account user = listItems.get(position);
			listItemView.app_name.setText(user.getName());
			listItemView.app_name.setTag(user);
			listItemView.company.setText(user.getInfo());
			listItemView
					.type.setText(typeToChinese(user.getUserType().toString()));
			// The button icon reflects the friend flag, which also decides in the listener whether
			// the click cancels or adds.
			if (user.isMyFriend()) {
				listItemView.addApp.setImageResource(R.drawable.cancle);
			} else {
				listItemView.addApp.setImageResource(R.drawable.add);
			}
			if (isAround) {
				listItemView.distance.setText(new StringBuilder().append(
						user.getDistance()).append(" km").toString());
			} else {
				listItemView.distance.setVisibility(View.GONE);
			}
			final int location = position;
			// For a non-friend in special-attention mode the add request waits until the
			// SearchDialog send button supplies the chosen conditions.
			listItemView.addApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (user.isMyFriend()) {
						optionRelation(CANCEL_FRIEND, user, location);
					} else {
						if (AddAppAct.isSpecialAttention) {
							AppAccount appAcc = (AppAccount) user;
							SearchDialog searchdialog = new SearchDialog(
									mContext,
									appAcc.getCustomAttentionConditions(),
									new OnSendBtnClickListener() {

										@Override
										public void onSendBtnClick(
												List<CustomCondition> settedConditionList) {
											attenSelectCJson = SimpleConditionToJsonString
													.conditionsToJson(settedConditionList);
											optionRelation(ADD_FRIEDN, user,
													location);
										}
									}, "关注");
							searchdialog.show();
						} else {
							optionRelation(ADD_FRIEDN, user, location);
						}

					}
				}
			});
			// Skips the load for a null or empty icon URL.
			if (user.getIconUrl() != null && !user.getIconUrl().equals("")) {
				btManager.loadBitmap(user.getIconUrl(), listItemView.ico_app);
			}
			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends userMyself, userFriend and type to the server and treats any response containing
	 * "true" as success. On success the entry at position is removed from listItems on the worker
	 * thread and, unless isAround, AddAppAct.changData is told with 2 for cancel or 1 for add; the
	 * UI refresh happens later when handler calls notifyDataSetChanged.
	 */
	private void optionRelation(final int option, final Account user,
			final int position) {
		pd.show();
		if (executorSer != null) {
			executorSer.submit(new Thread() {
				public void run() {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("userMyself", AppContext.getUserAccount());
					paramters.put("userFriend", user.getAccount());
					paramters.put("type", user.getUserType().toString());
					try {
						switch (option) {
						case CANCEL_FRIEND:
							String response = NetTool
									.doPost(
											UrlConfig.PORTAL_ACCOUNT_ATTENTION_UNSUB,
											paramters);
							Message msg = handler.obtainMessage();
							Bundle data = new Bundle();
							if (response.contains("true")) {
								user.setMyFriend(false);
								listItems.remove(position);
								if (!isAround) {
									AddAppAct.changData(2, position);
								}
								data.putString("result", "取消成功");
								data.putSerializable("user", user);
							} else {
								data.putString("result", "取消失败");
							}
							msg.what = CANCEL_FRIEND;
							msg.setData(data);
							handler.sendMessage(msg);
							break;
						case ADD_FRIEDN:
							String response1 = NetTool
									.doPost(
											UrlConfig.PORTAL_ACCOUNT_ATTENTION_ADD,
											paramters);
							if (response1.contains("true")) {
								user.setMyFriend(true);
								listItems.remove(position);
								if (!isAround) {
									AddAppAct.changData(1, position);
								}
								handler.sendEmptyMessage(ADD_SUCCESS);
								if (AddAppAct.isSpecialAttention) {
									// msg here is the variable declared in the CANCEL_FRIEND case,
									// since all cases share one switch scope; INIT_DATA is queued
									// after ADD_SUCCESS, so the toast and refresh come before the
									// database insert.
									msg = handler.obtainMessage();
									msg.obj = user;
									msg.what = INIT_DATA;
									handler.sendMessage(msg);
								}
							} else {
								handler.sendEmptyMessage(ADD_FAIL);
							}
							break;
						}
					} catch (Exception e) {
						// Any failure, including a network error or a null response, reports
						// NET_ERROR.
						handler.sendEmptyMessage(NET_ERROR);
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void setExecutorSer(ExecutorService executorSer) {
		this.executorSer = executorSer;
	}

	public void setAround(boolean isAround) {
		this.isAround = isAround;
	}

	/**
	 * Maps the five known type strings to display labels; any other value, such as an unknown
	 * type, yields an empty label.
	 */
	public String typeToChinese(String type) {
		String chineseType = "";
		if ("barcode".equals(type)) {
			chineseType = "条码扫描";
		} else if ("applicationUser".equals(type)) {
			chineseType = "应用账号";
		} else if ("attention".equals(type)) {
			chineseType = "关注账号";
		} else if ("around".equals(type)) {
			chineseType = "周边应用";
		} else if ("commonUser".equals(type)) {
			chineseType = "普通账号";
		}
		return chineseType;
	}

	/**
	 * Holder kept in each row view's tag so getView can skip findViewById on recycled rows.
	 */
	class ListItemView { // 自定义控件集合
		ImageView ico_app;
		TextView app_name;
		TextView company;
		TextView version;
		TextView date;
		ImageView authorization;
		ImageView addApp;
		TextView distance;
		//添加接入账号类型
		TextView type;
	}
}
