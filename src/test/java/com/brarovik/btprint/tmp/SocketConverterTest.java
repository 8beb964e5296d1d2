/*
 * Drives the tmp SocketConverter through real local-socket connections and reads the printed bytes
 * back from the paper file.
 */
package com.brarovik.btprint.tmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.LocalSocket;

import com.brarovik.btprint.PrintExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketConverterTest {
	@Test
	public void filtersAndEndsConnectionWithLf() throws Exception {
		PrintExample.PAPER.delete();
		SocketConverter.getInstance(RuntimeEnvironment.getApplication());
		PrintExample.send(new byte[] { 'a', 0x00, 0x0d, 'b' });
		// The CR is removed, the 0x00 byte passes through, and an LF is added when the connection
		// ends.
		assertArrayEquals(new byte[] { 'a', 0x00, 'b', 0x0a }, PrintExample.waitForPaper());
	}

	@Test
	public void printsConnectionsOneAfterAnother() throws Exception {
		PrintExample.PAPER.delete();
		SocketConverter.getInstance(RuntimeEnvironment.getApplication());
		LocalSocket first = PrintExample.connect();
		LocalSocket second = PrintExample.connect();
		first.getOutputStream().write('a');
		PrintExample.waitForPaper();
		second.getOutputStream().write('b');
		PrintExample.waitForPaper();
		first.getOutputStream().write('c');
		first.close();
		second.close();
		// The b written during the first connection still prints after that connection's ac and
		// its LF, so connections are printed one at a time.
		assertEquals("ac\nb\n", new String(PrintExample.waitForPaper()));
	}
}
