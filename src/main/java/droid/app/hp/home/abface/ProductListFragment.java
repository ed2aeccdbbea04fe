/*
 * Shows a paged grid of products for one category and refreshes it on pull gestures. Each load
 * runs on a new worker thread that posts the form parameters to the product list service. The
 * thread then sends either the parsed ProductList or the exception to handler, which updates the
 * shared list on the handler's looper thread and tells the adapter. The page index and page count
 * from each reply drive the footer gesture: onFooterRefresh requests the next page until curPage
 * reaches countPage. catg is read each time a request is built, so setting it before onCreateView
 * makes the first load use it.
 */
package droid.app.hp.home.abface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;
import droid.app.hp.widget.PullToRefreshView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品列表
 */
public class ProductListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private View view;
	private ShelfGridView sgv;
	private ShelfAdapter adapter;
	/**
	 * Same list object the adapter reads, so changing it here and then calling
	 * notifyDataSetChanged is how the grid is updated.
	 */
	private List<Product> list = new ArrayList<Product>();
	/**
	 * Carried in msg.arg1 so the handler knows whether to replace the list (LOAD_DATA) or append
	 * to it (LOAD_MORE).
	 */
	private static final int LOAD_DATA = 1;
	private static final int LOAD_MORE = 2;
	private static final int PAGE_SIZE = 20;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page index and page count as reported by the last successful reply.
	 */
	private int curPage = 1;
	private int countPage = 1;

	private ProductCatg catg;

	public ProductCatg getCatg() {
		return catg;
	}

	public void setCatg(ProductCatg catg) {
		this.catg = catg;
	}

	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_product_list, container, false);
		context = view.getContext();

		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		sgv = (ShelfGridView) mPullToRefreshView.findViewById(R.id.bookShelf);
		adapter = new ShelfAdapter(context, list, R.layout.item_product_listview);

		sgv.setAdapter(adapter);

		sgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// pos indexes list directly because the adapter's rows are the list in order; a
				// product with no description file path gets a toast instead of the detail screen.
				String url = list.get(pos).getDescfilePath();
				if (url == null || "".equals(url)) {
					UIHelper.ToastMessage(context, "暂无该产品详情！");
					return;
				}

				Intent intent = new Intent(context, ProductDetailAct.class);
				// The product travels whole as a Serializable extra, so Product must implement
				// Serializable for this cast to succeed.
				intent.putExtra("product", (Serializable) list.get(pos));
				startActivity(intent);

			}
		});

		loadData(LOAD_DATA, 1);
		return view;
	}

	@Override
	public void onRefresh() {
		// Clears the data before requesting page 1; the LOAD_DATA reply clears it again before
		// adding the fresh page.
		list.clear();
		loadData(LOAD_DATA, 1);
	}

	@SuppressLint("HandlerLeak")
	private void loadData(final int action, final int pageIndex) {

		new Thread() {
			@Override
			public void run() {

				// The message is obtained up front so the catch block can fill the same one:
				// what=1 with arg1 marks success, and what=-1 with the exception marks failure.
				Message msg = handler.obtainMessage();
				try {
					Map<String, String> paramters = new HashMap<String, String>();
					paramters.put("area", AppContext.getArea());
					paramters.put("token", AppContext.getToken());
					// With no category set, an empty catg parameter is sent.
					paramters.put("catg", catg == null ? ""
							: catg.getCatgId());
					paramters.put("index", String.valueOf(pageIndex));
					paramters.put("pageSize",
							String.valueOf(PAGE_SIZE));
					String result = NetTool
							.doPost(AppContext.getInstance()
									.getServiceBaseAddress()
									+ "rest/client/abface/product/list", paramters);

					Log.v("mLog", "ProductListFragment result =="
							+ result);
					// A server error payload becomes an exception carrying its message, so it
					// takes the same path as a network failure.
					if (Entity.isErrorResp(result)) {
						ErrorResp.parse(result);
						throw new Exception(ErrorResp.parse(result)
								.getErrorMsg());
					}
					msg.obj = ProductList.parse(result);
					msg.what = 1;
					msg.arg1 = action;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	public void reloadData() {
		// Reads catg's id for logging, so catg must be set before this is called.
		Log.d("reloadData", "category.getCatgId()=" + catg.getCatgId());
		list.clear();
		loadData(LOAD_DATA, 1);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			// Failure messages carry what=-1; anything else counts as a reply, and only a
			// ProductList payload is applied.
			if (msg.what >= 0) {
				if (msg.obj instanceof ProductList) {
					ProductList pList = (ProductList) msg.obj;
					// Example: a reply with pageindex 2 and pageCount 5 leaves curPage=2 and
					// countPage=5, so the next footer pull asks for page 3.
					curPage = pList.getPageindex();
					countPage = pList.getPageCount();

					switch (msg.arg1) {
					case LOAD_DATA:
						list.clear();
						list.addAll(pList.getProductList());
						// set refresh time
						mPullToRefreshView
								.onHeaderRefreshComplete(new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss")
										.format(new Date()));
						adapter.notifyDataSetChanged();
						break;
					case LOAD_MORE:
						list.addAll(pList.getProductList());
						mPullToRefreshView.onFooterRefreshComplete();
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			} else {
				Exception e = (Exception) msg.obj;
				// A failed message does not record which action ran, so both the header and footer
				// spinners are stopped.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				UIHelper.ToastMessage(context, e.getMessage());
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// On the last page or past it, the footer spinner is just stopped and nothing is
		// requested.
		if (curPage >= countPage) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			loadData(LOAD_MORE, curPage + 1);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadData(LOAD_DATA, 1);
	}
}
