import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

    public static Main instance = null;
    private static GameCanvas game = null;

    public Main() {
        instance = this;
    }

    public void startApp() {
        if (game == null) {
            game = new GameCanvas();
            game.startGame();
        } else if (GameCanvas.frameTick2 != 52) {
            if (GameCanvas.frameTick2 != 7 
                    && GameCanvas.frameTick2 != 18 
                    && GameCanvas.frameTick2 != 22 
                    && GameCanvas.frameTick2 != 67 
                    && GameCanvas.frameTick2 != 6 
                    && GameCanvas.frameTick2 != 97 
                    && GameCanvas.frameTick2 != 80 
                    && GameCanvas.frameTick2 != 70 
                    && GameCanvas.frameTick2 != 71 
                    && GameCanvas.frameTick2 != 74 
                    && GameCanvas.frameTick2 != 75
                    && GameCanvas.frameTick2 != 8 
                    && GameCanvas.frameTick2 != 68 
                    && GameCanvas.frameTick2 != 69 
                    && GameCanvas.frameTick2 != 13
                    && GameCanvas.frameTick2 != 73 
                    && GameCanvas.frameTick2 != 84 
                    && GameCanvas.frameTick2 != 86 
                    && GameCanvas.frameTick2 != 54 
                    && GameCanvas.frameTick2 != 55 
                    && GameCanvas.frameTick2 != 85 
                    && GameCanvas.frameTick2 != 87
                    && GameCanvas.frameTick2 != 56 
                    && GameCanvas.frameTick2 != 59 
                    && GameCanvas.frameTick2 != 57 
                    && GameCanvas.frameTick2 != 79 
                    && GameCanvas.frameTick2 != 83) {
                if (GameCanvas.frameTick2 != 10 && GameCanvas.frameTick2 != 11) {
                    if (GameCanvas.hasInputFlag(4)) {
                        GameCanvas.playMusic(5 + GameCanvas.clientId, -1);
                    } else if (GameCanvas.hasInputFlag(1) || GameCanvas.hasInputFlag(32) || GameCanvas.hasInputFlag(8)) {
                        GameCanvas.playMusic(5 + GameCanvas.curStageId, -1);
                    }
                }
            } else {
                GameCanvas.playMusic(1, -1);
            }
        }
        Display.getDisplay(instance).setCurrent(game);
    }

    public void pauseApp() {
        if (game != null) {
            if (GameCanvas.frameTick2 == 10) {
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
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        notifyDestroyed();
    }
}
