import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Story mode against the CPU: from the main menu into the first fight, hits and a KO. */
public class StoryFightTest {
    private static short[] stats() throws Exception {
        return (short[]) MidletDriver.get("Actor", "stats");
    }

    @Test(timeout = 240000)
    public void thePlayersHitsLowerTheCpuHpAndAKoEndsTheRound() throws Exception {
        MidletDriver.toMainMenu();
        MidletDriver.key(MidletDriver.FIRE); // game modes
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.FIRE); // story: choose a hero
        MidletDriver.settle();
        assertEquals(70, MidletDriver.scene());
        MidletDriver.key(MidletDriver.FIRE); // the hero, then the opponent roulette
        for (int i = 0; i < 100 && MidletDriver.scene() != 71; i++) Thread.sleep(200);
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.FIRE); // start: loading, VS, entrance, dialogue, banner
        for (int i = 0; i < 400 && MidletDriver.scene() != 10; i++) {
            if (MidletDriver.scene() == 63) MidletDriver.key(MidletDriver.FIRE);
            else Thread.sleep(200);
        }
        assertEquals(10, MidletDriver.scene());
        // Punches, with a step toward the CPU now and then: it may stop just out of a punch's reach.
        int full = stats()[1];
        for (int i = 0; i < 60 && stats()[1] == full; i++) MidletDriver.key(i % 4 == 3 ? MidletDriver.RIGHT : '5');
        assertTrue("the CPU fighter lost HP", stats()[1] < full);
        // Shorten the fight: the next hit is a KO. A special of the CPU's may win it the round
        // first; then the next round is played the same way.
        for (int round = 0; round < 2 && stats()[15] == 0; round++) {
            for (int i = 0; i < 300 && MidletDriver.scene() != 10; i++) Thread.sleep(100);
            stats()[1] = 1;
            for (int i = 0; i < 90 && MidletDriver.scene() == 10; i++) MidletDriver.key(i % 4 == 3 ? MidletDriver.RIGHT : '5');
            assertEquals(65, MidletDriver.scene());
        }
        assertEquals(1, stats()[15]);
        assertEquals(0, MidletDriver.field("GameCanvas", "roundResult").getInt(null));
    }
}
