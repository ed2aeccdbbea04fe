/*
 * Runs a camera barcode scanner that decodes through CaptureActivityHandler and reacts in
 * handleDecode with a beep or vibration, the decoded text on screen, and then one of two actions.
 * In scanner-only mode ("just_scaner") the text's last path segment is decrypted and passed to
 * UIHelper.loadAccountInfo. Otherwise the focused "scan" menu item of the current AppAccount
 * becomes a JSON condition and is posted with the text to that item's URL on a worker thread, and
 * dataHandler shows the reply on the main thread. The camera opens from onResume if a surface
 * already exists, otherwise from surfaceCreated, and onPause stops decoding before closing the
 * driver. A popup lets the user switch to another AppAccount from the "barcodes" extra, which
 * rebuilds the bottom menu.
 */
package droid.app.hp.ui;

import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.adapter.CustomMenuGridAdapter;
import droid.app.hp.adapter.MapAroundAppAdapter;
import droid.app.hp.attention.SimpleConditionToJsonString;
import droid.app.hp.bean.Account;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.bean.CustomMenu;
import droid.app.hp.bean.ResponseMsg;
import droid.app.hp.common.DesUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.net.RequestNetMethods;
import droid.app.hp.zxing.camera.CameraManager;
import droid.app.hp.zxing.decoding.CaptureActivityHandler;
import droid.app.hp.zxing.decoding.InactivityTimer;
import droid.app.hp.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

