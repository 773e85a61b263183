import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Game modes, third button: the challenge list (8), detail (68), hero (69), pre-fight menu (13),
 * the barrels stage and then the thieves stage, each won by key presses; a win shows the reward
 * screen (94), whose confirm marks the challenge done in the saved profile, credits its prize and
 * reward item and opens the ones that need it. The rewards are then worn and sold in the items
 * screen (74).
 */
public class ChallengeTest {
    private static int intOf(Object target, String name) throws Exception {
        return ((Number) MidletDriver.read(target, name)).intValue();
    }

    /**
     * Plays the stage as a player would, until it is over: walks to the lowest falling barrel, else
     * to the nearest barrel or thief still in play, keeping clear of one falling on the hero, turns
     * to face it and presses 5 again and again; at a falling barrel, once it is low enough to meet
     * the punch.
     */
    private static void playStage() throws Exception {
        Object player = MidletDriver.get("Actor", "player1");
        int held = 0;
        boolean backing = false;
        for (int i = 0; i < 3000 && MidletDriver.scene() == 10; i++) {
            int px = intOf(player, "posX") >> 8, dx = 1000, y = 280, best = Integer.MAX_VALUE;
            for (Object a : (Object[]) MidletDriver.get("GameCanvas", "actorList")) {
                int kind = intOf(a, "kind"), anim = intOf(a, "animation"), d = (intOf(a, "posX") >> 8) - px;
                int ay = intOf(a, "posY") >> 8, rank = kind == 23 && ay < 280 ? 280 - ay : 1000 + Math.abs(d);
                boolean live = kind == 23 ? anim != 1 && anim != 4 && anim != 7 && anim != 8 : kind == 24 && anim != 7;
                if (intOf(a, "slot") >= 0 && live && rank < best) {
                    best = rank;
                    dx = d;
                    y = ay;
                }
            }
            int toward = dx > 0 ? MidletDriver.RIGHT : MidletDriver.LEFT;
            boolean facing = (dx > 0) != ((Boolean) MidletDriver.read(player, "flipped")).booleanValue();
            backing = Math.abs(dx) < 34 || backing && Math.abs(dx) < 44;
            int code = backing ? (dx > 0 ? MidletDriver.LEFT : MidletDriver.RIGHT)
                    : Math.abs(dx) > 56 || !facing ? toward : y < 215 ? 0 : '5';
            held = MidletDriver.hold(held, dx == 1000 || held == '5' ? 0 : code);
        }
        MidletDriver.hold(held, 0);
    }

    private static Object skill(Object loader, int index) throws Exception {
        return ((Object[]) MidletDriver.read(loader, "skills"))[index];
    }

    private static void waitFor(int scene, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && MidletDriver.scene() != scene; i++) Thread.sleep(100);
        assertEquals(scene, MidletDriver.scene());
    }

    /** From the list (8), the challenge under the cursor with the first hero to its pre-fight menu (13). */
    private static void toPreFightMenu() throws Exception {
        MidletDriver.pressUntil(MidletDriver.FIRE, 68, 3);
        MidletDriver.settle();
        MidletDriver.pressUntil(MidletDriver.FIRE, 69, 3);
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.FIRE);
        waitFor(13, 15);
        MidletDriver.settle();
    }

    /** The challenge under the cursor, started, won by play and its reward screen confirmed. */
    private static void clear() throws Exception {
        toPreFightMenu();
        MidletDriver.key(MidletDriver.FIRE);
        waitFor(10, 60);
        // The stage is in sight, with no curtain left over it: the first hero's colour where he stands.
        Object hero = MidletDriver.get("Actor", "player1");
        int x = (intOf(hero, "posX") >> 8) - ((Number) MidletDriver.get("GameCanvas", "scrollX")).intValue();
        assertEquals(0xc03030, MidletDriver.screen().getRGB(x, 240) & 0xffffff);
        playStage();
        waitFor(94, 60);
        Thread.sleep(1000);
        MidletDriver.pressUntil(MidletDriver.FIRE, 8, 3);
        MidletDriver.settle();
    }

    @Test(timeout = 600000)
    public void challengesWonByPlayAreSavedAndTheirRewardsWornAndSold() throws Exception {
        MidletDriver.toMainMenu();
        MidletDriver.pressUntil(MidletDriver.FIRE, 67, 3);
        MidletDriver.settle();
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.pressUntil(MidletDriver.FIRE, 8, 3);
        MidletDriver.settle();
        Object loader = MidletDriver.get("GameCanvas", "loader");

        // The second challenge (thieves) needs the first: it opens the popup naming it and stays shut.
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.key(MidletDriver.FIRE);
        MidletDriver.settle();
        assertEquals(8, MidletDriver.scene());
        assertTrue(MidletDriver.field("GameCanvas", "detailOpen").getBoolean(null));
        MidletDriver.key(MidletDriver.RIGHT_SOFT);
        MidletDriver.key(MidletDriver.UP);

        // The first one (barrels): won, it is done, opens the two that need it and not the one after.
        clear();
        assertEquals(Boolean.TRUE, MidletDriver.read(skill(loader, 0), "unlocked"));
        assertEquals(Boolean.TRUE, MidletDriver.read(skill(loader, 1), "available"));
        assertEquals(Boolean.TRUE, MidletDriver.read(skill(loader, 2), "available"));
        assertEquals(Boolean.FALSE, MidletDriver.read(skill(loader, 3), "available"));
        // The prize and one of the two reward items are credited, and all of it is saved.
        String won = MidletDriver.profile(loader);
        assertTrue(won, won.equals("100 31/-1/-1") || won.equals("100 32/-1/-1"));
        Object fresh = MidletDriver.savedLoader();
        assertEquals(Boolean.TRUE, MidletDriver.read(skill(fresh, 0), "unlocked"));
        assertEquals(won, MidletDriver.profile(fresh));

        // The second one (thieves), now open, is won the same way.
        MidletDriver.key(MidletDriver.DOWN);
        clear();
        fresh = MidletDriver.savedLoader();
        assertEquals(Boolean.TRUE, MidletDriver.read(skill(fresh, 1), "unlocked"));
        assertEquals(won.replace("100", "200") + " 45/-1/-1", MidletDriver.profile(fresh));

        // In the items screen of the pre-fight menu the thieves' reward is worn, the barrels' sold.
        toPreFightMenu();
        MidletDriver.key(MidletDriver.DOWN);
        MidletDriver.pressUntil(MidletDriver.FIRE, 74, 3);
        MidletDriver.settle();
        int[] keys = { MidletDriver.RIGHT, MidletDriver.FIRE, MidletDriver.FIRE,
                MidletDriver.LEFT, MidletDriver.FIRE, MidletDriver.DOWN, MidletDriver.FIRE, MidletDriver.FIRE };
        for (int key : keys) MidletDriver.key(key);
        MidletDriver.pressUntil(MidletDriver.RIGHT_SOFT, 13, 3);
        assertEquals(won.endsWith(" 31/-1/-1") ? "240 45/4/-1" : "245 45/4/-1", MidletDriver.profile(MidletDriver.savedLoader()));
    }
}
