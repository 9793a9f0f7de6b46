/*
 * Three thread kinds each own one socket: accept, connect and connected. The fields that hold
 * them, and mState, change only under this object's lock. A thread that finishes checks whether it
 * is still the current one before it acts, so the late result of a cancelled thread is dropped.
 * start() keeps an existing accept thread, connect() keeps it as well, and connected() or stop()
 * ends all three. write() takes the connected thread under the lock but writes outside it, so a
 * blocking write never holds the lock.
 */
package com.braletro.lolix.rubiccubezone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The RFCOMM link of a duel. start() listens for the other phone, connect() calls it, and once
 * linked a thread of its own reads. Every state change goes to the current handler as
 * Tools.MESSAGE_STATE_CHANGE (arg1 = new state), every read as Tools.MESSAGE_READ (arg1 = byte
 * count, obj = those bytes). A failed connect or a lost link goes back to listening.
 */
public class ConnectionLogic
{
    private static final String TAG = "ConnectionLogic";
    /**
     * The service record name given when listening.
     */
    private static final String NAME = "RubicCubeZone";
    // Both phones must use the same UUID, so it is fixed here.
    private static final UUID MY_UUID = UUID.fromString("a9242f8e-124c-45d6-aad7-8a4521508f44");

    /**
     * These values go out as arg1 of MESSAGE_STATE_CHANGE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    /**
     * Not final, because setHandler swaps it while the link runs; the reading thread reads it
     * through getHandler.
     */
    private Handler mHandler;
    private int mState;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public ConnectionLogic(Context context, Handler handler)
    {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        // The initial state is set directly, so no message is sent for it.
        mState = STATE_NONE;
    }

