/*
 * Shows one product from the A-face gallery: it reads a serialized Product from the "product"
 * extra, puts its name in the header, loads its image through BitmapManager, and closes on the
 * back button.
 */
package droid.app.hp.home.abface;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.ui.BaseActivity;

/**
 * A面轮播中一项的大图：标题为产品名，图为其图片(extra "product")
 */
public class GalleryItemDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gallery_item_detail);
		// The "product" extra is required; without it, product is null and the next line throws.
		Product product = (Product) getIntent().getSerializableExtra("product");
		((TextView) findViewById(R.id.tv_header_title)).setText(product.getName());
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = product.getImagePath();
		// A path not starting with "http" is joined to UrlConfig.baseUrl, so "img/a.png" becomes
		// baseUrl + "img/a.png".
		new BitmapManager().loadBitmap(url.startsWith("http") ? url : UrlConfig.baseUrl + url, (ImageView) findViewById(R.id.iv));
	}
}
