import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The items screen (74) and the crafting screen (75), opened from the story's pre-fight menu
 * (71), change the saved profile. The profile starts empty; the items a player would have won in
 * challenges are given through the loader's own addItem before the screens are opened.
 */
public class ItemsTest {
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Object loader() throws Exception {
        return MidletDriver.get("GameCanvas", "loader");
    }

    /** The profile as a new start reads it from the record store. */
    private static String saved() throws Exception {
        return MidletDriver.profile(MidletDriver.savedLoader());
    }

    private static void keys(int... codes) throws Exception {
        for (int code : codes) MidletDriver.key(code);
    }

    /** From 71, button 1 (items) or 2 (crafting); the menu keeps its cursor, so from the top. */
    private static void open(int button, int scene) throws Exception {
        keys(MidletDriver.UP, MidletDriver.UP);
        for (int i = 0; i < button; i++) MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.pressUntil(MidletDriver.FIRE, scene, 3);
        MidletDriver.settle();
    }

    private static void leave() throws Exception {
        MidletDriver.pressUntil(MidletDriver.RIGHT_SOFT, 71, 3);
        MidletDriver.settle();
    }

    @Test(timeout = 240000)
    public void equipSellAndCraftChangeTheSavedProfile() throws Exception {
        MidletDriver.toMainMenu();
        MidletDriver.pressUntil(MidletDriver.FIRE, 67, 3);
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.pressUntil(MidletDriver.FIRE, 70, 3);
        MidletDriver.settle();
        // The first hero (id 4) and the opponent roulette, then the pre-fight menu.
        MidletDriver.key(MidletDriver.FIRE);
        for (int i = 0; i < 150 && MidletDriver.scene() != 71; i++) Thread.sleep(100);
        MidletDriver.settle();
        Object loader = loader();
        // Two accessories (type 0), another hero's costume (sells for 300) and the recipe that
        // makes item 45 from the two accessories for 200 gold.
        call(loader, "addItem", 31, -1, -1);
        call(loader, "addItem", 32, -1, -1);
        call(loader, "addItem", 5, -1, -1);
        call(loader, "addItem", 60, -1, -1);

        // No gold: crafting shows its message and changes nothing.
        open(2, 75);
        keys(MidletDriver.FIRE, MidletDriver.FIRE);
        assertEquals(254, ((Number) MidletDriver.get("GameCanvas", "errorTextId")).intValue());
        assertEquals("0 31/-1/-1 32/-1/-1 5/-1/-1 60/-1/-1", MidletDriver.profile(loader));
        keys(MidletDriver.FIRE);
        leave();

        // Equip the first accessory in the second slot; sell the costume.
        open(1, 74);
        keys(MidletDriver.FIRE, MidletDriver.FIRE, MidletDriver.RIGHT, MidletDriver.FIRE);
        keys(MidletDriver.RIGHT, MidletDriver.RIGHT, MidletDriver.FIRE, MidletDriver.FIRE, MidletDriver.FIRE);
        leave();
        assertEquals("300 31/4/1 32/-1/-1 60/-1/-1", saved());

        // Enough gold, but the worn accessory is no ingredient: the other message, no change.
        open(2, 75);
        keys(MidletDriver.FIRE, MidletDriver.FIRE);
        assertEquals(255, ((Number) MidletDriver.get("GameCanvas", "errorTextId")).intValue());
        assertEquals("300 31/4/1 32/-1/-1 60/-1/-1", MidletDriver.profile(loader));
        keys(MidletDriver.FIRE);
        leave();

        // Taken off, it is used: the gold and both ingredients go, the product comes.
        open(1, 74);
        keys(MidletDriver.FIRE, MidletDriver.FIRE);
        leave();
        open(2, 75);
        keys(MidletDriver.FIRE, MidletDriver.FIRE);
        leave();
        assertEquals("100 45/-1/-1", saved());
    }
}
