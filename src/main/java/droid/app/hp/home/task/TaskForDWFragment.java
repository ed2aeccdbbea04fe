/*
 * Shows a grid of tasks and, on a tap, asks for access to the task's app and then opens it.
 * loadData parses the task list on a worker thread and posts it to handler. Handler appends to the
 * list that TaskForDwAdapter also holds and refreshes the grid. A tap shows a progress dialog and
 * requests an AppUse through CommonMethodInvokeUtil. When a response or failure arrives, the
 * dialog is dismissed and the app is either launched or the error is shown.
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

import droid.app.hp.R;
import droid.app.hp.apps.MyApp;
import droid.app.hp.common.AppInfoTool;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.UIHelper;
import droid.app.hp.mygridview.MyGridView;

import java.util.LinkedList;
import java.util.List;

public class TaskForDWFragment extends Fragment{
	private View view;
	private Context context;
	private MyGridView gv_fragment;
	
	/**
	 * Shared by reference with the adapter; only handler adds to it.
	 */
	private List<TaskForDw> list=new LinkedList<TaskForDw>();
	private TaskForDwAdapter adapter;
	private ProgressDialog pd;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_task_for_dw, container,false);
		context=view.getContext();
		initUI();
		// Runs after initUI so that adapter exists by the time handler calls notifyDataSetChanged.
		loadData();
		return view;
	}
	
	private void initUI(){
		gv_fragment=(MyGridView)view.findViewById(R.id.gv_fragment);
		gv_fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				final TaskForDw task=list.get(pos);
				startProgressDialog("加载中，请稍后...");
				CommonMethodInvokeUtil.invokeAppUseByAppid(context, task.getAppid(), new CommonMethodInvokeUtil.InvokeCallBack() {
					@Override
					public void onSuccess(Object response) {
						stopProgressDialog();
						AppUse appUse=(AppUse)response;
						// If the installed app cannot handle the task's action, it is started
						// through UIHelper.launchApp with the access key; otherwise an intent for
						// that action, limited to the start-info package, opens the matching
						// screen directly.
						if(!AppInfoTool.haveAction(context, appUse.getApp().getStartInfo(), task.getAction())){
							UIHelper.launchApp(context, MyApp.parseMyApp(appUse.getApp()), appUse.getAccessKey());
						}else{
							Intent intent = new Intent(task.getAction());
							// CATEGORY_DEFAULT is added because implicit activity starts match
							// only intent filters that declare it.
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setPackage(appUse.getApp().getStartInfo());
							startActivity(intent);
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
		adapter=new TaskForDwAdapter(context,list);
		gv_fragment.setAdapter(adapter);
	}
	
	private Handler handler=new Handler(){
		@SuppressWarnings({ "unchecked"})
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 0) {
				if(msg.obj instanceof List){
					// The adapter reads this same list object, so appending and notifying is
					// enough to show the new rows.
					list.addAll((List<TaskForDw>)msg.obj);
					adapter.notifyDataSetChanged();
				}
			} else{
				Exception e=(Exception)msg.obj;
				UIHelper.ToastMessage(context, e.getMessage());
			}
		}
	};
		
	private void loadData() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					String result = "";
					Log.d("result", "result=" + result);
					msg.obj = TaskForDw.parse(result);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	private void startProgressDialog(String msg) {
		// The message is set only when a dialog is created; stopProgressDialog clears pd, so each
		// start after a stop builds a new dialog with the new text.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(msg);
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
