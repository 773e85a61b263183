import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static int animTick = 0;
    static short[] shortTable;
    static int activeHead;
    static int currentIndex;
    static int cursorY;
    static int cameraX2;
    static int cameraY2;
    static int[] scoreTable;
    static int phase;
    static int cameraWidth;
    static int menuPage;
    private Image backBuffer;
    private boolean active;
    private Image barImage;
    private Image backImage;
    private Image barFlashImage;
    private Image fontImage;
    private Image bottomBarImage;
    static Image[] buttonImages;
    private Image cursorImage;
    private Image buttonImage;
    static Image backgroundImage;
    static Image frameImage;
    private static Image helpImage;
    static int curStageId;
    static int clientId;
    static boolean finished;
    private static int inputFlags;
    private static Image bgImage;
    private static Image exitImage;
    private static int loadProgress;
    static int frameTick2;
    static int frame;
    private static byte dialogState;
    static Graphics screenGraphics;
    static GameLink currentScreen;
    static byte[][][] fontData;
    static ResourceLoader loader;
    private static Actor bossActor;
    private static Actor dialogB;
    private static Actor bulletActor;
    private static Vector chatLines;
    private static int[] cooldowns;
    private static int[] damages;
    private static boolean[] buttonHeld;
    private static boolean advanceFlag;
    private static int pageCounter;
    private static int progressBarX;
    private static byte cameraMode;
    private static Image bottomBar;
    private static Image ceilingImage;
    private static byte[] cellLevels;
    private static boolean[] cellVisible;
    private static boolean[] cellSelected;
    private static boolean[] cellDone;
    private static boolean[] cellLocked;
    private static byte dirA;
    private static byte dirB;
    private static byte dirC;
    static byte direction;
    private static byte exitFlag;
    private static boolean inputLocked2;
    private static int actionCount;
    private static byte keyCount;
    private static byte gemCount;
    private static boolean doorOpen;
    private static boolean chestOpen;
    private static boolean flagO;
    private static byte hintIndex;
    private static boolean bossSpawned;
    private static boolean bossDefeated;
    private static boolean errorOpen;
    private static int countT;
    private static int checkpoint;
    private static byte difficultyLevel;
    private static int[][] gridW;
    private static int countX;
    private static int countY;
    private static boolean flagZ;
    private static int countEa;
    private static int cameraOffsetY;
    private static int selIndex;
    private static int pageRow;
    private static int pageSel;
    private static boolean confirmOpen;
    private static int diffLevel;
    private static int listScroll;
    private static boolean fightFlag;
    private static int countK;
    private static int fogLevel;
    private static int animFrame;
    private static int ambient;
    private static int gravity;
    private static int fadeOffset;
    private static int fadeDelay;
    private static byte minimapState;
    private static Image overImage;
    private static Actor bgSprite;
    private static int counterD;
    private static Image buttonBgImage;
    private static Image iconAImage;
    private static Image iconBImage;
    private static Image diguanImage;
    private static short bossTimer;
    private static int bossX;
    private static int bossY;
    private static int bossVx;
    private static int bossVy;
    private static int bossAngle;
    private static int bossRadius;
    private static int bossCount;
    private static int borderY;
    private static int borderW;
    private static int boxB;
    private static int boxC;
    private static int boxD;
    private static int boxE;
    private static int boxF;
    private static int boxG;
    private static int boxH;
    private static int boxI;

    /**
     * Switches to scene sceneId and restarts its frame counter. Most scenes copy twelve layout
     * values from one GameData.boxLayouts row into bossRadius through boxI, so every row used (0
     * to 14) needs at least twelve entries. Scenes that copy no row inherit the previous scene's
     * layout.
     */
    static void enterScene(int sceneId) {
        // scenes 8 and 59 fall back to the default menu layout after the switch
        boolean useDefaultLayout = false;
        // The outgoing scene id is kept before frameTick2 is overwritten. It is cast to a byte, so
        // only ids up to 127 survive unchanged; the highest id handled here is 120.
        dialogState = (byte) frameTick2;
        frameTick2 = sceneId;
        frame = 0;
        // Only scenes 9 and 81, 90, 92, 93 and 96 raise this to 148; all others start with it at
        // 0.
        progressBarX = 0;
        switch (frameTick2) {
            case 6:
            case 22:
            case 89:
                bossRadius = GameData.boxLayouts[8][0];
                bossCount = GameData.boxLayouts[8][1];
                borderY = GameData.boxLayouts[8][2];
                borderW = GameData.boxLayouts[8][3];
                boxB = GameData.boxLayouts[8][4];
                boxC = GameData.boxLayouts[8][5];
                boxD = GameData.boxLayouts[8][6];
                boxE = GameData.boxLayouts[8][7];
                boxF = GameData.boxLayouts[8][8];
                boxG = GameData.boxLayouts[8][9];
                boxH = GameData.boxLayouts[8][10];
                boxI = GameData.boxLayouts[8][11];
                if (frameTick2 == 22 || frameTick2 == 89) {
                    // The help image is loaded only once and then reused by scenes 22 and 89.
                    // Scenes 7, 11, 77 and 78 drop it, which forces a fresh load on the next
                    // visit.
                    if (ceilingImage == null) {
                        ceilingImage = loadImage("/help_hecheng.img");
                    }
                    ceilingImage.getWidth();
                    ceilingImage.getHeight();
                }
                bossX = 290;
                bossVy = 0;
                bossAngle = 5;
                bossY = 43;
                bossVx = 0;
                startFade();
                resetState();
                break;
            case 7:
                menuPage = 0;
                animTick = 0;
                ceilingImage = null;
                activateActor(1, -1);
                bossRadius = GameData.boxLayouts[6][0];
                bossCount = GameData.boxLayouts[6][1];
                borderY = GameData.boxLayouts[6][2];
                borderW = GameData.boxLayouts[6][3];
                // Column 4 of row 6 is overridden with a fixed 120. Scene 98 applies the same
                // override, so both menus place the first box identically.
                boxB = 120;
                System.out.println(new StringBuffer("MenuBox1_x=").append(boxB).toString());
                boxC = GameData.boxLayouts[6][5];
                boxD = GameData.boxLayouts[6][6];
                boxE = GameData.boxLayouts[6][7];
                boxF = GameData.boxLayouts[6][8];
                boxG = GameData.boxLayouts[6][9];
                boxH = GameData.boxLayouts[6][10];
                boxI = GameData.boxLayouts[6][11];
                bossX = 258;
                bossVy = 0;
                bossAngle = 1;
                bossY = 0;
                bossVx = 0;
                startFade();
                bgSprite.setAction(1);
                bossTimer = 0;
                resetState();
                break;
            case 8:
                useDefaultLayout = true;
                break;
            case 9:
                loadProgress = 0;
                progressBarX = 148;
                iconBImage = loadImage("/showlevelnum.img");
                diguanImage = loadImage("/diguan.img");
                System.out.println(new StringBuffer("server_animation_id=").append(curStageId).toString());
                System.out.println(new StringBuffer("cleni_animation_id=").append(clientId).toString());
                // A random loading line is picked only when fogLevel is above 1. Otherwise
                // animFrame keeps whatever the last scene left in it.
                if (fogLevel - 1 > 0) {
                    animFrame = GameData.randomInt(0, fogLevel - 1);
                }
                System.out.println(new StringBuffer("LODING_STR=").append(animFrame).toString());
                break;
            case 11:
                pageCounter = 0;
                ceilingImage = null;
                dialogB = Actor.create(28, 6, 0, 0, false);
                bulletActor = Actor.create(28, 5, 0, 0, false);
                bossRadius = GameData.boxLayouts[10][0];
                bossCount = GameData.boxLayouts[10][1];
                borderY = GameData.boxLayouts[10][2];
                borderW = GameData.boxLayouts[10][3];
                boxB = GameData.boxLayouts[10][4];
                boxC = GameData.boxLayouts[10][5];
                boxD = GameData.boxLayouts[10][6];
                boxE = GameData.boxLayouts[10][7];
                boxF = GameData.boxLayouts[10][8];
                boxG = GameData.boxLayouts[10][9];
                boxH = GameData.boxLayouts[10][10];
                boxI = GameData.boxLayouts[10][11];
                exitFlag = 0;
                direction = 0;
                bossX = 267;
                bossVy = 0;
                bossY = 43;
                bossVx = 0;
                bossAngle = 1;
                startFade();
                resetState();
                selIndex = 0;
                pageRow = 0;
                pageSel = 0;
                break;
            case 13:
            case 71:
                bossRadius = GameData.boxLayouts[7][0];
                bossCount = GameData.boxLayouts[7][1];
                borderY = GameData.boxLayouts[7][2];
                borderW = GameData.boxLayouts[7][3];
                boxB = GameData.boxLayouts[7][4];
                boxC = GameData.boxLayouts[7][5];
                boxD = GameData.boxLayouts[7][6];
                boxE = GameData.boxLayouts[7][7];
                boxF = GameData.boxLayouts[7][8];
                boxG = GameData.boxLayouts[7][9];
                boxH = GameData.boxLayouts[7][10];
                boxI = GameData.boxLayouts[7][11];
                bossActor.setAction(0 + direction);
                bossX = 285;
                bossVy = 0;
                bossAngle = 5;
                bossY = 43;
                bossVx = 0;
                startFade();
                resetState();
                break;
            case 18:
            case 88:
                bossRadius = GameData.boxLayouts[2][0];
                bossCount = GameData.boxLayouts[2][1];
                borderY = GameData.boxLayouts[2][2];
                borderW = GameData.boxLayouts[2][3];
                boxB = GameData.boxLayouts[2][4];
                boxC = GameData.boxLayouts[2][5];
                boxD = GameData.boxLayouts[2][6];
                boxE = GameData.boxLayouts[2][7];
                boxF = GameData.boxLayouts[2][8];
                boxG = GameData.boxLayouts[2][9];
                boxH = GameData.boxLayouts[2][10];
                boxI = GameData.boxLayouts[2][11];
                bossX = 285;
                bossVy = 0;
                bossY = 43;
                bossAngle = 4;
                bossVx = 0;
                startFade();
                resetState();
                break;
            case 54:
            case 55:
            case 56:
            case 57:
            case 60:
            case 79:
                bossRadius = GameData.boxLayouts[9][0];
                bossCount = GameData.boxLayouts[9][1];
                borderY = GameData.boxLayouts[9][2];
                borderW = GameData.boxLayouts[9][3];
                boxB = GameData.boxLayouts[9][4];
                boxC = GameData.boxLayouts[9][5];
                boxD = GameData.boxLayouts[9][6];
                boxE = GameData.boxLayouts[9][7];
                boxF = GameData.boxLayouts[9][8];
                boxG = GameData.boxLayouts[9][9];
                boxH = GameData.boxLayouts[9][10];
                boxI = GameData.boxLayouts[9][11];
                resetState();
                break;
            case 59:
                // Each queue element is cast to String, so the link queue must hold only strings.
                chatLines = currentScreen.getLinkQueue();
                // cooldowns and damages are sized from the queue at this moment, so both stay
                // parallel to chatLines by index. An empty queue gives zero-length arrays and
                // skips the loop below.
                cooldowns = new int[chatLines.size()];
                damages = new int[chatLines.size()];
                System.out.println(new StringBuffer("\u83b7\u53d6\u670d\u52a1\u5668\u7aef\u4e2a\u6570:").append(chatLines.size()).toString());
                for (int index = 0; index < chatLines.size(); index++) {
                    String str = (String) chatLines.elementAt(index);
                    int num = 0;
                    // This measures the line's pixel width in the default font, one character at a
                    // time. For example, three characters 12 px wide give 36, which is stored as
                    // 41 because of the 5 px margin added below.
                    for (int i2 = 0; i2 < str.length(); i2++) {
                        num += Font.getDefaultFont().charWidth(str.charAt(i2));
                    }
                    cooldowns[index] = num + 5;
                }
                selIndex = 0;
                pageRow = 0;
                pageSel = 0;
                useDefaultLayout = true;
                break;
            case 66:
                fightFlag = false;
                break;
            case 67:
                menuPage = 0;
                bossRadius = GameData.boxLayouts[10][0];
                bossCount = GameData.boxLayouts[10][1];
                borderY = GameData.boxLayouts[10][2];
                borderW = GameData.boxLayouts[10][3];
                boxB = GameData.boxLayouts[10][4];
                boxC = GameData.boxLayouts[10][5];
                boxD = GameData.boxLayouts[10][6];
                boxE = GameData.boxLayouts[10][7];
                boxF = GameData.boxLayouts[10][8];
                boxG = GameData.boxLayouts[10][9];
                boxH = GameData.boxLayouts[10][10];
                boxI = GameData.boxLayouts[10][11];
                exitFlag = 0;
                direction = 0;
                bossX = 267;
                bossVy = 0;
                bossY = 43;
                bossVx = 0;
                bossAngle = 1;
                startFade();
                resetState();
                selIndex = 0;
                pageRow = 0;
                pageSel = 0;
                break;
            case 68:
                bossRadius = GameData.boxLayouts[5][0];
                bossCount = GameData.boxLayouts[5][1];
                borderY = GameData.boxLayouts[5][2];
                borderW = GameData.boxLayouts[5][3];
                boxB = GameData.boxLayouts[5][4];
                boxC = GameData.boxLayouts[5][5];
                boxD = GameData.boxLayouts[5][6];
                boxE = GameData.boxLayouts[5][7];
                boxF = GameData.boxLayouts[5][8];
                boxG = GameData.boxLayouts[5][9];
                boxH = GameData.boxLayouts[5][10];
                boxI = GameData.boxLayouts[5][11];
                bossX = 280;
                bossVy = 0;
                bossAngle = 4;
                bossY = 43;
                bossVx = 0;
                startFade();
                // This must come after the row 5 copy, because it reads the new boxH rather than
                // the previous scene's value.
                cameraOffsetY = -boxH;
                resetState();
                break;
            case 70:
                // Only scene 70 marks exitFlag. It then shares the setup of 69, 80, 84 and 85,
                // none of which copies a layout row, so the box values from the previous scene
                // stay in force.
                exitFlag = -1;
                // falls through
            case 69:
            case 80:
            case 84:
            case 85:
                bossX = 200;
                bossVy = 0;
                bossAngle = 4;
                bossY = 43;
                bossVx = 0;
                startFade();
                bossActor.setAction(0 + direction);
                resetState();
                cameraMode = 0;
                break;
            case 73:
            case 86:
                bossRadius = GameData.boxLayouts[3][0];
                bossCount = GameData.boxLayouts[3][1];
                borderY = GameData.boxLayouts[3][2];
                borderW = GameData.boxLayouts[3][3];
                boxB = GameData.boxLayouts[3][4];
                boxC = GameData.boxLayouts[3][5];
                boxD = GameData.boxLayouts[3][6];
                boxE = GameData.boxLayouts[3][7];
                boxF = GameData.boxLayouts[3][8];
                boxG = GameData.boxLayouts[3][9];
                boxH = GameData.boxLayouts[3][10];
                boxI = GameData.boxLayouts[3][11];
                menuPage = 0;
                bossX = 260;
                bossVy = 0;
                bossY = 43;
                bossAngle = 1;
                bossVx = 0;
                // The byte counter limits buttonHeld to at most 127 entries. A longer array would
                // wrap the index negative and fail.
                for (byte i2 = 0; i2 < buttonHeld.length; i2++) {
                    buttonHeld[i2] = false;
                }
                startFade();
                resetState();
                break;
            case 74:
                bossRadius = GameData.boxLayouts[0][0];
                bossCount = GameData.boxLayouts[0][1];
                borderY = GameData.boxLayouts[0][2];
                borderW = GameData.boxLayouts[0][3];
                boxB = GameData.boxLayouts[0][4];
                boxC = GameData.boxLayouts[0][5];
                boxD = GameData.boxLayouts[0][6];
                boxE = GameData.boxLayouts[0][7];
                boxF = GameData.boxLayouts[0][8];
                boxG = GameData.boxLayouts[0][9];
                boxH = GameData.boxLayouts[0][10];
                boxI = GameData.boxLayouts[0][11];
                // direction must be a valid index into levelData at this point. The garbage
                // collection that follows reclaims the loader's temporaries before the scene
                // starts.
                loader.loadLevelData(GameData.levelData[direction]);
                System.gc();
                bossX = 285;
                bossVy = 0;
                bossY = 43;
                bossAngle = 4;
                bossVx = 0;
                startFade();
                resetState();
                break;
            case 75:
                bossRadius = GameData.boxLayouts[1][0];
                bossCount = GameData.boxLayouts[1][1];
                borderY = GameData.boxLayouts[1][2];
                borderW = GameData.boxLayouts[1][3];
                boxB = GameData.boxLayouts[1][4];
                boxC = GameData.boxLayouts[1][5];
                boxD = GameData.boxLayouts[1][6];
                boxE = GameData.boxLayouts[1][7];
                boxF = GameData.boxLayouts[1][8];
                boxG = GameData.boxLayouts[1][9];
                boxH = GameData.boxLayouts[1][10];
                boxI = GameData.boxLayouts[1][11];
                loader.loadSecondaryData();
                bossX = 285;
                bossVy = 0;
                bossY = 43;
                bossAngle = 4;
                bossVx = 0;
                startFade();
                resetState();
                break;
            case 77:
            case 78:
                pageCounter = 0;
                ceilingImage = null;
                bossRadius = GameData.boxLayouts[10][0];
                bossCount = GameData.boxLayouts[10][1];
                borderY = GameData.boxLayouts[10][2];
                borderW = GameData.boxLayouts[10][3];
                boxB = GameData.boxLayouts[10][4];
                boxC = GameData.boxLayouts[10][5];
                boxD = GameData.boxLayouts[10][6];
                boxE = GameData.boxLayouts[10][7];
                boxF = GameData.boxLayouts[10][8];
                boxG = GameData.boxLayouts[10][9];
                boxH = GameData.boxLayouts[10][10];
                boxI = GameData.boxLayouts[10][11];
                // A fresh pair of 28-series actors is built only when the screen's error code
                // matches the scene: 1 for 77 and 2 for 78. Every other case shifts bossX to 43
                // and keeps the old actors.
                if (frameTick2 == 77) {
                    if (currentScreen.getErrorCode() == 1) {
                        bossX = 267;
                        dialogB = Actor.create(28, 6, 0, 0, false);
                        bulletActor = Actor.create(28, 5, 0, 0, false);
                    } else {
                        bossX = 43;
                    }
                }
                if (frameTick2 == 78) {
                    if (currentScreen.getErrorCode() == 2) {
                        bossX = 267;
                        dialogB = Actor.create(28, 6, 0, 0, false);
                        bulletActor = Actor.create(28, 5, 0, 0, false);
                    } else {
                        bossX = 43;
                    }
                }
                refreshStage();
                bossVy = 0;
                bossY = 43;
                bossVx = 0;
                bossAngle = 1;
                startFade();
                resetState();
                selIndex = 0;
                pageRow = 0;
                pageSel = 0;
                break;
            case 81:
            case 90:
            case 92:
            case 93:
            case 96:
                if (frameTick2 == 81) {
                    // Only scene 81 drops these two icons. The other scenes in the group leave
                    // them loaded.
                    iconAImage = null;
                    buttonBgImage = null;
                }
                countK = 0;
                progressBarX = 148;
                bossX = 43;
                bossVy = 0;
                bossY = 43;
                bossVx = 0;
                bossAngle = 1;
                if (fogLevel - 1 > 0) {
                    animFrame = GameData.randomInt(0, fogLevel - 1);
                }
                startFade();
                resetState();
                break;
            case 83:
                bossRadius = GameData.boxLayouts[11][0];
                bossCount = GameData.boxLayouts[11][1];
                borderY = GameData.boxLayouts[11][2];
                borderW = GameData.boxLayouts[11][3];
                boxB = GameData.boxLayouts[11][4];
                boxC = GameData.boxLayouts[11][5];
                boxD = GameData.boxLayouts[11][6];
                boxE = GameData.boxLayouts[11][7];
                boxF = GameData.boxLayouts[11][8];
                boxG = GameData.boxLayouts[11][9];
                boxH = GameData.boxLayouts[11][10];
                boxI = GameData.boxLayouts[11][11];
                bossX = 280;
                bossVy = 0;
                bossY = 43;
                bossVx = 0;
                bossAngle = 5;
                startFade();
                resetState();
                break;
            case 91:
                overImage = null;
                bossRadius = GameData.boxLayouts[13][0];
                bossCount = GameData.boxLayouts[13][1];
                borderY = GameData.boxLayouts[13][2];
                borderW = GameData.boxLayouts[13][3];
                boxB = GameData.boxLayouts[13][4];
                boxC = GameData.boxLayouts[13][5];
                boxD = GameData.boxLayouts[13][6];
                boxE = GameData.boxLayouts[13][7];
                boxF = GameData.boxLayouts[13][8];
                boxG = GameData.boxLayouts[13][9];
                boxH = GameData.boxLayouts[13][10];
                boxI = GameData.boxLayouts[13][11];
                resetState();
                break;
            case 94:
                bossRadius = GameData.boxLayouts[12][0];
                bossCount = GameData.boxLayouts[12][1];
                borderY = GameData.boxLayouts[12][2];
                borderW = GameData.boxLayouts[12][3];
                boxB = GameData.boxLayouts[12][4];
                boxC = GameData.boxLayouts[12][5];
                boxD = GameData.boxLayouts[12][6];
                boxE = GameData.boxLayouts[12][7];
                boxF = GameData.boxLayouts[12][8];
                boxG = GameData.boxLayouts[12][9];
                boxH = GameData.boxLayouts[12][10];
                boxI = GameData.boxLayouts[12][11];
                activateActor(1, -1);
                resetState();
                break;
            case 95:
                activateActor(1, -1);
                break;
            case 97:
                bossRadius = GameData.boxLayouts[14][0];
                bossCount = GameData.boxLayouts[14][1];
                borderY = GameData.boxLayouts[14][2];
                borderW = GameData.boxLayouts[14][3];
                boxB = GameData.boxLayouts[14][4];
                boxC = GameData.boxLayouts[14][5];
                boxD = GameData.boxLayouts[14][6];
                boxE = GameData.boxLayouts[14][7];
                boxF = GameData.boxLayouts[14][8];
                boxG = GameData.boxLayouts[14][9];
                boxH = GameData.boxLayouts[14][10];
                boxI = GameData.boxLayouts[14][11];
                loader.loadExtraData();
                bossX = 280;
                bossVy = 0;
                bossY = 43;
                bossVx = 0;
                bossAngle = 5;
                startFade();
                resetState();
                break;
            case 98:
                bgSprite.setAction(0);
                counterD = 0;
                boxB = 120;
                boxC = GameData.boxLayouts[6][5];
                refreshStage();
                break;
            case 99: {
                // The box span is the wider of the two images, so both must already be loaded when
                // scene 99 is entered.
                int width = backgroundImage.getWidth();
                int frameWidth = frameImage.getWidth();
                if (width > frameWidth) {
                    bossY = width;
                } else {
                    bossY = frameWidth;
                }
                fadeOffset = 160;
                fadeDelay = 10;
                bossX = 280;
                bossVy = 0;
                bossVx = 0;
                bossAngle = 5;
                startFade();
                resetState();
                break;
            }
            case 100:
                bottomBar = loadImage("/issound.img");
                break;
            case 101:
                countK = 0;
                if (fogLevel - 1 > 0) {
                    animFrame = GameData.randomInt(0, fogLevel - 1);
                }
                resetState();
                overImage = loadImage("/overwin.img");
                break;
            case 120:
                // If the logo resource cannot be read, the trace is printed and exitImage keeps
                // its previous value.
                try {
                    exitImage = Image.createImage("/logo/last.png");
                    break;
                } catch (IOException exception) {
                    exception.printStackTrace();
                    break;
                }
            default:
                break;
        }
        if (useDefaultLayout) {
            bossRadius = GameData.boxLayouts[4][0];
            bossCount = GameData.boxLayouts[4][1];
            borderY = GameData.boxLayouts[4][2];
            borderW = GameData.boxLayouts[4][3];
            boxB = GameData.boxLayouts[4][4];
            boxC = GameData.boxLayouts[4][5];
            boxD = GameData.boxLayouts[4][6];
            boxE = GameData.boxLayouts[4][7];
            boxF = GameData.boxLayouts[4][8];
            boxG = GameData.boxLayouts[4][9];
            boxH = GameData.boxLayouts[4][10];
            boxI = GameData.boxLayouts[4][11];
            bossX = 275;
            bossVy = 0;
            bossAngle = 8;
            bossY = 43;
            bossVx = 0;
            startFade();
            resetState();
        }
        // This runs after every transition so that images and actors dropped by the switch can be
        // reclaimed before the new scene draws.
        System.gc();
    }

    /**
     * Clears per-scene gameplay state back to its starting values. Almost every scene that copies
     * a layout row calls it after startFade().
     */
    private static void resetState() {
        actionCount = 0;
        doorOpen = false;
        chestOpen = false;
        difficultyLevel = 0;
        keyCount = 0;
        gemCount = 0;
        flagO = false;
        hintIndex = 0;
        bossSpawned = false;
        bossDefeated = false;
        // The shared data block is dropped, so whatever reads it next must cope with null until it
        // is rebuilt.
        GameData.sharedData = null;
        errorOpen = false;
        gridW = null;
        countT = 0;
        // Here -1 means no checkpoint has been reached in the new scene.
        checkpoint = -1;
        countX = 0;
        advanceFlag = false;
        countY = 0;
        flagZ = true;
        countEa = 0;
        // The byte index caps cellLevels at 127 entries. The four flag arrays are indexed by the
        // same counter, so each must be at least as long as cellLevels.
        for (byte i2 = 0; i2 < cellLevels.length; i2++) {
            cellLevels[i2] = 0;
            cellVisible[i2] = true;
            cellSelected[i2] = true;
            cellDone[i2] = false;
            cellLocked[i2] = false;
        }
        dirC = 0;
        dirA = 0;
        dirB = 0;
        inputLocked2 = false;
        diffLevel = 0;
        listScroll = 0;
        confirmOpen = false;
        // ambient restarts from the current gravity value on every reset, not from zero.
        ambient = gravity;
        minimapState = 0;
    }

    /**
     * Draws a fixed 240x320 selector for the server and client ids and handles at most one key per
     * call, in the order the tests appear. The active flag chooses which row the left and right
     * bits edit.
     */
    private void drawSelectMenu() {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 240, 320);
        screenGraphics.setColor(16777215);
        screenGraphics.drawString("\u9009\u62e9\u4eba\u7269", 0, 0, 0);
        screenGraphics.drawString(new StringBuffer("server: ").append(curStageId).toString(), 20, 100, 0);
        screenGraphics.drawString(new StringBuffer("client: ").append(clientId).toString(), 20, 140, 0);
        if (active) {
            screenGraphics.drawString("*", 0, 100, 0);
        } else {
            screenGraphics.drawString("*", 0, 140, 0);
        }
        if (isKeyDown(1)) {
            active = true;
            return;
        }
        if (isKeyDown(2)) {
            active = false;
        } else if (isKeyDown(4)) {
            if (active) {
                curStageId--;
                if (curStageId < 0) {
                    curStageId = 0;
                    return;
                }
                return;
            }
            clientId--;
            if (clientId < 0) {
                clientId = 0;
                return;
            }
            return;
        } else if (isKeyDown(8)) {
            if (active) {
                curStageId++;
                if (curStageId >= 5) {
                    curStageId = 5;
                    return;
                }
                return;
            }
            clientId++;
            if (clientId >= 5) {
                clientId = 5;
                return;
            }
            return;
        } else if (isKeyDown(1048576)) {
            inputFlags = 0;
            addInputFlag(4);
            enterScene(53);
            return;
        } else {
            return;
        }
    }

    /**
     * prepareRelease runs first, while the images are still referenced. Nulling the fields
     * afterwards lets them be collected. buttonImages itself stays allocated with empty slots, and
     * the static fields cleared here are shared by every instance.
     */
    private void releaseImages2() {
        prepareRelease(true);
        barImage = null;
        backImage = null;
        barFlashImage = null;
        fontImage = null;
        bottomBarImage = null;
        buttonImages[0] = null;
        buttonImages[1] = null;
        cursorImage = null;
        buttonImage = null;
        backgroundImage = null;
        frameImage = null;
        helpImage = null;
        bgImage = null;
        fontData = null;
        backBuffer = null;
    }

    /**
     * Pins the help image to the bottom-right corner with a 1 px margin and bobs it by 1 px on
     * alternate frames. For a 40x20 image, x is 199 and y is 298 on even frames and 297 on odd
     * ones.
     */
    private static void drawLogo() {
        int offset;
        if (frame % 2 == 0) {
            offset = 1;
        } else {
            offset = 2;
        }
        // An anchor of 0 is treated as TOP|LEFT, so the coordinates are the image's top-left
        // corner.
        screenGraphics.drawImage(helpImage, (240 - helpImage.getWidth()) - 1, (320 - helpImage.getHeight()) - 1 - offset, 0);
    }
}
