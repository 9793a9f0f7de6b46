/*
 * Tests ConnectionLogic alone over Robolectric shadow sockets. The main-looper handler copies each
 * message into got. await idles the looper and sleeps until a message with the given what (and
 * arg1, unless negative) appears, then clears got. Reflection reaches the accept thread's server
 * socket so that a device can be made to connect; BluetoothTest reuses this.
 */
package com.braletro.lolix.rubiccubezone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLogicTest {

    private final List<Message> got = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles the original once handling returns.
            got.add(Message.obtain(msg));
        }
    };
    private ConnectionLogic link;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        link = new ConnectionLogic(RuntimeEnvironment.getApplication(), handler);
    }

    @After
    public void tearDown() {
        link.stop();
    }

    /** Delivers main-looper messages until one matches, waiting for the link's threads. */
    private Message await(int what, int arg1) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : got) {
                // A negative arg1 matches any value, as for MESSAGE_READ, whose arg1 is the byte
                // count.
                if (m.what == what && (arg1 < 0 || m.arg1 == arg1)) {
                    // Clears every message received so far, so the next await sees only later
                    // ones.
                    got.clear();
                    return m;
                }
            }
            Thread.sleep(20);
        }
        // Reached after about 5 s (250 × 20 ms) and lists what did arrive.
        fail("no message what=" + what + " arg1=" + arg1 + " in " + got);
        return null;
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The server socket a listening link waits on (a LinkThread's mmSocket in the accept thread). */
    static BluetoothServerSocket serverSocket(ConnectionLogic link) throws Exception {
        Object accept = field(link, ConnectionLogic.class, "mAcceptThread");
        // mmSocket is declared in LinkThread, the superclass of AcceptThread, so the field is
        // looked up there.
        return (BluetoothServerSocket) field(accept, accept.getClass().getSuperclass(), "mmSocket");
    }

    /** Listens, then lets a device connect to the listening server socket. */
    private BluetoothSocket linkIncoming() throws Exception {
        link.start();
        // start() has already built the accept thread; waiting for LISTEN also consumes that
        // message.
        await(Tools.MESSAGE_STATE_CHANGE, ConnectionLogic.STATE_LISTEN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The returned socket is the one accept() hands to the link; its shadow feeds the link's
        // input and collects the link's output.
        BluetoothSocket socket = shadowOf(serverSocket(link)).deviceConnected(device);
        await(Tools.MESSAGE_STATE_CHANGE, ConnectionLogic.STATE_CONNECTED);
        assertEquals(ConnectionLogic.STATE_CONNECTED, link.getState());
        return socket;
    }

    @Test
    public void linksReadsWritesAndStops() throws Exception {
        BluetoothSocket socket = linkIncoming();

        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // Three bytes fed in give one READ message with arg1 3 and a 3-byte copy.
        feeder.write(new byte[] {2, 'h', 'i'});
        feeder.flush();
        Message read = await(Tools.MESSAGE_READ, -1);
        assertEquals(3, read.arg1);
        assertArrayEquals(new byte[] {2, 'h', 'i'}, (byte[]) read.obj);

        // write() runs on this thread, so the bytes are in the sink without waiting.
        link.write(new byte[] {1, 2, 3, 4});
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] sent = new byte[4];
        assertEquals(4, sink.read(sent));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, sent);

        link.stop();
        await(Tools.MESSAGE_STATE_CHANGE, ConnectionLogic.STATE_NONE);
        assertEquals(ConnectionLogic.STATE_NONE, link.getState());
    }

    @Test
    public void lostLinkGoesBackToListening() throws Exception {
        BluetoothSocket socket = linkIncoming();
        // Closing the feeder ends the stream, so read() returns -1. The connected thread treats
        // this as a lost link and calls start(), which sends LISTEN.
        shadowOf(socket).getInputStreamFeeder().close();
        await(Tools.MESSAGE_STATE_CHANGE, ConnectionLogic.STATE_LISTEN);
        assertEquals(ConnectionLogic.STATE_LISTEN, link.getState());
    }
}
