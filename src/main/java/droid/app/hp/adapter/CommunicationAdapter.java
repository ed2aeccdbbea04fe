/*
 * Turns a list of chat messages into list rows, choosing the row layout by message type and
 * direction. getView first builds the row frame. Article messages ("news") get a card of one or
 * more articles, direction 1 gets the right-hand bubble and direction 2 the left-hand one. It then
 * fills the bubble's content layout by type, adding a text, picture or location view. Network
 * pictures load through a BitmapManager seeded with the loading drawable, which is also the
 * fallback image. Taps on articles and locations open a web view through UIHelper.
 */
package droid.app.hp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import droid.app.hp.R;
import droid.app.hp.bean.AbstractMsg;
import droid.app.hp.bean.Article;
import droid.app.hp.bean.Location;
import droid.app.hp.bean.LocationMsg;
import droid.app.hp.bean.PicMsg;
import droid.app.hp.bean.PicTextMsg;
import droid.app.hp.bean.TextMsg;
import droid.app.hp.common.BitmapManager;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.db.DatabaseHelper;

import java.util.List;

public class CommunicationAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Stored as passed to the constructor; getCount and getView read it directly, so any position
	 * past its size throws.
	 */
	private List<AbstractMsg> mItemList;

	private LayoutInflater mListContainer;

	/**
	 * The loading drawable is decoded once in the constructor and handed to this loader as its
	 * default bitmap for every row.
	 */
	private BitmapManager bmpManager;

	/**
	 * Stays null until getDataBaseHelper first asks for it.
	 */
	private DatabaseHelper databaseHelper = null;

	public CommunicationAdapter(Context context, List<AbstractMsg> data) {
		mContext = context;
		mListContainer = LayoutInflater.from(context);
		mItemList = data;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading));
	}

	public int getCount() {
		return mItemList.size();
	}

	public Object getItem(int Position) {
		return mItemList.get(Position);
	}

	public long getItemId(int position) {
		// The row id is simply the position, so ids shift when the list is reordered.
		return position;
	}

	/**
	 * Inflates a fresh layout on every call instead of reusing convertView, so no state carries
	 * over from a previously shown row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AbstractMsg msg = mItemList.get(position);
		ViewHolder viewHolder = new ViewHolder();

		Log.d(getClass().getName(), "" + "msg.type()" + msg.type());
		Log.d(getClass().getName(), "" + "msg.direction()" + msg.direction());

		// news开头标示图文消息
		if ("news".equals(msg.type())) {
			convertView = mListContainer.inflate(
					R.layout.layout_chatting_item_msg_news_root, null);
			ViewGroup main = (ViewGroup) convertView.findViewById(R.id.main);

			// The content must be a PicTextMsg here. With zero articles a blank View is returned
			// at once, skipping the send-time and holder code further down.
			PicTextMsg ptMsg = (PicTextMsg) msg.getContent();
			final int countArticle = ptMsg.getArticles().size();
			if (countArticle < 1) {
				return new View(mContext);
			}
			// 如果只有一个文章
			if (countArticle == 1) {
				final Article article = (Article) ptMsg.getArticles().get(0);
				// Inflating with main as root attaches the layout inside main and returns main
				// itself, so the lookups and the click listener below act on main.
				View viewItem = mListContainer.inflate(
						R.layout.layout_chatting_item_msg_news_single, main);
				ImageView iv_img = (ImageView) viewItem
						.findViewById(R.id.iv_article_pic);

				String img_url = article.getPicUrl();
				// An empty value or anything that is not an http or https URL shows the loading
				// image instead of starting a fetch.
				if (StringUtils.isEmpty(img_url)
						|| !URLUtil.isNetworkUrl(img_url)) {
					iv_img.setImageResource(R.drawable.loading);

				} else {
					bmpManager.loadBitmap(img_url, iv_img);
				}

				TextView tv_title = (TextView) viewItem
						.findViewById(R.id.tv_article_title);
				tv_title.setText(article.getTitle());

				TextView tv_content = (TextView) viewItem
						.findViewById(R.id.tv_article_content);
				tv_content.setText(article.getDescription());

				viewItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String url = article.getUrl();

						UIHelper.showWebView(mContext, "URL",
								article.getTitle(), url);
					}
				});

			} else {// 多个文章

				// Because inflate with a root returns that root, this cast holds only if main is a
				// LinearLayout.
				LinearLayout layout = (LinearLayout) mListContainer.inflate(
						R.layout.layout_msg_articles_layout, main);
				layout.setOrientation(LinearLayout.VERTICAL);
				// The first article gets its own item layout with a picture and a title, and a tap
				// on it opens that article's URL.
				View firstView = mListContainer.inflate(
						R.layout.layout_articles_item_first, null);

				final Article articleFirst = (Article) ptMsg.getArticles().get(
						0);
				firstView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UIHelper.showWebView(mContext, "URL",
								articleFirst.getTitle(), articleFirst.getUrl());

					}
				});
				ImageView iv = (ImageView) firstView
						.findViewById(R.id.iv_article_first_pic);
				String img_url = articleFirst.getPicUrl();
				if (StringUtils.isEmpty(img_url)
						|| !URLUtil.isNetworkUrl(img_url)) {
					iv.setImageResource(R.drawable.loading);
				} else {
					bmpManager.loadBitmap(img_url, iv);
				}
				TextView tv = (TextView) firstView
						.findViewById(R.id.tv_article_first_title);
				tv.setText(articleFirst.getTitle());

				Log.d("=====", "" + countArticle);
				// Walks every article from index 0, skipping null entries. Each one becomes a
				// full-width common row appended to the vertical layout.
				for (int i = 0; i < countArticle; i++) {
					final Article article = (Article) ptMsg.getArticles().get(
							i);
					if (article == null) {
						continue;
					}
					View view = mListContainer.inflate(
							R.layout.layout_articles_item_common, null);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							UIHelper.showWebView(mContext, "URL",
									article.getTitle(), article.getUrl());

						}
					});

					ImageView pic = (ImageView) view
							.findViewById(R.id.iv_article_pic);
					String pic_url = article.getPicUrl();
					Log.d(getClass().getName(), "pic_url=" + pic_url);
					if (StringUtils.isEmpty(pic_url)
							|| !URLUtil.isNetworkUrl(pic_url)) {
						pic.setImageResource(R.drawable.loading);
					} else {
						bmpManager.loadBitmap(pic_url, pic);
					}
					TextView title = (TextView) view
							.findViewById(R.id.tv_article_title);
					title.setText(article.getTitle());
					TextView content = (TextView) view
							.findViewById(R.id.tv_article_content);
					// Shows at most the first 20 characters of the description: a 50-character
					// text gives its first 20 characters, while a 12-character text is shown
					// whole.
					content.setText(article
							.getDescription()
							.substring(
									0,
									article.getDescription().length() > 20 ? 20
											: article.getDescription().length()));
					layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

			}

		} else {
			// Direction 1 uses the right-hand layout. Its send-state icon is made visible only
			// when the header state is 3, and tapping the icon does nothing.
			if (1 == msg.direction()) {
				convertView = mListContainer.inflate(
						R.layout.chatting_item_msg_text_right, null);
				viewHolder.isComMsg = false;
				ImageView iv_msg_state = (ImageView) convertView
						.findViewById(R.id.iv_msg_sendstate);
				if (msg.getMsgHeader().getState() == 3) {
					iv_msg_state.setVisibility(View.VISIBLE);
				}

				iv_msg_state.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

			} else if (2 == msg.direction()) {
				convertView = mListContainer.inflate(
						R.layout.chatting_item_msg_text_left, null);
				viewHolder.isComMsg = true;
			}

		}
		// These lookups run on whatever layout the branches above inflated. The holder is stored
		// as the tag but is not read back here, since each row is inflated fresh.
		viewHolder.tvSendTime = (TextView) convertView
				.findViewById(R.id.tv_sendtime);
		viewHolder.tvUserName = (TextView) convertView
				.findViewById(R.id.tv_username);
		viewHolder.layoutContent = (LinearLayout) convertView
				.findViewById(R.id.tv_chatcontent);
		convertView.setTag(viewHolder);

		viewHolder.tvSendTime.setText(msg.getMsgHeader().getCreateTime());
		if ("text".equals(msg.type())) {
			// Direction 2 gets the left bubble background; any other direction gets the right one.
			viewHolder.layoutContent
					.setBackgroundResource(2 == msg
							.direction() ? R.drawable.left : R.drawable.right);
			TextMsg tMsg = (TextMsg) msg.getContent();
			// The text view is built in code, and Linkify turns web URLs, e-mail addresses and
			// phone numbers in it into tappable links.
			TextView tvContent = new TextView(mContext);
			tvContent.setText(tMsg.getContent());
			Linkify.addLinks(tvContent, Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			viewHolder.layoutContent.addView(tvContent,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if ("image".equals(msg.type())) {
			viewHolder.layoutContent
					.setBackgroundResource(2 == msg
							.direction() ? R.drawable.left : R.drawable.right);
			PicMsg picMsg = (PicMsg) msg.getContent();
			ImageView picContent = new ImageView(mContext);
			// Incoming pictures (direction 2) are treated as URLs. For any other direction the pic
			// value is decoded as a local file path.
			if (2 == msg.direction()) {
				String img_url = picMsg.getPic();

				if (StringUtils.isEmpty(img_url)
						|| !URLUtil.isNetworkUrl(img_url)) {
					picContent.setImageResource(R.drawable.loading);
				} else {
					bmpManager.loadBitmap(img_url, picContent);
				}
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the image bounds, so outHeight is known without
				// loading any pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picMsg.getPic(), options);
				options.inJustDecodeBounds = false;
				// The sample size is the height divided by 200, truncated. A 950-pixel-high image
				// gives 4, decoding at roughly a quarter of its width and height. Anything under
				// 200 gives 0, which is raised to 1, meaning full size.
				int be = (int) (options.outHeight / (float) 200);
				if (be <= 0)
					be = 1;
				options.inSampleSize = be;
				Bitmap bitmap = BitmapFactory.decodeFile(picMsg.getPic(),
						options);
				picContent.setImageBitmap(bitmap);
			}
			viewHolder.layoutContent.addView(picContent,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if ("location".equals(msg.type())) {
			viewHolder.layoutContent
					.setBackgroundResource(2 == msg
							.direction() ? R.drawable.left : R.drawable.right);
			LocationMsg locMsg = (LocationMsg) msg.getContent();
			ImageView picMap = new ImageView(mContext);
			// A fixed icon stands in for the map at 160 by 160 pixels, with the address text
			// beneath it at the same width.
			picMap.setImageResource(R.drawable.img_gv_icon);
			viewHolder.layoutContent.addView(picMap,
					new ViewGroup.LayoutParams(160, 160));
			TextView textAddr = new TextView(mContext);
			textAddr.setBackgroundResource(R.drawable.hand_trans);
			textAddr.setText(locMsg.getLoc().getAddrStr());
			viewHolder.layoutContent.addView(textAddr,
					new ViewGroup.LayoutParams(160,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// The Location is kept as the tag so the click listener reads it back from the clicked
			// view.
			viewHolder.layoutContent.setTag(locMsg.getLoc());
			viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Location loc = (Location) v.getTag();
					// Builds a map-marker page URL from the latitude, longitude and address
					// string, then opens it in the web view with the address as title.
					String url = "http://api.map.baidu.com/marker?location="
							+ loc.getLatitude() + "," + loc.getLongitude()
							+ "&title=我的位置&content=" + loc.getAddrStr()
							+ "&output=html&src=zsmh";

					Log.d("url", url);
					UIHelper.showWebView(
							mContext, "URL", loc.getAddrStr(), url);

				}
			});

		}

		return convertView;
	}

	/**
	 * Fetches the helper through ORMLite's OpenHelperManager on the first call and returns the
	 * cached one after that.
	 */
	public DatabaseHelper getDataBaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = (DatabaseHelper) OpenHelperManager.getHelper(
					mContext, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * Holds the looked-up views of one row. isComMsg is set to true for direction 2 and false for
	 * direction 1.
	 */
	class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public LinearLayout layoutContent;
		public boolean isComMsg = true;
	}

}
