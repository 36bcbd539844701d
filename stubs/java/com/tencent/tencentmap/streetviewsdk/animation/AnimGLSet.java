/*
 * Stand-in for the Tencent street view SDK's AnimGLSet, a move followed by a scale of a street
 * view marker. The stand-in has no renderer, so it only holds the two animations.
 */
package com.tencent.tencentmap.streetviewsdk.animation;

public class AnimGLSet {

	private final TranslateAnimGL translate;
	private final ScaleResumeAnimGL scale;

	public AnimGLSet(TranslateAnimGL translate, ScaleResumeAnimGL scale) {
		this.translate = translate;
		this.scale = scale;
	}
}
