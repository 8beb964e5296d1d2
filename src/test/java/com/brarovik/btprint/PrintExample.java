package com.brarovik.btprint;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Looper;

import com.brarovik.btprint.monitor.BtPrintMonitorImpl;
import com.brarovik.btprint.monitor.IBtPrintMonitor;
import com.brarovik.btprint.tmp.SocketConverter;
import com.brarovik.util.ByteConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * mvn -q test -Dtest=PrintExample -Dfiles=A,B [-Dconverter=tmp]
 * <br>The Bluetooth app starts the monitor (or the tmp converter), then an app prints each file as
 * one connection to IBtPrintMonitor.SOCKET_ADDRESS, and what reached the paper is shown
 * (readable text, other bytes in hex).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {
	public static final File PAPER = new File(System.getenv("PRINTER_PAPER"));

	@Test
	public void print() throws Exception {
		PAPER.delete();
		if ("tmp".equals(System.getProperty("converter"))) {
			SocketConverter.getInstance(RuntimeEnvironment.getApplication());
		} else {
			new BtPrintMonitorImpl().startMonitor(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		}
		for (String name : System.getProperty("files", "").split(",")) {
			File file = new File(name);
			if (file.isFile()) {
				send(Files.readAllBytes(file.toPath()));
			} else {
				System.out.println(name + ": no such file, skipped");
			}
		}
		byte[] paper = waitForPaper();
		System.out.println(ByteConvert.buf2String("paper:\n", paper, 0, paper.length, true));
	}

	/**
	 * An app's connection: the data, then the end of stream.
	 */
	public static void send(byte[] data) throws Exception {
		LocalSocket socket = connect();
		socket.getOutputStream().write(data);
		socket.close();
	}

	public static LocalSocket connect() throws Exception {
		LocalSocket socket = new LocalSocket();
		// the monitor's thread may not have bound the name yet
		for (int tries = 1; ; tries++) {
			try {
				socket.connect(new LocalSocketAddress(IBtPrintMonitor.SOCKET_ADDRESS));
				break;
			} catch (IOException e) {
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		return socket;
	}

	/**
	 * Waits until the paper has stopped growing, 20 s at most.
	 */
	public static byte[] waitForPaper() throws Exception {
		long last = -1;
		for (int i = 0; i < 40 && (last <= 0 || last != PAPER.length()); i++) {
			last = PAPER.length();
			Thread.sleep(500);
		}
		return PAPER.exists() ? Files.readAllBytes(PAPER.toPath()) : new byte[0];
	}
}
