import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    private static int animTick = 0;
    public static DialogBox[] imageSets;
    static FrameData[] actors;
    static int[] indexTable;
    static short[] shortTable;
    static Actor[] actorList;
    static int activeHead;
    static int currentIndex;
    static int cursorY;
    static byte[][][] mapData;
    static int cameraY2;
    static int gameMode;
    static int scrollX;
    static int[] scoreTable;
    static int phase;
    static int cameraWidth;
    static int menuPage;
    static int delay;
    static Actor actorA;
    static Actor actorB;
    public static int bgWidth;
    static boolean paused;
    private boolean hidden;
    static Image[] buttonImages;
    private Image cursorImage;
    static Image backgroundImage;
    static Image frameImage;
    static boolean busy;
    static int curStageId;
    static int clientId;
    static boolean[] menuEnabled;
    static int holdTimer;
    private static int bonusA;
    private static int bombs;
    private static int bonusC;
    private static int bonusD;
    static int holdCount;
    static boolean inputLocked;
    static int frameSkip;
    static boolean[] flags;
    static int cameraX;
    static int cameraY;
    static int fillBlue;
    static boolean refreshed;
    static boolean animating;
    static int curtain;
    static boolean mirrored;
    static boolean[] flags2;
    static int difficulty;
    static int levelIndex2;
    static short[][] enemyTable;
    private static Image exitImage;
    private static int loadProgress;
    static int frameTick2;
    static int frame;
    private static byte dialogState;
    static Graphics screenGraphics;
    private int cursorPos;
    private static String[] creditLines;
    static GameLink currentScreen;
    private static int idleTicks;
    private static int menuBackTarget;
    private static int flagBits;
    public static String[] resourceNames;
    static byte[][][] fontData;
    private static byte[][][] spriteData;
    static ResourceLoader loader;
    private Actor cursorActor;
    private static Actor bossActor;
    private static Actor dialogB;
    private static Actor bulletActor;
    private static Actor effectActor;
    private Actor craftActor;
    private static Vector chatLines;
    private static int[] cooldowns;
    private static int[] chatScroll;
    private static byte optionSel;
    private static boolean[] buttonHeld;
    private static boolean advanceFlag;
    private static int keyMask;
    private static int pageCounter;
    private static int progressBarX;
    private Image cloudImage;
    private static Image sliderKnobImage;
    static Image bigNumberImg;
    private Image jumpImage;
    private byte jumpState;
    private byte jumpCount;
    private static Image arrowImage;
    private static byte arrowWidth;
    private static Image bigNumbers;
    private static byte cameraMode;
    private byte chestState;
    private Image chestImage;
    static Image hudImage;
    private Image frameImage2;
    private byte frameCornerWidth;
    private byte frameCornerHeight;
    private Image cellImage;
    private Image chooseUserIcon;
    private int cellWidth;
    private int cellHeight;
    private int markerWidth;
    private int markerHeight;
    private Image panelImage;
    private Image bridgeImage;
    private Image playNameBak;
    private Image eye1Image;
    private Image brickImage;
    private static Image bottomBar;
    private boolean itemPicked;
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
    private static boolean detailOpen;
    private static boolean errorOpen;
    private static int countT;
    private static int checkpoint;
    private static byte difficultyLevel;
    private static int[][] gridW;
    static int frameDelay;
    private static int countX;
    private static int countY;
    private static boolean flagZ;
    private static int contentHeight;
    private static int cameraOffsetY;
    private static int selIndex;
    private static int pageRow;
    private static int pageSel;
    private static int stageSel;
    private static boolean confirmOpen;
    private static int diffLevel;
    private static int listScroll;
    private static boolean fightFlag;
    private static int countK;
    private static int fogLevel;
    private static int ambient;
    private static int gravity;
    private static int fadeOffset;
    private static int fadeDelay;
    private static Image fadeBg;
    private static byte minimapState;
    private static Image overImage;
    private static Image rankImg;
    private Image overlayImage;
    private static int snowCount;
    private static int rainCount;
    private Image[] arrowImages;
    private static int cdW;
    private static int cdFrameH;
    private static Actor fadeBgActor;
    private Image menuImage;
    private static int counterD;
    private static Image buttonBgImage;
    private static byte buttonState;
    private static Image iconAImage;
    private static Image iconBImage;
    private static Image diguanImage;
    private static int bossX;
    private static int bossY;
    private static int bossVx;
    private static int bossVy;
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
    private byte leftArrowTimer;
    private byte playerFrame;
    private BattleUnit[] battleUnits;
    private static int difficultyLevel2;

    /**
     * Draws one frame of the state held in frameTick2 and also runs that state's logic and key
     * handling. Every layout here assumes a fixed 240 by 320 screen.
     */
    protected final void paint(Graphics graphics) {
        // While hidden nothing else runs, and sounds are stopped on every paint. Anchor 17 is
        // TOP|HCENTER, which centres the first string on x 120. Anchor 40 is BOTTOM|RIGHT, which
        // puts the second string in the bottom-right corner.
        if (hidden) {
            stopAllSounds();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("\u6e38\u620f\u6682\u505c", 120, 160, 17);
            graphics.drawString("\u8fd4\u56de", 240, 320, 40);
            return;
        }
        try {
            // screen shake
            if (frameDelay > 0) {
                // Shake table. frameDelay drops by one per frame. Values 8 to 5 jolt by 2 pixels
                // and values 4 to 1 by 1 pixel, alternating direction. Any value above 8 counts
                // down with no offset.
                switch (frameDelay) {
                    case 1:
                        graphics.translate(-1, 1);
                        break;
                    case 2:
                        graphics.translate(1, -1);
                        break;
                    case 3:
                        graphics.translate(-1, 1);
                        break;
                    case 4:
                        graphics.translate(1, -1);
                        break;
                    case 5:
                        graphics.translate(2, 2);
                        break;
                    case 6:
                        graphics.translate(-2, -2);
                        break;
                    case 7:
                        graphics.translate(2, 2);
                        break;
                    case 8:
                        graphics.translate(-2, -2);
                        break;
                    default:
                        break;
                }
                frameDelay--;
            } else {
                graphics.translate(0, 0);
            }
            // ambient is reloaded from gravity whenever a menu cursor really moves, and it decays
            // by one per painted frame here.
            if (ambient > 0) {
                ambient--;
            }
            // This is captured from the first paint only and reused afterwards. Most states draw
            // through it, while a few use the graphics argument directly.
            if (screenGraphics == null) {
                screenGraphics = graphics;
            }
            refreshState();
            // In network mode (flag 16), role 4 shows a blocking notice. Any key closes whichever
            // end of the link is open and puts a fresh GameLink in currentScreen. It then resets
            // network state and goes to state 81. The return skips the state switch on every frame
            // of this notice.
            if (hasModeFlag(16) && currentScreen.getRole() == 4) {
                drawBackground(screenGraphics);
                drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                drawText(spriteData[15], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                if (hasKeyPressed()) {
                    if (currentScreen.bluetooth != null) {
                        currentScreen.closeServer();
                        currentScreen = new GameLink(Main.instance);
                    } else if (currentScreen.link != null) {
                        currentScreen.closeClient();
                        currentScreen = new GameLink(Main.instance);
                    }
                    stopAllSounds();
                    confirmOpen = false;
                    System.out.println("GOTO=");
                    resetNetworkState();
                    setState(81);
                }
                return;
            }
            // cursorPos still holds the state from the previous paint here. This block runs once,
            // on the first frame after leaving one of the pause menus 11, 77 or 78. Stage music
            // then restarts unless the new state is 81, 88 or 89.
            if (cursorPos != frameTick2 && (cursorPos == 78 || cursorPos == 77 || cursorPos == 11)) {
                // The sprites held by dialogB and bulletActor are released when leaving state 11.
                // Otherwise they are released only when dialogState is 77 with role 1, or 78 with
                // role 2.
                if (dialogState == 77 && currentScreen.getRole() == 1 || cursorPos == 11
                        || dialogState == 78 && currentScreen.getRole() == 2) {
                    if (dialogB.slot != -1) {
                        releaseSprite(dialogB.slot);
                    }
                    if (bulletActor.slot != -1) {
                        releaseSprite(bulletActor.slot);
                    }
                }
                if (frameTick2 != 88 && frameTick2 != 89 && frameTick2 != 81) {
                    playMusic(5 + clientId, -1);
                }
                if (cursorPos == 88 || frameTick2 == 89) {
                    stopAllSounds();
                }
            }
            // This must be stored before the switch. A setState made below is then seen as a
            // change on the next paint, not this one.
            cursorPos = frameTick2;
            switch (frameTick2) {
                case -1000:
                    drawTestScreen();
                    break;
                case 0:
                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    drawLogo(screenGraphics);
                    drawStartMenu();
                    break;
                case 1:
                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setColor(0);
                    screenGraphics.drawString("\u4efb\u610f\u952e\u5f00\u59cb", 120, 160, 17);
                    if (hasKeyPressed()) {
                        setState(7);
                    }
                    break;
                case 5:
                    if (isKeyPressed(1048576)) {
                        stopAllSounds();
                        restoreScreen();
                    }
                    break;
                case 6: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    drawPanel(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, 0);
                    screenGraphics.setClip(boxF, boxG - bossX + bossVy, boxH, boxI);
                    // flagZ marks a measuring frame: no lines are drawn, and contentHeight is
                    // fixed at 400 for this list.
                    if (!flagZ) {
                        screenGraphics.setColor(16777215);
                        for (int i = 0; i < creditLines.length; i++) {
                            screenGraphics.drawString(creditLines[i], 117, 100 + i * 25 - listScroll - bossX + bossVy, 17);
                        }
                    } else {
                        contentHeight = 400;
                        flagZ = false;
                    }
                    screenGraphics.setClip(0, 0, 240, 320);
                    int pageTotal = 0;
                    // The scrollable overflow is contentHeight - boxG - boxI, moved in 15-pixel
                    // steps. Example: 400 - 60 - 200 = 140 gives 140 / 15 + 1 = 10 steps.
                    if (contentHeight - boxG - boxI > 0) {
                        pageTotal = (contentHeight - boxG - boxI) / 15 + 1;
                        drawScrollBar(screenGraphics, boxF + boxH - 8, boxG - bossX + bossVy, boxI + 2, minimapState, pageTotal + 1);
                    }
                    drawTitle(screenGraphics, (byte) 5, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            slideToState(7);
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            // listScroll is the pixel offset and minimapState is the scroll-bar
                            // step. Both move together but are clamped separately.
                            listScroll -= 15;
                            minimapState--;
                            if (listScroll < 0) {
                                listScroll = 0;
                            }
                            if (minimapState < 0) {
                                minimapState = 0;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            listScroll += 15;
                            minimapState++;
                            // When the content fits inside the box, scrolling stays pinned at 0.
                            if (contentHeight - boxG - boxI > 0) {
                                if (listScroll > contentHeight - boxG - boxI) {
                                    listScroll = contentHeight - boxG - boxI;
                                }
                            } else {
                                listScroll = 0;
                            }
                            if (minimapState > pageTotal) {
                                minimapState = (byte) pageTotal;
                            }
                        }
                    }
                    break;
                }
                case 7: {
                    // animTick steps through 0, 1, 16, 32, 48, 64, 80 and 100, one value per
                    // frame, then stays at 100. It is static and nothing in this method lowers it,
                    // so later visits show the finished title.
                    if (animTick == 0) {
                        animTick = 1;
                    } else if (animTick == 1) {
                        animTick = 16;
                    } else if (animTick == 16) {
                        animTick = 32;
                    } else if (animTick == 32) {
                        animTick = 48;
                    } else if (animTick == 48) {
                        animTick = 64;
                    } else if (animTick == 64) {
                        animTick = 80;
                    } else if (animTick == 80) {
                        animTick = 100;
                    }
                    drawTitleScreen(screenGraphics, animTick);
                    drawMainMenu(screenGraphics, boxB, boxC, stageSel);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                    // While the quit confirmation is open, 131072 dismisses it. The confirm keys
                    // stop sounds and go to exit state 120. clearKeys then drops the press, so the
                    // menu input below cannot react to the same key.
                    if (confirmOpen) {
                        drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                        drawText(spriteData[58], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                        if (isKeyPressed(131072)) {
                            confirmOpen = false;
                        } else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
                            stopAllSounds();
                            setState(120);
                        }
                        clearKeys();
                    }
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            // The selection wraps around both ends of Collision.stageIds.
                            if (--stageSel < 0) {
                                stageSel = Collision.stageIds.length - 1;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++stageSel > Collision.stageIds.length - 1) {
                                stageSel = 0;
                            }
                        } else if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                            // Each entry is a state id, with two reserved values. 1000 starts
                            // RestartThread and then calls restoreScreen. 800 opens the quit
                            // confirmation instead of changing state.
                            if (Collision.stageIds[stageSel] != 800 && Collision.stageIds[stageSel] != 1000) {
                                slideToState(Collision.stageIds[stageSel]);
                            } else if (Collision.stageIds[stageSel] == 1000) {
                                new RestartThread(this).start();
                                // The 1 ms sleep lets the new thread get scheduled before
                                // restoreScreen runs.
                                Thread.sleep(1L);
                                restoreScreen();
                            } else if (Collision.stageIds[stageSel] == 800) {
                                confirmOpen = true;
                            }
                        } else if (isKeyPressed(131072)) {
                            // Here 131072 asks for quit confirmation rather than going back.
                            confirmOpen = true;
                        }
                    }
                    break;
                }
                case 8: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    drawPanel(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, 0);
                    drawListPanel(screenGraphics, boxF, boxG - bossX + bossVy, boxH, boxI);
                    drawText(fontData[256], screenGraphics, boxF + 22, boxG + 4 - bossX + bossVy, 240, 0, 4169091);
                    drawText(fontData[257], screenGraphics, boxF + 79, boxG + 4 - bossX + bossVy, 240, 0, 4169091);
                    drawText(fontData[258], screenGraphics, boxF + 119, boxG + 4 - bossX + bossVy, 240, 0, 4169091);
                    // Skills are shown 7 per page and the page count rounds up. Example: 16 skills
                    // give pageTotal 3 and lastPageSize 2. An exact multiple of 7 leaves
                    // lastPageSize at 7.
                    int pageTotal = loader.getSkills().length / 7;
                    int lastPageSize = 7;
                    if (loader.getSkills().length % 7 != 0) {
                        pageTotal++;
                        lastPageSize = loader.getSkills().length % 7;
                    }
                    // selIndex is the absolute skill index: the row on the page plus 7 for each
                    // earlier page.
                    selIndex = pageSel + pageRow * 7;
                    for (int row = 0; row < 7; row++) {
                        if (row == pageSel) {
                            drawHighlight(screenGraphics, boxF + 4, boxG + 19 + row * 18 - bossX + bossVy, boxH - 8, 18);
                        }
                        // Rows past the end of the list on the last page stay empty.
                        if (row + pageRow * 7 < loader.getSkills().length) {
                            loader.getSkills()[row + pageRow * 7].drawName(screenGraphics, boxF + 3 + 4, boxG + 3 + 19 + row * 18 - bossX + bossVy);
                        }
                    }
                    drawPageIndicator(screenGraphics, boxF - 2, boxG + boxI + 9 - bossX + bossVy, 158, pageRow, pageTotal, true);
                    drawTitle(screenGraphics, (byte) 9, -bossY + bossVx);
                    // The requirement popup replaces list input while open. Its return also skips
                    // the frame counter and the key-release step at the end.
                    if (detailOpen) {
                        // The popup is 12 pixels shorter when the skill has no bonus-stage
                        // requirement, since one line fewer is shown.
                        int popupHeight = 79;
                        // lineCount starts at 1 for the header and grows by one per requirement
                        // name drawn. The closing text therefore lands 15 pixels below the last
                        // line.
                        int lineCount = 1;
                        if (loader.getSkills()[selIndex].getRequiredBonusStage() == -1) {
                            popupHeight -= 12;
                        }
                        drawPopup(screenGraphics, 23, 114, 195, popupHeight);
                        drawText(fontData[270], screenGraphics, 37, 125, 240, 0, 16777215);
                        if (loader.getSkills()[selIndex].getRequiredStage() != -1) {
                            for (int i = 0; i < loader.getSkills().length; i++) {
                                if (loader.getSkills()[i].getId() == loader.getSkills()[selIndex].getRequiredStage()) {
                                    drawText(fontData[loader.getSkills()[i].getNameIndex()], screenGraphics, 37, 140, 240, 0, 16711680);
                                    lineCount++;
                                }
                            }
                        }
                        if (loader.getSkills()[selIndex].getRequiredBonusStage() != -1) {
                            for (int i = 0; i < loader.getSkills().length; i++) {
                                if (loader.getSkills()[i].getId() == loader.getSkills()[selIndex].getRequiredBonusStage()) {
                                    drawText(fontData[loader.getSkills()[i].getNameIndex()], screenGraphics, 37, 155, 240, 0, 16711680);
                                    lineCount++;
                                }
                            }
                        }
                        drawText(fontData[271], screenGraphics, 37, 125 + lineCount * 15, 240, 0, 16777215);
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                        if (isKeyPressed(131072)) {
                            detailOpen = false;
                        }
                        return;
                    }
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            // Confirm opens the detail screen 68 only for unlocked skills. A
                            // locked skill shows the requirement popup instead.
                            if (loader.getSkills()[selIndex].isUnlocked()) {
                                slideToState(68);
                            } else {
                                detailOpen = true;
                            }
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--pageSel < 0) {
                                pageSel = 0;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            pageSel++;
                            // On the last page the row cursor is limited to the entries that exist
                            // there.
                            if (pageRow == pageTotal - 1) {
                                if (pageSel > lastPageSize - 1) {
                                    pageSel = lastPageSize - 1;
                                }
                            } else if (pageSel > 6) {
                                pageSel = 6;
                            }
                        } else if (isKeyPressed(16384)) {
                            // leftArrowTimer, and playerFrame on the other side, are set to 2 only
                            // when the page actually changed.
                            if (--pageRow < 0) {
                                pageRow = 0;
                            } else {
                                leftArrowTimer = 2;
                            }
                        } else if (isKeyPressed(32768)) {
                            // Moving onto the last page resets the row to 0, because that page may
                            // hold fewer rows than the current row index.
                            if (++pageRow == pageTotal - 1) {
                                pageSel = 0;
                            }
                            if (pageRow > pageTotal - 1) {
                                pageRow = pageTotal - 1;
                            } else {
                                playerFrame = 2;
                            }
                        } else if (isKeyPressed(131072)) {
                            slideToState(67);
                        }
                    }
                    break;
                }
                case 9: {
                    // Role 3 aborts loading: the link object is dropped and the game goes to state
                    // 81.
                    if (currentScreen.getRole() == 3) {
                        currentScreen = null;
                        clearKeys();
                        setState(81);
                        break;
                    }
                    // loadProgress at 0 marks a fresh load, so preparation and the sound stop run
                    // once. loadStageStep then advances it on every frame.
                    if (loadProgress == 0) {
                        prepareStageLoad();
                        stopAllSounds();
                    }
                    loadStageStep();
                    drawBackground(screenGraphics);
                    drawLoadingBar(screenGraphics, 295, loadProgress, true, true);
                    // This maps progress to a bar offset at 1.48 pixels per step: 0 gives 148, 50
                    // gives 74, and 100 gives 0.
                    progressBarX = 148 - 1480 * loadProgress / 1000;
                    // Mode flag 4 adds the difficulty badge. iconBImage holds 33-pixel-wide cells
                    // and difficulty picks the cell, so difficulty 2 reads from x 66.
                    if (hasModeFlag(4)) {
                        drawImageRegion(diguanImage, 0, 0, 27, 37, 0, 73, 45, 0);
                        drawImageRegion(iconBImage, 0 + difficulty * 33, 0, 33, 30, 0, 102, 47, 0);
                        drawImageRegion(diguanImage, 27, 0, 27, 37, 0, 137, 45, 0);
                    }
                    drawLoadingTip();
                    break;
                }
                case 10:
                    // Each frame runs timers first, then player and actor updates while the game
                    // is active. Drawing, hints, HUD and effects follow, and network sync runs
                    // last.
                    tickTimers();
                    if (isGameActive()) {
                        if (canUpdatePlayers()) {
                            updatePlayers();
                        }
                        Actor.tickActors();
                    }
                    drawGameScene(graphics);
                    drawTutorialHints();
                    drawHud();
                    updateEffects();
                    syncNetwork();
                    break;
                case 11: {
                    drawBackground(screenGraphics);
                    // targets[i] is the state for menu entry i, and the first entry returns to
                    // whatever opened the menu. 800 is not a state: it opens the quit
                    // confirmation.
                    int[] targets = {menuBackTarget, 88, 89, 800};
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    byte[] labels = {21, 4, 9, 20};
                    for (byte b = 0; b < labels.length; b++) {
                        drawMenuButton(screenGraphics, boxB, boxC + b * (boxE + 15) - bossX + bossVy, boxD, boxE, pageCounter == b);
                        // boxE + 15 is the row pitch. Labels use anchor 17, TOP|HCENTER, placed 9
                        // pixels above each button's middle.
                        drawMenuLabel(labels[b], boxB + (boxD >> 1), boxC + (boxE >> 1) - 9 + b * (boxE + 15) - bossX + bossVy, 17, pageCounter == b);
                    }
                    drawTitle(screenGraphics, (byte) 17, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    // The confirmation takes all input. Every path returns, so the menu keys below
                    // are not read while it is open.
                    if (confirmOpen) {
                        drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                        drawText(spriteData[59], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                        if (isKeyPressed(131072)) {
                            confirmOpen = false;
                            return;
                        }
                        if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                            return;
                        }
                        stopAllSounds();
                        confirmOpen = false;
                        // Leaving a mode-4 game from here saves a positive bonusA for curStageId
                        // before going to state 81.
                        if (hasModeFlag(4) && bonusA > 0) {
                            loader.addScore(bonusA, curStageId);
                        }
                        slideToState(81);
                        return;
                    }
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            // Going back restarts music. Mode 4 uses the track for clientId, and
                            // modes 1, 32 and 8 use the track for curStageId.
                            if (hasModeFlag(4)) {
                                playMusic(5 + clientId, -1);
                            } else if (hasModeFlag(1) || hasModeFlag(32) || hasModeFlag(8)) {
                                playMusic(5 + curStageId, -1);
                            }
                            if (dialogB.slot != -1) {
                                releaseSprite(dialogB.slot);
                            }
                            if (bulletActor.slot != -1) {
                                releaseSprite(bulletActor.slot);
                            }
                            setState(menuBackTarget);
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            // The cursor clamps at both ends, and ambient is reloaded only on a
                            // real move.
                            if (--pageCounter < 0) {
                                pageCounter = 0;
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++pageCounter > targets.length - 1) {
                                pageCounter = targets.length - 1;
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                            if (targets[pageCounter] != 800) {
                                // Only the entry that returns to the game restarts music. Entries
                                // 88 and 89 leave the sound as it is.
                                if (targets[pageCounter] == menuBackTarget) {
                                    if (hasModeFlag(4)) {
                                        playMusic(5 + clientId, -1);
                                    } else if (hasModeFlag(1) || hasModeFlag(32) || hasModeFlag(8)) {
                                        playMusic(5 + curStageId, -1);
                                    }
                                }
                                if (dialogB.slot != -1) {
                                    releaseSprite(dialogB.slot);
                                }
                                if (bulletActor.slot != -1) {
                                    releaseSprite(bulletActor.slot);
                                }
                                setState(targets[pageCounter]);
                            } else {
                                confirmOpen = true;
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    // Entry 9 loads the stage, 74 opens the item grid and 75 the crafting grid.
                    int[] targets = {9, 74, 75};
                    drawMenuButton(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, cameraMode == 0);
                    drawMenuButton(screenGraphics, boxF, boxG - bossX + bossVy, boxH, boxI, cameraMode == 1);
                    drawMenuButton(screenGraphics, boxF, boxG + boxI + 14 - bossX + bossVy, boxH, boxI + 8, cameraMode == 2);
                    drawMenuLabel((byte) 19, boxB + (boxD >> 1), boxC + 13 - bossX + bossVy, 17, cameraMode == 0);
                    drawImageRegion(panelImage, 0, 0, 131, 82, 0, boxF + 16 - 15, boxG + 12 - 19 - bossX + bossVy, 0);
                    drawImageRegion(panelImage, 0, 82, 131, 102, 0, boxF + 17 - 15, boxG - 21 + boxI + 14 + 5 - bossX + bossVy, 0);
                    drawTitle(screenGraphics, (byte) 2, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--cameraMode < 0) {
                                cameraMode = 0;
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++cameraMode > targets.length - 1) {
                                cameraMode = (byte) (targets.length - 1);
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            // itemPicked false records that 74 or 75 was entered from here. Their
                            // back key then returns to 13 instead of 71.
                            itemPicked = false;
                            // menuPage is taken from the stat of the character in direction before
                            // the stage load starts.
                            if (targets[cameraMode] == 9) {
                                menuPage = loader.getCharacterStat(direction);
                            }
                            slideToState(targets[cameraMode]);
                        } else if (isKeyPressed(131072)) {
                            slideToState(69);
                        }
                    }
                    break;
                }
                case 18:
                case 88:
                    drawBackground(screenGraphics);
                    drawPageHeader(screenGraphics, boxB - bossX + bossVy, boxC, difficultyLevel2);
                    drawMenuLabel((byte) 14, 120 - bossX + bossVy, boxE, 17, true);
                    drawMenuLabel((byte) 15, boxF - bossX + bossVy, boxG, 17, true);
                    drawMenuLabel((byte) 16, boxH - bossX + bossVy, boxI, 17, true);
                    drawTitle(screenGraphics, (byte) 7, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            // State 88 is the same page opened from the pause menu. It returns to
                            // 11, and paging does not call selectPage.
                            if (frameTick2 == 88) {
                                setState(11);
                                clearKeys();
                            } else {
                                slideToState(7);
                            }
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            if (--difficultyLevel2 < 0) {
                                difficultyLevel2 = 0;
                            }
                            if (frameTick2 != 88) {
                                selectPage(difficultyLevel2);
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            // difficultyLevel2 is limited to the range 0 to 5.
                            if (++difficultyLevel2 > 5) {
                                difficultyLevel2 = 5;
                            }
                            if (frameTick2 != 88) {
                                selectPage(difficultyLevel2);
                            }
                        }
                    }
                    // In state 88, keys are cleared every frame and network sync keeps running
                    // while the page is open.
                    if (frameTick2 == 88) {
                        clearKeys();
                        syncNetwork();
                    }
                    break;
                case 22:
                case 89: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    drawPanel(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, 0);
                    drawText(spriteData[18 + diffLevel], screenGraphics, boxF + (boxH >> 1), boxC + 9 - bossX + bossVy, boxH, 2, 16711680);
                    screenGraphics.setClip(boxF, boxG - bossX + bossVy, boxH, boxI);
                    // After a page change flagZ requests a measuring pass. The text is drawn 240
                    // pixels to the right, outside the clip rectangle, only to obtain
                    // contentHeight. The next frame draws it in place.
                    if (flagZ) {
                        contentHeight = drawHelpText(boxF + 4 + 240, boxG + 2 - listScroll, diffLevel, boxH - 8 - 8);
                        flagZ = false;
                    } else {
                        drawHelpText(boxF + 4, boxG + 2 - listScroll - bossX + bossVy, diffLevel, boxH - 8 - 8);
                    }
                    screenGraphics.setClip(0, 0, 240, 320);
                    int pageTotal = 0;
                    if (contentHeight - boxG - boxI > 0) {
                        pageTotal = (contentHeight - boxG - boxI) / 15 + 1;
                        drawScrollBar(screenGraphics, boxF + boxH - 8, boxG - bossX + bossVy, boxI + 2, minimapState, pageTotal + 1);
                    }
                    drawPageIndicator(screenGraphics, boxF + (boxH >> 1) - (boxH - 30 >> 1), boxG + boxI + 12 - bossX + bossVy, boxH - 30, diffLevel, 4, false);
                    drawTitle(screenGraphics, (byte) 6, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            if (frameTick2 == 89) {
                                setState(11);
                                clearKeys();
                            } else {
                                slideToState(7);
                            }
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            listScroll -= 15;
                            minimapState--;
                            if (listScroll < 0) {
                                listScroll = 0;
                            }
                            if (minimapState < 0) {
                                minimapState = 0;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            listScroll += 15;
                            minimapState++;
                            if (contentHeight - boxG - boxI > 0) {
                                if (listScroll > contentHeight - boxG - boxI) {
                                    listScroll = contentHeight - boxG - boxI;
                                }
                            } else {
                                listScroll = 0;
                            }
                            if (minimapState > pageTotal) {
                                minimapState = (byte) pageTotal;
                            }
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            // Help has pages 0 to 3. A page change resets both scroll values and
                            // requests a new measurement.
                            if (--diffLevel < 0) {
                                diffLevel = 0;
                            } else {
                                flagZ = true;
                                listScroll = 0;
                                minimapState = 0;
                                leftArrowTimer = 2;
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++diffLevel > 3) {
                                diffLevel = 3;
                            } else {
                                flagZ = true;
                                listScroll = 0;
                                minimapState = 0;
                                playerFrame = 2;
                            }
                        }
                    }
                    if (frameTick2 == 89) {
                        clearKeys();
                        syncNetwork();
                    }
                    break;
                }
                case 46:
                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setColor(0);
                    screenGraphics.drawString("\u79fb\u52a8LOGO", 120, 160, 17);
                    // frame is the global paint counter, so this screen waits until it passes 40.
                    if (frame > 40) {
                        setState(0);
                    }
                    break;
                case 52:
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    // The image is offset by its own width and height, which puts it flush in the
                    // bottom-right corner. The return below skips frame++ and the key-release
                    // step.
                    screenGraphics.drawImage(iconAImage, 240 - iconAImage.getWidth(), 320 - iconAImage.getHeight(), 0);
                    if (isKeyPressed(131072)) {
                        setState(98);
                    }
                    return;
                case 53:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    graphics.drawString("1.\u670d\u52a1\u5668", 0, 0, 0);
                    graphics.drawString("3.\u5ba2\u6237\u7aef", 0, 20, 0);
                    graphics.drawString("7.\u5355\u673a", 0, 40, 0);
                    graphics.drawString("9.\u65e0\u654c", 0, 60, 0);
                    graphics.drawString("\u6309\u5de6\u53f3\u8c03\u6574ai\u96be\u5ea60-2", 0, 80, 0);
                    graphics.drawString(new StringBuffer("ai\u7ea7\u522b").append(Actor.aiLevel).toString(), 0, 100, 0);
                    graphics.drawString("0.\u6559\u5b66\u6a21\u5f0f", 0, 120, 0);
                    graphics.drawString("2.\u6728\u6876\u5173", 0, 140, 0);
                    graphics.drawString("8.\u9ec4\u91d1\u8d3c\u5173", 0, 160, 0);
                    graphics.drawString("\u8fd4\u56de", 0, 300, 0);
                    if (hasModeFlag(2)) {
                        graphics.drawString("GOD mod", 80, 300, 0);
                    }
                    // Debug keys: 32 hosts and 128 joins a network game. 2048, 16, 64 and 4096
                    // start a load, the last two with clientId -1. 8192 toggles mode flag 2. Only
                    // the first matching key acts, because each branch returns.
                    if (isKeyPressed(32)) {
                        setModeFlag(16);
                        currentScreen.startServer();
                        setState(54);
                        return;
                    }
                    if (isKeyPressed(128)) {
                        setModeFlag(16);
                        currentScreen.startClient();
                        setState(56);
                        return;
                    }
                    if (isKeyPressed(2048)) {
                        setState(9);
                        return;
                    }
                    if (isKeyPressed(8192)) {
                        if (hasModeFlag(2)) {
                            clearModeFlag(2);
                            return;
                        }
                        setModeFlag(2);
                        return;
                    }
                    if (isKeyPressed(65536)) {
                        setState(52);
                        return;
                    }
                    // Actor.aiLevel cycles through 0 to 2 in both directions.
                    if (isKeyPressed(4)) {
                        if (--Actor.aiLevel < 0) {
                            Actor.aiLevel = 2;
                        }
                        return;
                    }
                    if (isKeyPressed(8)) {
                        if (++Actor.aiLevel == 3) {
                            Actor.aiLevel = 0;
                        }
                        return;
                    }
                    if (isKeyPressed(16)) {
                        setModeFlag(1);
                        setState(9);
                        return;
                    }
                    if (isKeyPressed(64)) {
                        clientId = -1;
                        setModeFlag(8);
                        setState(9);
                        return;
                    }
                    if (isKeyPressed(4096)) {
                        clientId = -1;
                        setModeFlag(32);
                        setState(9);
                    }
                    return;
                case 54: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, boxB, boxC, boxD, boxE, 0);
                    drawText(fontData[284], screenGraphics, boxB + (boxD >> 1), boxC + (boxE >> 1) - 6, boxD, 2, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) -1, 0);
                    // Any key moves to the cancellable wait state 55. Readiness and errors are
                    // checked afterwards, so within one frame a later setState overrides an
                    // earlier one.
                    if (hasKeyPressed()) {
                        setState(55);
                    }
                    if (currentScreen.isServerReady()) {
                        setState(79);
                    }
                    if (currentScreen.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 55: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, boxB, boxC, boxD, boxE, 0);
                    // frame % 3 cycles through three consecutive fontData entries, 299 to 301, to
                    // animate the text.
                    drawText(fontData[299 + frame % 3], screenGraphics, boxB + (boxD >> 1) - 24 - 17, boxC + (boxE >> 1) - 6, boxD, 0, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, 0);
                    if (isKeyPressed(131072)) {
                        // Cancelling closes the server and replaces currentScreen before going
                        // back to the multiplayer menu 73.
                        currentScreen.closeServer();
                        currentScreen = new GameLink(Main.instance);
                        setState(73);
                    }
                    if (currentScreen.isServerReady()) {
                        setState(79);
                    }
                    if (currentScreen.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 56: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, boxB, boxC, boxD, boxE, 0);
                    drawText(fontData[285 + frame % 3], screenGraphics, boxB + (boxD >> 1) - 24, boxC + (boxE >> 1) - 6, boxD, 0, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, 0);
                    if (isKeyPressed(131072)) {
                        currentScreen.closeClient();
                        currentScreen = new GameLink(Main.instance);
                        setState(73);
                    }
                    // A finished search opens the device list in state 59.
                    if (currentScreen.isSearchDone()) {
                        setState(59);
                    }
                    if (currentScreen.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 57: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, boxB, boxC, boxD, boxE, 0);
                    drawText(fontData[284], screenGraphics, boxB + (boxD >> 1), boxC + (boxE >> 1) - 6, boxD, 2, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) 2, (byte) 2, 0);
                    if (hasKeyPressed()) {
                        setState(60);
                    }
                    if (currentScreen.isClientReady()) {
                        setState(79);
                    }
                    if (currentScreen.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 58: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                    // messageIndex stays 16 unless the error text equals the second literal, which
                    // selects 17.
                    int messageIndex = 16;
                    if ("\u521d\u59cb\u5316\u84dd\u7259\u5931\u8d25".equals(currentScreen.getErrorMessage())) {
                        messageIndex = 16;
                    } else if ("\u84dd\u7259\u8fde\u63a5\u5931\u8d25".equals(currentScreen.getErrorMessage())) {
                        messageIndex = 17;
                    }
                    drawText(spriteData[messageIndex], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                    drawTitle(screenGraphics, (byte) 15, 0);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 0, 0);
                    if (hasKeyPressed()) {
                        // Any key closes whichever end matches the role, then goes to state 73.
                        if (currentScreen.getRole() == 2) {
                            currentScreen.closeClient();
                            currentScreen = new GameLink(Main.instance);
                        } else if (currentScreen.getRole() == 1) {
                            currentScreen.closeServer();
                            currentScreen = new GameLink(Main.instance);
                        }
                        setState(73);
                    }
                    break;
                }
                case 59: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    drawPanel(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, 0);
                    drawListPanel(screenGraphics, boxF, boxG - bossX + bossVy, boxH, boxI);
                    // Found devices are listed 4 per page, and the page count rounds up.
                    int pageTotal = chatLines.size() / 4;
                    if (chatLines.size() % 4 != 0) {
                        pageTotal++;
                        chatLines.size();
                    }
                    // pageRow << 2 equals pageRow * 4. For example, page 2, row 1 selects entry 9.
                    selIndex = pageSel + (pageRow << 2);
                    // The row height is the default font height plus 2 pixels.
                    int lineHeight = Font.getDefaultFont().getHeight() + 2;
                    for (int row = 0; row < 4; row++) {
                        if (row == pageSel) {
                            drawHighlight(screenGraphics, boxF + 4, boxG + 19 + row * lineHeight - bossX + bossVy, boxH - 8, lineHeight);
                            // Only the highlighted row scrolls, and only when its cooldowns value
                            // exceeds the visible width boxH - 12. The offset grows by 3 pixels
                            // per frame and wraps once it passes that value.
                            if (cooldowns[row] > boxH - 8 - 4) {
                                chatScroll[row] += 3;
                                if (chatScroll[row] > cooldowns[row]) {
                                    chatScroll[row] = -boxH - 8 - 4;
                                }
                            }
                        }
                        graphics.setColor(12572160);
                        if (row + (pageRow << 2) < chatLines.size()) {
                            // Each row is clipped to its own cell so that scrolled text stays
                            // inside it.
                            screenGraphics.setClip(boxF + 4 + 2, boxG + 2 + 19 + row * lineHeight - bossX + bossVy, boxH - 8 - 4, lineHeight - 4);
                            screenGraphics.drawString((String) chatLines.elementAt(row + (pageRow << 2)), boxF + 3 + 4 - chatScroll[row],
                                    boxG + 3 + 19 + row * lineHeight - bossX + bossVy, 0);
                            screenGraphics.setClip(0, 0, 240, 320);
                        }
                    }
                    drawPageIndicator(screenGraphics, boxF - 2, boxG + boxI + 9 - bossX + bossVy, 158, pageRow, pageTotal, true);
                    drawTitle(screenGraphics, (byte) 16, 0);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            currentScreen.closeClient();
                            currentScreen = new GameLink(Main.instance);
                            setState(73);
                        } else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
                            // Confirm switches to the connecting state 57 and connects to the
                            // device at selIndex.
                            setState(57);
                            currentScreen.connectTo(selIndex);
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--pageSel < 0) {
                                pageSel = 0;
                            }
                            // Every cursor or page move clears all row scroll offsets before
                            // setting up the new selection.
                            for (int i = 0; i < cooldowns.length; i++) {
                                chatScroll[i] = 0;
                            }
                            selIndex = pageSel + (pageRow << 2);
                            if (cooldowns[selIndex] > boxH - 8 - 4) {
                                chatScroll[selIndex] = -boxH - 8 - 4;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++pageSel > chatLines.size() - 1) {
                                pageSel = (byte) (chatLines.size() - 1);
                            }
                            for (int i = 0; i < cooldowns.length; i++) {
                                chatScroll[i] = 0;
                            }
                            selIndex = pageSel + (pageRow << 2);
                            if (cooldowns[selIndex] > boxH - 8 - 4) {
                                chatScroll[selIndex] = -boxH - 8 - 4;
                            }
                        } else if (isKeyPressed(16384)) {
                            if (--pageRow < 0) {
                                pageRow = 0;
                            } else {
                                leftArrowTimer = 2;
                            }
                            for (int i = 0; i < cooldowns.length; i++) {
                                chatScroll[i] = 0;
                            }
                            selIndex = pageSel + (pageRow << 2);
                            if (cooldowns[selIndex] > boxH - 8 - 4) {
                                chatScroll[selIndex] = -boxH - 8 - 4;
                            }
                        } else if (isKeyPressed(32768)) {
                            if (++pageRow == pageTotal - 1) {
                                pageSel = 0;
                            }
                            if (pageRow > pageTotal - 1) {
                                pageRow = pageTotal - 1;
                            } else {
                                playerFrame = 2;
                            }
                            for (int i = 0; i < cooldowns.length; i++) {
                                chatScroll[i] = 0;
                            }
                            selIndex = pageSel + (pageRow << 2);
                            if (cooldowns[selIndex] > boxH - 8 - 4) {
                                chatScroll[selIndex] = -boxH - 8 - 4;
                            }
                        }
                        // In this state, link errors are only checked on input ticks.
                        if (currentScreen.hasError()) {
                            setState(58);
                        }
                    }
                    break;
                }
                case 60: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, boxB, boxC, boxD, boxE, 0);
                    drawText(fontData[285 + frame % 3], screenGraphics, boxB + (boxD >> 1) - 24, boxC + (boxE >> 1) - 6, boxD, 0, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) -1, 0);
                    // This state shows no soft keys. It ends on readiness (79) or on an error
                    // (58).
                    if (currentScreen.isClientReady()) {
                        setState(79);
                    }
                    if (currentScreen.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 61:
                    System.out.println("OK");
                    // The start sequence drops fadeBg and asks for the clientId track on every
                    // frame. The countdown runs only while the game is active.
                    fadeBg = null;
                    tickTimers();
                    playMusic(5 + clientId, -1);
                    drawGameScene(graphics);
                    drawHud();
                    if (isGameActive()) {
                        updateCountdown();
                    }
                    updateStartSequence();
                    Actor.tickActors();
                    syncNetwork();
                    break;
                case 62:
                    tickTimers();
                    drawGameScene(graphics);
                    if (isGameActive()) {
                        updatePlayers();
                    }
                    drawHud();
                    updateEffects();
                    // This waits until both flags2 entries are set. In mode 4, with counters[10]
                    // at 0 and no mirroring, actor type 32 plays first in state 63. Otherwise
                    // actor 26 is spawned directly.
                    if (flags2[0] && flags2[1]) {
                        if (hasModeFlag(4) && Actor.counters[10] == 0 && !mirrored) {
                            // Positions are fixed point with 8 fraction bits. + binds tighter than
                            // <<, so this is (120 + scrollX) * 256, and 48640 is 190 * 256.
                            Actor.spawnActor(32, 0, 120 + scrollX << 8, 48640, false);
                            setState(63);
                        } else {
                            // The variant is 2 * counters[10], plus 1 when mirrored, and mirrored
                            // is cleared here. Example: counters[10] of 1 with mirroring gives
                            // variant 3.
                            int variant = 0 + (Actor.counters[10] << 1);
                            if (mirrored) {
                                mirrored = false;
                                variant++;
                            }
                            Actor.spawnActor(26, variant, 120 + scrollX << 8, 48640, false);
                            setState(64);
                        }
                    }
                    Actor.tickActors();
                    syncNetwork();
                    break;
                case 63:
                    drawGameScene(graphics);
                    updatePlayers();
                    drawHud();
                    // State 63 waits for Actor.done, then spawns actor 26 with the unmirrored
                    // variant.
                    if (Actor.done) {
                        Actor.spawnActor(26, 0 + (Actor.counters[10] << 1), 120 + scrollX << 8, 48640, false);
                        setState(64);
                    }
                    break;
                case 64:
                    tickTimers();
                    drawGameScene(graphics);
                    if (isGameActive()) {
                        updatePlayers();
                    }
                    drawHud();
                    updateEnemies();
                    updateEffects();
                    // The tutorial logic runs only under mode flag 8.
                    if (hasModeFlag(8)) {
                        updateTutorial();
                    }
                    Actor.tickActors();
                    syncNetwork();
                    break;
                case 65:
                    tickTimers();
                    if (isGameActive()) {
                        updatePlayers();
                    }
                    drawGameScene(graphics);
                    drawHud();
                    if (isGameActive()) {
                        idleTicks++;
                        if (Actor.expired) {
                            playVictoryEffect();
                        }
                        // idleTicks / 60 > 0 means at least 60 active frames have passed. Nothing
                        // in this method resets idleTicks.
                        if (idleTicks / 60 > 0) {
                            curtain = 0;
                            if (hasModeFlag(4)) {
                                // In mode 4, a counters[15] value of 2 or more adds bombs, bonusC
                                // and bonusD to bonusA and opens the bonus screen 76. Every other
                                // case goes to state 66.
                                if (Actor.counters[15] >= 2) {
                                    bonusA += bombs + bonusC + bonusD;
                                    setState(76);
                                } else {
                                    setState(66);
                                }
                            } else {
                                setState(66);
                            }
                        }
                    }
                    Actor.tickActors();
                    syncNetwork();
                    break;
                case 66:
                    tickTimers();
                    if (isGameActive()) {
                        updatePlayers();
                    }
                    drawGameScene(graphics);
                    drawHud();
                    if (isGameActive()) {
                        // Further rounds start at once. The retry or quit prompt appears only when
                        // none remain.
                        if (hasNextRound()) {
                            startNextRound();
                        } else {
                            fightFlag = true;
                        }
                    }
                    if (fightFlag) {
                        drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7] + 15, 0);
                        drawText(fontData[168], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                        drawText(fontData[169], screenGraphics, 120, Collision.rects[9][5] + 14 + 15, Collision.rects[9][6], 2, 16777215);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            // Retry clears the stage, actors, players, items and HUD, resets
                            // bonusA, and restarts at state 61.
                            clearStage();
                            Actor.resetActors();
                            resetPlayerState();
                            resetItems();
                            resetHud();
                            bonusA = 0;
                            setState(61);
                        } else if (isKeyPressed(131072)) {
                            // Quitting keeps bonusA: in mode 4 a positive total is saved for
                            // curStageId.
                            if (hasModeFlag(4) && bonusA > 0) {
                                loader.addScore(bonusA, curStageId);
                            }
                            setState(81);
                        }
                    }
                    drawResultOverlay();
                    Actor.tickActors();
                    syncNetwork();
                    break;
                case 67: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    byte[] labels = {17, 6, 5};
                    for (byte b = 0; b < labels.length; b++) {
                        drawMenuButton(screenGraphics, boxB, boxC + b * (boxE + 15) - bossX + bossVy, boxD, boxE, cameraMode == b);
                        drawMenuLabel(labels[b], boxB + (boxD >> 1), boxC + (boxE >> 1) - 9 + b * (boxE + 15) - bossX + bossVy, 17, cameraMode == b);
                    }
                    drawTitle(screenGraphics, (byte) 0, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--cameraMode < 0) {
                                cameraMode = 0;
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++cameraMode > labels.length - 1) {
                                cameraMode = (byte) (labels.length - 1);
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                            // Labels are font ids. 5 opens the skill list 8, 6 opens selection
                            // state 70, and 17 opens selection state 80.
                            if (labels[cameraMode] == 5) {
                                slideToState(8);
                            } else if (labels[cameraMode] == 6) {
                                slideToState(70);
                            } else if (labels[cameraMode] == 7) {
                                slideToState(73);
                            } else if (labels[cameraMode] == 17) {
                                slideToState(80);
                            }
                        } else if (isKeyPressed(131072)) {
                            slideToState(7);
                        }
                    }
                    break;
                }
                case 68: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    drawPanel(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, 0);
                    drawListPanel(screenGraphics, boxF, boxG - bossX + bossVy, boxH, boxI);
                    drawText(fontData[272], screenGraphics, boxF + 6, boxG + 8 - bossX + bossVy, 240, 0, 16777215);
                    drawHighlight(screenGraphics, boxF + 4, boxG + 30 - bossX + bossVy, boxH - 8, 64);
                    graphics.setClip(boxF + 4 + 2, boxG + 30 + 2 - bossX + bossVy, boxH - 8 - 4, 60);
                    // When flagZ is set, this draw also measures the description height into
                    // contentHeight.
                    if (flagZ) {
                        flagZ = false;
                        contentHeight = loader.getSkills()[selIndex].drawDescription(graphics, boxF + 4 + 3, boxG + 30 + 3 - countY - bossX + bossVy, boxH - 8 - 6) + bossX + bossVy;
                    } else {
                        loader.getSkills()[selIndex].drawDescription(graphics, boxF + 4 + 3, boxG + 30 + 3 - countY - bossX + bossVy, boxH - 8 - 6);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    int pageTotal = 0;
                    // The description box is 60 pixels tall. Its scroll range is contentHeight -
                    // (boxG + 32) - 40, moved in 15-pixel steps.
                    if (contentHeight - (boxG + 30 + 2) - 40 > 0) {
                        pageTotal = (contentHeight - (boxG + 30 + 2) - 40) / 15 + 1;
                        drawScrollBar(screenGraphics, boxF + 4 + 2 + boxH - 8 - 4 - 8, boxG + 30 + 2 - bossX + bossVy, 60, minimapState, pageTotal + 1);
                    }
                    drawText(fontData[273], screenGraphics, boxF + 4 + 2, boxG + 30 + 64 + 8 - 1 - bossX + bossVy, 240, 0, 16777215);
                    drawValue(screenGraphics, boxF + 4 + 2 + 130, boxG + 30 + 64 + 8 - bossX + bossVy, loader.getSkills()[selIndex].getPrize(), true, 1);
                    drawText(fontData[274], screenGraphics, boxF + 4, boxG + 30 + 64 + 39 - bossX + bossVy, 240, 0, 16777215);
                    drawHighlight(screenGraphics, boxF + 4 + 91, boxG + 30 + 64 + 29 - bossX + bossVy, 34, 34);
                    loader.getSkills()[selIndex].drawIcon(chestImage, boxF + 4 + 91 + 2, boxG + 30 + 64 + 29 + 2 - bossX + bossVy);
                    drawHighlight(screenGraphics, boxF, boxG + boxI + 6 - bossX + bossVy, boxH, 20);
                    screenGraphics.setClip(boxF + 1, boxG + boxI + 6 - bossX + bossVy, boxH - 3, 20);
                    int tickerWidth = loader.getSkills()[selIndex].drawTicker(screenGraphics, boxF + 3 - cameraOffsetY, boxG + boxI + 6 + 3 - bossX + bossVy);
                    screenGraphics.setClip(0, 0, 240, 320);
                    // The ticker scrolls only when it is wider than the box. It moves 2 pixels per
                    // frame and restarts from -boxH once the text has passed.
                    if (tickerWidth > boxH) {
                        if ((cameraOffsetY += 2) > tickerWidth) {
                            cameraOffsetY = -boxH;
                        }
                    } else {
                        cameraOffsetY = 0;
                    }
                    drawTitle(screenGraphics, (byte) 10, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            clientId = -1;
                            // Skill mode 2 sets flag 32, and every other mode sets flag 8.
                            if (loader.getSkills()[selIndex].getMode() != 1 && loader.getSkills()[selIndex].getMode() == 2) {
                                setModeFlag(32);
                            } else {
                                setModeFlag(8);
                            }
                            // Skill ids of 11 and above map to stage id - 11, and lower ids to id
                            // - 1. For example, 12 gives 1 and 3 gives 2.
                            if (loader.getSkills()[selIndex].getId() >= 11) {
                                Actor.selectedStage = loader.getSkills()[selIndex].getId() - 11;
                            } else {
                                Actor.selectedStage = loader.getSkills()[selIndex].getId() - 1;
                            }
                            System.out.println(new StringBuffer("CActor.cur_single_stage_id=").append(Actor.selectedStage).toString());
                            slideToState(69);
                        } else if (isKeyPressed(131072)) {
                            slideToState(8);
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if ((countY -= 15) < 0) {
                                countY = 0;
                            }
                            if (--minimapState < 0) {
                                minimapState = 0;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (contentHeight - (boxG + 30 + 2) - 40 <= 0) {
                                return;
                            }
                            if ((countY += 15) > contentHeight - (boxG + 30 + 2) - 40) {
                                countY = contentHeight - (boxG + 30 + 2) - 40;
                            }
                            if (++minimapState > pageTotal) {
                                minimapState = (byte) pageTotal;
                            }
                        }
                    }
                    break;
                }
                case 69:
                case 80:
                case 84:
                case 85:
                    drawBackground(screenGraphics);
                    exitFlag = -1;
                    // A direction of -1 leaves curStageId unchanged.
                    if (direction != -1) {
                        curStageId = direction;
                    }
                    // Four flows share this screen. frameTick2 decides which ids are set and which
                    // state (9, 86, 87 or 13) is passed to drawCharacterSelect.
                    if (frameTick2 == 80) {
                        setModeFlag(1);
                        clientId = curStageId;
                        drawCharacterSelect(screenGraphics, 6, 71 - bossX + bossVy, direction, exitFlag, 9);
                    } else if (frameTick2 == 84) {
                        drawCharacterSelect(screenGraphics, 6, 71 - bossX + bossVy, direction, exitFlag, 86);
                    } else if (frameTick2 == 85) {
                        clientId = direction;
                        drawCharacterSelect(screenGraphics, 6, 71 - bossX + bossVy, direction, exitFlag, 87);
                    } else {
                        drawCharacterSelect(screenGraphics, 6, 71 - bossX + bossVy, direction, exitFlag, 13);
                    }
                    // 30720 is 120 << 8, which centres the preview. Its y value is (281 + bossX -
                    // bossVy) << 8, since + binds tighter than <<.
                    bossActor.posX = 30720;
                    bossActor.posY = 281 + bossX - bossVy << 8;
                    // Characters 3 to 5 are drawn flipped.
                    if (direction != 0 && direction != 1 && direction != 2) {
                        bossActor.setFlipped(true);
                    } else {
                        bossActor.setFlipped(false);
                    }
                    bossActor.draw(screenGraphics);
                    graphics.drawImage(playNameBak, 155, 212 + bossX - bossVy, 0);
                    drawImageRegion(eye1Image, Collision.bounds[direction][0], Collision.bounds[direction][1], Collision.bounds[direction][2], Collision.bounds[direction][3], 0, 155 + (playNameBak.getWidth() >> 1),
                            212 + (playNameBak.getHeight() >> 1) + bossX - bossVy, 3);
                    drawTitle(screenGraphics, (byte) 1, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    // After a confirm, dirC counts down while inputLocked2 holds input. exitFlag
                    // is rerolled on even counts, and dirB is set to 8 when the count reaches
                    // zero.
                    if (inputLocked2 && dirC > 0) {
                        if (dirC % 2 == 0) {
                            exitFlag = (byte) Collision.randomRange(0, 5);
                        }
                        if (--dirC == 0) {
                            dirB = 8;
                        }
                    }
                    pollKeys(keyMask);
                    if (isInputTick() && !inputLocked2) {
                        // Confirm does not leave the screen. It sets dirA and locks input, so the
                        // countdown above takes over.
                        if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                            dirA = 8;
                            inputLocked2 = true;
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            // direction is clamped to the range 0 to 5, and the preview animation
                            // follows it.
                            if (--direction < 0) {
                                direction = 0;
                            } else {
                                bossActor.setAnimation(0 + direction);
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++direction > 5) {
                                direction = 5;
                            } else {
                                bossActor.setAnimation(0 + direction);
                            }
                        } else if (isKeyPressed(131072)) {
                            if (frameTick2 == 80) {
                                slideToState(67);
                            } else if (frameTick2 == 84) {
                                slideToState(73);
                            } else if (frameTick2 == 85) {
                                slideToState(73);
                            } else {
                                slideToState(68);
                            }
                        }
                    }
                    break;
                case 70:
                    drawBackground(screenGraphics);
                    drawCharacterSelect(screenGraphics, 6, 71 - bossX + bossVy, direction, exitFlag, 71);
                    if (direction != -1) {
                        curStageId = direction;
                    }
                    // Once exitFlag holds a rolled value, it becomes clientId.
                    if (exitFlag != -1) {
                        clientId = exitFlag;
                    }
                    bossActor.posX = 30720;
                    bossActor.posY = 281 + bossX - bossVy << 8;
                    if (direction != 0 && direction != 1 && direction != 2) {
                        bossActor.setFlipped(true);
                    } else {
                        bossActor.setFlipped(false);
                    }
                    bossActor.draw(screenGraphics);
                    graphics.drawImage(playNameBak, 155, 212 + bossX - bossVy, 0);
                    drawImageRegion(eye1Image, Collision.bounds[direction][0], Collision.bounds[direction][1], Collision.bounds[direction][2], Collision.bounds[direction][3], 0, 155 + (playNameBak.getWidth() >> 1),
                            212 + (playNameBak.getHeight() >> 1) + bossX - bossVy, 3);
                    drawTitle(screenGraphics, (byte) 1, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    if (inputLocked2 && dirC > 0) {
                        if (dirC % 2 == 0) {
                            exitFlag = (byte) Collision.randomRange(0, 5);
                        }
                        if (--dirC == 0) {
                            dirB = 8;
                        }
                    }
                    pollKeys(keyMask);
                    if (isInputTick() && !inputLocked2) {
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            dirA = 8;
                            inputLocked2 = true;
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            if (--direction < 0) {
                                direction = 0;
                            } else {
                                bossActor.setAnimation(0 + direction);
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++direction > 5) {
                                direction = 5;
                            } else {
                                bossActor.setAnimation(0 + direction);
                            }
                        } else if (isKeyPressed(131072)) {
                            slideToState(67);
                        }
                    }
                    break;
                case 71: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    int[] targets = {9, 74, 75};
                    drawMenuButton(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, cameraMode == 0);
                    drawMenuButton(screenGraphics, boxF, boxG - bossX + bossVy, boxH, boxI, cameraMode == 1);
                    drawMenuButton(screenGraphics, boxF, boxG + boxI + 14 - bossX + bossVy, boxH, boxI + 8, cameraMode == 2);
                    drawMenuLabel((byte) 19, boxB + (boxD >> 1), boxC + 13 - bossX + bossVy, 17, cameraMode == 0);
                    drawImageRegion(panelImage, 0, 0, 131, 82, 0, boxF + 16 - 15, boxG + 12 - 19 - bossX + bossVy, 0);
                    drawImageRegion(panelImage, 0, 82, 131, 102, 0, boxF + 17 - 15, boxG - 21 + boxI + 14 + 5 - bossX + bossVy, 0);
                    drawTitle(screenGraphics, (byte) 2, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--cameraMode < 0) {
                                cameraMode = 0;
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++cameraMode > targets.length - 1) {
                                cameraMode = (byte) (targets.length - 1);
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            // itemPicked true routes the back key of 74 or 75 to this screen.
                            itemPicked = true;
                            if (targets[cameraMode] == 9) {
                                // Loading a stage from here adds mode flag 4.
                                setModeFlag(4);
                                menuPage = loader.getCharacterStat(direction);
                            }
                            slideToState(targets[cameraMode]);
                        } else if (isKeyPressed(131072)) {
                            slideToState(70);
                        }
                    }
                    break;
                }
                case 72:
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawString("\u683c\u6597\u6a21\u5f0f", 0, 0, 0);
                    screenGraphics.drawString("\u5730\u56fe\u5267\u60c5", 0, 20, 0);
                    screenGraphics.drawString("5\u952e\u5f00\u59cb", 0, 40, 0);
                    // Key 512 starts loading and 131072 goes to state 71.
                    if (isKeyPressed(512)) {
                        System.out.println("\u5f00\u59cb\u6e38\u620f");
                        setState(9);
                        break;
                    }
                    if (isKeyPressed(131072)) {
                        setState(71);
                    }
                    break;
                case 73: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    byte[] labels = {0, 1, 2};
                    for (byte b = 0; b < labels.length; b++) {
                        drawMenuButton(screenGraphics, boxB, boxC + b * (boxE + 20) - bossX + bossVy, boxD, boxE, chestState == b);
                        drawMenuLabel(labels[b], boxB + (boxD >> 1), boxC + (boxE >> 1) - 9 + b * (boxE + 20) - bossX + bossVy, 17, chestState == b);
                    }
                    drawTitle(screenGraphics, (byte) 11, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(1048576) || isKeyPressed(1048576) || isKeyPressed(65536)) {
                            // Entry 0 hosts through character select 84, entry 1 joins through 85,
                            // and entry 2 shows records in 83.
                            if (chestState == 0) {
                                slideToState(84);
                            } else if (chestState == 1) {
                                slideToState(85);
                            } else if (chestState == 2) {
                                slideToState(83);
                            }
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            chestState--;
                            if (chestState < 0) {
                                chestState = 0;
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            chestState++;
                            if (chestState > labels.length - 1) {
                                chestState = (byte) (labels.length - 1);
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(131072)) {
                            slideToState(67);
                        }
                    }
                    break;
                }
                case 74: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    drawPanel(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, 0);
                    drawPanel(screenGraphics, boxF, boxG - bossX + bossVy, boxH, boxI, 1);
                    drawPanel(screenGraphics, boxB + 1, boxC - 40 - bossX + bossVy, 84, 26, 1);
                    drawText(fontData[225 + Collision.characterIds[direction]], screenGraphics, boxB + 1 + 42, boxC - 40 - bossX + bossVy + 6, 84, 2, 16777215);
                    drawValue(screenGraphics, boxF + boxH, boxG + boxI + 2 - bossX + bossVy, loader.getMoney(), true, 1);
                    if (loader.getItems() != null) {
                        // There are 8 slots per page (2 rows of 4). The page count rounds up and
                        // is never below 1, even with no items.
                        Collision.pageCount = loader.getItems().length / 8;
                        if (loader.getItems().length % 8 != 0) {
                            Collision.pageCount++;
                        }
                        if (Collision.pageCount <= 0) {
                            Collision.pageCount = 1;
                        }
                    } else {
                        Collision.pageCount = 1;
                    }
                    int slotIndex = 0;
                    byte row;
                    for (row = 0; row < 2; row++) {
                        for (byte col = 0; col < 4; col++) {
                            drawHighlight(screenGraphics, boxF + 22 + col * 39, boxG + 7 + row * 39 - bossX + bossVy, 34, 34);
                        }
                    }
                    drawPageIndicator(screenGraphics, boxF + 22 - 5, boxG + 7 + row * 39 - bossX + bossVy, 161, actionCount, Collision.pageCount, true);
                    // Only the page equal to actionCount is drawn. For it, page * 156 -
                    // actionCount * 156 cancels to 0, and 156 is four 39-pixel columns.
                    for (byte page = 0; page < Collision.pageCount; page++) {
                        for (byte slotRow = 0; slotRow < 2; slotRow++) {
                            for (byte col = 0; col < 4; col++) {
                                if (loader.getItems() != null && (page << 3) + (slotRow << 2) + col < loader.getItems().length && page == actionCount) {
                                    loader.getItems()[(page << 3) + (slotRow << 2) + col]
                                            .drawIcon(screenGraphics, chestImage, bridgeImage, boxF + 22 + page * 156 + col * 39 + 2 - actionCount * 156,
                                            boxG + 7 + slotRow * 39 + 2 - bossX + bossVy, 0);
                                }
                            }
                        }
                    }
                    if (!flagO) {
                        // The cursor sits over column keyCount and row gemCount, converted to
                        // fixed point with << 8.
                        cursorActor.posX = boxF + 22 + 2 + keyCount * 39 << 8;
                        cursorActor.posY = boxG + 7 + 32 + 1 + gemCount * 39 - bossX + bossVy << 8;
                        cursorActor.draw(graphics);
                    }
                    // The slot index is page * 8 + row * 4 + column. For example, page 1, row 1,
                    // column 2 gives 14.
                    int selected = (actionCount << 3) + (gemCount << 2) + keyCount;
                    int moneyY = 57 - bossX + bossVy;
                    drawMoney(screenGraphics, 130, moneyY);
                    if (loader.getItems() != null && selected < loader.getItems().length) {
                        drawText(fontData[loader.getItems()[selected].getNameIndex()], screenGraphics, 120, boxC + 6 - bossX + bossVy, 240, 2, 57969);
                    }
                    drawTitle(screenGraphics, (byte) 3, -bossY + bossVx);
                    // Popups are checked in a fixed order: sell, slot choice, owned-by-other
                    // notice, detail, then the action menu. Each branch returns, so only the first
                    // open popup is drawn and receives input.
                    if (chestOpen) {
                        int popupX = boxB;
                        int popupY = boxC - 4;
                        drawPopup(screenGraphics, popupX, popupY + 9, 195, 53);
                        drawText(fontData[214], screenGraphics, popupX + 15, popupY + 20 + 2, 240, 0, 16777215);
                        // Text width is taken as 12 pixels per glyph of the fontData entry.
                        drawText(fontData[loader.getItems()[selected].getNameIndex()], screenGraphics, popupX + 15 + 12 + fontData[214].length * 12, popupY + 20 + 2, 240, 0,
                                16765272);
                        drawText(fontData[220], screenGraphics, popupX + 15, popupY + 20 + 2 + 15, 240, 0, 16777215);
                        drawValue(screenGraphics, popupX + 15 + fontData[220].length * 12 + 20, popupY + 20 + 2 + 15, loader.getItems()[selected].getSellPrice(), false, 0);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                        if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                            if (isKeyPressed(131072)) {
                                chestOpen = false;
                            }
                            return;
                        }
                        // Selling closes both this popup and the action menu that opened it.
                        loader.sellItem(selected);
                        chestOpen = false;
                        doorOpen = false;
                        return;
                    }
                    if (flagO) {
                        int popupY = boxC - 4;
                        drawPopup(screenGraphics, 23, popupY + 9, 195, 53);
                        drawText(fontData[221], screenGraphics, 120, popupY + 20 + 2, 195, 2, 16777215);
                        // hintIndex 0 or 1 picks one of two slots. The cursor steps by one box
                        // width plus 9 pixels.
                        cursorActor.posX = 132 + hintIndex * (cloudImage.getWidth() + 9) << 8;
                        cursorActor.posY = moneyY + 3 + 31 + cloudImage.getHeight() + 9 << 8;
                        cursorActor.draw(graphics);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                        if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                            if (isKeyPressed(131072)) {
                                flagO = false;
                            } else if (isKeyPressed(4) || isKeyPressed(256)) {
                                hintIndex = 0;
                            } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                                hintIndex = 1;
                            }
                            return;
                        }
                        // Equips the selected item on the current character in slot hintIndex.
                        loader.equipItem(Collision.characterIds[direction], loader.getItems()[selected].getType(), selected, hintIndex);
                        flagO = false;
                        return;
                    }
                    if (bossSpawned) {
                        int popupY = boxC - 4;
                        int popupX = boxB;
                        drawPopup(screenGraphics, popupX, popupY + 9, 195, 50);
                        drawText(fontData[222], screenGraphics, popupX + 9 + 3, popupY + 20 + 2, 195, 0, 16777215);
                        drawText(fontData[loader.getItems()[selected].getOwnerNameIndex()], screenGraphics, popupX + 9 + 3 + 5 + fontData[222].length * 12, popupY + 20 + 2, 195, 0,
                                16765272);
                        drawText(fontData[223], screenGraphics, popupX + 3 + 9 + 10 + (fontData[222].length + fontData[loader.getItems()[selected].getOwnerNameIndex()].length) * 12,
                                popupY + 20 + 2, 195, 0, 16777215);
                        drawText(fontData[224], screenGraphics, popupX + 97, popupY + 20 + 2 + 15, 195, 2, 16711680);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                        if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(1048576)) {
                            if (isKeyPressed(131072)) {
                                bossSpawned = false;
                            }
                            return;
                        }
                        // Confirming the notice unequips the item from its current owner.
                        loader.unequipItem(selected);
                        bossSpawned = false;
                        return;
                    }
                    if (detailOpen) {
                        drawPopup(screenGraphics, 23, 42, 195, 229);
                        screenGraphics.setClip(33, 52, 175, 209);
                        // Type 2 items show their recipe together with the ingredient grid in
                        // gridW. Other types show plain detail for the current character.
                        if (loader.getItems()[selected].getType() == 2) {
                            if (flagZ) {
                                contentHeight = loader.getItems()[selected].drawRecipeDetail(screenGraphics, chestImage, gridW, loader.getItems(), 37, 56 - countY, 195, true);
                                flagZ = false;
                            } else {
                                loader.getItems()[selected].drawRecipeDetail(screenGraphics, chestImage, gridW, loader.getItems(), 37, 56 - countY, 195, true);
                            }
                        } else if (flagZ) {
                            contentHeight = loader.getItems()[selected].drawDetail(screenGraphics, chestImage, 37, 56, 195, Collision.characterIds[direction]);
                            flagZ = false;
                        } else {
                            loader.getItems()[selected].drawDetail(screenGraphics, chestImage, 37, 56 - countY, 195, Collision.characterIds[direction]);
                        }
                        screenGraphics.setClip(0, 0, 240, 320);
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                        if (isKeyPressed(131072)) {
                            detailOpen = false;
                            return;
                        }
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            if ((countY -= 15) < 0) {
                                countY = 0;
                            }
                            return;
                        }
                        if (isKeyPressed(2) || isKeyPressed(4096)) {
                            // The detail scroll range is contentHeight - 42 - 209 + 15, moved in
                            // 15-pixel steps. Nothing scrolls when that value is 0 or less.
                            if (contentHeight - 42 - 209 + 15 <= 0) {
                                return;
                            }
                            if ((countY += 15) > contentHeight - 42 - 209 + 15) {
                                countY = contentHeight - 42 - 209 + 15;
                            }
                        }
                        return;
                    }
                    if (doorOpen) {
                        // The action menu is options * 15 + 24 pixels tall and ends at y 300. For
                        // example, 4 options give 84 pixels starting at y 216.
                        int menuHeight = Collision.menuOptions.length * 15 + 24;
                        int menuY = 300 - menuHeight;
                        drawPopup(screenGraphics, 6, menuY, 44, menuHeight);
                        for (byte option = 0; option < Collision.menuOptions.length; option++) {
                            if (difficultyLevel == option) {
                                drawText(fontData[Collision.menuOptions[option]], screenGraphics, 28, menuY + option * 15 + 13, 240, 2, 16765272);
                            } else {
                                drawText(fontData[Collision.menuOptions[option]], screenGraphics, 28, menuY + option * 15 + 13, 240, 2, 8947848);
                            }
                        }
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                        if (!isKeyPressed(1048576) && !isKeyPressed(512)) {
                            if (isKeyPressed(131072)) {
                                doorOpen = false;
                            } else if (isKeyPressed(1) || isKeyPressed(64)) {
                                if (--difficultyLevel < 0) {
                                    difficultyLevel = 0;
                                }
                            } else if ((isKeyPressed(2) || isKeyPressed(256)) && ++difficultyLevel > Collision.menuOptions.length - 1) {
                                difficultyLevel = (byte) (Collision.menuOptions.length - 1);
                            }
                            return;
                        }
                        // The entry's font id picks the action: 212 equips, 213 unequips, 214
                        // opens the sell popup, 217 shows detail, and 215 closes.
                        if (Collision.menuOptions[difficultyLevel] == 212) {
                            // Type 0 first needs a slot choice through flagO. Other types are
                            // equipped directly with slot -1.
                            if (loader.getItems()[selected].getType() == 0) {
                                flagO = true;
                            } else {
                                loader.equipItem(Collision.characterIds[direction], loader.getItems()[selected].getType(), selected, (byte) -1);
                            }
                            doorOpen = false;
                            return;
                        }
                        if (Collision.menuOptions[difficultyLevel] == 213) {
                            // Only an item owned by the current character is unequipped directly.
                            // Otherwise the notice naming its owner opens.
                            if (loader.getItems()[selected].getOwner() == Collision.characterIds[direction]) {
                                loader.unequipItem(selected);
                            } else {
                                System.out.println(new StringBuffer("\u8fd9\u4e2a\u88c5\u5907\u662f:")
                                        .append(loader.getItems()[selected].getOwner()).append("\u88c5\u5907\u4e0a\u4e86").toString());
                                bossSpawned = true;
                            }
                            doorOpen = false;
                            return;
                        }
                        if (Collision.menuOptions[difficultyLevel] == 214) {
                            chestOpen = true;
                            return;
                        }
                        if (Collision.menuOptions[difficultyLevel] == 217) {
                            // Ingredients are looked up before detail opens. countY and flagZ
                            // restart scrolling and measurement.
                            if (loader.getItems()[selected].getType() == 2) {
                                gridW = null;
                                gridW = loader.findIngredients(loader.getItems()[selected].getRecipe());
                            }
                            detailOpen = true;
                            countY = 0;
                            flagZ = true;
                            return;
                        }
                        if (Collision.menuOptions[difficultyLevel] == 215) {
                            doorOpen = false;
                        }
                        return;
                    }
                    drawSoftKeys(screenGraphics, (byte) 1, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            // Back returns to whichever menu opened this screen and then saves the
                            // item list.
                            if (!itemPicked) {
                                slideToState(13);
                            } else {
                                slideToState(71);
                            }
                            loader.saveItems();
                        } else if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            if (loader.getItems() == null) {
                                return;
                            }
                            // Empty slots on a partly filled page do nothing.
                            if (selected > loader.getItems().length - 1) {
                                return;
                            }
                            difficultyLevel = 0;
                            doorOpen = true;
                            Collision.menuOptions = null;
                            // Unowned items offer equip when they are meant for this character, or
                            // when they are type 0 or 1 with no character restriction. Other
                            // unowned items are view-only, and owned items only offer unequip.
                            if (loader.getItems()[selected].getOwner() == ResourceLoader.noOwner) {
                                if (loader.getItems()[selected].getRequiredCharacter() == Collision.characterIds[direction]) {
                                    Collision.menuOptions = Collision.equipOptions;
                                } else if (loader.getItems()[selected].getType() != 1 && loader.getItems()[selected].getType() != 0
                                        || loader.getItems()[selected].getRequiredCharacter() != -1 && loader.getItems()[selected].getRequiredCharacter() != Collision.characterIds[direction]) {
                                    Collision.menuOptions = Collision.viewOptions;
                                } else {
                                    Collision.menuOptions = Collision.equipOptions;
                                }
                            } else {
                                System.out.println("\u8fd9\u4e2a\u9053\u5177\u88ab\u88c5\u5907\u4e0a\u4e86,\u53ea\u53ef\u4ee5\u5378\u4e0b\uff0c\u53d6\u6d88");
                                Collision.menuOptions = Collision.unequipOptions;
                            }
                        } else if (isKeyPressed(16384)) {
                            if (--actionCount < 0) {
                                actionCount = 0;
                            } else {
                                leftArrowTimer = 2;
                            }
                        } else if (isKeyPressed(32768)) {
                            if (++actionCount > Collision.pageCount - 1) {
                                actionCount = Collision.pageCount - 1;
                            } else {
                                playerFrame = 2;
                            }
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            // The column wraps over 0 to 3 and the row over 0 to 1, while pages
                            // clamp.
                            if (--keyCount < 0) {
                                keyCount = 3;
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++keyCount > 3) {
                                keyCount = 0;
                            }
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--gemCount < 0) {
                                gemCount = 1;
                            }
                        } else if ((isKeyPressed(2) || isKeyPressed(4096)) && ++gemCount > 1) {
                            gemCount = 0;
                        }
                    }
                    break;
                }
                case 75: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    drawPortfolio(120 - jumpState, boxC - jumpCount - bossX + bossVy);
                    // checkpoint is the item index of the last crafted item, or -1 for none.
                    // craftActor plays until finished, after which the item's icon is shown
                    // instead.
                    if (checkpoint != -1) {
                        if (craftActor.finished) {
                            loader.getItems()[checkpoint].drawIconAt(chestImage, 120 - jumpState + 35, boxC - jumpCount + 18 - bossX + bossVy, 0);
                        } else {
                            craftActor.posX = 120 - jumpState + 35 + 15 << 8;
                            craftActor.posY = boxC - jumpCount + 18 + 15 - bossX + bossVy << 8;
                            craftActor.draw(screenGraphics);
                        }
                    }
                    drawPanel(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, 0);
                    drawPanel(screenGraphics, boxF, boxG - bossX + bossVy, boxH, boxI, 1);
                    drawValue(screenGraphics, boxF + boxH, boxG + boxI + 2 - bossX + bossVy, loader.getMoney(), true, 1);
                    if (loader.getItems() != null) {
                        // Pages here count recipe entries, 8 per page, and there is always at
                        // least one page.
                        if (loader.getRecipeIndices() == null) {
                            Collision.pageCount = 1;
                        } else {
                            Collision.pageCount = loader.getRecipeIndices().length / 8;
                            if (loader.getRecipeIndices().length % 8 != 0) {
                                Collision.pageCount++;
                            }
                            if (Collision.pageCount <= 0) {
                                Collision.pageCount = 1;
                            }
                        }
                    } else {
                        Collision.pageCount = 1;
                    }
                    int slotIndex = 0;
                    byte row;
                    for (row = 0; row < 2; row++) {
                        for (byte col = 0; col < 4; col++) {
                            drawHighlight(screenGraphics, boxF + 22 + col * 39, boxG + 7 + row * 39 - bossX + bossVy, 34, 34);
                        }
                    }
                    drawPageIndicator(screenGraphics, boxF + 22 - 5, boxG + 7 + row * 39 - bossX + bossVy, 161, actionCount, Collision.pageCount, true);
                    for (byte page = 0; page < Collision.pageCount; page++) {
                        for (byte slotRow = 0; slotRow < 2; slotRow++) {
                            for (byte col = 0; col < 4; col++) {
                                // Grid slots hold recipe indices, which map into the item list.
                                if (loader.getItems() != null && (page << 3) + (slotRow << 2) + col < loader.getRecipeIndices().length && page == actionCount) {
                                    loader.getItems()[loader.getRecipeIndices()[(page << 3) + (slotRow << 2) + col]]
                                            .drawIcon(screenGraphics, chestImage, bridgeImage, boxF + 22 + page * 156 + col * 39 + 2 - actionCount * 156,
                                            boxG + 7 + slotRow * 39 + 2 - bossX + bossVy, 0);
                                }
                            }
                        }
                    }
                    cursorActor.posX = boxF + 22 + 2 + keyCount * 39 << 8;
                    cursorActor.posY = boxG + 7 + 32 + 1 + gemCount * 39 - bossX + bossVy << 8;
                    cursorActor.draw(graphics);
                    int selected = (actionCount << 3) + (gemCount << 2) + keyCount;
                    if (loader.getRecipeIndices() != null && selected < loader.getRecipeIndices().length) {
                        drawText(fontData[loader.getItems()[loader.getRecipeIndices()[selected]].getNameIndex()], screenGraphics, 120, boxC + 6 - bossX + bossVy, 240, 2, 57969);
                    }
                    drawTitle(screenGraphics, (byte) 4, -bossY + bossVx);
                    if (detailOpen) {
                        drawPopup(screenGraphics, 23, 42, 195, 229);
                        screenGraphics.setClip(33, 52, 175, 209);
                        if (flagZ) {
                            contentHeight = loader.getItems()[loader.getRecipeIndices()[selected]].drawRecipeDetail(screenGraphics, chestImage, gridW, loader.getItems(), 37, 56 - countY, 195, false);
                            flagZ = false;
                            System.out.println(new StringBuffer("\u603b\u9ad8\u5ea6=").append(contentHeight).toString());
                        } else {
                            loader.getItems()[loader.getRecipeIndices()[selected]].drawRecipeDetail(screenGraphics, chestImage, gridW, loader.getItems(), 37, 56 - countY, 195, false);
                        }
                        screenGraphics.setClip(0, 0, 240, 320);
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                        if (isKeyPressed(131072)) {
                            detailOpen = false;
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if ((countY -= 15) < 0) {
                                countY = 0;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (contentHeight - 42 - 209 + 15 <= 0) {
                                return;
                            }
                            if ((countY += 15) > contentHeight - 42 - 209 + 15) {
                                countY = contentHeight - 42 - 209 + 15;
                            }
                        }
                        if (isKeyPressed(131072)) {
                            detailOpen = false;
                        }
                        return;
                    }
                    // errorOpen shows fontData[countT] until any key is pressed.
                    if (errorOpen) {
                        int popupY = boxG - 4;
                        int popupX = boxF;
                        drawPopup(screenGraphics, popupX, popupY + 9, 195, 40);
                        drawText(fontData[countT], screenGraphics, popupX + 97, popupY + 22, 240, 2, 16711680);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                        if (hasKeyPressed()) {
                            errorOpen = false;
                        }
                        return;
                    }
                    if (doorOpen) {
                        int menuHeight = Collision.menuOptions.length * 15 + 24;
                        int menuY = 300 - menuHeight;
                        drawPopup(screenGraphics, 6, menuY, 44, menuHeight);
                        for (byte option = 0; option < Collision.menuOptions.length; option++) {
                            if (difficultyLevel == option) {
                                drawText(fontData[Collision.menuOptions[option]], screenGraphics, 28, menuY + option * 15 + 13, 240, 2, 16765272);
                            } else {
                                drawText(fontData[Collision.menuOptions[option]], screenGraphics, 28, menuY + option * 15 + 13, 240, 2, 8947848);
                            }
                        }
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                        if (!isKeyPressed(1048576) && !isKeyPressed(512)) {
                            if (isKeyPressed(131072)) {
                                doorOpen = false;
                            } else if (isKeyPressed(1) || isKeyPressed(64)) {
                                if (--difficultyLevel < 0) {
                                    difficultyLevel = 0;
                                }
                            } else if ((isKeyPressed(2) || isKeyPressed(4096)) && ++difficultyLevel > Collision.menuOptions.length - 1) {
                                difficultyLevel = (byte) (Collision.menuOptions.length - 1);
                            }
                            return;
                        }
                        // Crafting (entry 216) checks money first, failing with text 254. It then
                        // checks the ingredient rows from findIngredients. Row 0 is overwritten
                        // with the recipe item's own index, and any row still at -1 means a
                        // missing ingredient, failing with text 255. Nothing is charged or removed
                        // until both checks pass.
                        if (Collision.menuOptions[difficultyLevel] == 216) {
                            if (loader.getMoney() < loader.getItems()[loader.getRecipeIndices()[selected]].getCraftCost()) {
                                countT = 254;
                                errorOpen = true;
                                return;
                            }
                            gridW = null;
                            (gridW = loader.findIngredients(loader.getItems()[loader.getRecipeIndices()[selected]].getRecipe()))[0][0] = loader.getRecipeIndices()[selected];
                            for (byte i = 0; i < gridW.length; i++) {
                                if (gridW[i][0] == -1) {
                                    countT = 255;
                                    errorOpen = true;
                                    return;
                                }
                            }
                            // The order is: charge the craft cost, add the product given by
                            // recipe[0], remove every ingredient row, then rebuild the recipe
                            // list.
                            loader.setMoney(loader.getMoney() - loader.getItems()[loader.getRecipeIndices()[selected]].getCraftCost());
                            loader.addItem(loader.getItems()[loader.getRecipeIndices()[selected]].getRecipe()[0], -1, -1);
                            int craftedId = loader.getItems()[loader.getRecipeIndices()[selected]].getRecipe()[0];
                            for (byte i = 0; i < gridW.length; i++) {
                                loader.removeItem(gridW[i][0]);
                            }
                            loader.refreshRecipes();
                            // After the removals the product is looked up by item id rather than
                            // by position. Its index goes into checkpoint, and craftActor is
                            // restarted to play the craft animation over it.
                            for (int i = 0; i < loader.getItems().length; i++) {
                                if (loader.getItems()[i].getItemId() == craftedId) {
                                    checkpoint = i;
                                    craftActor.finished = false;
                                    break;
                                }
                            }
                            doorOpen = false;
                            return;
                        }
                        if (Collision.menuOptions[difficultyLevel] == 217) {
                            gridW = null;
                            gridW = loader.findIngredients(loader.getItems()[loader.getRecipeIndices()[selected]].getRecipe());
                            detailOpen = true;
                            countY = 0;
                            flagZ = true;
                            return;
                        }
                        if (Collision.menuOptions[difficultyLevel] == 215) {
                            doorOpen = false;
                        }
                        return;
                    }
                    drawSoftKeys(screenGraphics, (byte) 1, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            loader.saveItems();
                            if (!itemPicked) {
                                slideToState(13);
                            } else {
                                slideToState(71);
                            }
                        } else if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            // Slots past the last recipe do nothing.
                            if (selected > loader.getRecipeIndices().length - 1) {
                                return;
                            }
                            difficultyLevel = 0;
                            doorOpen = true;
                            Collision.menuOptions = null;
                            Collision.menuOptions = Collision.craftOptions;
                        } else if (isKeyPressed(16384)) {
                            if (--actionCount < 0) {
                                actionCount = 0;
                            } else {
                                leftArrowTimer = 2;
                            }
                        } else if (isKeyPressed(32768)) {
                            if (++actionCount > Collision.pageCount - 1) {
                                actionCount = Collision.pageCount - 1;
                            } else {
                                playerFrame = 2;
                            }
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            if (--keyCount < 0) {
                                keyCount = 3;
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++keyCount > 3) {
                                keyCount = 0;
                            }
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--gemCount < 0) {
                                gemCount = 1;
                            }
                        } else if ((isKeyPressed(2) || isKeyPressed(4096)) && ++gemCount > 1) {
                            gemCount = 0;
                        }
                    }
                    break;
                }
                case 76:
                    drawBonusScreen();
                    break;
                case 77:
                    drawBackground(screenGraphics);
                    // Only the host (role 1) drives this pause menu, while the other side shows a
                    // waiting message. Network sync runs in both cases.
                    if (currentScreen.getRole() == 1) {
                        int[] targets = {menuBackTarget, 88, 89, 800};
                        drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                        drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                        byte[] labels = {21, 4, 9, 20};
                        for (byte b = 0; b < labels.length; b++) {
                            drawMenuButton(screenGraphics, boxB, boxC + b * (boxE + 15) - bossX + bossVy, boxD, boxE, pageCounter == b);
                            drawMenuLabel(labels[b], boxB + (boxD >> 1), boxC + (boxE >> 1) - 9 + b * (boxE + 15) - bossX + bossVy, 17, pageCounter == b);
                        }
                        drawTitle(screenGraphics, (byte) 17, -bossY + bossVx);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                        if (confirmOpen) {
                            drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                            drawText(spriteData[59], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                            if (isKeyPressed(131072)) {
                                confirmOpen = false;
                                return;
                            }
                            if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                                return;
                            }
                            stopAllSounds();
                            confirmOpen = false;
                            // Quitting sets NetState.quitting and syncs once more before this
                            // frame returns.
                            NetState.quitting = true;
                            setState(81);
                            syncNetwork();
                            return;
                        }
                        pollKeys(keyMask);
                        if (isInputTick()) {
                            if (isKeyPressed(131072)) {
                                if (dialogB.slot != -1) {
                                    releaseSprite(dialogB.slot);
                                }
                                if (bulletActor.slot != -1) {
                                    releaseSprite(bulletActor.slot);
                                }
                                setState(menuBackTarget);
                            } else if (isKeyPressed(1) || isKeyPressed(64)) {
                                if (--pageCounter < 0) {
                                    pageCounter = 0;
                                } else {
                                    ambient = gravity;
                                }
                            } else if (isKeyPressed(2) || isKeyPressed(256)) {
                                if (++pageCounter > targets.length - 1) {
                                    pageCounter = targets.length - 1;
                                } else {
                                    ambient = gravity;
                                }
                            } else if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                                if (targets[pageCounter] != 800) {
                                    if (dialogB.slot != -1) {
                                        releaseSprite(dialogB.slot);
                                    }
                                    if (bulletActor.slot != -1) {
                                        releaseSprite(bulletActor.slot);
                                    }
                                    setState(targets[pageCounter]);
                                } else {
                                    confirmOpen = true;
                                }
                            }
                        }
                    } else {
                        drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                        drawText(spriteData[14], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                    }
                    syncNetwork();
                    break;
                case 78:
                    drawBackground(screenGraphics);
                    // Here the client (role 2) drives the menu.
                    if (currentScreen.getRole() == 2) {
                        int[] targets = {menuBackTarget, 88, 89, 800};
                        drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                        drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                        byte[] labels = {21, 4, 9, 20};
                        for (byte b = 0; b < labels.length; b++) {
                            drawMenuButton(screenGraphics, boxB, boxC + b * (boxE + 15) - bossX + bossVy, boxD, boxE, pageCounter == b);
                            drawMenuLabel(labels[b], boxB + (boxD >> 1), boxC + (boxE >> 1) - 9 + b * (boxE + 15) - bossX + bossVy, 17, pageCounter == b);
                        }
                        drawTitle(screenGraphics, (byte) 17, -bossY + bossVx);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                        if (confirmOpen) {
                            drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                            drawText(spriteData[59], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                            if (isKeyPressed(131072)) {
                                clearKeys();
                                confirmOpen = false;
                            } else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
                                stopAllSounds();
                                confirmOpen = false;
                                NetState.quitting = true;
                                setState(81);
                            }
                            syncNetwork();
                            return;
                        }
                        pollKeys(keyMask);
                        if (isInputTick()) {
                            if (isKeyPressed(1) || isKeyPressed(64)) {
                                if (--pageCounter < 0) {
                                    pageCounter = 0;
                                } else {
                                    ambient = gravity;
                                }
                            } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                                if (++pageCounter > targets.length - 1) {
                                    pageCounter = targets.length - 1;
                                } else {
                                    ambient = gravity;
                                }
                            } else if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                                if (targets[pageCounter] != 800) {
                                    if (dialogB.slot != -1) {
                                        releaseSprite(dialogB.slot);
                                    }
                                    if (bulletActor.slot != -1) {
                                        releaseSprite(bulletActor.slot);
                                    }
                                    // On the client, resume is not a local state change. Bit
                                    // 0x20000, the same value as the 131072 key flag, is added to
                                    // flagBits and applied as key input, and refreshState runs at
                                    // once.
                                    if (pageCounter == 0) {
                                        applyKeyBits(flagBits |= 0x20000);
                                        refreshState();
                                        System.out.println("\u6309\u4e86\u786e\u8ba4\u952e\u9000\u51fa");
                                    } else {
                                        System.out.println(new StringBuffer("GameMenuModechooseBTC[GameMenuChoose]=")
                                                .append(targets[pageCounter]).toString());
                                        setState(targets[pageCounter]);
                                    }
                                } else {
                                    confirmOpen = true;
                                }
                            }
                        }
                    } else {
                        drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                        drawText(spriteData[14], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                        // The side that does not drive the menu leaves when the remote input
                        // carries the 131072 bit.
                        if (isKeySet(Actor.inputSource, 131072)) {
                            setState(menuBackTarget);
                        }
                    }
                    syncNetwork();
                    break;
                case 79: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, boxB, boxC, boxD, boxE, 0);
                    drawText(fontData[288], screenGraphics, boxB + (boxD >> 1), boxC + (boxE >> 1) - 6, boxD, 2, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) -1, 0);
                    waitForPeer();
                    break;
                }
                case 81:
                case 92:
                case 93:
                case 96:
                    drawBackground(screenGraphics);
                    // Variant 96 draws the bar higher, at y 260, and shows no loading tip.
                    if (frameTick2 != 96) {
                        drawLoadingBar(screenGraphics, 295, countK, true, false);
                        drawLoadingTip();
                    } else {
                        drawLoadingBar(screenGraphics, 260, countK, true, true);
                    }
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        // countK advances once per input tick. Each listed value runs one loading
                        // job, and the other values only move the bar. At 100 the next state
                        // depends on the variant.
                        countK++;
                        progressBarX = 148 - 1480 * countK / 1000;
                        switch (countK) {
                            // Step 23 releases the pause-menu sprites and resets difficulty and
                            // bonusA. Step 24 drops stage images and the effect sprite.
                            case 23:
                                if (dialogB != null && dialogB.slot != -1) {
                                    releaseSprite(dialogB.slot);
                                }
                                if (bulletActor != null && bulletActor.slot != -1) {
                                    releaseSprite(bulletActor.slot);
                                }
                                difficulty = 0;
                                bonusA = 0;
                                break;
                            case 24:
                                releaseStageImages();
                                if (backgroundImage != null) {
                                    backgroundImage = null;
                                }
                                if (effectActor != null) {
                                    releaseSprite(effectActor.slot);
                                }
                                effectActor = null;
                                break;
                            case 25:
                                // Images are loaded only when not already held, so entering this
                                // loader again reuses them.
                                if (overlayImage == null) {
                                    overlayImage = loadImage("/title.img");
                                }
                                snowCount = overlayImage.getWidth();
                                rainCount = overlayImage.getHeight();
                                if (arrowImages[0] == null) {
                                    arrowImages[0] = loadImage("/cdwz1.img");
                                }
                                if (arrowImages[1] == null) {
                                    arrowImages[1] = loadImage("/cdwz2.img");
                                }
                                cdW = arrowImages[0].getWidth();
                                // arrowImages[0] stacks one frame per Collision.stageIds entry, so
                                // the frame height is the total height divided by that count. For
                                // example, 240 pixels over 8 entries gives 30.
                                cdFrameH = arrowImages[0].getHeight() / Collision.stageIds.length;
                                break;
                            case 26:
                                if (fontData == null) {
                                    loadMenuFont("/menufont.bin");
                                }
                                break;
                            case 28:
                                if (sliderKnobImage == null) {
                                    sliderKnobImage = loadImage("/Smallnumber.img");
                                }
                                if (bigNumberImg == null) {
                                    bigNumberImg = loadImage("/Num01.img");
                                }
                                break;
                            case 30:
                                if (rankImg == null) {
                                    rankImg = loadImage("/Paihangtx.img");
                                }
                                break;
                            case 31:
                                if (chestImage == null) {
                                    chestImage = loadImage("/propsicon.img");
                                }
                                if (bridgeImage == null) {
                                    bridgeImage = loadImage("/wangge.img");
                                }
                                break;
                            case 32:
                                if (jumpImage == null) {
                                    jumpImage = loadImage("/portfolio.img");
                                }
                                jumpState = (byte) jumpImage.getWidth();
                                jumpCount = 61;
                                break;
                            case 33:
                                if (frameImage2 == null) {
                                    frameImage2 = loadImage("/soft_Gold_brink.img");
                                }
                                frameCornerWidth = 9;
                                frameCornerHeight = 10;
                                break;
                            case 34:
                                if (hudImage == null) {
                                    hudImage = loadImage("/kookpropsline.img");
                                }
                                break;
                            case 35:
                                if (cloudImage == null) {
                                    cloudImage = loadImage("/UserPropsBox.img");
                                }
                                break;
                            case 36:
                                if (arrowImage == null) {
                                    arrowImage = loadImage("/m_money.img");
                                }
                                arrowWidth = (byte) arrowImage.getWidth();
                                bigNumbers = loadImage("/bignumber.img");
                                break;
                            case 37:
                                if (cellImage == null) {
                                    cellImage = loadImage("/chooseuser.img");
                                }
                                cellWidth = 24;
                                cellHeight = cellImage.getHeight();
                                if (chooseUserIcon == null) {
                                    chooseUserIcon = loadImage("/chooseusericon.img");
                                }
                                markerWidth = 28;
                                markerHeight = chooseUserIcon.getHeight();
                                if (playNameBak == null) {
                                    playNameBak = loadImage("/chooseplaynamebak.img");
                                }
                                if (eye1Image == null) {
                                    eye1Image = loadImage("/chooseplayname.img");
                                }
                                break;
                            case 38:
                                if (panelImage == null) {
                                    panelImage = loadImage("/zhangbeiwuqi.img");
                                }
                                break;
                            case 39:
                                if (brickImage == null) {
                                    brickImage = loadImage("/timesorc.img");
                                }
                                break;
                            // Step 55 loads five sprite pages. A failure is printed and loading
                            // continues.
                            case 55:
                                try {
                                    loadPage(30, true);
                                    loadPage(31, true);
                                    loadPage(44, true);
                                    loadPage(28, true);
                                    loadPage(41, true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 61:
                                // Frame sets are attached to their actor entries before actors of
                                // those types are spawned.
                                actors[30].frame = imageSets[30];
                                actors[31].frame = imageSets[31];
                                actors[41].frame = imageSets[41];
                                cursorActor = Actor.spawnActor(30, 0, 0, 0, false);
                                fadeBgActor = Actor.spawnActor(44, 0, 0, 0, false);
                                dialogB = Actor.spawnActor(28, 6, 0, 0, false);
                                bulletActor = Actor.spawnActor(28, 5, 0, 0, false);
                                craftActor = Actor.spawnActor(41, 0, 0, 0, false);
                                break;
                            case 62:
                                bossActor = Actor.spawnActor(31, 0, 0, 0, false);
                                break;
                            case 63:
                                loadProgressReset();
                                // The six battle units use every fifth row of ResourceLoader.grid
                                // and Actor.stageCosts: 0, 5, 10, 15, 20 and 25.
                                battleUnits[1] = new BattleUnit(1, ResourceLoader.grid[0][0], ResourceLoader.grid[0][1], Actor.stageCosts[0], 3, -1);
                                battleUnits[0] = new BattleUnit(6, ResourceLoader.grid[5][0], ResourceLoader.grid[5][1], Actor.stageCosts[5], 4, -1);
                                battleUnits[3] = new BattleUnit(11, ResourceLoader.grid[10][0], ResourceLoader.grid[10][1], Actor.stageCosts[10], 2, -1);
                                battleUnits[2] = new BattleUnit(16, ResourceLoader.grid[15][0], ResourceLoader.grid[15][1], Actor.stageCosts[15], 0, -1);
                                battleUnits[4] = new BattleUnit(21, ResourceLoader.grid[20][0], ResourceLoader.grid[20][1], Actor.stageCosts[20], 5, -1);
                                battleUnits[5] = new BattleUnit(26, ResourceLoader.grid[25][0], ResourceLoader.grid[25][1], Actor.stageCosts[25], 1, -1);
                                break;
                            case 100:
                                if (frameTick2 == 92) {
                                    slideToState(94);
                                    break;
                                }
                                if (frameTick2 == 93) {
                                    slideToState(95);
                                    break;
                                }
                                if (frameTick2 == 96) {
                                    slideToState(98);
                                    break;
                                }
                                slideToState(7);
                                break;
                            default:
                                break;
                        }
                        // Variant 96 also loads the images at steps 15 and 18 and the title art at
                        // step 20, and parses fogLevel.
                        if (frameTick2 == 96) {
                            if (countK == 15) {
                                iconAImage = loadImage("/tiaoguo.img");
                            } else if (countK == 18) {
                                buttonBgImage = loadImage("/renyijian.img");
                            } else if (countK == 20) {
                                if (overlayImage == null) {
                                    overlayImage = loadImage("/title.img");
                                }
                                snowCount = overlayImage.getWidth();
                                rainCount = overlayImage.getHeight();
                                if (arrowImages[0] == null) {
                                    arrowImages[0] = loadImage("/cdwz1.img");
                                }
                                if (arrowImages[1] == null) {
                                    arrowImages[1] = loadImage("/cdwz2.img");
                                }
                                cdW = arrowImages[0].getWidth();
                                cdFrameH = arrowImages[0].getHeight() / Collision.stageIds.length;
                                // Integer.parseInt throws NumberFormatException for non-numeric
                                // text, and the outer catch prints it.
                                fogLevel = Integer.parseInt(resourceNames[278]);
                            }
                            advanceLoadingAnimation();
                        }
                    }
                    break;
                case 82:
                    if (isGameActive()) {
                        updatePlayers();
                    }
                    drawGameScene(graphics);
                    drawHud();
                    graphics.setColor(0);
                    // After a network round, the client can only quit. The host may restart at
                    // state 61 or quit.
                    if (currentScreen.getRole() == 2) {
                        drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                        drawText(fontData[170], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, 0);
                        if (isKeyPressed(131072)) {
                            NetState.quitting = true;
                            setState(81);
                        }
                    } else {
                        drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                        drawText(fontData[171], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16777215);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            clearStage();
                            Actor.resetActors();
                            resetPlayerState();
                            resetItems();
                            resetHud();
                            setState(61);
                        } else if (isKeyPressed(131072)) {
                            NetState.quitting = true;
                            setState(81);
                        }
                    }
                    Actor.tickActors();
                    syncNetwork();
                    break;
                case 83: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    drawPanel(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, 0);
                    drawText(fontData[290], screenGraphics, boxB + 17, boxC + 13 - bossX + bossVy, boxD, 0, 16777215);
                    // Each line shows a label, a red number and a unit. drawValueText returns the
                    // x where the number ends, which places the unit text.
                    int firstEnd = drawValueText(loader.getWinCount(), screenGraphics, boxB + 17 + fontData[290].length * 12, boxC + 13 - bossX + bossVy, 16711680);
                    drawText(fontData[292], screenGraphics, firstEnd, boxC + 13 - bossX + bossVy, boxD, 0, 16777215);
                    drawPanel(screenGraphics, boxB, boxC + boxE + 30 - bossX + bossVy, boxD, boxE, 0);
                    drawText(fontData[291], screenGraphics, boxB + 17, boxC + boxE + 30 + 13 - bossX + bossVy, boxD, 0, 16777215);
                    int secondEnd = drawValueText(loader.getLossCount(), screenGraphics, boxB + 17 + fontData[291].length * 12, boxC + boxE + 30 + 13 - bossX + bossVy, 16711680);
                    drawText(fontData[292], screenGraphics, secondEnd, boxC + boxE + 30 + 13 - bossX + bossVy, boxD, 0, 16777215);
                    drawPanel(screenGraphics, boxB, boxC + 2 * boxE + 60 - bossX + bossVy, boxD, boxE, 0);
                    drawText(fontData[293], screenGraphics, boxB + 17, boxC + 2 * boxE + 60 + 13 - bossX + bossVy, boxD, 0, 16777215);
                    int thirdEnd = drawValueText(loader.getBestRecord(), screenGraphics, boxB + 17 + fontData[293].length * 12, boxC + 2 * boxE + 60 + 13 - bossX + bossVy, 16711680);
                    drawText(fontData[248], screenGraphics, thirdEnd, boxC + 2 * boxE + 60 + 13 - bossX + bossVy, boxD, 0, 16777215);
                    drawTitle(screenGraphics, (byte) 12, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick() && isKeyPressed(131072)) {
                        slideToState(73);
                    }
                    break;
                }
                case 86: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    int[] labels = {294, 295, 296};
                    for (byte b = 0; b < labels.length; b++) {
                        drawMenuButton(screenGraphics, boxB, boxC + b * (boxE + 20) - bossX + bossVy, boxD, boxE, optionSel == b);
                        drawText(fontData[labels[b]], screenGraphics, boxB + 12, boxC + b * (boxE + 20) - bossX + bossVy + 14, boxD, 0, 16777215);
                        drawText(fontData[297], screenGraphics, boxB + 12 + 68, boxC + b * (boxE + 20) - bossX + bossVy + 14, boxD, 0,
                                buttonHeld[b] ? 16711680 : 16777215);
                        drawText(fontData[298], screenGraphics, boxB + 12 + 98, boxC + b * (boxE + 20) - bossX + bossVy + 14, boxD, 0,
                                buttonHeld[b] ? 16777215 : 16711680);
                    }
                    drawTitle(screenGraphics, (byte) 13, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        // buttonHeld[0], [1] and [2] add option flags 128, 256 and 64 before the
                        // server starts.
                        if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                            setModeFlag(16);
                            if (buttonHeld[0]) {
                                setOptionFlag(128);
                            }
                            if (buttonHeld[1]) {
                                setOptionFlag(256);
                            }
                            if (buttonHeld[2]) {
                                setOptionFlag(64);
                            }
                            currentScreen.startServer();
                            slideToState(54);
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            // Keys 4 and 256 set the highlighted option, and key 8 clears it.
                            buttonHeld[optionSel] = true;
                        } else if (isKeyPressed(8)) {
                            buttonHeld[optionSel] = false;
                        } else if (isKeyPressed(1)) {
                            if (--optionSel < 0) {
                                optionSel = 0;
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(1024)) {
                            if (++optionSel > labels.length - 1) {
                                optionSel = (byte) (labels.length - 1);
                            } else {
                                ambient = gravity;
                            }
                        } else if (isKeyPressed(131072)) {
                            slideToState(84);
                        }
                    }
                    break;
                }
                case 87:
                    // Joining goes straight to the client search without drawing this frame.
                    setModeFlag(16);
                    currentScreen.startClient();
                    setState(56);
                    break;
                case 90:
                    drawBackground(screenGraphics);
                    pollKeys(keyMask);
                    if (isInputTick()) {
                        // Boot loader steps: 5 loads core resources, 60 and 80 load single images,
                        // and 90 loads the title art. Step 90 then jumps to 99 so the next tick
                        // reaches 100, which parses fogLevel and moves to state 52.
                        countK++;
                        progressBarX = 148 - 1480 * countK / 1000;
                        switch (countK) {
                            case 5:
                                loadCoreResources();
                                break;
                            case 60:
                                iconAImage = loadImage("/tiaoguo.img");
                                break;
                            case 80:
                                buttonBgImage = loadImage("/renyijian.img");
                                break;
                            case 90:
                                if (overlayImage == null) {
                                    overlayImage = loadImage("/title.img");
                                }
                                snowCount = overlayImage.getWidth();
                                rainCount = overlayImage.getHeight();
                                if (arrowImages[0] == null) {
                                    arrowImages[0] = loadImage("/cdwz1.img");
                                }
                                if (arrowImages[1] == null) {
                                    arrowImages[1] = loadImage("/cdwz2.img");
                                }
                                cdW = arrowImages[0].getWidth();
                                cdFrameH = arrowImages[0].getHeight() / Collision.stageIds.length;
                                countK = 99;
                                break;
                            case 100:
                                fogLevel = Integer.parseInt(resourceNames[278]);
                                slideToState(52);
                                break;
                            default:
                                break;
                        }
                        advanceLoadingAnimation();
                    }
                    break;
                case 91:
                    drawBackground(screenGraphics);
                    graphics.drawImage(backgroundImage, 120, 320, 33);
                    // 46080 and 42752 are 180 and 167 in 8-bit fixed point.
                    effectActor.posX = 46080;
                    effectActor.posY = 42752;
                    effectActor.draw(screenGraphics);
                    effectActor.stateFlags |= 0x10;
                    drawTitle(screenGraphics, (byte) -1, 0);
                    drawNumberImage(cursorImage, bonusA, 117, 28, 1, 2, screenGraphics);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) -1, 0);
                    if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                        setState(81);
                    }
                    break;
                case 94: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, boxB, boxC, boxD, boxE, 0);
                    drawText(fontData[275], screenGraphics, 120, boxG + 8, 240, 2, 16711680);
                    drawText(fontData[273], screenGraphics, boxF + 4 + 2, boxG + 8 + 18, 240, 0, 16777215);
                    drawValue(graphics, boxF + 4 + 2 + 130, boxG + 8 + 18, loader.getSkills()[selIndex].getPrize(), true, 1);
                    drawText(fontData[274], screenGraphics, boxF + 4, boxG + 39 + 18, 240, 0, 16777215);
                    drawHighlight(screenGraphics, boxF + 4 + 91, boxG + 29 + 18, 34, 34);
                    loader.getSkills()[selIndex].drawIcon(chestImage, boxF + 4 + 91 + 2, boxG + 29 + 2 + 18);
                    drawText(fontData[loader.getSkills()[selIndex].getRewardItem().getNameIndex()], screenGraphics, 120, boxG + 29 + 2 + 36 + 18 + 1, 240, 2, 16742400);
                    loader.getSkills()[selIndex].drawRewardInfo(screenGraphics, boxF + 3, boxG + 29 + 2 + 36 + 18 + 17, boxH);
                    drawTitle(screenGraphics, (byte) 18, 0);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) -1, 0);
                    if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                        // Confirm unlocks the stage for the selected skill and returns to the
                        // list.
                        loader.unlockStage(loader.getSkills()[selIndex].getId());
                        setState(8);
                    }
                    break;
                }
                case 95: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, Collision.rects[9][4], Collision.rects[9][5], Collision.rects[9][6], Collision.rects[9][7], 0);
                    drawText(fontData[276], screenGraphics, 120, Collision.rects[9][5] + 14, Collision.rects[9][6], 2, 16711680);
                    drawTitle(screenGraphics, (byte) 19, 0);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, 0);
                    if (isKeyPressed(1048576) || isKeyPressed(131072) || isKeyPressed(512)) {
                        setState(8);
                    }
                    break;
                }
                case 97:
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, bossRadius, borderY - bossX + bossVy, borderW);
                    drawSideBar(screenGraphics, bossCount, borderY - bossX + bossVy, borderW);
                    drawPanel(screenGraphics, boxB, boxC - bossX + bossVy, boxD, boxE, 0);
                    drawImageRegion(brickImage, 0, 0, 30, 15, 0, boxB + 69, boxC + 4 - bossX + bossVy, 0);
                    drawImageRegion(brickImage, 32, 0, 33, 15, 0, boxB + 50 + 64 + 15, boxC + 4 - bossX + bossVy, 0);
                    for (byte b = 0; b < loader.getRankings().size(); b++) {
                        RankEntry entry = (RankEntry) loader.getRankings().elementAt(b);
                        entry.draw(screenGraphics, rankImg, boxB + 10, boxC + 24 + b * 18 - bossX + bossVy);
                    }
                    // Rank numbers 1 to 10 are drawn whether or not that many entries exist.
                    for (byte b = 0; b < 10; b++) {
                        drawNumberGlyph(sliderKnobImage, b + 1, sliderKnobImage.getHeight() / 2, sliderKnobImage.getHeight() / 2, boxB + 10, boxC + 24 + 2 + b * 18 - bossX + bossVy,
                                1, 0, graphics);
                    }
                    drawTitle(screenGraphics, (byte) 8, -bossY + bossVx);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, bossY - bossVx);
                    pollKeys(keyMask);
                    if (isInputTick() && isKeyPressed(131072)) {
                        slideToState(7);
                    }
                    break;
                case 98: {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    int[] rgbData = new int[snowCount * rainCount];
                    // counterD values 0 to 4 build blurred title images at strengths 20, 40, 60,
                    // 80 and 100, one per frame, with a garbage collection after each. From value
                    // 5 on, the last image is reused.
                    if (counterD == 0) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.blurPixels(rgbData, snowCount, rainCount, 20);
                        System.gc();
                    } else if (counterD == 1) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.blurPixels(rgbData, snowCount, rainCount, 40);
                        System.gc();
                    } else if (counterD == 2) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.blurPixels(rgbData, snowCount, rainCount, 60);
                        System.gc();
                    } else if (counterD == 3) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.blurPixels(rgbData, snowCount, rainCount, 80);
                        System.gc();
                    } else if (counterD == 4) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.blurPixels(rgbData, snowCount, rainCount, 100);
                        System.gc();
                    }
                    screenGraphics.drawImage(menuImage, 120, 160, 3);
                    fadeBgActor.posX = boxB << 8;
                    fadeBgActor.posY = boxC << 8;
                    fadeBgActor.draw(graphics);
                    // Keys are ignored until counterD passes 5, after the blur steps.
                    if (counterD > 5) {
                        // buttonState cycles from 1 to 7 and then resets. The top 19-pixel strip
                        // is drawn only for values above 3, so the prompt blinks.
                        buttonState++;
                        drawImageRegion(buttonBgImage, 0, 19, buttonBgImage.getWidth(), 24, 0, 131, 280, 17);
                        if (buttonState > 3) {
                            drawImageRegion(buttonBgImage, 0, 0, buttonBgImage.getWidth(), 19, 0, 131, 280, 17);
                        }
                        if (buttonState > 6) {
                            buttonState = 0;
                        }
                        if (hasKeyPressed()) {
                            menuImage = null;
                            setState(7);
                        }
                    }
                    // counterD is capped at 100.
                    if (++counterD > 100) {
                        counterD = 100;
                    }
                    break;
                }
                case 99:
                    drawBackground(screenGraphics);
                    if (hasModeFlag(4)) {
                        drawImageRegion(diguanImage, 0, 0, 27, 37, 0, 73, 45, 0);
                        drawImageRegion(iconBImage, 0 + difficulty * 33, 0, 33, 30, 0, 102, 47, 0);
                        drawImageRegion(diguanImage, 27, 0, 27, 37, 0, 137, 45, 0);
                    }
                    drawImageRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, -20 - bossY + bossVx, 320, 36);
                    drawImageRegion(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 2, 260 - frameImage.getWidth() + bossY - bossVx, 320, 36);
                    graphics.drawImage(fadeBg, 120, 201 - bossX + bossVy, 17);
                    // While advanceFlag is set, two black bars close toward y 160 by 15 pixels per
                    // frame as fadeOffset falls to 0.
                    if (advanceFlag) {
                        graphics.setColor(0);
                        if ((fadeOffset -= 15) < 0) {
                            fadeOffset = 0;
                        }
                        graphics.fillRect(0, 0, 240, 160 - fadeOffset);
                        graphics.fillRect(0, 160 + fadeOffset, 240, 160);
                    }
                    pollKeys(keyMask);
                    // The match starts at state 61 once countX is 0 and fadeDelay has counted down
                    // on input ticks.
                    if (isInputTick() && countX == 0 && --fadeDelay <= 0) {
                        fadeDelay = 0;
                        slideToState(61);
                    }
                    break;
                case 100:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    drawImageRegion(bottomBar, 0, 0, bottomBar.getWidth(), 20, 0, 120, Collision.rects[9][5], 3);
                    drawImageRegion(bottomBar, 46, 22, 19, 20, 0, 0, 300, 20);
                    drawImageRegion(bottomBar, 67, 22, 16, 20, 0, 240, 300, 24);
                    // 65536 selects level 5 and 131072 selects level 0. Either one goes on to
                    // loader 96 and drops bottomBar.
                    if (isKeyPressed(65536)) {
                        difficultyLevel2 = 5;
                        setState(96);
                        bottomBar = null;
                        break;
                    }
                    if (isKeyPressed(131072)) {
                        difficultyLevel2 = 0;
                        setState(96);
                        bottomBar = null;
                    }
                    break;
                case 101:
                    drawBackground(screenGraphics);
                    drawLoadingBar(screenGraphics, 295, countK, true, true);
                    screenGraphics.drawImage(overImage, 120, 48, 17);
                    drawLoadingTip();
                    // This advances every frame, not per input tick. Jobs run at steps 2, 3, 4 and
                    // 6. Steps 6, 31 and 61 jump to 30, 60 and 90, so the rest only animates the
                    // bar until 100 opens state 91.
                    countK++;
                    progressBarX = 148 - 1480 * countK / 1000;
                    switch (countK) {
                        case 2:
                            releaseStageImages();
                            System.gc();
                            break;
                        case 3:
                            cursorImage = loadImage("/Num03.img");
                            break;
                        case 4: {
                            // The list is indexed by curStageId, so its order is the stage order.
                            String[] stagePaths = {"/bsx1.img", "/bsx2.img", "/bsx3.img", "/bsx4.img",
                                    "/bsx6.img", "/bsx5.img"};
                            backgroundImage = loadImage(stagePaths[curStageId]);
                            break;
                        }
                        case 6:
                            // Stage id n (0 to 5) loads sprite page 35 + n and spawns the effect
                            // actor from it.
                            if (curStageId == 0) {
                                loadPage(35, true);
                                actors[35].frame = imageSets[35];
                                effectActor = Actor.spawnActor(35, 0, 0, 0, false);
                            } else if (curStageId == 1) {
                                loadPage(36, true);
                                actors[36].frame = imageSets[36];
                                effectActor = Actor.spawnActor(36, 0, 0, 0, false);
                            } else if (curStageId == 2) {
                                loadPage(37, true);
                                actors[37].frame = imageSets[37];
                                effectActor = Actor.spawnActor(37, 0, 0, 0, false);
                            } else if (curStageId == 3) {
                                loadPage(38, true);
                                actors[38].frame = imageSets[38];
                                effectActor = Actor.spawnActor(38, 0, 0, 0, false);
                            } else if (curStageId == 4) {
                                loadPage(39, true);
                                actors[39].frame = imageSets[39];
                                effectActor = Actor.spawnActor(39, 0, 0, 0, false);
                            } else if (curStageId == 5) {
                                loadPage(40, true);
                                actors[40].frame = imageSets[40];
                                effectActor = Actor.spawnActor(40, 0, 0, 0, false);
                            }
                            countK = 30;
                            break;
                        case 31:
                            countK = 60;
                            break;
                        case 61:
                            countK = 90;
                            break;
                        case 100:
                            setState(91);
                            break;
                        default:
                            break;
                    }
                    break;
                case 120:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(exitImage, 120, 160, 3);
                    graphics.setColor(16777215);
                    graphics.setFont(Font.getDefaultFont());
                    graphics.drawString("\u786e\u5b9a", 0, 320, 36);
                    graphics.drawString("\u9000\u51fa", 240, 320, 40);
                    // 65536 quits: QuitThread starts, and destroyApp(true) follows after a 1 ms
                    // pause. 131072 goes back through restoreScreen.
                    if (isKeyPressed(65536)) {
                        new QuitThread(this).start();
                        Thread.sleep(1L);
                        Main.instance.destroyApp(true);
                        break;
                    }
                    if (isKeyPressed(131072)) {
                        restoreScreen();
                    }
                    break;
                default:
                    break;
            }
            // frame counts painted frames and paces the logo delay and the three-step animated
            // texts. Every return inside the switch and every caught exception skips this
            // increment.
            frame++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs after the try block but is skipped by any return inside it. States that return
        // early therefore keep their key flags into the next paint. Flag 65536 is reported through
        // keyReleased with code -6, or else flag 131072 with code -7, and never both in one frame.
        if (isKeyPressed(65536)) {
            keyReleased(-6);
        } else if (isKeyPressed(131072)) {
            keyReleased(-7);
        }
        graphics.setColor(16777215);
    }
}
