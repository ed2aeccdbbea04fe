/*
 * Hosts the repository list: onCreate adds an AppsRepositoryFragment for the default category into
 * repos_content and wires the back button, search box and drawer filter to it. Search and filter
 * each change one fragment setting and then call reloadData, so the list reflects it.
 */
package droid.app.hp.repository;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import droid.app.hp.R;
import droid.app.hp.common.UIHelper;
import droid.app.hp.ui.BaseActivity;

/**
 * 应用仓库：搜索框、应用列表，抽屉中按添加状态筛选
 */
public class AppsRepositoryAct extends BaseActivity {
	private AppsRepositoryFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apps_repository);
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		final View drawer = findViewById(R.id.drawer);
		fragment = new AppsRepositoryFragment();
		Bundle args = new Bundle();
		args.putSerializable(AppsRepositoryFragment.CATEGORY, Category.getDefaultInstance());
		fragment.setArguments(args);
		// Given the same drawer layout and drawer view that the filter button toggles.
		fragment.setDrawerLayout(drawerLayout, drawer);
		getSupportFragmentManager().beginTransaction().add(R.id.repos_content, fragment).commit();

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(drawer)) {
					drawerLayout.closeDrawer(drawer);
				} else {
					drawerLayout.openDrawer(drawer);
				}
			}
		});
		final EditText search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.hideInputMethodWindow(AppsRepositoryAct.this);
				// The trimmed text is set before reloadData so the reload uses it; an empty box
				// sets an empty search.
				fragment.setSearchContent(search.getText().toString().trim());
				fragment.reloadData();
			}
		});
		((RadioGroup) findViewById(R.id.rg_added)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_added maps to YES, rb_not_added to NO and any other checked id to ALL; the
				// drawer closes after the reload is requested.
				fragment.setAddType(checkedId == R.id.rb_added ? AppsRepositoryFragment.ADDED_TYPE.YES
						: checkedId == R.id.rb_not_added ? AppsRepositoryFragment.ADDED_TYPE.NO : AppsRepositoryFragment.ADDED_TYPE.ALL);
				fragment.reloadData();
				drawerLayout.closeDrawer(drawer);
			}
		});
	}
}
