/*
 * Shows a full-screen popup for adding, renaming or deleting an app group (a tab) and reports the
 * result to a listener. The constructor builds the popup and wires its buttons, and show()
 * displays it centred over the activity's drag layer. Confirm starts AddOrModifyTask, which posts
 * a rename to the server only when an existing group name was given. Delete asks again in a dialog
 * and then runs DelTask. Both tasks share BaseTask.onPostExecute, which picks the listener
 * callback from mOpt, so mOpt must be set before a task finishes.
 */
package droid.app.hp.apps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.bean.Entity;
import droid.app.hp.bean.ErrorResp;
import droid.app.hp.common.NetTool;
import droid.app.hp.common.StringUtils;
import droid.app.hp.common.UIHelper;
import droid.app.hp.common.db.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：应用组管理
 *
 */
public class AppsGroupManage
{
    private AppsGroupManageListener mGroupManageListener;
    private PopupWindow popupWindow = null;
    private Context mContext;

    /**
     * Sets the confirm button's label and decides which listener callback BaseTask fires;
     * groupDelete overwrites it with tab_delete. A null or unknown value keeps the layout's label
     * and makes no callback.
     */
    private String mOpt = null; // tab_add, tab_edit , tab_delete
    /**
     * Existing group name, or null when adding. A non-null value prefills the name field, shows
     * the delete button and makes confirm send a rename to the server.
     */
    private String mAppGroup;
    /**
     * Handed back unchanged to modifyCompleted and deleteCompleted so the caller knows which tab
     * to update.
     */
    private int mTabIndex = -1;

    private DatabaseHelper mDatabaseHelper;

    private LayoutInflater layoutInflater;

    /**
     * Name of the one group the delete button refuses to remove.
     */
    public static final String DEFAULT_APPGROUP = "默认";

