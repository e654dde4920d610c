/*
 * Edits one to-do list: it loads the items of the list named in the intent, or starts an empty
 * list under a free default name, then lets the user add, drag, swipe away and sort items. On back
 * or up it saves through ListDir and reports the outcome to the caller with setResult. onCreate
 * builds the shared EditAdapter and ItemTouchHelper that the nested listeners act on. saveResult
 * reads the adapter, originalName and loadFailed. Edited items survive a configuration change
 * through the retained non-configuration instance and come back in onCreate.
 */
package cz.dordelia.android.mailtodo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class EditActivity extends AppCompatActivity
{
	/**
	 * Adds the text of the new-item box as an item when the keyboard's done action fires, then
	 * scrolls so the end of the list is visible.
	 */
	private class AddItemListener implements TextView.OnEditorActionListener
	{
		private RecyclerView recyclerView;

		AddItemListener(RecyclerView recyclerView)
		{
			this.recyclerView = recyclerView;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{

			// Returning false leaves every other editor action to the default handling.
			if (actionId != EditorInfo.IME_ACTION_DONE)
				return false;
			final String text = v.getText().toString();
			final int len = text.length();
			// An empty box consumes the action but adds no item.
			if (len <= 0)
				return true;

			adapter.newItem(text);

			// 'reset' editbox
			((EditText)v).setSelection(0, len);
			// The target is the last position, count minus one: with 5 items it scrolls to
			// position 4.
			recyclerView.scrollToPosition(adapter.getItemCount() - 1);

			return true;
		}
	}

	/**
	 * The adapter calls this to start a drag, and it goes through the shared itemTouchHelper,
	 * which onCreate assigns right after creating the adapter.
	 */
	private class DragStarter implements EditAdapter.OnItemStartDragListener
	{
		@Override
		public void onStartDrag(RecyclerView.ViewHolder viewHolder)
		{
			itemTouchHelper.startDrag(viewHolder);
		}
	}

	/**
	 * On the title's next action, focus jumps to the new-item box instead of the default next
	 * view.
	 */
	private class NextFocusListener implements TextView.OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				findViewById(R.id.edit_new).requestFocus();
				return true;
			}

			return false;
		}
	}

	/**
	 * Up and down drags reorder rows and start or end swipes delete them. The row is highlighted
	 * while it is dragged or swiped, and the highlight is cleared again in clearView.
	 */
	private class TouchCallback extends ItemTouchHelper.Callback
	{
		private EditAdapter adapter;

		TouchCallback(EditAdapter adapter)
		{
			this.adapter = adapter;
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
		{
			// The view holder is null when the state falls back to idle, so only an active drag or
			// swipe gets the highlight.
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
				viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(EditActivity.this, R.color.listitem_bg_selected));
			}

			super.onSelectedChanged(viewHolder, actionState);
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
		{
			adapter.delete(viewHolder.getAdapterPosition());
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
		{
			// Colour 0 is fully transparent, which removes the highlight set in onSelectedChanged.
			viewHolder.itemView.setBackgroundColor(0);

			super.clearView(recyclerView, viewHolder);
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
		{
			// The first argument gives the drag directions and the second the swipe directions.
			return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
		{
			// A move between rows whose view types differ is refused and the list stays unchanged.
			if (viewHolder.getItemViewType() != target.getItemViewType())
				return false;

			// Returning true tells ItemTouchHelper the adapter has moved the row.
			adapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}
	}

	/**
	 * Holds the items being edited, and saveResult reads them.
	 */
	private EditAdapter adapter;
	private ItemTouchHelper itemTouchHelper;
	/**
	 * Null for a new list, otherwise the name the list was opened with; saveResult compares it
	 * with the saved name.
	 */
	private String originalName;
	/**
	 * Set when the stored list could not be read. It stops saveResult from writing and stops the
	 * items from being retained.
	 */
	private boolean loadFailed;

	/**
	 * Records the outcome for the caller with setResult: RESULT_NOCHANGE nothing saved,
	 * RESULT_CHANGED saved under the same name, RESULT_RENAMED, RESULT_NEW created, RESULT_ERROR
	 * with its message. It has to run before the activity finishes.
	 */
	private void saveResult()
	{
		findViewById(R.id.edit_new).requestFocus();
		// A new list with no items, and a list whose file failed to load, skip saving. An existing
		// list that was emptied is still written.
		if (loadFailed || (originalName == null && adapter.getItemCount() == 0)) {
			// new list left empty, or the stored file must not be overwritten by the empty editor
			setResult(Constants.RESULT_NOCHANGE);
			return;
		}

		final EditText titleView = findViewById(R.id.edit_title);
		try {
			// The save gets the old name, null for a new list, and the current title. The returned
			// name decides which result code the caller sees.
			final String name = ListDir.getInstance().save(originalName, titleView.getText().toString(), adapter.getItems());
			if (originalName == null) {
				// created
				Intent data = new Intent();
				data.putExtra(Constants.EXTRA_RESULT_NEWNAME, name);
				setResult(Constants.RESULT_NEW, data);
			} else if (!originalName.equals(name)) {
				// modified and renamed
				Intent data = new Intent();
				data.putExtra(Constants.EXTRA_RESULT_OLDNAME, originalName);
				data.putExtra(Constants.EXTRA_RESULT_NEWNAME, name);
				setResult(Constants.RESULT_RENAMED, data);
			} else {
				// modified, same name
				Intent data = new Intent();
				data.putExtra(Constants.EXTRA_RESULT_OLDNAME, originalName);
				setResult(Constants.RESULT_CHANGED, data);
			}
		} catch (Exception e) {
			// Any failure becomes RESULT_ERROR with its message, which the caller shows.
			Intent data = new Intent();
			data.putExtra(Constants.EXTRA_RESULT_ERROR, e.getLocalizedMessage());
			setResult(Constants.RESULT_ERROR, data);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The result is recorded before super finishes the activity, so the caller receives it.
		saveResult();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_activity);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// A missing extra means a new list is being created.
		originalName = getIntent().getStringExtra("name");
		List items = (List)getLastCustomNonConfigurationInstance(); // items kept across recreation

		EditText titleView = findViewById(R.id.edit_title);
		titleView.setText(originalName);
		titleView.setOnEditorActionListener(new NextFocusListener());
		// Only a brand-new list that is not being recreated gets a default title. It is fully
		// selected so that typing replaces it.
		if (originalName == null && items == null) {
			final String defaultName = ListDir.getDefaultName();
			titleView.setText(ListDir.getInstance().getNextFreeName(defaultName));
			titleView.setSelection(0, titleView.getText().length());
			titleView.requestFocus();
		}

		RecyclerView recyclerView = findViewById(R.id.edit_recycler);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new StripeDecoration(this));

		// The file is read only when no retained items exist. A null file leaves items null; a
		// read error sets loadFailed and shows a message.
		if (items == null && originalName != null) {
			try {
				ListFile file = ListDir.getInstance().getFile(originalName);
				if (file != null)
					items = file.getJson().getItems();
			} catch (Exception e) {
				loadFailed = true;
				Snackbar.make(recyclerView, R.string.toast_load_error, Snackbar.LENGTH_LONG).show();
			}
		}

		adapter = new EditAdapter(items, new DragStarter());
		recyclerView.setAdapter(adapter);

		ItemTouchHelper.Callback callback = new TouchCallback(adapter);
		// This is assigned here, after the adapter, because DragStarter uses it when a drag
		// begins.
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		EditText newView = findViewById(R.id.edit_new);
		newView.setOnEditorActionListener(new AddItemListener(recyclerView));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The sort actions change only the adapter's order, and saveResult writes it later. Up
		// saves before finishing, as back does.
		switch (item.getItemId()) {
			case R.id.action_sort_name:
				adapter.sortByName();
				return true;
			case R.id.action_starred_up:
				adapter.sortStarredUp();
				return true;
			case android.R.id.home:
				saveResult();
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// hand the edited items over to the recreated activity, or none so that it tries the load
		// again
		return loadFailed ? null : adapter.getItems();
	}

}
