/*
 * Checks that ResourceIdHelper finds resources by type and name: a known string gives its
 * generated R id and its text, while an unknown name gives -1 and null instead of throwing.
 */
package com.tellatra.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdHelperTest {
	@Test
	public void findsResourcesByNameAndNothingForUnknownNames() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(R.string.app_name, ResourceIdHelper.getResourceId(context, "string", "app_name"));
		// app_name in the default resources is the same SoundMeter title that the meter screen
		// shows.
		assertEquals("SoundMeter", ResourceIdHelper.getCustomVarInStringResource(context, "app_name"));
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "string", "no_such_name"));
		assertNull(ResourceIdHelper.getCustomVarInStringResource(context, "no_such_name"));
	}
}
