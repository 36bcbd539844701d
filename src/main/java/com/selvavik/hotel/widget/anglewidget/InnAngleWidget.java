package com.selvavik.hotel.widget.anglewidget;

/**
 * A view that can carry a corner badge. It keeps the option and draws it after its own content;
 * null removes the badge.
 */
public interface InnAngleWidget {
	void setAngleInfo(AngleOption option);
}
