/*
 * Checks under Robolectric that JNILoad, given a library name that cannot be found, logs a failure
 * under its tag instead of throwing.
 */
package com.meltatia.jniinterface;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JNILoadTest {
	@Test
	public void missingLibraryIsLogged() {
		JNILoad.jniLoad("missing");
		// Only the first message logged under the JNILoad tag is compared.
		assertEquals("load library failed!", ShadowLog.getLogsForTag("JNILoad").get(0).msg);
	}
}
