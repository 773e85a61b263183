import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Training: the lesson board's step passes on the key it names, not on another. */
public class TrainingTest {
    private static int step() throws Exception {
        return MidletDriver.field("GameCanvas", "lessonStep").getInt(null);
    }

    private static int intOf(Object actor, String name) throws Exception {
        java.lang.reflect.Field f = actor.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(actor);
    }

    /** Waits until the board shows the step (not its change-over) and the player stands. */
    private static void ready() throws Exception {
        Object board = MidletDriver.get("GameCanvas", "keyPrompt");
        Object player = MidletDriver.get("Actor", "player1");
        for (int i = 0; i < 100; i++) {
            if (intOf(board, "animation") != 17 && intOf(player, "state") == 0) break;
            Thread.sleep(100);
        }
        Thread.sleep(300);
    }

    @Test(timeout = 240000)
    public void aStepsKeyAdvancesTheLessonAndAnotherKeyDoesNot() throws Exception {
        MidletDriver.toMainMenu();
        MidletDriver.key(MidletDriver.FIRE); // game modes, first button: training
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.FIRE);
        MidletDriver.settle();
        assertEquals(80, MidletDriver.scene());
        MidletDriver.key(MidletDriver.FIRE); // the hero; the curtain leads to loading
        for (int i = 0; i < 400 && MidletDriver.scene() != 10; i++) Thread.sleep(200);
        assertEquals(10, MidletDriver.scene());
        ready();
        assertEquals(0, step());
        MidletDriver.key('9'); // the second step's key, not the first's
        ready();
        assertEquals(0, step());
        MidletDriver.key('7'); // the first step: move A
        ready();
        assertEquals(1, step());
        MidletDriver.key('9'); // the second step: move B
        ready();
        assertEquals(2, step());
    }
}
