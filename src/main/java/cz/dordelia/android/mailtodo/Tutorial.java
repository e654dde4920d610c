/*
 * Fills an empty list directory with sample lists taken from resources, saving one list per title
 * and array pair. After each save it reports secondary progress through the reload task. The two
 * id arrays are parallel and must keep the same length and order.
 */
package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class Tutorial
{
	private static int[] titleResIds = {
			R.string.tutorial_l1,
			R.string.tutorial_l3,
			R.string.tutorial_l4,
	};

	private static int[] arrayResIds = {
			R.array.tutorial_l1,
			R.array.tutorial_l3,
			R.array.tutorial_l4,
	};

	static void generate(Context context, ReloadTask listener)
			throws IOException, JSONException {

		Resources res = context.getResources();
		ListDir listDir = ListDir.getInstance();

		if (!listDir.isEmpty()) {
			return; // A non-empty directory!
		}

		int total = titleResIds.length;
		// Integer percent steps: with three lists, 100 / 3 gives 33, so reported progress ends at
		// 99 rather than 100.
		int step = (int) (100f / total);
		for (int i = 0; i < total; i++) {
			String[] data = res.getStringArray(arrayResIds[i]);
			List<ListItem> items = new ArrayList<>(data.length);
			for (String itemText : data) {
				ListItem item = new ListItem(itemText);
				// A leading '*' marks an item starred and '-' marks it completed, and the marker
				// is removed from the text. charAt(0) requires every resource string to be
				// non-empty.
				if (itemText.charAt(0) == '*') {
					item.starred = true;
					item.text = itemText.substring(1);
				} else if (itemText.charAt(0) == '-') {
					item.completed = true;
					item.text = itemText.substring(1);
				}
				items.add(item);
			}
			listDir.save(null, res.getString(titleResIds[i]), items);
			listener.sendSecondaryProgress((i + 1) * step);
		}
	}
}
