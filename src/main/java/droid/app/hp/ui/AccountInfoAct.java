/*
 * Shows and edits the signed-in user's account details: nickname, account, introduction, avatar
 * and a QR code of the account. onCreate wires the views and calls loadAccountInfo, whose
 * background thread fetches the account JSON, keeps its PASSWORD in pasd and posts the parsed
 * Account to handler, which fills the screen through initData. The edit button switches between
 * display and edit mode by reading its own label, and saving sends the changed fields plus any
 * cropped avatar through updateAccountInfo. Every network call runs on a new thread and reports
 * back to handler by a message code, so views change only on the UI thread.
 */
package droid.app.hp.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.Account;
import droid.app.hp.common.Alert;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.EncodeQR;
import droid.app.hp.common.ImageUtils;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.dialog.ShowAccountDialog;
import droid.app.hp.ui.contacts.Enum_UserType;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号详情
 */
public class AccountInfoAct extends BaseActivity {

	/**
	 * Message codes for handler, each matched to a case in handleMessage.
	 */
	private final int INIT_DATA = 1;
	private final int NET_ERROR = 2;
	private final int DATA_ERROR = 3;
	/**
	 * The edit button's current label is the edit-mode state: BTN_TEXT_EDIT means display mode,
	 * BTN_TEXT_DONE means the fields are editable.
	 */
	private final String BTN_TEXT_EDIT = "编辑";
	private final String BTN_TEXT_DONE = "保存";
	private final int MODIFY_SUCCESS = 4;
	private final int MODIFY_FAILED = 5;
	private final int ACTIVE_SUCC = 6;
	private final int ACTIVE_FAILE = 7;

