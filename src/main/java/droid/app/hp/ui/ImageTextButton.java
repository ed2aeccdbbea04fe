/*
 * A compound view that inflates a layout holding an image and a single-line label into itself, and
 * offers setters for the image, its background and size limits, and the label's text and color.
 */
package droid.app.hp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.app.hp.R;

public class ImageTextButton extends LinearLayout {
	private Context context;
	// 图片控件
	private ImageView button = null;
	// 文本控件
	private TextView text = null;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with attachToRoot true, so the children join this layout and findViewById on
		// this finds them.
		LayoutInflater.from(context).inflate(R.layout.tab_imagetextbutton,
				this, true);
		button = (ImageView) findViewById(R.id.button);
		text = (TextView) findViewById(R.id.btnText);
		text.setSingleLine(true);
	}

	public ImageTextButton(Context context) {
		// Delegates with null attributes, so the layout is inflated the same way as when created
		// from XML.
		this(context, null);
		this.context = context;
	}

	// 设置图片和文字，文字为白色
	public void setImageResource(int image_id, String title) {
		button.setImageResource(image_id);
		text.setText(title);
		text.setTextColor(getResources().getColor(android.R.color.white));
	}

	// 设置图片背景和文字颜色
	public void setImageResource(int image_id, int color) {
		// Unlike the other overload, this sets the image view's background rather than its source
		// and leaves the text unchanged.
		button.setBackgroundResource(image_id);
		text.setTextColor(color);
	}

	// 设置图片和文字颜色
	public void setImageBitmap(Bitmap bitmap, int color) {
		if (button != null) {
			button.setImageBitmap(bitmap);
		}
		text.setTextColor(color);
	}

	// 设置按钮的背景和最小尺寸
	public void setBackgroundDrawable(Drawable drawable, int Width, int Hdight) {
		if (button != null) {
			button.setBackgroundDrawable(drawable);
			button.setMinimumHeight(Hdight);
			button.setMinimumWidth(Width);
		}
	}

	// 设置按钮的显示数据
	public void setText(String title) {
		if (text != null) {
			text.setText(title);
		}
	}

	public void setText(int ResID) {
		if (text != null) {
			text.setText(ResID);
		}
	}

	public void setWidth(int width) {
		// Limits only the image view's maximum size, not this layout's.
		button.setMaxWidth(width);
	}

	public void setHeight(int height) {
		button.setMaxHeight(height);
	}
}
