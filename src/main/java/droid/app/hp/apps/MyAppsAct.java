package droid.app.hp.apps;

/**
 * 我的应用（首页菜单和底部标签打开的界面）
 */
public class MyAppsAct extends AppsDragerAct {
}
