// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine {
	public static class WalkingStep extends RouteStep {
		public WalkingStep(RouteNode entrance, String instructions) {
			super(entrance, instructions);
		}
	}
}
