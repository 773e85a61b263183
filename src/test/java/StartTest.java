import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start (logo, music question, loading, title) and the main menu's reel. */
public class StartTest {
    @Test(timeout = 180000)
    public void keyPressesReachTheMainMenuWhoseItemsOpenTheirScreens() throws Exception {
        MidletDriver.toMainMenu();
        assertEquals(7, MidletDriver.scene());
        // The reel, top down: game modes, ranking, volume, help, about; Back returns to the menu.
        int[] screens = { 67, 97, 18, 22, 6 };
        for (int i = 0; i < screens.length; i++) {
            MidletDriver.key(MidletDriver.FIRE);
            MidletDriver.settle();
            assertEquals(screens[i], MidletDriver.scene());
            MidletDriver.key(MidletDriver.RIGHT_SOFT);
            MidletDriver.settle();
            assertEquals(7, MidletDriver.scene());
            MidletDriver.key(MidletDriver.DOWN);
            MidletDriver.settle();
        }
    }
}
