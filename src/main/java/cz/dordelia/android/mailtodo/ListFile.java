package cz.dordelia.android.mailtodo;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Holds a display name and its backing file. listDetails stays all zero until loadDetails
 * succeeds.
 */
class ListFile {
	String displayName;
	File backingFile;
	ListJSON.ListDetails listDetails = new ListJSON.ListDetails();

	ListFile(String displayName, File file) {
		this.displayName = displayName;
		backingFile = file;
	}

	Uri getUri(Context aContext) {
		// ensure that the FileProvider setup is done in AndroidManifest.xml
		// (at least) the authority code must be replicated here as a string
		return FileProvider.getUriForFile(aContext,
				"cz.dordelia.android.mailtodo.shareprovider", backingFile);
	}

	ListJSON getJson() throws IOException, JSONException {
		ListJSON json = new ListJSON();
		json.load(backingFile);
		return json;
	}

	/**
	 * Builds one "* " line per item, with starred items in upper case. Any load or parse error
	 * discards partial output and returns "".
	 */
	String getText() {
		StringBuilder sb = new StringBuilder();
		try {
			ListJSON json = getJson();
			List<ListItem> items = json.getItems();

			for (ListItem it : items) {
				sb.append("* ")
					.append(it.starred ? it.text.toUpperCase() : it.text)
					.append('\n');
			}
		} catch (Exception ex) {
			return "";
		}

		return sb.toString();
	}

	void loadDetails() {
		try {
			ListJSON json = getJson();
			json.readDetails(listDetails);
		} catch (Exception ex) {
			// load errors leave the details unchanged
		}
	}
}
