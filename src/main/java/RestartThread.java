/**
 * Started by the main menu's link item (1000) just before restoreScreen closes the game. The code
 * gives it no work beyond being started then.
 */
public final class RestartThread extends Thread {
    RestartThread(GameCanvas canvas) {
    }
}
