// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
	private final List<T> steps;

	public RouteLine(List<T> steps) {
		this.steps = steps;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