    /**
     * The message is queued while the lock is held, so state messages arrive in the order the
     * changes happened; arg2 is unused (-1).
     */
    private synchronized void setState(int state)
    {
        mState = state;
        mHandler.obtainMessage(Tools.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState()
    {
        return mState;
    }

    /** Hands the link, with its reads and state changes, to another screen's handler. */
    public synchronized void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    /**
     * Read under the lock, so the reading thread sees a handler set from another thread.
     */
    private synchronized Handler getHandler()
    {
        return mHandler;
    }

    /** Drops any link or outgoing attempt and listens for an incoming link. */
    public synchronized void start()
    {
        // The accept thread is kept, so a listener already waiting is not torn down; a new one is
        // made only when none exists.
        cancelThreads(false);
        if (mAcceptThread == null)
        {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /** Connects out to the device; listening goes on until one of the two links. */
    public synchronized void connect(BluetoothDevice device, boolean secure)
    {
        // Any earlier connect attempt or link is closed before the new socket is made.
        cancelThreads(false);
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Called only from AcceptThread or ConnectThread, while they hold this lock.
     */
    private synchronized void connected(BluetoothSocket socket)
    {
        // Passing true ends the accept thread too, which closes its server socket, so at most one
        // link exists. The socket passed in is not touched here, because its owning thread is no
        // longer in a field.
        cancelThreads(true);
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    public synchronized void stop()
    {
        // Threads cancelled here find they are no longer current and do nothing further.
        cancelThreads(true);
        setState(STATE_NONE);
    }

    /** Sends the bytes on the link; does nothing unless connected. */
    public void write(byte[] out)
    {
        ConnectedThread link;
        synchronized (this)
        {
            if (mState != STATE_CONNECTED || mConnectedThread == null)
            {
                return;
            }
            link = mConnectedThread;
        }
        // The write runs outside the lock. If stop() closes the socket meanwhile, the write fails
        // with IOException and is only logged.
        link.write(out);
    }

    /**
     * Must be called while holding the lock. Nulling each field is what tells a running thread it
     * was cancelled.
     */
    private void cancelThreads(boolean alsoListening)
    {
        if (mConnectThread != null)
        {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null)
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (alsoListening && mAcceptThread != null)
        {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    /**
     * A null argument is ignored; a failed close is only logged.
     */
    private static void closeQuietly(Closeable c)
    {
        try
        {
            if (c != null)
            {
                c.close();
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "close failed", e);
        }
    }

    /**
     * Returns null on failure; the AcceptThread built on it then ends at once.
     */
    private BluetoothServerSocket listen()
    {
        try
        {
            return mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
        }
        catch (IOException e)
        {
            Log.e(TAG, "listen failed", e);
            return null;
        }
    }

    /**
     * secure picks the authenticated RFCOMM socket, otherwise the insecure one. Returns null on
     * failure, which makes ConnectThread fall back to listening.
     */
    private static BluetoothSocket createSocket(BluetoothDevice device, boolean secure)
    {
        try
        {
            return secure ? device.createRfcommSocketToServiceRecord(MY_UUID)
                    : device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
        }
        catch (IOException e)
        {
            Log.e(TAG, "socket not created", e);
            return null;
        }
    }

    /** A worker thread with its socket (null if it could not be made); cancel() closes the socket
     *  and interrupts, to end a blocking call. */
    private abstract static class LinkThread<S extends Closeable> extends Thread
    {
        /**
         * May be null when the socket could not be made; run() checks for this.
         */
        final S mmSocket;

        LinkThread(S socket)
        {
            mmSocket = socket;
        }

        void cancel()
        {
            closeQuietly(mmSocket);
            // Closing the socket is what unblocks accept(), connect() or read(); the interrupt is
            // sent as well.
            interrupt();
        }
    }

    private class AcceptThread extends LinkThread<BluetoothServerSocket>
    {
        AcceptThread()
        {
            // listen() runs on the constructing thread, that is inside start(), while the lock is
            // held.
            super(listen());
        }

        public void run()
        {
            BluetoothSocket socket;
            try
            {
                if (mmSocket == null)
                {
                    return;
                }
                // Blocks until a device connects, or until cancel() closes the server socket,
                // which throws IOException and ends the thread.
                socket = mmSocket.accept();
            }
            catch (IOException e)
            {
                Log.d(TAG, "listening ended: " + e.getMessage());
                return;
            }
            // Each accept thread takes at most one link: connected() then cancels it, and a later
            // start() makes a new one. If it was replaced or stopped meanwhile, the accepted
            // socket is closed.
            synchronized (ConnectionLogic.this)
            {
                if (mAcceptThread == this)
                {
                    connected(socket);
                }
                else
                {
                    closeQuietly(socket);
                }
            }
        }
    }

    private class ConnectThread extends LinkThread<BluetoothSocket>
    {
        ConnectThread(BluetoothDevice device, boolean secure)
        {
            super(createSocket(device, secure));
        }

        public void run()
        {
            // Stays false when the socket is null or connect() throws; both cases go back to
            // listening below.
            boolean linked = false;
            try
            {
                if (mmSocket != null)
                {
                    mAdapter.cancelDiscovery();  // discovery slows a connection down
                    mmSocket.connect();
                    linked = true;
                }
            }
            catch (IOException e)
            {
                Log.d(TAG, "connect failed: " + e.getMessage());
            }
            synchronized (ConnectionLogic.this)
            {
                if (mConnectThread != this)  // cancelled meanwhile
                {
                    closeQuietly(mmSocket);
                    return;
                }
                // Cleared before connected(), because connected() cancels the current connect
                // thread, and that would close the socket that was just linked.
                mConnectThread = null;
                if (linked)
                {
                    connected(mmSocket);
                }
                else
                {
                    closeQuietly(mmSocket);
                    // After a failure, listening resumes, with a new accept thread if none exists.
                    ConnectionLogic.this.start();  // not Thread.start()
                }
            }
        }
    }

    private class ConnectedThread extends LinkThread<BluetoothSocket>
    {
        ConnectedThread(BluetoothSocket socket)
        {
            super(socket);
        }

        public void run()
        {
            // One buffer is reused for every read; copyOf gives each message its own array of
            // exact length, e.g. a 3-byte read gives a 3-byte array.
            byte[] buffer = new byte[1024];
            try
            {
                InputStream in = mmSocket.getInputStream();
                while (true)
                {
                    // Blocks until data arrives. A read returns from 1 to 1024 bytes, so one
                    // MESSAGE_READ need not match one write made on the other side.
                    int bytes = in.read(buffer);
                    // End of stream (-1) takes the same path as a read error.
                    if (bytes < 0)
                    {
                        throw new IOException("end of stream");
                    }
                    // The handler is fetched on every read, so a setHandler takes effect from the
                    // next read.
                    getHandler().obtainMessage(Tools.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            }
            catch (IOException e)
            {
                Log.d(TAG, "link lost: " + e.getMessage());
            }
            synchronized (ConnectionLogic.this)
            {
                if (mConnectedThread == this)  // lost, not stopped or replaced on purpose
                {
                    ConnectionLogic.this.start();
                }
            }
        }

        /**
         * Runs on the caller's thread, not on this reading thread.
         */
        void write(byte[] out)
        {
            try
            {
                OutputStream os = mmSocket.getOutputStream();
                os.write(out);
                os.flush();
            }
            catch (IOException e)
            {
                Log.e(TAG, "write failed", e);
            }
        }
    }
}
