/*
 * Shows one saved to-do list with check boxes, a progress bar and a done label. Each check change
 * is written to storage at once through ListDir. The floating button opens EditActivity with
 * request code 1337, and its result reloads the list, updates the title and is merged into
 * ResultState. ResultState sets this activity's own result for its caller and is stored in the
 * instance state bundle. A preference listener, registered in onCreate and removed in onDestroy,
 * applies stripe, highlight and font size changes to the live list.
 */
package cz.dordelia.android.mailtodo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

public class ListActivity extends AppCompatActivity
{
	/**
	 * Receives changes from the adapter: single check toggles and full recounts.
	 */
	private class ListCallback implements ListAdapter.OnItemChangeListener
	{
		private void updateDoneView(int altMax, int altProgress)
		{
			// The label shows only when there is at least one item and all of them are checked,
			// for example 3 of 3. With 0 of 0 it stays hidden.
			doneView.setVisibility(altMax > 0 && altProgress == altMax ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onItemChange(int position, boolean checked)
		{
			// Adjusts the bar by one instead of recounting. onTotalChange sets exact counts.
			progressBar.setProgress(progressBar.getProgress() + (checked ? 1 : -1));
			updateDoneView(progressBar.getMax(), progressBar.getProgress());

			try {
				todoList.updateItem(position, checked);
				// The whole list is written back under the current name on every toggle. A failure
				// marks the result as an error.
				ListDir.getInstance().update(listName, todoList);

				resultState.markModified();
			} catch (Exception e) {
				Snackbar.make(findViewById(R.id.recycler), getString(R.string.toast_load_error) + " - " + e.getLocalizedMessage(), Constants.LENGTH_EXTRA_LONG).show();
				resultState.markError();
			}
		}

		@Override
		public void onTotalChange(int itemsCount, int completedCount)
		{
			// Example: 5 items with 2 completed give max 5 and progress 2, and the done label
			// stays hidden.
			progressBar.setMax(itemsCount);
			progressBar.setProgress(completedCount);
			updateDoneView(itemsCount, completedCount);
		}
	}

	private class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{

			if (key.equals(getString(R.string.pref_striped))) {
				final boolean striped = prefs.getBoolean(key, getResources().getBoolean(R.bool.striped_default));
				final RecyclerView recyclerView = findViewById(R.id.recycler);

				// This activity adds no decoration other than the stripes, so index 0 is removed
				// before the stripes are maybe re-added, which avoids stacking two of them.
				if (recyclerView.getItemDecorationCount() > 0)
					recyclerView.removeItemDecorationAt(0);

				if (striped)
					recyclerView.addItemDecoration(new StripeDecoration(ListActivity.this));
			} else if (key.equals(getString(R.string.pref_highlight_bold)) || key.equals(getString(R.string.pref_highlight_italic))
				|| key.equals(getString(R.string.pref_highlight_underline)) || key.equals(getString(R.string.pref_highlight_color))) {
				adapter.setDrawFlags(ListActivity.this, highlightFlags());
			} else if (key.equals(getString(R.string.pref_fontsize))) {
				final String fontSize = prefs.getString(key, getString(R.string.fontsize_default));
				// The font size preference is stored as a string and parsed to an int here.
				adapter.setFontSize(Integer.parseInt(fontSize));
			}
		}
	}

	/**
	 * Holds the result handed back to the caller and survives recreation through the bundle. Codes
	 * match EditActivity's. 0 (fresh) and RESULT_NOCHANGE set no result.
	 */
	private class ResultState
	{
		/**
		 * 0 until something happens, then one of the RESULT codes.
		 */
		private int code;
		/**
		 * The new name reported with RESULT_RENAMED; an error clears it.
		 */
		private String name;
		/**
		 * The name the list had when this activity first opened. It is reported as the old name.
		 */
		private String original;

		void restore(Bundle bundle)
		{
			// A missing key restores RESULT_NOCHANGE, which markModified then keeps.
			code = bundle.getInt("result_code", Constants.RESULT_NOCHANGE);
			name = bundle.getString("result_name", null);
			original = bundle.getString("result_original", null);
			applyResult();
		}

