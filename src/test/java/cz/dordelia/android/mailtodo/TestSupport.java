package cz.dordelia.android.mailtodo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Shared by the tests and the start runner. */
final class TestSupport
{
	/**
	 * ListDir keeps the first context it is given in a static field, and FileProvider its roots,
	 * which outlive a test's application; each test gets a store on its own files dir.
	 */
	static void resetStore()
	{
		ReflectionHelpers.setStaticField(ListDir.class, "mInstance", null);
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		ListDir.init(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the launcher screen's load (a ReloadTask) has finished. */
	static void waitForLoad(Activity activity) throws InterruptedException
	{
		View progress = activity.findViewById(R.id.progressbar);
		for (int i = 0; i < 1000 && progress.getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// a layout pass waits for the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The texts of the visible text views below view, in layout order. */
	static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && view.isShown() && ((TextView)view).getText().length() > 0)
			texts.add(((TextView)view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup)view).getChildAt(i)));
		}
		return texts;
	}
}
