package droid.app.hp.home;

import android.app.Activity;

/**
 * 登录后的主页；其内容由后续工作填充
 */
public class HomeAct extends Activity {
}
