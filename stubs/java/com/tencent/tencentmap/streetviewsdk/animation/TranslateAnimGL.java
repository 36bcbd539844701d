/*
 * Stand-in for the Tencent street view SDK's TranslateAnimGL, a move of a street view marker. The
 * stand-in has no renderer, so it only holds its values.
 */
package com.tencent.tencentmap.streetviewsdk.animation;

public class TranslateAnimGL {

	private final float fromX;
	private final float toX;
	private final float fromY;
	private final float toY;
	private final long duration;

	public TranslateAnimGL(float fromX, float toX, float fromY, float toY, long duration) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
		this.duration = duration;
	}
}
