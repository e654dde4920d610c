/*
 * Robolectric tests for MainActivity, each starting it as the launcher or another app would and
 * acting through clicks, swipe callbacks, returned results and preference changes. setUp resets
 * the store; start builds the activity and waits for its background load, and startWith first
 * marks the tutorial as done so only the given lists exist. Cards are read as a flat list of
 * texts, three per card: the name, the "x of y done" count and a "Modified" line, so card n starts
 * at index 3n. The ad and consent tests read and set private fields of the activity and the ad
 * view by reflection.
 */
package cz.dordelia.android.mailtodo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.ads.mediation.admob.AdMobAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cz.dordelia.android.library.privacy.PrivacyHelper;

/** The launcher screen's jobs, each started as the user would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private ListDir dir;

	@Before
	public void setUp()
	{
		TestSupport.resetStore();
		dir = ListDir.getInstance();
	}

	static MainActivity start(Intent intent) throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Waiting for the load makes the cards and the progress bar final before the test looks at
		// them.
		TestSupport.waitForLoad(activity);
		return activity;
	}

	/** Lists of its own, without the tutorial. */
	private MainActivity startWith(String... names) throws Exception
	{
		// Setting the tutorial flag stops the first start from writing its own lists.
		PrefHelper.setBool(R.string.pref_tutorial, true);
		for (String name : names) {
			// Each list has a starred open item and a completed one, so its card reads "1 of 2
			// done".
			dir.save(null, name, StoreTest.items("*one", "-two"));
			// The pause gives each list a later time, so the order of cards, oldest first, matches
			// the order of names.
			Thread.sleep(2);
		}
		return start(null);
	}

	private static RecyclerView recycler(MainActivity activity)
	{
		return activity.findViewById(R.id.recycler);
	}

	private static void swipe(MainActivity activity, int position, int direction)
	{
		RecyclerView recycler = recycler(activity);
		// The swipe helper is the recycler's first decoration; its callback is private, so it is
		// read by reflection and told the swipe has ended.
		ItemTouchHelper helper = (ItemTouchHelper)recycler.getItemDecorationAt(0);
		ItemTouchHelper.Callback swiper = ReflectionHelpers.getField(helper, "mCallback");
		swiper.onSwiped(recycler.findViewHolderForAdapterPosition(position), direction);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartWritesTheTutorialAndShowsOneCardPerList() throws Exception
	{
		// Without the tutorial flag the first start writes the tutorial lists.
		MainActivity activity = start(null);

		List<String> cards = TestSupport.texts(recycler(activity));
		// Nine texts are three cards; index 3 is the second card's name and index 6 the third's.
		assertEquals(9, cards.size());
		assertEquals("Welcome", cards.get(0));
		assertEquals("1 of 4 done", cards.get(1));
		assertTrue(cards.get(2).startsWith("Modified "));
		assertEquals("Editing a list", cards.get(3));
		assertEquals("0 of 5 done", cards.get(4));
		assertEquals("Lists and mail", cards.get(6));
		ProgressBar progress = activity.findViewById(R.id.progressbar);
		// After the load both bars stand at 99 and the bar is hidden again.
		assertEquals(99, progress.getSecondaryProgress());
		assertEquals(99, progress.getProgress());
		assertEquals(View.GONE, progress.getVisibility());
		// The tutorial's first item is written starred.
		assertTrue(dir.getFile("Welcome").getJson().getItems().get(0).starred);
	}

	@Test
	public void cardsStandOldestFirstAndAFinishedListIsDimmed() throws Exception
	{
		PrefHelper.setBool(R.string.pref_tutorial, true);
		// b is saved first and has only a completed item; a is saved later with an open one.
		dir.save(null, "b", StoreTest.items("-done"));
		Thread.sleep(2);
		dir.save(null, "a", StoreTest.items("open"));
		MainActivity activity = start(null);

		RecyclerView recycler = recycler(activity);
		TextView first = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.metaitem_name);
		TextView second = recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.metaitem_name);
		assertEquals("b", first.getText().toString());
		// The finished list b comes first and is dimmed to a quarter opacity, while a stays
		// opaque.
		assertEquals(0.25f, first.getAlpha(), 0.001f);
		assertEquals("a", second.getText().toString());
		assertEquals(1f, second.getAlpha(), 0.001f);
	}

	@Test
	public void aTappedCardOpensTheListAndItsResultUpdatesTheCard() throws Exception
	{
		MainActivity activity = startWith("Chores", "Shop");
		RecyclerView recycler = recycler(activity);
		// The first card is Chores, being the older of the two.
		recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Chores", open.getStringExtra("name"));

		ListJSON json = dir.getFile("Chores").getJson();
		// The list is changed in the store, as ListActivity would, before its changed result
		// arrives.
		json.updateItem(0, true);
		dir.update("Chores", json);
		shadowOf(activity).receiveResult(open, Constants.RESULT_CHANGED,
				new Intent().putExtra(Constants.EXTRA_RESULT_OLDNAME, "Chores"));
		TestSupport.waitForLoad(activity);
		// Only the Chores card is updated: its count at index 1 now reads "2 of 2 done".
		assertEquals("2 of 2 done", TestSupport.texts(recycler).get(1));

		// After the rename the card keeps its first place under the new name, and Shop stays
		// second at index 3.
		dir.save("Chores", "Jobs", StoreTest.items("one"));
		shadowOf(activity).receiveResult(open, Constants.RESULT_RENAMED, new Intent()
				.putExtra(Constants.EXTRA_RESULT_OLDNAME, "Chores").putExtra(Constants.EXTRA_RESULT_NEWNAME, "Jobs"));
		TestSupport.waitForLoad(activity);
		List<String> cards = TestSupport.texts(recycler);
		assertEquals("Jobs", cards.get(0));
		assertEquals("0 of 1 done", cards.get(1));
		assertEquals("Shop", cards.get(3));
	}

	@Test
	public void theButtonStartsTheEditorAndANewListGetsACard() throws Exception
	{
		MainActivity activity = startWith("Chores");
		activity.findViewById(R.id.fab).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		// No "name" extra is sent, so the editor opens a new list.
		assertFalse(edit.hasExtra("name"));

		dir.save(null, "Trip", StoreTest.items("tickets"));
		shadowOf(activity).receiveResult(edit, Constants.RESULT_NEW,
				new Intent().putExtra(Constants.EXTRA_RESULT_NEWNAME, "Trip"));
		TestSupport.waitForLoad(activity);
		List<String> cards = TestSupport.texts(recycler(activity));
		// The new list Trip gets the second card, at index 3, after Chores.
		assertEquals("Trip", cards.get(3));
		assertEquals("0 of 1 done", cards.get(4));

		shadowOf(activity).receiveResult(edit, Constants.RESULT_ERROR,
				new Intent().putExtra(Constants.EXTRA_RESULT_ERROR, "disk full"));
		shadowOf(Looper.getMainLooper()).idle();
		TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
		// The error extra follows the fixed save-error text.
		assertEquals("The list could not be saved - disk full", message.getText().toString());
	}

	@Test
	public void aLeftSwipeDeletesAndUndoBringsTheListBack() throws Exception
	{
		MainActivity activity = startWith("Chores", "Shop");
		swipe(activity, 0, ItemTouchHelper.LEFT);
		// The left swipe deletes the file at once and drops its card, leaving Shop.
		assertNull(dir.getFile("Chores"));
		assertEquals(1, recycler(activity).getAdapter().getItemCount());

		// The snackbar's action is undo; after the reload Chores is back in its old place as the
		// first card.
		activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		TestSupport.waitForLoad(activity);
		assertNotNull(dir.getFile("Chores"));
		assertEquals("Chores", TestSupport.texts(recycler(activity)).get(0));
	}

	@Test
	public void aRightSwipeMailsTheList() throws Exception
	{
		PrefHelper.setString(R.string.pref_share_to, "me@example.org");
		MainActivity activity = startWith("Chores");
		// A right swipe starts a chooser wrapping a send intent with the stored address, a subject
		// built from the list name, a body with the starred item in capitals, and the list file as
		// a content URI from the share provider.
		swipe(activity, 0, ItemTouchHelper.RIGHT);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] {"me@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("To-do list: Chores", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("My to-do list:\n* ONE\n* two\n\nSent with To-do lists.", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("content://cz.dordelia.android.mailtodo.shareprovider/lists/Chores.tdl"),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The card stays, since mailing does not remove the list.
		assertEquals(1, recycler(activity).getAdapter().getItemCount());

		// mail apps only: without one, every app is offered
		PrefHelper.setBool(R.string.pref_share_restrict, true);
		// With the restriction on and no app for mailto URIs, the send is typed as mail and a
		// toast says every app is shown.
		swipe(activity, 0, ItemTouchHelper.RIGHT);
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("No mail app found, showing all apps", ShadowToast.getTextOfLatestToast());

		// Registering an app for mailto URIs makes the next share target its compose activity
		// directly, still with the same subject.
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "org.example.mail";
		mailApp.activityInfo.name = "org.example.mail.Compose";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
		swipe(activity, 0, ItemTouchHelper.RIGHT);
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(new ComponentName("org.example.mail", "org.example.mail.Compose"), send.getComponent());
		assertEquals("To-do list: Chores", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aListFileOpenedFromAnotherAppIsImported() throws Exception
	{
		PrefHelper.setBool(R.string.pref_tutorial, true);
		dir.save(null, "Chores", StoreTest.items("one"));
		// The shared file lies next to the stored lists, where the share provider can serve it,
		// and its name ends in .tdl.enc though its content is plain JSON.
		File shared = new File(dir.getFile("Chores").backingFile.getParentFile(), "Chores.tdl.enc");
		try (FileWriter w = new FileWriter(shared)) {
			w.write("{\"created\":1,\"count\":1,\"completed\":1,\"items\":[{\"text\":\"a\",\"starred\":false,\"completed\":true}]}");
		}
		Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
				"cz.dordelia.android.mailtodo.shareprovider", shared);
		// Opening the URI with ACTION_VIEW imports it while the activity starts.
		MainActivity activity = start(new Intent(Intent.ACTION_VIEW, uri));

		List<String> cards = TestSupport.texts(recycler(activity));
		// The name Chores is taken, so the import becomes Chores_1; its card comes first and shows
		// its one completed item.
		assertEquals("Chores_1", cards.get(0));
		assertEquals("1 of 1 done", cards.get(1));
		assertEquals("Chores", cards.get(3));

		File wrong = new File(shared.getParentFile(), "notes.txt");
		wrong.createNewFile();
		// A file URI takes the non-content path; its .txt extension is refused with a snackbar and
		// the store still holds the two lists.
		activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(wrong)));
		shadowOf(Looper.getMainLooper()).idle();
		TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
		assertEquals("Only .tdl and .tdl.enc files can be imported", message.getText().toString());
		assertEquals(2, dir.getFiles(null).size());
	}

	@Test
	public void theAdSitsWhereTheSettingSaysAndLoadsWithoutPersonalisation() throws Exception
	{
		MainActivity activity = startWith("Chores");
		View frame = activity.findViewById(R.id.ad_frame);
		// By default the ad frame sits in the contents, at the bottom.
		assertEquals(activity.findViewById(R.id.contents), frame.getParent());

		// Changing the setting moves the frame at once to the first place in the app bar through
		// the activity's preference listener, and back again.
		PrefHelper.setBool(R.string.pref_ad_bottom, false);
		assertEquals(activity.findViewById(R.id.appbar), frame.getParent());
		assertEquals(0, ((ViewGroup)frame.getParent()).indexOfChild(frame));
		PrefHelper.setBool(R.string.pref_ad_bottom, true);
		assertEquals(activity.findViewById(R.id.contents), frame.getParent());
		PrefHelper.setBool(R.string.pref_ad_bottom, false);
		// A new start reads the stored setting and places the ad at the top from the outset.
		MainActivity top = start(null);
		assertEquals(top.findViewById(R.id.appbar), top.findViewById(R.id.ad_frame).getParent());

		// After a second the ad has been requested; with no consent answer given, the extras for
		// the ad adapter carry "npa" set to "1".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Object request = ReflectionHelpers.getField(activity.findViewById(R.id.ad_view), "lastRequest");
		Map<Class<?>, Bundle> extras = ReflectionHelpers.getField(request, "networkExtras");
		assertEquals("1", extras.get(AdMobAdapter.class).getString("npa"));
	}

	@Test
	public void consentIsAskedAtFirstStartAndItsAnswerSteersTheAds() throws Exception
	{
		// A plain start with no stored answer shows the consent form.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitForLoad(controller.get());
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(form.isShowing());
		// Accepting allows personalised ads, so the next request carries no extra bundle.
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PrivacyHelper.personalizedAdsAllowed(controller.get()));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View adView = controller.get().findViewById(R.id.ad_view);
		Object request = ReflectionHelpers.getField(adView, "lastRequest");
		assertTrue(ReflectionHelpers.<Map<?, ?>>getField(request, "networkExtras").isEmpty());
		// back within the ad timeout: no new load; after it: a new one
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Resuming within the timeout keeps the earlier request object.
		assertSame(request, ReflectionHelpers.getField(adView, "lastRequest"));
		// the app reads the wall clock, which the test cannot move: the last load is made older
		long loaded = ReflectionHelpers.getField(controller.get(), "adTime");
		// Moving adTime back by one more than AD_TIMEOUT makes the next resume load a new ad.
		ReflectionHelpers.setField(controller.get(), "adTime", loaded - Constants.AD_TIMEOUT - 1);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotSame(request, ReflectionHelpers.getField(adView, "lastRequest"));

		// the answer is kept: the next start asks no more
		int shown = ShadowDialog.getShownDialogs().size();
		// A new start shows no further dialog, since the stored answer is reused.
		start(null);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