		void save(Bundle bundle)
		{
			bundle.putInt("result_code", code);
			bundle.putString("result_name", name);
			bundle.putString("result_original", original);
		}

		/**
		 * Only a fresh state (0) becomes RESULT_CHANGED. A rename or error already recorded wins over
		 * a plain modification.
		 */
		void markModified()
		{
			// keep an already recorded result
			if (code > 0)
				return;

			code = Constants.RESULT_CHANGED;
			applyResult();
		}

		void markError()
		{
			// An error replaces any earlier code. markModified and markRenamed leave it as it is
			// afterwards.
			code = Constants.RESULT_ERROR;
			name = null;
			applyResult();
		}

		void setOriginal(final String original)
		{
			this.original = original;
		}

		void markRenamed()
		{
			if (code == Constants.RESULT_ERROR)
				return;

			code = Constants.RESULT_RENAMED;
			// This copies listName, so the caller must update listName first, as onActivityResult
			// does.
			name = listName;
			applyResult();
		}

		private void applyResult()
		{
			// 0 and RESULT_NOCHANGE fall through without calling setResult, leaving the default
			// result.
			switch (code) {
				// The old name lets the caller find which list changed.
				case Constants.RESULT_CHANGED: {
					Intent data = new Intent();
					data.putExtra(Constants.EXTRA_RESULT_OLDNAME, original);
					setResult(code, data);
					break;
				}
				case Constants.RESULT_RENAMED: {
					Intent data = new Intent();
					data.putExtra(Constants.EXTRA_RESULT_OLDNAME, original);
					data.putExtra(Constants.EXTRA_RESULT_NEWNAME, name);
					setResult(code, data);
					break;
				}

				// An error carries no intent data.
				case Constants.RESULT_ERROR:
					setResult(code);
					break;
			}
		}
	}

	private ListAdapter adapter;
	private String listName;
	private ProgressBar progressBar;
	private TextView doneView;
	private ResultState resultState = new ResultState();
    private PrefsChangeListener prefsListener = new PrefsChangeListener();
    private ListJSON todoList;

	/**
	 * Example: bold plus underline gives DRAW_BOLD | DRAW_UNDERLINE.
	 */
	private int highlightFlags()
	{
		// Each enabled highlight preference ORs in its draw bit. Missing preferences fall back to
		// the bool resource defaults.
		int retval = 0;
		retval |= (PrefsHelper.getBooleanOr(R.string.pref_highlight_bold, R.bool.highlight_bold_default) ? ListAdapter.DRAW_BOLD : 0);
		retval |= (PrefsHelper.getBooleanOr(R.string.pref_highlight_italic, R.bool.highlight_italic_default) ? ListAdapter.DRAW_ITALIC : 0);
		retval |= (PrefsHelper.getBooleanOr(R.string.pref_highlight_underline, R.bool.highlight_underline_default) ? ListAdapter.DRAW_UNDERLINE : 0);
		retval |= (PrefsHelper.getBooleanOr(R.string.pref_highlight_color, R.bool.highlight_color_default) ? ListAdapter.DRAW_COLOR : 0);

		return retval;
	}

