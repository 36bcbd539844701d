package com.selvavik.hotel.webhacker;

import com.selvavik.hotel.task.TaskManager;

/**
 * Runs the get_userinfo task that follows a hotel login and binds the member card.
 */
public class BindManager {

	/**
	 * @param type  the hotel type the task belongs to
	 * @param async true to run the task on the task pool; false to run it on the calling thread
	 *              (a worker thread, never the main one) and return once it has finished, so that
	 *              the caller can read the member's session values it stores
	 */
	public static void executeBindTask(int type, HttpTask task, boolean async) {
		if (async) {
			TaskManager.getInstance().executeTask(task);
		} else {
			task.doTask();
		}
	}
}
