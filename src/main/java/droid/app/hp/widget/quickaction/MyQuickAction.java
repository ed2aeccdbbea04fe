/*
 * Builds QuickAction entries from resources: the icon always comes from a drawable resource id,
 * and the title comes from a string resource id or a plain string.
 */
package droid.app.hp.widget.quickaction;

import android.content.Context;

/**
 * 由资源构造的快捷菜单项
 */
public class MyQuickAction extends QuickAction {

	public MyQuickAction(Context ctx, int drawableId, int titleId) {
		super(ctx.getResources().getDrawable(drawableId), ctx.getString(titleId));
	}

	public MyQuickAction(Context ctx, int drawableId, String title) {
		super(ctx.getResources().getDrawable(drawableId), title);
	}
}
