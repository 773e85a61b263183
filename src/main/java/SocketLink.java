/*
 * Finds nearby Bluetooth devices offering the game's service, lists their names, then connects to
 * the chosen one and exchanges UTF strings. The constructor starts a thread on run(), which, while
 * target is -1, runs a device inquiry and then a service search on each device found. Each step
 * blocks on this monitor until a DiscoveryListener callback clears searching. It then publishes
 * serverNames and sets state 2. connectTo sets target and runs run() again on a new thread, which
 * opens the connection and sets state 3; failures set owner.errorMessage instead.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class SocketLink implements Runnable, DiscoveryListener {
    private static final UUID serviceUuid = new UUID("F0E0D0C0B0A000908070605040302010", false);

    public Vector serverNames;
    /**
     * 1 while searching, 2 once the server list is built, 3 once connected.
     */
    public int state = 0;

    private GameLink owner;
    private DiscoveryAgent agent;
    private Vector devices = new Vector();
    private Vector records = new Vector();
    private int searchId = 0;
    private boolean searching;
    private boolean stopped;
    /**
     * -1 makes run() search; connectTo sets an index into records so that run() connects instead.
     */
    private int target = -1;
    private StreamConnection connection;
    private DataInputStream input;
    private DataOutputStream output;

    SocketLink(GameLink owner) {
        this.owner = owner;
        this.state = 1;
        new Thread(this).start();
    }

    public final void run() {
        if (this.target >= 0) {
            try {
                ServiceRecord record = (ServiceRecord) this.records.elementAt(this.target);
                this.connection = (StreamConnection) Connector.open(record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
                this.input = this.connection.openDataInputStream();
                this.output = this.connection.openDataOutputStream();
                this.state = 3;
            } catch (Exception ex) {
                this.owner.errorMessage = "\u84dd\u7259\u8fde\u63a5\u5931\u8d25";
            }
            return;
        }
        try {
            this.agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            synchronized (this) {
                // startInquiry returns false when no inquiry starts, so the loop is skipped;
                // otherwise inquiryCompleted clears the flag and wakes this thread, and the loop
                // also covers a callback that comes before wait().
                this.searching = this.agent.startInquiry(DiscoveryAgent.GIAC, this);
                while (this.searching) this.wait();
            }
            UUID[] uuids = new UUID[] { serviceUuid };
            // stopped is checked between devices, so reset() ends the search early.
            for (int i = 0; i < this.devices.size() && !this.stopped; i++) {
                synchronized (this) {
                    this.searching = true;
                    // searchId is kept so that reset() can cancel this search.
                    this.searchId = this.agent.searchServices(null, uuids, (RemoteDevice) this.devices.elementAt(i), this);
                    while (this.searching) this.wait();
                }
            }
        } catch (Exception ex) {
            this.owner.errorMessage = "\u521d\u59cb\u5316\u84dd\u7259\u5931\u8d25";
            return;
        }
        if (this.stopped) return;
        Vector names = new Vector();
        for (int i = 0; i < this.records.size(); i++) {
            RemoteDevice device = ((ServiceRecord) this.records.elementAt(i)).getHostDevice();
            String name;
            try {
                name = device.getFriendlyName(false);
            } catch (IOException ex) {
                name = null;
            }
            // A device with no readable name is listed by its address.
            if (name == null || name.length() == 0) name = device.getBluetoothAddress();
            names.addElement(name);
        }
        // With no server found, the error is set but state still becomes 2, with an empty list.
        if (names.size() == 0) {
            this.owner.errorMessage = "\u84dd\u7259\u8fde\u63a5\u5931\u8d25";
        }
        this.state = 2;
        // Names are added in record order, so index i here is the index connectTo takes for
        // records.
        this.serverNames = names;
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
        this.devices.addElement(device);
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        for (int i = 0; i < servRecord.length; i++) {
            this.records.addElement(servRecord[i]);
        }
    }

    /**
     * The callbacks come on the stack's thread, so they must hold the monitor to notify the
     * waiting run().
     */
    public final synchronized void serviceSearchCompleted(int transID, int respCode) {
        this.searching = false;
        this.notifyAll();
    }

    public final synchronized void inquiryCompleted(int discType) {
        this.searching = false;
        this.notifyAll();
    }

    /**
     * Blocks until a whole UTF string arrives; input exists only after a connection.
     */
    final String readMessage() throws IOException {
        return this.input.readUTF();
    }

    final void writeMessage(String s) throws IOException {
        this.output.writeUTF(s);
        this.output.flush();
    }

    public final void connectTo(int index) {
        this.target = index;
        new Thread(this).start();
    }

    public final void close() {
        try {
            if (this.input != null) this.input.close();
            if (this.output != null) this.output.close();
            if (this.connection != null) this.connection.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Stops the search and drops its results, so a later run can't publish the old list.
     */
    public final void reset() {
        this.stopped = true;
        if (this.agent != null) {
            this.agent.cancelInquiry(this);
            this.agent.cancelServiceSearch(this.searchId);
        }
        this.serverNames = null;
        this.records.removeAllElements();
    }
}
