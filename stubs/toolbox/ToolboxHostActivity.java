/*
 * Stand-in for the toolbox host program, which runs plug-ins inside its own activity. It does the
 * host's part and no more: unpacks the plug-in's drawable-xhdpi PNGs under its files folder,
 * creates SoundMeterActivity, hands it this activity and the start flag, and hands on the
 * resume and pause calls.
 */
package toolbox;

import android.app.Activity;
import android.os.Bundle;

import com.tellatra.soundmeter.SoundMeterActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ToolboxHostActivity extends Activity {
	private final SoundMeterActivity plugin = new SoundMeterActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File images = new File(getFilesDir(), plugin.getPluginApkname() + "/res/drawable-xhdpi");
		images.mkdirs();
		try {
			for (File png : new File("src/main/res/drawable-xhdpi").listFiles()) {
				Files.copy(png.toPath(), new File(images, png.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Bundle start = new Bundle();
		start.putBoolean("KEY_START_FROM_OTHER_ACTIVITY", true);
		plugin.setActivity(this);
		plugin.onCreate(start);
	}

	@Override
	protected void onResume() {
		super.onResume();
		plugin.onResume();
	}

	@Override
	protected void onPause() {
		plugin.onPause();
		super.onPause();
	}
}
