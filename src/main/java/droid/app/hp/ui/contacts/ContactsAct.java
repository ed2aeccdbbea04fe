package droid.app.hp.ui.contacts;

import android.os.Bundle;

import droid.app.hp.R;
import droid.app.hp.ui.BaseActivity;

/**
 * "关注"标签页：关注的应用账号
 */
public class ContactsAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contacts);
		AppAccountContactsFragment fragment = new AppAccountContactsFragment();
		Bundle args = new Bundle();
		args.putString("UserType", Enum_UserType.applicationUser.toString());
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_contacts, fragment).commit();
	}
}
