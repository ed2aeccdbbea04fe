/*
 * Shows the app accounts loaded for the user's area and lets the user narrow them by typing part
 * of a name. A background thread fetches the accounts through the application context and posts
 * them to a main-thread handler. That handler fills both the displayed list and a backup copy,
 * then refreshes the adapter. Each text edit rebuilds the displayed list from the backup, so
 * search only shows results once a load has filled the backup. Pull-to-refresh repeats the same
 * load.
 */
package droid.app.hp.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.adapter.AppAccountContanctsAdapter;
import droid.app.hp.bean.AppAccount;
import droid.app.hp.dialog.MulitiOptionsDialog;
import droid.app.hp.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 添加服务者页面
 */
public class AddServicerAct extends BaseActivity implements XListView.IXListViewListener {
    public static final String CONTACT_SEARCH = "CONTACT_SEARCH";
    public static final String CUR_SEARCH_CONTENT = "curSearchContent";
    private String TAG = getClass().getName();
    private ImageView btn_back;
    private MulitiOptionsDialog dialog;
    private XListView xListView;

    private InputMethodManager imm;
    // 搜索框
    private EditText mSearchEditer;
    private Button mSearchBtn;
    /**
     * The adapter is given this same instance, so it is always changed in place (clear and addAll)
     * and never reassigned.
     */
    private ArrayList<AppAccount> mListData = new ArrayList<AppAccount>();
    /**
     * Full result of the last load; filtering and clearing the search box both copy from here.
     */
    private ArrayList<AppAccount> mListDataBackup = new ArrayList<AppAccount>();
    // 当前的搜索内容
    private String curSearchContent = "";

    private AppAccountContanctsAdapter mAdapter;

    private ProgressBar mProgressbar;

    /**
     * Shows the soft keyboard when the search box gains focus and hides it when focus leaves, and
     * filters the list on every text change.
     */
    private void initSearch() {

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mSearchEditer = (EditText) findViewById(R.id.search_editer);
        mSearchEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(v, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        mSearchEditer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Empty text restores every loaded account instead of filtering; for example,
                // deleting the last typed character brings the full list back.
                if (str == null || "".equals(str)) {
                    mListData.clear();
                    mListData.addAll(mListDataBackup);
                    mAdapter.notifyDataSetChanged();
                } else {
                    searchContact(str);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Starts each search from the full backup, so a shorter query widens the result again; the
     * name match is a case-sensitive substring test, e.g. "an" keeps "Jane" but drops "Bob" and
     * "ANNA".
     */
    private void searchContact(String content) {
        mListData.clear();
        mListData.addAll(mListDataBackup);
        // Removing through the iterator drops non-matching entries while traversing without a
        // concurrent-modification error.
        Iterator<AppAccount> sListIterator = mListData.iterator();
        while (sListIterator.hasNext()) {
            AppAccount user = sListIterator.next();
            if (!user.getName().contains(content)) {
                sListIterator.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_servicer);
        initSearch();

        xListView = (XListView) findViewById(R.id.list);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        // The list starts empty, so on creation this branch wires the adapter, listeners and back
        // button and starts the first load.
        if (mListData == null || mListData.size() <= 0) {

            mAdapter = new AppAccountContanctsAdapter(this, mListData, R.layout.listitem_contanct);
            xListView.setAdapter(mAdapter);
            xListView.setXListViewListener(this); // 设置监听器

            xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {

                }
            });

            btn_back = (ImageView) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AddServicerAct.this.finish();
                }
            });
            loadData(true, getHandler(), 1);

            pd = new ProgressDialog(this);

            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            pd.setMessage("请稍候...");
        }
    }

    /**
     * Each call builds a new Handler on the calling thread's looper, the main thread here; only
     * messages with what 1 change the lists.
     */
    private Handler getHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    ArrayList<AppAccount> users = (ArrayList<AppAccount>) msg.obj;
                    // Both lists are replaced, and the backup is copied from the freshly filled
                    // display list so the two start out identical.
                    mListData.clear();
                    mListDataBackup.clear();
                    mListData.addAll(users);
                    mListDataBackup.addAll(mListData);
                    mAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                }
            }
        };
    }

    /**
     * Fetches off the main thread; on success it sends what 1 with the list, and on any exception
     * it sends what -1 with a null object, which the handler ignores.
     */
    private void loadData(final boolean isRefresh, final Handler handler, final int catalog) {
        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = -1;
                msg.obj = null;
                List<AppAccount> userList = null;
                try {
                    AppContext appContext = (AppContext) getApplicationContext();
                    userList = appContext.getAppAccountListWithArea(AppContext.getArea(), isRefresh);
                    msg.what = 1;
                    msg.obj = userList;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = null;
                }
                handler.sendMessage(msg);

            }
        }.start();
    }

    /**
     * Ends the pull-to-refresh animation and stamps the header with the current time, e.g.
     * "2024-01-05 14:03:27" in the yyyy-MM-dd HH:mm:ss pattern.
     */
    private void onLoad() {
        xListView.stopRefresh();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(cal.getTime());
        xListView.setRefreshTime(time);
    }

    /**
     * Pull-to-refresh reloads the full list with the refresh flag set, through a new handler.
     */
    @Override
    public void onRefresh() {
        loadData(true, getHandler(), 1);
    }

    @Override
    public void onLoadMore() {}

    private ProgressDialog pd;

}
