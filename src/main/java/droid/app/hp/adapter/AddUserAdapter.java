/*
 * Adds no behaviour: rows, data and layout handling all come from ContanctsAdapter through the
 * constructor.
 */
package droid.app.hp.adapter;

import android.content.Context;

import droid.app.hp.bean.Account;

import java.util.List;

/**
 * 添加用户列表的适配器：与联系人列表的行相同
 */
public class AddUserAdapter extends ContanctsAdapter {

	public AddUserAdapter(Context context, List<Account> data, int resource) {
		super(context, data, resource);
	}
}
