/*
 * Manages the to-do lists as JSON files in a "lists" folder under the app's internal files
 * directory, one file per list named by the URL-encoded display name plus ".tdl". A single
 * instance is created by init and fetched with getInstance, and its non-private methods are
 * synchronized, so listing, saving, deleting and importing do not interleave with each other on
 * the folder. Writes go to a "_saving" file first and are then renamed onto the target. Deletion
 * renames a list to "_deleted" so undoDelete can restore it. Imports copy an outside ".tdl" or
 * ".tdl.enc" file in under a free name.
 */
package cz.dordelia.android.mailtodo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

class ListDir {
	private static final String DIR_NAME = "lists";
	/**
	 * The temporary and deleted files carry no .tdl extension, so the filter in getFiles never
	 * lists them.
	 */
	private static final String SAVING_NAME = "_saving";
	private static final String DELETED_NAME = "_deleted";
	/**
	 * Preference key holding the display name of the most recently deleted list, read back by
	 * undoDelete.
	 */
	private static final String DELETED_PREF = "prefDeletedName";
	private static final String LIST_EXT = ".tdl";
	private static final int LIST_EXT_LEN = LIST_EXT.length();

	/**
	 * Set once by init; getInstance returns null until then, and later init calls keep the first
	 * instance.
	 */
	private static ListDir mInstance;
	private Context mContext;

	private ListDir(Context context) {
		// use application context to prevent leaking a destroyed activity
		mContext = context.getApplicationContext();
	}

	static ListDir getInstance() {
		return mInstance;
	}

	static void init(Context context) {
		if (mInstance != null) return;
		mInstance = new ListDir(context);
	}

	static String getDefaultName() {
		return PrefHelper.getString(R.string.pref_default_listname, R.string.default_listname);
	}

	/**
	 * URLEncoder turns characters that are unsafe in file names into %XX escapes and spaces into
	 * '+', so "Shop/Home list" becomes "Shop%2FHome+list"; decodeName reverses this.
	 */
	private String encodeName(String name) {
		try {
			return URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is always supported, no remedy needed
			return name;
		}
	}

	private String decodeName(String name) {
		try {
			return URLDecoder.decode(name, "utf-8");
		} catch (UnsupportedEncodingException ex) {
			return name;
		}
	}

	private File getDirNoCreate() {
		File parent = mContext.getFilesDir();
		return new File(parent, DIR_NAME);
	}

