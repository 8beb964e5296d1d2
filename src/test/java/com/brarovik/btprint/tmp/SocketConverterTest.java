package com.brarovik.btprint.tmp;

import static org.junit.Assert.assertArrayEquals;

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
		assertArrayEquals(new byte[] { 'a', 0x00, 'b', 0x0a }, PrintExample.waitForPaper());
	}
}