	private void reloadList()
	{
		try {
			ListFile file = ListDir.getInstance().getFile(listName);
			// A missing file is turned into an exception so it takes the same error path as a
			// failed read.
			if (file == null)
				throw new IOException(getString(R.string.error_enoent));

			todoList = file.getJson();
			adapter.setListItems(todoList.getItems());
		} catch (Exception e) {
			Snackbar.make(findViewById(R.id.recycler), getString(R.string.toast_load_error) + " - " + e.getLocalizedMessage(), Constants.LENGTH_EXTRA_LONG).show();
			resultState.markError();
			todoList = null;
			adapter.setListItems(new ArrayList<>(0));
		}

		adapter.reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 1337 is the request code the floating button uses to start EditActivity.
		if (requestCode != 1337) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (resultCode) {
			case Constants.RESULT_RENAMED: // modified and renamed
				// listName is updated before reloadList, so the file is read under its new name,
				// and before markRenamed, which copies it.
				if (data != null && data.hasExtra(Constants.EXTRA_RESULT_NEWNAME))
					setTitle(listName = data.getStringExtra(Constants.EXTRA_RESULT_NEWNAME));
                reloadList();
                resultState.markRenamed();
				break;

			case Constants.RESULT_CHANGED: // modified, same name
				reloadList();
                resultState.markModified();
				break;

			case Constants.RESULT_ERROR: { // file error
				String msg = getString(R.string.toast_save_error);
				// The error text from EditActivity is added only when result data came back.
				if (data != null)
					msg += " - " + data.getStringExtra(Constants.EXTRA_RESULT_ERROR);
				Snackbar.make(findViewById(R.id.recycler), msg, Constants.LENGTH_EXTRA_LONG).show();
                resultState.markError();
				break;
			}

			case Constants.RESULT_NEW: // created, not expected here
				Snackbar.make(findViewById(R.id.recycler), getString(R.string.error_act_result), Constants.LENGTH_EXTRA_LONG).show();
                resultState.markError();
				break;

			default:
				// nothing changed, do nothing
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
        }

		// The intent's name is used on a fresh start. After recreation the saved name wins because
		// a rename may have changed it, and original is restored from the bundle rather than set
		// again.
		listName = getIntent().getStringExtra("name");
        if (savedInstanceState != null) {
            resultState.restore(savedInstanceState);
            listName = savedInstanceState.getString("name", null);
        } else {
            resultState.setOriginal(listName);
        }

		setTitle(listName);
		progressBar = findViewById(R.id.progressbar);
		doneView = findViewById(R.id.list_done);

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(ListActivity.this, EditActivity.class);
				intent.putExtra("name", listName);
				startActivityForResult(intent, 1337);
			}
		});

		final RecyclerView recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		if (PrefsHelper.getBooleanOr(R.string.pref_striped, R.bool.striped_default))
			recyclerView.addItemDecoration(new StripeDecoration(this));

		adapter = new ListAdapter(new ListCallback());
		adapter.setDrawFlags(this, highlightFlags());
		adapter.setFontSize(Integer.parseInt(PrefsHelper.getStringOr(R.string.pref_fontsize, R.string.fontsize_default)));
		// Completed items are shown unless the hide preference is set.
		adapter.setShowCompleted(!PrefsHelper.getBooleanOr(R.string.pref_completed_hide, R.bool.completed_hide_default));

		// The items are loaded before the adapter is attached to the RecyclerView.
		reloadList();
		recyclerView.setAdapter(adapter);

        // The listener is kept in a field because SharedPreferences holds listeners only weakly.
        // The same instance is unregistered in onDestroy.
        PrefsHelper.getPreferences().registerOnSharedPreferenceChangeListener(prefsListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.list, menu);

		// The visibility item's checked state and icon start from the hide preference.
		boolean active = PrefsHelper.getBooleanOr(R.string.pref_completed_hide, R.bool.completed_hide_default);
		MenuItem item = menu.findItem(R.id.action_visibility);
		if (item != null)
		{
			item.setChecked(active);
			item.setIcon(active ? R.drawable.ic_vector_hide : R.drawable.ic_vector_show);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.action_visibility: {
				// Checked means completed items are hidden. Toggling from checked shows them: it
				// unchecks the item, switches to the show icon and calls setShowCompleted(true).
				// The preference itself is not written here.
				final boolean active = item.isChecked();

				item.setChecked(!active);
				item.setIcon(active ? R.drawable.ic_vector_show : R.drawable.ic_vector_hide);

				adapter.setShowCompleted(active);
				return true;
			}

			case R.id.action_settings:
				startActivity(new Intent(this, ListSettingsActivity.class));
				return true;

			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy()
	{
		PrefsHelper.getPreferences().unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

        // ResultState and the current name go into the bundle so that onCreate can restore them
        // after recreation.
        resultState.save(outState);
        outState.putString("name", listName);
	}
}
