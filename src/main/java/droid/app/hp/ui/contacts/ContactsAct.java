/*
 * Contacts tab that embeds an AppAccountContactsFragment for application-user accounts. It also
 * wires five buttons to their screens: friends, user search, add user, add servicer and account
 * info.
 */
package droid.app.hp.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import droid.app.hp.R;
import droid.app.hp.ui.AccountInfoAct;
import droid.app.hp.ui.AddServicerAct;
import droid.app.hp.ui.AddUserAct;
import droid.app.hp.ui.BaseActivity;

/**
 * "关注"标签页：关注的应用账号，及好友、搜索、添加用户、添加服务者和我的资料的入口
 */
public class ContactsAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contacts);
		AppAccountContactsFragment fragment = new AppAccountContactsFragment();
		Bundle args = new Bundle();
		// The fragment reads its user type from the "UserType" argument in onCreateView, so the
		// argument must be set before the transaction is committed.
		args.putString("UserType", Enum_UserType.applicationUser.toString());
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_contacts, fragment).commit();
		entry(R.id.btn_my_friends, new Intent(this, MyFriendsAct.class));
		entry(R.id.btn_contacts_search, new Intent(this, ContactsSearchAct.class).putExtra("catalog", ContactsSearchAct.SEARCH_CATALOG_USER));
		entry(R.id.btn_add_user, new Intent(this, AddUserAct.class));
		entry(R.id.btn_add_servicer, new Intent(this, AddServicerAct.class));
		entry(R.id.btn_account_info, new Intent(this, AccountInfoAct.class));
	}

	/**
	 * Each Intent is built once in onCreate and reused on every click of the view with the given
	 * id.
	 */
	private void entry(int id, final Intent intent) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}
}
