/*
 * Serves a local socket that print clients connect to, giving each accepted connection a running
 * id and a pooled worker. Each worker reads the client's bytes in chunks. It passes every chunk,
 * with the peer's process id and the connection id, to the shared listener, so the listener can be
 * called from several threads at once.
 */
package com.brarovik.btprint.monitor;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;

import com.brarovik.util.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccepterTh extends Thread {
	private Context context = null;
	/**
	 * The cached pool gives each live connection its own thread, so slow clients do not hold up
	 * accepting new ones.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	private ITargetListener listener = null;

	public AccepterTh(Context context, ITargetListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 打印机监控线程
	 */
	@Override
	public void run() {
		LocalServerSocket serverSocket = null;
		try {
			// An exception here or in accept, such as the address already being bound, ends the
			// loop and closes the server socket.
			serverSocket = new LocalServerSocket(IBtPrintMonitor.SOCKET_ADDRESS);
			int id = 0;
			// Ids start at 1, and this condition fails only once ++id wraps past
			// Integer.MAX_VALUE.
			while (++id > 0) {
				LocalSocket socket = serverSocket.accept();
				Logger.debug("=accept<" + id + ">");
				threadPool.execute(new ReceiverRunnable(context, id, socket));
			}
          } catch (Exception e) {
             e.printStackTrace();
          } finally {
             if (serverSocket != null) {
                 try {
                       serverSocket.close();
                    } catch (IOException io) {
                       io.printStackTrace();
                    }
              }
          }

	}

	/**
	 * 打印数据接收线程实现类
	 */
	private class ReceiverRunnable implements Runnable {
		int id = 0;
		LocalSocket socket = null;
		Context context = null;

		public ReceiverRunnable(Context context, int id, LocalSocket socket) {
			this.context = context;
			this.id = id;
			this.socket = socket;
		}

		@Override
		public void run() {
			Logger.debug("+Receive<" + id + ">");
			boolean success = false;
			InputStream is = null;
			OutputStream os = null;
			try {
				is = socket.getInputStream();
				os = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (is != null && os != null) {
				try {
					// The pid lets the collector pick that app's filter and join a split bitmap
					// only with later data from the same process.
					int pid = socket.getPeerCredentials().getPid();
					success = process(is, pid);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			tryClose(is, os, socket);
			Logger.debug("-Receive<" + id + "> = " + success);
		}

		private boolean process(InputStream is, int pid) {
			byte[] buffer = new byte[4096];
			int bufferSize = 0;
			boolean success = false;
			do{
				try {
					// read blocks until data arrives. A return of -1 marks a clean end of stream
					// and means success, while an exception forces -2 so the loop ends as a
					// failure.
					bufferSize = is.read(buffer);
					if (bufferSize > 0) {
						Logger.debug("=Add<" + id + ">[" + bufferSize + "]");
						// The read buffer is reused on the next pass, so the listener gets its own
						// exact-length copy.
						byte[] byteBuffer = new byte[bufferSize];
						System.arraycopy(buffer, 0, byteBuffer, 0, bufferSize);
						listener.onCallback(pid, id, byteBuffer);
					}
				} catch (Exception e) {
					bufferSize = -2;	//异常
					e.printStackTrace();
				}
			}while(bufferSize >= 0);
			if (bufferSize == -1) { //正常终止
				success = true;
			}
			return success;
		}

		/**
		 * 通知系统经典蓝牙连接状态变化
		 * @param state - 状态
		 */
		private void notifyAclStateChanged(int state) {
			BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			Method method;
			try {
				method = BluetoothManager.class.getDeclaredMethod(
						"aclStateChangeCallback_Extra", new Class[] { int.class });
				method.invoke(bm, new Object[] { state });
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Closes each non-null argument separately, so one failing close does not skip the rest.
		 */
		private void tryClose(Closeable... objs) {
			for (Closeable closeable : objs) {
				if (closeable != null) {
					try {
						closeable.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
