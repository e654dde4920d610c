package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/** Tutorial data loader for first-time application usage */
class TutorialLoader {
	/**
	 * Parallel to tutorialArrayIds: index i here is the title of the list whose lines are at index
	 * i there, so both tables need the same length and order.
	 */
	private static int tutorialTextIds[] = {
		R.string.tutorial_l1, R.string.tutorial_l3, R.string.tutorial_l4,
	};
	private static int tutorialArrayIds[] = {
		R.array.tutorial_l1, R.array.tutorial_l3, R.array.tutorial_l4,
	};
	
	/** Loads tutorial data into new files */
	static void loadTutorial(Context context, TodoLoadTask task) throws IOException, JSONException {
		final Resources resources = context.getResources();
		final TodoManager manager = TodoManager.getInstance();
		// With storage not ready, it returns without creating any list or reporting progress.
		if (!manager.isStorageReady()) {
			return;
		}
		final int total = tutorialTextIds.length;
		// With three lists, 100 / 3 truncates to 33, so reported progress is 33, 66, then 99.
		final int step = (int) (100.0f / total); 
		for (int i = 0; i < total; ++i) {
			String texts[] = resources.getStringArray(tutorialArrayIds[i]);
			List<TodoItem> todos = new ArrayList<TodoItem>(texts.length);
			for (String text: texts) {
				final TodoItem item = new TodoItem(text);
				// leading '*' marks a starred item, leading '-' a completed one
				final char firstChar = text.charAt(0);
				// The marker character is stripped from the saved text; a line starting with
				// anything else is kept whole as a plain item.
				if (firstChar == '*') {
					item.starred = true;
					item.text = text.substring(1);
				} else if (firstChar == '-') {
					item.completed = true;
					item.text = text.substring(1);
				}
				todos.add(item);
			}
			manager.saveList(null, resources.getString(tutorialTextIds[i]), todos);
			task.publishTutorialProgress(step * (i+1));
		}
	}
}
