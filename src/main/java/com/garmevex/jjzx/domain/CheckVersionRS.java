/*
 * Version-check response: result tells whether an upgrade exists and whether it is forced, and
 * gives its description and URL, the platform and version, a timestamp and two payment key
 * strings.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;

public class CheckVersionRS extends HttpResponse {
	private static final long serialVersionUID = 4834085725226987140L;
	
	public CheckVersion result;
	
	public static class CheckVersion implements Serializable {
		private static final long serialVersionUID = 3324924299645908231L;
		public boolean isUpgrade;
		public String versionDesc;
		public String upgradeUrl;
		public boolean isForceUpgrade;
		public String platform;
		public String platformVersion;
		public String timestamp;
		public String alipayPrivateKey;
		public String alipayPublicKey;
	}
}
