/*
 * Shows a contacts screen by adding a ContactsFragment to the layout's container in onCreate,
 * passing it the argument "UserType" set to the name of commonUser.
 */
package droid.app.hp.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import droid.app.hp.R;
import droid.app.hp.ui.BaseActivity;

public class MyFriendsAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_friends);
		Fragment fragment = new ContactsFragment();
		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putString("UserType",Enum_UserType.commonUser.name());
		fragment.setArguments(fragmentArgs);
		this.getSupportFragmentManager().beginTransaction().add(R.id.ll_my_friends_container, fragment).commit();
	}
}
