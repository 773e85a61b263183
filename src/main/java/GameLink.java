/*
 * Puts the two transports, a SocketLink and a BluetoothServer, behind one object and tracks a
 * mode. The mode is 1 after startBluetooth, 2 after startLink, and 4 once any read or write fails
 * or markError is called. Transport setup problems arrive in errorMessage, which each start method
 * clears first. Among the methods that use a transport, only isBluetoothConnected and
 * hasFoundServers check it for null, so a transport must be started before the others are called.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class GameLink {
    public SocketLink link;
    public BluetoothServer bluetooth;

    /**
     * Set by BluetoothServer when setup fails; hasError reports whether it is non-null.
     */
    String errorMessage;

    /**
     * This class never clears mode 4; only another start call replaces it.
     */
    private int mode = 0;

    public GameLink(MIDlet app) {
    }

    /**
     * Returns null when the read fails, after setting mode 4; MessageCodec.processMessage ignores
     * null.
     */
    public final String readFromLink() {
        String msg = null;
        try {
            msg = this.link.readMessage();
        } catch (IOException ex) {
            this.mode = 4;
        }
        return msg;
    }

    public final void writeToLink(String s) {
        try {
            this.link.writeMessage(s);
        } catch (IOException ex) {
            this.mode = 4;
        }
    }

    public final void writeToBluetooth(String s) {
        try {
            this.bluetooth.writeMessage(s);
        } catch (IOException ex) {
            this.mode = 4;
        }
    }

    public final String readFromBluetooth() {
        String msg = null;
        try {
            msg = this.bluetooth.readMessage();
        } catch (IOException ex) {
            this.mode = 4;
        }
        return msg;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void markError(int code) {
        // code is not used: every call sets mode 4.
        this.mode = 4;
    }

    public final void startBluetooth() {
        this.errorMessage = null;
        this.bluetooth = new BluetoothServer(this);
        this.mode = 1;
    }

    public final void startLink() {
        this.errorMessage = null;
        this.link = new SocketLink(this);
        this.mode = 2;
    }

    /**
     * Closes and resets the socket link, then drops it; startLink must run again before any
     * further link use.
     */
    public final void stopLink() {
        this.link.close();
        this.link.reset();
        this.link = null;
    }

    public final void stopBluetooth() {
        this.bluetooth.stop();
        this.bluetooth = null;
    }

    public final boolean hasError() {
        if (this.errorMessage == null) return false;
        return true;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final Vector getServerNames() {
        return this.link.serverNames;
    }

    public final boolean isLinkConnected() {
        // SocketLink state 3 counts as connected.
        if (this.link.state == 3) return true;
        return false;
    }

    public final boolean isBluetoothConnected() {
        if (this.bluetooth == null) return false;
        if (!this.bluetooth.connected) return false;
        return true;
    }

    public final void connectTo(int serverIndex) {
        this.link.connectTo(serverIndex);
    }

    public final boolean hasFoundServers() {
        if (this.link == null) return false;
        if (this.link.serverNames == null) return false;
        if (this.link.serverNames.size() > 0) return true;
        return false;
    }

}
