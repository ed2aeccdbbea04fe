// Stand-in for the Baidu map SDK (a renderer and map services that cannot be had here): only the
// members the app calls; see README "Stand-ins".
package com.baidu.mapapi.map;

public final class MapPoi {
}
