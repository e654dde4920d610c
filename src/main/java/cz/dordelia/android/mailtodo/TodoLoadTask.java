package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/** Background loading with listener interface */
class TodoLoadTask extends AsyncTask<Context, Integer, List<TodoListFile>> {
	/** Listener interface specifying callback events */
	interface LoadListener {
		/** Load start */
		void onLoadStart();
		/** Load finished, process results */
		void onLoadFinished(List<TodoListFile> results);
		/** Tutorial loading progress */
		void onTutorialProgress(int percent);
		/** Item loading progress */
		void onItemProgress(int percent);
	}

	/**
	 * May be null; every callback checks it. Set it before execute to receive onLoadStart.
	 */
	private LoadListener listener;

	/** Loads tutorials (if not yet) and fills the storage with data */
	@Override
	protected List<TodoListFile> doInBackground(Context... contexts) {
		// Tutorial lists are created only once; the flag is set even if loading threw, so a failed
		// tutorial is not tried again.
		if (!PrefsHelper.getBoolean(R.string.pref_tutorial)) {
			final Context context = contexts[0];
			try {
				TutorialLoader.loadTutorial(context, this);
			} catch (Exception e) {
				// ignore errors
			}
			PrefsHelper.putBoolean(R.string.pref_tutorial, true);
		}
		// Runs after the tutorial step, so freshly written tutorial files are included.
		return TodoManager.getInstance().loadLists(this);
	}

	/** Notifies listener */
	@Override
	protected void onPostExecute(List<TodoListFile> result) {
		if (listener != null) {
			listener.onLoadFinished(result);
		}
	}

	/** Notifies listener based on sub-task (negative is tutorial progress) */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (listener == null) {
			return;
		}
		// Encoding: a single value of 0 or more is item progress; the pair (-1, percent) is
		// tutorial progress.
		final int eventId = progress[0];
		if (eventId < 0) {
			listener.onTutorialProgress(progress[1]);
		} else {
			listener.onItemProgress(eventId);
		}
	}

	/** Posts regular progress update */
	void publishItemProgress(int percent) {
		publishProgress(percent);
	}

	/** Posts tutorial progress update */
	void publishTutorialProgress(int percent) {
		publishProgress(-1, percent);
	}

	/** Assigns new listener to listen for progress */
	void setListener(LoadListener listener) {
		this.listener = listener;
	}

	/** Notifies listener of start */
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onLoadStart();
		}
	}
}
