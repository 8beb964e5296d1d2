/*
 * Checks that calls made through the ILogServerExt Proxy are marshalled into Parcels, dispatched
 * by the Stub and come back with the Stub's results.
 */
package com.brarovik.log.server.ext;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ILogServerExtTest {
	@Test
	public void proxyCallsReachStub() throws Exception {
		final List<Object> died = new ArrayList<Object>();
		final ILogServerExt.Stub stub = new ILogServerExt.Stub() {
			@Override
			public String saveExtensionLog(int mode, boolean outputToLogcat) {
				return "saved " + mode + " " + outputToLogcat;
			}

			@Override
			public void listenerDied(IBinder listener) {
			}

			@Override
			public void listenerDiedByServiceName(IBinder listener, String packageName, String serviceName) {
				// Recording all three arguments lets the test check what the Stub decoded from the
				// Parcel.
				died.addAll(Arrays.asList(listener, packageName, serviceName));
			}
		};
		// not the Stub itself, so asInterface gives the Proxy, which marshals each call
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Forwarding to stub.transact runs the Stub's own onTransact, so it decodes the
				// Parcel the Proxy wrote and fills the reply.
				return stub.transact(code, data, reply, flags);
			}
		};
		ILogServerExt server = ILogServerExt.Stub.asInterface(remote);
		// Mode 3 and true travel through the Parcel, and the Stub's string comes back in the
		// reply.
		assertEquals("saved 3 true", server.saveExtensionLog(3, true));
		IBinder listener = new Binder();
		server.listenerDiedByServiceName(listener, "pkg", "svc");
		assertEquals(Arrays.asList(listener, "pkg", "svc"), died);
	}
}
