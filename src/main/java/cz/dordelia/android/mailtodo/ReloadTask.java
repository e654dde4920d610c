/*
 * Loads the list files on a background thread, first generating the tutorial lists once if the
 * tutorial flag is unset. Progress and the result are passed to an optional listener on the UI
 * thread. Primary and secondary progress share the single publishProgress channel and are told
 * apart by a leading -1.
 */
package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

class ReloadTask extends AsyncTask<Context, Integer, List<ListFile>>
{
	interface ReloadTaskListener
	{
		void onStart();
		void onProgressUpdate(int progress);
		void onSecondaryProgressUpdate(int progress);
		void onFinish(List<ListFile> files);
	}

	private ReloadTaskListener mListener;

	void setListener(ReloadTaskListener listener) {
		mListener = listener;
	}

	void sendProgress(int progress) {
		publishProgress(progress);
	}

	void sendSecondaryProgress(int progress) {
		// A -1 first value marks secondary progress, and onProgressUpdate takes the real value
		// from the second slot, so publishProgress(-1, 33) reaches onSecondaryProgressUpdate(33).
		publishProgress(-1, progress);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null)
			mListener.onStart();
	}

	@Override
	protected List<ListFile> doInBackground(Context... values) {
		if (!PrefHelper.getBool(R.string.pref_tutorial)) {
			Context context = values[0];
			try {
				Tutorial.generate(context, this);
			} catch (Exception e) {
				// Fail silently if tutorial cannot be generated
			}
			// The flag is set even when generation throws, so a failing tutorial is not retried on
			// later reloads.
			PrefHelper.setBool(R.string.pref_tutorial, true);
		}
		return ListDir.getInstance().getFiles(this);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mListener == null)
			return;
		int progress = values[0];
		if (progress < 0) {
			mListener.onSecondaryProgressUpdate(values[1]);
		} else {
			mListener.onProgressUpdate(progress);
		}
	}

	@Override
	protected void onPostExecute(List<ListFile> result) {
		if (mListener != null)
			mListener.onFinish(result);
	}
}
