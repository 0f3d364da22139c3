/*
 * Base for tasks that show a non-cancelable progress dialog while they run. Subclasses supply
 * doInBackground and doStuffWithResult, which receives the result after the dialog is dismissed;
 * on cancellation the dialog is dismissed and the failMsg string is toasted instead.
 */
package com.torvato.smarthome.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 带进度框的异步任务，任务出错时提示失败
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {
	private final Activity activity;
	private final int failMsg;
	private final ProgressDialog dialog;

	/**
	 * loadingMsg and failMsg are string resource ids resolved through the activity.
	 */
	public LoadingDialog(Activity activity, int loadingMsg, int failMsg) {
		this.activity = activity;
		this.failMsg = failMsg;
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(loadingMsg));
		// The back key cannot close the dialog, so it stays until the task finishes or is
		// cancelled.
		dialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	public abstract Result doInBackground(Params... params);

	public abstract void doStuffWithResult(Result result);

	@Override
	protected void onPostExecute(Result result) {
		dialog.dismiss();
		doStuffWithResult(result);
	}

	/** doInBackground抛出异常时 */
	@Override
	protected void onCancelled() {
		dialog.dismiss();
		Toast.makeText(activity, activity.getString(failMsg), Toast.LENGTH_SHORT).show();
	}
}
