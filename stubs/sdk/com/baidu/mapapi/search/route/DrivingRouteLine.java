// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public DrivingRouteLine(List<DrivingStep> steps) {
		super(steps);
	}

	public static class DrivingStep extends RouteStep {
		public DrivingStep(RouteNode entrance, String instructions) {
			super(entrance, instructions);
		}
	}
}
