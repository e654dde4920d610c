/*
 * Robolectric tests of the app's start and of the list store. setUp resets ListDir onto this
 * test's files dir and keeps its instance in dir. The tests build lists with items(), then check
 * saving, naming, deleting with undo, updating items and importing through ListDir and ListJSON.
 * They read what was stored back through details().
 */
package cz.dordelia.android.mailtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app's start, and the rules of ListDir and ListJSON that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	private ListDir dir;

	/**
	 * A leading '*' marks an item starred and a leading '-' marks it completed, and only that
	 * first character is stripped: "-dry" gives a completed "dry", and "*-x" gives a starred "-x".
	 */
	static List<ListItem> items(String... texts)
	{
		List<ListItem> items = new ArrayList<>();
		for (String text : texts) {
			ListItem item = new ListItem(text.replaceFirst("^[*-]", ""));
			item.starred = text.startsWith("*");
			item.completed = text.startsWith("-");
			items.add(item);
		}
		return items;
	}

	@Before
	public void setUp()
	{
		TestSupport.resetStore();
		dir = ListDir.getInstance();
	}

	@Test
	public void appStartSetsUpStoreHelpersDefaultsAndVersions() throws Exception
	{
		// The static singletons are cleared so that onCreate sets them up as on a first start.
		ReflectionHelpers.setStaticField(ListDir.class, "mInstance", null);
		ReflectionHelpers.setStaticField(PrefHelper.class, "mPrefs", null);
		ReflectionHelpers.setStaticField(PrefsHelper.class, "preferences", null);
		MailToDoApp app = (MailToDoApp)RuntimeEnvironment.getApplication();
		app.onCreate();

		assertNull(ListDir.getInstance().getFile("none"));
		assertTrue(PrefHelper.getBool(R.string.pref_striped));
		assertEquals("0", PrefsHelper.getString(R.string.pref_fontsize));
		assertEquals("New list", PrefHelper.getString(R.string.pref_default_listname));
		SharedPreferences prefs = PrefsHelper.getPreferences();
		assertEquals(6, prefs.getInt("_first_version", 0));
		long firstInstalled = prefs.getLong("_first_installed", 0);
		// The first start stamps the version as 6 and the install time.
		assertTrue(firstInstalled > 0);

		// a later start keeps the first stamps and a changed setting
		PrefHelper.setBool(R.string.pref_striped, false);
		// A second start must neither restamp the install time nor reset the changed setting to
		// its default.
		app.onCreate();
		assertEquals(firstInstalled, prefs.getLong("_first_installed", 0));
		assertFalse(PrefHelper.getBool(R.string.pref_striped, R.bool.striped_default));
	}

	@Test
	public void saveKeepsRenamesAndNamesLists() throws Exception
	{
		assertEquals("Shop", dir.save(null, "Shop", items("milk")));
		long created = details("Shop").ctime;
		// The 2 ms pause makes a rewritten ctime differ from the first one.
		Thread.sleep(2);
		assertEquals("Shop", dir.save("Shop", "Shop", items("milk", "bread")));
		assertEquals(2, details("Shop").count);
		assertEquals(created, details("Shop").ctime);

		// a new list, and a rename, onto a taken name get a suffix; the old file goes
		assertEquals("Shop_1", dir.save(null, "Shop", items("eggs")));
		assertEquals("Home", dir.save(null, "Home", items("sweep")));
		assertEquals("Shop_2", dir.save("Home", "Shop", items("sweep")));
		assertNull(dir.getFile("Home"));

		// no name gives the default name, and the editor is offered a free one
		assertEquals("New list", dir.save(null, "", items()));
		assertEquals("New list_1", dir.getNextFreeName("New list"));
		assertEquals("New list_1", dir.save(null, null, items()));
	}

	@Test
	public void deleteThenUndoDelete() throws Exception
	{
		// The slash and the space survive as the display name through delete and undo.
		dir.save(null, "a/b c", items("x"));
		dir.deleteFile(dir.getFile("a/b c"));
		assertNull(dir.getFile("a/b c"));
		assertEquals(0, dir.getFiles(null).size());

		dir.undoDelete();
		assertEquals("a/b c", dir.getFiles(null).get(0).displayName);
		assertEquals("x", dir.getFile("a/b c").getJson().getItems().get(0).text);
	}

	@Test
	public void updateWritesTheToggledItem() throws Exception
	{
		dir.save(null, "Chores", items("wash", "-dry"));
		ListJSON json = dir.getFile("Chores").getJson();
		// Item 0 becomes completed and "-dry" already was, so both of the 2 items count as
		// completed.
		json.updateItem(0, true);
		dir.update("Chores", json);

		ListJSON.ListDetails details = details("Chores");
		assertEquals(2, details.count);
		assertEquals(2, details.completed);
		assertTrue(details.utime > 0);
		assertTrue(dir.getFile("Chores").getJson().getItems().get(0).completed);

		// This changes only the in-memory json, and readDetails counts from it without a save: 1
		// item stays completed.
		json.updateItem(1, false);
		json.readDetails(details);
		assertEquals(1, details.completed);
		assertFalse(json.getItems().get(1).completed);
	}

	@Test
	public void importTakesTdlAndTdlEncUnderAFreeName() throws Exception
	{
		// "groceries" is taken, so the .tdl import gets _1. The .tdl.enc import also names its
		// list "groceries" and gets _2.
		dir.save(null, "groceries", items("x"));
		dir.importFile(Uri.fromFile(source("groceries.tdl")));
		dir.importFile(Uri.fromFile(source("groceries.tdl.enc")));
		assertNotNull(dir.getFile("groceries_1"));
		assertNotNull(dir.getFile("groceries_2"));

		// Names with nothing before the extension, or with another extension, must each throw the
		// error_import_ext message.
		for (String bad : new String[] {".tdl", ".tdl.enc", "notes.txt", "notes.enc"}) {
			try {
				dir.importFile(Uri.fromFile(source(bad)));
				fail(bad);
			} catch (IOException e) {
				assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_import_ext), e.getMessage());
			}
		}
		// The saved list plus the two good imports; the failed imports leave nothing behind.
		assertEquals(3, dir.getFiles(null).size());
	}

	private ListJSON.ListDetails details(String name) throws Exception
	{
		ListJSON.ListDetails details = new ListJSON.ListDetails();
		dir.getFile(name).getJson().readDetails(details);
		return details;
	}

	private File source(String name) throws IOException
	{
		// Each source holds a list with no items, written to the cache dir.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileWriter w = new FileWriter(f)) {
			w.write("{\"items\":[]}");
		}
		return f;
	}
}
