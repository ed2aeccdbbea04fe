/*
 * Horizontal row of four text tabs, each of which opens a screen when tapped. The constructor
 * builds the tabs with fixed ids 1 to 4 and attaches one shared click listener to all of them. On
 * a tap, the listener highlights the tab, maps its id to an activity class and starts that
 * activity with the tapped view's context.
 */
package droid.app.hp;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import droid.app.hp.apps.MyAppsAct;
import droid.app.hp.repository.AppsRepositoryAct;
import droid.app.hp.talkgroup.ui.TalkGroupAct;
import droid.app.hp.ui.SettingAct;

public class DesktopLayout extends LinearLayout {

    public DesktopLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL); // 设置子对象排序为
                                                 // 水平（横向）

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The same params object is reused for this layout and for every child, so each tab and
        // the row are all sized to wrap their content.
        this.setLayoutParams(mLayoutParams);
        TextView tv_repos = new TextView(this.getContext());
        // Ids 1 to 4 are the keys the listener's switch matches on, so changing an id here needs
        // the matching case changed below.
        tv_repos.setId(1);
        tv_repos.setText("应用仓库");
        tv_repos.setTextSize(20);
        tv_repos.setOnClickListener(listener);
        this.addView(tv_repos, mLayoutParams); // mLayoutParams布局

        TextView tv_myapp = new TextView(this.getContext());
        tv_myapp.setId(2);
        tv_myapp.setText("我的应用");
        tv_myapp.setTextSize(20);
        tv_myapp.setOnClickListener(listener);
        this.addView(tv_myapp, mLayoutParams); // mLayoutParams布局

        TextView tv_talkgroup = new TextView(this.getContext());
        tv_talkgroup.setId(3);
        tv_talkgroup.setText("讨论组");
        tv_talkgroup.setTextSize(20);
        tv_talkgroup.setOnClickListener(listener);
        this.addView(tv_talkgroup, mLayoutParams); // mLayoutParams布局

        TextView tv_setting = new TextView(this.getContext());
        tv_setting.setId(4);
        tv_setting.setText("设置");
        tv_setting.setTextSize(20);
        tv_setting.setOnClickListener(listener);
        this.addView(tv_setting, mLayoutParams); // mLayoutParams布局

    }

    /**
     * This one instance is shared by all four tabs. The cast to TextView holds only because it is
     * attached to TextViews alone.
     */
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // 根据点击的选项打开对应页面
            Context context = view.getContext();
            TextView tv = (TextView) view;
            // Only the tapped tab gets this background. Nothing in this class resets the other
            // tabs.
            tv.setBackgroundResource(android.R.color.holo_blue_dark);// 设置选中的颜色
            Intent intent = new Intent();
            switch (view.getId()) {
                case 1:
                    intent.setClass(context, AppsRepositoryAct.class);
                    break;
                case 2:
                    intent.setClass(context, MyAppsAct.class);
                    break;
                case 3:
                    intent.setClass(context, TalkGroupAct.class);
                    break;
                case 4:
                    intent.setClass(context, SettingAct.class);
                    break;

                default:
                    break;
            }
            context.startActivity(intent);
        }
    };

}
