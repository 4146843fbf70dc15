/*
 * Scheduler contract: start and stop, timed scheduling and cancelling by task id, flushing, and
 * wake-ups by task name.
 */
package com.bramerel.positioning;

public interface TaskScheduler {
	void start();

	void scheduleAt(long timeMillis, String taskId);

	void cancel(String taskId);

	void flush();

	void notifyTask(String taskName);

	void stop();
}
