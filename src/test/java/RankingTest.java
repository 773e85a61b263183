import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Story scores saved in one run of the game are on the ranking screen of the next run, best first. */
public class RankingTest {
    /**
     * Starts the MIDlet with MicroEmulator's file record store, which keeps the records in
     * ~/.microemulator; the home is pointed into target/ first, so a second start in this JVM
     * reads what the first one wrote and the user's home is left alone.
     */
    private static void startWithFileStore(final MIDlet previous) throws Exception {
        new Thread() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320", "Main" });
            }
        }.start();
        long end = System.currentTimeMillis() + 30000;
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == previous
                || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Main")
                || MIDletBridge.getMIDletAccess().getDisplayAccess() == null
                || MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
            Thread.sleep(100);
        }
        MidletDriver.key(MidletDriver.LEFT_SOFT);
        MidletDriver.pressUntil(MidletDriver.FIRE, 7, 120);
        MidletDriver.settle();
    }

    /** The game's threads call destroyApp after it has closed, so they end before a new start. */
    private static void waitForTheMidletThreadsToEnd() throws Exception {
        for (int i = 0; i < 100; i++) {
            boolean running = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                running |= t.isAlive() && t.getName().startsWith("MIDletThread");
            }
            if (!running) return;
            Thread.sleep(100);
        }
        throw new AssertionError("the MIDlet's threads did not end");
    }

    private static void waitForScene(int wanted, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && MidletDriver.scene() != wanted; i++) Thread.sleep(100);
        assertEquals(wanted, MidletDriver.scene());
        MidletDriver.settle();
    }

    private static int score(Object entry) throws Exception {
        Method value = entry.getClass().getMethod("getScore");
        return ((Integer) value.invoke(entry)).intValue();
    }

    @Test(timeout = 240000)
    public void storyScoresAreOnTheRankingOfTheNextStartBestFirst() throws Exception {
        File home = new File("target/rms-home");
        System.setProperty("user.home", home.getAbsolutePath());
        File store = new File(home, ".microemulator/suite-null/profile.rs");
        store.delete();
        startWithFileStore(null);

        // Two plays of story mode: hero, opponent, the pre-fight menu's start, then pause once the
        // round is on and return to the main menu, which ranks the points won so far.
        int[] scores = { 1234, 4321 };
        for (int play = 0; play < scores.length; play++) {
            MidletDriver.key(MidletDriver.FIRE);
            waitForScene(67, 10);
            MidletDriver.key(MidletDriver.UP);
            MidletDriver.key(MidletDriver.DOWN);
            MidletDriver.key(MidletDriver.FIRE);
            waitForScene(70, 10);
            for (int i = 0; i < 40 && MidletDriver.scene() == 70; i++) MidletDriver.key(MidletDriver.FIRE);
            waitForScene(71, 10);
            MidletDriver.key(MidletDriver.FIRE);
            for (int i = 0; i < 600 && MidletDriver.scene() != 61 && MidletDriver.scene() != 62; i++) Thread.sleep(100);
            MidletDriver.pressUntil(MidletDriver.RIGHT_SOFT, 11, 20);
            MidletDriver.settle();
            MidletDriver.field("GameCanvas", "totalScore").setInt(null, scores[play]);
            for (int i = 0; i < 3; i++) MidletDriver.key(MidletDriver.DOWN);
            MidletDriver.key(MidletDriver.FIRE);
            MidletDriver.key(MidletDriver.FIRE);
            waitForScene(7, 60);
        }
        assertTrue(store.length() > 0);

        // Quit through the exit screen, and start the game again.
        MidletDriver.key(MidletDriver.RIGHT_SOFT);
        MidletDriver.key(MidletDriver.FIRE);
        waitForScene(120, 10);
        MIDlet first = MIDletBridge.getCurrentMIDlet();
        MidletDriver.key(MidletDriver.LEFT_SOFT);
        waitForTheMidletThreadsToEnd();
        startWithFileStore(first);

        Object loader = MidletDriver.get("GameCanvas", "loader");
        Vector<?> rankings = (Vector<?>) loader.getClass().getMethod("getRankings").invoke(loader);
        assertEquals(2, rankings.size());
        assertEquals(4321, score(rankings.elementAt(0)));
        assertEquals(1234, score(rankings.elementAt(1)));
        // The ranking screen draws them, and its Back returns to the menu.
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.FIRE);
        waitForScene(97, 10);
        MidletDriver.key(MidletDriver.RIGHT_SOFT);
        waitForScene(7, 10);
    }
}
