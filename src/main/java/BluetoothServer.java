/*
 * Publishes a btspp service on the local Bluetooth device and waits on a background thread for a
 * single client. Once both streams are open, connected is set and GameLink exchanges UTF strings
 * through readMessage and writeMessage. Setup failures store a message in the owner's errorMessage
 * instead of throwing. stop closes the notifier so a pending accept ends, then waits for the
 * thread to finish.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothServer implements Runnable {
    /**
     * Fixed service UUID a client must use to find this service; the false argument marks it as a
     * full 128-bit value.
     */
    private static final UUID serviceUuid = new UUID("F0E0D0C0B0A000908070605040302010", false);

    private Thread acceptThread;
    private DataOutputStream output;
    private ServiceRecord serviceRecord;
    private volatile StreamConnectionNotifier notifier;
    private StreamConnection connection;
    private DataInputStream input;
    private LocalDevice localDevice;
    private StringBuffer url;
    private volatile boolean stopped;
    private GameLink owner;
    /**
     * Set only by the accept thread after both streams open; GameLink.isBluetoothConnected polls
     * it from other threads.
     */
    public boolean connected = false;

    BluetoothServer(GameLink owner) {
        this.owner = owner;
        try {
            this.localDevice = LocalDevice.getLocalDevice();
            // On BluetoothStateException the constructor returns before creating the thread, so
            // acceptThread stays null.
            this.localDevice.setDiscoverable(10390323);
            this.url = new StringBuffer("btspp://");
            this.url.append("localhost").append(':');
            this.url.append(serviceUuid.toString());
            this.url.append(";name=Picture Server");
            this.url.append(";authorize=false");
        } catch (BluetoothStateException ex) {
            GameLink link = this.owner;
            String msg = "\u521d\u59cb\u5316\u84dd\u7259\u5931\u8d25";
            link.errorMessage = msg;
            return;
        }
        this.acceptThread = new Thread(this);
        this.acceptThread.start();
    }

    /**
     * Runs once on the accept thread: opens the notifier from url, sets an attribute on the
     * service record, then accepts exactly one connection. Any failure ends the thread with
     * connected still false. Only notifier setup failures report an error to the owner.
     */
    public final void run() {
        try {
            this.notifier = (StreamConnectionNotifier) Connector.open(this.url.toString());
            this.serviceRecord = this.localDevice.getRecord(this.notifier);
            DataElement reqs = new DataElement(48);
            this.serviceRecord.setAttributeValue(17185, reqs);
        } catch (Exception ex) {
            GameLink link = this.owner;
            String msg = "\u521d\u59cb\u5316\u84dd\u7259\u5931\u8d25";
            link.errorMessage = msg;
            return;
        }
        // If stop already ran, no accept is attempted.
        if (!this.stopped) {
            try {
                // Blocks until a client connects or stop closes the notifier; closing makes this
                // throw and the thread ends.
                this.connection = this.notifier.acceptAndOpen();
            } catch (Exception ex) {
                return;
            }
            StreamConnection conn = this.connection;
            BluetoothServer server = this;
            try {
                server.output = ((OutputConnection) conn).openDataOutputStream();
                server.input = ((InputConnection) conn).openDataInputStream();
            } catch (IOException ex) {
                return;
            }
            this.connected = true;
        }
    }

    /**
     * Blocks until one writeUTF-encoded string arrives; input is only set once connected becomes
     * true.
     */
    final String readMessage() throws IOException {
        return this.input.readUTF();
    }

    final void writeMessage(String msg) throws IOException {
        // Flushed so each message leaves at once instead of waiting in the buffer.
        this.output.writeUTF(msg);
        this.output.flush();
    }

    /**
     * stopped is set before the notifier is closed, so a run that has not reached the accept skips
     * it. The join means the accept thread has ended when this returns.
     */
    public final void stop() {
        this.connected = false;
        this.stopped = true;
        if (this.notifier != null) {
            try {
                this.notifier.close();
            } catch (IOException ex) {
            }
        }
        // With no Bluetooth the constructor started no accept thread.
        try {
            if (this.acceptThread != null) this.acceptThread.join();
        } catch (InterruptedException ex) {
        }
    }
}
