package cz.dordelia.android.mailtodo;

import org.json.JSONException;
import org.json.JSONObject;

class TodoItem {
	String text;
	boolean starred;
	boolean completed;

	/** Creates new item with given text */
	TodoItem(String text) {
		this.text = text;
	}

	/** Creates new item from JSON object */
	static TodoItem fromJson(JSONObject jo) throws JSONException {
		// All three keys are required; a missing one throws JSONException instead of taking a
		// default.
		final TodoItem ti = new TodoItem(jo.getString(TodoStore.JSON_ITEM_TEXT));
		ti.starred = jo.getBoolean(TodoStore.JSON_ITEM_STAR);
		ti.completed = jo.getBoolean(TodoStore.JSON_ITEM_DONE);
		return ti;
	}
	
	/** Returns JSON representation of this item */
	JSONObject toJson() throws JSONException {
		final JSONObject jo = new JSONObject();
		jo.put(TodoStore.JSON_ITEM_TEXT, text);
		jo.put(TodoStore.JSON_ITEM_STAR, starred);
		jo.put(TodoStore.JSON_ITEM_DONE, completed);
		return jo;
	}

}
