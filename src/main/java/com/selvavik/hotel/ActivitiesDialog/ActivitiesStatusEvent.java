/*
 * Wraps an ActivitiesStatus so it can be posted as an event. The setter can replace the wrapped
 * object after construction.
 */
package com.selvavik.hotel.ActivitiesDialog;

public class ActivitiesStatusEvent {
	
	private ActivitiesStatus activitiesStatus;

	public ActivitiesStatusEvent(ActivitiesStatus activitiesStatus) {
		this.activitiesStatus = activitiesStatus;
	}

	public ActivitiesStatus getActivitiesStatus() {
		return activitiesStatus;
	}

	public void setActivitiesStatus(ActivitiesStatus activitiesStatus) {
		this.activitiesStatus = activitiesStatus;
	}

}
