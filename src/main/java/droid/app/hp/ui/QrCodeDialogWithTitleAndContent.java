/*
 * Wrap-content dialog that shows a QR code together with a title and a content text. Constructors
 * store one image source (resource id, image URL or bitmap) plus optional texts; onCreate sizes
 * the window to its content, lets an outside touch cancel it and calls initUI, which fills both
 * texts and then chooses the image in the order id, URL, bitmap.
 */
package droid.app.hp.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.common.cache.img.HttpImageManager;

public class QrCodeDialogWithTitleAndContent extends Dialog {
	private String TAG = this.getClass().getName();
	private ImageView iv_qrcode = null;
	private int mQrcodeId = -1;
	private String mUrl = null;
	private Bitmap mBitmap = null;
	private Context mContext;
	private TextView title;
	private TextView content;
	private String mTitle;
	private String mContent;

	public QrCodeDialogWithTitleAndContent(Context context, int qrcodeId) {
		// Delegates with empty title and content, so both text views are shown blank.
		this(context, qrcodeId, "", "");

	}

	public QrCodeDialogWithTitleAndContent(Context context, int theme,
			int qrcodeId) {
		// The theme-taking constructors leave mTitle and mContent unset, so initUI passes null to
		// setText for them.
		super(context, theme);
		mContext = context;
		mQrcodeId = qrcodeId;
	}

	public QrCodeDialogWithTitleAndContent(Context context, int theme,
			String qrImgUrl) {
		super(context, theme);
		mContext = context;
		mUrl = qrImgUrl;
	}

	/**
	 * Uses the CustomDialog style; unlike the theme constructors it also records the two texts.
	 */
	public QrCodeDialogWithTitleAndContent(Context context, int qrcodeId,
			String title, String content) {
		super(context, R.style.CustomDialog);
		mContext = context;
		mQrcodeId = qrcodeId;
		mTitle = title;
		mContent = content;
	}

	public QrCodeDialogWithTitleAndContent(Context context, Bitmap bitmap,
			String title, String content) {
		super(context, R.style.CustomDialog);
		mContext = context;
		mBitmap = bitmap;
		mTitle = title;
		mContent = content;

	}

	public QrCodeDialogWithTitleAndContent(Context context, Bitmap bitmap) {
		this(context, bitmap, "", "");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_dialog_with_title_and_content);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Tapping outside the window cancels the dialog, in addition to the back key handled in
		// onKeyDown.
		this.setCanceledOnTouchOutside(true);
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText(mTitle);
		content = (TextView) findViewById(R.id.content);
		content.setText(mContent);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		if (mQrcodeId != -1) {
			iv_qrcode.setBackgroundResource(mQrcodeId);
		} else if (mUrl != null) {
			Uri uri = null;
			try {
				// Spaces become %20 so the string parses as a Uri; a thrown exception leaves uri
				// null and skips the network load.
				uri = Uri.parse(mUrl.replace(" ", "%20"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (uri != null) {
				HttpImageManager mHttpImageManager = ((AppContext) mContext
						.getApplicationContext()).getHttpImageManager();
				Bitmap bitmap = mHttpImageManager
						.loadImage(new HttpImageManager.LoadRequest(uri, iv_qrcode));
				// A bitmap returned immediately by the manager is drawn as the view background;
				// otherwise nothing is set here.
				if (bitmap != null) {
					iv_qrcode.setBackgroundDrawable(new BitmapDrawable(mContext
							.getResources(), bitmap));
				}
			}
		} else if (mBitmap != null) {
			iv_qrcode.setImageDrawable(new BitmapDrawable(mContext
					.getResources(), mBitmap));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the dialog, then the key still goes to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

}
