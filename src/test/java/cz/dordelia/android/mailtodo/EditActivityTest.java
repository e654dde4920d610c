/*
 * Robolectric tests that drive EditActivity as a user would, through its text fields' editor
 * actions, menu items and the touch helper's callback, and then check both the result handed back
 * and the file saved in the store. setUp resets the store and saves "Chores" with three items, so
 * every test starts from the same list. The helpers idle the main looper after each step so that
 * posted work and layout have run before anything is asserted.
 */
package cz.dordelia.android.mailtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** The editor: its edits, and what Back or Up saves and hands back. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest
{
	private ListDir dir;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.resetStore();
		dir = ListDir.getInstance();
		// The star prefix marks an item as starred: the list is wash, dry starred, fold.
		dir.save(null, "Chores", StoreTest.items("wash", "*dry", "fold"));
	}

	/**
	 * A null name leaves out the "name" extra, which opens the editor for a new list; setup
	 * carries the activity through to the resumed state.
	 */
	static ActivityController<EditActivity> edit(String name)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
		if (name != null)
			intent.putExtra("name", name);
		ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static void type(EditActivity activity, int id, String text)
	{
		EditText view = activity.findViewById(id);
		view.setText(text);
		// The new-item field is finished with Done and any other field with Next, as its keyboard
		// would.
		view.onEditorAction(id == R.id.edit_new ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null when the row at that position has not been laid out.
	 */
	private static RecyclerView.ViewHolder holder(EditActivity activity, int position)
	{
		RecyclerView recycler = activity.findViewById(R.id.edit_recycler);
		shadowOf(Looper.getMainLooper()).idle();
		return recycler.findViewHolderForAdapterPosition(position);
	}

	private List<ListItem> saved(String name) throws Exception
	{
		return dir.getFile(name).getJson().getItems();
	}

	@Test
	public void theDoneKeyAddsTheTypedItemAndBackSavesIt() throws Exception
	{
		EditActivity activity = edit("Chores").get();
		// Twelve typed items after the three saved ones make fifteen, so the last one sits at
		// position 14 and its row must exist.
		for (int i = 0; i < 12; i++)
			type(activity, R.id.edit_new, "item " + i);
		assertNotNull(holder(activity, 14));

		activity.onBackPressed();
		// Back saves the edits and reports the list under its old name, since it kept its title.
		assertEquals(Constants.RESULT_CHANGED, shadowOf(activity).getResultCode());
		assertEquals("Chores", shadowOf(activity).getResultIntent().getStringExtra(Constants.EXTRA_RESULT_OLDNAME));
		assertEquals(15, saved("Chores").size());
		assertEquals("item 11", saved("Chores").get(14).text);
	}

	@Test
	public void starDragSwipeSortAndTextEditsChangeTheList() throws Exception
	{
		EditActivity activity = edit("Chores").get();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_name));
		// dry* fold wash
		holder(activity, 2).itemView.findViewById(R.id.item_star).performClick();
		// After the name sort, position 2 is wash, which the click has starred.
		assertTrue(holder(activity, 2).itemView.findViewById(R.id.item_star).isActivated());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_starred_up));
		// dry* wash* fold
		RecyclerView recycler = activity.findViewById(R.id.edit_recycler);
		// The touch callback is private to ItemTouchHelper; it is found among the decorations and
		// read by reflection so moves and swipes can be made directly.
		ItemTouchHelper.Callback touch = null;
		for (int i = 0; i < recycler.getItemDecorationCount(); i++) {
			if (recycler.getItemDecorationAt(i) instanceof ItemTouchHelper)
				touch = ReflectionHelpers.getField(recycler.getItemDecorationAt(i), "mCallback");
		}
		// Moving row 0 onto row 1 gives wash, dry, fold, and swiping row 2 to the start removes
		// fold.
		touch.onMove(recycler, holder(activity, 0), holder(activity, 1));
		touch.onSwiped(holder(activity, 2), ItemTouchHelper.START);
		// wash* dry*
		EditText text = holder(activity, 1).itemView.findViewById(R.id.item_name);
		// The text is changed while the field has focus, as typing would be.
		text.requestFocus();
		text.setText("dry well");

		// Up saves just as Back does and finishes the editor.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
		List<ListItem> items = saved("Chores");
		assertEquals(2, items.size());
		assertEquals("wash", items.get(0).text);
		assertEquals("dry well", items.get(1).text);
		assertTrue(items.get(0).starred && items.get(1).starred);
	}

	@Test
	public void aNewTitleRenamesTheList() throws Exception
	{
		EditActivity activity = edit("Chores").get();
		type(activity, R.id.edit_title, "Tasks");
		activity.onBackPressed();

		assertEquals(Constants.RESULT_RENAMED, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Chores", result.getStringExtra(Constants.EXTRA_RESULT_OLDNAME));
		assertEquals("Tasks", result.getStringExtra(Constants.EXTRA_RESULT_NEWNAME));
		assertNull(dir.getFile("Chores"));
		assertEquals(3, saved("Tasks").size());
	}

	@Test
	public void aNewListGetsAFreeDefaultTitleAndIsSavedOnlyWithItems() throws Exception
	{
		// Taking "New list" first makes the editor propose the next free name with a "_1" suffix.
		dir.save(null, "New list", StoreTest.items());
		EditActivity empty = edit(null).get();
		assertEquals("New list_1", ((EditText)empty.findViewById(R.id.edit_title)).getText().toString());
		// An empty new list is not saved and reports no change.
		empty.onBackPressed();
		assertEquals(Constants.RESULT_NOCHANGE, shadowOf(empty).getResultCode());
		assertNull(dir.getFile("New list_1"));

		// The second editor proposes the same title again, since the first one saved nothing.
		EditActivity full = edit(null).get();
		type(full, R.id.edit_new, "tickets");
		full.onBackPressed();
		assertEquals(Constants.RESULT_NEW, shadowOf(full).getResultCode());
		assertEquals("New list_1", shadowOf(full).getResultIntent().getStringExtra(Constants.EXTRA_RESULT_NEWNAME));
		assertEquals("tickets", saved("New list_1").get(0).text);
	}

	@Test
	public void recreatingKeepsUnsavedEdits() throws Exception
	{
		ActivityController<EditActivity> controller = edit("Chores");
		type(controller.get(), R.id.edit_new, "iron");
		// Recreating the activity must restore the four items from its saved state while the file
		// still holds only the three saved ones.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView recycler = controller.get().findViewById(R.id.edit_recycler);
		assertEquals(4, recycler.getAdapter().getItemCount());
		assertEquals(3, saved("Chores").size());
	}

	@Test
	public void aSaveErrorIsHandedBackWithItsMessage() throws Exception
	{
		// the temporary file cannot be written where a folder stands
		assertTrue(new File(dir.getFile("Chores").backingFile.getParentFile(), "_saving").mkdir());
		// Leaving without edits still tries to save; the failed write is reported with a non-empty
		// message and the old file keeps its three items.
		EditActivity activity = edit("Chores").get();
		activity.onBackPressed();
		assertEquals(Constants.RESULT_ERROR, shadowOf(activity).getResultCode());
		assertFalse(shadowOf(activity).getResultIntent().getStringExtra(Constants.EXTRA_RESULT_ERROR).isEmpty());
		assertEquals(3, saved("Chores").size());
	}

	@Test
	public void aListThatFailsToLoadIsNotOverwrittenByBack() throws Exception
	{
		// an item without its "starred" and "completed" keys can't be read
		File file = new File(dir.getFile("Chores").backingFile.getParentFile(), "Old.tdl");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("{\"created\":1,\"items\":[{\"text\":\"milk\"}]}");
		}
		// The raw bytes are kept to prove later that the file was not written at all.
		byte[] before = Files.readAllBytes(file.toPath());
		ActivityController<EditActivity> controller = edit("Old");
		// Recreating after the failed load checks that the failure survives the saved state, so
		// Back after it still reports no change.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().onBackPressed();
		assertEquals(Constants.RESULT_NOCHANGE, shadowOf(controller.get()).getResultCode());
		assertEquals(new String(before), new String(Files.readAllBytes(file.toPath())));
	}
}
