/*
 * Holds one to-do list in memory as a JSON object that is read from and written to a file: items
 * sit under "items", beside created, modified and updated timestamps and count and completed
 * totals. setItems rewrites every item and recomputes both totals, setItemCompleted adjusts the
 * completed total by one, and readStats copies the totals into a Stats without touching the items.
 * All methods are synchronized on the instance, so threads sharing a store run them one at a time.
 */
package cz.dordelia.android.mailtodo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TodoStore {
	public static final String JSON_ITEMS = "items";
	public static final String JSON_CREATED = "created";
	public static final String JSON_MODIFIED = "modified";
	public static final String JSON_UPDATED = "updated";
	public static final String JSON_COUNT = "count";
	/**
	 * Same key text as JSON_ITEM_DONE, but this one is the list-level total while the other is the
	 * flag inside each item object.
	 */
	public static final String JSON_DONE = "completed";

	public static final String JSON_ITEM_TEXT = "text";
	public static final String JSON_ITEM_STAR = "starred";
	public static final String JSON_ITEM_DONE = "completed";
	
	/**
	 * Starts empty, so getItems before load or setItems throws JSONException for the missing
	 * "items" key.
	 */
	private JSONObject json = new JSONObject();

	/**
	 * Plain holder filled by readStats; any key absent from the file becomes 0.
	 */
	static class Stats {
		long created;
		long modified;
		long updated;
		int count;
		int completed;
	};

	/** Reads items from loaded file */
	synchronized List<TodoItem> getItems() throws JSONException {
		final JSONArray items = json.getJSONArray(JSON_ITEMS);
		final int count = items.length();
		final List<TodoItem> list = new ArrayList<TodoItem>(count);
		for (int i = 0; i < count; ++i) {
			list.add(TodoItem.fromJson(items.getJSONObject(i)));
		}
		return list;
	}

	/** Loads JSON data from file */
	synchronized void load(File file) throws IOException, JSONException {
		final StringBuilder sb = new StringBuilder();
		final Reader reader = new FileReader(file);
		try {
			final char buf[] = new char[4096];
			int cnt;
			// read returns -1 at end of file; the loop also stops on 0.
			while ((cnt = reader.read(buf, 0, buf.length)) > 0) {
				sb.append(buf, 0, cnt);
			}
		} finally {
			reader.close();
		}
		// The whole file is parsed in one go; if parsing throws, the previous content stays in
		// place.
		json = new JSONObject(sb.toString());
	}

	/** Reads stats from loaded file */
	synchronized void readStats(Stats stats) {
		// opt lookups with default 0 let files lacking any of these keys still load their stats.
		stats.created = json.optLong(JSON_CREATED, 0);
		stats.modified = json.optLong(JSON_MODIFIED, 0);
		stats.updated = json.optLong(JSON_UPDATED, 0);
		stats.count = json.optInt(JSON_COUNT, 0);
		stats.completed = json.optInt(JSON_DONE, 0);
	}

	/** Writes current memory content as JSON to file */
	synchronized void save(File file) throws IOException {
		final Writer writer = new FileWriter(file);
		try {
			writer.write(json.toString());
		} finally {
			writer.close();
		}
	}

	/** Sets items to be stored. All previous items will be replaced. */
	synchronized void setItems(List<TodoItem> items) throws JSONException {
		final long now = Calendar.getInstance().getTimeInMillis();
		// created is written only the first time items are set, while modified changes on every
		// call.
		if (!json.has(JSON_CREATED)) {
			json.put(JSON_CREATED, now);
		}
		json.put(JSON_MODIFIED, now);
		final JSONArray store = new JSONArray();
		int count = 0;
		int done = 0;
		// A null list stores an empty array with count and completed both 0.
		if (items != null) {
			count = items.size();
			for (TodoItem item: items) {
				store.put(item.toJson());
				if (item.completed) {
					done++;
				}
			}
		}
		json.put(JSON_COUNT, count);
		json.put(JSON_DONE, done);
		json.put(JSON_ITEMS, store);
	}
	
	/** Sets item completed state */
	synchronized void setItemCompleted(int position, boolean completed) throws JSONException {
		// Toggling completion stamps updated, leaving modified alone.
		json.put(JSON_UPDATED, Calendar.getInstance().getTimeInMillis());
		final int done = json.getInt(JSON_DONE);
		// With 3 of 5 done, marking an item completed stores 4 and unmarking stores 2.
		json.put(JSON_DONE, done + (completed ? +1 : -1));
		json.getJSONArray(JSON_ITEMS).getJSONObject(position).put(JSON_ITEM_DONE, completed);
	}
}