	/**
	 * Creates only the single "lists" level; the parent files directory comes from the platform.
	 */
	private File getDir() throws IOException {
		File dir = getDirNoCreate();
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				throw new IOException(mContext.getString(R.string.error_add_dir));
			}
		}
		return dir;
	}

	/**
	 * Works on already encoded names. With groceries.tdl and groceries_1.tdl present, the loop
	 * tries groceries, then groceries_1, and returns groceries_2; the suffix needs no encoding, so
	 * decoding the result keeps it as typed.
	 */
	private String getNextFreeName(String wantedName, File dir) throws IOException {
		if (dir == null) dir = getDir();

		int cnt = 1;
		String testName = wantedName;
		while (new File(dir, testName + LIST_EXT).exists()) {
			// generate a new name with an increasing suffix,
			// like filename_1.tdl
			testName = wantedName + "_" + cnt++;
		}
		return testName;
	}

	/**
	 * Counts every entry in the folder, including _saving and _deleted, not only .tdl lists; a
	 * folder that was never created counts as empty.
	 */
	synchronized boolean isEmpty() {
		File dir = getDirNoCreate();
		if (!dir.exists()) return true;
		String[] files = dir.list();
		return (files == null || files.length == 0);
	}

	/**
	 * Returns null when no file exists for the name; getDir may create the folder as a side
	 * effect.
	 */
	synchronized ListFile getFile(String displayName) throws IOException {
		String eName = encodeName(displayName);
		File f = new File(getDir(), eName + LIST_EXT);
		if (!f.exists()) return null;
		return new ListFile(displayName, f);
	}

	// note: do not call in ui thread.
	synchronized ArrayList<ListFile> getFiles(ReloadTask caller) {
		File dir = getDirNoCreate();
		if (!dir.exists()) {
			// empty
			return new ArrayList<>(0);
		}

		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(LIST_EXT);
			}
		});

		int num = files.length;
		// Spreads progress evenly toward 100: with 3 files the increment is 33, and the reports
		// are 33, 66 and 99. With no files the loop never runs, so the division result goes
		// unused.
		int increment = (int)(100.f / num);
		int n = 0;
		ArrayList<ListFile> ar = new ArrayList<>(num);
		for (File f : files) {
			String eName = f.getName();
			String displayName = decodeName(eName.substring(0, eName.length() - LIST_EXT_LEN));
			ListFile lf = new ListFile(displayName, f);
			// A file that fails to parse keeps its details at zero, so it sorts before lists that
			// have a stored creation time.
			lf.loadDetails();
			ar.add(lf);
			if (caller != null) {
				caller.sendProgress((n+1) * increment);
			}
			n++;
		}

		Collections.sort(ar, new CTimeComparator());

		return ar;
	}

	synchronized String getNextFreeName(String wantedName) {
		try {
			return decodeName(getNextFreeName(encodeName(wantedName), null));
		} catch (IOException ex) {
			// an error happened trying to create the dir
			return wantedName;
		}
	}

	/**
	 * Only the latest deletion can be undone, because both the preference and the _deleted file
	 * hold a single list.
	 */
	synchronized void deleteFile(ListFile listFile) throws IOException {
		// don't actually delete the file, just rename it
		// to allow for undo. file will be overwritten upon next delete
		PrefHelper.getPrefs().edit().putString(DELETED_PREF, listFile.displayName).apply();
		if (!listFile.backingFile.renameTo(new File(getDir(), DELETED_NAME))) {
			throw new IOException(mContext.getString(R.string.error_rename));
		}
	}

	/**
	 * Restores the file under the stored name, encoded and given .tdl, so the list shows up again
	 * under its old display name on the next getFiles.
	 */
	synchronized void undoDelete() throws IOException {
		String displayName = PrefHelper.getPrefs().getString(DELETED_PREF, null);
		if (displayName == null) {
			throw new IOException(mContext.getString(R.string.error_undelete_prefs));
		}

		File dir = getDir();
		// no checking for name collision
		if (!new File(dir, DELETED_NAME).renameTo(new File(dir, encodeName(displayName) + LIST_EXT))) {
			throw new IOException(mContext.getString(R.string.error_rename));
		}
	}

	synchronized void update(String displayName, ListJSON json) throws IOException {
		// light version of save, writes the given json under the given name

		File dir = getDir();
		File savingFile = new File(dir, SAVING_NAME);
		// Writing to _saving and then renaming means the target is replaced only after the whole
		// JSON is written; if saveTo throws, the existing list file is left as it was.
		json.saveTo(savingFile);

		if (!savingFile.renameTo(new File(dir, encodeName(displayName) + LIST_EXT))) {
			throw new IOException(mContext.getString(R.string.error_rename));
		}
	}

	synchronized String save(String fromName, String toName, List<ListItem> items)
			throws IOException, JSONException {
		// fromName is null for new lists
		ListJSON json = new ListJSON();
		// Loading the old file first keeps its stored keys, notably the original "created" time,
		// which setItems leaves in place; a new list starts from an empty JSON object.
		ListFile oldFile = (fromName != null ? getFile(fromName) : null);
		if (oldFile != null) {
			json.load(oldFile.backingFile);
		}

		json.setItems(items);

		File dir = getDir();
		File savingFile = new File(dir, SAVING_NAME);
		json.saveTo(savingFile);

		boolean sameName = false;
		// An empty or null toName takes the default list name and then goes through the uniqueness
		// check below.
		if (toName == null || toName.length() == 0) {
			// lists without a name are given the default name
			toName = getDefaultName();
		} else if (fromName != null && fromName.equals(toName)) {
			// existing list, the name is unchanged.
			sameName = true;
		}

		if (sameName) {
			if (!savingFile.renameTo(new File(dir, encodeName(fromName) + LIST_EXT))) {
				throw new IOException(mContext.getString(R.string.error_rename));
			}
			return fromName;
		}


		// this is a rename, or new list which should be unique
		String eName = getNextFreeName(encodeName(toName), dir);
		// Example: renaming "A" to "B" while B.tdl exists saves to B_1.tdl, deletes A.tdl and
		// returns "B_1", so callers must use the returned name.
		if (!savingFile.renameTo(new File(dir, eName + LIST_EXT))) {
			throw new IOException(mContext.getString(R.string.error_rename));
		}
		if (fromName != null) {
			// except if we started from an empty list with both names null
			new File(dir, encodeName(fromName) + LIST_EXT).delete();
		}
		return decodeName(eName);
	}

	/**
	 * getImportFile checks the provider's display name before the stream is opened, so a wrong
	 * extension fails without reading any data.
	 */
	synchronized void importFile(Uri src, ContentResolver cResolver) throws IOException {
		String displayName = getUriName(src, cResolver);
		File destFile = getImportFile(displayName);

		InputStream input = cResolver.openInputStream(src);
		// openInputStream can return null, which is reported as an IOException with no message.
		if (input == null) {
			throw new IOException();
		}
		copyStream(input, destFile);
	}

	/**
	 * Opens the Uri's path directly as a local file, and its last path segment serves as the file
	 * name.
	 */
	synchronized void importFile(Uri src) throws IOException {
		File srcFile = new File(src.getPath());
		File destFile = getImportFile(src.getLastPathSegment());
		copyStream(new FileInputStream(srcFile), destFile);
	}

	/**
	 * Returns null when the provider gives no cursor, no row or no display name, or denies access.
	 * getImportFile then rejects the null name.
	 */
	private String getUriName(Uri uri, ContentResolver cResolver) {
		try {
			Cursor cursor = cResolver.query(uri, null, null, null, null);
			if (cursor == null) {
				return null;
			}

			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			// getColumnIndex gives -1 for an absent column; the index test runs before
			// moveToFirst, so a missing column skips reading the row.
			String displayName = (nameIndex >= 0 && cursor.moveToFirst() ? cursor.getString(nameIndex) : null);

			cursor.close();

			return displayName;
		} catch (SecurityException ex) {
			return null;
		}
	}

	/**
	 * Accepts names ending in .tdl or .tdl.enc and returns a free destination in the lists folder.
	 * Example: "shop.tdl.enc" loses ".enc" and then ".tdl", giving "shop", which is stored as
	 * shop.tdl, or as shop_1.tdl if that name is taken; the bytes are copied unchanged.
	 */
	private File getImportFile(String displayName) throws IOException {
		// The length check needs at least one character before the extension, so ".tdl" alone is
		// rejected.
		if (displayName == null || displayName.length() <= LIST_EXT_LEN) {
			throw new IOException(mContext.getString(R.string.error_import_ext));
		}
		String extRemoved;
		if (displayName.endsWith(".enc")) {
			extRemoved = displayName.substring(0, displayName.length() - 4);
			if (extRemoved.length() <= LIST_EXT_LEN) {
				throw new IOException(mContext.getString(R.string.error_import_ext));
			}
		} else {
			extRemoved = displayName;
		}
		if (!extRemoved.endsWith(LIST_EXT)) {
			throw new IOException(mContext.getString(R.string.error_import_ext));
		}
		displayName = extRemoved.substring(0, extRemoved.length() - LIST_EXT_LEN);

		File dir = getDir();
		String wantedName = getNextFreeName(encodeName(displayName), dir);
		return new File(dir, wantedName + LIST_EXT);
	}

	private void copyStream(InputStream input, File destFile) throws IOException {
		try {
			OutputStream output = new FileOutputStream(destFile);
			try {
				byte[] buf = new byte[4096];
				int cnt;
				// read returns -1 at the end of the stream, which ends the loop. The nested
				// finally blocks close the output and then the input even when writing fails, and
				// they close the input when the output cannot be opened.
				while ((cnt = input.read(buf)) > 0) {
					output.write(buf, 0, cnt);
				}
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	/**
	 * Orders by creation time, oldest first, and breaks ties by display name, so lists with no
	 * stored time (ctime 0) come first in alphabetical order.
	 */
	private static class CTimeComparator implements Comparator<ListFile> {
		public int compare(ListFile f1, ListFile f2) {
			long c1 = f1.listDetails.ctime;
			long c2 = f2.listDetails.ctime;
			if (c1 == c2) {
				return f1.displayName.compareTo(f2.displayName);
			}
			return Long.compare(c1, c2);
		}
	}
}
