import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The two-player exchange through MessageCodec, in the real MIDlet (training fight): the state
 * message the host sends is read by a client, which rebuilds the same actors and follows the
 * host's scene; the key message a client sends drives the host's right-hand fighter. The two ends
 * are GameLinks whose streams are joined in memory (GameLinkTest covers the radio).
 */
public class MessageCodecTest {
    @Test(timeout = 180000)
    public void keyMessageDrivesRightFighterAndStateMessageRebuildsActorsAndScene() throws Exception {
        MidletDriver.toMainMenu();
        MidletDriver.key(MidletDriver.FIRE);
        MidletDriver.settle();
        MidletDriver.pressUntil(MidletDriver.FIRE, 10, 40);
        Thread.sleep(1000);
        final Object host = link("startBluetooth");
        final Object client = link("startLink");

        // The client holds LEFT and sends its keys; the host reads them for its right-hand fighter.
        final ByteArrayOutputStream keys = new ByteArrayOutputStream();
        stream(field(client, "link"), "output", new DataOutputStream(keys));
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(MidletDriver.LEFT);
        waitFor("GameCanvas", "keysDown", 4);
        inGame(new Callable<Object>() {
            public Object call() throws Exception {
                return codec("sendGameState", client);
            }
        });
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(MidletDriver.LEFT);
        waitFor("GameCanvas", "keysDown", 0);
        final Object right = MidletDriver.get("Actor", "player2");
        int x = ((Integer) field(right, "posX")).intValue();
        stream(field(host, "bluetooth"), "input", new DataInputStream(new ByteArrayInputStream(keys.toByteArray())));
        inGame(new Callable<Object>() {
            public Object call() throws Exception {
                return codec("receiveFromPeer", host);
            }
        });
        assertEquals(4, MidletDriver.field("GameCanvas", "virtualKeysDown").getInt(null));
        for (int i = 0; i < 100 && ((Integer) field(right, "posX")).intValue() >= x; i++) Thread.sleep(50);
        assertTrue(((Integer) field(right, "posX")).intValue() < x);

        // The host sends its state; then its left fighter walks on and the game pauses (scene 11).
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        stream(field(host, "bluetooth"), "output", new DataOutputStream(sent));
        final List<String> before = inGame(new Callable<List<String>>() {
            public List<String> call() throws Exception {
                codec("sendActors", host);
                return actors();
            }
        });
        hold(MidletDriver.RIGHT, 1500);
        MidletDriver.pressUntil(MidletDriver.RIGHT_SOFT, 11, 10);
        assertFalse(before.equals(inGame(actorsNow())));

        // The client reads it: the same actors again, and it follows the host into the fight.
        stream(field(client, "link"), "input", new DataInputStream(new ByteArrayInputStream(sent.toByteArray())));
        assertEquals(before, inGame(new Callable<List<String>>() {
            public List<String> call() throws Exception {
                codec("receiveFromLink", client);
                return actors();
            }
        }));
        assertEquals(10, MidletDriver.scene());
    }

    /** A new GameLink in the game's class loader, started as host or client. */
    private static Object link(String start) throws Exception {
        Class<?> c = game("GameLink");
        Object link = c.getConstructors()[0].newInstance(new Object[] { null });
        c.getMethod(start).invoke(link);
        return link;
    }

    private static Class<?> game(String name) throws Exception {
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void stream(Object end, String name, Object stream) throws Exception {
        Field f = end.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(end, stream);
    }

    private static Object codec(String method, Object link) throws Exception {
        Method m = game("MessageCodec").getDeclaredMethod(method, link.getClass());
        m.setAccessible(true);
        return m.invoke(null, link);
    }

    /** Kind, frame, x, y, flip, draw mode, layer and animation of each actor the host sends. */
    private static List<String> actors() throws Exception {
        Object[] list = (Object[]) MidletDriver.get("GameCanvas", "actorList");
        short[] next = (short[]) MidletDriver.get("GameCanvas", "entityTypes");
        List<String> rows = new ArrayList<String>();
        for (int i = MidletDriver.field("GameCanvas", "activeHead").getInt(null); i >= 0; i = next[i]) {
            Object a = list[i];
            int kind = ((Integer) field(a, "kind")).intValue();
            if (kind >= 0 && kind <= 11 || kind == 26 || kind == 27 || kind == 34) {
                rows.add(kind + " " + field(a, "frame") + " " + field(a, "posX") + " " + field(a, "posY") + " " + field(a, "flipped")
                        + " " + field(a, "drawMode") + " " + field(a, "drawLayer") + " " + field(a, "animation"));
            }
        }
        java.util.Collections.sort(rows);
        return rows;
    }

    private static Callable<List<String>> actorsNow() {
        return new Callable<List<String>>() {
            public List<String> call() throws Exception {
                return actors();
            }
        };
    }

    private static void waitFor(String className, String name, int value) throws Exception {
        for (int i = 0; i < 100 && MidletDriver.field(className, name).getInt(null) != value; i++) Thread.sleep(50);
        assertEquals(value, MidletDriver.field(className, name).getInt(null));
    }

    private static void hold(int code, long ms) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(300);
    }

    /** Runs the work on the game's event thread, between two frames. */
    private static <T> T inGame(final Callable<T> work) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = work.call();
                } catch (Throwable t) {
                    result[1] = t;
                }
                done.countDown();
            }
        });
        done.await();
        if (result[1] != null) throw new AssertionError(result[1]);
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