	/**
	 * Shared by load and save; handleMessage dismisses it on every reply.
	 */
	private ProgressDialog pd;
	private ImageView backBtn, iv_userface, qrIv;
	private TextView tv_username, tv_useraccount, tv_userinfo;
	private EditText nickNameEt, infoEt;
	private Button editBtn, activeBtn;
	/**
	 * Request codes for onActivityResult: gallery pick, camera capture, then the crop step both of
	 * them lead to.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_CAMERA = 2;
	private static int RESULT_CROP = 3;
	/**
	 * Empty after a successful save or a failed crop, so updateAccountInfo only uploads a file
	 * while a new crop is pending.
	 */
	private String picPath; // 新上传图片的路径
	private ShowAccountDialog dialog;
	/**
	 * A value ending in "((q))" marks a QQ quick-login account; the marker is stripped before
	 * activating or showing the password.
	 */
	private String pasd; // 注册账号时系统分配的密码(可能是QQ快捷登录)
	/**
	 * Set while an activation request is pending; blocks the edit button until handler receives
	 * ACTIVE_SUCC or ACTIVE_FAILE.
	 */
	private boolean activing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_info);
		backBtn = (ImageView) findViewById(R.id.btn_back);
		iv_userface = (ImageView) findViewById(R.id.iv_userface);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_useraccount = (TextView) findViewById(R.id.tv_useraccount);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		qrIv = (ImageView) findViewById(R.id.iv_account_info_qr);
		editBtn = (Button) findViewById(R.id.btn_edit);
		nickNameEt = (EditText) findViewById(R.id.et_account_info_nickname);
		infoEt = (EditText) findViewById(R.id.et_account_info);
		activeBtn = (Button) findViewById(R.id.btn_acc_inf_active);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Old values are read from the TextViews before switchText flips the label, so the
				// save branch can tell whether anything changed.
				if (activing) {
					UIHelper.ToastMessage(AccountInfoAct.this, "正在激活账号，请稍后在操作...");
				} else {
					String oldNickName = tv_username.getText().toString();
					String oldInfo = tv_userinfo.getText().toString();
					// Hides the activate button during editing; preViewState keeps whether it
					// should reappear afterwards.
					switchActiveBtn();
					// True means the label was "编辑" and is now "保存": enter edit mode with the
					// current values. False means the user pressed "保存" and the label is already
					// back to "编辑".
					if (switchText()) {
						tv_username.setVisibility(View.GONE);
						tv_useraccount.setVisibility(View.GONE);
						nickNameEt.setVisibility(View.VISIBLE);
						tv_userinfo.setVisibility(View.GONE);
						infoEt.setVisibility(View.VISIBLE);
						nickNameEt.setText(oldNickName);
						infoEt.setText(oldInfo);
					} else {
						// do modify
						String newNickName = nickNameEt.getText().toString();
						String newInfo = infoEt.getText().toString();
						if (StringUtils.isEmpty(newNickName)) {
							UIHelper.ToastMessage(AccountInfoAct.this, "请输入昵称");
						} else if (StringUtils.isEmpty(newInfo)) {
							UIHelper.ToastMessage(AccountInfoAct.this, "请输入个人介绍");
						} else {
							tv_username.setVisibility(View.VISIBLE);
							tv_useraccount.setVisibility(View.VISIBLE);
							nickNameEt.setVisibility(View.GONE);
							tv_userinfo.setVisibility(View.VISIBLE);
							infoEt.setVisibility(View.GONE);
							// With no text change and no new crop, no request is sent and only the
							// activate button is restored.
							if (newNickName.equals(oldNickName)
									&& newInfo.equals(oldInfo) && !picChange) {
								activeBtn.setVisibility(preViewState);
							} else {
								pd.setMessage("正在修改，请稍后...");
								pd.show();
								updateAccountInfo(newNickName, newInfo, "icon");
							}
						}
					}
				}
			}
		});

		iv_userface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The avatar can only be changed in edit mode, when the label is not "编辑".
				if (!editBtn.getText().toString().equals(BTN_TEXT_EDIT)) {
					Alert.showAlert(AccountInfoAct.this, AccountInfoAct.this
							.getString(R.string.send_img), AccountInfoAct.this
							.getResources().getStringArray(R.array.send_img_item), null,
							new Alert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									// Item 0 of the alert starts the camera, item 1 the gallery;
									// both results arrive in onActivityResult.
									switch (whichButton) {
									case 0:
										UIHelper.startImageCapture(AccountInfoAct.this,
												RESULT_CAMERA);
										break;
									case 1:
										UIHelper.startImagPick(AccountInfoAct.this,
												RESULT_LOAD_IMAGE);
										break;
									default:
										break;
									}
								}
							});
				}
			}
		});

		activeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activing = true;
				activeBtn.setText("激活中");
				// Sends the password without its quick-login marker, e.g. "12345678((q))" becomes
				// "12345678".
				active(AppContext.getUserAccount(), pasd.replace(
						"((q))", ""));
			}
		});

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("加载详情,请稍候...");
		dialog = new ShowAccountDialog(AccountInfoAct.this,
				R.style.dialog_login_show_account);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The QR code holds the account string; a tap opens it enlarged, taking the bitmap that
		// encodeQR put in qrIv.
		EncodeQR.encodeQR(qrIv, AppContext.getUserAccount());
		qrIv.setOnClickListener(v -> new QrCodeDialogWithTitleAndContent(this, ((BitmapDrawable) qrIv.getDrawable()).getBitmap(), "我的二维码", AppContext.getUserAccount()).show());
		// Remote avatars are loaded through btm, with the loading drawable shown until the image
		// arrives.
		btm = new BitmapManager(BitmapFactory.decodeResource(getResources(),
				R.drawable.loading));
		// The progress dialog stays up until handler gets the first reply from loadAccountInfo.
		pd.show();
		loadAccountInfo();
	}

	/**
	 * 填充数据
	 * 
	 * @param user
	 */
	private void initData(Account user) {

		tv_username.setText(user.getName());
		tv_useraccount.setText(user.getAccount());

		// An empty intro on a quick-login account is replaced by a hint that activation enables
		// normal login.
		if (StringUtils.isEmpty(user.getInfo()) && pasd.endsWith("((q))")) {
			tv_userinfo.setText("您当前使用的是QQ快捷登录,激活后即可以使用当前账号登录");
		} else {
			tv_userinfo.setText(user.getInfo());
		}
		String face_url = user.getIconUrl();
		iv_userface.setImageResource(R.drawable.loading);
		if (StringUtils.isEmpty(face_url)) {

		} else {
			// Only http or https URLs are fetched; any other value leaves the loading placeholder
			// in place.
			if (URLUtil.isNetworkUrl(face_url)) {
				btm.loadBitmap(face_url, iv_userface);
			}
		}
		// Kept so a failed save can put the earlier avatar back.
		oldBt = iv_userface.getDrawingCache();
		// The marker is 5 characters, so length above 12 means at least 8 characters before it:
		// "12345678((q))" (13) shows the button, "1234567((q))" (12) does not.
		if (pasd.endsWith("((q))") && pasd.length() > 12) {
			activeBtn.setVisibility(View.VISIBLE);
			preViewState = View.VISIBLE;
		}
	}

	/**
	 * 加载账号信息
	 */
	private void loadAccountInfo() {

		new Thread() {
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("account", AppContext.getUserAccount());
				paramters.put("type", Enum_UserType.commonUser.toString());
				try {
					// The response is a single JSON object; it is wrapped in brackets below
					// because parseAccount reads an array.
					String result = NetTool.doPost(UrlConfig.ACCOUNT_SINGLE_DETAIL, paramters);
					// pasd is set on this worker thread before INIT_DATA is sent, so initData and
					// the button handlers can read it.
					pasd = getPasd(result);
					List<Account> users = Account.parseAccount("[" + result + "]");
					// Only a non-empty list posts INIT_DATA; a JSONException maps to DATA_ERROR
					// and any other exception to NET_ERROR.
					if (users != null && users.size() > 0) {
						Message msg = handler.obtainMessage();
						msg.obj = users.get(0);
						msg.what = INIT_DATA;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DATA_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * 更新账号信息
	 * 
	 * @param name
	 * @param info
	 * @param icon
	 */
	private void updateAccountInfo(final String name, final String info, final String icon) {
		new Thread() {
			public void run() {
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("account", AppContext.getUserAccount());
				paramters.put("nick_name", name);
				paramters.put("reg_info", info);
				Map<String, File> filesMap = new HashMap<String, File>();
				// The cropped file is uploaded under its own file name, the text after the last
				// "/" in picPath.
				if (picPath != null && !"".equals(picPath)) {
					String newName = picPath.substring(picPath.lastIndexOf("/") + 1);
					filesMap.put(newName, new File(picPath));
				}
				try {
					String result = NetTool.uploadFile2(UrlConfig.MODIFY_ACCOUNT, paramters, filesMap);
					// Success is judged by the reply merely containing "true", not by parsing it.
					if (result.contains("true")) {
						handler.sendEmptyMessage(MODIFY_SUCCESS);
					} else {
						handler.sendEmptyMessage(MODIFY_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * 激活账号
	 * 
	 * @param account
	 * @param pasd
	 */
	private void active(final String account, final String pasd) {
		// The parameters are built on the calling thread and only read by the worker.
		final Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("account", account);
		paramters.put("password", pasd);
		new Thread() {
			public void run() {
				try {
					String result = NetTool.doPost(UrlConfig.ACCOUNT_ACTIVE, paramters);
					// As with saving, any reply containing "true" counts as a successful
					// activation.
					if (result.contains("true")) {
						handler.sendEmptyMessage(ACTIVE_SUCC);
					} else {
						handler.sendEmptyMessage(ACTIVE_FAILE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * 切换编辑状态按钮文字
	 * */
	private boolean switchText() {
		// Flips the label and returns whether it was "编辑" before the flip.
		boolean isEdit = editBtn.getText().toString().equals(BTN_TEXT_EDIT);
		editBtn.setText(isEdit ? BTN_TEXT_DONE : BTN_TEXT_EDIT);
		return isEdit;
	}

	/**
	 * Visibility the activate button returns to after editing; set to VISIBLE only by initData for
	 * quick-login accounts.
	 */
	private int preViewState = View.GONE;

	/**
	 * Does nothing when the button was never shown.
	 */
	private void switchActiveBtn() {
		if (preViewState == View.VISIBLE) {
			activeBtn.setVisibility(View.GONE);
		}
	}

	private BitmapManager btm;

	/**
	 * Set after a successful crop and cleared on MODIFY_SUCCESS; lets the save branch send an
	 * avatar-only change.
	 */
	private boolean picChange;
	private Bitmap oldBt;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		// Gallery and camera results both give a URI that is passed to the crop step below.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			uri = data.getData();
		}

		if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK && null != data) {
			uri = data.getData();
		}

		if (requestCode == RESULT_CROP && resultCode == RESULT_OK && null != data) {
			// The crop activity returns the bitmap in the "data" extra because return-data is
			// requested.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			iv_userface.setImageBitmap(bitmap);
			picPath = ImageUtils.saveImageSDCard(bitmap, AppContext.SDCARD_PATH + "/portal");
			System.out.println("path---->" + picPath);
			// A path without "/" is treated as a failed save: picPath is cleared and picChange
			// stays unchanged.
			if (!picPath.contains("/")) {
				picPath = "";
				UIHelper.ToastMessage(this, "图片裁剪失败，请重新裁剪");
				return;
			}
			picChange = true;
		}

		if (uri != null) {
			// Asks for a square crop scaled to 132 by 132 pixels, returned in the result Intent.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 132);
			intent.putExtra("outputY", 132);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, RESULT_CROP);
		}
	}

	/**
	 * 获得注册账号时系统分配的密码
	 * 
	 * @param jsonStr
	 * @return
	 */
	private String getPasd(String jsonStr) {
		// Returns an empty string when the JSON cannot be parsed or PASSWORD is absent or null.
		String pasd = "";
		try {
			JSONObject object = new JSONObject(jsonStr);
			if (!object.isNull("PASSWORD")) {
				pasd = object.getString("PASSWORD");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pasd;
	}

	/**
	 * Runs on the main thread; every network thread reports here by message code.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case INIT_DATA:
				Account user = (Account) msg.obj;
				if (user != null){
					// The server may send the text "null" as the intro; it becomes an empty string
					// so initData can show the quick-login hint.
					if(user.getInfo().equals("null")){
						user.setInfo("");
					}
					initData(user);
				}
				break;
			case NET_ERROR:
				UIHelper.ToastMessage(AccountInfoAct.this, "网络连接异常");
				break;
			case DATA_ERROR:
				UIHelper.ToastMessage(AccountInfoAct.this, "数据异常");
				break;
			// The TextViews take their new values from the edit fields only once the server
			// confirms the save.
			case MODIFY_SUCCESS:
				UIHelper.ToastMessage(AccountInfoAct.this, "修改成功");
				String newNickName = nickNameEt.getText().toString();
				String newInfo = infoEt.getText().toString();
				tv_username.setText(newNickName);
				tv_userinfo.setText(newInfo);
				oldBt = iv_userface.getDrawingCache();
				picPath = "";
				picChange = false;
				activeBtn.setVisibility(preViewState);
				break;
			// The TextViews still hold the old text; only the avatar needs to be put back, from
			// oldBt.
			case MODIFY_FAILED:
				UIHelper.ToastMessage(AccountInfoAct.this, "修改失败");
				iv_userface.setImageBitmap(oldBt);
				activeBtn.setVisibility(preViewState);
				break;
			// Shows the account and the stripped password in a dialog and hides the button for
			// good.
			case ACTIVE_SUCC:
				activing = false;
				dialog.setDialogTitle("激活成功,请记住以下密码和账号,也可以通过下面的账号登录");
				dialog.init("账号:" + AppContext.getUserAccount(), "密码:"
						+ pasd.replace("((q))", ""));
				dialog.show();
				activeBtn.setVisibility(View.GONE);
				break;
			case ACTIVE_FAILE:
				activing = false;
				UIHelper.ToastMessage(AccountInfoAct.this, "激活失败！");
				break;
			}
		}
	};
}
