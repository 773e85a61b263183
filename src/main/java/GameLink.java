import java.io.IOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class GameLink {
    public SocketLink link;
    public BluetoothServer bluetooth;

    String errorMessage;

    private int errorCode = 0;

    public GameLink(MIDlet app) {
    }

    public final String readFromLink() {
        String msg = null;
        try {
            msg = this.link.readLine();
        } catch (IOException ex) {
            this.errorCode = 4;
        }
        return msg;
    }

    public final void writeToLink(String s) {
        try {
            this.link.writeLine(s);
        } catch (IOException ex) {
            this.errorCode = 4;
        }
    }

    public final void writeToBluetooth(String s) {
        try {
            this.bluetooth.writeMessage(s);
        } catch (IOException ex) {
            this.errorCode = 4;
        }
    }

    public final String readFromBluetooth() {
        String msg = null;
        try {
            msg = this.bluetooth.readMessage();
        } catch (IOException ex) {
            this.errorCode = 4;
        }
        return msg;
    }

    public final int getMode() {
        return this.errorCode;
    }

    public final void markError(int code) {
        this.errorCode = 4;
    }

    public final void startBluetooth() {
        this.errorMessage = null;
        this.bluetooth = new BluetoothServer(this);
        this.errorCode = 1;
    }

    public final void startLink() {
        this.errorMessage = null;
        this.link = new SocketLink(this);
        this.errorCode = 2;
    }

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

    public final Vector getLinkQueue() {
        return this.link.queue;
    }

    public final boolean isLinkConnected() {
        if (this.link.state == 3) return true;
        return false;
    }

    public final boolean isBluetoothConnected() {
        if (this.bluetooth == null) return false;
        if (!this.bluetooth.connected) return false;
        return true;
    }

    public final void sendLinkCommand(int cmd) {
        this.link.sendCommand(cmd);
    }

    public final boolean hasQueuedData() {
        if (this.link == null) return false;
        if (this.link.queue == null) return false;
        if (this.link.queue.size() > 0) return true;
        return false;
    }

}
