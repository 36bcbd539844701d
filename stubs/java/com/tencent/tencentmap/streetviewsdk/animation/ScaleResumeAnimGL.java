/*
 * Stand-in for the Tencent street view SDK's ScaleResumeAnimGL, a scale of a street view marker
 * that then returns to its size. The stand-in has no renderer, so it only holds its values.
 */
package com.tencent.tencentmap.streetviewsdk.animation;

public class ScaleResumeAnimGL {

	private final float fromX;
	private final float toX;
	private final float fromY;
	private final float toY;
	private final long duration;
	private final long resumeDuration;

	public ScaleResumeAnimGL(float fromX, float toX, float fromY, float toY, long duration,
			long resumeDuration) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
		this.duration = duration;
		this.resumeDuration = resumeDuration;
	}
}
