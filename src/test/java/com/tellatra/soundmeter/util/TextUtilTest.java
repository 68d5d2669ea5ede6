/*
 * Checks how TextUtil.setTextView maps a dB reading to a label. There are four ranges, each open
 * below and closed above, and the default locale chooses English or Chinese text. A reading
 * outside every range leaves the view's text as it was.
 */
package com.tellatra.soundmeter.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {
	/**
	 * The default locale is JVM-wide, so it is saved here and restored after each test.
	 */
	private final Locale saved = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
	}

	/** Each range's label at its exclusive lower and inclusive upper bound; others keep "-". */
	private static void assertLabels(String... expected) {
		double[] readings = {0, 0.1, 40, 40.1, 70, 70.1, 90, 90.1, 100, 100.1};
		for (int i = 0; i < readings.length; i++) {
			TextView view = new TextView(RuntimeEnvironment.getApplication());
			// A fresh view per reading, preset to "-", shows whether a reading outside the ranges
			// left the text alone.
			view.setText("-");
			TextUtil.setTextView(view, readings[i]);
			assertEquals("at " + readings[i], expected[i], view.getText().toString());
		}
	}

	@Test
	public void labelsFollowTheRangesInBothLanguages() {
		Locale.setDefault(Locale.US);
		assertLabels("-", "Comfortable", "Comfortable", "Normal", "Normal", "Sustainable",
				"Sustainable", "Unbearable", "Unbearable", "-");
		Locale.setDefault(Locale.CHINA);
		assertLabels("-", "安静舒适", "安静舒适", "环境正常", "环境正常", "能够忍受", "能够忍受",
				"建议离开", "建议离开", "-");
	}
}
