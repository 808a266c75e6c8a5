/*
 * Runs one page-loading step through AsyncTask: the single AsyncTaskPageData passed to execute
 * carries a background callback and a post-execute callback, and each is handed this task and the
 * same data object.
 */
package com.talbevio.launcher;

import android.os.AsyncTask;

class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
	int page;
	int threadPriority;
	AsyncTaskPageData.Type dataType;

	AppsCustomizeAsyncTask(int p, AsyncTaskPageData.Type ty) {
		page = p;
		threadPriority = android.os.Process.THREAD_PRIORITY_DEFAULT;
		dataType = ty;
	}
	
	@Override
	protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
		if (params.length != 1) return null;

		AsyncTaskPageData data = params[0];
		data.doInBackgroundCallback.run(this, data);
		return data;
	}
	
	@Override
	protected void onPostExecute(AsyncTaskPageData result) {
		result.postExecuteCallback.run(this, result);
	}

	void setThreadPriority(int p) {
		threadPriority = p;
	}
	/**
	 * Applies the stored priority to the calling thread; setThreadPriority only records the value.
	 */
	void syncThreadPriority() {
		android.os.Process.setThreadPriority(threadPriority);
	}
}