/**
 * 
 * 类名：CaptureActivity
 * 类别：zxing
 * 功能：实现条形码扫描和解码
 *
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
	/**
	 * Passed to MediaPlayer.setVolume for both channels, so the beep plays at 10% of the music
	 * stream volume.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	
	String contentText;
	/**
	 * Set only after the camera opens successfully, rebuilt after each menu-mode decode, and set
	 * to null in onPause.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set and cleared by the surface callbacks, so onResume knows whether it can open the camera
	 * at once.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	/**
	 * onResume resets this to null before any handler is built, so handlers receive null rather
	 * than "GBK".
	 */
	private String characterSet = "GBK";
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * When true, the bottom menu and the app picker are hidden, and decoded text is treated as an
	 * account link.
	 */
	private boolean justScaner = false;
	
	private LinearLayout menuGv;
	private CustomMenuGridAdapter adapter;
	private AppAccount account;
	private int screenWidth;
	
	private PopupWindow barcodesPw;
	private ImageView barcodeAppIv;
	private MapAroundAppAdapter barcodeAppsAdapter;
	
	private TextView txtResult;
	/**
	 * Entries for the popup list; choosing one replaces account.
	 */
	private ArrayList<AppAccount> barcodes;
	
	private ProgressDialog dialog;
	
	/**
	 * These four codes are compared only inside dataHandler.
	 */
	private final int DATA_ERROR = 5;
	private final int NET_ERROR = 6;
	private final int INIT_BARCODE_MSG = 7;
	private final int ACCOUNT_INFO = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiaoma2);
		DisplayMetrics dm = new DisplayMetrics();    // 获取当前屏幕宽度  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        barcodes = (ArrayList<AppAccount>) getIntent().getSerializableExtra("barcodes");
        account = (AppAccount) getIntent().getSerializableExtra("account");
        justScaner = getIntent().getBooleanExtra("just_scaner", false);
        // Must be set before initBottomGridView, which divides this width among the menu items.
        screenWidth = dm.widthPixels;
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		txtResult = (TextView) findViewById(R.id.txtResult);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("信息加载中...");
		initBottomGridView(account);
		initBarcodePopuWindow();
	}
	
	/**
	 * 加载底层功能栏
	 * @param account
	 */
	private void initBottomGridView(AppAccount account) {
		menuGv = (LinearLayout) findViewById(R.id.act_barcode_grid);
		// With no account, or in scanner-only mode, the menu bar is removed from the layout
		// entirely.
		if (account != null && !justScaner) {
			// Cleared first so that picking another account from the popup replaces the items
			// rather than appending to them.
			menuGv.removeAllViews();
			if(account.getMapCustomMenus().get("scan").size() != 0) {
				int itemWidth = 0;
				// At most four items each take a quarter of the width, so 3 items on a 1080 px
				// screen get 270 px each. With 6 items each gets 1080 / 6 = 180 px.
				if (account.getMapCustomMenus().get("scan").size() <= 4) {
					itemWidth = screenWidth / 4;
				} else {
					itemWidth = screenWidth / account.getMapCustomMenus().get("scan").size();
				}
				adapter = new CustomMenuGridAdapter(this, account.getMapCustomMenus().get("scan"), itemWidth);
				// Item views are taken straight from the adapter, with no recycled view, and added
				// to a plain LinearLayout.
				for(int i = 0; i < adapter.getCount(); i++) {
					menuGv.addView(adapter.getView(i, null, null));
				}
				// Item 0 starts focused, so handleDecode always has a current index to read.
				adapter.setFocus(0);
			}
		} else {
			menuGv.setVisibility(View.GONE);
		}
	}
	
	private void initBarcodePopuWindow() {
		barcodeAppIv = (ImageView) findViewById(R.id.iv_barcode_app);
		// In scanner-only mode barcodesPw stays null, and the click guard below relies on that.
		if (justScaner) {
			barcodeAppIv.setVisibility(View.GONE);
		} else {
			barcodeAppIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(barcodesPw != null) {
						if(barcodesPw.isShowing()) {
							barcodesPw.dismiss();
						} else {
							barcodesPw.showAsDropDown(barcodeAppIv);
						}
					}
				}
			});
			View popuView = LayoutInflater.from(this).inflate(R.layout.map_around_app_popu, null);
			ListView lv = (ListView) popuView.findViewById(R.id.lv_map_around_popu);
			barcodeAppsAdapter = new MapAroundAppAdapter(this, barcodes);
			lv.setAdapter(barcodeAppsAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					barcodesPw.dismiss();
					// Updates the icon first, then swaps the account and rebuilds the menu, so the
					// next decode uses the new account's "scan" items.
					barcodeAppsAdapter.getAppIconBitmap(barcodeAppIv, position);
					account = (AppAccount) barcodes.get(position);
					initBottomGridView(account);
				}
			});
			barcodesPw = new PopupWindow(popuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A background drawable together with setFocusable(true) lets the popup close on an
			// outside touch or the back key.
			barcodesPw.setBackgroundDrawable(new ColorDrawable(0x00000000));
			barcodesPw.setFocusable(true);
			barcodesPw.update();
		}
	}
	
	/**
	 * 发送信息
	 * @param account
	 * @param myAccount
	 * @param condition
	 * @param content
	 * @param url
	 */
	private void loadData(final String account, final String myAccount, final String condition, final String content, final String url) {
		// Shown on the main thread; dataHandler dismisses it for every result code.
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// JSONException is caught before the general Exception, so parse failures
					// report DATA_ERROR and every other failure reports NET_ERROR.
					List<ResponseMsg> rMsgs = RequestNetMethods.getBarcodeMsg(account, myAccount, condition, content, url);
					Message msg = dataHandler.obtainMessage();
					msg.obj = rMsgs;
					msg.what = INIT_BARCODE_MSG;
					dataHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					dataHandler.sendEmptyMessage(DATA_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					dataHandler.sendEmptyMessage(NET_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs where UI calls are allowed.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
				case DATA_ERROR:
					UIHelper.ToastMessage(
							CaptureActivity.this, "数据异常");
					break;
				case NET_ERROR:
					UIHelper.ToastMessage(
							CaptureActivity.this, "网络连接异常");
					break;
				case INIT_BARCODE_MSG:
					@SuppressWarnings("unchecked")
					List<ResponseMsg> rMsgs = (List<ResponseMsg>) msg.obj;
					// Only the first reply is shown; a null or empty list shows nothing.
					if(rMsgs != null && rMsgs.size() != 0) {
						ResponseMsg rMsg = rMsgs.get(0);
						UIHelper.showRespMsg(CaptureActivity.this, rMsg);
					}
					break;
				case ACCOUNT_INFO:
					Account user = (Account) msg.obj;
					UIHelper.showContactDetailAct(CaptureActivity.this, user);
					break;
			}
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		// After a pause the surface can still exist, and then no surfaceCreated call will come, so
		// the camera opens directly.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers are needed for camera preview on older platform versions; newer ones
			// ignore the setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes both turn the beep off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Runs after playBeep is decided and builds the player only once across resumes.
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Decoding stops before the camera driver closes, so no decode runs against a closed
		// camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.closeLight();
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	SurfaceHolder surfaceHolder;
	/**
	 * 打开相机
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera can't be opened (an IOException or a RuntimeException), no handler is
		// created and no decoding happens until the next attempt.
		try {
			CameraManager.get().openDriver(surfaceHolder);
			CameraManager.closeLight();
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		
		// A handler that survives from earlier is kept instead of being replaced.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second open if the callback fires again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the camera itself is closed in onPause.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		playBeepSoundAndVibrate();
		txtResult.setText(result.getText());
		if (justScaner) {
			// If decryption fails, decryptStr passes an empty string.
			UIHelper.loadAccountInfo(this, decryptStr(result.getText()));
		} else {
			// Relies on initBottomGridView having built adapter for the same account.
			CustomMenu sm = account.getMapCustomMenus().get("scan").get(adapter.getCurrentIndex());
			Map<String, String> map = new HashMap<String, String>();
			// The condition is one name-to-key pair, turned into JSON for the request.
			map.put(sm.getName(), sm.getKey());
			String json = SimpleConditionToJsonString.MapToJson(map);
			System.out.println("barcode josn------>" + json);
			// Sends the scanned account, the signed-in user, the JSON condition, the raw decoded
			// text and the menu item's URL.
			loadData(account.getAccount(), AppContext.getUserAccount(), json, result.getText(), sm.getUrl());
			// the next scan gets a new decode thread: end the old one first
			handler.quitSynchronously();
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// While this activity is showing, the volume keys control the music stream used by the
			// beep.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play, so the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
	
	private String decryptStr(String str) {
		// Returned unchanged if substring or decrypt throws. With no "/" the whole string is used,
		// since lastIndexOf gives -1 and substring(0); "a/b/XYZ" yields "XYZ".
		String deStr = "";
		try {
			DesUtils des = new DesUtils();
			// the cipher follows the code link's last slash (…/mp/r/<cipher>)
			deStr = des.decrypt(str.substring(str.lastIndexOf("/") + 1));  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deStr;
	}
	
}
