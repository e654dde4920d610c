package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * Pairs a display title with its backing JSON file; stats stay all zeros until updateStats
 * succeeds.
 */
class TodoListFile {
	String title;
	File file;
	TodoStore.Stats stats = new TodoStore.Stats();

	TodoListFile(String title, File file) {
		this.title = title;
		this.file = file;
	}

	/**
	 * Each call reads the file again; nothing is kept between calls.
	 */
	TodoStore loadStore() throws IOException, JSONException {
		final TodoStore store = new TodoStore(); 
		store.load(file);
		return store;
	}
	
	/** Returns ToDo list as plain text, ready for sending; empty if the file can't be read */
	String toPlainText() {
		final StringBuilder sb = new StringBuilder();
		try {
			for (TodoItem item: loadStore().getItems() ) {
				// Starred items are marked by upper-casing, e.g. "milk" becomes "* MILK".
				sb.append("* ").append(item.starred ? item.text.toUpperCase() : item.text).append('\n');
			}
			return sb.toString();
		}
		catch (Exception e) {
			return "";
		}
	}

	/** Publishes the file to shareable URI, required for send Intent */
	Uri getShareUri(Context context) {
		return FileProvider.getUriForFile(context, "cz.dordelia.android.mailtodo.shareprovider", file);
	}
	
	/** Reads file stats, errors are ignored */
	void updateStats() {
		try {
			loadStore().readStats(stats);
		} catch (Exception e) {
		}
	}
}
