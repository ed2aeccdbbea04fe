/*
 * Shows a list of websites fetched from the server for the current account. onCreate wires the
 * header, binds an empty list to a URLAdapter, shows a progress dialog and starts loadUrls for
 * page 1. The loader thread posts either the parsed list or an error code to the handler, which
 * dismisses the dialog and then refills the list or shows a toast.
 */
package droid.app.hp.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.UrlConfig;
import droid.app.hp.adapter.URLAdapter;
import droid.app.hp.bean.HPUrl;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class URLAddAct extends BaseActivity {

    private Button backBtn;
    private TextView titleTv;
    private ListView lv;
    private List<HPUrl> urls;
    private ProgressDialog pd;
    private URLAdapter adapter;
    private Button mSearchBtn;
    private EditText mSearchEditer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_in);
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载数据，请稍后...");
        backBtn = (Button) findViewById(R.id.btn_header_back);
        titleTv = (TextView) findViewById(R.id.tv_header_title);
        lv = (ListView) findViewById(R.id.lv_plug_in);
        mSearchBtn = (Button) findViewById(R.id.search_btn);
        mSearchEditer = (EditText) findViewById(R.id.search_editer);

        //初始化页面
        titleTv.setText("热门网站");
        mSearchBtn.setBackgroundResource(R.drawable.add_poi);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //隐藏虚拟键盘
                UIHelper.hideInputMethodWindow(URLAddAct.this);
                finish();
            }
        });

        //初始化列表
        urls = new ArrayList<HPUrl>();
        adapter = new URLAdapter(this, urls);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
            }
        });
        mSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The dialog is shown before the load starts; the handler dismisses it on every message,
        // so success and both kinds of error all close it.
        pd.show();
        loadUrls("", "1");
    }

    /**
     * 开启子线程获取网址列表数据
     *
     * @param type
     * @param pageNo
     */
    private void loadUrls(final String type, final String pageNo) {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> paramters = new HashMap<String, String>();
                paramters.put("pageNo", pageNo);
                paramters.put("pageCount", "10");
                paramters.put("account", AppContext.getUserAccount());
                String result;
                try {
                    result = NetTool.doPost(UrlConfig.GET_URLS, paramters);
                    // This local list shadows the field, which is changed only in the handler.
                    List<HPUrl> urls = HPUrl.parser(result);
                    // obtainMessage takes a Message from the shared pool with its target already
                    // set to this handler.
                    Message msg = handler.obtainMessage();
                    msg.obj = urls;
                    msg.what = INIT_DATA;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DATA_ERROR);
                } catch (Exception e1) {
                    handler.sendEmptyMessage(NET_ERROR);
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Message codes read by the handler; they only need to be distinct from each other.
     */
    private final int INIT_DATA = 1;
    private final int NET_ERROR = 2;
    private final int DATA_ERROR = 3;

    /**
     * Created when the activity is constructed, with the no-argument constructor, so it runs on
     * that thread's looper rather than on the loader thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            switch (msg.what) {
                case INIT_DATA:
                    // The list passed to URLAdapter is cleared and refilled, then the adapter is
                    // notified, so each load replaces the whole list instead of appending to it.
                    urls.clear();
                    urls.addAll((List<HPUrl>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case DATA_ERROR:
                    UIHelper.ToastMessage(URLAddAct.this, "数据异常");
                    break;
                case NET_ERROR:
                    UIHelper.ToastMessage(URLAddAct.this, "网络异常");
                    break;
            }
        }
    };

}
