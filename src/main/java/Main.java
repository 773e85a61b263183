/*
 * MIDlet entry that creates one GameCanvas on first start and shows it on every start. On a resume
 * it picks music from GameCanvas.currentState: states in the long list get track 1, states 10 and
 * 11 get none, and state 52 changes nothing. Every other state plays a hero theme chosen by mode
 * flags. pauseApp moves state 10 to 11 and stops sound; destroyApp pauses the game, stops sound,
 * waits a second and exits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

    /**
     * Set by the constructor so static code can reach the MIDlet, as startApp does for
     * Display.getDisplay.
     */
    public static Main instance = null;
    /**
     * Static so the canvas survives pause and resume; null means startApp has not run yet or
     * destroyApp cleared it.
     */
    private static GameCanvas game = null;

    public Main() {
        instance = this;
    }

    public void startApp() {
        if (game == null) {
            game = new GameCanvas();
            game.startGame();
        } else if (GameCanvas.currentState != 52) {
            // Each state in this list takes the else branch and loops track 1 (-1) instead of a
            // hero theme.
            if (GameCanvas.currentState != 7 
                    && GameCanvas.currentState != 18 
                    && GameCanvas.currentState != 22 
                    && GameCanvas.currentState != 67 
                    && GameCanvas.currentState != 6 
                    && GameCanvas.currentState != 97 
                    && GameCanvas.currentState != 80 
                    && GameCanvas.currentState != 70 
                    && GameCanvas.currentState != 71 
                    && GameCanvas.currentState != 74 
                    && GameCanvas.currentState != 75
                    && GameCanvas.currentState != 8 
                    && GameCanvas.currentState != 68 
                    && GameCanvas.currentState != 69 
                    && GameCanvas.currentState != 13
                    && GameCanvas.currentState != 73 
                    && GameCanvas.currentState != 84 
                    && GameCanvas.currentState != 86 
                    && GameCanvas.currentState != 54 
                    && GameCanvas.currentState != 55 
                    && GameCanvas.currentState != 85 
                    && GameCanvas.currentState != 87
                    && GameCanvas.currentState != 56 
                    && GameCanvas.currentState != 59 
                    && GameCanvas.currentState != 57 
                    && GameCanvas.currentState != 79 
                    && GameCanvas.currentState != 83) {
                if (GameCanvas.currentState != 10 && GameCanvas.currentState != 11) {
                    // Flag 4 picks player 2's hero and flags 1, 32 or 8 pick player 1's. The track
                    // is 5 plus the hero index, so hero 2 plays track 7. With none of these flags
                    // no music starts.
                    if (GameCanvas.hasModeFlag(4)) {
                        GameCanvas.playMusic(5 + GameCanvas.player2Hero, -1);
                    } else if (GameCanvas.hasModeFlag(1) || GameCanvas.hasModeFlag(32) || GameCanvas.hasModeFlag(8)) {
                        GameCanvas.playMusic(5 + GameCanvas.player1Hero, -1);
                    }
                }
            } else {
                GameCanvas.playMusic(1, -1);
            }
        }
        // Runs on first start and on every resume, state 52 included.
        Display.getDisplay(instance).setCurrent(game);
    }

    public void pauseApp() {
        if (game != null) {
            // A paused state 10 becomes 11, and on resume startApp starts no music for either
            // state.
            if (GameCanvas.currentState == 10) {
                GameCanvas.setState(11);
            }
            GameCanvas.stopAllSounds();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (game != null) {
            GameCanvas.paused = true;
            GameCanvas.stopAllSounds();
            game = null;
        }
        try {
            // Waits one second after sounds are stopped, before notifyDestroyed.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        notifyDestroyed();
    }
}
