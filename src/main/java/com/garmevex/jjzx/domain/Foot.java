/*
 * Trailer block held by HttpResponse and CityListRS, with version, operation time and host name
 * all as strings.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;

public class Foot implements Serializable {
	private static final long serialVersionUID = -4679446233835046196L;
	public String version;
	public String operationTime;
	public String hostName;
}
