// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

/** No routing service here: a driving route is the straight line between its two nodes, answered on the main thread. */
public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result;
		if (option.from == null || option.to == null || option.from.location == null || option.to.location == null) {
			result = new DrivingRouteResult(Collections.<DrivingRouteLine>emptyList());
			result.error = DrivingRouteResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			long metres = Math.round(DistanceUtil.getDistance(option.from.location, option.to.location));
			List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
			steps.add(new DrivingRouteLine.DrivingStep(new RouteNode(option.from.location), "从起点直行" + metres + "米"));
			steps.add(new DrivingRouteLine.DrivingStep(new RouteNode(option.to.location), "到达终点"));
			result = new DrivingRouteResult(Collections.singletonList(new DrivingRouteLine(steps)));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}
}
