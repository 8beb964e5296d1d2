package shadows;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for android.net.LocalServerSocket under Robolectric: each name is a Unix-domain socket
 * file in one directory made once, so that a second bind of a name fails as on a device.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private static Path dir;
	private ServerSocketChannel server;

	static synchronized UnixDomainSocketAddress address(String name) throws IOException {
		if (dir == null) {
			dir = Files.createTempDirectory("localsocket");
			dir.toFile().deleteOnExit();
		}
		File file = dir.resolve(name).toFile();
		file.deleteOnExit();
		return UnixDomainSocketAddress.of(file.toPath());
	}

	@Implementation
	protected void __constructor__(String name) throws IOException {
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(address(name));
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		LocalSocket socket = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(socket)).channel = server.accept();
		return socket;
	}

	@Implementation
	protected void close() throws IOException {
		server.close();
	}
}
