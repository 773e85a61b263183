/**
 * Started by the exit screen's OK just before the caller calls Main.destroyApp, which closes the
 * MIDlet. The code gives it no work beyond being started then.
 */
public final class QuitThread extends Thread {
    QuitThread(GameCanvas canvas) {
    }
}