    public AppsGroupManage(Context context, AppsGroupManageListener groupManageListener, String opt, String appGroup,
            final int tabIndex)
    {
        mContext = context;
        mGroupManageListener = groupManageListener;
        mOpt = opt;
        mAppGroup = appGroup;
        mTabIndex = tabIndex;
        mDatabaseHelper = new DatabaseHelper(context);


        layoutInflater = LayoutInflater.from(mContext);

        View popView = layoutInflater.inflate(R.layout.apps_group_manage, null);

        popView.setFocusableInTouchMode(true);
        popView.setFocusable(true);
        // Fills the screen and takes focus so the EditText can receive keyboard input.
        popupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

        // 点击外部popueWindow消失
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        popupWindow.update();

        final EditText groupName = (EditText) popView.findViewById(R.id.groupName);

        // Prefilling with the current name lets the user edit it for a rename.
        if (mAppGroup != null)
        {
            groupName.setText(mAppGroup);
        }

        Button add = (Button) popView.findViewById(R.id.optComfirm);
        add.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The popup is dismissed first, and the text is read at click time and handed to
                // the task; an empty name is not rejected here.
                popupWindow.dismiss();
                new AddOrModifyTask(groupName.getText().toString()).execute("");
            }
        });
        if ("tab_add".equals(mOpt))
        {
            add.setText("添加");
        }
        else if ("tab_edit".equals(mOpt))
        {
            add.setText("修改");
        }

        // 取消按钮操作
        Button cancel = (Button) popView.findViewById(R.id.optCancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        Button optDelete = (Button) popView.findViewById(R.id.optDelete);
        // With no existing group there is nothing to delete, so the button is removed from the
        // layout.
        if (mAppGroup == null)
        {
            optDelete.setVisibility(View.GONE);
        }
        else
        {
            optDelete.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    popupWindow.dismiss();
                    // Exact string comparison, so only a group named exactly DEFAULT_APPGROUP is
                    // protected.
                    if (DEFAULT_APPGROUP.equals(mAppGroup))
                    {
                        UIHelper.ToastMessage(mContext, "默认分组不能删除");
                    }
                    else
                        groupDelete();
                }
            });
        }
    }

    /**
     * 描述：删除分组.
     */
    private void groupDelete()
    {
        // Inside an ActivityGroup the dialog's window belongs to the parent activity.
        final Dialog dialog = new Dialog(((Activity) mContext).isChild() ? ((Activity) mContext).getParent() : mContext, R.style.MyDialog);
        // mContext must be an Activity for the cast above. The dialog is shown before its layout
        // is set, and the findViewById calls below only work once setContentView has run.
        dialog.show();
        dialog.setContentView(R.layout.dialog_del_group);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("提示");

        TextView msg = (TextView) dialog.findViewById(R.id.msg);
        msg.setText("删除分组后,该分组中的应用将被移动到\"默认分组\",确定删除吗?");

        Button ok = ((Button) dialog.findViewById(R.id.dialog_button_ok));
        ok.setText("删除");
        ok.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                dialog.dismiss();
                // Set before the task starts so BaseTask.onPostExecute calls deleteCompleted
                // instead of the add or edit callback.
                mOpt = "tab_delete";
                new DelTask().execute("");
            }
        });

        Button cancel = ((Button) dialog.findViewById(R.id.dialog_button_cancel));
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

    }

    /**
     * 描述：删除任务.
     */
    private class DelTask extends BaseTask
    {
        @Override
        protected String doInBackground(String... params)
        {
            // No server call or database work happens here; the task only delivers the old group
            // name to deleteCompleted through onPostExecute.
            return mAppGroup; // 原有TAB名
        }

    }

    /**
     * 添加或修改任务
     */
    private class AddOrModifyTask extends BaseTask
    {
        private String groupName;

        public AddOrModifyTask(String name)
        {
            groupName = name;
        }

        @Override
        protected String doInBackground(String... params)
        {

            // A non-empty existing name means a rename, which needs the server's approval. When
            // adding, the typed name is returned at once without any request.
            if (!StringUtils.isEmpty(mAppGroup))
            { // 为修改分类
                String result = "";
                String token = AppContext.getToken();
                Map<String, String> paramters = new HashMap<String, String>();
                paramters.put("oldCategory", mAppGroup);
                paramters.put("newCategory", groupName);
                paramters.put("area", AppContext.getArea());
                paramters.put("token", token);
                try
                {
                    // Posts the old and new names, the area and the session token as form
                    // parameters to the modify endpoint.
                    result = NetTool.doPost(
                            AppContext.getInstance().getServiceBaseAddress() + "rest/client/userApp/category/modify",
                            paramters);
                    Log.d("result", "result=" + result);
                    // An error reply is turned into an exception so the catch below handles it the
                    // same way as a network failure.
                    if (Entity.isErrorResp(result))
                    {
                        ErrorResp.parse(result);
                        throw new Exception(ErrorResp.parse(result).getErrorMsg());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The listener receives an empty string instead of the new name when the
                    // rename fails.
                    return "";
                }
            }
            return groupName; // TAB名
        }

    }

    /**
     * Shared completion step for both tasks: it runs on the UI thread and routes the result to the
     * listener by mOpt. For example, after groupDelete sets mOpt to tab_delete,
     * deleteCompleted(oldName, mTabIndex) is called.
     */
    private abstract class BaseTask extends AsyncTask<String, Void, String>
    {
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            if (mGroupManageListener == null)
                return;

            if ("tab_add".equals(mOpt))
            {
                mGroupManageListener.addCompleted(result);
            }
            else if ("tab_edit".equals(mOpt))
            {
                mGroupManageListener.modifyCompleted(result, mTabIndex);
            }
            else if ("tab_delete".equals(mOpt))
            {
                mGroupManageListener.deleteCompleted(result, mTabIndex);
            }
        }
    }

    public void show()
    {
        // mContext must be an Activity whose layout contains R.id.drag_layer. The popup is centred
        // and shifted 50 pixels up.
        popupWindow.showAtLocation((View) ((Activity)mContext).findViewById(R.id.drag_layer), Gravity.CENTER, 0, -50);
    }

    public interface AppsGroupManageListener
    {
        void addCompleted(String groupName);

        void modifyCompleted(String groupName, int tabIndex);

        void deleteCompleted(String groupName, int tabIndex);
    }
}
