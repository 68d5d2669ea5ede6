/*
 * Runs SoundMeterActivity end to end under Robolectric, on its own or inside ToolboxHostActivity.
 * Each test writes a WAV with hear(), which MicrophoneShadow turns into peak amplitudes. It then
 * reads the title bar and body by position through screenPart(), and uses waitSeconds() to move
 * the main looper's clock on to the next reading.
 */
package com.tellatra.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellatra.soundmeter.util.dbUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import phone.MicrophoneShadow;
import toolbox.ToolboxHostActivity;

@RunWith(RobolectricTestRunner.class)
public class SoundMeterActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void releaseMicrophone() {
		dbUtil.removeDB();
		// The system property and hasToast are shared by every test in the JVM. Clearing them
		// stops one test's file or toast from leaking into the next, so a test with no hear() sees
		// no microphone.
		SoundMeterActivity.hasToast = false;
		System.clearProperty(MicrophoneShadow.WAV_PROPERTY);
	}

	/** Lets the mic stand-in hear 300 ms, one reading's worth, of each peak in turn. */
	private void hear(int... peaks) throws Exception {
		// Each peak fills 2400 16-bit samples, which is 300 ms at 8000 Hz mono and 4800 bytes.
		// Every 100 ms chunk the shadow reads therefore returns that constant peak.
		ByteBuffer pcm = ByteBuffer.allocate(peaks.length * 4800).order(ByteOrder.LITTLE_ENDIAN);
		for (int peak : peaks) {
			for (int i = 0; i < 2400; i++) {
				pcm.putShort((short) peak);
			}
		}
		File wav = folder.newFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()),
				new AudioFormat(8000, 16, 1, true, false), peaks.length * 2400),
				AudioFileFormat.Type.WAVE, wav);
		// The shadow reads this property only in prepare(), so a file set later is heard only
		// after the recorder is prepared again.
		System.setProperty(MicrophoneShadow.WAV_PROPERTY, wav.getPath());
	}

	/** The title bar and body; the body's ids clash with the title bar's, so look inside it. */
	private static ViewGroup screenPart(Activity activity, int index) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child 0 of the content frame is the screen's root layout; its child 0 is the title bar
		// and its child 1 the body.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	private static String text(ViewGroup body, int id) {
		return ((TextView) body.findViewById(id)).getText().toString();
	}

	private static void waitSeconds(int seconds) {
		// Runs every main-looper task that falls due within the given time; zero seconds runs only
		// the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void launcherOpensTheMeterScreen() throws Exception {
		hear(1000);
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity comes from the manifest instead of being named, so the test checks
		// what the launcher really opens.
		Intent launch = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();

		ViewGroup titleBar = screenPart(activity, 0);
		assertEquals("SoundMeter", ((TextView) titleBar.getChildAt(3)).getText().toString());
		ViewGroup body = screenPart(activity, 1);
		assertEquals("dB", ((TextView) body.getChildAt(3)).getText().toString());
		// The first reading is taken during setup, before the clock moves: a peak of 1000 shows
		// 65.
		assertEquals("65", text(body, SoundMeterActivity.ID_NOWTEXT));
	}

	@Test
	public void readsOncePerSecondAndTracksMinAndMax() throws Exception {
		hear(1000, 3000);
		ViewGroup body = screenPart(Robolectric.setupActivity(SoundMeterActivity.class), 1);
		assertEquals("65", text(body, SoundMeterActivity.ID_NOWTEXT));
		assertEquals("Normal", ((TextView) body.getChildAt(1)).getText().toString());
		// With one reading so far, now, min and max all show 65. That reading falls in the Normal
		// range, above 40 and up to 70.
		assertEquals("65", text(body, SoundMeterActivity.ID_MINTEXTVALUE));
		assertEquals("65", text(body, SoundMeterActivity.ID_MAXTEXTVALUE));

		waitSeconds(1);
		// One second on, the next 300 ms of the file has a peak of 3000 and reads 76, which is
		// Sustainable (above 70, up to 90). Min stays 65 and max rises to 76.
		assertEquals("76", text(body, SoundMeterActivity.ID_NOWTEXT));
		assertEquals("Sustainable", ((TextView) body.getChildAt(1)).getText().toString());
		assertEquals("65", text(body, SoundMeterActivity.ID_MINTEXTVALUE));
		assertEquals("76", text(body, SoundMeterActivity.ID_MAXTEXTVALUE));
	}

	@Test
	public void silenceReadsZero() throws Exception {
		hear(0);
		ViewGroup body = screenPart(Robolectric.setupActivity(SoundMeterActivity.class), 1);
		// An all-zero file gives a peak of 0 on every call, and that must show as 0.
		assertEquals("0", text(body, SoundMeterActivity.ID_NOWTEXT));
	}

	@Test
	public void pauseStopsReadingsAndResumeGoesOn() throws Exception {
		hear(1000);
		ActivityController<SoundMeterActivity> controller =
				Robolectric.buildActivity(SoundMeterActivity.class).setup();
		ViewGroup body = screenPart(controller.get(), 1);
		controller.pause();
		// Pausing must release the recorder, which the shadow's static inUse flag shows.
		assertFalse(MicrophoneShadow.inUse);

		hear(3000);
		waitSeconds(3);
		// The 3000 file is not heard yet because nothing prepares a recorder while paused, so
		// three idle seconds leave 65.
		assertEquals("65", text(body, SoundMeterActivity.ID_NOWTEXT));

		controller.resume();
		waitSeconds(0);
		assertTrue(MicrophoneShadow.inUse);
		// Resume must prepare a recorder again, which picks up the 3000 file. Min and max carry
		// over from before the pause.
		assertEquals("76", text(body, SoundMeterActivity.ID_NOWTEXT));
		assertEquals("65", text(body, SoundMeterActivity.ID_MINTEXTVALUE));
		assertEquals("76", text(body, SoundMeterActivity.ID_MAXTEXTVALUE));
	}

	@Test
	public void noMicrophoneToastsOnceAndReadsZero() {
		// With no hear(), the property is unset and prepare() throws, as on a phone without a
		// microphone.
		ActivityController<SoundMeterActivity> controller =
				Robolectric.buildActivity(SoundMeterActivity.class).setup();
		waitSeconds(2);
		assertEquals("无法使用麦克风", ShadowToast.getTextOfLatestToast());
		// Two idle seconds pass, yet only one toast may have been shown, and the reading falls
		// back to 0.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("0", text(screenPart(controller.get(), 1), SoundMeterActivity.ID_NOWTEXT));
		// Pausing and resuming with no working recorder must not throw.
		controller.pause().resume().pause();
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleShowsChineseTexts() throws Exception {
		// The zh qualifier selects the Chinese resources, so a 65 reading gets the Chinese label
		// of the Normal range.
		hear(1000);
		Activity activity = Robolectric.setupActivity(SoundMeterActivity.class);
		assertEquals("噪音计",
				((TextView) screenPart(activity, 0).getChildAt(3)).getText().toString());
		assertEquals("环境正常",
				((TextView) screenPart(activity, 1).getChildAt(1)).getText().toString());
	}

	@Test
	public void titleBarImagesGoBackShareAndOpenFeedback() throws Exception {
		hear(1000);
		Activity activity = Robolectric.setupActivity(SoundMeterActivity.class);
		ViewGroup titleBar = screenPart(activity, 0);

		titleBar.findViewById(BaseActivity.ID_BTN_SHARE).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());
		assertEquals("APP Share", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Using sound level meter"));

		titleBar.findViewById(BaseActivity.ID_BTN_FEEDBACK).performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals(Uri.parse("http://en.apps.example/feedback?stype1=feedback_20"
				+ "&stype2=plugin_soundmeter"), feedback.getData());

		titleBar.findViewById(BaseActivity.ID_BTN_BACK).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapOnTheHelpImageBroadcastsJumpHelp() throws Exception {
		hear(1000);
		Activity activity = Robolectric.setupActivity(SoundMeterActivity.class);
		ViewGroup titleBar = screenPart(activity, 0);
		View helpImage = titleBar.findViewById(BaseActivity.ID_BTN_HELP);
		int[] at = new int[2];
		helpImage.getLocationInWindow(at);
		// The tap is a DOWN and UP pair at the image's centre in window coordinates, sent through
		// the decor view. It reaches the image by normal hit testing, not by performClick().
		float x = at[0] + helpImage.getWidth() / 2f, y = at[1] + helpImage.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the tasks the tap posted, so their broadcast is recorded before the check.
		waitSeconds(0);

		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
		assertTrue(help.getStringExtra("helpText").startsWith("Start the tool"));
		assertEquals("SoundMeter", help.getStringExtra("appName"));
		assertTrue(help.getStringExtra("appDescribe").startsWith("Noise pollution"));
		assertEquals(320, help.getIntExtra("width", 0));
		assertEquals(470, help.getIntExtra("height", 0));
	}

	@Test
	public void runsAsAPlugInInsideTheToolboxHost() throws Exception {
		hear(1000, 3000);
		// The host creates SoundMeterActivity itself and passes on lifecycle calls, so the
		// controller drives the host.
		ActivityController<ToolboxHostActivity> host =
				Robolectric.buildActivity(ToolboxHostActivity.class).setup();
		ViewGroup titleBar = screenPart(host.get(), 0);
		assertEquals("SoundMeter", ((TextView) titleBar.getChildAt(3)).getText().toString());
		// Inside the host, the back image must be a BitmapDrawable of height 76; the host unpacks
		// the plug-in's PNGs for this case.
		BitmapDrawable back = (BitmapDrawable) titleBar.getChildAt(1).getBackground();
		assertEquals(76, back.getBitmap().getHeight());
		ViewGroup body = screenPart(host.get(), 1);
		assertEquals("65", text(body, SoundMeterActivity.ID_NOWTEXT));

		host.pause();
		waitSeconds(2);
		assertFalse(MicrophoneShadow.inUse);
		// The host's pause must reach the plug-in: the microphone is freed, and the reading stays
		// 65 although the file's next peak would read 76.
		assertEquals("65", text(body, SoundMeterActivity.ID_NOWTEXT));

		titleBar.getChildAt(1).performClick();
		// The plug-in's back image must finish the host activity it was handed.
		assertTrue(host.get().isFinishing());
	}
}
