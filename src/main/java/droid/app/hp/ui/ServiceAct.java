package droid.app.hp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import droid.app.hp.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceAct extends BaseActivity implements View.OnClickListener{

	private List<Fragment> list;
	private ViewPager vp;
	private boolean isService;
	private TextView tvServiceNum;
	private TextView tvService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_service);
		
		// When true, the pager starts on the second tab, public services.
		isService = getIntent().getBooleanExtra("isService", false);
		init();
	}
	private void init() {
		// Index 0 is community services and index 1 is public services, matching setFocus indexes.
		String[] titles = new String[] { "社区服务", "公众服务" };
		tvServiceNum = (TextView) findViewById(R.id.tv_service_num);
		tvService = (TextView) findViewById(R.id.tv_service);
		tvServiceNum.setOnClickListener(this);
		tvService.setOnClickListener(this);
		vp = (ViewPager) findViewById(R.id.vp_service);
		// The adapter is given this list directly, so fragments added to it become the pages.
		list = new ArrayList<Fragment>();
		list.add(new ServicesFragment());
		entry(R.id.tv_more_services, AddServicesUrl.class);
		entry(R.id.tv_hot_sites, URLAddAct.class);
		entry(R.id.tv_local_apps, AddLocalAppAct.class);
		FragmentManager fm = getSupportFragmentManager();
		FragmentAdapter adapter = new FragmentAdapter(fm, list, titles);
		vp.setAdapter(adapter);

		if (isService) {
			setFocus(1);
		}
		// Keeps the tab highlight in step when the user swipes between pages.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				setFocus(index);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	private void entry(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ServiceAct.this, screen));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tab label selects its own page.
		if (v == tvServiceNum) {
			setFocus(0);
		} 
		if (v == tvService) {
			setFocus(1);
		}
	}
	
	/**
	 * Only indexes 0 and 1 restyle the tabs. Any index still moves the pager.
	 */
	private void setFocus(int index) {
		if (index == 1) {
			tvService.setBackgroundResource(R.drawable.service_tab_bg);
			tvService.setTextColor(getResources().getColor(android.R.color.black));
			tvServiceNum.setBackgroundResource(R.drawable.transparent);
			tvServiceNum.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (index == 0) {
			tvServiceNum.setBackgroundResource(R.drawable.service_tab_bg);
			tvServiceNum.setTextColor(getResources().getColor(android.R.color.black));
			tvService.setBackgroundResource(R.drawable.transparent);
			tvService.setTextColor(getResources().getColor(android.R.color.white));
		}
		vp.setCurrentItem(index);
	}
}
