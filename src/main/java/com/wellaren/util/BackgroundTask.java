/*
 * Wraps a fresh AsyncTask for each execute() call and forwards its four callbacks to the subclass.
 * It tracks status: RUNNING from execute, then FINISHED after either onPostExecute or onCancelled.
 */
package com.wellaren.util;

import android.os.AsyncTask;

/**
 * Work for the background: doInBackground() runs off the main thread, the other hooks on it.
 * Tasks run one at a time, in the order they were started (AsyncTask's serial executor).
 */
public abstract class BackgroundTask {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * volatile, so a status written on the main thread is seen by code that reads it on other
	 * threads; it never returns to PENDING.
	 */
	public volatile Status status = Status.PENDING;

	protected abstract Object doInBackground();

	protected abstract void onPreExecute();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	/**
	 * Must be called on the main thread, as AsyncTask requires; status turns RUNNING before
	 * onPreExecute runs.
	 */
	public final void execute(Void... params) {
		status = Status.RUNNING;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				BackgroundTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... params) {
				return BackgroundTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				// Set before the subclass hook runs, so the hook already sees FINISHED.
				status = BackgroundTask.Status.FINISHED;
				BackgroundTask.this.onPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				status = BackgroundTask.Status.FINISHED;
				BackgroundTask.this.onCancelled();
			}
		}.execute(params);
	}

}
