/*
 * Robolectric tests that open "Chores" in ListActivity and check the rows' look, the progress bar
 * and the file after taps, the menu's visibility toggle, display settings changed from
 * ListSettingsActivity while the list is open, and how results from the editor are applied and
 * passed on. setUp saves a list with one starred, one completed and one plain item. Rows are
 * reached through their text views, whose parent is the clickable row.
 */
package cz.dordelia.android.mailtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** An open list: toggling items, hiding done ones, its display settings, the editor's results. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest
{
	private ListDir dir;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.resetStore();
		dir = ListDir.getInstance();
		// A star prefix makes an item starred and a minus prefix makes it completed.
		dir.save(null, "Chores", StoreTest.items("*wash", "-dry", "fold"));
	}

	private static ListActivity open()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("name", "Chores");
		ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static TextView row(Activity activity, int position)
	{
		RecyclerView recycler = activity.findViewById(R.id.recycler);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets pending layout run, so the row's holder exists.
		return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_name);
	}

	static MenuItem menuItem(Activity activity, int id)
	{
		// The menu lives on the toolbar, so items are looked up there rather than through the
		// options menu.
		return ((Toolbar)activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	@Test
	public void tappingAnItemTogglesItAndWritesTheFileAtOnce() throws Exception
	{
		ListActivity activity = open();
		TextView starred = row(activity, 0);
		// The starred row is bold and in the starred colour, and the completed one is struck
		// through.
		assertEquals(Typeface.BOLD, starred.getTypeface().getStyle() & Typeface.BOLD);
		assertEquals(ContextCompat.getColor(activity, R.color.listitem_text_starred), starred.getCurrentTextColor());
		assertTrue((row(activity, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		ProgressBar progress = activity.findViewById(R.id.progressbar);
		// The bar counts items: its maximum is the three items and its progress the one completed.
		assertEquals(3, progress.getMax());
		assertEquals(1, progress.getProgress());
		View done = activity.findViewById(R.id.list_done);
		assertEquals(View.GONE, done.getVisibility());

		((View)row(activity, 0).getParent()).performClick();
		// Tapping the starred row completes wash, and the file holds that at once, with no Back.
		assertTrue(dir.getFile("Chores").getJson().getItems().get(0).completed);
		((View)row(activity, 2).getParent()).performClick();
		// A second tap on fold makes all three completed, so the file's details count three, the
		// bar is full and the done view shows.
		ListJSON.ListDetails details = new ListJSON.ListDetails();
		dir.getFile("Chores").getJson().readDetails(details);
		assertEquals(3, details.completed);
		assertEquals(3, progress.getProgress());
		assertEquals(View.VISIBLE, done.getVisibility());
		assertTrue((row(activity, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		ShadowActivity shadow = shadowOf(activity);
		// Taps alone set a changed result, so the launcher refreshes the card even though the
		// editor was never opened.
		assertEquals(Constants.RESULT_CHANGED, shadow.getResultCode());
		assertEquals("Chores", shadow.getResultIntent().getStringExtra(Constants.EXTRA_RESULT_OLDNAME));
	}

	@Test
	public void theVisibilityItemHidesAndShowsDoneItems()
	{
		// The setting is stored before the list opens, so only wash and fold are shown.
		PrefHelper.setBool(R.string.pref_completed_hide, true);
		ListActivity activity = open();
		RecyclerView recycler = activity.findViewById(R.id.recycler);
		assertEquals(2, recycler.getAdapter().getItemCount());

		MenuItem visibility = menuItem(activity, R.id.action_visibility);
		// The checked state tracks hiding; each press flips it and the adapter shows three rows,
		// then two again.
		assertTrue(visibility.isChecked());
		activity.onOptionsItemSelected(visibility);
		assertEquals(3, recycler.getAdapter().getItemCount());
		activity.onOptionsItemSelected(visibility);
		assertEquals(2, recycler.getAdapter().getItemCount());
		// With dry hidden again, fold is the second row.
		assertEquals("fold", row(activity, 1).getText().toString());
	}

	@Test
	public void listSettingsApplyToTheOpenListAtOnce()
	{
		ListActivity activity = open();
		activity.onOptionsItemSelected(menuItem(activity, R.id.action_settings));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The settings screen is built from the intent the menu started, and it edits the same
		// shared preferences the open list listens to.
		PreferenceActivity settings = (PreferenceActivity)Robolectric.buildActivity(ListSettingsActivity.class, intent).setup().get();
		RecyclerView recycler = activity.findViewById(R.id.recycler);
		// One decoration means stripes are on; unchecking the setting removes it and checking adds
		// it back without reopening the list.
		assertEquals(1, recycler.getItemDecorationCount());

		CheckBoxPreference striped = (CheckBoxPreference)settings.findPreference(activity.getString(R.string.pref_striped));
		striped.setChecked(false);
		assertEquals(0, recycler.getItemDecorationCount());
		striped.setChecked(true);
		assertEquals(1, recycler.getItemDecorationCount());

		((ListPreference)settings.findPreference(activity.getString(R.string.pref_fontsize))).setValue("22");
		((CheckBoxPreference)settings.findPreference(activity.getString(R.string.pref_highlight_underline))).setChecked(true);
		// A font size of 22 and the underline highlight reach rows already on screen, the
		// underline showing on the starred row.
		assertEquals(22f, row(activity, 2).getTextSize(), 0.01f);
		assertTrue((row(activity, 0).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
	}

	@Test
	public void theEditorsResultReloadsRenamesAndReachesTheLauncher() throws Exception
	{
		ListActivity activity = open();
		activity.findViewById(R.id.fab).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The editor is started for the open list under the same "name" extra.
		assertEquals("Chores", edit.intent.getStringExtra("name"));

		// The file is renamed before the result arrives, as the editor would have done.
		dir.save("Chores", "Tasks", StoreTest.items("iron"));
		shadowOf(activity).receiveResult(edit.intent, Constants.RESULT_RENAMED, new Intent()
				.putExtra(Constants.EXTRA_RESULT_OLDNAME, "Chores").putExtra(Constants.EXTRA_RESULT_NEWNAME, "Tasks"));
		// A rename result retitles the screen, reloads rows from the new file and sets the same
		// rename as this screen's own result for the launcher.
		assertEquals("Tasks", activity.getTitle().toString());
		assertEquals("iron", row(activity, 0).getText().toString());
		assertEquals(Constants.RESULT_RENAMED, shadowOf(activity).getResultCode());
		assertEquals("Chores", shadowOf(activity).getResultIntent().getStringExtra(Constants.EXTRA_RESULT_OLDNAME));
		assertEquals("Tasks", shadowOf(activity).getResultIntent().getStringExtra(Constants.EXTRA_RESULT_NEWNAME));

		// An error result shows its message after the fixed text and is passed on as this screen's
		// result too.
		shadowOf(activity).receiveResult(edit.intent, Constants.RESULT_ERROR,
				new Intent().putExtra(Constants.EXTRA_RESULT_ERROR, "disk full"));
		shadowOf(Looper.getMainLooper()).idle();
		TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
		assertEquals("The list could not be saved - disk full", message.getText().toString());
		assertEquals(Constants.RESULT_ERROR, shadowOf(activity).getResultCode());
	}
}
