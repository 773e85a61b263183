import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start: logo, the music question, loading and the title lead to the main menu. */
public class StartTest {
    @Test(timeout = 120000)
    public void keyPressesReachTheMainMenu() throws Exception {
        MidletDriver.toMainMenu();
        assertEquals(7, MidletDriver.scene());
    }
}
