/*
 * Lists service URLs fetched page by page from a server for the user's account and area, with
 * keyword search, pull-to-refresh and load-more. Each request runs on a new thread and posts the
 * page number, a page size of 10 and the keywords. It parses the reply and sends it to the handler
 * tagged with the caller's load type, which decides whether the shown list is replaced, appended
 * to or restored. urls is what the adapter shows, while backUpLlist keeps the unfiltered pages so
 * that clearing the search box can bring them back. Any page with fewer than 10 items switches
 * load-more off.
 */
package droid.app.hp.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.URLAdapter;
import droid.app.hp.bean.HPUrl;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AddServicesUrl extends BaseActivity implements XListView.IXListViewListener {

    private XListView lv;
    private ImageView btn_back;
    private int pageNo = 1;
    private URLAdapter adapter;
    private EditText mSearchEditer;
    private InputMethodManager imm;
    private List<HPUrl> urls;
    private ProgressDialog pd;
    private List<HPUrl> backUpLlist;

    /**
     * Message codes: a request's loadType becomes msg.what, so the caller picks the handler
     * branch, while NET_ERROR and DATA_ERROR are sent when a request fails.
     */
    private final int INIT_DATA = 1;

    private final int INIT_MORE = 4;

    private final int NET_ERROR = 2;

    private final int DATA_ERROR = 3;

    private final int DATA_SEARCH = 5;

    private final int DATA_BACK_UP = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service_url);
        initView();
    }

    /**
     * Runs on the main thread and dismisses the progress dialog on every message, including the
     * error ones.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            pd.dismiss();
            switch (msg.what) {
            case INIT_DATA:
                lv.stopRefresh();
                urls.clear();
                backUpLlist.clear();
                // A fresh first page replaces both the shown list and the backup.
                urls.addAll((Collection<? extends HPUrl>) msg.obj);
                backUpLlist.addAll((Collection<? extends HPUrl>) msg.obj);
                adapter.notifyDataSetChanged();
                // Fewer than 10 results marks the last page; for example, 7 items turns off
                // pull-up loading.
                if (((List<HPUrl>) msg.obj).size() < 10) {
                    lv.setPullLoadEnable(false);
                }
                break;

            case NET_ERROR:
                UIHelper.ToastMessage(AddServicesUrl.this, "网络异常");
                break;
            case DATA_ERROR:
                UIHelper.ToastMessage(AddServicesUrl.this, "数据异常");
                break;
            // Search results replace only the shown list, leaving the backup intact so that
            // emptying the box can restore it.
            case DATA_SEARCH:
                urls.clear();
                urls.addAll((Collection<? extends HPUrl>) msg.obj);
                adapter.notifyDataSetChanged();
                if (((List<HPUrl>) msg.obj).size() < 10) {
                    lv.setPullLoadEnable(false);
                }
                break;
            case INIT_MORE:
                lv.stopLoadMore();
                // The old size becomes the scroll target; with 10 shown and 10 appended, the list
                // jumps to position 10, the first new item.
                int selection = urls.size();
                urls.addAll((Collection<? extends HPUrl>) msg.obj);
                backUpLlist.addAll((Collection<? extends HPUrl>) msg.obj);
                if (((List<HPUrl>) msg.obj).size() < 10) {
                    lv.setPullLoadEnable(false);
                }
                adapter.notifyDataSetChanged();
                lv.setSelection(selection);

                break;
            case DATA_BACK_UP:// 退格时还原列表数据
                urls.clear();
                urls.addAll((Collection<? extends HPUrl>) msg.obj);
                adapter.notifyDataSetChanged();
                break;
            }
        }

    };

    /**
     * Builds the views and the lists, then shows the progress dialog and requests the first page.
     */
    public void initView() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载数据，请稍后...");
        lv = (XListView) findViewById(R.id.lv_plug_in);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        String date = StringUtils.toDateString(new Date());
        lv.setRefreshTime(date);
        lv.setXListViewListener(this);
        mSearchEditer = (EditText) findViewById(R.id.search_editer);
        // Makes the search box fill its parent with no margins.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        mSearchEditer.setLayoutParams(lp);

        // Both lists must exist before the adapter is built, since the adapter shows urls and the
        // handler adds to both.
        urls = new ArrayList<HPUrl>();
        backUpLlist = new ArrayList<HPUrl>();
        adapter = new URLAdapter(this, urls);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mSearchEditer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search action or an Enter key event; returning true
                // consumes every editor action, whether or not it searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mSearchEditer.clearFocus();
                    String curSearchContent = mSearchEditer.getText().toString();
                    if (StringUtils.isEmpty(curSearchContent)) {
                        UIHelper.ToastMessage(AddServicesUrl.this, "请输入要搜索的服务");
                    } else {
                        // A search always asks for page 1, whatever page the list had reached.
                        loadUrls(curSearchContent, 1, DATA_SEARCH);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return true;
            }
        });

        mSearchEditer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a fully emptied box triggers a restore; it is posted as a message, so the
                // list changes later on the main thread.
                if (s.length() == 0) {// 用户删除字符时回复数据
                    Message msg = handler.obtainMessage();
                    msg.obj = backUpLlist;
                    msg.what = DATA_BACK_UP;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int arg3) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddServicesUrl.this.finish();
            }
        });
        pd.show();
        loadUrls("", pageNo, INIT_DATA); // 加载网络数据
    }

    /**
     * The pageNo parameter hides the field of the same name, so each request uses the value passed
     * in. A JSONException from parsing is reported as DATA_ERROR, and any other exception, such as
     * a failed post, as NET_ERROR.
     */
    private void loadUrls(final String searchStr, final int pageNo, final int loadType) {

        new Thread() {
            public void run() {
                Map<String, String> paramters = new HashMap<String, String>();
                paramters.put("pageNo", String.valueOf(pageNo));
                // The fixed page size of 10 matches the handler's "fewer than 10 means last page"
                // check.
                paramters.put("pageCount", "10");
                paramters.put("account", AppContext.getUserAccount());
                paramters.put("keywords", searchStr);
                paramters.put("area", AppContext.getArea());
                String result;
                try {
                    result = NetTool.doPost(UrlConfig.GET_URLS, paramters);
                    List<HPUrl> urls = HPUrl.parser(result);
                    Message msg = handler.obtainMessage();
                    msg.obj = urls;
                    msg.what = loadType;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DATA_ERROR);
                } catch (Exception e) {
                    handler.sendEmptyMessage(NET_ERROR);
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Reloads with empty keywords and the current pageNo field, which refresh does not reset;
     * after two load-mores it requests page 3.
     */
    @Override
    public void onRefresh() {
        loadUrls("", pageNo, INIT_DATA);
    }

    @Override
    public void onLoadMore() {
        // The page counter advances before the request, and the current search text is reused, so
        // load-more continues the active search.
        this.pageNo++;
        String searContent = mSearchEditer.getText().toString();
        if (mSearchEditer == null) {
            searContent = "";
        }
        loadUrls(searContent, pageNo, INIT_MORE);
    }
}
