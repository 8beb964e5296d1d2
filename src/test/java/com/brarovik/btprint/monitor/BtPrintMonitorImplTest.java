/*
 * Starts the monitor, sends two connections over the local socket and checks that the paper holds
 * each line with CR removed, whatever the order of the lines.
 */
package com.brarovik.btprint.monitor;

import static org.junit.Assert.assertArrayEquals;

import android.os.Handler;
import android.os.Looper;

import com.brarovik.btprint.PrintExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BtPrintMonitorImplTest {
	@Test
	public void printsConnectionsWithCrRemoved() throws Exception {
		PrintExample.PAPER.delete();
		new BtPrintMonitorImpl().startMonitor(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		PrintExample.send("a\r\nb\r\n".getBytes());
		PrintExample.send("c\r\n".getBytes());
		// the two connections are read at once, so their lines may interleave
		String[] lines = new String(PrintExample.waitForPaper()).split("\n", -1);
		Arrays.sort(lines);
		// Splitting with limit -1 keeps the empty string after the final LF, and it sorts first.
		assertArrayEquals(new String[] { "", "a", "b", "c" }, lines);
	}
}
