import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static Sheet[] sheets;
    static Effect[] effects;
    static short[] triggerRects;
    static Actor[] actorList;
    static short[] entityTypes;
    static int activeHead;
    private static short[] actorFlags;
    static int currentIndex;
    static int auxIndex;
    private static short[] groupIds;
    private static byte[] groupSizes;
    private static short[][] frameTable;
    static byte[][][] textTables;
    static int gameMode;
    static int cameraY2;
    static int cameraX2;
    private static boolean dirty;
    static int scrollX;
    static int cameraY3;
    private static short[] hitBoxes;
    private static int actorSlotLimit;
    static int[] scoreTable;
    private static short[] actorSlotIndex;
    private static int frameTick;
    private static int hitIndex;
    static int leftStartX;
    private int bgOffsetX;
    static int cameraWidth;
    private int bgOffsetY;
    static Actor leftPanel;
    static Actor currentMenu;
    private Image backBuffer;
    public static int bgWidth;
    static boolean paused;
    private static long lastFrameTime;

    private boolean hidden = false;
    private boolean active = true;

    static int curStageId;
    static int clientId;
    static int selectedOption;
    static int optionCount;
    static int cameraX;
    static int cameraY;
    static int fillBlue;
    static boolean needsFill;
    static boolean optionEnabled;
    static boolean finished;
    static int levelIndex2;
    private static Actor bonusSprite;
    private static Image bgImage;
    static short[][] enemyTable;
    static int enemyCount;
    private static int loopState;
    static int phase;
    static Graphics screenGraphics;

    private int cursorPos = -99;

    static GameLink currentScreen;
    private static int menuBackTarget;
    static int menuIndex;
    static int menuOffset;
    static int menuCount;
    static byte[][][] fontData;

    private byte chestState = 0;

    private static Image bottomBar;
    private Image[] frameImages;
    private short[] rowOffsets;
    private short[] rowHeights;
    private int animIndex;
    private byte introStep;
    private byte introFrame;
    private byte introDelay;
    private Tile[] tiles;
    private static int difficultyLevel2;
    private int screenWidth;
    private int screenHeight;
    private int scaleOne;
    private int scaleTwo;
    private static boolean loadOk;
    private static boolean loadingSplash;
    private static boolean introPending;
    private static boolean introRunning;
    private Image logoImage;
    private String logoPath = "/logo";
    private Image heartImage;
    private Image splashImage;
    private Image arrowImage2;
    private Image exitImage2;
    private long lastLoadTime;
    private static int loadFrameTime;
    private Image titleImage;
    private Image faceImage;
    private Image footerImage;
    private static int lastMenuIndex;
    private int[] barX;
    private int[] barY;
    private int[] barOffsets;
    private int[] barSpeeds;
    private int[][] frameTable2;

    private static void updateFrame() {
        int i = activeHead;
        if (hasInputFlag(1) && !finished) {
            // Rows are grouped by stage: stage s, level l reads row l + s*enemyCount. With
            // enemyCount 4, stage 1 level 2 reads row 6.
            short[] enemy = enemyTable[levelIndex2 + curStageId * enemyCount];

            if (bonusSprite.animation != 17) {
                // An enemy[0] of 0 means the row is cleared by a held action while the player is
                // in state 0. Otherwise it is cleared when the player reaches an animation.
                // Indexes 1 and 2 apply when the player is left of the rival, and 3 and 4
                // otherwise.
                if (enemy[0] == 0) {
                    if (Actor.player.state == 0) {
                        if (enemy[1] == 30) {
                            if (isActionHeld(Actor.player, 16384)) {
                                advanceRound();
                            }
                        } else if (enemy[1] == 40) {
                            if (isActionHeld(Actor.player, 32768)) {
                                advanceRound();
                            }
                        } else if (isActionHeld(Actor.player, 1 << enemy[1] + 4)) {
                            advanceRound();
                        }
                    }
                } else if (Actor.player.posX < Actor.rival.posX) {
                    bonusSprite.setAnimation(enemy[2], false);

                    if (Actor.player.animation == enemy[1]) {
                        advanceRound();
                    }
                } else if (enemy.length > 3) {
                    bonusSprite.setAnimation(enemy[4], false);

                    if (Actor.player.animation == enemy[3]) {
                        advanceRound();
                    }
                } else if (Actor.player.animation == enemy[1]) {
                    advanceRound();
                }
            }
        }
        // Walks the active list, which is linked through entityTypes and ended by a negative
        // index. The next index is stored in currentIndex before update, and the walk resumes from
        // currentIndex. So update can unlink its own actor or redirect the walk.
        while (i >= 0) {
            currentIndex = entityTypes[i];
            Actor unit = actorList[i];

            unit.update();
            i = currentIndex;
        }
        if (gameMode < 0) {
        } else if (cameraY2 < 0) {
            i = activeHead;
            while (i >= 0) {
                actorList[i].groupIndex = -1;
                i = entityTypes[i];
            }
            cameraY2 = 0;
            cameraX2 = 0;
            i = 0;
            while (i < groupSizes[gameMode]) {
                Actor member = findActor(frameTable[gameMode][i]);
                member.groupIndex = i;
                member.groupOffset = 0;
                member.groupFlag = 0;
                member.reset();
                i++;
            }
            cameraY2 = 1;
            cameraX2 = 3;
            dirty = true;
            dirty = true;
        } else {
            cameraX2 += 3;
            cameraY2++;
            if (cameraY2 >= groupIds[gameMode]) {
                clearFocus();
            }
        }
        i = 0;
        while (i < actorSlotLimit) {
            int type = scoreTable[i];
            int si = actorSlotIndex[i];

            // Only slots not yet bound to an actor are tested. Flag 1024 blocks activation
            // entirely. Flag 4 blocks activation by overlap, but not by hitIndex.
            if (si < 0) {
                // flag 16 counts as always inside the hit area
                boolean inside = true;
                if ((type & 16) == 0) {
                    // Slot i's rectangle is the four shorts starting at i*4, so slot 3 reads 12 to
                    // 15. The shared tmpRect avoids an allocation each frame.
                    short[] rect = Actor.tmpRect;
                    rect[0] = triggerRects[i << 2];
                    rect[1] = triggerRects[(i << 2) + 1];
                    rect[2] = triggerRects[(i << 2) + 2];
                    rect[3] = triggerRects[(i << 2) + 3];
                    inside = Collision.overlaps(hitBoxes, rect);
                }
                if (inside && (type & 4) == 0 && (type & 1024) == 0) {
                    activateActor(i, false);
                } else if (hitIndex == i && (type & 1024) == 0) {
                    activateActor(i, false);
                }
            }
            i++;
        }
        frameTick++;
    }

    private void setupScene() {
        Actor bg2;
        Actor bg1;

        // Centers the 240-pixel screen on the background. A 400-wide background gives scrollX 80,
        // leftStartX 140 and cameraWidth 260.
        scrollX = (bgWidth - 240) >> 1;
        cameraY3 = 0;
        bgOffsetX = 280;
        bgOffsetY = 280;
        leftStartX = scrollX + 60;
        cameraWidth = ((scrollX + 240) - 60);
        Actor.clearPool();
        bg1 = Actor.spawn(0 + curStageId, 0, leftStartX << 8, bgOffsetX << 8, false);
        if (hasInputFlag(8) || hasInputFlag(32)) {
            bg2 = null;
        } else {
            bg2 = Actor.spawn(0 + clientId, 0, cameraWidth << 8, bgOffsetY << 8, true);
            if (!hasInputFlag(16) || currentScreen.getErrorCode() == 1) {
                // Positions use the same <<8 scale as the spawns above, so 3584 is 14<<8 and 13568
                // is 53<<8. Each id selects from four entries, so id 2 passes 8.
                leftPanel = Actor.spawn(34, curStageId << 2, 3584, 13568, true);
                currentMenu = Actor.spawn(34, clientId << 2, 57856, 13568, false);
            }
        }
        if (hasInputFlag(16)) {
            if (currentScreen.getErrorCode() == 2) {
                bg1.show();
                bg2.hide();
            } else if (currentScreen.getErrorCode() == 1) {
                bg1.show();
                bg2.hide();
            }
        } else {
            bg1.show();
            // bg2 is null when flag 8 or 32 is set, so it is hidden only otherwise.
            if (hasInputFlag(8) || hasInputFlag(32)) {
            } else {
                bg2.hide();
            }
        }
        Actor.ready = true;
    }

    private void paintScene(Graphics g) {
        int i;
        int j;
        g.setClip(0, 0, 240, 320);
        // Drawing at -scrollX shows the centered 240 pixels chosen in setupScene.
        screenGraphics.drawImage(backBuffer, -scrollX, 0, 0);
        // build a draw list ordered by layer
        j = -1;
        i = activeHead;
        while (i >= 0) {
            int layer = actorList[i].actionTimer;
            if (layer < 0) {
            } else {
                int p = j;
                int q = -1;
                while (p >= 0 && actorList[p].actionTimer < layer) {
                    q = p;
                    p = actorFlags[p];
                }
                if (q < 0) {
                    j = i;
                } else {
                    actorFlags[q] = (short) i;
                }
                actorFlags[i] = (short) p;
            }
            i = entityTypes[i];
        }
        currentIndex = j;
        i = 0;
        j = 0;
        while (currentIndex >= 0) {
            screenGraphics.setClip(0, 0, 240, 320);
            // j marks that the fill has been tried. It runs once, just before the first actor with
            // a layer above 10, so lower layers stay under it.
            if (j == 0 && actorList[currentIndex].actionTimer > 10) {
                j = 1;
                if (Actor.flags[19] != -1 && needsFill) {
                    screenGraphics.setColor(cameraX, cameraY, fillBlue);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    needsFill = false;
                }
            }
            // Skipped actors still advance along the draw list, otherwise the loop would not end.
            if ((actorList[currentIndex].kind == 28 && actorList[currentIndex].animation == 6) || phase == 11 || phase == 78 || phase == 77) {
                currentIndex = actorFlags[currentIndex];
            } else {
                // i makes the strip and text draw only once per frame, in front of the first actor
                // whose kind matches the stage or client id.
                if ((curStageId == actorList[currentIndex].kind || clientId == actorList[currentIndex].kind) && hasInputFlag(1) && i == 0) {
                    if (bonusSprite.animation != 17) {
                        int w = bgImage.getWidth();
                        int h = bgImage.getHeight();

                        drawImageStrip(bgImage, 0, 0, w, h, 0, 120 - w, (bonusSprite.posY >> 8) + 3, 20);
                        drawImageStrip(bgImage, 0, 0, w, h, 2, 120, (bonusSprite.posY >> 8) + 3, 20);
                        if (!finished) {
                            drawRows(fontData[0 + levelIndex2], screenGraphics, 120, (bonusSprite.posY >> 8) + 13, 144, 2, curStageId == 0 ? 65280 : 16776960);
                        } else {
                            drawRows(fontData[0 + levelIndex2], screenGraphics, 120, (bonusSprite.posY >> 8) + 13, 144, 2, curStageId == 0 ? 65280 : 16776960);
                        }
                    }
                    i = 1;
                }
                actorList[currentIndex].draw(g);
                currentIndex = actorFlags[currentIndex];
            }
        }
        drawStatus();
    }

    public GameCanvas() {
        int[] flagMasks = {32, 128, 2048, 8192};
        frameImages = new Image[2];
        rowOffsets = new short[]{7, 23, 35, 47, 61};
        short[] riseSteps = {1, 33, 80, 146, 224, 245, 247};
        short[] fallSteps = {1, 7, 18, 33, 42, 79, 136};
        short[] sizeSteps = {30, 45, 62, 73, 75, 67, 42};
        rowHeights = new short[]{75, 69, 58, 44, 30, 52, 72};
        animIndex = 0;
        introStep = 0;
        introFrame = 0;
        introDelay = 0;
        tiles = new Tile[6];
        screenWidth = 240;
        screenHeight = 320;
        scaleOne = 65536;
        scaleTwo = 131072;
        logoImage = null;
        heartImage = null;
        splashImage = null;
        arrowImage2 = null;
        exitImage2 = null;
        lastLoadTime = 0L;
        titleImage = null;
        faceImage = null;
        footerImage = null;
        barX = new int[]{35, 88, 140};
        barY = new int[]{48, 119, 191};
        barOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
        int[] swingOffsets = {16, 12, 2, -8, -12};
        barSpeeds = new int[]{18, 15, -2, 0};
        // Column 6 of each row is the sleep in milliseconds used by the loading loop in run.
        // loadFrameTime is copied into the rows when this runs, so a later change to it alters
        // only the padding in run, not these sleeps.
        this.frameTable2 = new int[][]{
                {2, barOffsets[6], 0, barOffsets[6], 1, barOffsets[6], 500},
                {2, barOffsets[2], 0, barOffsets[2], 1, barOffsets[2], loadFrameTime},
                {2, barOffsets[1], 0, barOffsets[1], 1, barOffsets[1], loadFrameTime},
                {2, barOffsets[0], 0, barOffsets[0], 1, barOffsets[0], loadFrameTime, 2},
                {-1, barSpeeds[0], -1, barSpeeds[0], -1, barSpeeds[0], loadFrameTime},
                {-1, barSpeeds[0], 5, barSpeeds[0], -1, barSpeeds[0], loadFrameTime},
                {-1, barSpeeds[0], 5, barSpeeds[1], -1, barSpeeds[0], loadFrameTime},
                {-1, barSpeeds[0], 5, barSpeeds[2], -1, barSpeeds[0], loadFrameTime},
                {-1, barSpeeds[0], 5, barSpeeds[3], -1, barSpeeds[0], loadFrameTime},
                {-1, barSpeeds[0], 5, barSpeeds[0], -1, barSpeeds[0], loadFrameTime},
                {-1, barSpeeds[0], 5, barSpeeds[1], 5, barSpeeds[0], loadFrameTime, 1},
                {-1, barSpeeds[0], 5, barSpeeds[2], 5, barSpeeds[1], loadFrameTime},
                {5, barSpeeds[0], 5, barSpeeds[3], 5, barSpeeds[2], loadFrameTime},
                {5, barSpeeds[1], 5, barSpeeds[0], 5, barSpeeds[3], loadFrameTime},
                {5, barSpeeds[2], 5, barSpeeds[1], 5, barSpeeds[0], loadFrameTime},
                {5, barSpeeds[3], 5, barSpeeds[2], 5, barSpeeds[1], loadFrameTime},
                {5, barSpeeds[0], 5, barSpeeds[3], 5, barSpeeds[2], loadFrameTime},
                {5, barSpeeds[1], 5, barSpeeds[0], 5, barSpeeds[3], loadFrameTime},
                {5, barSpeeds[2], 2, barOffsets[0], 5, barSpeeds[0], loadFrameTime},
                {5, barSpeeds[3], 2, barOffsets[1], 5, barSpeeds[1], loadFrameTime},
                {5, barSpeeds[0], 2, barOffsets[2], 5, barSpeeds[2], loadFrameTime},
                {5, barSpeeds[1], 2, barOffsets[3], 5, barSpeeds[3], loadFrameTime},
                {5, barSpeeds[2], 2, barOffsets[4], 5, barSpeeds[0], loadFrameTime},
                {5, barSpeeds[3], 2, barOffsets[5], 5, barSpeeds[1], loadFrameTime},
                {3, barOffsets[0], 2, barOffsets[6], 5, barSpeeds[2], loadFrameTime},
                {3, barOffsets[1], 2, barOffsets[6], 5, barSpeeds[3], loadFrameTime},
                {3, barOffsets[2], 2, barOffsets[6], 5, barSpeeds[0], loadFrameTime},
                {3, barOffsets[3], 2, barOffsets[6], 5, barSpeeds[1], loadFrameTime},
                {3, barOffsets[4], 2, barOffsets[6], 5, barSpeeds[2], loadFrameTime},
                {3, barOffsets[5], 2, barOffsets[6], 5, barSpeeds[3], loadFrameTime},
                {4, barOffsets[0], 2, barOffsets[6], 3, barOffsets[6], loadFrameTime},
                {4, barOffsets[1], 2, barOffsets[6], 3, barOffsets[6], loadFrameTime},
                {4, barOffsets[2], 2, barOffsets[6], 3, barOffsets[6], loadFrameTime},
                {4, barOffsets[6], 2, barOffsets[6], 3, barOffsets[6], 1000}
        };
        currentScreen = new GameLink(Main.instance);
        initActors();
        loadImages();
        initMenus();
        enterPhase(0);
        enterScene(0);
        setFullScreenMode(true);
    }

    final void startGame() {
        loopState = 0;
        new Thread(this).start();
    }

    private static void quitGame() {
        Main.instance.destroyApp(true);
    }

    public final void run() {
        if (phase == 0) {
            try {
                // The first screen stays for 2 seconds before phase 1 begins.
                if (introPending) {
                    repaint();
                    serviceRepaints();
                    Thread.sleep(2000);
                    enterPhase(1);
                    introPending = false;
                    introRunning = true;
                }
                while (introRunning) {
                    repaint();
                    serviceRepaints();
                    Thread.sleep(200);
                }
                // One row is shown per pass, and each pass is padded to at least loadFrameTime
                // since the previous one. beginLoading runs only on the first row, and the loop
                // ends after the last row.
                while (loadingSplash) {
                    if (lastMenuIndex == 0) {
                        beginLoading();
                    }
                    repaint();
                    serviceRepaints();
                    Thread.sleep((long) (frameTable2[lastMenuIndex][6]));
                    lastMenuIndex++;
                    if (lastLoadTime != 0) {
                        long elapsed = System.currentTimeMillis() - lastLoadTime;
                        if (elapsed < loadFrameTime) {
                            Thread.sleep(loadFrameTime - elapsed);
                        }
                    }
                    lastLoadTime = System.currentTimeMillis();
                    if (lastMenuIndex >= frameTable2.length) {
                        loadingSplash = false;
                    }
                }
            } catch (Exception e) {
            } finally {
                // An exception ends the intro early but is swallowed, so scene 96 is always
                // entered. loadOk only picks a difficultyLevel2 of 5 or 0.
                if (loadOk) {
                    difficultyLevel2 = 5;
                    enterScene(96);
                    bottomBar = null;
                } else if (!loadOk) {
                    difficultyLevel2 = 0;
                    enterScene(96);
                    bottomBar = null;
                }
                resetIntro();
                releaseLoading();
            }
        }
        // Frames are paced at 80 ms, about 12 per second. The second condition ends the wait if
        // the clock goes backwards. Phases 55 and 56 add 20 ms per poll.
        while (!paused) {
            lastFrameTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            do {
                try {
                    if (phase == 55 || phase == 56) {
                        Thread.sleep(20);
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e2) {
                }
                Thread.yield();
            } while (System.currentTimeMillis() < lastFrameTime + 80 && System.currentTimeMillis() >= lastFrameTime);
        }
        Main.instance.destroyApp(true);
    }

    protected final void hideNotify() {
        resetKeyState();
        hidden = true;
        // In these phases without flag 16, the current phase is stored in menuBackTarget before
        // scene 11 is entered.
        if (phase == 10 || phase == 62 || phase == 63 || phase == 64 || phase == 65 || phase == 66 || phase == 82) {
            if (hasInputFlag(16)) {
                saveState();
                updateScreen();
            } else {
                saveState();
                menuBackTarget = phase;
                enterScene(11);
            }
        } else {
            saveState();
        }
    }

    protected final void showNotify() {
        // Phases 10 and 11 leave the mode unchanged, as does having none of input flags 4, 1, 32
        // and 8 set.
        if (phase == 7 || phase == 18 || phase == 22 || phase == 67 || phase == 6 || phase == 97 || phase == 80 || phase == 70 || phase == 71 || phase == 74 || phase == 75 || phase == 8 || phase == 68 || phase == 69 || phase == 13 || phase == 73 || phase == 84 || phase == 86 || phase == 85 || phase == 87 || phase == 79 || phase == 83) {
            switchMode(1, -1);
        } else if (phase == 10 || phase == 11 || (!hasInputFlag(4) && !hasInputFlag(1) && !hasInputFlag(32) && !hasInputFlag(8))) {
        } else {
            switchMode(3, -1);
        }
    }
}
