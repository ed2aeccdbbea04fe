/*
 * Full-screen dialog that shows a QR code from one of three sources: a drawable resource id, an
 * image URL fetched through the application's HttpImageManager, or a ready bitmap. Each
 * constructor stores exactly one source, and onCreate sets up a transparent, centered window
 * before initUI picks the source to display.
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

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.common.cache.img.HttpImageManager;

public class QrCodeDialog extends Dialog {
	private String TAG = this.getClass().getName();
	private ImageView iv_qrcode = null;
	/**
	 * -1 marks that no resource id was given; initUI checks the id first, then the URL, then the
	 * bitmap.
	 */
	private int mQrcodeId = -1;
	private String mUrl = null;
	private Bitmap mBitmap = null;
	private Context mContext;

	public QrCodeDialog(Context context, int qrcodeId) {
		super(context, R.style.CustomDialog);
		mContext = context;
		mQrcodeId = qrcodeId;
	}

	public QrCodeDialog(Context context, int theme, int qrcodeId) {
		super(context, theme);
		mContext = context;
		mQrcodeId = qrcodeId;
	}

	public QrCodeDialog(Context context, int theme, String qrImgUrl) {
		super(context, theme);
		mContext = context;
		mUrl = qrImgUrl;
	}

	public QrCodeDialog(Context context, Bitmap bitmap) {
		super(context, R.style.CustomDialog);
		mContext = context;
		mBitmap = bitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Color 0 is fully transparent ARGB, so the window draws no frame of its own around the
		// layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		initUI();
	}

	private void initUI() {
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		if (mQrcodeId != -1) {
			iv_qrcode.setBackgroundResource(mQrcodeId);
		} else if (mUrl != null) {
			Uri uri = null;
			try {
				// Spaces are escaped as %20 before parsing so a URL containing spaces still forms
				// a Uri; a parse failure leaves uri null and nothing is shown.
				uri = Uri.parse(mUrl.replace(" ", "%20"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (uri != null) {
				HttpImageManager mHttpImageManager = ((AppContext) mContext
						.getApplicationContext()).getHttpImageManager();
				Bitmap bitmap = mHttpImageManager
						.loadImage(new HttpImageManager.LoadRequest(uri, iv_qrcode));
				// Only a bitmap returned right away is applied here; a null result leaves the view
				// without an image at this point.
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
		// Back dismisses the dialog, and the event is still passed on to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

}
