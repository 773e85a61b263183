import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.emu.EmuServer;

/**
 * The two-player link through GameLink over BlueCove's emulated radio. Each JVM is one emulated
 * device: this one is the client, a second JVM (main below) is the host.
 */
public class GameLinkTest {
    private static String port;
    private Process host;
    private final GameLink client = new GameLink(null);

    /** A loopback port where nothing listens. */
    private static String freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        String free = String.valueOf(socket.getLocalPort());
        socket.close();
        return free;
    }

    @BeforeClass
    public static void startRadio() throws Exception {
        port = freePort();
        // The emulated inquiry takes 11 s by default; 1 s is enough here.
        File config = new File("target/bluecove.emulator.properties");
        FileWriter writer = new FileWriter(config);
        writer.write("deviceInquiryDuration=1\ndeviceInquiryRandomDelay=false\n");
        writer.close();
        System.setProperty("bluecove.emulator.properties", config.getPath());
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
        EmuServer.main(new String[] { "--port", port });
    }

    @AfterClass
    public static void stopRadio() {
        BlueCoveImpl.shutdown();
    }

    /**
     * The host: startBluetooth, wait for the client, then answer one message ("reply"), leave
     * ("quit") or write one and stop the link ("last"); or, with no radio ("stop"), stop as the
     * game does after the error and exit 0 if the error was reported.
     */
    public static void main(String[] args) throws Exception {
        GameLink link = new GameLink(null);
        link.startBluetooth();
        if (args[0].equals("stop")) {
            link.stopBluetooth();
            System.exit(link.hasError() ? 0 : 2);
        }
        while (!link.isBluetoothConnected()) Thread.sleep(50);
        if (args[0].equals("reply")) link.writeToBluetooth("got " + link.readFromBluetooth());
        if (args[0].equals("last")) {
            link.writeToBluetooth("<isquit>1</isquit>");
            link.stopBluetooth();
            // The game goes on after the link is stopped.
            System.out.println("stopped");
            Thread.sleep(60000);
        }
        System.exit(0);
    }

    private static Process startHost(String hostMode, String radioPort) throws Exception {
        return new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
                "-Dbluecove.emu.rmiRegistryPort=" + radioPort, "GameLinkTest", hostMode)
                .redirectErrorStream(true).redirectOutput(new File("target/host-" + hostMode + ".log")).start();
    }

    private void connect(String hostMode) throws Exception {
        host = startHost(hostMode, port);
        // The search ends with an error while the host's service is not up yet: search again.
        do {
            client.startLink();
            while (!client.hasFoundServers() && !client.hasError()) Thread.sleep(50);
        } while (client.hasError());
        assertEquals(1, client.getServerNames().size());
        client.connectTo(0);
        while (!client.isLinkConnected() && !client.hasError()) Thread.sleep(50);
        assertNull(client.getErrorMessage());
    }

    @After
    public void stop() throws Exception {
        if (client.link != null) client.stopLink();
        host.destroy();
        host.waitFor();
    }

    @Test(timeout = 60000)
    public void exchangesOneMessageEachWay() throws Exception {
        connect("reply");
        client.writeToLink("<keys>1</keys>");
        assertEquals("got <keys>1</keys>", client.readFromLink());
    }

    @Test(timeout = 60000)
    public void readAfterHostLeftSetsError4() throws Exception {
        connect("quit");
        host.waitFor();
        assertNull(client.readFromLink());
        assertEquals(4, client.getMode());
    }

    @Test(timeout = 60000)
    public void aMessageWrittenJustBeforeTheHostStopsIsRead() throws Exception {
        connect("last");
        while (!new String(Files.readAllBytes(Paths.get("target/host-last.log"))).contains("stopped")) Thread.sleep(50);
        // As the joined copy's frame does: send its own state, then read the host's.
        client.writeToLink("<keys>0</keys>");
        assertEquals("<isquit>1</isquit>", client.readFromLink());
        assertEquals(2, client.getMode());
    }

    @Test(timeout = 60000)
    public void aHostWithNoRadioReportsTheErrorAndStops() throws Exception {
        host = startHost("stop", freePort());
        assertEquals(0, host.waitFor());
    }
}
