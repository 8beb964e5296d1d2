/*
 * Runs a local-socket print bridge: an Accepter thread listens on IBtPrintMonitor.SOCKET_ADDRESS,
 * each accepted connection is read by a Receiver on a single-thread pool, and every chunk read is
 * queued as a Target in the shared static targets queue. A separate Printer thread takes Targets
 * in queue order and passes each to printTarget, which runs one open, begin, write, end and close
 * cycle on PrinterInterface per chunk. getFilter supplies the Edition list this PrintFilter
 * applies. Both threads start once, when getInstance first builds the singleton.
 */
package com.brarovik.btprint.tmp;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.Log;

import com.brarovik.btprint.monitor.filter.Edition;
import com.meltatia.jniinterface.PrinterInterface;
import com.brarovik.btprint.monitor.IBtPrintMonitor;
import com.brarovik.util.ByteConvert;
import com.brarovik.util.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketConverter extends PrintFilter {
    private static SocketConverter instance;
    private static final String TAG = IBtPrintMonitor.class.getSimpleName();
    private final static boolean DBG = true;
    /**
     * Single worker thread, so Receivers run one after another: a second connection is accepted at
     * once but is not read until the previous Receiver has finished its stream.
     */
    private static ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * Shared by every Receiver, which adds, and the Printer thread, which takes; it is unbounded,
     * so add never blocks, while take waits when it is empty. Chunks from one connection stay in
     * read order because only one Receiver runs at a time.
     */
    private static final LinkedBlockingQueue<Target> targets = new LinkedBlockingQueue<Target>();

    /**
     * Synchronized so concurrent first calls cannot build two instances, which would start a
     * second Accepter binding the same address and a second Printer draining the same queue. The
     * context passed on later calls is ignored.
     */
    public static synchronized SocketConverter getInstance(Context context){
        if(instance == null){
            instance = new SocketConverter(context);
        }
        return instance;
    }

    /**
     * Printer is an inner class so that it can call this instance's printTarget; both threads
     * start as soon as the singleton is built.
     */
    private SocketConverter(Context context) {
        new Accepter(context).start();
        new Printer().start();
    }

    /**
     * Closes each non-null argument in order; an IOException from one is printed, and the
     * remaining ones are still closed.
     */
    public static void tryClose(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public enum Customer{
        MEITUAN, BAILIAN
    }

    @Override
    public Edition[] getFilter(){
        // The customer value picks which editions are added before the common ones below, and the
        // returned array keeps the list order.
        final Customer customer = Customer.BAILIAN;
        final ArrayList<Edition> filter = new ArrayList<Edition>();
        switch (customer){
            case MEITUAN:
                filter.add(new Edition("", Edition.Operation.Remove, new byte[]{0x0d}, null));
                filter.add(new Edition("", Edition.Operation.MoveToBOL, new byte[]{}, null));
                filter.add(new Edition("", Edition.Operation.MoveToBOL, new byte[]{}, null));
                filter.add(new Edition("", Edition.Operation.MoveToBOL, new byte[]{}, null));
                break;
            case BAILIAN:
                filter.add(new Edition("", Edition.Operation.Remove, new byte[]{}, null));
                filter.add(new Edition("", Edition.Operation.Replace, new byte[]{}, (byte)0x1d, (byte)0x21,(byte)0x11));
                break;
        }
        filter.add(new Edition("", Edition.Operation.Remove, new byte[]{}, null));
        filter.add(new Edition("", Edition.Operation.Replace, new byte[]{0x00, 0x0d}, (byte)0x00));
        filter.add(new Edition("", Edition.Operation.Replace, new byte[]{}, (byte)0x1d, (byte)0x21,(byte)0x00, (byte)0x1b, (byte)0x45, (byte)0x00));
        filter.add(new Edition("", Edition.Operation.Replace, new byte[]{}, (byte)0x1d, (byte)0x21,(byte)0x11, (byte)0x1b, (byte)0x45, (byte)0x01));
        filter.add(new Edition("", Edition.Operation.Replace, new byte[]{}, (byte)0x1d, (byte)0x21,(byte)0x01));
        filter.add(new Edition("", Edition.Operation.Replace, new byte[]{}, (byte)0x1d, (byte)0x21,(byte)0x10));
        return filter.toArray(new Edition[filter.size()]);
    }

    /**
     * result first holds the begin code and then the write count, so the logged value is the
     * negative code of whichever step failed. If begin returns -3, the method logs "begin.error =
     * -3" and ends with "= -3". If write returns 120, it ends with "= 120".
     */
    private void printTarget(Target target){
        final byte[] buffer = target.data;
        final int total = buffer.length;
        int result = -1;
        int count = 0;
        if(DBG){
            Log.d(TAG, ByteConvert.buf2String("+Print<" + target.id + ">[" + total + "]: ", buffer, 0, total, false));
        }
        try {
            String error = null;
            PrinterInterface.open();
            queryPrinterStatus();
            if(!PrinterInterface.isOpened()){
                // Not being open is flagged with an empty message, so the error line shows only "
                // = -1".
                error = "";
            } else {
                result = PrinterInterface.begin();
                if(result < 0){
                    error = "begin.error";
                } else {
                    count = write(buffer, 0, total);
                    result = count;
                    if(count < 0){
                        error = "write.error";
                    }
                }
            }
            if(error != null){
                Log.e(TAG, error + " = " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs only while the printer is open, including after an exception. The
            // status is queried a second time only when at least one byte was written.
            if(PrinterInterface.isOpened()) {
                PrinterInterface.end();
                if(count > 0) {
                    queryPrinterStatus();
                }
                PrinterInterface.close();
            }
        }
        if(DBG){
            Log.d(TAG, "-Print<" + target.id + ">[" + total + "] = " + (result >= 0 ? count : result));
        }
    }

    private void queryPrinterStatus() {
        // Does nothing when the printer is closed; only a status of 0 is reported through Logger,
        // and other values are ignored.
        if(PrinterInterface.isOpened()){
            int status = PrinterInterface.queryStatus();
            if(status == 0){
                Logger.error("打印机需要换纸！");
            }
        }
    }

    static private class Accepter extends Thread {
        private Context context;

        public Accepter(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            LocalServerSocket lss = null;
            try {
                int id = 0;
                // If binding throws, the catch below ends this thread and no connection is ever
                // accepted.
                lss = new LocalServerSocket(IBtPrintMonitor.SOCKET_ADDRESS);
                while (true) {
                    // Connections are numbered from 1. After Integer.MAX_VALUE the increment wraps
                    // to Integer.MIN_VALUE, so the loop stops and the server socket is closed.
                    if (++id <= 0) {
                        break;
                    }
                    // Blocks until a client connects; an exception here leaves the loop, ends the
                    // thread and closes the server socket.
                    LocalSocket socket = lss.accept();
                    if (DBG) {
                        Log.d(TAG, "=accept<" + id + ">");
                    }
                    threadPool.execute(new Receiver(context, id, socket));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (lss != null) {
                    try {
                        lss.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static class Receiver implements Runnable {
        Context context;
        int id;
        LocalSocket socket;

        public Receiver(Context context, int id, LocalSocket socket) {
            this.context = context;
            this.id = id;
            this.socket = socket;
        }

        @Override
        public void run() {
            if (DBG) {
                Log.d(TAG, "+Receive<" + id + ">");
            }
            boolean normal = false;
            InputStream is = null;
            OutputStream os = null;
            try {
                is = socket.getInputStream();
                os = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // process runs only when both streams were obtained. The output stream is only closed,
            // never written.
            if (is != null && os != null) {
                normal = process(is);
            }
            // Runs on every path, so the socket is released even when getting a stream failed.
            tryClose(is, os, socket);
            if (DBG) {
                Log.d(TAG, "-Receive<" + id + "> = " + normal);
            }
        }

        /**
         * Returns true only when read reports end of stream (-1). An exception sets len to -2 and
         * returns false. A read of 0 bytes queues nothing and the loop continues.
         */
        private boolean process(InputStream is) {
            int len = -2;
            final byte[] buffer = new byte[4096];
            do {
                try {
                    len = is.read(buffer);
                    if (len > 0) {
                        if (DBG) {
                            Log.d(TAG, "=Add<" + id + ">[" + len + "]");
                        }
                        // A copy is required because buffer is overwritten by the next read while
                        // this Target is still waiting in the queue.
                        byte[] data = new byte[len];
                        System.arraycopy(buffer, 0, data, 0, len);
                        targets.add(new Target(id, data));
                    }
                } catch (Exception e) {
                    len = -2;
                    e.printStackTrace();
                }
            } while (len >= 0);
            // Queued after every stream, whether it ended normally or failed, so each connection's
            // data is followed by LF.
            targets.add(new Target(id, LF));
            return len == -1;
        }
    }

    private static class Target {
        int id;
        byte[] data;

        public Target(int id, byte[] data) {
            this.id = id;
            this.data = data;
        }
    }

    private class Printer extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    // Blocks while the queue is empty. An interrupt is only printed and the loop
                    // resumes, so this thread does not exit.
                    Target target = targets.take();
                    if (DBG) {
                        Log.d(TAG, "=Take<" + target.id + ">[" + target.data.length + "]");
                    }
                    printTarget(target);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
