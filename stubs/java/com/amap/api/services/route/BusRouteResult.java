/*
 * Stand-in for the AMap search SDK's BusRouteResult. The stand-in RouteSearch plans no bus routes,
 * so none is ever made; the type is here for OnRouteSearchListener.
 */
package com.amap.api.services.route;

public class BusRouteResult {

	private BusRouteResult() {
	}
}
