package cz.dordelia.android.mailtodo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs the app under Robolectric, the host here, as Android does. It
 * asks the package manager for the package's launch intent, starts that activity, lets the load
 * finish and prints the texts on the screen in order. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		TestSupport.waitForLoad(activity);

		for (String text : TestSupport.texts(activity.getWindow().getDecorView()))
			System.out.println(text);
	}
}
