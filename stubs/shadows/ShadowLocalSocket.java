package shadows;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

/**
 * Stand-in for android.net.LocalSocket under Robolectric, on a Unix-domain SocketChannel. Every
 * client here runs in this process, so the peer's pid is this process's.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	SocketChannel channel;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		channel = SocketChannel.open(StandardProtocolFamily.UNIX);
		channel.connect(ShadowLocalServerSocket.address(endpoint.getName()));
	}

	@Implementation
	protected InputStream getInputStream() {
		return Channels.newInputStream(channel);
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return Channels.newOutputStream(channel);
	}

	@Implementation
	protected Credentials getPeerCredentials() {
		// The uid and gid are fixed at 0 in this stub, while Android reports the connected peer's
		// own uid and gid.
		return new Credentials((int) ProcessHandle.current().pid(), 0, 0);
	}

	@Implementation
	protected void close() throws IOException {
		if (channel != null) {
			channel.close();
		}
	}
}
