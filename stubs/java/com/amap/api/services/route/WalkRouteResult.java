/*
 * Stand-in for the AMap search SDK's WalkRouteResult. The stand-in RouteSearch plans no walking
 * routes, so none is ever made; the type is here for OnRouteSearchListener.
 */
package com.amap.api.services.route;

public class WalkRouteResult {

	private WalkRouteResult() {
	}
}
