/*
 * Shows the current user's leader tasks in a grid. When the view is created, a worker thread posts
 * the stored userInfo preference to the task list endpoint and parses the reply into task entries.
 * It hands them, or the failure, to a Handler that either appends them to the list shared with the
 * adapter or shows a toast. Tapping a task resolves its app by app id behind a progress dialog. It
 * then starts the task's action inside that app's package, or launches the app itself when the
 * package lacks that action.
 */
package droid.app.hp.home.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.apps.MyApp;
import droid.app.hp.common.AppInfoTool;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.NetUtil;
import droid.app.hp.common.PerferenceModel;
import droid.app.hp.common.UIHelper;
import droid.app.hp.mygridview.MyGridView;

import java.util.LinkedList;
import java.util.List;

public class TaskForLeaderFragment extends Fragment {
	private View view;
	private Context context;
	private MyGridView gv_fragment;
	private List<TaskForLeader> list = new LinkedList<TaskForLeader>();
	private TaskForLeaderAdapter adapter;
	
	private ProgressDialog pd;
	
	/**
	 * A non-negative what carries a parsed list to append, and any other object is ignored; a
	 * negative what carries the Exception whose message is shown. Built with no Looper argument,
	 * the Handler is bound to the thread constructing the fragment, so the list and adapter are
	 * touched there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what >= 0) {
				if (msg.obj instanceof List) {
					list.addAll((List<TaskForLeader>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			} else {
				Exception ex = (Exception) msg.obj;
				UIHelper.ToastMessage(context, ex.getMessage());
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_task_for_leader, container, false);
		context = view.getContext();
		// initUI must run before loadData because the handler calls adapter.notifyDataSetChanged
		// when the reply arrives.
		initUI();
		loadData();
		return view;
	}

	private void initUI() {
		gv_fragment = (MyGridView) view.findViewById(R.id.gv_fragment);
		gv_fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final TaskForLeader task = list.get(position);
				
				startProgressDialog("加载中，请稍后...");
				CommonMethodInvokeUtil.invokeAppUseByAppid(context, task.getAppid(), new CommonMethodInvokeUtil.InvokeCallBack() {
					@Override
					public void onSuccess(Object object) {
						stopProgressDialog();
						AppUse appUse = (AppUse)object;
						// The task's title travels in the extras under the key type.
						if(AppInfoTool.haveAction(context, appUse.getApp().getStartInfo(), task.getAction())){
							Intent intent = new Intent(task.getAction());
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setPackage(appUse.getApp().getStartInfo()); //设置该Action所在的包名
							Bundle bundle = new Bundle();
							bundle.putString("type", task.getTitle());
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							UIHelper.launchApp(context, MyApp.parseMyApp(appUse.getApp()), appUse.getAccessKey());
						}
					}

					@Override
					public void onFail(Exception ex) {
						stopProgressDialog();
						UIHelper.ToastMessage(context, ex.getMessage());
					}
				});
			}
		});
		// The adapter holds this same list instance, so the handler's addAll shows up after
		// notifyDataSetChanged.
		adapter = new TaskForLeaderAdapter(context, list);
		gv_fragment.setAdapter(adapter);
	}

	private void loadData() {

		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					String result = NetUtil
							.postXMLReq(
									((AppContext) AppContext
											.getInstance())
											.getServiceBaseAddress()
											+ "rest/client/task/leader/list",
									PerferenceModel.getPM(context).getValue(
											"userInfo", ""));
					Log.d("result", "result=" + result);
					msg.obj = TaskForLeader.parse(result);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	private void startProgressDialog(String message) {
		// The dialog is reused while it exists, so a message is applied only when a new dialog is
		// built; stopProgressDialog clears the reference so the next call starts fresh.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(message);
		}
		pd.show();
	}

	private void stopProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
}
