import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Game modes, third button: the challenge list (8), detail (68), hero (69), pre-fight menu (13)
 * and the barrels stage; the win shows the reward screen (94), whose confirm marks the challenge
 * done in the saved profile and opens the one that needs it.
 */
public class ChallengeTest {
    private static Object read(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static Object call(Object target, String name) throws Exception {
        Method m = target.getClass().getMethod(name);
        return m.invoke(target);
    }

    private static Object skill(Object loader, int index) throws Exception {
        return ((Object[]) read(loader, "skills"))[index];
    }

    private static void waitFor(int scene, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && MidletDriver.scene() != scene; i++) Thread.sleep(100);
        assertEquals(scene, MidletDriver.scene());
    }

    @Test(timeout = 240000)
    public void clearingAChallengeMarksItDoneAndOpensTheNext() throws Exception {
        MidletDriver.toMainMenu();
        MidletDriver.pressUntil(MidletDriver.FIRE, 67, 3);
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.pressUntil(MidletDriver.FIRE, 8, 3);
        MidletDriver.settle();
        Object loader = MidletDriver.get("GameCanvas", "loader");

        // The second challenge needs the first: it opens the popup naming it and stays shut.
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.key(MidletDriver.FIRE);
        MidletDriver.settle();
        assertEquals(8, MidletDriver.scene());
        assertTrue(MidletDriver.field("GameCanvas", "detailOpen").getBoolean(null));
        MidletDriver.key(MidletDriver.RIGHT_SOFT);
        MidletDriver.key(MidletDriver.UP);

        // The first one (barrels): detail, the first hero, start.
        MidletDriver.pressUntil(MidletDriver.FIRE, 68, 3);
        MidletDriver.settle();
        MidletDriver.pressUntil(MidletDriver.FIRE, 69, 3);
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.FIRE);
        waitFor(13, 15);
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.FIRE);
        waitFor(10, 60);
        // Hitting every barrel by keys takes long: the counts of barrels hit per type, which
        // the stage checks against its needs each frame, are filled up to the needs instead.
        short[] hit = null;
        for (int i = 0; i < 100 && hit == null; i++, Thread.sleep(100)) hit = (short[]) MidletDriver.get("Actor", "progress2");
        short[] needed = (short[]) MidletDriver.get("Actor", "goal2");
        for (int i = 0; i < hit.length; i++) hit[i] = needed[i];
        waitFor(94, 60);
        Thread.sleep(1000);
        MidletDriver.pressUntil(MidletDriver.FIRE, 8, 3);
        MidletDriver.settle();

        assertEquals(Boolean.TRUE, read(skill(loader, 0), "unlocked"));
        assertEquals(Boolean.TRUE, read(skill(loader, 1), "available"));
        assertEquals(Boolean.FALSE, read(skill(loader, 2), "available"));
        // The prize and one of the three reward items are credited, and all of it is saved.
        assertEquals(100, read(loader, "money"));
        Object[] items = (Object[]) read(loader, "items");
        assertEquals(1, items.length);
        int reward = ((Integer) read(items[0], "team")).intValue();
        assertTrue("reward " + reward, reward == 60 || reward == 31 || reward == 32);
        Object fresh = loader.getClass().getDeclaredConstructor().newInstance();
        call(fresh, "load");
        assertEquals(Boolean.TRUE, read(skill(fresh, 0), "unlocked"));
        assertEquals(Boolean.TRUE, read(skill(fresh, 1), "available"));
        assertEquals(100, read(fresh, "money"));

        // The second one now opens.
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.pressUntil(MidletDriver.FIRE, 68, 3);
    }
}
