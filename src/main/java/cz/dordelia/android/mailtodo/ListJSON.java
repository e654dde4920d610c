/*
 * Wraps the JSON object stored in one list file. load parses a whole file into memory and saveTo
 * writes it back. getItems and setItems convert the items array to and from ListItem objects, and
 * readDetails copies the summary fields into a ListDetails. setItems stamps the created and
 * modified times and recounts count and completed, while updateItem changes one item's flag and
 * adjusts the stored completed count in place.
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

class ListJSON {

	/**
	 * Each field stays 0 when the file lacks the matching key.
	 */
	static class ListDetails {
		// times are in milliseconds
		long ctime, mtime, utime;
		int count, completed;
	}

	private JSONObject mJSON;

	ListJSON() {
		// in case setItems/updateItem is run before load
		mJSON = new JSONObject();
	}

	synchronized void load(File f) throws IOException, JSONException {
		StringBuilder sb = new StringBuilder();
		Reader reader = new FileReader(f);
		try {
			char[] buf = new char[4096];
			int cnt;
			while ((cnt = reader.read(buf, 0, buf.length)) > 0) {
				sb.append(buf, 0, cnt);
			}
		} finally {
			reader.close();
		}

		// mJSON is replaced only after the whole file has parsed, so a read or parse error leaves
		// the previous content in place.
		mJSON = new JSONObject(sb.toString());
	}

	synchronized void saveTo(File f) throws IOException {
		Writer writer = new FileWriter(f);
		try {
			writer.write(mJSON.toString());
		} finally {
			writer.close();
		}
	}

	synchronized List<ListItem> getItems() throws JSONException {
		JSONArray jItems = mJSON.getJSONArray("items");
		int len = jItems.length();
		List<ListItem> ret = new ArrayList<>(len);
		for (int i=0; i<len; i++) {
			ret.add(ListItem.fromJson(jItems.getJSONObject(i)));
		}
		return ret;
	}

	synchronized void readDetails(ListDetails details) {
		details.ctime = mJSON.optLong("created", 0);
		details.mtime = mJSON.optLong("modified", 0);
		details.utime = mJSON.optLong("updated", 0);
		details.count = mJSON.optInt("count", 0);
		details.completed = mJSON.optInt("completed", 0);
	}

	synchronized void setItems(List<ListItem> items) throws JSONException {
		long now = Calendar.getInstance().getTimeInMillis();
		// created is written only once, so a list that was loaded before saving keeps its first
		// creation time.
		if (!mJSON.has("created")) {
			mJSON.put("created", now);
		}
		mJSON.put("modified", now);

		JSONArray jItems = new JSONArray();

		JSONObject jItem;
		int count = 0, completed = 0;
		if (items != null) {
			 count = items.size();
			 for (ListItem aItem : items) {
			 	jItem = aItem.toJson();
			 	jItems.put(jItem);
			 	if (aItem.completed) completed++;
			}
		}

		mJSON.put("count", count);
		mJSON.put("completed", completed);
		mJSON.put("items", jItems);
	}

	synchronized void updateItem(int pos, boolean completed) throws JSONException {
		long now = Calendar.getInstance().getTimeInMillis();
		mJSON.put("updated", now);

		// adjust the completed count by one in the toggled direction
		int plus = (completed ? +1 : -1);
		// The count is adjusted, not recounted, so it stays right only if the item's flag really
		// changes: a completed count of 2 with one item toggled to done becomes 3.
		mJSON.put("completed", mJSON.getInt("completed") + plus);

		JSONArray jItems = mJSON.getJSONArray("items");
		JSONObject jItem = jItems.getJSONObject(pos);
		jItem.put("completed", completed);
	}
}
