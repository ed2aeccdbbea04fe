/*
 * Lets the user pick a region and returns it to the caller as the "region" extra with RESULT_OK.
 * The list comes from AppContext's cache when it is non-empty. Otherwise it is loaded through
 * CommonMethodInvokeUtil.loadArea, stored back into AppContext and then shown. If loading fails, a
 * toast appears and the list stays empty.
 */
package droid.app.hp.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import droid.app.hp.AppContext;
import droid.app.hp.R;
import droid.app.hp.bean.Region;
import droid.app.hp.common.CommonMethodInvokeUtil;
import droid.app.hp.common.UIHelper;

import java.util.List;

/**
 * 选择区域：从服务器加载区域列表，选中的区域以"region"返回
 */
public class AreaSelectAct extends Activity {
	private ListView lv_area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_area_select);
		lv_area = (ListView) findViewById(R.id.lv_area);
		List<Region> regionList = AppContext.getInstance().getRegionList();
		// An empty cached list counts as missing and triggers a fresh load.
		if (regionList != null && regionList.size() > 0) {
			showRegions(regionList);
			return;
		}
		CommonMethodInvokeUtil.loadArea(new CommonMethodInvokeUtil.InvokeCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				List<Region> regionList = (List<Region>) data;
				AppContext.getInstance().setRegionList(regionList);
				showRegions(regionList);
			}

			@Override
			public void onFail(Exception e) {
				UIHelper.ToastMessage(AreaSelectAct.this, "无法加载区域数据！");
			}
		});
	}

	private void showRegions(final List<Region> regionList) {
		lv_area.setAdapter(new PopAdapter(this, regionList));
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes regionList directly, because this ListView adds no header rows.
				setResult(RESULT_OK, new Intent().putExtra("region", regionList.get(position)));
				finish();
			}
		});
	}
}
