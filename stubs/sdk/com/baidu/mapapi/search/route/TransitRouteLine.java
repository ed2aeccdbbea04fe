// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine {
	public static class TransitStep extends RouteStep {
		public TransitStep(RouteNode entrance, String instructions) {
			super(entrance, instructions);
		}
	}
}
