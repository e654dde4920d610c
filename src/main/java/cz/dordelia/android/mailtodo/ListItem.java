/*
 * Holds one to-do entry (its text plus starred and completed flags) and maps it to and from the
 * JSON object kept in a list's items array; fromJson throws when any of the three keys is missing.
 */
package cz.dordelia.android.mailtodo;

import org.json.JSONException;
import org.json.JSONObject;

class ListItem {
	String text;
	boolean starred;
	boolean completed;

	ListItem(String text) {
		this.text = text;
	}

	JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("text", text);
		obj.put("starred", starred);
		obj.put("completed", completed);

		return obj;
	}

	static ListItem fromJson(JSONObject obj) throws JSONException {
		ListItem item = new ListItem(obj.getString("text"));
		item.starred = obj.getBoolean("starred");
		item.completed = obj.getBoolean("completed");

		return item;
	}
}
