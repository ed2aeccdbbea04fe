/*
 * Shows one announcement passed as the extra "public_msg": its title, poster and date, description
 * and, when it has a picture URL, the picture.
 */
package droid.app.hp.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.bean.PublicMsg;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;

/**
 * 一条公告("public_msg")：标题、发布者和时间、图片、内容
 */
public class AnnouncementShowAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_announcement_show);
		PublicMsg msg = (PublicMsg) getIntent().getSerializableExtra("public_msg");
		((TextView) findViewById(R.id.tv_announcement_title)).setText(msg.getTitle());
		((TextView) findViewById(R.id.tv_announcement_time)).setText(msg.getAccount() + "  " + msg.getDate());
		((TextView) findViewById(R.id.tv_announcement_content)).setText(msg.getDescription());
		// A picture path that does not start with "http" is treated as relative and prefixed with
		// UrlConfig.baseUrl. An empty path leaves the image view unchanged.
		if (!StringUtils.isEmpty(msg.getPicUrl()))
			new BitmapManager().loadBitmap(msg.getPicUrl().startsWith("http") ? msg.getPicUrl() : UrlConfig.baseUrl + msg.getPicUrl(),
					(ImageView) findViewById(R.id.iv_announcement_pic));
	}
}
