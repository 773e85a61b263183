import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pause in a fight, the pause menu's volume page, resume, and quitting through the confirmations. */
public class PauseQuitTest {
    /** The last level the game set on the music's VolumeControl. */
    private static volatile int musicLevel = -1;

    /**
     * Puts a player that records its VolumeControl level in place of the playing music: the
     * emulator's own MIDI player ignores the level.
     */
    private static void recordMusicVolume() throws Exception {
        final Class<?> player = MidletDriver.field("GameCanvas", "bgMusic").getType();
        final Class<?> volume = player.getClassLoader().loadClass("javax.microedition.media.control.VolumeControl");
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                if (m.getName().equals("getControl")) {
                    return Proxy.newProxyInstance(volume.getClassLoader(), new Class<?>[] { volume }, this);
                }
                if (m.getName().equals("setLevel")) {
                    musicLevel = (Integer) args[0];
                }
                Class<?> r = m.getReturnType();
                return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == boolean.class ? (Object) false : null;
            }
        };
        MidletDriver.field("GameCanvas", "bgMusic").set(null, Proxy.newProxyInstance(player.getClassLoader(), new Class<?>[] { player }, handler));
    }

    private static int intField(String name) throws Exception {
        return MidletDriver.field("GameCanvas", name).getInt(null);
    }

    private static void waitForScene(int wanted, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && MidletDriver.scene() != wanted; i++) Thread.sleep(100);
        assertEquals(wanted, MidletDriver.scene());
        MidletDriver.settle();
    }

    @Test(timeout = 240000)
    public void pauseInAFightChangeTheVolumeResumeAndQuit() throws Exception {
        MidletDriver.toMainMenu();
        // Game modes, training, the first hero: the fight.
        MidletDriver.key(MidletDriver.FIRE);
        waitForScene(67, 10);
        MidletDriver.key(MidletDriver.FIRE);
        waitForScene(80, 10);
        MidletDriver.key(MidletDriver.FIRE);
        waitForScene(10, 60);
        int track = intField("currentTrack");

        MidletDriver.pressUntil(MidletDriver.RIGHT_SOFT, 11, 5);
        MidletDriver.settle();
        assertEquals(10, intField("menuBackTarget"));
        recordMusicVolume();
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.key(MidletDriver.FIRE);
        waitForScene(88, 10);
        int level = intField("musicVolume");
        MidletDriver.key(MidletDriver.LEFT);
        MidletDriver.key(MidletDriver.LEFT);
        assertEquals(level - 2, intField("musicVolume"));
        assertEquals((level - 2) * 20, musicLevel);
        MidletDriver.key(MidletDriver.RIGHT_SOFT);
        waitForScene(11, 10);
        MidletDriver.key(MidletDriver.FIRE);
        waitForScene(10, 10);
        assertEquals(track, intField("currentTrack"));

        // Pause again: the last entry asks, and yes returns to the main menu.
        MidletDriver.pressUntil(MidletDriver.RIGHT_SOFT, 11, 5);
        MidletDriver.settle();
        for (int i = 0; i < 3; i++) MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.key(MidletDriver.FIRE);
        assertTrue(MidletDriver.field("GameCanvas", "confirmOpen").getBoolean(null));
        MidletDriver.key(MidletDriver.FIRE);
        waitForScene(7, 60);

        // The menu's quit item (800, above the link item 1000 at the reel's end) asks; yes shows
        // the exit screen, whose OK closes the MIDlet.
        short[] items = (short[]) MidletDriver.get("GameData", "reelItems");
        for (int i = 0; i < items.length && items[intField("mainMenuSel")] != 800; i++) MidletDriver.key(MidletDriver.UP);
        MidletDriver.key(MidletDriver.FIRE);
        assertTrue(MidletDriver.field("GameCanvas", "confirmOpen").getBoolean(null));
        MidletDriver.key(MidletDriver.FIRE);
        waitForScene(120, 10);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        java.lang.reflect.Field paused = MidletDriver.field("GameCanvas", "paused");
        MidletDriver.key(MidletDriver.LEFT_SOFT);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(100);
        assertTrue(paused.getBoolean(null));
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
