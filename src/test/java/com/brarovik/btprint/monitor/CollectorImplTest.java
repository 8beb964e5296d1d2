package com.brarovik.btprint.monitor;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brarovik.btprint.monitor.filter.Edition;
import com.brarovik.btprint.monitor.filter.Edition.Operation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectorImplTest {
	/**
	 * Control block: marker, length, tag 0x00 length 0x04 mask, marker; bit 1 is editions[1], the CR edit.
	 */
	private static final String IGNORE_CR = "\u001F\u001F\u0006\u0000\u0004\u0000\u0000\u0000\u0002\u001F\u001F";
	private static final String CLEAR_MARKS = "\u001F\u001F\u0006\u0000\u0004\u0000\u0000\u0000\u0000\u001F\u001F";
	/**
	 * Its length byte puts the closing marker at 8, where it is not.
	 */
	private static final String BAD_BLOCK = "\u001F\u001F\u0005\u0000\u0004\u0000\u0000\u0000\u0000\u001F\u001F";

	private final CollectorImpl collector = new CollectorImpl(RuntimeEnvironment.getApplication());

	private static String edit(String line, Edition... editions) {
		byte[] buf = new byte[CollectorImpl.maxEditedLen(editions, line.length())];
		System.arraycopy(line.getBytes(ISO_8859_1), 0, buf, 0, line.length());
		return new String(buf, 0, CollectorImpl.editLine(editions, buf, line.length()), ISO_8859_1);
	}

	private void send(int pid, String data) {
		collector.getListener().onCallback(pid, pid, data.getBytes(ISO_8859_1));
	}

	private void assertLines(String... lines) {
		for (String line : lines) {
			assertEquals(line, new String(collector.takeDataInLine(), ISO_8859_1));
		}
	}

	@Test
	public void editLineRules() {
		assertEquals("ab\n", edit("a\rb\r\n", new Edition("", Operation.Remove, new byte[] { 0x0d }, null)));
		assertEquals("a-b-", edit("a==b==", new Edition("", Operation.Replace, "==".getBytes(), (byte) '-')));
		assertEquals("!!ab", edit("a!b!", new Edition("", Operation.MoveToBOL, "!".getBytes(), null)));
		// grows to four times its length
		assertEquals("<<>><<>><<>>", edit("aaa", new Edition("", Operation.Replace, "a".getBytes(), "<<>>".getBytes())));
	}

	@Test
	public void ignoredStaysWithOneEdition() {
		Edition ignored = new Edition("", Operation.Remove, new byte[] { 0x0d }, null);
		Edition other = new Edition("", Operation.Remove, new byte[] { 0x0d }, null);
		ignored.getmOperation().edit(Operation.Ignored, true);
		assertEquals("a\rb", edit("a\rb", ignored));
		assertEquals("ab", edit("a\rb", other));
		assertFalse(Operation.Remove.contains(Operation.Ignored));
	}

	@Test
	public void cutsAndEditsLines() {
		send(1, "ab\r\ncd\r\nef");
		assertLines("ab\n", "cd\n", "ef");
	}

	@Test
	public void controlBlocks() {
		send(2, IGNORE_CR + "x\r\n");
		send(2, "y\r\n");
		send(2, CLEAR_MARKS + "z\r\n");
		send(2, BAD_BLOCK + "w\r\n");
		assertLines("x\r\n", "y\r\n", "z\n", BAD_BLOCK + "w\n");
	}

	@Test
	public void bitImageSplitOverCallbacks() {
		String image = "\u001B*\u0000\u0004\u0000\r\n\r\n";
		send(3, "t" + image.substring(0, 7));
		send(4, "other\r\n");
		send(3, image.substring(7) + "u\r\n");
		assertLines("t", "other\n", image, "u\n");
	}
}
