/*
 * Shows one card per stored list and keeps the cards in step with what other screens change.
 * onCreate wires the adapter, the swipe helper, the add button, the ad and a preference listener,
 * imports a viewed file on a fresh start, then calls reload, whose ReloadTask reports progress and
 * the loaded files through LoadListener. ListActivity and EditActivity are both started for a
 * result, and onActivityResult updates single cards from the result code instead of reloading
 * everything. The preference listener is registered in onCreate and must be unregistered in
 * onDestroy.
 */
package cz.dordelia.android.mailtodo;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.List;

import cz.dordelia.android.library.privacy.PrivacyHelper;

/**
 * The launcher screen: one card per list. It opens a list, starts the editor for a new one,
 * deletes or mails a list by swipe and imports a list file opened from another app.
 */
public class MainActivity extends AppCompatActivity
{
	/**
	 * Shared by both screens started for a result; onActivityResult never checks it and dispatches
	 * on the result code alone.
	 */
	private static final int REQUEST_CODE = 1;

	private class LoadListener implements ReloadTask.ReloadTaskListener
	{
		@Override
		public void onStart()
		{
			// Both bars are reset before the bar is shown, so a second reload does not start from
			// the values the last one left.
			progressBar.setProgress(0);
			progressBar.setSecondaryProgress(0);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressUpdate(int progress)
		{
			progressBar.setProgress(progress);
		}

		@Override
		public void onSecondaryProgressUpdate(int progress)
		{
			progressBar.setSecondaryProgress(progress);
		}

		@Override
		public void onFinish(List<ListFile> files)
		{
			progressBar.setVisibility(View.GONE);
			// The adapter receives the whole loaded list at once, replacing what it showed.
			adapter.setFiles(files);
		}
	}

	private class SwipeListener implements MetaListSwiper.OnItemSwipeListener
	{
		@Override
		public void onSwipeLeft(int position)
		{
			// A negative position stands for a card no longer in the adapter, so the swipe is
			// ignored.
			if (position < 0)
				return;
			try {
				adapter.deleteFile(position);
			} catch (IOException e) {
				// On a failed delete the card is redrawn so it returns to its place, and no undo
				// is offered because nothing was removed.
				adapter.notifyItemChanged(position);
				showMessage(e.getLocalizedMessage());
				return;
			}

			Snackbar.make(recyclerView, R.string.toast_deleted, Constants.LENGTH_EXTRA_LONG)
				.setAction(R.string.btn_undo, new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						try {
							ListDir.getInstance().undoDelete();
							// a reload puts the card back in its place
							reload();
						} catch (IOException e) {
							showMessage(e.getLocalizedMessage());
						}
					}
				}).show();
		}

		@Override
		public void onSwipeRight(int position)
		{
			if (position < 0)
				return;
			// the card swings back; the list is mailed
			adapter.notifyItemChanged(position);
			// The file is taken from the same position after the redraw, since the card was not
			// removed.
			startActivity(ShareHelper.getShareIntent(MainActivity.this, adapter.getFile(position)));
		}
	}

	private class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			// Only the ad position key is handled; moving the ad at once lets the launcher follow
			// the setting while it is open.
			if (getString(R.string.pref_ad_bottom).equals(key))
				AdHelper.moveAd(MainActivity.this, PrefHelper.getBool(R.string.pref_ad_bottom, R.bool.ad_bottom_default));
		}
	}

	private MetaListAdapter adapter;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private AdView adView;
	/**
	 * Wall-clock time of the last ad load, compared with AD_TIMEOUT in onResume; MainActivityTest
	 * reads and moves it by reflection under this name.
	 */
	private long adTime;
	/**
	 * Kept in a field because SharedPreferences holds its listeners only weakly, and the same
	 * instance is needed to unregister it in onDestroy.
	 */
	private PrefsChangeListener prefsListener = new PrefsChangeListener();

	private void reload()
	{
		// Each reload builds a new task and listener; the activity is passed as the task's
		// argument.
		ReloadTask task = new ReloadTask();
		task.setListener(new LoadListener());
		task.execute(this);
	}

	private void showMessage(String message)
	{
		Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
	}

	private void importFile(Uri uri)
	{
		try {
			// A content URI, such as one from a file provider, is read through the content
			// resolver; any other scheme, such as file, goes to the overload taking the URI alone,
			// and a failure such as a file with the wrong extension ends up as a snackbar.
			if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
				ListDir.getInstance().importFile(uri, getContentResolver());
			else
				ListDir.getInstance().importFile(uri);
		} catch (IOException e) {
			showMessage(e.getLocalizedMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		setSupportActionBar(findViewById(R.id.toolbar));

		progressBar = findViewById(R.id.progressbar);
		recyclerView = findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new MetaListAdapter(new MetaListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, ListFile listFile)
			{
				Intent intent = new Intent(MainActivity.this, ListActivity.class);
				// The list is identified by its display name in the "name" extra, the key
				// ListActivity and EditActivity read.
				intent.putExtra("name", listFile.displayName);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}, null);
		recyclerView.setAdapter(adapter);
		// a right swipe mails the list, a left swipe deletes it
		new ItemTouchHelper(new MetaListSwiper(this, R.drawable.ic_vector_mail, R.drawable.ic_vector_delete,
				R.color.swipe_mail, R.color.swipe_delete, new SwipeListener())).attachToRecyclerView(recyclerView);

		findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// No "name" extra is passed, which makes the editor start a new list.
				startActivityForResult(new Intent(MainActivity.this, EditActivity.class), REQUEST_CODE);
			}
		});

		adView = AdHelper.initAd(this);
		adTime = AdHelper.reloadAd(adView);
		PrefHelper.getPrefs().registerOnSharedPreferenceChangeListener(prefsListener);
		new PrivacyHelper(this).handleConsent();

		// The import runs only when the activity is not being recreated, so turning the device
		// does not import the same file twice, and it runs before reload so the first load already
		// includes the imported list.
		if (savedInstanceState == null && Intent.ACTION_VIEW.equals(getIntent().getAction()))
			importFile(getIntent().getData());
		reload();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The ad is reloaded on resume only when the last load is older than AD_TIMEOUT.
		if (System.currentTimeMillis() - adTime > Constants.AD_TIMEOUT)
			adTime = AdHelper.reloadAd(adView);
	}

	@Override
	protected void onDestroy()
	{
		PrefHelper.getPrefs().unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Each code names what the started screen did; the extras carry the list names the adapter
		// needs to touch only the affected card.
		switch (resultCode) {
			case Constants.RESULT_CHANGED:
				adapter.reloadFile(data.getStringExtra(Constants.EXTRA_RESULT_OLDNAME));
				break;

			case Constants.RESULT_RENAMED:
				adapter.renameFile(data.getStringExtra(Constants.EXTRA_RESULT_OLDNAME),
						data.getStringExtra(Constants.EXTRA_RESULT_NEWNAME));
				break;

			case Constants.RESULT_NEW:
				adapter.addFile(data.getStringExtra(Constants.EXTRA_RESULT_NEWNAME));
				break;

			case Constants.RESULT_ERROR: {
				String msg = getString(R.string.toast_save_error);
				// The error extra is appended only when an intent came back, giving for example
				// "The list could not be saved - disk full".
				if (data != null)
					msg += " - " + data.getStringExtra(Constants.EXTRA_RESULT_ERROR);
				showMessage(msg);
				break;
			}

			default:
				// nothing changed
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
