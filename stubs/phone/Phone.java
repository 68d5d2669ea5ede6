/*
 * Stand-in for the phone: starts the app as the launcher does (or inside the toolbox host when
 * -Dsoundmeter.host=toolbox), lets the microphone stand-in hear the WAV named by
 * -Dsoundmeter.wav, prints the screen's texts once a second, then leaves the screen.
 * Run under Robolectric by the README's start command; the test command skips it.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import toolbox.ToolboxHostActivity;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	@Test
	public void start() throws Exception {
		ActivityController<? extends Activity> screen;
		if ("toolbox".equals(System.getProperty("soundmeter.host"))) {
			screen = Robolectric.buildActivity(ToolboxHostActivity.class);
		} else {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class), launch);
		}
		screen.setup();
		for (int second = 0; second < 4; second++) {
			StringBuilder texts = new StringBuilder();
			collectTexts(screen.get().getWindow().getDecorView(), texts);
			System.out.println("screen:" + texts);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		screen.pause();
		System.out.println("paused");
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
