/*
 * Search screen adding nothing beyond BaseActivity's behavior.
 */
package droid.app.hp.ui;

/**
 * 搜索
 */
public class SearchAct extends BaseActivity {

	public SearchAct() {
	}

}
