import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Canvas that keeps the game's shared state in static fields and runs as a Runnable. Actors come
 * from a fixed pool of 200 shells, kept on two doubly linked lists (free and active) built from
 * parallel index arrays.
 */
public class GameCanvas extends Canvas implements Runnable {
  private static int animTick = 0;
  private static boolean selecting;
  private static String[] imageFileNames;
   private static byte[][] stateActionIds;
   static final int imageSlotCount;
   // lib resource
   public static DialogBox[] imageSets;
   public static DialogBox currentImageSet;
  static FrameData[] actors;
   static byte[] dataBuffer;
   static int[] indexTable;
   static short[] shortTable;
  private static int entryCount;
  static Actor[] actorList;
  /**
   * Next-shell link for each shell on its current list, free or active. -1 ends the list.
   */
  static short[] entityTypes;
  /**
   * Previous-shell link. -1 marks the head of either list.
   */
  private static short[] prevActor;
  /**
   * -1 while no shell is active.
   */
  static int activeHead;
  /**
   * -1 once every shell is in use, and activateActor then returns null.
   */
  private static int freeHead;
  private static short[] actorFlags;
  static int currentIndex;
  /**
   * Handle for each shell activated without an id. It starts at -idx - 64 and drops by 64 on each
   * release.
   */
  private static int[] actorIds;
  private static int activeCount;
  static int cursorY;
  private static int groupCount;
  private static short[] groupIds;
  private static byte[] groupSizes;
  private static short[][] frameTable;
  static byte[][][] mapData;
  static int activeGroup;
  static int groupStep;
  static int groupTime;
  private static int focusId;
  private static Actor currentItem;
  private static boolean dirty;
  static int scrollX;
  static int scrollY;
  private static short[] viewport;
  static int actorSlotLimit;
  static int[] scoreTable;
  private static int levelIndex;
  /**
   * Shell index for each non-negative actor id, -1 while that id has no shell.
   */
  private static short[] actorSlotIndex;
  static int frameTick;
  private static int hitIndex;
  static int leftStartX;
  private int leftStartY;
  static int rightStartX;
  private int rightStartY;
  static int player1Costume;
  static int player2Costume;
  static Actor leftFace;
  static Actor rightFace;
  private Image backBuffer;
  public static int bgWidth;
  static boolean paused;
  private static long lastFrameTime;
  private static boolean paused2;
  private boolean hidden = false;
  private boolean active = true;
  private Image barImage;
  private Image backImage;
  private Image barFlashImage;
  private int barWidth;
  private Image fontImage;
  private int fontWidth;
  private Image bottomBarImage;
  private int bottomBarWidth;
  static Image[] buttonImages;
  private Image cursorImage;
  private Image buttonImage;
  static Image backgroundImage;
  static Image frameImage;
  private static Image helpImage;
  private static Image gangImage;
  static boolean busy;
  static int player1Hero;
  static int player2Hero;
  private static short[] barTrails;
  private static int leftTrailDelay;
  private static int rightTrailDelay;
  private static Actor dialogActor;
  private static Actor dialogActorAlt;
  static boolean[] menuEnabled;
  static int roundTimer;
  private static short[] winMarkXs;
  private static int comboState;
  private static int comboFrame;
  private static int comboLength;
  static int maxCombo;
  private static int totalScore;
  private static int comboBonus;
  private static int timeBonus;
  private static int hpBonus;
  static int targetsLeft;
  static boolean inputLocked;
  static int roundResult;
  static boolean[] poseDone;
  static int fillRed;
  static int fillGreen;
  static int fillBlue;
  static boolean needsFill;
  static boolean animating;
  static short[][] routeTimings;
  static short[][] routeColors;
  private static int routeFrame;
  private static int fadeStep;
  private static int tick;
  private static boolean routeDone;
  // right edge of the last number drawn by drawScore
  private static int numberEndX;
  static int curtain;
  static boolean mirrored;
  static boolean[] entryDone;
  static int difficulty;
  // [0] is the picked card, [1..5] are random cards of another type
  private static int[] levelScores;
  static boolean lessonsDone;
  static int lessonStep;
  private static Actor keyPrompt;
  private static int modeFlags;
  private static Image bgImage;
  static short[][] enemyTable;
  static int enemyCount;
  private static short[] speedTable;
  private static short[] timeLimits;
  private static Image exitImage;
  private static int loadProgress;
  static int currentState;
  static int frame;
  private static byte dialogState;
  static Graphics screenGraphics;
  private int cursorPos = -99;
  private static String[] creditLines;
  /** 与对方联接通讯 */
  static GameLink gameLink;
  private static int idleTicks;
  private static int menuBackTarget;
  private static boolean firstRun;
  static int virtualKeysPressed;
  static int virtualDoubleTaps;
  static int virtualKeysDown;
  static int keysDown;
  static int keysPressed;
  static int keysDoublePressed;
  private static int prevKeysPressed;
  private static int keyHoldTicks;
  private static int heldKeys;
  /**
   * Ring buffer of 6 key states.
   */
  private static int[] keyQueue;
  /**
   * Write index into keyQueue.
   */
  private static int keyQueueWrite;
  /**
   * Read index into keyQueue.
   */
  private static int keyQueueRead;
  private static byte[] levelOffsets;
  private static int cEntryCount;
  public static String[] resourceNames;
  private static byte[] entryFlags;
  static byte[][][] fontData;
  // 12x12 bitmap glyphs, 18 bytes each
  private static byte[][][] messages;
  private static DataInputStream resourceStream;
  static ResourceLoader loader;
  private Actor cursorActor;
  private static Actor bossActor;
  private static Actor cornerEffect;
  private static Actor bulletActor;
  private static Actor effectActor;
  private Actor craftActor;
  private static Vector chatLines;
  private static int[] cooldowns;
  private static int[] chatScroll;
  private static byte optionSel;
  private static boolean[] buttonHeld;
  // curtain transition phases
  private static boolean curtainOpening;
  private static boolean curtainDropping;
  private static boolean curtainClosing;
  private static int nextState;
  private static int pauseMenuSel;
  private Image background;
  private Image backgroundTop;
  private Image actionBackground;
  private Image actionTile;
  private static int progressBarX;
  private int headerWidth;
  private int headerHeight;
  private Image topTitleImage;
  private Image headStrip;
  private Image softKeyImage;
  private Image commandBack;
  private Image chains;
  private Image goldBox;
  private int highlightCornerWidth;
  private int highlightCornerHeight;
  private byte chainsWidth;
  private byte chainsHeight;
  private Image highlightTileImage;
  private int highlightTileWidth;
  private int highlightTileHeight;
  private Image boxTileImage;
  private int boxTileWidth;
  private int boxTileHeight;
   static Image selectorImage;
  private Image panelTile;
   private static Image sliderKnobImage;
   static Image bigNumberImg;
   private Image jumpImage;
   private byte jumpState;
   private byte jumpCount;
   private static Image arrowImage;
   private static byte arrowWidth;
   private static Image bigNumbers;
   private Image optionBox;
   private int gaugeFrameWidth;
   private int gaugeFrameHeight;
   private Image optionVoice;
   private byte pipWidth;
   private byte pipHeight;
   private Image frameBorder;
   private static byte cameraMode;
   private byte chestState = 0;
   private Image chestImage;
   static Image hudImage;
   private Image panelDecorImage;
   private byte panelCornerWidth;
   private byte panelCornerHeight;
   private Image cellImage;
   private Image chooseUserIcon;
   private int cellWidth;
   private int cellHeight;
   private int markerWidth;
   private int markerHeight;
   private Image panelImage;
   private Image bridgeImage;
   private Image playNameBak;
   private Image playNameImage;
   private Image brickImage;
   private static Image bottomBar;
   private Image waterImage;
   private static Image ceilingImage;
   private boolean itemPicked;
   // how far each card is raised
   private static byte[] cellRaise;
   private static boolean[] firstBlinkOn;
   private static boolean[] secondBlinkOn;
   private static boolean[] firstPicked;
   private static boolean[] secondPicked;
   private static byte firstBlinkTimer;
   private static byte secondBlinkTimer;
   private static byte rouletteTimer;
   static byte heroIndex;
   private static byte opponentIndex;
   private static boolean pickLocked;
   private static int itemPage;
   private static byte cursorCol;
   private static byte cursorRow;
   private static boolean actionMenuOpen;
   private static boolean sellPopupOpen;
   private static boolean slotChoiceOpen;
   private static byte equipSlot;
   private static boolean ownerNoticeOpen;
   private static boolean detailOpen;
   private static boolean errorOpen;
   private static int errorTextId;
   private static int craftedIndex;
   private static byte menuOptionIndex;
   private static int[][] gridW;
   static int frameDelay;
   private static int countX;
   private static int detailScroll;
   private static boolean measurePending;
   private static int contentHeight;
   private static int tickerScroll;
   private static int selIndex;
   private static int listPage;
   private static int shakeTimer;
   private static int listRow;
   private static int mainMenuSel;
   private static boolean confirmOpen;
   private static int helpPage;
   private static int listScroll;
   private static boolean retryPromptOpen;
   private static int loadStep;
   private static int tipCount;
   private static int tipIndex;
   private static int cursorMoveTimer;
   private static int cursorMoveFrames;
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
   private static int reelItemWidth;
   private static int reelItemHeight;
   private static Actor bgSprite;
   private Image menuImage;
   private static int titleFrame;
   private static Image buttonBgImage;
   private static byte buttonState;
   private static Image iconAImage;
   private static Image iconBImage;
   private static Image diguanImage;
   private Image loadingBar;
   private short[] reelOffsets;
   private static short reelOffsetIndex;
   private byte barFrame;
   private byte barTick;
   private short[] barFrames;
   private int waterScroll;
   private static int[] stageFlags;
   private byte currentTitle;
   private static int curtainTargetY;
   private static int curtainTargetX;
   private static int curtainX;
   private static int curtainY;
   private static int curtainSpeed;
   private static int sideBarLeftX;
   private static int sideBarRightX;
   private static int sideBarY;
   private static int sideBarHeight;
   private static int panelX;
   private static int panelY;
   private static int panelWidth;
   private static int panelHeight;
   private static int subPanelX;
   private static int subPanelY;
   private static int subPanelWidth;
   private static int subPanelHeight;
   private byte leftArrowTimer;
   private byte playerFrame;
   private byte leftSoftKey;
   private byte rightSoftKey;
   private BattleUnit[] battleUnits;
   private static int currentTrack;
   private static Player bgMusic;
   private static String[] stageNames;
   private static int musicVolume;
   private int screenWidth;
   private int screenHeight;
   private int yesKey;
   private int noKey;
   private static boolean loadOk;
   private static boolean splashActive;
   private static boolean introPending;
   private static boolean introRunning;
   private Image soundAskImage;
   private static int introState;
   private String resourceDir = "/logo";
   private static boolean showMessage;
   private Image logoImage;
   private Image hXinImage;
   private Image rXinImage;
   private Image bannerImage;
   private long lastLoadTime;
   private static int loadFrameTime;
   private Image logo51Image;
   private Image logo52Image;
   private Player introSound;
   private Image splashBackground;
   private Image[] logoFrames;
   private static int splashStep;
   private int[] smallColumnX;
   private int[] largeColumnX;
   private int[] barOffsets;
   private int[] barSpeeds;
   private int[][] splashScript;

   /**
    * True when actionId appears in the row for player1Hero or the row for player2Hero. Ids outside
    * 0..5 match no row. With the default stage 0 and client 1, ids 6, 7 and 27 return true.
    */
   private static boolean hasMatchingAction(int actionId) {
      for (int state = 0; state < stateActionIds.length; ++state) {
         if (player1Hero == state || player2Hero == state) {
            for (int index = 0; index < stateActionIds[state].length; ++index) {
               if (stateActionIds[state][index] == actionId) {
                  return true;
               }
            }
         }
      }
      return false;
   }
  /**
   * Allocates the 200 shells once. Later resets reuse them through resetActorPool.
   */
  private static void initActors() {
    actorList = new Actor[200];
    entityTypes = new short[200];
    prevActor = new short[200];
    actorFlags = new short[200];
    actorIds = new int[200];
    for (int idx = 0; idx < 200; ++idx) {
      actorList[idx] = new Actor();
    }
    resetActorPool();
  }
  static void resetActorPool() {
    activeCount = 0;
    // chain every shell into one free list, linked both ways
    for (int idx = 0; idx < 200; ++idx) {
      // Next is idx + 1 and previous is idx - 1, so the free list runs 0, 1, ..., 199 in order.
      entityTypes[idx] = (short)(idx + 1); prevActor[idx] = (short)(idx - 1);
      actorList[idx].slot = -1; actorList[idx].reset();
      // Each shell starts with handle -idx - 256. For shell 3 that is -259, and -(-259) & 0xFF = 3
      // recovers the shell.
      actorIds[idx] = -idx - 256;
    }
    // Close both ends: a forward walk of the free list stops after 199 and a backward walk stops
    // at 0.
    prevActor[0] = -1; entityTypes[199] = -1;
    // The active list starts empty, and activeCount was zeroed above.
    activeHead = -1; freeHead = 0;
  }

  /**
   * Takes the head of the free list and pushes it onto the active list. Returns null when the pool
   * is empty, when actorId is already mapped and forceNew is false, or when init refuses
   * the shell.
   */
  static Actor activateActor(int actorId, boolean forceNew) {
    short shell;
    if ((shell = (short)freeHead) < 0) return null;
    int ok;
    // ok is 1 for a negative id, with forceNew, or when the id has no shell yet. With forceNew, an
    // id that is already mapped is remapped to the new shell, and the old shell stays active.
    if ((ok = (actorId >= 0 && !forceNew && actorSlotIndex[actorId] >= 0) ? 0 : 1) != 0 &&
      actorList[shell].init(shell, actorId)) {
      if (actorId >= 0) { actorSlotIndex[actorId] = shell;
        }
      else {
        // An actor without an id takes the shell's handle, so findActor can reach it later.
        actorId = actorList[shell].objectId = actorIds[shell];
      }
      // move the shell from the free list to the head of the active list
      if ((freeHead = entityTypes[shell]) >= 0) prevActor[freeHead] = -1;
      // The new shell becomes the active head, so the active list runs newest first.
      entityTypes[shell] = (short)activeHead;
      if (activeHead >= 0) prevActor[activeHead] = shell;
      activeHead = shell; ++activeCount;
      // initState runs only for actors with a real id, not for handle-only ones.
      if (actorId >= 0) actorList[shell].initState();
      return actorList[shell];
    }
    return null;
  }

  /**
   * Inverse of activateActor. It clears the id mapping, unlinks the shell from the active list and
   * pushes it onto the free list, so the next activation reuses this shell first. If release
   * refuses, it returns null and changes nothing.
   */
  static Actor releaseActor(int shellId) {
    try {
      if (!actorList[shellId].release()) return null;
      int spriteIdx;
      // A mapped id is unmapped. A handle-only shell gets its handle lowered by 256, so old copies
      // of the handle stop matching while the low eight bits still give the same shell. For
      // example, shell 5 goes from -261 to -517, and 517 & 0xFF is still 5.
      if ((spriteIdx = actorList[shellId].objectId) >= 0) { actorSlotIndex[spriteIdx] = -1;
        }
      else actorIds[shellId] -= 256;

      // unlink from the active list and push onto the free list
      if (prevActor[shellId] >= 0) entityTypes[prevActor[shellId]] = entityTypes[shellId];
      else activeHead = entityTypes[shellId];
      // Fix the back link of the following shell. At the tail there is none to fix.
      if (entityTypes[shellId] >= 0) prevActor[entityTypes[shellId]] = prevActor[shellId];
      prevActor[shellId] = -1; entityTypes[shellId] = (short)freeHead;
      if (freeHead >= 0) prevActor[freeHead] = (short)shellId;
      freeHead = shellId; --activeCount;
      return actorList[shellId];
    }
    catch (Exception e) {
      // An out-of-range shellId ends up here and yields null instead of throwing.
      return null;
    }
  }
  /**
   * Looks up a shell by actor id or by handle. A non-negative id with no shell is activated at
   * once with forceNew, so a lookup can create an actor and returns null when the pool is full. A
   * handle matches only while it equals its shell's current value, so released handles give null.
   */
  private static Actor findActor(int actorId) {
    short slot;
    int rawId = actorId;
    // negative ids carry the shell index in their low eight bits
    if (actorId >= 0) { slot = actorSlotIndex[rawId]; } else { int hashSlot = -rawId & 0xFF;
      slot = (rawId == actorIds[hashSlot]) ? (short)hashSlot : -1; }

    int slotIdx = slot;

    if (slot < 0) {
      if (actorId >= 0) { Actor actor; return actor = activateActor(actorId, true); } return null;
    }

    return actorList[slotIdx];
  }
  /**
   * Drops the focused actor. It sets bit 64 in the actor's scoreTable entry before releasing its
   * shell, then clears all focus and camera state.
   */
  private static void clearFocus() {
    activeGroup = -1; groupStep = -1;
    short slot;
    if ((slot = actorSlotIndex[focusId]) >= 0) { scoreTable[focusId] |= 64; releaseActor((actorList[slot]).slot); }
    focusId = -1; currentItem = null; dirty = false; selecting = false;
    hitIndex = -1;
  }
  private static void resetScroll() { scrollX = 0; scrollY = 0;}
  /**
   * resetActorPool leaves actorSlotIndex alone, so the id map is cleared right after it. Otherwise
   * ids would still point at shells that are now on the free list. Only ids below actorSlotLimit
   * are cleared.
   */
  private static void resetLevel() {
    resetActorPool();
    frameTick = 0;
    for (int idx = 0; idx < actorSlotLimit; ++idx)
      actorSlotIndex[idx] = -1;
    activeGroup = -1; groupStep = -1;
    focusId = -1; currentItem = null; dirty = false;
    resetScroll(); viewport[0] = 0; viewport[1] = 0; viewport[2] = 0; viewport[3] = 0;
    // Only a hint, so the VM may not collect right away.
    System.gc();
  }

   static {
   String[] paths = new String[]{
           "/b1_1",
           "/b1_2",
           "/b1_1",
           "/b1_2",
           "/b3_2",
           "/b3_1",
           "/b3_2",
           "/b3_1",
           "/b3_2",
           "/b3_1",
           "/b1_1",
           "/b1_2",
           "/b1_1",
           "/b1_2",
           "/b1_1",
           "/b1_2" ,
           "/b1_1" ,
           "/b1_2"
   };
   byte[] stepFlags = new byte[10];
   stepFlags[3] = (byte) 2;
   stepFlags[4] = (byte) 1;
   stepFlags[5] = (byte) 1;
   stepFlags[6] = (byte) 1;
   stepFlags[7] = (byte) 2;
    stepFlags[9] = (byte) 2;

    imageFileNames = new String[] {
            "hero01.img",
            "hero02.img",
            "hero03.img",
            "hero04.img",
            "hero05.img",
            "hero06.img",
            "hero01_skill.img",
            "hero02_skill.img",
            "hero03_skill.img",
            "hero04_skill.img",
            "hero05_skill.img",
            "hero06_skill.img",
            "huoyanqiege.img",
            "cibiyan.img",
            "chibihuoheqizi.img",
            "niao2.img",
            "huo1.img",
            "maoludonghua.img",
            "hudie.img",
            "jingzhouchengqizi.img",
            "jinzhoubaiyan.img",
            "tongquetaidonghua.img",
            "tongquetaishuyedonghua.img",
            "tong.img",
            "huangjinzei.img",
            "anniu.img",
            "word.img",
            "light.img",
            "/Ui01.img",
            "/Ui02.img",
            "xuanzhongdaoju.img",
            "menuhero.img",
            "/duihua.img",
            "/huaban.img",
            "lian.img",
            "win_hero01.img",
            "win_hero02.img",
            "win_hero03.img",
            "win_hero04.img",
            "win_hero05.img",
            "win_hero06.img",
            "hecheng.img",
            "huaban2.img",
            "gongnv.img",
            "zcd.img"
    };

    // Six rows, one per stage or client id 0..5. hasMatchingAction searches the rows for the
    // current two ids.
    stateActionIds = new byte[][]{
            { 6, 27 },
            { 7, 27 },
            { 8, 27 },
            { 9, 27 },
            { 10, 27 },
            { 11, 27 }
    };
     // One slot per image file plus one. The 45 names give 46 slots, so the last index is 45.
     imageSets = new DialogBox[(imageSlotCount =  imageFileNames.length + 1)];
    cursorY = 0;


   viewport = new short[4];
   hitIndex = -1;
    player1Costume = 1;
   player2Costume = 1;
    paused2 = false;
    buttonImages = new Image[2];
    player1Hero = 0;
    // Stage 0 and client 1 make hasMatchingAction read rows 0 and 1 of stateActionIds.
    player2Hero = 1;
    barTrails = new short[2];
    leftTrailDelay = 0;
    rightTrailDelay = 0;
    menuEnabled = new boolean[2];
   // The entries pair up symmetrically about 120: 21 + 219 = 40 + 200 = 240.
   winMarkXs = new short[] {21, 40, 219, 200};

    poseDone = new boolean[2];
   animating = false;
   routeTimings = new short[0][];
   routeColors = new short[0][];
   routeDone = false;
   mirrored= false;
   entryDone = new boolean[2];
    difficulty = 0;
   levelScores = new int[6];
    bgImage = null;
   speedTable = new short[] {20, 74, 166, 222};
   timeLimits = new short[] {60, 180};
   exitImage = null;
    loadProgress = 0;
    frame = 0;
    creditLines = new String[] {
            "开发商:", "示例游戏",
            "开发工作室", "运营商:", "示例游戏",
            "开发工作室", "客服电话:", "000-00000000",
            "客服邮箱:", "help@", "studio.example"
    };
   Font.getFont(0, 0, 8);
   Font.getFont(0, 1, 16);
    firstRun = true;


   String[] connectMessages = new String[] {
           "连接中，请稍后", "连接成功",
           "连接失败", "输入信息有误",
           "确定退出游戏？", " 是否开启声音？", "返回主菜单？"
   };
    keyQueue = new int[6];
    byte[] timings = { 4, 3, 4, 8, 4, 4, 4, 4, 3, 3 };
    buttonHeld = new boolean[3];
    curtainOpening = false;
    curtainDropping = false;
    curtainClosing = false;
    pauseMenuSel = 0;
    progressBarX = 0;
    cameraMode = (byte)0;
    cellRaise = new byte[6];
    firstBlinkOn = new boolean[6];
    secondBlinkOn = new boolean[6];
    firstPicked = new boolean[6];
    secondPicked = new boolean[6];
    firstBlinkTimer = (byte)0;
    secondBlinkTimer = (byte)0;
    rouletteTimer = (byte)0;
   heroIndex = (byte)0;
    opponentIndex = (byte)-1;
    pickLocked = false;
    itemPage = 0;
    cursorCol = (byte)0;
    cursorRow = (byte)0;
    actionMenuOpen = false;
    sellPopupOpen = false;
    slotChoiceOpen = false;
    equipSlot = (byte)0;
    ownerNoticeOpen = false;
    detailOpen = false;
    errorOpen = false;
   craftedIndex = -1;
    menuOptionIndex = (byte)0;
    gridW = null;
   frameDelay = 0;
    countX = 0;
    detailScroll = 0;
    measurePending = true;
    contentHeight = 0;
   tickerScroll = -50;
   selIndex = 0;
   listPage = 0;
   shakeTimer = 0;
   listRow = 0;
   confirmOpen = false;
   helpPage = 0;
   listScroll = 0;
    loadStep = 0;
    tipCount = 0;
    tipIndex = 0;
    cursorMoveTimer = 0;
   cursorMoveFrames = 5;
    fadeOffset = 0;
    fadeDelay = 0;
    minimapState = (byte)0;
    titleFrame = 0;
    buttonState = (byte)0;
   reelOffsetIndex = 0;
   stageFlags = new int[6];
   currentTrack = -1;
   bgMusic = null;
   stageNames = new String[] {
           "/game_cg",
           "/game_menu",
           "/game_win",
           "/game_lost",
           "/game_01",
           "/game_02",
           "/game_03",
           "/game_04",
           "/game_05",
           "/game_06"
   };
    musicVolume = 2;
    loadOk = false;
    splashActive = true;
    introPending = true;
    introRunning = false;
    introState = -1;
    showMessage = true;
   int[][] rects = new int[2][];
    int[] rect = new int[4];
    rect[1] =
        295; rect[2] =
        48;  rect[3] =
        25;

    rects[0] = rect;
    rects[1] = new int[]{ 192, 295, 48, 25 };
    loadFrameTime = 40;
    splashStep = 0;
  }

    private static void updatePlayers() {
        int i = activeHead;
        if (hasModeFlag(1) && !lessonsDone) {
            // Rows are grouped by stage: stage s, level l reads row l + s*enemyCount. With
            // enemyCount 4, stage 1 level 2 reads row 6.
            short[] enemy = enemyTable[lessonStep + player1Hero * enemyCount];

            if (keyPrompt.animation != 17) {
                // An enemy[0] of 0 means the row is cleared by a held action while the player is
                // in state 0. Otherwise it is cleared when the player reaches an animation.
                // Indexes 1 and 2 apply when the player is left of the rival, and 3 and 4
                // otherwise.
                if (enemy[0] == 0) {
                    if (Actor.player1.state == 0) {
                        if (enemy[1] == 30) {
                            if (isActionHeld(Actor.player1, 16384)) {
                                advanceRound();
                            }
                        } else if (enemy[1] == 40) {
                            if (isActionHeld(Actor.player1, 32768)) {
                                advanceRound();
                            }
                        } else if (isActionHeld(Actor.player1, 1 << enemy[1] + 4)) {
                            advanceRound();
                        }
                    }
                } else if (Actor.player1.posX < Actor.player2.posX) {
                    keyPrompt.setAnimation(enemy[2], false);

                    if (Actor.player1.animation == enemy[1]) {
                        advanceRound();
                    }
                } else if (enemy.length > 3) {
                    keyPrompt.setAnimation(enemy[4], false);

                    if (Actor.player1.animation == enemy[3]) {
                        advanceRound();
                    }
                } else if (Actor.player1.animation == enemy[1]) {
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
        if (activeGroup < 0) {
        } else if (groupStep < 0) {
            i = activeHead;
            while (i >= 0) {
                actorList[i].groupIndex = -1;
                i = entityTypes[i];
            }
            groupStep = 0;
            groupTime = 0;
            i = 0;
            while (i < groupSizes[activeGroup]) {
                Actor member = findActor(frameTable[activeGroup][i]);
                member.groupIndex = i;
                member.pathPoint = 0;
                member.groupFlag = 0;
                member.reset();
                i++;
            }
            groupStep = 1;
            groupTime = 3;
            dirty = true;
            dirty = true;
        } else {
            groupTime += 3;
            groupStep++;
            if (groupStep >= groupIds[activeGroup]) {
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
                    short[] rect = Actor.tmpBox;
                    rect[0] = shortTable[i << 2];
                    rect[1] = shortTable[(i << 2) + 1];
                    rect[2] = shortTable[(i << 2) + 2];
                    rect[3] = shortTable[(i << 2) + 3];
                    inside = GameData.overlaps(viewport, rect);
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

    private void setupSprites() {
        Actor bg2;
        Actor bg1;

        // Centers the 240-pixel screen on the background. A 400-wide background gives scrollX 80,
        // leftStartX 140 and rightStartX 260.
        scrollX = (bgWidth - 240) >> 1;
        scrollY = 0;
        leftStartY = 280;
        rightStartY = 280;
        leftStartX = scrollX + 60;
        rightStartX = ((scrollX + 240) - 60);
        resetActorPool();
        bg1 = Actor.create(0 + player1Hero, 0, leftStartX << 8, leftStartY << 8, false);
        if (hasModeFlag(8) || hasModeFlag(32)) {
            bg2 = null;
        } else {
            bg2 = Actor.create(0 + player2Hero, 0, rightStartX << 8, rightStartY << 8, true);
            if (!hasModeFlag(16) || gameLink.getMode() == 1) {
                // Positions use the same <<8 scale as the spawns above, so 3584 is 14<<8 and 13568
                // is 53<<8. Each id selects from four entries, so id 2 passes 8.
                leftFace = Actor.create(34, player1Hero << 2, 3584, 13568, true);
                rightFace = Actor.create(34, player2Hero << 2, 57856, 13568, false);
            }
        }
        if (hasModeFlag(16)) {
            if (gameLink.getMode() == 2) {
                bg1.setupPlayer1();
                bg2.setupPlayer2();
            } else if (gameLink.getMode() == 1) {
                bg1.setupPlayer1();
                bg2.setupPlayer2();
            }
        } else {
            bg1.setupPlayer1();
            // bg2 is null when flag 8 or 32 is set, so it is hidden only otherwise.
            if (hasModeFlag(8) || hasModeFlag(32)) {
            } else {
                bg2.setupPlayer2();
            }
        }
        Actor.ready = true;
    }

    private void drawGameScene(Graphics g) {
        int i;
        int j;
        g.setClip(0, 0, 240, 320);
        // Drawing at -scrollX shows the centered 240 pixels chosen in setupScene.
        screenGraphics.drawImage(backBuffer, -scrollX, 0, 0);
        // build a draw list ordered by layer
        j = -1;
        i = activeHead;
        while (i >= 0) {
            int layer = actorList[i].drawLayer;
            if (layer < 0) {
            } else {
                int p = j;
                int q = -1;
                while (p >= 0 && actorList[p].drawLayer < layer) {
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
            if (j == 0 && actorList[currentIndex].drawLayer > 10) {
                j = 1;
                if (Actor.stats[19] != -1 && needsFill) {
                    screenGraphics.setColor(fillRed, fillGreen, fillBlue);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    needsFill = false;
                }
            }
            // Skipped actors still advance along the draw list, otherwise the loop would not end.
            if ((actorList[currentIndex].kind == 28 && actorList[currentIndex].animation == 6) || currentState == 11 || currentState == 78 || currentState == 77) {
                currentIndex = actorFlags[currentIndex];
            } else {
                // i makes the strip and text draw only once per frame, in front of the first actor
                // whose kind matches the stage or client id.
                if ((player1Hero == actorList[currentIndex].kind || player2Hero == actorList[currentIndex].kind) && hasModeFlag(1) && i == 0) {
                    if (keyPrompt.animation != 17) {
                        int w = bgImage.getWidth();
                        int h = bgImage.getHeight();

                        drawRegion(bgImage, 0, 0, w, h, 0, 120 - w, (keyPrompt.posY >> 8) + 3, 20);
                        drawRegion(bgImage, 0, 0, w, h, 2, 120, (keyPrompt.posY >> 8) + 3, 20);
                        if (!lessonsDone) {
                            drawText(fontData[0 + lessonStep], screenGraphics, 120, (keyPrompt.posY >> 8) + 13, 144, 2, player1Hero == 0 ? 65280 : 16776960);
                        } else {
                            drawText(fontData[0 + lessonStep], screenGraphics, 120, (keyPrompt.posY >> 8) + 13, 144, 2, player1Hero == 0 ? 65280 : 16776960);
                        }
                    }
                    i = 1;
                }
                actorList[currentIndex].paint(g);
                currentIndex = actorFlags[currentIndex];
            }
        }
        drawStatus();
    }

    public GameCanvas() {
        int[] flagMasks = {32, 128, 2048, 8192};
        arrowImages = new Image[2];
        reelOffsets = new short[]{7, 23, 35, 47, 61};
        short[] riseSteps = {1, 33, 80, 146, 224, 245, 247};
        short[] fallSteps = {1, 7, 18, 33, 42, 79, 136};
        short[] sizeSteps = {30, 45, 62, 73, 75, 67, 42};
        barFrames = new short[]{75, 69, 58, 44, 30, 52, 72};
        waterScroll = 0;
        playerFrame = 0;
        leftSoftKey = 0;
        rightSoftKey = 0;
        battleUnits = new BattleUnit[6];
        screenWidth = 240;
        screenHeight = 320;
        yesKey = 65536;
        noKey = 131072;
        soundAskImage = null;
        logoImage = null;
        hXinImage = null;
        rXinImage = null;
        bannerImage = null;
        lastLoadTime = 0L;
        logo51Image = null;
        logo52Image = null;
        splashBackground = null;
        smallColumnX = new int[]{35, 88, 140};
        largeColumnX = new int[]{48, 119, 191};
        barOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
        int[] swingOffsets = {16, 12, 2, -8, -12};
        barSpeeds = new int[]{18, 15, -2, 0};
        // Column 6 of each row is the sleep in milliseconds used by the loading loop in run.
        // loadFrameTime is copied into the rows when this runs, so a later change to it alters
        // only the padding in run, not these sleeps.
        this.splashScript = new int[][]{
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
        gameLink = new GameLink(Main.instance);
        initActors();
        loadImages();
        initMenus();
        setIntroState(0);
        setState(0);
        setFullScreenMode(true);
    }

    final void startGame() {
        loadProgress = 0;
        new Thread(this).start();
    }

    private static void restoreScreen() {
        Main.instance.destroyApp(true);
    }

    public final void run() {
        if (currentState == 0) {
            try {
                // The first screen stays for 2 seconds before phase 1 begins.
                if (introPending) {
                    repaint();
                    serviceRepaints();
                    Thread.sleep(2000);
                    setIntroState(1);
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
                while (splashActive) {
                    if (splashStep == 0) {
                        beginLoading();
                    }
                    repaint();
                    serviceRepaints();
                    Thread.sleep((long) (splashScript[splashStep][6]));
                    splashStep++;
                    if (lastLoadTime != 0) {
                        long elapsed = System.currentTimeMillis() - lastLoadTime;
                        if (elapsed < loadFrameTime) {
                            Thread.sleep(loadFrameTime - elapsed);
                        }
                    }
                    lastLoadTime = System.currentTimeMillis();
                    if (splashStep >= splashScript.length) {
                        splashActive = false;
                    }
                }
            } catch (Exception e) {
            } finally {
                // An exception ends the intro early but is swallowed, so scene 96 is always
                // entered. loadOk only picks a musicVolume of 5 or 0.
                if (loadOk) {
                    musicVolume = 5;
                    setState(96);
                    bottomBar = null;
                } else if (!loadOk) {
                    musicVolume = 0;
                    setState(96);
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
                    if (currentState == 55 || currentState == 56) {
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
        clearKeys();
        hidden = true;
        // In these phases without flag 16, the current phase is stored in menuBackTarget before
        // scene 11 is entered.
        if (currentState == 10 || currentState == 62 || currentState == 63 || currentState == 64 || currentState == 65 || currentState == 66 || currentState == 82) {
            if (hasModeFlag(16)) {
                saveState();
                syncNetwork();
            } else {
                saveState();
                menuBackTarget = currentState;
                setState(11);
            }
        } else {
            saveState();
        }
    }

    protected final void showNotify() {
        // Phases 10 and 11 leave the mode unchanged, as does having none of mode flags 4, 1, 32
        // and 8 set.
        if (currentState == 7 || currentState == 18 || currentState == 22 || currentState == 67 || currentState == 6 || currentState == 97 || currentState == 80 || currentState == 70 || currentState == 71 || currentState == 74 || currentState == 75 || currentState == 8 || currentState == 68 || currentState == 69 || currentState == 13 || currentState == 73 || currentState == 84 || currentState == 86 || currentState == 85 || currentState == 87 || currentState == 79 || currentState == 83) {
            playMusic(1, -1);
        } else if (currentState == 10 || currentState == 11 || (!hasModeFlag(4) && !hasModeFlag(1) && !hasModeFlag(32) && !hasModeFlag(8))) {
        } else {
            playMusic(3, -1);
        }
    }

    /**
     * Switches to scene sceneId and restarts its frame counter. Most scenes copy twelve layout
     * values from one GameData.boxLayouts row into sideBarLeftX through subPanelHeight, so every row used (0
     * to 14) needs at least twelve entries. Scenes that copy no row inherit the previous scene's
     * layout.
     */
    static void setState(int sceneId) {
        // scenes 8 and 59 fall back to the default menu layout after the switch
        boolean useDefaultLayout = false;
        // The outgoing scene id is kept before currentState is overwritten. It is cast to a byte, so
        // only ids up to 127 survive unchanged; the highest id handled here is 120.
        dialogState = (byte) currentState;
        currentState = sceneId;
        frame = 0;
        // Only scenes 9 and 81, 90, 92, 93 and 96 raise this to 148; all others start with it at
        // 0.
        progressBarX = 0;
        switch (currentState) {
            case 6:
            case 22:
            case 89:
                sideBarLeftX = GameData.boxLayouts[8][0];
                sideBarRightX = GameData.boxLayouts[8][1];
                sideBarY = GameData.boxLayouts[8][2];
                sideBarHeight = GameData.boxLayouts[8][3];
                panelX = GameData.boxLayouts[8][4];
                panelY = GameData.boxLayouts[8][5];
                panelWidth = GameData.boxLayouts[8][6];
                panelHeight = GameData.boxLayouts[8][7];
                subPanelX = GameData.boxLayouts[8][8];
                subPanelY = GameData.boxLayouts[8][9];
                subPanelWidth = GameData.boxLayouts[8][10];
                subPanelHeight = GameData.boxLayouts[8][11];
                if (currentState == 22 || currentState == 89) {
                    // The help image is loaded only once and then reused by scenes 22 and 89.
                    // Scenes 7, 11, 77 and 78 drop it, which forces a fresh load on the next
                    // visit.
                    if (ceilingImage == null) {
                        ceilingImage = loadImage("/help_hecheng.img");
                    }
                    ceilingImage.getWidth();
                    ceilingImage.getHeight();
                }
                curtainTargetY = 290;
                curtainY = 0;
                curtainSpeed = 5;
                curtainTargetX = 43;
                curtainX = 0;
                startFade();
                resetState();
                break;
            case 7:
                player1Costume = 0;
                animTick = 0;
                ceilingImage = null;
                playMusic(1, -1);
                sideBarLeftX = GameData.boxLayouts[6][0];
                sideBarRightX = GameData.boxLayouts[6][1];
                sideBarY = GameData.boxLayouts[6][2];
                sideBarHeight = GameData.boxLayouts[6][3];
                // Column 4 of row 6 is overridden with a fixed 120. Scene 98 applies the same
                // override, so both menus place the first box identically.
                panelX = 120;
                System.out.println(new StringBuffer("MenuBox1_x=").append(panelX).toString());
                panelY = GameData.boxLayouts[6][5];
                panelWidth = GameData.boxLayouts[6][6];
                panelHeight = GameData.boxLayouts[6][7];
                subPanelX = GameData.boxLayouts[6][8];
                subPanelY = GameData.boxLayouts[6][9];
                subPanelWidth = GameData.boxLayouts[6][10];
                subPanelHeight = GameData.boxLayouts[6][11];
                curtainTargetY = 258;
                curtainY = 0;
                curtainSpeed = 1;
                curtainTargetX = 0;
                curtainX = 0;
                startFade();
                bgSprite.setAnimation(1);
                reelOffsetIndex = 0;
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
                System.out.println(new StringBuffer("server_animation_id=").append(player1Hero).toString());
                System.out.println(new StringBuffer("cleni_animation_id=").append(player2Hero).toString());
                // A random loading line is picked only when tipCount is above 1. Otherwise
                // tipIndex keeps whatever the last scene left in it.
                if (tipCount - 1 > 0) {
                    tipIndex = GameData.randomBetween(0, tipCount - 1);
                }
                System.out.println(new StringBuffer("LODING_STR=").append(tipIndex).toString());
                break;
            case 11:
                pauseMenuSel = 0;
                ceilingImage = null;
                cornerEffect = Actor.create(28, 6, 0, 0, false);
                bulletActor = Actor.create(28, 5, 0, 0, false);
                sideBarLeftX = GameData.boxLayouts[10][0];
                sideBarRightX = GameData.boxLayouts[10][1];
                sideBarY = GameData.boxLayouts[10][2];
                sideBarHeight = GameData.boxLayouts[10][3];
                panelX = GameData.boxLayouts[10][4];
                panelY = GameData.boxLayouts[10][5];
                panelWidth = GameData.boxLayouts[10][6];
                panelHeight = GameData.boxLayouts[10][7];
                subPanelX = GameData.boxLayouts[10][8];
                subPanelY = GameData.boxLayouts[10][9];
                subPanelWidth = GameData.boxLayouts[10][10];
                subPanelHeight = GameData.boxLayouts[10][11];
                opponentIndex = 0;
                heroIndex = 0;
                curtainTargetY = 267;
                curtainY = 0;
                curtainTargetX = 43;
                curtainX = 0;
                curtainSpeed = 1;
                startFade();
                resetState();
                selIndex = 0;
                listPage = 0;
                listRow = 0;
                break;
            case 13:
            case 71:
                sideBarLeftX = GameData.boxLayouts[7][0];
                sideBarRightX = GameData.boxLayouts[7][1];
                sideBarY = GameData.boxLayouts[7][2];
                sideBarHeight = GameData.boxLayouts[7][3];
                panelX = GameData.boxLayouts[7][4];
                panelY = GameData.boxLayouts[7][5];
                panelWidth = GameData.boxLayouts[7][6];
                panelHeight = GameData.boxLayouts[7][7];
                subPanelX = GameData.boxLayouts[7][8];
                subPanelY = GameData.boxLayouts[7][9];
                subPanelWidth = GameData.boxLayouts[7][10];
                subPanelHeight = GameData.boxLayouts[7][11];
                bossActor.setAnimation(0 + heroIndex);
                curtainTargetY = 285;
                curtainY = 0;
                curtainSpeed = 5;
                curtainTargetX = 43;
                curtainX = 0;
                startFade();
                resetState();
                break;
            case 18:
            case 88:
                sideBarLeftX = GameData.boxLayouts[2][0];
                sideBarRightX = GameData.boxLayouts[2][1];
                sideBarY = GameData.boxLayouts[2][2];
                sideBarHeight = GameData.boxLayouts[2][3];
                panelX = GameData.boxLayouts[2][4];
                panelY = GameData.boxLayouts[2][5];
                panelWidth = GameData.boxLayouts[2][6];
                panelHeight = GameData.boxLayouts[2][7];
                subPanelX = GameData.boxLayouts[2][8];
                subPanelY = GameData.boxLayouts[2][9];
                subPanelWidth = GameData.boxLayouts[2][10];
                subPanelHeight = GameData.boxLayouts[2][11];
                curtainTargetY = 285;
                curtainY = 0;
                curtainTargetX = 43;
                curtainSpeed = 4;
                curtainX = 0;
                startFade();
                resetState();
                break;
            case 54:
            case 55:
            case 56:
            case 57:
            case 60:
            case 79:
                sideBarLeftX = GameData.boxLayouts[9][0];
                sideBarRightX = GameData.boxLayouts[9][1];
                sideBarY = GameData.boxLayouts[9][2];
                sideBarHeight = GameData.boxLayouts[9][3];
                panelX = GameData.boxLayouts[9][4];
                panelY = GameData.boxLayouts[9][5];
                panelWidth = GameData.boxLayouts[9][6];
                panelHeight = GameData.boxLayouts[9][7];
                subPanelX = GameData.boxLayouts[9][8];
                subPanelY = GameData.boxLayouts[9][9];
                subPanelWidth = GameData.boxLayouts[9][10];
                subPanelHeight = GameData.boxLayouts[9][11];
                resetState();
                break;
            case 59:
                // Each queue element is cast to String, so the link queue must hold only strings.
                chatLines = gameLink.getServerNames();
                // cooldowns and damages are sized from the queue at this moment, so both stay
                // parallel to chatLines by index. An empty queue gives zero-length arrays and
                // skips the loop below.
                cooldowns = new int[chatLines.size()];
                chatScroll = new int[chatLines.size()];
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
                listPage = 0;
                listRow = 0;
                useDefaultLayout = true;
                break;
            case 66:
                retryPromptOpen = false;
                break;
            case 67:
                player1Costume = 0;
                sideBarLeftX = GameData.boxLayouts[10][0];
                sideBarRightX = GameData.boxLayouts[10][1];
                sideBarY = GameData.boxLayouts[10][2];
                sideBarHeight = GameData.boxLayouts[10][3];
                panelX = GameData.boxLayouts[10][4];
                panelY = GameData.boxLayouts[10][5];
                panelWidth = GameData.boxLayouts[10][6];
                panelHeight = GameData.boxLayouts[10][7];
                subPanelX = GameData.boxLayouts[10][8];
                subPanelY = GameData.boxLayouts[10][9];
                subPanelWidth = GameData.boxLayouts[10][10];
                subPanelHeight = GameData.boxLayouts[10][11];
                opponentIndex = 0;
                heroIndex = 0;
                curtainTargetY = 267;
                curtainY = 0;
                curtainTargetX = 43;
                curtainX = 0;
                curtainSpeed = 1;
                startFade();
                resetState();
                selIndex = 0;
                listPage = 0;
                listRow = 0;
                break;
            case 68:
                sideBarLeftX = GameData.boxLayouts[5][0];
                sideBarRightX = GameData.boxLayouts[5][1];
                sideBarY = GameData.boxLayouts[5][2];
                sideBarHeight = GameData.boxLayouts[5][3];
                panelX = GameData.boxLayouts[5][4];
                panelY = GameData.boxLayouts[5][5];
                panelWidth = GameData.boxLayouts[5][6];
                panelHeight = GameData.boxLayouts[5][7];
                subPanelX = GameData.boxLayouts[5][8];
                subPanelY = GameData.boxLayouts[5][9];
                subPanelWidth = GameData.boxLayouts[5][10];
                subPanelHeight = GameData.boxLayouts[5][11];
                curtainTargetY = 280;
                curtainY = 0;
                curtainSpeed = 4;
                curtainTargetX = 43;
                curtainX = 0;
                startFade();
                // This must come after the row 5 copy, because it reads the new subPanelWidth rather than
                // the previous scene's value.
                tickerScroll = -subPanelWidth;
                resetState();
                break;
            case 70:
                // Only scene 70 marks opponentIndex. It then shares the setup of 69, 80, 84 and 85,
                // none of which copies a layout row, so the box values from the previous scene
                // stay in force.
                opponentIndex = -1;
                // falls through
            case 69:
            case 80:
            case 84:
            case 85:
                curtainTargetY = 200;
                curtainY = 0;
                curtainSpeed = 4;
                curtainTargetX = 43;
                curtainX = 0;
                startFade();
                bossActor.setAnimation(0 + heroIndex);
                resetState();
                cameraMode = 0;
                break;
            case 73:
            case 86:
                sideBarLeftX = GameData.boxLayouts[3][0];
                sideBarRightX = GameData.boxLayouts[3][1];
                sideBarY = GameData.boxLayouts[3][2];
                sideBarHeight = GameData.boxLayouts[3][3];
                panelX = GameData.boxLayouts[3][4];
                panelY = GameData.boxLayouts[3][5];
                panelWidth = GameData.boxLayouts[3][6];
                panelHeight = GameData.boxLayouts[3][7];
                subPanelX = GameData.boxLayouts[3][8];
                subPanelY = GameData.boxLayouts[3][9];
                subPanelWidth = GameData.boxLayouts[3][10];
                subPanelHeight = GameData.boxLayouts[3][11];
                player1Costume = 0;
                curtainTargetY = 260;
                curtainY = 0;
                curtainTargetX = 43;
                curtainSpeed = 1;
                curtainX = 0;
                // The byte counter limits buttonHeld to at most 127 entries. A longer array would
                // wrap the index negative and fail.
                for (byte i2 = 0; i2 < buttonHeld.length; i2++) {
                    buttonHeld[i2] = false;
                }
                startFade();
                resetState();
                break;
            case 74:
                sideBarLeftX = GameData.boxLayouts[0][0];
                sideBarRightX = GameData.boxLayouts[0][1];
                sideBarY = GameData.boxLayouts[0][2];
                sideBarHeight = GameData.boxLayouts[0][3];
                panelX = GameData.boxLayouts[0][4];
                panelY = GameData.boxLayouts[0][5];
                panelWidth = GameData.boxLayouts[0][6];
                panelHeight = GameData.boxLayouts[0][7];
                subPanelX = GameData.boxLayouts[0][8];
                subPanelY = GameData.boxLayouts[0][9];
                subPanelWidth = GameData.boxLayouts[0][10];
                subPanelHeight = GameData.boxLayouts[0][11];
                // heroIndex must be a valid index into characterIds at this point. The garbage
                // collection that follows reclaims the loader's temporaries before the scene
                // starts.
                loader.enterItemScreen(GameData.characterIds[heroIndex]);
                System.gc();
                curtainTargetY = 285;
                curtainY = 0;
                curtainTargetX = 43;
                curtainSpeed = 4;
                curtainX = 0;
                startFade();
                resetState();
                break;
            case 75:
                sideBarLeftX = GameData.boxLayouts[1][0];
                sideBarRightX = GameData.boxLayouts[1][1];
                sideBarY = GameData.boxLayouts[1][2];
                sideBarHeight = GameData.boxLayouts[1][3];
                panelX = GameData.boxLayouts[1][4];
                panelY = GameData.boxLayouts[1][5];
                panelWidth = GameData.boxLayouts[1][6];
                panelHeight = GameData.boxLayouts[1][7];
                subPanelX = GameData.boxLayouts[1][8];
                subPanelY = GameData.boxLayouts[1][9];
                subPanelWidth = GameData.boxLayouts[1][10];
                subPanelHeight = GameData.boxLayouts[1][11];
                loader.refreshRecipes();
                curtainTargetY = 285;
                curtainY = 0;
                curtainTargetX = 43;
                curtainSpeed = 4;
                curtainX = 0;
                startFade();
                resetState();
                break;
            case 77:
            case 78:
                pauseMenuSel = 0;
                ceilingImage = null;
                sideBarLeftX = GameData.boxLayouts[10][0];
                sideBarRightX = GameData.boxLayouts[10][1];
                sideBarY = GameData.boxLayouts[10][2];
                sideBarHeight = GameData.boxLayouts[10][3];
                panelX = GameData.boxLayouts[10][4];
                panelY = GameData.boxLayouts[10][5];
                panelWidth = GameData.boxLayouts[10][6];
                panelHeight = GameData.boxLayouts[10][7];
                subPanelX = GameData.boxLayouts[10][8];
                subPanelY = GameData.boxLayouts[10][9];
                subPanelWidth = GameData.boxLayouts[10][10];
                subPanelHeight = GameData.boxLayouts[10][11];
                // A fresh pair of 28-series actors is built only when the screen's error code
                // matches the scene: 1 for 77 and 2 for 78. Every other case shifts curtainTargetY to 43
                // and keeps the old actors.
                if (currentState == 77) {
                    if (gameLink.getMode() == 1) {
                        curtainTargetY = 267;
                        cornerEffect = Actor.create(28, 6, 0, 0, false);
                        bulletActor = Actor.create(28, 5, 0, 0, false);
                    } else {
                        curtainTargetY = 43;
                    }
                }
                if (currentState == 78) {
                    if (gameLink.getMode() == 2) {
                        curtainTargetY = 267;
                        cornerEffect = Actor.create(28, 6, 0, 0, false);
                        bulletActor = Actor.create(28, 5, 0, 0, false);
                    } else {
                        curtainTargetY = 43;
                    }
                }
                refreshStage();
                curtainY = 0;
                curtainTargetX = 43;
                curtainX = 0;
                curtainSpeed = 1;
                startFade();
                resetState();
                selIndex = 0;
                listPage = 0;
                listRow = 0;
                break;
            case 81:
            case 90:
            case 92:
            case 93:
            case 96:
                if (currentState == 81) {
                    // Only scene 81 drops these two icons. The other scenes in the group leave
                    // them loaded.
                    iconAImage = null;
                    buttonBgImage = null;
                }
                loadStep = 0;
                progressBarX = 148;
                curtainTargetY = 43;
                curtainY = 0;
                curtainTargetX = 43;
                curtainX = 0;
                curtainSpeed = 1;
                if (tipCount - 1 > 0) {
                    tipIndex = GameData.randomBetween(0, tipCount - 1);
                }
                startFade();
                resetState();
                break;
            case 83:
                sideBarLeftX = GameData.boxLayouts[11][0];
                sideBarRightX = GameData.boxLayouts[11][1];
                sideBarY = GameData.boxLayouts[11][2];
                sideBarHeight = GameData.boxLayouts[11][3];
                panelX = GameData.boxLayouts[11][4];
                panelY = GameData.boxLayouts[11][5];
                panelWidth = GameData.boxLayouts[11][6];
                panelHeight = GameData.boxLayouts[11][7];
                subPanelX = GameData.boxLayouts[11][8];
                subPanelY = GameData.boxLayouts[11][9];
                subPanelWidth = GameData.boxLayouts[11][10];
                subPanelHeight = GameData.boxLayouts[11][11];
                curtainTargetY = 280;
                curtainY = 0;
                curtainTargetX = 43;
                curtainX = 0;
                curtainSpeed = 5;
                startFade();
                resetState();
                break;
            case 91:
                overImage = null;
                sideBarLeftX = GameData.boxLayouts[13][0];
                sideBarRightX = GameData.boxLayouts[13][1];
                sideBarY = GameData.boxLayouts[13][2];
                sideBarHeight = GameData.boxLayouts[13][3];
                panelX = GameData.boxLayouts[13][4];
                panelY = GameData.boxLayouts[13][5];
                panelWidth = GameData.boxLayouts[13][6];
                panelHeight = GameData.boxLayouts[13][7];
                subPanelX = GameData.boxLayouts[13][8];
                subPanelY = GameData.boxLayouts[13][9];
                subPanelWidth = GameData.boxLayouts[13][10];
                subPanelHeight = GameData.boxLayouts[13][11];
                resetState();
                break;
            case 94:
                sideBarLeftX = GameData.boxLayouts[12][0];
                sideBarRightX = GameData.boxLayouts[12][1];
                sideBarY = GameData.boxLayouts[12][2];
                sideBarHeight = GameData.boxLayouts[12][3];
                panelX = GameData.boxLayouts[12][4];
                panelY = GameData.boxLayouts[12][5];
                panelWidth = GameData.boxLayouts[12][6];
                panelHeight = GameData.boxLayouts[12][7];
                subPanelX = GameData.boxLayouts[12][8];
                subPanelY = GameData.boxLayouts[12][9];
                subPanelWidth = GameData.boxLayouts[12][10];
                subPanelHeight = GameData.boxLayouts[12][11];
                playMusic(1, -1);
                resetState();
                break;
            case 95:
                playMusic(1, -1);
                break;
            case 97:
                sideBarLeftX = GameData.boxLayouts[14][0];
                sideBarRightX = GameData.boxLayouts[14][1];
                sideBarY = GameData.boxLayouts[14][2];
                sideBarHeight = GameData.boxLayouts[14][3];
                panelX = GameData.boxLayouts[14][4];
                panelY = GameData.boxLayouts[14][5];
                panelWidth = GameData.boxLayouts[14][6];
                panelHeight = GameData.boxLayouts[14][7];
                subPanelX = GameData.boxLayouts[14][8];
                subPanelY = GameData.boxLayouts[14][9];
                subPanelWidth = GameData.boxLayouts[14][10];
                subPanelHeight = GameData.boxLayouts[14][11];
                loader.enterRankingScreen();
                curtainTargetY = 280;
                curtainY = 0;
                curtainTargetX = 43;
                curtainX = 0;
                curtainSpeed = 5;
                startFade();
                resetState();
                break;
            case 98:
                bgSprite.setAnimation(0);
                titleFrame = 0;
                panelX = 120;
                panelY = GameData.boxLayouts[6][5];
                refreshStage();
                break;
            case 99: {
                // The box span is the wider of the two images, so both must already be loaded when
                // scene 99 is entered.
                int width = backgroundImage.getWidth();
                int frameWidth = frameImage.getWidth();
                if (width > frameWidth) {
                    curtainTargetX = width;
                } else {
                    curtainTargetX = frameWidth;
                }
                fadeOffset = 160;
                fadeDelay = 10;
                curtainTargetY = 280;
                curtainY = 0;
                curtainX = 0;
                curtainSpeed = 5;
                startFade();
                resetState();
                break;
            }
            case 100:
                bottomBar = loadImage("/issound.img");
                break;
            case 101:
                loadStep = 0;
                if (tipCount - 1 > 0) {
                    tipIndex = GameData.randomBetween(0, tipCount - 1);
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
            sideBarLeftX = GameData.boxLayouts[4][0];
            sideBarRightX = GameData.boxLayouts[4][1];
            sideBarY = GameData.boxLayouts[4][2];
            sideBarHeight = GameData.boxLayouts[4][3];
            panelX = GameData.boxLayouts[4][4];
            panelY = GameData.boxLayouts[4][5];
            panelWidth = GameData.boxLayouts[4][6];
            panelHeight = GameData.boxLayouts[4][7];
            subPanelX = GameData.boxLayouts[4][8];
            subPanelY = GameData.boxLayouts[4][9];
            subPanelWidth = GameData.boxLayouts[4][10];
            subPanelHeight = GameData.boxLayouts[4][11];
            curtainTargetY = 275;
            curtainY = 0;
            curtainSpeed = 8;
            curtainTargetX = 43;
            curtainX = 0;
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
        itemPage = 0;
        actionMenuOpen = false;
        sellPopupOpen = false;
        menuOptionIndex = 0;
        cursorCol = 0;
        cursorRow = 0;
        slotChoiceOpen = false;
        equipSlot = 0;
        ownerNoticeOpen = false;
        detailOpen = false;
        // The shared data block is dropped, so whatever reads it next must cope with null until it
        // is rebuilt.
        GameData.sharedData = null;
        errorOpen = false;
        gridW = null;
        errorTextId = 0;
        // Here -1 means no item has been crafted yet in the new scene.
        craftedIndex = -1;
        countX = 0;
        curtainClosing = false;
        detailScroll = 0;
        measurePending = true;
        contentHeight = 0;
        // The byte index caps cellLevels at 127 entries. The four flag arrays are indexed by the
        // same counter, so each must be at least as long as cellLevels.
        for (byte i2 = 0; i2 < cellRaise.length; i2++) {
            cellRaise[i2] = 0;
            firstBlinkOn[i2] = true;
            secondBlinkOn[i2] = true;
            firstPicked[i2] = false;
            secondPicked[i2] = false;
        }
        rouletteTimer = 0;
        firstBlinkTimer = 0;
        secondBlinkTimer = 0;
        pickLocked = false;
        helpPage = 0;
        listScroll = 0;
        confirmOpen = false;
        // cursorMoveTimer restarts from the current cursorMoveFrames value on every reset, not from zero.
        cursorMoveTimer = cursorMoveFrames;
        minimapState = 0;
    }

    /**
     * Draws a fixed 240x320 selector for the server and client ids and handles at most one key per
     * call, in the order the tests appear. The active flag chooses which row the left and right
     * bits edit.
     */
    private void drawTestScreen() {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 240, 320);
        screenGraphics.setColor(16777215);
        screenGraphics.drawString("\u9009\u62e9\u4eba\u7269", 0, 0, 0);
        screenGraphics.drawString(new StringBuffer("server: ").append(player1Hero).toString(), 20, 100, 0);
        screenGraphics.drawString(new StringBuffer("client: ").append(player2Hero).toString(), 20, 140, 0);
        if (active) {
            screenGraphics.drawString("*", 0, 100, 0);
        } else {
            screenGraphics.drawString("*", 0, 140, 0);
        }
        if (isKeyPressed(1)) {
            active = true;
            return;
        }
        if (isKeyPressed(2)) {
            active = false;
        } else if (isKeyPressed(4)) {
            if (active) {
                player1Hero--;
                if (player1Hero < 0) {
                    player1Hero = 0;
                    return;
                }
                return;
            }
            player2Hero--;
            if (player2Hero < 0) {
                player2Hero = 0;
                return;
            }
            return;
        } else if (isKeyPressed(8)) {
            if (active) {
                player1Hero++;
                if (player1Hero >= 5) {
                    player1Hero = 5;
                    return;
                }
                return;
            }
            player2Hero++;
            if (player2Hero >= 5) {
                player2Hero = 5;
                return;
            }
            return;
        } else if (isKeyPressed(1048576)) {
            modeFlags = 0;
            addModeFlag(4);
            setState(53);
            return;
        } else {
            return;
        }
    }

    /**
     * releaseStage runs first, while the images are still referenced. Nulling the fields
     * afterwards lets them be collected. buttonImages itself stays allocated with empty slots, and
     * the static fields cleared here are shared by every instance.
     */
    private void releaseStageImages() {
        releaseStage(true);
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
    private static void drawTutorialHints() {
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

	private void setupHud() {
		if (hasModeFlag(8) || hasModeFlag(32)) {
			actors[29].renderer = imageSets[29];
		}
		actors[28].renderer = imageSets[28];
		dialogActor = Actor.create(28, 6, 0, 0, false);
		dialogActorAlt = Actor.create(28, 6, 0, 0, false);
		barTrails[0] = 23;
		barTrails[1] = (short) this.barWidth;
	}

	private void drawHud() {

		// busy stays true for the whole HUD draw.
		GameCanvas.busy = true;
		int offset = -4;

		if (hasModeFlag(8)) {
			actors[29].drawFrame(0, 1, 120, 53, false, false);

			drawScoreBars();
			offset = 2;

		} else if (hasModeFlag(32)) {
			actors[29].drawFrame(0, 0, 120, 53, false, false);

			// Same layout as drawScoreBars, but with a single pair: index 0 is left-aligned and
			// index 1 is right-aligned.
			short x = timeLimits[0];
			this.drawNumber(buttonImages[0], Actor.bonusCaught[0], x, 31, 0, 0, screenGraphics);
			int n = numberEndX;

			// 中间图片
			screenGraphics.drawImage(gangImage, n, 31, 0);
			n += gangImage.getWidth();

			// 未达标时用另一套数字图片
			if (Actor.bonusCaught[0] >= Actor.bonusGoals[0]) {
				this.drawNumber(buttonImages[0], Actor.bonusGoals[0], n, 31, 0, 0, screenGraphics);
			} else {
				this.drawNumber(buttonImages[1], Actor.bonusGoals[0], n, 31, 0, 0, screenGraphics);
			}

			// 第2个，右对齐
			int d = 1;
			x = timeLimits[1];

			if (Actor.bonusCaught[d] >= Actor.bonusGoals[d]) {
				this.drawNumber(buttonImages[0], Actor.bonusGoals[d], x, 31, 0, d, screenGraphics);
			} else {
				this.drawNumber(buttonImages[1], Actor.bonusGoals[d], x, 31, 0, d, screenGraphics);
			}

			int n2 = numberEndX;
			n2 -= gangImage.getWidth();
			screenGraphics.drawImage(gangImage, n2, 31, 0);

			this.drawNumber(buttonImages[0], Actor.bonusCaught[d], n2, 31, 0, d, screenGraphics);

			offset = 2;

		} else {

			actors[28].drawFrame(0, 0, 120, 92, false, false);

			// The back layer is clipped from the trailing position, so the part just lost stays
			// visible behind the fill until the trail catches up.
			screenGraphics.setClip(barTrails[0], 35, this.barWidth, backImage.getHeight());
			screenGraphics.drawImage(backImage, 23, 35, 0);

			int val;
			// Fill length is proportional to the value, so 50 of barMaxA 200 on a 100-px bar gives
			// 25 px. barMaxA must be nonzero. The left bar is anchored at its right end, so the
			// clip starts at 23 + (barWidth - val).
			val = (Actor.stats[0]) * this.barWidth / Actor.hpBase;
			int n;
			n = 23 + (this.barWidth - val);

			screenGraphics.setClip(n, 35, val, barImage.getHeight());
			// When the fill is narrower than the flash image, the bar alternates between the two
			// images on even and odd frames.
			if (val < barFlashImage.getWidth()) {
				// 剩余较少时闪烁
				if (GameCanvas.frame % 2 == 0) {
					screenGraphics.drawImage(barFlashImage, n, 35, 0);
				} else {
					screenGraphics.drawImage(barImage, 23, 35, 0);
				}
			} else {
				screenGraphics.drawImage(barImage, 23, 35, 0);
			}
			// 底槽逐帧追赶到当前值
			if (barTrails[0] < n) {
				leftTrailDelay ++;
				if (leftTrailDelay > 0) {
					barTrails[0] ++;
					leftTrailDelay = 0;
				}
			} else {
				barTrails[0] = (short) n;
				leftTrailDelay = 0;
			}

			screenGraphics.setClip(137, 35, barTrails[1], backImage.getHeight());
			screenGraphics.drawRegion(backImage, 0, 0, backImage.getWidth(), backImage
					.getHeight(), Sprite.TRANS_MIRROR, 137, 35, 0);

			val = (Actor.stats[1]) * this.barWidth / Actor.hpBase;
			this.screenGraphics.setClip(137, 35, val, barImage.getHeight());

			if (val < barFlashImage.getWidth()) {
				if (GameCanvas.frame % 2 == 0) {

					this.screenGraphics.drawRegion(barFlashImage, 0, 0, barFlashImage.getWidth(),
							barFlashImage.getHeight(), Sprite.TRANS_MIRROR, 137, 35, 0);
				} else {
					this.screenGraphics.drawRegion(barImage, 0, 0, barImage.getWidth(), barImage
							.getHeight(), Sprite.TRANS_MIRROR, 137, 35, 0);
				}
			} else {
				this.screenGraphics.drawRegion(barImage, 0, 0, barImage.getWidth(), barImage
						.getHeight(), Sprite.TRANS_MIRROR, 137, 35, 0);
			}
			// Mirror of the left bar: this bar is anchored at 137 and grows rightward, so its
			// trail shrinks one pixel per frame toward val.
			if (barTrails[1] > val) {
				rightTrailDelay ++;
				if (rightTrailDelay > 0) {
					barTrails[1] --;
					rightTrailDelay = 0;
				}
			} else {
				barTrails[1] = (short) val;
			}

			val = (Actor.stats[13]) * this.fontWidth / Actor.maxGuard;
			screenGraphics.setClip(58 + (this.fontWidth - val), 63, val, fontImage.getHeight());
			screenGraphics.drawImage(fontImage, 58, 63, 0);

			val = (Actor.stats[14]) * this.fontWidth / Actor.maxGuard;

			this.screenGraphics.setClip(132, 63, val, fontImage.getHeight());
			this.screenGraphics.drawRegion(fontImage, 0, 0, fontImage.getWidth(), fontImage
					.getHeight(), Sprite.TRANS_MIRROR, 132, 63, 0);

		}

		// values[8] is shown in units of 12 ticks. The y offset is -4 in the normal layout and 2
		// in flag 8 or 32 layouts, so the timer sits at y=16 or y=10.
		this.drawNumber(cursorImage, Actor.stats[8] / 12, 120, 12 - offset, 0, 2, screenGraphics);

		if (Actor.ready) {
			actors[28].drawFrame(0, 1, 120, 318, false, false);

			int val;
			val = (Actor.stats[6]) * this.bottomBarWidth / Actor.gaugePerStock;
			screenGraphics.setClip(49 + (this.bottomBarWidth - val), 300, val, this.bottomBarImage
					.getHeight());
			screenGraphics.drawImage(this.bottomBarImage, 49, 300, 0);

			val = (Actor.stats[7]) * this.bottomBarWidth / Actor.gaugePerStock;
			this.screenGraphics.setClip(131, 300, val, this.bottomBarImage.getHeight());
			this.screenGraphics.drawRegion(this.bottomBarImage, 0, 0, this.bottomBarImage
					.getWidth(), this.bottomBarImage.getHeight(), Sprite.TRANS_MIRROR, 131, 300, 0);

			screenGraphics.setClip(0, 0, 240, 320);

			if (Actor.stats[4] > 0) {

				// Actor positions are 8-bit fixed point, so whole pixels are shifted left by 8.
				this.dialogActor.posX = (scrollX + 23) << 8;
				this.dialogActor.posY = 293 << 8;

				this.dialogActor.paint(screenGraphics);
			}
			actors[28].drawFrame(0, 3, 23, 293, false, false);

			if (Actor.stats[5] > 0) {
				this.dialogActorAlt.posX = (scrollX + 218) << 8;
				this.dialogActorAlt.posY = 293 << 8;

				this.dialogActorAlt.paint(screenGraphics);
			}
			actors[28].drawFrame(0, 3, 218, 293, false, false);

			for (int kk = 0; kk < Actor.stats[15]; kk++) {
				actors[28].drawFrame(0, 10, winMarkXs[kk], 10, false, false);
			}
			for (int kk = 0; kk < Actor.stats[16]; kk++) {
				actors[28].drawFrame(0, 10, winMarkXs[kk + 2], 10, false, false);
			}

			// 标记置位的一帧换用第二套数字图片
			Image img;
			// Each flag lights the second digit image for one frame and is cleared once it has
			// been consumed.
			if (this.menuEnabled[0]) {
				img = this.buttonImages[1];
				this.menuEnabled[0] = false;
			} else {
				img = this.buttonImages[0];
			}
			this.drawNumber(img, Actor.stats[4], 36, 296, 0, 0, screenGraphics);

			if (this.menuEnabled[1]) {
				img = this.buttonImages[1];
				this.menuEnabled[1] = false;
			} else {
				img = this.buttonImages[0];
			}
			this.drawNumber(img, Actor.stats[5], 198, 296, 0, 0, screenGraphics);

		}

		if (Actor.stats[22] > 1) {

			this.drawNumber(this.buttonImage, Actor.stats[22], 10, 97, 0, 0, screenGraphics);

			actors[28].drawFrame(0, GameCanvas.comboFrame, numberEndX + 5, 92, false, false);

			// Frame 18 appears for exactly one draw after the streak count changes; otherwise
			// frame 17 is used.
			if (GameCanvas.comboLength == Actor.stats[22] || GameCanvas.comboFrame == 18) {
				GameCanvas.comboFrame = 17;
			} else {
				GameCanvas.comboFrame = 18;
			}
			GameCanvas.comboLength = Actor.stats[22];

		}

		GameCanvas.busy = false;

	}

	static void resetCombo() {
		Actor.stats[22] = 0;
		comboFrame = 18;

		if (GameCanvas.comboState == 2) {
			// Adds the triangular number of the streak length, so a streak of 4 adds 10. This
			// happens only when the streak belonged to the side recorded as state 2.
			GameCanvas.comboBonus += (GameCanvas.comboLength + 1) * GameCanvas.comboLength / 2;
		}

		GameCanvas.comboLength = 0;
		GameCanvas.comboState = 0;
	}

	/**
	 * A hit extends the streak only while the same side keeps hitting. A hit from the other side
	 * switches the recorded side without counting.
	 */
	static void drawHitPoint(Actor owner) {
		if (GameCanvas.comboState == 0) {
			Actor.stats[22]++;
			if (owner == Actor.player1) {
				GameCanvas.comboState = 1;
			} else {
				GameCanvas.comboState = 2;
			}
		} else if ((GameCanvas.comboState == 1 && owner == Actor.player1)
				|| (GameCanvas.comboState == 2 && owner == Actor.player2)) {
			Actor.stats[22]++;
		} else {
			if (owner == Actor.player1) {
				GameCanvas.comboState = 1;
			} else {
				GameCanvas.comboState = 2;
			}
		}
		// maxCombo keeps the longest streak reached by the right actor.
		if (owner == Actor.player2) {
			if (Actor.stats[22] > GameCanvas.maxCombo) {
				GameCanvas.maxCombo = Actor.stats[22];
			}
		}
	}

	static void resetScores() {
		GameCanvas.comboBonus = 0;
		GameCanvas.timeBonus = 0;
		GameCanvas.hpBonus = 0;
	}

	private void drawBonusScreen() {
		this.drawGameScene(screenGraphics);

		this.drawHud();

		screenGraphics.drawImage(backgroundImage, 30, 55, 0);

		actors[32].renderer = this.imageSets[32];

		actors[32].drawFrame(0, 8, 120, 278, false, false);

		drawNumber(buttonImages[0], maxCombo, 200, 186, 1, 1, screenGraphics);

		drawNumber(buttonImages[0], timeBonus, 200, 186 + 20, 1, 1,
				screenGraphics);
		drawNumber(buttonImages[0], hpBonus, 200, 186 + 40, 1, 1,
				screenGraphics);
		drawNumber(buttonImages[0], totalScore, 200, 186 + 70, 1, 1,
				screenGraphics);

		this.drawSoftKeys(screenGraphics, (byte) 0, (byte) -1, 0);

		if (this.isKeyPressed(65536) || this.isKeyPressed(1048576) || this.isKeyPressed(512)) {

			// Same stage progression as closeCurtain: difficulty 5 ends the run and any lower
			// level advances one stage.
			if (this.difficulty == 5) {
				if (this.hasModeFlag(4) && totalScore > 0) {
					loader.addScore(totalScore, GameCanvas.player1Hero);
				}

				this.setState(101);

				System.out.println("通关");
				return;

			} else {
				this.difficulty++;
				this.releaseStageImages();
				GameCanvas.player2Hero = levelScores[this.difficulty];
				this.setState(9);

				System.out.println("进入下一关");
			}

		}
	}

	private void updateEffects() {

		this.updateTimer();

		if (poseDone[0] && poseDone[1] && !GameCanvas.animating) {
			GameCanvas.resetCombo();
			this.setState(65);
			GameCanvas.idleTicks = 0;
		}

		if (GameCanvas.animating) {

			// Each routeTimings entry is {steps, repeats}, and one repeat lasts steps + 1 ticks, so {3,
			// 2} runs 8 ticks. routeDone is true only on the tick that closes a repeat.
			if (GameCanvas.routeFrame < GameCanvas.routeTimings.length) {
				if (GameCanvas.tick < routeTimings[GameCanvas.routeFrame][1]) {
					if (GameCanvas.fadeStep < routeTimings[GameCanvas.routeFrame][0]) {

						GameCanvas.fadeStep++;
						GameCanvas.routeDone = false;
					} else {
						GameCanvas.routeDone = true;
						GameCanvas.fadeStep = 0;
						GameCanvas.tick++;
					}
				} else {
					// 当前段结束，进入下一段
					GameCanvas.routeFrame++;
					GameCanvas.fadeStep = 0;
					GameCanvas.tick = 0;
					if (GameCanvas.routeFrame >= GameCanvas.routeTimings.length) {
						GameCanvas.animating = false;
						GameCanvas.routeDone = true;
					}
				}

			}

			// Checked again because finishing the last segment clears animating; reading routeColors
			// then would index past its end.
			if (GameCanvas.animating) {

				GameCanvas.needsFill = true;

				GameCanvas.fillRed = GameCanvas.routeColors[GameCanvas.routeFrame][0];
				GameCanvas.fillGreen = GameCanvas.routeColors[GameCanvas.routeFrame][1];
				GameCanvas.fillBlue = GameCanvas.routeColors[GameCanvas.routeFrame][2];

			}

		}

	}

	private static void playVictoryEffect() {

		switch (roundResult) {
			case 0:

				if (Actor.isWinAnimation(Actor.player1) && Actor.player1.animDone == true) {
					Actor.create(26, 7, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.resultSignPending = false;
					// The bonus is 500 minus 5 per 12 ticks used. With 240 ticks used it adds 400,
					// and it goes negative past 1200 ticks.
					timeBonus += 500 - (Actor.timeLimit - Actor.stats[8]) / 12 * 5;
					hpBonus += Actor.stats[0];
					playMusic(2, 1);
				}
				break;

			case 1:

				if (Actor.isWinAnimation(Actor.player2) && Actor.player2.animDone == true) {
					Actor.create(26, 9, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.resultSignPending = false;
					playMusic(3, 1);
				}
				break;
			case 2:

				if (Actor.isLoseAnimation(Actor.player2)
						&& Actor.player2.animDone == true
						&& Actor.isLoseAnimation(Actor.player1)
						&& Actor.player1.animDone == true) {
					Actor.create(26, 8, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.resultSignPending = false;

				}
				break;
			case 3:

				if (Actor.isWinAnimation(Actor.player1) && Actor.player1.animDone == true) {
					Actor.create(26, 7, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.resultSignPending = false;
				}
				break;
			case 4:

				if (Actor.isLoseAnimation(Actor.player1)
						&& Actor.player1.animDone == true ) {
					Actor.create(26, 9, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.resultSignPending = false;
				}
				break;
			default:
				break;

		}

	}

	private static void updateTimer() {

		if (hasModeFlag(8)) {
			// In both hold modes the timer is reset each tick from targetsLeft, at 12 ticks per
			// unit, and this returns before the countdown below.
			GameCanvas.roundTimer = GameCanvas.targetsLeft * 12;

			Actor.checkBarrelRoundWin();

			if (GameCanvas.targetsLeft <= 0) {

				Actor.finishBarrelRound();

			}

			return;
		} else if (hasModeFlag(32)) {
			GameCanvas.roundTimer = GameCanvas.targetsLeft * 12;

			Actor.checkBonusRoundWin();

			if (GameCanvas.targetsLeft <= 0) {

				Actor.finishBonusRound();

			}

			return;
		}

		if (hasModeFlag(2) || GameCanvas.inputLocked
				|| hasModeFlag(64) || GameCanvas.currentState != 10) {
			return;
		}
		// The countdown runs only in menu 10 while no flag 2 or 64 is set and input is unlocked.
		GameCanvas.roundTimer--;
		if (GameCanvas.roundTimer <= 0) {

			GameCanvas.roundTimer = 0;

			// 时间到，按双方数值判定本局结果
			if (Actor.stats[0] == Actor.stats[1]) {

				// A tie adds a win to neither side, and closeCurtain skips the values[10]
				// increment while mirrored is set.
				GameCanvas.mirrored = true;
				GameCanvas.roundResult = 2;
			} else {

				// Ties were handled above, so reaching this branch means values[0] is strictly
				// greater.
				if (Actor.stats[0] >= Actor.stats[1]) {

					GameCanvas.roundResult = 0;
					Actor.stats[15]++;
				} else if (Actor.stats[0] < Actor.stats[1]) {

					GameCanvas.roundResult = 1;
					Actor.stats[16]++;
				}
			}

			GameCanvas.animating = false;
			GameCanvas.inputLocked = true;
		}

	}

	/**
	 * routeDone starts true, so isRouteDone reports done before the first step runs.
	 */
	static void startRoute() {
		GameCanvas.inputLocked = true;
		GameCanvas.animating = true;
		GameCanvas.routeFrame = 0;
		GameCanvas.fadeStep = 0;
		GameCanvas.tick = 0;
		GameCanvas.routeDone = true;
	}

	/**
	 * Reports done whenever no route is running.
	 */
	static boolean isRouteDone() {
		if (GameCanvas.animating) {
			return GameCanvas.routeDone;
		}

		return true;
	}

	// 数字图片横排0-9；mode 0从x向右，1以x为右端，2以x居中
	static void drawNumber(Image img, int number, int x, int y, int s0, int mode, Graphics g) {
		// The digit image is a strip of ten equal cells. Each digit clips to one cell at x and
		// shifts the whole strip left by digit * pngWid so only that cell shows. For example, a
		// 100-px strip gives 10-px cells, and digit 3 at x=50 draws the strip at 20. Only '0'-'9'
		// land on a cell, so number is expected to be non-negative.
		int pngWid = img.getWidth() / 10;
		int pngHei = img.getHeight();
		String numStr = Integer.toString(number);
		int digit;
		if (mode == 0) {
			for (int i = 0; i < numStr.length(); i++) {
				digit = numStr.charAt(i) - '0';
				g.setClip(x, y, pngWid, pngHei);
				g.drawImage(img, x - digit * pngWid, y, 0);
				x += pngWid + s0;
			}
		} else if (mode == 1) {
			for (int i = numStr.length() - 1; i >= 0; i--) {
				x -= pngWid;
				digit = numStr.charAt(i) - '0';
				g.setClip(x, y, pngWid, pngHei);
				g.drawImage(img, x - digit * pngWid, y, 0);
				x -= s0;
			}
		} else if (mode == 2) {

			// Centering starts half the total width left of x; three 10-px digits start at x - 15.
			// The spacing s0 is not counted here.
			x -= (numStr.length() * pngWid) / 2;
			for (int i = 0; i < numStr.length(); i++) {
				digit = numStr.charAt(i) - '0';
				g.setClip(x, y, pngWid, pngHei);
				g.drawImage(img, x - digit * pngWid, y, 0);
				x += pngWid + s0;
			}
		}
		// Callers chain images from numberEndX. In modes 0 and 2 it is the right end plus s0, and
		// in mode 1 the left edge minus s0. The clip is then restored to the full 240x320 screen.
		numberEndX = x;
		g.setClip(0, 0, 240, 320);
	}

	private static void initCurtain() {
		curtain = 160;
		entryDone = new boolean[2];
	}

	private static void updateCountdown() {
		if (curtain <= 0) {
			setState(62);
			return;
		}
		// The opening speeds up with frame, at 15 + 2 * frame pixels per tick, until the curtain
		// reaches 0.
		curtain -= 15 + (frame << 1);
	}

	/**
	 * Two black bars, one from the top and one from the bottom. At 160 they meet in the middle of
	 * the 320-px screen, and at 320 each covers it fully.
	 */
	private static void updateStartSequence() {
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, 240, curtain);
		screenGraphics.fillRect(0, 320 - curtain, 240, curtain);
	}

	private static boolean hasNextRound() {
		if (!hasModeFlag(8) && !hasModeFlag(32)
				&& (Actor.stats[15] >= 2 || Actor.stats[16] >= 2)
				&& !hasModeFlag(16) && Actor.stats[16] >= 2) {
			return false;
		}
		return true;
	}

	private void startNextRound() {
		if (curtain >= 320) {
			if (!hasModeFlag(8) && !hasModeFlag(32)) {
				if (!mirrored) {
					Actor.stats[10]++;
				}
				// 双方都未满两胜，继续下一局
				if (Actor.stats[15] < 2 && Actor.stats[16] < 2) {
					resetLevel();
					Actor.initRound();
					setupSprites();
					setupHud();
					initCurtain();
					setState(61);
					return;
				}
				endRound();
				// Under flag 16 the match winner's tally is incremented and saved.
				if (hasModeFlag(16)) {
					if (gameLink.getMode() == 1) {
						setState(82);
					}
					if (Actor.stats[15] >= 2) {
						loader.setWinCount(loader.getWinCount() + 1);
					} else if (Actor.stats[16] >= 2) {
						loader.setLossCount(loader.getLossCount() + 1);
					}
					loader.save();
					return;
				}
				if (Actor.stats[15] >= 2) {
					// Difficulty 5 is the last stage, so levelScores needs at least 6 entries.
					if (difficulty == 5) {
						setState(101);
						System.out.println("通关");
						return;
					}
					difficulty++;
					releaseStageImages();
					player2Hero = levelScores[difficulty];
					setState(9);
					System.out.println("进入下一关");
				}
				return;
			}
			if (roundResult == 3) {
				setState(92);
			} else {
				setState(93);
			}
			endRound();
			return;
		}
		curtain += 15;
	}

	private static void drawResultOverlay() {
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, 240, curtain);
		screenGraphics.fillRect(0, 320 - curtain, 240, curtain);
	}

	static void stepLeftUnit() {
		Actor.player1.state = 39;
		switch (Actor.player1.kind) {

		case 0:
			// Kind 0 is moved 110 px past the right edge of the 240-px view.
			Actor.player1.posX = (scrollX + 240 + 110) << 8;
			Actor.player1.flipped = true;
			break;
		case 1:

			Actor.player1.flipped = false;
			break;
		case 2:

			Actor.player1.flipped = false;
			break;
		case 3:

			Actor.player1.flipped = false;
			break;
		case 4:
			Actor.player1.flipped = false;
			break;
		case 5:
			Actor.player1.flipped = false;

			Actor.create(11, 4, Actor.player1.posX, Actor.player1.posY,
					Actor.player1.flipped);

			break;
		default:
			break;

		}
		Actor.playEndAnimation(Actor.player1);
	}

	static void stepRightUnit() {
		Actor.player2.state = 39;
		switch (Actor.player2.kind) {

		case 0:
			// Kind 0 is moved 110 px past the left edge of the view.
			Actor.player2.posX = (scrollX - 110) << 8;
			Actor.player2.flipped = false;
			break;
		case 1:
			Actor.player2.flipped = true;
			break;
		case 2:
			Actor.player2.flipped = true;
			break;
		case 3:
			Actor.player2.flipped = true;
			break;
		case 4:
			Actor.player2.flipped = true;
			break;
		case 5:
			Actor.player2.flipped = true;

			Actor.create(11, 4, Actor.player2.posX, Actor.player2.posY,
					Actor.player2.flipped);
			break;
		default:
			break;

		}
		Actor.playEndAnimation(Actor.player2);
	}

	/**
	 * Replaces all flags rather than adding to them.
	 */
	private static void setModeFlag(int state) {
		GameCanvas.modeFlags = 0;
		GameCanvas.addModeFlag(state);
	}

	private static void addModeFlag(int mask) {
		GameCanvas.modeFlags |= mask;
	}

	static boolean hasModeFlag(int state) {
		if ((GameCanvas.modeFlags & state) != 0) {
			return true;
		}
		return false;
	}

	private static void clearModeFlag(int mask) {
		GameCanvas.modeFlags &= ~mask;
	}

	private static void resetNetworkState() {
		GameCanvas.modeFlags = 0;
	}

	static void loadMap() {
		// texts[279] must hold a decimal integer, or parseInt throws NumberFormatException. The
		// table read holds enemyCount * tableColumns entries.
		enemyCount = Integer.parseInt(resourceNames[279]);
		enemyTable = GameData.loadShorts2D(280, enemyCount * Actor.heroCount);
	}

	private static void advanceRound() {
		GameCanvas.lessonStep++;
		keyPrompt.setAnimation(17, true);

		// lessonsDone is set once every enemy entry has been used.
		if (GameCanvas.lessonStep >= enemyCount) {
			GameCanvas.lessonsDone = true;
		}
	}

	private static void drawScoreBars() {
		// Columns 0-1 are drawn left-aligned as progress / goal. Columns 2-3 are right-aligned at
		// their x, with goal drawn first and progress placed left of the separator. A goal not yet
		// reached uses the second digit image.
		for (int col = 0; col < 2; col++) {

			short x = speedTable[col];

			drawNumber(buttonImages[0], Actor.barrelsBroken[col], x, 31, 0, 0, screenGraphics);

			int n = numberEndX;

			// 中间图片
			screenGraphics.drawImage(gangImage, n, 31, 0);
			n += gangImage.getWidth();

			if (Actor.barrelsBroken[col] >= Actor.barrelGoals[col]) {
				drawNumber(buttonImages[0], Actor.barrelGoals[col], n, 31, 0, 0, screenGraphics);
			} else {

				drawNumber(buttonImages[1], Actor.barrelGoals[col], n, 31, 0, 0, screenGraphics);
			}
		}
		for (int col = 2; col < 4; col++) {

			int x = speedTable[col];

			if (Actor.barrelsBroken[col] >= Actor.barrelGoals[col]) {
				drawNumber(buttonImages[0], Actor.barrelGoals[col], x, 31, 0, 1, screenGraphics);
			} else {
				drawNumber(buttonImages[1], Actor.barrelGoals[col], x, 31, 0, 1, screenGraphics);
			}

			int n;
			n = numberEndX;
			n -= gangImage.getWidth();
			screenGraphics.drawImage(gangImage, n, 31, 0);

			drawNumber(buttonImages[0], Actor.barrelsBroken[col], n, 31, 0, 1, screenGraphics);
		}
	}

    /**
     * Draws one frame of the state held in currentState and also runs that state's logic and key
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
            // cursorMoveTimer is reloaded from cursorMoveFrames whenever a menu cursor really moves, and it decays
            // by one per painted frame here.
            if (cursorMoveTimer > 0) {
                cursorMoveTimer--;
            }
            // This is captured from the first paint only and reused afterwards. Most states draw
            // through it, while a few use the graphics argument directly.
            if (screenGraphics == null) {
                screenGraphics = graphics;
            }
            refreshState();
            // In network mode (flag 16), role 4 shows a blocking notice. Any key closes whichever
            // end of the link is open and puts a fresh GameLink in gameLink. It then resets
            // network state and goes to state 81. The return skips the state switch on every frame
            // of this notice.
            if (hasModeFlag(16) && gameLink.getMode() == 4) {
                drawBackground(screenGraphics);
                drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                drawText(messages[15], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                if (hasKeyPressed()) {
                    if (gameLink.bluetooth != null) {
                        gameLink.stopBluetooth();
                        gameLink = new GameLink(Main.instance);
                    } else if (gameLink.link != null) {
                        gameLink.stopLink();
                        gameLink = new GameLink(Main.instance);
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
            if (cursorPos != currentState && (cursorPos == 78 || cursorPos == 77 || cursorPos == 11)) {
                // The sprites held by cornerEffect and bulletActor are released when leaving state 11.
                // Otherwise they are released only when dialogState is 77 with role 1, or 78 with
                // role 2.
                if (dialogState == 77 && gameLink.getMode() == 1 || cursorPos == 11
                        || dialogState == 78 && gameLink.getMode() == 2) {
                    if (cornerEffect.slot != -1) {
                        releaseActor(cornerEffect.slot);
                    }
                    if (bulletActor.slot != -1) {
                        releaseActor(bulletActor.slot);
                    }
                }
                if (currentState != 88 && currentState != 89 && currentState != 81) {
                    playMusic(5 + player2Hero, -1);
                }
                if (cursorPos == 88 || currentState == 89) {
                    stopAllSounds();
                }
            }
            // This must be stored before the switch. A setState made below is then seen as a
            // change on the next paint, not this one.
            cursorPos = currentState;
            switch (currentState) {
                case -1000:
                    drawTestScreen();
                    break;
                case 0:
                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    paintIntro(screenGraphics);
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
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawPanel(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    screenGraphics.setClip(subPanelX, subPanelY - curtainTargetY + curtainY, subPanelWidth, subPanelHeight);
                    // measurePending marks a measuring frame: no lines are drawn, and contentHeight is
                    // fixed at 400 for this list.
                    if (!measurePending) {
                        screenGraphics.setColor(16777215);
                        for (int i = 0; i < creditLines.length; i++) {
                            screenGraphics.drawString(creditLines[i], 117, 100 + i * 25 - listScroll - curtainTargetY + curtainY, 17);
                        }
                    } else {
                        contentHeight = 400;
                        measurePending = false;
                    }
                    screenGraphics.setClip(0, 0, 240, 320);
                    int pageTotal = 0;
                    // The scrollable overflow is contentHeight - subPanelY - subPanelHeight, moved in 15-pixel
                    // steps. Example: 400 - 60 - 200 = 140 gives 140 / 15 + 1 = 10 steps.
                    if (contentHeight - subPanelY - subPanelHeight > 0) {
                        pageTotal = (contentHeight - subPanelY - subPanelHeight) / 15 + 1;
                        drawScrollBar(screenGraphics, subPanelX + subPanelWidth - 8, subPanelY - curtainTargetY + curtainY, subPanelHeight + 2, minimapState, pageTotal + 1);
                    }
                    drawTitle(screenGraphics, (byte) 5, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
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
                            if (contentHeight - subPanelY - subPanelHeight > 0) {
                                if (listScroll > contentHeight - subPanelY - subPanelHeight) {
                                    listScroll = contentHeight - subPanelY - subPanelHeight;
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
                    drawMainMenu(screenGraphics, panelX, panelY, mainMenuSel);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                    // While the quit confirmation is open, 131072 dismisses it. The confirm keys
                    // stop sounds and go to exit state 120. clearKeys then drops the press, so the
                    // menu input below cannot react to the same key.
                    if (confirmOpen) {
                        drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                        drawText(messages[58], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                        if (isKeyPressed(131072)) {
                            confirmOpen = false;
                        } else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
                            stopAllSounds();
                            setState(120);
                        }
                        clearKeys();
                    }
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            // The selection wraps around both ends of GameData.reelItems.
                            if (--mainMenuSel < 0) {
                                mainMenuSel = GameData.reelItems.length - 1;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++mainMenuSel > GameData.reelItems.length - 1) {
                                mainMenuSel = 0;
                            }
                        } else if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                            // Each entry is a state id, with two reserved values. 1000 starts
                            // RestartThread and then calls restoreScreen. 800 opens the quit
                            // confirmation instead of changing state.
                            if (GameData.reelItems[mainMenuSel] != 800 && GameData.reelItems[mainMenuSel] != 1000) {
                                slideToState(GameData.reelItems[mainMenuSel]);
                            } else if (GameData.reelItems[mainMenuSel] == 1000) {
                                new RestartThread(this).start();
                                // The 1 ms sleep lets the new thread get scheduled before
                                // restoreScreen runs.
                                Thread.sleep(1L);
                                restoreScreen();
                            } else if (GameData.reelItems[mainMenuSel] == 800) {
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
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawPanel(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawBevel(screenGraphics, subPanelX, subPanelY - curtainTargetY + curtainY, subPanelWidth, subPanelHeight);
                    drawText(fontData[256], screenGraphics, subPanelX + 22, subPanelY + 4 - curtainTargetY + curtainY, 240, 0, 4169091);
                    drawText(fontData[257], screenGraphics, subPanelX + 79, subPanelY + 4 - curtainTargetY + curtainY, 240, 0, 4169091);
                    drawText(fontData[258], screenGraphics, subPanelX + 119, subPanelY + 4 - curtainTargetY + curtainY, 240, 0, 4169091);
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
                    selIndex = listRow + listPage * 7;
                    for (int row = 0; row < 7; row++) {
                        if (row == listRow) {
                            drawHighlight(screenGraphics, subPanelX + 4, subPanelY + 19 + row * 18 - curtainTargetY + curtainY, subPanelWidth - 8, 18);
                        }
                        // Rows past the end of the list on the last page stay empty.
                        if (row + listPage * 7 < loader.getSkills().length) {
                            loader.getSkills()[row + listPage * 7].drawName(screenGraphics, subPanelX + 3 + 4, subPanelY + 3 + 19 + row * 18 - curtainTargetY + curtainY);
                        }
                    }
                    drawPageIndicator(screenGraphics, subPanelX - 2, subPanelY + subPanelHeight + 9 - curtainTargetY + curtainY, 158, listPage, pageTotal, true);
                    drawTitle(screenGraphics, (byte) 9, -curtainTargetX + curtainX);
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
                        if (loader.getSkills()[selIndex].getAltPrereqId() == -1) {
                            popupHeight -= 12;
                        }
                        drawPopup(screenGraphics, 23, 114, 195, popupHeight);
                        drawText(fontData[270], screenGraphics, 37, 125, 240, 0, 16777215);
                        if (loader.getSkills()[selIndex].getPrereqId() != -1) {
                            for (int i = 0; i < loader.getSkills().length; i++) {
                                if (loader.getSkills()[i].getId() == loader.getSkills()[selIndex].getPrereqId()) {
                                    drawText(fontData[loader.getSkills()[i].getNameIndex()], screenGraphics, 37, 140, 240, 0, 16711680);
                                    lineCount++;
                                }
                            }
                        }
                        if (loader.getSkills()[selIndex].getAltPrereqId() != -1) {
                            for (int i = 0; i < loader.getSkills().length; i++) {
                                if (loader.getSkills()[i].getId() == loader.getSkills()[selIndex].getAltPrereqId()) {
                                    drawText(fontData[loader.getSkills()[i].getNameIndex()], screenGraphics, 37, 155, 240, 0, 16711680);
                                    lineCount++;
                                }
                            }
                        }
                        drawText(fontData[271], screenGraphics, 37, 125 + lineCount * 15, 240, 0, 16777215);
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                        if (isKeyPressed(131072)) {
                            detailOpen = false;
                        }
                        return;
                    }
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            // Confirm opens the detail screen 68 only for available skills. A
                            // locked skill shows the requirement popup instead.
                            if (loader.getSkills()[selIndex].isAvailable()) {
                                slideToState(68);
                            } else {
                                detailOpen = true;
                            }
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--listRow < 0) {
                                listRow = 0;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            listRow++;
                            // On the last page the row cursor is limited to the entries that exist
                            // there.
                            if (listPage == pageTotal - 1) {
                                if (listRow > lastPageSize - 1) {
                                    listRow = lastPageSize - 1;
                                }
                            } else if (listRow > 6) {
                                listRow = 6;
                            }
                        } else if (isKeyPressed(16384)) {
                            // leftArrowTimer, and playerFrame on the other side, are set to 2 only
                            // when the page actually changed.
                            if (--listPage < 0) {
                                listPage = 0;
                            } else {
                                leftArrowTimer = 2;
                            }
                        } else if (isKeyPressed(32768)) {
                            // Moving onto the last page resets the row to 0, because that page may
                            // hold fewer rows than the current row index.
                            if (++listPage == pageTotal - 1) {
                                listRow = 0;
                            }
                            if (listPage > pageTotal - 1) {
                                listPage = pageTotal - 1;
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
                    if (gameLink.getMode() == 3) {
                        gameLink = null;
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
                        drawRegion(diguanImage, 0, 0, 27, 37, 0, 73, 45, 0);
                        drawRegion(iconBImage, 0 + difficulty * 33, 0, 33, 30, 0, 102, 47, 0);
                        drawRegion(diguanImage, 27, 0, 27, 37, 0, 137, 45, 0);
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
                        if (isRouteDone()) {
                            updatePlayers();
                        }
                        Actor.updateStats();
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
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    byte[] labels = {21, 4, 9, 20};
                    for (byte b = 0; b < labels.length; b++) {
                        drawMenuButton(screenGraphics, panelX, panelY + b * (panelHeight + 15) - curtainTargetY + curtainY, panelWidth, panelHeight, pauseMenuSel == b);
                        // panelHeight + 15 is the row pitch. Labels use anchor 17, TOP|HCENTER, placed 9
                        // pixels above each button's middle.
                        drawMenuLabel(labels[b], panelX + (panelWidth >> 1), panelY + (panelHeight >> 1) - 9 + b * (panelHeight + 15) - curtainTargetY + curtainY, 17, pauseMenuSel == b);
                    }
                    drawTitle(screenGraphics, (byte) 17, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    // The confirmation takes all input. Every path returns, so the menu keys below
                    // are not read while it is open.
                    if (confirmOpen) {
                        drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                        drawText(messages[59], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                        if (isKeyPressed(131072)) {
                            confirmOpen = false;
                            return;
                        }
                        if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                            return;
                        }
                        stopAllSounds();
                        confirmOpen = false;
                        // Leaving a mode-4 game from here saves a positive totalScore for player1Hero
                        // before going to state 81.
                        if (hasModeFlag(4) && totalScore > 0) {
                            loader.addScore(totalScore, player1Hero);
                        }
                        slideToState(81);
                        return;
                    }
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            // Going back restarts music. Mode 4 uses the track for player2Hero, and
                            // modes 1, 32 and 8 use the track for player1Hero.
                            if (hasModeFlag(4)) {
                                playMusic(5 + player2Hero, -1);
                            } else if (hasModeFlag(1) || hasModeFlag(32) || hasModeFlag(8)) {
                                playMusic(5 + player1Hero, -1);
                            }
                            if (cornerEffect.slot != -1) {
                                releaseActor(cornerEffect.slot);
                            }
                            if (bulletActor.slot != -1) {
                                releaseActor(bulletActor.slot);
                            }
                            setState(menuBackTarget);
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            // The cursor clamps at both ends, and cursorMoveTimer is reloaded only on a
                            // real move.
                            if (--pauseMenuSel < 0) {
                                pauseMenuSel = 0;
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++pauseMenuSel > targets.length - 1) {
                                pauseMenuSel = targets.length - 1;
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                            if (targets[pauseMenuSel] != 800) {
                                // Only the entry that returns to the game restarts music. Entries
                                // 88 and 89 leave the sound as it is.
                                if (targets[pauseMenuSel] == menuBackTarget) {
                                    if (hasModeFlag(4)) {
                                        playMusic(5 + player2Hero, -1);
                                    } else if (hasModeFlag(1) || hasModeFlag(32) || hasModeFlag(8)) {
                                        playMusic(5 + player1Hero, -1);
                                    }
                                }
                                if (cornerEffect.slot != -1) {
                                    releaseActor(cornerEffect.slot);
                                }
                                if (bulletActor.slot != -1) {
                                    releaseActor(bulletActor.slot);
                                }
                                setState(targets[pauseMenuSel]);
                            } else {
                                confirmOpen = true;
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    // Entry 9 loads the stage, 74 opens the item grid and 75 the crafting grid.
                    int[] targets = {9, 74, 75};
                    drawMenuButton(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, cameraMode == 0);
                    drawMenuButton(screenGraphics, subPanelX, subPanelY - curtainTargetY + curtainY, subPanelWidth, subPanelHeight, cameraMode == 1);
                    drawMenuButton(screenGraphics, subPanelX, subPanelY + subPanelHeight + 14 - curtainTargetY + curtainY, subPanelWidth, subPanelHeight + 8, cameraMode == 2);
                    drawMenuLabel((byte) 19, panelX + (panelWidth >> 1), panelY + 13 - curtainTargetY + curtainY, 17, cameraMode == 0);
                    drawRegion(panelImage, 0, 0, 131, 82, 0, subPanelX + 16 - 15, subPanelY + 12 - 19 - curtainTargetY + curtainY, 0);
                    drawRegion(panelImage, 0, 82, 131, 102, 0, subPanelX + 17 - 15, subPanelY - 21 + subPanelHeight + 14 + 5 - curtainTargetY + curtainY, 0);
                    drawTitle(screenGraphics, (byte) 2, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--cameraMode < 0) {
                                cameraMode = 0;
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++cameraMode > targets.length - 1) {
                                cameraMode = (byte) (targets.length - 1);
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            // itemPicked false records that 74 or 75 was entered from here. Their
                            // back key then returns to 13 instead of 71.
                            itemPicked = false;
                            // player1Costume is taken from the stat of the character at heroIndex before
                            // the stage load starts.
                            if (targets[cameraMode] == 9) {
                                player1Costume = loader.getCostume(heroIndex);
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
                    drawPageHeader(screenGraphics, panelX - curtainTargetY + curtainY, panelY, musicVolume);
                    drawMenuLabel((byte) 14, 120 - curtainTargetY + curtainY, panelHeight, 17, true);
                    drawMenuLabel((byte) 15, subPanelX - curtainTargetY + curtainY, subPanelY, 17, true);
                    drawMenuLabel((byte) 16, subPanelWidth - curtainTargetY + curtainY, subPanelHeight, 17, true);
                    drawTitle(screenGraphics, (byte) 7, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            // State 88 is the same page opened from the pause menu. It returns to
                            // 11. Paging sets the playing music's volume through setVolume.
                            if (currentState == 88) {
                                setState(11);
                                clearKeys();
                            } else {
                                slideToState(7);
                            }
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            if (--musicVolume < 0) {
                                musicVolume = 0;
                            }
                            if (bgMusic != null) {
                                setVolume(musicVolume);
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            // musicVolume is limited to the range 0 to 5.
                            if (++musicVolume > 5) {
                                musicVolume = 5;
                            }
                            if (bgMusic != null) {
                                setVolume(musicVolume);
                            }
                        }
                    }
                    // In state 88, keys are cleared every frame and network sync keeps running
                    // while the page is open.
                    if (currentState == 88) {
                        clearKeys();
                        syncNetwork();
                    }
                    break;
                case 22:
                case 89: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawPanel(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawText(messages[18 + helpPage], screenGraphics, subPanelX + (subPanelWidth >> 1), panelY + 9 - curtainTargetY + curtainY, subPanelWidth, 2, 16711680);
                    screenGraphics.setClip(subPanelX, subPanelY - curtainTargetY + curtainY, subPanelWidth, subPanelHeight);
                    // After a page change measurePending requests a measuring pass. The text is drawn 240
                    // pixels to the right, outside the clip rectangle, only to obtain
                    // contentHeight. The next frame draws it in place.
                    if (measurePending) {
                        contentHeight = drawHelpText(subPanelX + 4 + 240, subPanelY + 2 - listScroll, helpPage, subPanelWidth - 8 - 8);
                        measurePending = false;
                    } else {
                        drawHelpText(subPanelX + 4, subPanelY + 2 - listScroll - curtainTargetY + curtainY, helpPage, subPanelWidth - 8 - 8);
                    }
                    screenGraphics.setClip(0, 0, 240, 320);
                    int pageTotal = 0;
                    if (contentHeight - subPanelY - subPanelHeight > 0) {
                        pageTotal = (contentHeight - subPanelY - subPanelHeight) / 15 + 1;
                        drawScrollBar(screenGraphics, subPanelX + subPanelWidth - 8, subPanelY - curtainTargetY + curtainY, subPanelHeight + 2, minimapState, pageTotal + 1);
                    }
                    drawPageIndicator(screenGraphics, subPanelX + (subPanelWidth >> 1) - (subPanelWidth - 30 >> 1), subPanelY + subPanelHeight + 12 - curtainTargetY + curtainY, subPanelWidth - 30, helpPage, 4, false);
                    drawTitle(screenGraphics, (byte) 6, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            if (currentState == 89) {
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
                            if (contentHeight - subPanelY - subPanelHeight > 0) {
                                if (listScroll > contentHeight - subPanelY - subPanelHeight) {
                                    listScroll = contentHeight - subPanelY - subPanelHeight;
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
                            if (--helpPage < 0) {
                                helpPage = 0;
                            } else {
                                measurePending = true;
                                listScroll = 0;
                                minimapState = 0;
                                leftArrowTimer = 2;
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++helpPage > 3) {
                                helpPage = 3;
                            } else {
                                measurePending = true;
                                listScroll = 0;
                                minimapState = 0;
                                playerFrame = 2;
                            }
                        }
                    }
                    if (currentState == 89) {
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
                    // start a load, the last two with player2Hero -1. 8192 toggles mode flag 2. Only
                    // the first matching key acts, because each branch returns.
                    if (isKeyPressed(32)) {
                        setModeFlag(16);
                        gameLink.startBluetooth();
                        setState(54);
                        return;
                    }
                    if (isKeyPressed(128)) {
                        setModeFlag(16);
                        gameLink.startLink();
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
                        player2Hero = -1;
                        setModeFlag(8);
                        setState(9);
                        return;
                    }
                    if (isKeyPressed(4096)) {
                        player2Hero = -1;
                        setModeFlag(32);
                        setState(9);
                    }
                    return;
                case 54: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, panelX, panelY, panelWidth, panelHeight, 0);
                    drawText(fontData[284], screenGraphics, panelX + (panelWidth >> 1), panelY + (panelHeight >> 1) - 6, panelWidth, 2, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) -1, 0);
                    // Any key moves to the cancellable wait state 55. Readiness and errors are
                    // checked afterwards, so within one frame a later setState overrides an
                    // earlier one.
                    if (hasKeyPressed()) {
                        setState(55);
                    }
                    if (gameLink.isBluetoothConnected()) {
                        setState(79);
                    }
                    if (gameLink.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 55: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, panelX, panelY, panelWidth, panelHeight, 0);
                    // frame % 3 cycles through three consecutive fontData entries, 299 to 301, to
                    // animate the text.
                    drawText(fontData[299 + frame % 3], screenGraphics, panelX + (panelWidth >> 1) - 24 - 17, panelY + (panelHeight >> 1) - 6, panelWidth, 0, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, 0);
                    if (isKeyPressed(131072)) {
                        // Cancelling closes the server and replaces gameLink before going
                        // back to the multiplayer menu 73.
                        gameLink.stopBluetooth();
                        gameLink = new GameLink(Main.instance);
                        setState(73);
                    }
                    if (gameLink.isBluetoothConnected()) {
                        setState(79);
                    }
                    if (gameLink.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 56: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, panelX, panelY, panelWidth, panelHeight, 0);
                    drawText(fontData[285 + frame % 3], screenGraphics, panelX + (panelWidth >> 1) - 24, panelY + (panelHeight >> 1) - 6, panelWidth, 0, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, 0);
                    if (isKeyPressed(131072)) {
                        gameLink.stopLink();
                        gameLink = new GameLink(Main.instance);
                        setState(73);
                    }
                    // A finished search opens the device list in state 59.
                    if (gameLink.hasFoundServers()) {
                        setState(59);
                    }
                    if (gameLink.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 57: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, panelX, panelY, panelWidth, panelHeight, 0);
                    drawText(fontData[284], screenGraphics, panelX + (panelWidth >> 1), panelY + (panelHeight >> 1) - 6, panelWidth, 2, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) 2, (byte) 2, 0);
                    if (hasKeyPressed()) {
                        setState(60);
                    }
                    if (gameLink.isLinkConnected()) {
                        setState(79);
                    }
                    if (gameLink.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 58: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                    // messageIndex stays 16 unless the error text equals the second literal, which
                    // selects 17.
                    int messageIndex = 16;
                    if ("\u521d\u59cb\u5316\u84dd\u7259\u5931\u8d25".equals(gameLink.getErrorMessage())) {
                        messageIndex = 16;
                    } else if ("\u84dd\u7259\u8fde\u63a5\u5931\u8d25".equals(gameLink.getErrorMessage())) {
                        messageIndex = 17;
                    }
                    drawText(messages[messageIndex], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                    drawTitle(screenGraphics, (byte) 15, 0);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 0, 0);
                    if (hasKeyPressed()) {
                        // Any key closes whichever end matches the role, then goes to state 73.
                        if (gameLink.getMode() == 2) {
                            gameLink.stopLink();
                            gameLink = new GameLink(Main.instance);
                        } else if (gameLink.getMode() == 1) {
                            gameLink.stopBluetooth();
                            gameLink = new GameLink(Main.instance);
                        }
                        setState(73);
                    }
                    break;
                }
                case 59: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawPanel(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawBevel(screenGraphics, subPanelX, subPanelY - curtainTargetY + curtainY, subPanelWidth, subPanelHeight);
                    // Found devices are listed 4 per page, and the page count rounds up.
                    int pageTotal = chatLines.size() / 4;
                    if (chatLines.size() % 4 != 0) {
                        pageTotal++;
                        chatLines.size();
                    }
                    // listPage << 2 equals listPage * 4. For example, page 2, row 1 selects entry 9.
                    selIndex = listRow + (listPage << 2);
                    // The row height is the default font height plus 2 pixels.
                    int lineHeight = Font.getDefaultFont().getHeight() + 2;
                    for (int row = 0; row < 4; row++) {
                        if (row == listRow) {
                            drawHighlight(screenGraphics, subPanelX + 4, subPanelY + 19 + row * lineHeight - curtainTargetY + curtainY, subPanelWidth - 8, lineHeight);
                            // Only the highlighted row scrolls, and only when its cooldowns value
                            // exceeds the visible width subPanelWidth - 12. The offset grows by 3 pixels
                            // per frame and wraps once it passes that value.
                            if (cooldowns[row] > subPanelWidth - 8 - 4) {
                                chatScroll[row] += 3;
                                if (chatScroll[row] > cooldowns[row]) {
                                    chatScroll[row] = -subPanelWidth - 8 - 4;
                                }
                            }
                        }
                        graphics.setColor(12572160);
                        if (row + (listPage << 2) < chatLines.size()) {
                            // Each row is clipped to its own cell so that scrolled text stays
                            // inside it.
                            screenGraphics.setClip(subPanelX + 4 + 2, subPanelY + 2 + 19 + row * lineHeight - curtainTargetY + curtainY, subPanelWidth - 8 - 4, lineHeight - 4);
                            screenGraphics.drawString((String) chatLines.elementAt(row + (listPage << 2)), subPanelX + 3 + 4 - chatScroll[row],
                                    subPanelY + 3 + 19 + row * lineHeight - curtainTargetY + curtainY, 0);
                            screenGraphics.setClip(0, 0, 240, 320);
                        }
                    }
                    drawPageIndicator(screenGraphics, subPanelX - 2, subPanelY + subPanelHeight + 9 - curtainTargetY + curtainY, 158, listPage, pageTotal, true);
                    drawTitle(screenGraphics, (byte) 16, 0);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            gameLink.stopLink();
                            gameLink = new GameLink(Main.instance);
                            setState(73);
                        } else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
                            // Confirm switches to the connecting state 57 and connects to the
                            // device at selIndex.
                            setState(57);
                            gameLink.connectTo(selIndex);
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--listRow < 0) {
                                listRow = 0;
                            }
                            // Every cursor or page move clears all row scroll offsets before
                            // setting up the new selection.
                            for (int i = 0; i < cooldowns.length; i++) {
                                chatScroll[i] = 0;
                            }
                            selIndex = listRow + (listPage << 2);
                            if (cooldowns[selIndex] > subPanelWidth - 8 - 4) {
                                chatScroll[selIndex] = -subPanelWidth - 8 - 4;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++listRow > Math.min(3, chatLines.size() - 1 - (listPage << 2))) {
                                listRow = (byte) Math.min(3, chatLines.size() - 1 - (listPage << 2));
                            }
                            for (int i = 0; i < cooldowns.length; i++) {
                                chatScroll[i] = 0;
                            }
                            selIndex = listRow + (listPage << 2);
                            if (cooldowns[selIndex] > subPanelWidth - 8 - 4) {
                                chatScroll[selIndex] = -subPanelWidth - 8 - 4;
                            }
                        } else if (isKeyPressed(16384)) {
                            if (--listPage < 0) {
                                listPage = 0;
                            } else {
                                leftArrowTimer = 2;
                            }
                            for (int i = 0; i < cooldowns.length; i++) {
                                chatScroll[i] = 0;
                            }
                            selIndex = listRow + (listPage << 2);
                            if (cooldowns[selIndex] > subPanelWidth - 8 - 4) {
                                chatScroll[selIndex] = -subPanelWidth - 8 - 4;
                            }
                        } else if (isKeyPressed(32768)) {
                            if (++listPage == pageTotal - 1) {
                                listRow = 0;
                            }
                            if (listPage > pageTotal - 1) {
                                listPage = pageTotal - 1;
                            } else {
                                playerFrame = 2;
                            }
                            for (int i = 0; i < cooldowns.length; i++) {
                                chatScroll[i] = 0;
                            }
                            selIndex = listRow + (listPage << 2);
                            if (cooldowns[selIndex] > subPanelWidth - 8 - 4) {
                                chatScroll[selIndex] = -subPanelWidth - 8 - 4;
                            }
                        }
                        // In this state, link errors are only checked on input ticks.
                        if (gameLink.hasError()) {
                            setState(58);
                        }
                    }
                    break;
                }
                case 60: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, panelX, panelY, panelWidth, panelHeight, 0);
                    drawText(fontData[285 + frame % 3], screenGraphics, panelX + (panelWidth >> 1) - 24, panelY + (panelHeight >> 1) - 6, panelWidth, 0, 16777215);
                    drawTitle(screenGraphics, (byte) 14, 0);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) -1, 0);
                    // This state shows no soft keys. It ends on readiness (79) or on an error
                    // (58).
                    if (gameLink.isLinkConnected()) {
                        setState(79);
                    }
                    if (gameLink.hasError()) {
                        setState(58);
                    }
                    break;
                }
                case 61:
                    System.out.println("OK");
                    // The start sequence drops fadeBg and asks for the player2Hero track on every
                    // frame. The countdown runs only while the game is active.
                    fadeBg = null;
                    tickTimers();
                    playMusic(5 + player2Hero, -1);
                    drawGameScene(graphics);
                    drawHud();
                    if (isGameActive()) {
                        updateCountdown();
                    }
                    updateStartSequence();
                    Actor.updateStats();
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
                    // This waits until both entryDone entries are set. In mode 4, with stats[10]
                    // at 0 and no mirroring, actor type 32 plays first in state 63. Otherwise
                    // actor 26 is spawned directly.
                    if (entryDone[0] && entryDone[1]) {
                        if (hasModeFlag(4) && Actor.stats[10] == 0 && !mirrored) {
                            // Positions are fixed point with 8 fraction bits. + binds tighter than
                            // <<, so this is (120 + scrollX) * 256, and 48640 is 190 * 256.
                            Actor.create(32, 0, 120 + scrollX << 8, 48640, false);
                            setState(63);
                        } else {
                            // The variant is 2 * stats[10], plus 1 when mirrored, and mirrored
                            // is cleared here. Example: stats[10] of 1 with mirroring gives
                            // variant 3.
                            int variant = 0 + (Actor.stats[10] << 1);
                            if (mirrored) {
                                mirrored = false;
                                variant++;
                            }
                            Actor.create(26, variant, 120 + scrollX << 8, 48640, false);
                            setState(64);
                        }
                    }
                    Actor.updateStats();
                    syncNetwork();
                    break;
                case 63:
                    drawGameScene(graphics);
                    updatePlayers();
                    drawHud();
                    // State 63 waits for Actor.introReady, then spawns actor 26 with the unmirrored
                    // variant.
                    if (Actor.introReady) {
                        Actor.create(26, 0 + (Actor.stats[10] << 1), 120 + scrollX << 8, 48640, false);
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
                    Actor.updateStats();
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
                        if (Actor.resultSignPending) {
                            playVictoryEffect();
                        }
                        // idleTicks / 60 > 0 means at least 60 active frames have passed. Nothing
                        // in this method resets idleTicks.
                        if (idleTicks / 60 > 0) {
                            curtain = 0;
                            if (hasModeFlag(4)) {
                                // In mode 4, a stats[15] value of 2 or more adds comboBonus, timeBonus
                                // and hpBonus to totalScore and opens the bonus screen 76. Every other
                                // case goes to state 66.
                                if (Actor.stats[15] >= 2) {
                                    totalScore += comboBonus + timeBonus + hpBonus;
                                    setState(76);
                                } else {
                                    setState(66);
                                }
                            } else {
                                setState(66);
                            }
                        }
                    }
                    Actor.updateStats();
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
                            retryPromptOpen = true;
                        }
                    }
                    if (retryPromptOpen) {
                        drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7] + 15, 0);
                        drawText(fontData[168], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                        drawText(fontData[169], screenGraphics, 120, GameData.boxLayouts[9][5] + 14 + 15, GameData.boxLayouts[9][6], 2, 16777215);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            // Retry clears the stage, actors, players, items and HUD, resets
                            // totalScore, and restarts at state 61.
                            resetLevel();
                            Actor.initMatch();
                            Actor.initRound();
                            setupSprites();
                            resetHud();
                            totalScore = 0;
                            setState(61);
                        } else if (isKeyPressed(131072)) {
                            // Quitting keeps totalScore: in mode 4 a positive total is saved for
                            // player1Hero.
                            if (hasModeFlag(4) && totalScore > 0) {
                                loader.addScore(totalScore, player1Hero);
                            }
                            setState(81);
                        }
                    }
                    drawResultOverlay();
                    Actor.updateStats();
                    syncNetwork();
                    break;
                case 67: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    byte[] labels = {17, 6, 5, 7};
                    for (byte b = 0; b < labels.length; b++) {
                        drawMenuButton(screenGraphics, panelX, panelY + b * (panelHeight + 15) - curtainTargetY + curtainY, panelWidth, panelHeight, cameraMode == b);
                        drawMenuLabel(labels[b], panelX + (panelWidth >> 1), panelY + (panelHeight >> 1) - 9 + b * (panelHeight + 15) - curtainTargetY + curtainY, 17, cameraMode == b);
                    }
                    drawTitle(screenGraphics, (byte) 0, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--cameraMode < 0) {
                                cameraMode = 0;
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++cameraMode > labels.length - 1) {
                                cameraMode = (byte) (labels.length - 1);
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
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
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawPanel(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawBevel(screenGraphics, subPanelX, subPanelY - curtainTargetY + curtainY, subPanelWidth, subPanelHeight);
                    drawText(fontData[272], screenGraphics, subPanelX + 6, subPanelY + 8 - curtainTargetY + curtainY, 240, 0, 16777215);
                    drawHighlight(screenGraphics, subPanelX + 4, subPanelY + 30 - curtainTargetY + curtainY, subPanelWidth - 8, 64);
                    graphics.setClip(subPanelX + 4 + 2, subPanelY + 30 + 2 - curtainTargetY + curtainY, subPanelWidth - 8 - 4, 60);
                    // When measurePending is set, this draw also measures the description height into
                    // contentHeight.
                    if (measurePending) {
                        measurePending = false;
                        contentHeight = loader.getSkills()[selIndex].drawDetails(graphics, subPanelX + 4 + 3, subPanelY + 30 + 3 - detailScroll - curtainTargetY + curtainY, subPanelWidth - 8 - 6) + curtainTargetY + curtainY;
                    } else {
                        loader.getSkills()[selIndex].drawDetails(graphics, subPanelX + 4 + 3, subPanelY + 30 + 3 - detailScroll - curtainTargetY + curtainY, subPanelWidth - 8 - 6);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    int pageTotal = 0;
                    // The description box is 60 pixels tall. Its scroll range is contentHeight -
                    // (subPanelY + 32) - 40, moved in 15-pixel steps.
                    if (contentHeight - (subPanelY + 30 + 2) - 40 > 0) {
                        pageTotal = (contentHeight - (subPanelY + 30 + 2) - 40) / 15 + 1;
                        drawScrollBar(screenGraphics, subPanelX + 4 + 2 + subPanelWidth - 8 - 4 - 8, subPanelY + 30 + 2 - curtainTargetY + curtainY, 60, minimapState, pageTotal + 1);
                    }
                    drawText(fontData[273], screenGraphics, subPanelX + 4 + 2, subPanelY + 30 + 64 + 8 - 1 - curtainTargetY + curtainY, 240, 0, 16777215);
                    drawValue(screenGraphics, subPanelX + 4 + 2 + 130, subPanelY + 30 + 64 + 8 - curtainTargetY + curtainY, loader.getSkills()[selIndex].getPrize(), true, 1);
                    drawText(fontData[274], screenGraphics, subPanelX + 4, subPanelY + 30 + 64 + 39 - curtainTargetY + curtainY, 240, 0, 16777215);
                    drawHighlight(screenGraphics, subPanelX + 4 + 91, subPanelY + 30 + 64 + 29 - curtainTargetY + curtainY, 34, 34);
                    loader.getSkills()[selIndex].drawRewardIcon(chestImage, subPanelX + 4 + 91 + 2, subPanelY + 30 + 64 + 29 + 2 - curtainTargetY + curtainY);
                    drawHighlight(screenGraphics, subPanelX, subPanelY + subPanelHeight + 6 - curtainTargetY + curtainY, subPanelWidth, 20);
                    screenGraphics.setClip(subPanelX + 1, subPanelY + subPanelHeight + 6 - curtainTargetY + curtainY, subPanelWidth - 3, 20);
                    int tickerWidth = loader.getSkills()[selIndex].drawRewardHeader(screenGraphics, subPanelX + 3 - tickerScroll, subPanelY + subPanelHeight + 6 + 3 - curtainTargetY + curtainY);
                    screenGraphics.setClip(0, 0, 240, 320);
                    // The ticker scrolls only when it is wider than the box. It moves 2 pixels per
                    // frame and restarts from -subPanelWidth once the text has passed.
                    if (tickerWidth > subPanelWidth) {
                        if ((tickerScroll += 2) > tickerWidth) {
                            tickerScroll = -subPanelWidth;
                        }
                    } else {
                        tickerScroll = 0;
                    }
                    drawTitle(screenGraphics, (byte) 10, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            player2Hero = -1;
                            // Skill mode 2 sets flag 32, and every other mode sets flag 8.
                            if (loader.getSkills()[selIndex].getType() != 1 && loader.getSkills()[selIndex].getType() == 2) {
                                setModeFlag(32);
                            } else {
                                setModeFlag(8);
                            }
                            // Skill ids of 11 and above map to stage id - 11, and lower ids to id
                            // - 1. For example, 12 gives 1 and 3 gives 2.
                            if (loader.getSkills()[selIndex].getId() >= 11) {
                                Actor.stageIndex = loader.getSkills()[selIndex].getId() - 11;
                            } else {
                                Actor.stageIndex = loader.getSkills()[selIndex].getId() - 1;
                            }
                            System.out.println(new StringBuffer("CActor.cur_single_stage_id=").append(Actor.stageIndex).toString());
                            slideToState(69);
                        } else if (isKeyPressed(131072)) {
                            slideToState(8);
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if ((detailScroll -= 15) < 0) {
                                detailScroll = 0;
                            }
                            if (--minimapState < 0) {
                                minimapState = 0;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (contentHeight - (subPanelY + 30 + 2) - 40 <= 0) {
                                return;
                            }
                            if ((detailScroll += 15) > contentHeight - (subPanelY + 30 + 2) - 40) {
                                detailScroll = contentHeight - (subPanelY + 30 + 2) - 40;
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
                    opponentIndex = -1;
                    // A heroIndex of -1 leaves player1Hero unchanged.
                    if (heroIndex != -1) {
                        player1Hero = heroIndex;
                    }
                    // Four flows share this screen. currentState decides which ids are set and which
                    // state (9, 86, 87 or 13) is passed to drawCharacterSelect.
                    if (currentState == 80) {
                        setModeFlag(1);
                        player2Hero = player1Hero;
                        drawCharacterSelect(screenGraphics, 6, 71 - curtainTargetY + curtainY, heroIndex, opponentIndex, 9);
                    } else if (currentState == 84) {
                        drawCharacterSelect(screenGraphics, 6, 71 - curtainTargetY + curtainY, heroIndex, opponentIndex, 86);
                    } else if (currentState == 85) {
                        player2Hero = heroIndex;
                        drawCharacterSelect(screenGraphics, 6, 71 - curtainTargetY + curtainY, heroIndex, opponentIndex, 87);
                    } else {
                        drawCharacterSelect(screenGraphics, 6, 71 - curtainTargetY + curtainY, heroIndex, opponentIndex, 13);
                    }
                    // 30720 is 120 << 8, which centres the preview. Its y value is (281 + curtainTargetY -
                    // curtainY) << 8, since + binds tighter than <<.
                    bossActor.posX = 30720;
                    bossActor.posY = 281 + curtainTargetY - curtainY << 8;
                    // Characters 3 to 5 are drawn flipped.
                    if (heroIndex != 0 && heroIndex != 1 && heroIndex != 2) {
                        bossActor.setFlipped(true);
                    } else {
                        bossActor.setFlipped(false);
                    }
                    bossActor.paint(screenGraphics);
                    graphics.drawImage(playNameBak, 155, 212 + curtainTargetY - curtainY, 0);
                    drawRegion(playNameImage, GameData.bounds[heroIndex][0], GameData.bounds[heroIndex][1], GameData.bounds[heroIndex][2], GameData.bounds[heroIndex][3], 0, 155 + (playNameBak.getWidth() >> 1),
                            212 + (playNameBak.getHeight() >> 1) + curtainTargetY - curtainY, 3);
                    drawTitle(screenGraphics, (byte) 1, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    // After a confirm, rouletteTimer counts down while pickLocked holds input. opponentIndex
                    // is rerolled on even counts, and secondBlinkTimer is set to 8 when the count reaches
                    // zero.
                    if (pickLocked && rouletteTimer > 0) {
                        if (rouletteTimer % 2 == 0) {
                            opponentIndex = (byte) GameData.randomBetween(0, 5);
                        }
                        if (--rouletteTimer == 0) {
                            secondBlinkTimer = 8;
                        }
                    }
                    moveCurtain(nextState);
                    if (isInputTick() && !pickLocked) {
                        // Confirm does not leave the screen. It sets firstBlinkTimer and locks input, so the
                        // countdown above takes over.
                        if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                            firstBlinkTimer = 8;
                            pickLocked = true;
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            // heroIndex is clamped to the range 0 to 5, and the preview animation
                            // follows it.
                            if (--heroIndex < 0) {
                                heroIndex = 0;
                            } else {
                                bossActor.setAnimation(0 + heroIndex);
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++heroIndex > 5) {
                                heroIndex = 5;
                            } else {
                                bossActor.setAnimation(0 + heroIndex);
                            }
                        } else if (isKeyPressed(131072)) {
                            if (currentState == 80) {
                                slideToState(67);
                            } else if (currentState == 84) {
                                slideToState(73);
                            } else if (currentState == 85) {
                                slideToState(73);
                            } else {
                                slideToState(68);
                            }
                        }
                    }
                    break;
                case 70:
                    drawBackground(screenGraphics);
                    drawCharacterSelect(screenGraphics, 6, 71 - curtainTargetY + curtainY, heroIndex, opponentIndex, 71);
                    if (heroIndex != -1) {
                        player1Hero = heroIndex;
                    }
                    // Once opponentIndex holds a rolled value, it becomes player2Hero.
                    if (opponentIndex != -1) {
                        player2Hero = opponentIndex;
                    }
                    bossActor.posX = 30720;
                    bossActor.posY = 281 + curtainTargetY - curtainY << 8;
                    if (heroIndex != 0 && heroIndex != 1 && heroIndex != 2) {
                        bossActor.setFlipped(true);
                    } else {
                        bossActor.setFlipped(false);
                    }
                    bossActor.paint(screenGraphics);
                    graphics.drawImage(playNameBak, 155, 212 + curtainTargetY - curtainY, 0);
                    drawRegion(playNameImage, GameData.bounds[heroIndex][0], GameData.bounds[heroIndex][1], GameData.bounds[heroIndex][2], GameData.bounds[heroIndex][3], 0, 155 + (playNameBak.getWidth() >> 1),
                            212 + (playNameBak.getHeight() >> 1) + curtainTargetY - curtainY, 3);
                    drawTitle(screenGraphics, (byte) 1, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    if (pickLocked && rouletteTimer > 0) {
                        if (rouletteTimer % 2 == 0) {
                            opponentIndex = (byte) GameData.randomBetween(0, 5);
                        }
                        if (--rouletteTimer == 0) {
                            secondBlinkTimer = 8;
                        }
                    }
                    moveCurtain(nextState);
                    if (isInputTick() && !pickLocked) {
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            firstBlinkTimer = 8;
                            pickLocked = true;
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            if (--heroIndex < 0) {
                                heroIndex = 0;
                            } else {
                                bossActor.setAnimation(0 + heroIndex);
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++heroIndex > 5) {
                                heroIndex = 5;
                            } else {
                                bossActor.setAnimation(0 + heroIndex);
                            }
                        } else if (isKeyPressed(131072)) {
                            slideToState(67);
                        }
                    }
                    break;
                case 71: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    int[] targets = {9, 74, 75};
                    drawMenuButton(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, cameraMode == 0);
                    drawMenuButton(screenGraphics, subPanelX, subPanelY - curtainTargetY + curtainY, subPanelWidth, subPanelHeight, cameraMode == 1);
                    drawMenuButton(screenGraphics, subPanelX, subPanelY + subPanelHeight + 14 - curtainTargetY + curtainY, subPanelWidth, subPanelHeight + 8, cameraMode == 2);
                    drawMenuLabel((byte) 19, panelX + (panelWidth >> 1), panelY + 13 - curtainTargetY + curtainY, 17, cameraMode == 0);
                    drawRegion(panelImage, 0, 0, 131, 82, 0, subPanelX + 16 - 15, subPanelY + 12 - 19 - curtainTargetY + curtainY, 0);
                    drawRegion(panelImage, 0, 82, 131, 102, 0, subPanelX + 17 - 15, subPanelY - 21 + subPanelHeight + 14 + 5 - curtainTargetY + curtainY, 0);
                    drawTitle(screenGraphics, (byte) 2, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--cameraMode < 0) {
                                cameraMode = 0;
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (++cameraMode > targets.length - 1) {
                                cameraMode = (byte) (targets.length - 1);
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            // itemPicked true routes the back key of 74 or 75 to this screen.
                            itemPicked = true;
                            if (targets[cameraMode] == 9) {
                                // Loading a stage from here adds mode flag 4.
                                setModeFlag(4);
                                player1Costume = loader.getCostume(heroIndex);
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
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    byte[] labels = {0, 1, 2};
                    for (byte b = 0; b < labels.length; b++) {
                        drawMenuButton(screenGraphics, panelX, panelY + b * (panelHeight + 20) - curtainTargetY + curtainY, panelWidth, panelHeight, chestState == b);
                        drawMenuLabel(labels[b], panelX + (panelWidth >> 1), panelY + (panelHeight >> 1) - 9 + b * (panelHeight + 20) - curtainTargetY + curtainY, 17, chestState == b);
                    }
                    drawTitle(screenGraphics, (byte) 11, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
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
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            chestState++;
                            if (chestState > labels.length - 1) {
                                chestState = (byte) (labels.length - 1);
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(131072)) {
                            slideToState(67);
                        }
                    }
                    break;
                }
                case 74: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawPanel(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawPanel(screenGraphics, subPanelX, subPanelY - curtainTargetY + curtainY, subPanelWidth, subPanelHeight, 1);
                    drawPanel(screenGraphics, panelX + 1, panelY - 40 - curtainTargetY + curtainY, 84, 26, 1);
                    drawText(fontData[225 + GameData.characterIds[heroIndex]], screenGraphics, panelX + 1 + 42, panelY - 40 - curtainTargetY + curtainY + 6, 84, 2, 16777215);
                    drawValue(screenGraphics, subPanelX + subPanelWidth, subPanelY + subPanelHeight + 2 - curtainTargetY + curtainY, loader.getMoney(), true, 1);
                    if (loader.getItems() != null) {
                        // There are 8 slots per page (2 rows of 4). The page count rounds up and
                        // is never below 1, even with no items.
                        GameData.pageCount = loader.getItems().length / 8;
                        if (loader.getItems().length % 8 != 0) {
                            GameData.pageCount++;
                        }
                        if (GameData.pageCount <= 0) {
                            GameData.pageCount = 1;
                        }
                    } else {
                        GameData.pageCount = 1;
                    }
                    int slotIndex = 0;
                    byte row;
                    for (row = 0; row < 2; row++) {
                        for (byte col = 0; col < 4; col++) {
                            drawHighlight(screenGraphics, subPanelX + 22 + col * 39, subPanelY + 7 + row * 39 - curtainTargetY + curtainY, 34, 34);
                        }
                    }
                    drawPageIndicator(screenGraphics, subPanelX + 22 - 5, subPanelY + 7 + row * 39 - curtainTargetY + curtainY, 161, itemPage, GameData.pageCount, true);
                    // Only the page equal to itemPage is drawn. For it, page * 156 -
                    // itemPage * 156 cancels to 0, and 156 is four 39-pixel columns.
                    for (byte page = 0; page < GameData.pageCount; page++) {
                        for (byte slotRow = 0; slotRow < 2; slotRow++) {
                            for (byte col = 0; col < 4; col++) {
                                if (loader.getItems() != null && (page << 3) + (slotRow << 2) + col < loader.getItems().length && page == itemPage) {
                                    loader.getItems()[(page << 3) + (slotRow << 2) + col]
                                            .drawIcon(screenGraphics, chestImage, bridgeImage, subPanelX + 22 + page * 156 + col * 39 + 2 - itemPage * 156,
                                            subPanelY + 7 + slotRow * 39 + 2 - curtainTargetY + curtainY, 0);
                                }
                            }
                        }
                    }
                    if (!slotChoiceOpen) {
                        // The cursor sits over column cursorCol and row cursorRow, converted to
                        // fixed point with << 8.
                        cursorActor.posX = subPanelX + 22 + 2 + cursorCol * 39 << 8;
                        cursorActor.posY = subPanelY + 7 + 32 + 1 + cursorRow * 39 - curtainTargetY + curtainY << 8;
                        cursorActor.paint(graphics);
                    }
                    // The slot index is page * 8 + row * 4 + column. For example, page 1, row 1,
                    // column 2 gives 14.
                    int selected = (itemPage << 3) + (cursorRow << 2) + cursorCol;
                    int moneyY = 57 - curtainTargetY + curtainY;
                    drawMoney(screenGraphics, 130, moneyY);
                    if (loader.getItems() != null && selected < loader.getItems().length) {
                        drawText(fontData[loader.getItems()[selected].getNameIndex()], screenGraphics, 120, panelY + 6 - curtainTargetY + curtainY, 240, 2, 57969);
                    }
                    drawTitle(screenGraphics, (byte) 3, -curtainTargetX + curtainX);
                    // Popups are checked in a fixed order: sell, slot choice, owned-by-other
                    // notice, detail, then the action menu. Each branch returns, so only the first
                    // open popup is drawn and receives input.
                    if (sellPopupOpen) {
                        int popupX = panelX;
                        int popupY = panelY - 4;
                        drawPopup(screenGraphics, popupX, popupY + 9, 195, 53);
                        drawText(fontData[214], screenGraphics, popupX + 15, popupY + 20 + 2, 240, 0, 16777215);
                        // Text width is taken as 12 pixels per glyph of the fontData entry.
                        drawText(fontData[loader.getItems()[selected].getNameIndex()], screenGraphics, popupX + 15 + 12 + fontData[214].length * 12, popupY + 20 + 2, 240, 0,
                                16765272);
                        drawText(fontData[220], screenGraphics, popupX + 15, popupY + 20 + 2 + 15, 240, 0, 16777215);
                        drawValue(screenGraphics, popupX + 15 + fontData[220].length * 12 + 20, popupY + 20 + 2 + 15, loader.getItems()[selected].getSellPrice(), false, 0);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                        if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                            if (isKeyPressed(131072)) {
                                sellPopupOpen = false;
                            }
                            return;
                        }
                        // Selling closes both this popup and the action menu that opened it.
                        loader.sellItem(selected);
                        sellPopupOpen = false;
                        actionMenuOpen = false;
                        return;
                    }
                    if (slotChoiceOpen) {
                        int popupY = panelY - 4;
                        drawPopup(screenGraphics, 23, popupY + 9, 195, 53);
                        drawText(fontData[221], screenGraphics, 120, popupY + 20 + 2, 195, 2, 16777215);
                        // equipSlot 0 or 1 picks one of two slots. The cursor steps by one box
                        // width plus 9 pixels.
                        cursorActor.posX = 132 + equipSlot * (panelTile.getWidth() + 9) << 8;
                        cursorActor.posY = moneyY + 3 + 31 + panelTile.getHeight() + 9 << 8;
                        cursorActor.paint(graphics);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                        if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                            if (isKeyPressed(131072)) {
                                slotChoiceOpen = false;
                            } else if (isKeyPressed(4) || isKeyPressed(256)) {
                                equipSlot = 0;
                            } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                                equipSlot = 1;
                            }
                            return;
                        }
                        // Equips the selected item on the current character in slot equipSlot.
                        loader.equipItem(GameData.characterIds[heroIndex], loader.getItems()[selected].getType(), selected, equipSlot);
                        slotChoiceOpen = false;
                        return;
                    }
                    if (ownerNoticeOpen) {
                        int popupY = panelY - 4;
                        int popupX = panelX;
                        drawPopup(screenGraphics, popupX, popupY + 9, 195, 50);
                        drawText(fontData[222], screenGraphics, popupX + 9 + 3, popupY + 20 + 2, 195, 0, 16777215);
                        drawText(fontData[loader.getItems()[selected].getOwnerNameIndex()], screenGraphics, popupX + 9 + 3 + 5 + fontData[222].length * 12, popupY + 20 + 2, 195, 0,
                                16765272);
                        drawText(fontData[223], screenGraphics, popupX + 3 + 9 + 10 + (fontData[222].length + fontData[loader.getItems()[selected].getOwnerNameIndex()].length) * 12,
                                popupY + 20 + 2, 195, 0, 16777215);
                        drawText(fontData[224], screenGraphics, popupX + 97, popupY + 20 + 2 + 15, 195, 2, 16711680);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                        if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                            if (isKeyPressed(131072)) {
                                ownerNoticeOpen = false;
                            }
                            return;
                        }
                        // Confirming the notice unequips the item from its current owner.
                        loader.unequipItem(selected);
                        ownerNoticeOpen = false;
                        return;
                    }
                    if (detailOpen) {
                        drawPopup(screenGraphics, 23, 42, 195, 229);
                        screenGraphics.setClip(33, 52, 175, 209);
                        // Type 2 items show their recipe together with the ingredient grid in
                        // gridW. Other types show plain detail for the current character.
                        if (loader.getItems()[selected].getType() == 2) {
                            if (measurePending) {
                                contentHeight = loader.getItems()[selected].drawRecipeDetail(screenGraphics, chestImage, gridW, loader.getItems(), 37, 56 - detailScroll, 195, true);
                                measurePending = false;
                            } else {
                                loader.getItems()[selected].drawRecipeDetail(screenGraphics, chestImage, gridW, loader.getItems(), 37, 56 - detailScroll, 195, true);
                            }
                        } else if (measurePending) {
                            contentHeight = loader.getItems()[selected].drawDetails(screenGraphics, chestImage, 37, 56, 195, GameData.characterIds[heroIndex]);
                            measurePending = false;
                        } else {
                            loader.getItems()[selected].drawDetails(screenGraphics, chestImage, 37, 56 - detailScroll, 195, GameData.characterIds[heroIndex]);
                        }
                        screenGraphics.setClip(0, 0, 240, 320);
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                        if (isKeyPressed(131072)) {
                            detailOpen = false;
                            return;
                        }
                        if (isKeyPressed(1) || isKeyPressed(64)) {
                            if ((detailScroll -= 15) < 0) {
                                detailScroll = 0;
                            }
                            return;
                        }
                        if (isKeyPressed(2) || isKeyPressed(4096)) {
                            // The detail scroll range is contentHeight - 42 - 209 + 15, moved in
                            // 15-pixel steps. Nothing scrolls when that value is 0 or less.
                            if (contentHeight - 42 - 209 + 15 <= 0) {
                                return;
                            }
                            if ((detailScroll += 15) > contentHeight - 42 - 209 + 15) {
                                detailScroll = contentHeight - 42 - 209 + 15;
                            }
                        }
                        return;
                    }
                    if (actionMenuOpen) {
                        // The action menu is options * 15 + 24 pixels tall and ends at y 300. For
                        // example, 4 options give 84 pixels starting at y 216.
                        int menuHeight = GameData.menuOptions.length * 15 + 24;
                        int menuY = 300 - menuHeight;
                        drawPopup(screenGraphics, 6, menuY, 44, menuHeight);
                        for (byte option = 0; option < GameData.menuOptions.length; option++) {
                            if (menuOptionIndex == option) {
                                drawText(fontData[GameData.menuOptions[option]], screenGraphics, 28, menuY + option * 15 + 13, 240, 2, 16765272);
                            } else {
                                drawText(fontData[GameData.menuOptions[option]], screenGraphics, 28, menuY + option * 15 + 13, 240, 2, 8947848);
                            }
                        }
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                        if (!isKeyPressed(1048576) && !isKeyPressed(512)) {
                            if (isKeyPressed(131072)) {
                                actionMenuOpen = false;
                            } else if (isKeyPressed(1) || isKeyPressed(64)) {
                                if (--menuOptionIndex < 0) {
                                    menuOptionIndex = 0;
                                }
                            } else if ((isKeyPressed(2) || isKeyPressed(4096)) && ++menuOptionIndex > GameData.menuOptions.length - 1) {
                                menuOptionIndex = (byte) (GameData.menuOptions.length - 1);
                            }
                            return;
                        }
                        // The entry's font id picks the action: 212 equips, 213 unequips, 214
                        // opens the sell popup, 217 shows detail, and 215 closes.
                        if (GameData.menuOptions[menuOptionIndex] == 212) {
                            // Type 0 first needs a slot choice through slotChoiceOpen. Other types are
                            // equipped directly with slot -1.
                            if (loader.getItems()[selected].getType() == 0) {
                                slotChoiceOpen = true;
                            } else {
                                loader.equipItem(GameData.characterIds[heroIndex], loader.getItems()[selected].getType(), selected, (byte) -1);
                            }
                            actionMenuOpen = false;
                            return;
                        }
                        if (GameData.menuOptions[menuOptionIndex] == 213) {
                            // Only an item owned by the current character is unequipped directly.
                            // Otherwise the notice naming its owner opens.
                            if (loader.getItems()[selected].getOwner() == GameData.characterIds[heroIndex]) {
                                loader.unequipItem(selected);
                            } else {
                                System.out.println(new StringBuffer("\u8fd9\u4e2a\u88c5\u5907\u662f:")
                                        .append(loader.getItems()[selected].getOwner()).append("\u88c5\u5907\u4e0a\u4e86").toString());
                                ownerNoticeOpen = true;
                            }
                            actionMenuOpen = false;
                            return;
                        }
                        if (GameData.menuOptions[menuOptionIndex] == 214) {
                            sellPopupOpen = true;
                            return;
                        }
                        if (GameData.menuOptions[menuOptionIndex] == 217) {
                            // Ingredients are looked up before detail opens. detailScroll and measurePending
                            // restart scrolling and measurement.
                            if (loader.getItems()[selected].getType() == 2) {
                                gridW = null;
                                gridW = loader.findIngredients(loader.getItems()[selected].getRecipe());
                            }
                            detailOpen = true;
                            detailScroll = 0;
                            measurePending = true;
                            return;
                        }
                        if (GameData.menuOptions[menuOptionIndex] == 215) {
                            actionMenuOpen = false;
                        }
                        return;
                    }
                    drawSoftKeys(screenGraphics, (byte) 1, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            // Back returns to whichever menu opened this screen and then saves the
                            // item list.
                            if (!itemPicked) {
                                slideToState(13);
                            } else {
                                slideToState(71);
                            }
                            loader.save();
                        } else if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            if (loader.getItems() == null) {
                                return;
                            }
                            // Empty slots on a partly filled page do nothing.
                            if (selected > loader.getItems().length - 1) {
                                return;
                            }
                            menuOptionIndex = 0;
                            actionMenuOpen = true;
                            GameData.menuOptions = null;
                            // Unowned items offer equip when they are meant for this character, or
                            // when they are type 0 or 1 with no character restriction. Other
                            // unowned items are view-only, and owned items only offer unequip.
                            if (loader.getItems()[selected].getOwner() == ResourceLoader.noOwner) {
                                if (loader.getItems()[selected].getRequiredCharacter() == GameData.characterIds[heroIndex]) {
                                    GameData.menuOptions = GameData.equipOptions;
                                } else if (loader.getItems()[selected].getType() != 1 && loader.getItems()[selected].getType() != 0
                                        || loader.getItems()[selected].getRequiredCharacter() != -1 && loader.getItems()[selected].getRequiredCharacter() != GameData.characterIds[heroIndex]) {
                                    GameData.menuOptions = GameData.viewOptions;
                                } else {
                                    GameData.menuOptions = GameData.equipOptions;
                                }
                            } else {
                                System.out.println("\u8fd9\u4e2a\u9053\u5177\u88ab\u88c5\u5907\u4e0a\u4e86,\u53ea\u53ef\u4ee5\u5378\u4e0b\uff0c\u53d6\u6d88");
                                GameData.menuOptions = GameData.unequipOptions;
                            }
                        } else if (isKeyPressed(16384)) {
                            if (--itemPage < 0) {
                                itemPage = 0;
                            } else {
                                leftArrowTimer = 2;
                            }
                        } else if (isKeyPressed(32768)) {
                            if (++itemPage > GameData.pageCount - 1) {
                                itemPage = GameData.pageCount - 1;
                            } else {
                                playerFrame = 2;
                            }
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            // The column wraps over 0 to 3 and the row over 0 to 1, while pages
                            // clamp.
                            if (--cursorCol < 0) {
                                cursorCol = 3;
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++cursorCol > 3) {
                                cursorCol = 0;
                            }
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--cursorRow < 0) {
                                cursorRow = 1;
                            }
                        } else if ((isKeyPressed(2) || isKeyPressed(4096)) && ++cursorRow > 1) {
                            cursorRow = 0;
                        }
                    }
                    break;
                }
                case 75: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawPortfolio(120 - jumpState, panelY - jumpCount - curtainTargetY + curtainY);
                    // craftedIndex is the item index of the last crafted item, or -1 for none.
                    // craftActor plays until finished, after which the item's icon is shown
                    // instead.
                    if (craftedIndex != -1) {
                        if (craftActor.animDone) {
                            loader.getItems()[craftedIndex].drawIconAt(chestImage, 120 - jumpState + 35, panelY - jumpCount + 18 - curtainTargetY + curtainY, 0);
                        } else {
                            craftActor.posX = 120 - jumpState + 35 + 15 << 8;
                            craftActor.posY = panelY - jumpCount + 18 + 15 - curtainTargetY + curtainY << 8;
                            craftActor.paint(screenGraphics);
                        }
                    }
                    drawPanel(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawPanel(screenGraphics, subPanelX, subPanelY - curtainTargetY + curtainY, subPanelWidth, subPanelHeight, 1);
                    drawValue(screenGraphics, subPanelX + subPanelWidth, subPanelY + subPanelHeight + 2 - curtainTargetY + curtainY, loader.getMoney(), true, 1);
                    if (loader.getItems() != null) {
                        // Pages here count recipe entries, 8 per page, and there is always at
                        // least one page.
                        if (loader.getRecipeIndices() == null) {
                            GameData.pageCount = 1;
                        } else {
                            GameData.pageCount = loader.getRecipeIndices().length / 8;
                            if (loader.getRecipeIndices().length % 8 != 0) {
                                GameData.pageCount++;
                            }
                            if (GameData.pageCount <= 0) {
                                GameData.pageCount = 1;
                            }
                        }
                    } else {
                        GameData.pageCount = 1;
                    }
                    int slotIndex = 0;
                    byte row;
                    for (row = 0; row < 2; row++) {
                        for (byte col = 0; col < 4; col++) {
                            drawHighlight(screenGraphics, subPanelX + 22 + col * 39, subPanelY + 7 + row * 39 - curtainTargetY + curtainY, 34, 34);
                        }
                    }
                    drawPageIndicator(screenGraphics, subPanelX + 22 - 5, subPanelY + 7 + row * 39 - curtainTargetY + curtainY, 161, itemPage, GameData.pageCount, true);
                    for (byte page = 0; page < GameData.pageCount; page++) {
                        for (byte slotRow = 0; slotRow < 2; slotRow++) {
                            for (byte col = 0; col < 4; col++) {
                                // Grid slots hold recipe indices, which map into the item list.
                                if (loader.getItems() != null && (page << 3) + (slotRow << 2) + col < loader.getRecipeIndices().length && page == itemPage) {
                                    loader.getItems()[loader.getRecipeIndices()[(page << 3) + (slotRow << 2) + col]]
                                            .drawIcon(screenGraphics, chestImage, bridgeImage, subPanelX + 22 + page * 156 + col * 39 + 2 - itemPage * 156,
                                            subPanelY + 7 + slotRow * 39 + 2 - curtainTargetY + curtainY, 0);
                                }
                            }
                        }
                    }
                    cursorActor.posX = subPanelX + 22 + 2 + cursorCol * 39 << 8;
                    cursorActor.posY = subPanelY + 7 + 32 + 1 + cursorRow * 39 - curtainTargetY + curtainY << 8;
                    cursorActor.paint(graphics);
                    int selected = (itemPage << 3) + (cursorRow << 2) + cursorCol;
                    if (loader.getRecipeIndices() != null && selected < loader.getRecipeIndices().length) {
                        drawText(fontData[loader.getItems()[loader.getRecipeIndices()[selected]].getNameIndex()], screenGraphics, 120, panelY + 6 - curtainTargetY + curtainY, 240, 2, 57969);
                    }
                    drawTitle(screenGraphics, (byte) 4, -curtainTargetX + curtainX);
                    if (detailOpen) {
                        drawPopup(screenGraphics, 23, 42, 195, 229);
                        screenGraphics.setClip(33, 52, 175, 209);
                        if (measurePending) {
                            contentHeight = loader.getItems()[loader.getRecipeIndices()[selected]].drawRecipeDetail(screenGraphics, chestImage, gridW, loader.getItems(), 37, 56 - detailScroll, 195, false);
                            measurePending = false;
                            System.out.println(new StringBuffer("\u603b\u9ad8\u5ea6=").append(contentHeight).toString());
                        } else {
                            loader.getItems()[loader.getRecipeIndices()[selected]].drawRecipeDetail(screenGraphics, chestImage, gridW, loader.getItems(), 37, 56 - detailScroll, 195, false);
                        }
                        screenGraphics.setClip(0, 0, 240, 320);
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                        if (isKeyPressed(131072)) {
                            detailOpen = false;
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if ((detailScroll -= 15) < 0) {
                                detailScroll = 0;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                            if (contentHeight - 42 - 209 + 15 <= 0) {
                                return;
                            }
                            if ((detailScroll += 15) > contentHeight - 42 - 209 + 15) {
                                detailScroll = contentHeight - 42 - 209 + 15;
                            }
                        }
                        if (isKeyPressed(131072)) {
                            detailOpen = false;
                        }
                        return;
                    }
                    // errorOpen shows fontData[errorTextId] until any key is pressed.
                    if (errorOpen) {
                        int popupY = subPanelY - 4;
                        int popupX = subPanelX;
                        drawPopup(screenGraphics, popupX, popupY + 9, 195, 40);
                        drawText(fontData[errorTextId], screenGraphics, popupX + 97, popupY + 22, 240, 2, 16711680);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                        if (hasKeyPressed()) {
                            errorOpen = false;
                        }
                        return;
                    }
                    if (actionMenuOpen) {
                        int menuHeight = GameData.menuOptions.length * 15 + 24;
                        int menuY = 300 - menuHeight;
                        drawPopup(screenGraphics, 6, menuY, 44, menuHeight);
                        for (byte option = 0; option < GameData.menuOptions.length; option++) {
                            if (menuOptionIndex == option) {
                                drawText(fontData[GameData.menuOptions[option]], screenGraphics, 28, menuY + option * 15 + 13, 240, 2, 16765272);
                            } else {
                                drawText(fontData[GameData.menuOptions[option]], screenGraphics, 28, menuY + option * 15 + 13, 240, 2, 8947848);
                            }
                        }
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                        if (!isKeyPressed(1048576) && !isKeyPressed(512)) {
                            if (isKeyPressed(131072)) {
                                actionMenuOpen = false;
                            } else if (isKeyPressed(1) || isKeyPressed(64)) {
                                if (--menuOptionIndex < 0) {
                                    menuOptionIndex = 0;
                                }
                            } else if ((isKeyPressed(2) || isKeyPressed(4096)) && ++menuOptionIndex > GameData.menuOptions.length - 1) {
                                menuOptionIndex = (byte) (GameData.menuOptions.length - 1);
                            }
                            return;
                        }
                        // Crafting (entry 216) checks money first, failing with text 254. It then
                        // checks the ingredient rows from findIngredients. Row 0 is overwritten
                        // with the recipe item's own index, and any row still at -1 means a
                        // missing ingredient, failing with text 255. Nothing is charged or removed
                        // until both checks pass.
                        if (GameData.menuOptions[menuOptionIndex] == 216) {
                            if (loader.getMoney() < loader.getItems()[loader.getRecipeIndices()[selected]].getCraftCost()) {
                                errorTextId = 254;
                                errorOpen = true;
                                return;
                            }
                            gridW = null;
                            (gridW = loader.findIngredients(loader.getItems()[loader.getRecipeIndices()[selected]].getRecipe()))[0][0] = loader.getRecipeIndices()[selected];
                            for (byte i = 0; i < gridW.length; i++) {
                                if (gridW[i][0] == -1) {
                                    errorTextId = 255;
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
                            // by position. Its index goes into craftedIndex, and craftActor is
                            // restarted to play the craft animation over it.
                            for (int i = 0; i < loader.getItems().length; i++) {
                                if (loader.getItems()[i].getItemId() == craftedId) {
                                    craftedIndex = i;
                                    craftActor.animDone = false;
                                    break;
                                }
                            }
                            actionMenuOpen = false;
                            return;
                        }
                        if (GameData.menuOptions[menuOptionIndex] == 217) {
                            gridW = null;
                            gridW = loader.findIngredients(loader.getItems()[loader.getRecipeIndices()[selected]].getRecipe());
                            detailOpen = true;
                            detailScroll = 0;
                            measurePending = true;
                            return;
                        }
                        if (GameData.menuOptions[menuOptionIndex] == 215) {
                            actionMenuOpen = false;
                        }
                        return;
                    }
                    drawSoftKeys(screenGraphics, (byte) 1, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        if (isKeyPressed(131072)) {
                            loader.save();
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
                            menuOptionIndex = 0;
                            actionMenuOpen = true;
                            GameData.menuOptions = null;
                            GameData.menuOptions = GameData.craftOptions;
                        } else if (isKeyPressed(16384)) {
                            if (--itemPage < 0) {
                                itemPage = 0;
                            } else {
                                leftArrowTimer = 2;
                            }
                        } else if (isKeyPressed(32768)) {
                            if (++itemPage > GameData.pageCount - 1) {
                                itemPage = GameData.pageCount - 1;
                            } else {
                                playerFrame = 2;
                            }
                        } else if (isKeyPressed(4) || isKeyPressed(256)) {
                            if (--cursorCol < 0) {
                                cursorCol = 3;
                            }
                        } else if (isKeyPressed(8) || isKeyPressed(1024)) {
                            if (++cursorCol > 3) {
                                cursorCol = 0;
                            }
                        } else if (isKeyPressed(1) || isKeyPressed(64)) {
                            if (--cursorRow < 0) {
                                cursorRow = 1;
                            }
                        } else if ((isKeyPressed(2) || isKeyPressed(4096)) && ++cursorRow > 1) {
                            cursorRow = 0;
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
                    if (gameLink.getMode() == 1) {
                        int[] targets = {menuBackTarget, 88, 89, 800};
                        drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                        drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                        byte[] labels = {21, 4, 9, 20};
                        for (byte b = 0; b < labels.length; b++) {
                            drawMenuButton(screenGraphics, panelX, panelY + b * (panelHeight + 15) - curtainTargetY + curtainY, panelWidth, panelHeight, pauseMenuSel == b);
                            drawMenuLabel(labels[b], panelX + (panelWidth >> 1), panelY + (panelHeight >> 1) - 9 + b * (panelHeight + 15) - curtainTargetY + curtainY, 17, pauseMenuSel == b);
                        }
                        drawTitle(screenGraphics, (byte) 17, -curtainTargetX + curtainX);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                        if (confirmOpen) {
                            drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                            drawText(messages[59], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                            if (isKeyPressed(131072)) {
                                confirmOpen = false;
                                return;
                            }
                            if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                                return;
                            }
                            stopAllSounds();
                            confirmOpen = false;
                            // Quitting sets MessageCodec.quitting and syncs once more before this
                            // frame returns.
                            MessageCodec.quitting = true;
                            setState(81);
                            syncNetwork();
                            return;
                        }
                        moveCurtain(nextState);
                        if (isInputTick()) {
                            if (isKeyPressed(131072)) {
                                if (cornerEffect.slot != -1) {
                                    releaseActor(cornerEffect.slot);
                                }
                                if (bulletActor.slot != -1) {
                                    releaseActor(bulletActor.slot);
                                }
                                setState(menuBackTarget);
                            } else if (isKeyPressed(1) || isKeyPressed(64)) {
                                if (--pauseMenuSel < 0) {
                                    pauseMenuSel = 0;
                                } else {
                                    cursorMoveTimer = cursorMoveFrames;
                                }
                            } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                                if (++pauseMenuSel > targets.length - 1) {
                                    pauseMenuSel = targets.length - 1;
                                } else {
                                    cursorMoveTimer = cursorMoveFrames;
                                }
                            } else if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                                if (targets[pauseMenuSel] != 800) {
                                    if (cornerEffect.slot != -1) {
                                        releaseActor(cornerEffect.slot);
                                    }
                                    if (bulletActor.slot != -1) {
                                        releaseActor(bulletActor.slot);
                                    }
                                    setState(targets[pauseMenuSel]);
                                } else {
                                    confirmOpen = true;
                                }
                            }
                        }
                    } else {
                        drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                        drawText(messages[14], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                    }
                    syncNetwork();
                    break;
                case 78:
                    drawBackground(screenGraphics);
                    // Here the client (role 2) drives the menu.
                    if (gameLink.getMode() == 2) {
                        int[] targets = {menuBackTarget, 88, 89, 800};
                        drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                        drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                        byte[] labels = {21, 4, 9, 20};
                        for (byte b = 0; b < labels.length; b++) {
                            drawMenuButton(screenGraphics, panelX, panelY + b * (panelHeight + 15) - curtainTargetY + curtainY, panelWidth, panelHeight, pauseMenuSel == b);
                            drawMenuLabel(labels[b], panelX + (panelWidth >> 1), panelY + (panelHeight >> 1) - 9 + b * (panelHeight + 15) - curtainTargetY + curtainY, 17, pauseMenuSel == b);
                        }
                        drawTitle(screenGraphics, (byte) 17, -curtainTargetX + curtainX);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                        if (confirmOpen) {
                            drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                            drawText(messages[59], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                            if (isKeyPressed(131072)) {
                                clearKeys();
                                confirmOpen = false;
                            } else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
                                stopAllSounds();
                                confirmOpen = false;
                                MessageCodec.quitting = true;
                                setState(81);
                            }
                            syncNetwork();
                            return;
                        }
                        moveCurtain(nextState);
                        if (isInputTick()) {
                            if (isKeyPressed(1) || isKeyPressed(64)) {
                                if (--pauseMenuSel < 0) {
                                    pauseMenuSel = 0;
                                } else {
                                    cursorMoveTimer = cursorMoveFrames;
                                }
                            } else if (isKeyPressed(2) || isKeyPressed(4096)) {
                                if (++pauseMenuSel > targets.length - 1) {
                                    pauseMenuSel = targets.length - 1;
                                } else {
                                    cursorMoveTimer = cursorMoveFrames;
                                }
                            } else if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                                if (targets[pauseMenuSel] != 800) {
                                    if (cornerEffect.slot != -1) {
                                        releaseActor(cornerEffect.slot);
                                    }
                                    if (bulletActor.slot != -1) {
                                        releaseActor(bulletActor.slot);
                                    }
                                    // On the client, resume is not a local state change. Bit
                                    // 0x20000, the same value as the 131072 key flag, is added to
                                    // heldKeys and applied as key input, and refreshState runs at
                                    // once.
                                    if (pauseMenuSel == 0) {
                                        enqueueKey(heldKeys |= 0x20000);
                                        refreshState();
                                        System.out.println("\u6309\u4e86\u786e\u8ba4\u952e\u9000\u51fa");
                                    } else {
                                        System.out.println(new StringBuffer("GameMenuModechooseBTC[GameMenuChoose]=")
                                                .append(targets[pauseMenuSel]).toString());
                                        setState(targets[pauseMenuSel]);
                                    }
                                } else {
                                    confirmOpen = true;
                                }
                            }
                        }
                    } else {
                        drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                        drawText(messages[14], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                        // The side that does not drive the menu leaves when the remote input
                        // carries the 131072 bit.
                        if (isActionHeld(Actor.player2, 131072)) {
                            setState(menuBackTarget);
                        }
                    }
                    syncNetwork();
                    break;
                case 79: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, panelX, panelY, panelWidth, panelHeight, 0);
                    drawText(fontData[288], screenGraphics, panelX + (panelWidth >> 1), panelY + (panelHeight >> 1) - 6, panelWidth, 2, 16777215);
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
                    if (currentState != 96) {
                        drawLoadingBar(screenGraphics, 295, loadStep, true, false);
                        drawLoadingTip();
                    } else {
                        drawLoadingBar(screenGraphics, 260, loadStep, true, true);
                    }
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        // loadStep advances once per input tick. Each listed value runs one loading
                        // job, and the other values only move the bar. At 100 the next state
                        // depends on the variant.
                        loadStep++;
                        progressBarX = 148 - 1480 * loadStep / 1000;
                        switch (loadStep) {
                            // Step 23 releases the pause-menu sprites and resets difficulty and
                            // totalScore. Step 24 drops stage images and the effect sprite.
                            case 23:
                                if (cornerEffect != null && cornerEffect.slot != -1) {
                                    releaseActor(cornerEffect.slot);
                                }
                                if (bulletActor != null && bulletActor.slot != -1) {
                                    releaseActor(bulletActor.slot);
                                }
                                difficulty = 0;
                                totalScore = 0;
                                break;
                            case 24:
                                releaseStageImages();
                                if (backgroundImage != null) {
                                    backgroundImage = null;
                                }
                                if (effectActor != null) {
                                    releaseActor(effectActor.slot);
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
                                reelItemWidth = arrowImages[0].getWidth();
                                // arrowImages[0] stacks one frame per GameData.reelItems entry, so
                                // the frame height is the total height divided by that count. For
                                // example, 240 pixels over 8 entries gives 30.
                                reelItemHeight = arrowImages[0].getHeight() / GameData.reelItems.length;
                                break;
                            case 26:
                                if (fontData == null) {
                                    loadFont("/menufont.bin");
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
                                if (panelDecorImage == null) {
                                    panelDecorImage = loadImage("/soft_Gold_brink.img");
                                }
                                panelCornerWidth = 9;
                                panelCornerHeight = 10;
                                break;
                            case 34:
                                if (hudImage == null) {
                                    hudImage = loadImage("/kookpropsline.img");
                                }
                                break;
                            case 35:
                                if (panelTile == null) {
                                    panelTile = loadImage("/UserPropsBox.img");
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
                                if (playNameImage == null) {
                                    playNameImage = loadImage("/chooseplayname.img");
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
                                actors[30].renderer = imageSets[30];
                                actors[31].renderer = imageSets[31];
                                actors[41].renderer = imageSets[41];
                                cursorActor = Actor.create(30, 0, 0, 0, false);
                                bgSprite = Actor.create(44, 0, 0, 0, false);
                                cornerEffect = Actor.create(28, 6, 0, 0, false);
                                bulletActor = Actor.create(28, 5, 0, 0, false);
                                craftActor = Actor.create(41, 0, 0, 0, false);
                                break;
                            case 62:
                                bossActor = Actor.create(31, 0, 0, 0, false);
                                break;
                            case 63:
                                loadProgressReset();
                                // The six battle units use every fifth row of ResourceLoader.unitData
                                // and Actor.itemStats: 0, 5, 10, 15, 20 and 25.
                                battleUnits[1] = new BattleUnit(1, ResourceLoader.unitData[0][0], ResourceLoader.unitData[0][1], Actor.itemStats[0], 3, -1);
                                battleUnits[0] = new BattleUnit(6, ResourceLoader.unitData[5][0], ResourceLoader.unitData[5][1], Actor.itemStats[5], 4, -1);
                                battleUnits[3] = new BattleUnit(11, ResourceLoader.unitData[10][0], ResourceLoader.unitData[10][1], Actor.itemStats[10], 2, -1);
                                battleUnits[2] = new BattleUnit(16, ResourceLoader.unitData[15][0], ResourceLoader.unitData[15][1], Actor.itemStats[15], 0, -1);
                                battleUnits[4] = new BattleUnit(21, ResourceLoader.unitData[20][0], ResourceLoader.unitData[20][1], Actor.itemStats[20], 5, -1);
                                battleUnits[5] = new BattleUnit(26, ResourceLoader.unitData[25][0], ResourceLoader.unitData[25][1], Actor.itemStats[25], 1, -1);
                                break;
                            case 100:
                                if (currentState == 92) {
                                    slideToState(94);
                                    break;
                                }
                                if (currentState == 93) {
                                    slideToState(95);
                                    break;
                                }
                                if (currentState == 96) {
                                    slideToState(98);
                                    break;
                                }
                                slideToState(7);
                                break;
                            default:
                                break;
                        }
                        // Variant 96 also loads the images at steps 15 and 18 and the title art at
                        // step 20, and parses tipCount.
                        if (currentState == 96) {
                            if (loadStep == 15) {
                                iconAImage = loadImage("/tiaoguo.img");
                            } else if (loadStep == 18) {
                                buttonBgImage = loadImage("/renyijian.img");
                            } else if (loadStep == 20) {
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
                                reelItemWidth = arrowImages[0].getWidth();
                                reelItemHeight = arrowImages[0].getHeight() / GameData.reelItems.length;
                                // Integer.parseInt throws NumberFormatException for non-numeric
                                // text, and the outer catch prints it.
                                tipCount = Integer.parseInt(resourceNames[278]);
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
                    if (gameLink.getMode() == 2) {
                        drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                        drawText(fontData[170], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                        drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, 0);
                        if (isKeyPressed(131072)) {
                            MessageCodec.quitting = true;
                            setState(81);
                        }
                    } else {
                        drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                        drawText(fontData[171], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16777215);
                        drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, 0);
                        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                            resetLevel();
                            Actor.initMatch();
                            Actor.initRound();
                            setupSprites();
                            resetHud();
                            setState(61);
                        } else if (isKeyPressed(131072)) {
                            MessageCodec.quitting = true;
                            setState(81);
                        }
                    }
                    Actor.updateStats();
                    syncNetwork();
                    break;
                case 83: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawPanel(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawText(fontData[290], screenGraphics, panelX + 17, panelY + 13 - curtainTargetY + curtainY, panelWidth, 0, 16777215);
                    // Each line shows a label, a red number and a unit. drawNumber returns the
                    // x where the number ends, which places the unit text.
                    int firstEnd = drawNumber(loader.getWinCount(), screenGraphics, panelX + 17 + fontData[290].length * 12, panelY + 13 - curtainTargetY + curtainY, 16711680);
                    drawText(fontData[292], screenGraphics, firstEnd, panelY + 13 - curtainTargetY + curtainY, panelWidth, 0, 16777215);
                    drawPanel(screenGraphics, panelX, panelY + panelHeight + 30 - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawText(fontData[291], screenGraphics, panelX + 17, panelY + panelHeight + 30 + 13 - curtainTargetY + curtainY, panelWidth, 0, 16777215);
                    int secondEnd = drawNumber(loader.getLossCount(), screenGraphics, panelX + 17 + fontData[291].length * 12, panelY + panelHeight + 30 + 13 - curtainTargetY + curtainY, 16711680);
                    drawText(fontData[292], screenGraphics, secondEnd, panelY + panelHeight + 30 + 13 - curtainTargetY + curtainY, panelWidth, 0, 16777215);
                    drawPanel(screenGraphics, panelX, panelY + 2 * panelHeight + 60 - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawText(fontData[293], screenGraphics, panelX + 17, panelY + 2 * panelHeight + 60 + 13 - curtainTargetY + curtainY, panelWidth, 0, 16777215);
                    int thirdEnd = drawNumber(loader.getWinPercent(), screenGraphics, panelX + 17 + fontData[293].length * 12, panelY + 2 * panelHeight + 60 + 13 - curtainTargetY + curtainY, 16711680);
                    drawText(fontData[248], screenGraphics, thirdEnd, panelY + 2 * panelHeight + 60 + 13 - curtainTargetY + curtainY, panelWidth, 0, 16777215);
                    drawTitle(screenGraphics, (byte) 12, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick() && isKeyPressed(131072)) {
                        slideToState(73);
                    }
                    break;
                }
                case 86: {
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    int[] labels = {294, 295, 296};
                    for (byte b = 0; b < labels.length; b++) {
                        drawMenuButton(screenGraphics, panelX, panelY + b * (panelHeight + 20) - curtainTargetY + curtainY, panelWidth, panelHeight, optionSel == b);
                        drawText(fontData[labels[b]], screenGraphics, panelX + 12, panelY + b * (panelHeight + 20) - curtainTargetY + curtainY + 14, panelWidth, 0, 16777215);
                        drawText(fontData[297], screenGraphics, panelX + 12 + 68, panelY + b * (panelHeight + 20) - curtainTargetY + curtainY + 14, panelWidth, 0,
                                buttonHeld[b] ? 16711680 : 16777215);
                        drawText(fontData[298], screenGraphics, panelX + 12 + 98, panelY + b * (panelHeight + 20) - curtainTargetY + curtainY + 14, panelWidth, 0,
                                buttonHeld[b] ? 16777215 : 16711680);
                    }
                    drawTitle(screenGraphics, (byte) 13, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        // buttonHeld[0], [1] and [2] add option flags 128, 256 and 64 before the
                        // server starts.
                        if (isKeyPressed(1048576) || isKeyPressed(65536) || isKeyPressed(512)) {
                            setModeFlag(16);
                            if (buttonHeld[0]) {
                                addModeFlag(128);
                            }
                            if (buttonHeld[1]) {
                                addModeFlag(256);
                            }
                            if (buttonHeld[2]) {
                                addModeFlag(64);
                            }
                            gameLink.startBluetooth();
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
                                cursorMoveTimer = cursorMoveFrames;
                            }
                        } else if (isKeyPressed(2) || isKeyPressed(1024)) {
                            if (++optionSel > labels.length - 1) {
                                optionSel = (byte) (labels.length - 1);
                            } else {
                                cursorMoveTimer = cursorMoveFrames;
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
                    gameLink.startLink();
                    setState(56);
                    break;
                case 90:
                    drawBackground(screenGraphics);
                    moveCurtain(nextState);
                    if (isInputTick()) {
                        // Boot loader steps: 5 loads core resources, 60 and 80 load single images,
                        // and 90 loads the title art. Step 90 then jumps to 99 so the next tick
                        // reaches 100, which parses tipCount and moves to state 52.
                        loadStep++;
                        progressBarX = 148 - 1480 * loadStep / 1000;
                        switch (loadStep) {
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
                                reelItemWidth = arrowImages[0].getWidth();
                                reelItemHeight = arrowImages[0].getHeight() / GameData.reelItems.length;
                                loadStep = 99;
                                break;
                            case 100:
                                tipCount = Integer.parseInt(resourceNames[278]);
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
                    effectActor.paint(screenGraphics);
                    effectActor.flags |= 0x10;
                    drawTitle(screenGraphics, (byte) -1, 0);
                    drawNumberImage(cursorImage, totalScore, 117, 28, 1, 2, screenGraphics);
                    drawSoftKeys(screenGraphics, (byte) 0, (byte) -1, 0);
                    if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512)) {
                        setState(81);
                    }
                    break;
                case 94: {
                    drawBackground(screenGraphics);
                    drawPanel(screenGraphics, panelX, panelY, panelWidth, panelHeight, 0);
                    drawText(fontData[275], screenGraphics, 120, subPanelY + 8, 240, 2, 16711680);
                    drawText(fontData[273], screenGraphics, subPanelX + 4 + 2, subPanelY + 8 + 18, 240, 0, 16777215);
                    drawValue(graphics, subPanelX + 4 + 2 + 130, subPanelY + 8 + 18, loader.getSkills()[selIndex].getPrize(), true, 1);
                    drawText(fontData[274], screenGraphics, subPanelX + 4, subPanelY + 39 + 18, 240, 0, 16777215);
                    drawHighlight(screenGraphics, subPanelX + 4 + 91, subPanelY + 29 + 18, 34, 34);
                    loader.getSkills()[selIndex].drawRewardIcon(chestImage, subPanelX + 4 + 91 + 2, subPanelY + 29 + 2 + 18);
                    drawText(fontData[loader.getSkills()[selIndex].getRewardItem().getNameIndex()], screenGraphics, 120, subPanelY + 29 + 2 + 36 + 18 + 1, 240, 2, 16742400);
                    loader.getSkills()[selIndex].drawRewardBody(screenGraphics, subPanelX + 3, subPanelY + 29 + 2 + 36 + 18 + 17, subPanelWidth);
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
                    drawPanel(screenGraphics, GameData.boxLayouts[9][4], GameData.boxLayouts[9][5], GameData.boxLayouts[9][6], GameData.boxLayouts[9][7], 0);
                    drawText(fontData[276], screenGraphics, 120, GameData.boxLayouts[9][5] + 14, GameData.boxLayouts[9][6], 2, 16711680);
                    drawTitle(screenGraphics, (byte) 19, 0);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, 0);
                    if (isKeyPressed(1048576) || isKeyPressed(131072) || isKeyPressed(512)) {
                        setState(8);
                    }
                    break;
                }
                case 97:
                    drawBackground(screenGraphics);
                    drawSideBar(screenGraphics, sideBarLeftX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawSideBar(screenGraphics, sideBarRightX, sideBarY - curtainTargetY + curtainY, sideBarHeight);
                    drawPanel(screenGraphics, panelX, panelY - curtainTargetY + curtainY, panelWidth, panelHeight, 0);
                    drawRegion(brickImage, 0, 0, 30, 15, 0, panelX + 69, panelY + 4 - curtainTargetY + curtainY, 0);
                    drawRegion(brickImage, 32, 0, 33, 15, 0, panelX + 50 + 64 + 15, panelY + 4 - curtainTargetY + curtainY, 0);
                    for (byte b = 0; b < loader.getRankings().size(); b++) {
                        ActorInfo entry = (ActorInfo) loader.getRankings().elementAt(b);
                        entry.draw(screenGraphics, rankImg, panelX + 10, panelY + 24 + b * 18 - curtainTargetY + curtainY);
                    }
                    // Rank numbers 1 to 10 are drawn whether or not that many entries exist.
                    for (byte b = 0; b < 10; b++) {
                        drawNumber(sliderKnobImage, b + 1, sliderKnobImage.getHeight() / 2, sliderKnobImage.getHeight() / 2, panelX + 10, panelY + 24 + 2 + b * 18 - curtainTargetY + curtainY,
                                1, 0, graphics);
                    }
                    drawTitle(screenGraphics, (byte) 8, -curtainTargetX + curtainX);
                    drawSoftKeys(screenGraphics, (byte) -1, (byte) 2, curtainTargetX - curtainX);
                    moveCurtain(nextState);
                    if (isInputTick() && isKeyPressed(131072)) {
                        slideToState(7);
                    }
                    break;
                case 98: {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    int[] rgbData = new int[snowCount * rainCount];
                    // titleFrame values 0 to 4 build blurred title images at strengths 20, 40, 60,
                    // 80 and 100, one per frame, with a garbage collection after each. From value
                    // 5 on, the last image is reused.
                    if (titleFrame == 0) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.createTranslucentImage(rgbData, snowCount, rainCount, 20);
                        System.gc();
                    } else if (titleFrame == 1) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.createTranslucentImage(rgbData, snowCount, rainCount, 40);
                        System.gc();
                    } else if (titleFrame == 2) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.createTranslucentImage(rgbData, snowCount, rainCount, 60);
                        System.gc();
                    } else if (titleFrame == 3) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.createTranslucentImage(rgbData, snowCount, rainCount, 80);
                        System.gc();
                    } else if (titleFrame == 4) {
                        menuImage = null;
                        overlayImage.getRGB(rgbData, 0, snowCount, 0, 0, snowCount, rainCount);
                        menuImage = Actor.createTranslucentImage(rgbData, snowCount, rainCount, 100);
                        System.gc();
                    }
                    screenGraphics.drawImage(menuImage, 120, 160, 3);
                    bgSprite.posX = panelX << 8;
                    bgSprite.posY = panelY << 8;
                    bgSprite.paint(graphics);
                    // Keys are ignored until titleFrame passes 5, after the blur steps.
                    if (titleFrame > 5) {
                        // buttonState cycles from 1 to 7 and then resets. The top 19-pixel strip
                        // is drawn only for values above 3, so the prompt blinks.
                        buttonState++;
                        drawRegion(buttonBgImage, 0, 19, buttonBgImage.getWidth(), 24, 0, 131, 280, 17);
                        if (buttonState > 3) {
                            drawRegion(buttonBgImage, 0, 0, buttonBgImage.getWidth(), 19, 0, 131, 280, 17);
                        }
                        if (buttonState > 6) {
                            buttonState = 0;
                        }
                        if (hasKeyPressed()) {
                            menuImage = null;
                            setState(7);
                        }
                    }
                    // titleFrame is capped at 100.
                    if (++titleFrame > 100) {
                        titleFrame = 100;
                    }
                    break;
                }
                case 99:
                    drawBackground(screenGraphics);
                    if (hasModeFlag(4)) {
                        drawRegion(diguanImage, 0, 0, 27, 37, 0, 73, 45, 0);
                        drawRegion(iconBImage, 0 + difficulty * 33, 0, 33, 30, 0, 102, 47, 0);
                        drawRegion(diguanImage, 27, 0, 27, 37, 0, 137, 45, 0);
                    }
                    drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, -20 - curtainTargetX + curtainX, 320, 36);
                    drawRegion(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 2, 260 - frameImage.getWidth() + curtainTargetX - curtainX, 320, 36);
                    graphics.drawImage(fadeBg, 120, 201 - curtainTargetY + curtainY, 17);
                    // While advanceFlag is set, two black bars close toward y 160 by 15 pixels per
                    // frame as fadeOffset falls to 0.
                    if (curtainClosing) {
                        graphics.setColor(0);
                        if ((fadeOffset -= 15) < 0) {
                            fadeOffset = 0;
                        }
                        graphics.fillRect(0, 0, 240, 160 - fadeOffset);
                        graphics.fillRect(0, 160 + fadeOffset, 240, 160);
                    }
                    moveCurtain(nextState);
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
                    drawRegion(bottomBar, 0, 0, bottomBar.getWidth(), 20, 0, 120, GameData.boxLayouts[9][5], 3);
                    drawRegion(bottomBar, 46, 22, 19, 20, 0, 0, 300, 20);
                    drawRegion(bottomBar, 67, 22, 16, 20, 0, 240, 300, 24);
                    // 65536 selects level 5 and 131072 selects level 0. Either one goes on to
                    // loader 96 and drops bottomBar.
                    if (isKeyPressed(65536)) {
                        musicVolume = 5;
                        setState(96);
                        bottomBar = null;
                        break;
                    }
                    if (isKeyPressed(131072)) {
                        musicVolume = 0;
                        setState(96);
                        bottomBar = null;
                    }
                    break;
                case 101:
                    drawBackground(screenGraphics);
                    drawLoadingBar(screenGraphics, 295, loadStep, true, true);
                    screenGraphics.drawImage(overImage, 120, 48, 17);
                    drawLoadingTip();
                    // This advances every frame, not per input tick. Jobs run at steps 2, 3, 4 and
                    // 6. Steps 6, 31 and 61 jump to 30, 60 and 90, so the rest only animates the
                    // bar until 100 opens state 91.
                    loadStep++;
                    progressBarX = 148 - 1480 * loadStep / 1000;
                    switch (loadStep) {
                        case 2:
                            releaseStageImages();
                            System.gc();
                            break;
                        case 3:
                            cursorImage = loadImage("/Num03.img");
                            break;
                        case 4: {
                            // The list is indexed by player1Hero, so its order is the stage order.
                            String[] stagePaths = {"/bsx1.img", "/bsx2.img", "/bsx3.img", "/bsx4.img",
                                    "/bsx6.img", "/bsx5.img"};
                            backgroundImage = loadImage(stagePaths[player1Hero]);
                            break;
                        }
                        case 6:
                            // Stage id n (0 to 5) loads sprite page 35 + n and spawns the effect
                            // actor from it.
                            if (player1Hero == 0) {
                                loadPage(35, true);
                                actors[35].renderer = imageSets[35];
                                effectActor = Actor.create(35, 0, 0, 0, false);
                            } else if (player1Hero == 1) {
                                loadPage(36, true);
                                actors[36].renderer = imageSets[36];
                                effectActor = Actor.create(36, 0, 0, 0, false);
                            } else if (player1Hero == 2) {
                                loadPage(37, true);
                                actors[37].renderer = imageSets[37];
                                effectActor = Actor.create(37, 0, 0, 0, false);
                            } else if (player1Hero == 3) {
                                loadPage(38, true);
                                actors[38].renderer = imageSets[38];
                                effectActor = Actor.create(38, 0, 0, 0, false);
                            } else if (player1Hero == 4) {
                                loadPage(39, true);
                                actors[39].renderer = imageSets[39];
                                effectActor = Actor.create(39, 0, 0, 0, false);
                            } else if (player1Hero == 5) {
                                loadPage(40, true);
                                actors[40].renderer = imageSets[40];
                                effectActor = Actor.create(40, 0, 0, 0, false);
                            }
                            loadStep = 30;
                            break;
                        case 31:
                            loadStep = 60;
                            break;
                        case 61:
                            loadStep = 90;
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

	private static boolean isGameActive() {
		// Flag 16 marks a linked game. Unlinked games are always ready; linked ones are ready only
		// when the link reports 1.
		if ((hasModeFlag(16)) && (gameLink.getMode() == 1) || (!(hasModeFlag(16)))) {
			return true;
		}
		return false;
	}

	private static void syncNetwork() {
		if (hasModeFlag(16)) {
			if (gameLink.getMode() == 1) {
				MessageCodec.sendActors(gameLink);
			}
			if (gameLink.getMode() == 2) {
				MessageCodec.sendGameState(gameLink);
			}
		}
		int nId = currentState;
		// Receiving is skipped when currentState is 81. In that state the link is stopped and
		// replaced with a fresh GameLink, with Bluetooth checked first.
		if ((nId != 81) && (hasModeFlag(16))) {
			if (gameLink.getMode() == 2) {
				MessageCodec.receiveFromLink(gameLink);
			}
			if (gameLink.getMode() == 1) {
				MessageCodec.receiveFromPeer(gameLink);
			}
		}
		nId = currentState;
		if (nId == 81) {
			if (gameLink.bluetooth != null) {
				gameLink.stopBluetooth();
				gameLink = new GameLink(Main.instance);
			} else if (gameLink.link != null) {
				gameLink.stopLink();
				gameLink = new GameLink(Main.instance);
			}
		}
	}

	private static void waitForPeer() {
		if (hasModeFlag(16)) {
			if (gameLink.getMode() == 1) {
				MessageCodec.sendServerId(gameLink);
			}
			if (gameLink.getMode() == 2) {
				MessageCodec.sendClientId(gameLink);
			}
		}
		if (hasModeFlag(16)) {
			if (gameLink.getMode() == 2) {
				MessageCodec.receiveFromLink(gameLink);
			}
			if (gameLink.getMode() == 1) {
				MessageCodec.receiveFromPeer(gameLink);
			}
		}
	}

	private static void tickTimers() {
		// Mask 131072 comes from key codes -7, 22 and -22. Every branch stores currentState in
		// menuBackTarget before switching scenes.
		if (isKeyPressed(131072) && !(hasModeFlag(16))) {
			clearKeys();
			menuBackTarget = currentState;
			setState(11);
		}
		if ((hasModeFlag(16)) && (gameLink.getMode() == 1)) {
			if (isKeyPressed(131072)) {
				clearKeys();
				menuBackTarget = currentState;
				setState(77);
			} else if (isActionHeld(Actor.player2, 131072)) {
				clearKeys();
				menuBackTarget = currentState;
				setState(78);
			}
		}
	}

	/** Loading Resource */
	private static void advanceLoadingAnimation() {
		try {
			// Each call runs the one step chosen by loadStep. The a.bin stream opened at step 1
			// stays open until step 7, so steps 1, 5 and 7 must run in that order. Other values do
			// nothing.
			if (loadStep == 1) {
				resourceStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
				entryFlags = new byte[entryCount = resourceStream.readUnsignedShort()];
				FrameData.bitMasks = new long[entryCount];
				for (int i = 0; i < entryCount; i++) {
					entryFlags[i] = resourceStream.readByte();
					FrameData.bitMasks[i] = resourceStream.readLong();
				}
				actors = new FrameData[entryCount];
				FrameData.indexTable = new int[entryCount];
			} else if (loadStep == 5) {
				for (int i = 0; i < entryCount; i++) {
					if ((entryFlags[i] & -128) != 0) {
						// A set high bit marks an alias that shares the FrameData of entry (flags
						// & 127) and reads its own int in place of a frame count. The shared entry
						// must have a lower index, since later entries are still null here.
						actors[i] = actors[entryFlags[i] & 127];
						FrameData.indexTable[i] = resourceStream.readInt();
					} else {
						// A 2-byte field before each frame record is read and discarded.
						resourceStream.readUnsignedShort();
						(actors[i] = new FrameData()).load(resourceStream);
						FrameData.indexTable[i] = actors[i].frameCount;
					}
				}
			} else if (loadStep == 7) {
				resourceStream.close();
				resourceStream = null;
				loadStrings();
			} else if (loadStep == 8) {
				loadFont("/menufont.bin");
			} else if (loadStep == 9) {
			} else if (loadStep == 10) {
				MessageCodec.registerCommands();
			}

		} catch (Exception exception) {
			logError("CGame LoadingLogoRes", exception);
		}
	}

	/** 虚拟按键 */
	static void cpuClearInput() {
		virtualDoubleTaps = virtualKeysPressed = virtualKeysDown = 0;
	}

	static void cpuTap(int nActionA) {
		virtualDoubleTaps = (virtualDoubleTaps | nActionA);
	}

	static void cpuPress(int nActionB) {
		virtualKeysPressed = (virtualKeysPressed | nActionB);
	}

	static void cpuHold(int nActionC) {
		virtualKeysDown = (virtualKeysDown | nActionC);
	}

	static boolean isActionActive(Actor nActionSprite, int nActionA) {
		// inputLocked blocks every query. player1 reads the key-derived state and other actors read
		// the virtual masks, which only accumulate until clearActionMasks.
		if (inputLocked) {
			return false;
		}
		if (nActionSprite == Actor.player1) {
			if (((keysDoublePressed & nActionA) != 0))
				return true;
		} else if (((virtualDoubleTaps & nActionA) != 0)) {
			return true;
		}
		return false;
	}

	static boolean isActionHeld(Actor nActionSprite, int nActionB) {
		if (inputLocked) {
			return false;
		}
		if (nActionSprite == Actor.player1) {
			if (((keysPressed & nActionB) != 0))
				return true;
		} else if (((virtualKeysPressed & nActionB) != 0)) {
			return true;
		}
		return false;
	}

	static boolean isActionTriggered(Actor nActionSprite, int nActionC) {
		if (inputLocked) {
			return false;
		}
		if (nActionSprite == Actor.player1) {
			if (((keysDown & nActionC) != 0))
				return true;
		} else if (((virtualKeysDown & nActionC) != 0)) {
			return true;
		}
		return false;
	}

	/** 按键码 */
	private static void clearKeys() {
		keysDown = (keysPressed = keysDoublePressed = prevKeysPressed = (keyHoldTicks = 0));
		heldKeys = 0;
		for (int i = 0; i < 6; i++) {
			keyQueue[i] = 0;
		}
		keyQueueWrite = keyQueueRead = 0;
	}

	/** Adds a key state to the 6-slot ring buffer; returns false when it is full. */
	private static boolean enqueueKey(int nKey) {
		// One slot always stays empty so a full ring can be told from an empty one, so at most 5
		// states can wait. When full, the state is dropped, but heldKeys still holds it for the
		// empty-queue fallback in pollKeyQueue.
		if ((keyQueueWrite + 1) % 6 == keyQueueRead) {
			return false;
		}
		keyQueue[keyQueueWrite] = nKey;
		keyQueueWrite = (keyQueueWrite + 1) % 6;
		return true;
	}

	/** Takes the next key state; a second press of the same key within 4 ticks sets keysDoublePressed. */
	private static void refreshState() {
		int nKey;
		// keyQueueWrite is the write index and keyQueueRead the read index. With nothing queued, the
		// live heldKeys state is used, so held keys still register.
		if (keyQueueWrite == keyQueueRead) {
			nKey = heldKeys;
		} else {
			nKey = keyQueue[keyQueueRead];
			keyQueueRead = (keyQueueRead + 1) % 6;
		}
		// These are the bits set now but not on the previous poll. With keysDown 4 and nKey 5,
		// keysPressed is 1.
		keysPressed = ~keysDown & nKey;
		keysDown = nKey;
		keyHoldTicks++;
		if (keysPressed != 0) {
			// keyHoldTicks is zeroed on the first press and incremented each poll. So the same key
			// pressed again within 3 polls counts as a double press. prevKeysPressed is then cleared so a
			// third press starts a new pair.
			if ((prevKeysPressed != 0) && (keyHoldTicks < 4) && (prevKeysPressed == keysPressed)) {
				keysDoublePressed = keysPressed;
				prevKeysPressed = 0;
			} else {
				keyHoldTicks = (keysDoublePressed = 0);
				prevKeysPressed = keysPressed;
			}
		} else {
			// keysDoublePressed lasts for one poll only.
			if (keysDoublePressed != 0) {
				keysDoublePressed = 0;
			}
		}
	}

	private static boolean hasKeyPressed() {
		if (keysPressed != 0) {
			return true;
		}
		return false;
	}

	static boolean isKeyPressed(int nKey) {
		if ((keysPressed & nKey) != 0) {
			return true;
		}
		return false;
	}

	protected final void keyPressed(int nKey) {
		// While hidden, only key code -7 is handled. It unhides and may change the stage depending
		// on currentState, and no key state is queued. currentState values 10 and 11 change nothing.
		if (hidden) {
			if ((nKey == -7)) {
				hidden = false;
				if ((currentState == 7) || (currentState == 18) || (currentState == 22) || (currentState == 67)
						|| (currentState == 6) || (currentState == 97) || (currentState == 80) || (currentState == 70)
						|| (currentState == 71) || (currentState == 74) || (currentState == 75) || (currentState == 8)
						|| (currentState == 68) || (currentState == 69) || (currentState == 13) || (currentState == 73)
						|| (currentState == 84) || (currentState == 86) || (currentState == 85) || (currentState == 87)
						|| (currentState == 79) || (currentState == 83)) {
					playMusic(1, -1);
				} else {
					if ((currentState == 10) || (currentState == 11)) {
					} else {
						if ((hasModeFlag(4)) || (hasModeFlag(1)) || (hasModeFlag(32)) || (hasModeFlag(8))) {
							playMusic(3, -1);
						}
					}
				}
			}
			return;
		}
		// Unmapped codes give mask 0, but the current state is still queued.
		int nKeyCode = keyCodeToMask(nKey);
		heldKeys = (heldKeys | nKeyCode);
		enqueueKey(heldKeys);
	}

	protected final void keyReleased(int nCode2) {
		heldKeys = (heldKeys & ~keyCodeToMask(nCode2));
		enqueueKey(heldKeys);
	}

	public final void pointerPressed(int nX, int nY) {
		// All key state and the queue are cleared before the soft key is sent, so a touch never
		// combines with held keys.
		clearKeys();
		// currentState 1 and 9 take -7 from any touch. Otherwise the two 40 x 20 px zones, with
		// exclusive bounds, send -6 on the left and -7 on the right.
		if ((currentState == 1) || (currentState == 9)) {
			keyPressed(-7);
		} else {
			if ((nX > 0) && (nX < 40) && (nY > 300) && (nY < 320)) {
				keyPressed(-6);
			} else if (((nX > 200) && (nX < 240) && (nY > 300) && (nY < 320))) {
				keyPressed(-7);
			}
		}
	}

	public final void pointerReleased(int nX, int nY) {
		// A touch presses only a soft key, so lifting it lets both soft keys go.
		heldKeys &= ~(65536 | 131072);
		enqueueKey(heldKeys);
	}

	private static int keyCodeToMask(int nKey) {
		switch (nKey) {
		case -22:
		case -7:
		case 22:
			return 131072;
		case -21:
		case -6:
		case 21:
			return 65536;
		case -5:
		case 20:
			return 1048576;
		case -4:
		case 5:
			return 8;
		case -3:
		case 2:
			return 4;
		case -2:
		case 6:
			return 2;
		case -1:
		case 1:
			return 1;
		// Codes 48 to 57 are the Canvas digit keys 0 to 9, 42 is star and 35 is pound. Each maps
		// to its own bit, from 16 up to 8192. Several codes share one mask.
		case 35:
			return 32768;
		case 42:
			return 16384;
		case 48:
			return 16;
		case 49:
			return 32;
		case 50:
			return 64;
		case 51:
			return 128;
		case 52:
			return 256;
		case 53:
			return 512;
		case 54:
			return 1024;
		case 55:
			return 2048;
		case 56:
			return 4096;
		case 57:
			return 8192;
		default:
			return 0;
		}
	}

	/** 加一关 */
	private static void parseLevelData() {
		indexTable = new int[actorSlotLimit = (readInt(dataBuffer, 0, 2))];
		int nAt = 0 + 2;
		shortTable = new short[actorSlotLimit << 2];
		scoreTable = new int[actorSlotLimit];
		for (int i = 0; i < actorSlotLimit; i++) {
			indexTable[i] = nAt;
			scoreTable[i] = ((short) (readInt(dataBuffer, (nAt + 4), 4)));
			// Each slot keeps four shorts in shortTable at i << 2 to (i << 2) + 3, read from
			// offsets 14, 16, 18 and 20 of its record.
			shortTable[i << 2] = ((short) (readInt(dataBuffer, (nAt + 10 + 3 + 1), 2)));
			shortTable[(i << 2) + 1] = ((short) (readInt(dataBuffer, (nAt + 12 + 3 + 1), 2)));
			shortTable[(i << 2) + 2] = ((short) (readInt(dataBuffer, (nAt + 14 + 3 + 1), 2)));
			shortTable[(i << 2) + 3] = ((short) (readInt(dataBuffer, (nAt + 16 + 3 + 1), 2)));
			// A record starts with its 2-byte length L and spans 6 + L bytes.
			nAt += 6 + readInt(dataBuffer, nAt, 2);
		}
		int nAt2 = nAt;
		// The count byte is skipped only when nonzero. With zero groups, the group arrays keep
		// their previous contents.
		if ((groupCount = dataBuffer[nAt2]) != 0) {
			nAt++;
			groupIds = new short[groupCount];
			groupSizes = new byte[groupCount];
			frameTable = new short[groupCount][];
			mapData = new byte[groupCount][][];
			for (int i = 0; i < groupCount; i++) {
				groupIds[i] = readShortAt(dataBuffer, nAt);
				nAt += 2;
				int nL = (groupSizes[i] = dataBuffer[nAt++]);
				frameTable[i] = new short[nL];
				mapData[i] = new byte[nL][];
				for (int j = 0; j < nL; j++) {
					frameTable[i][j] = readShortAt(dataBuffer, nAt);
					nAt += 2;
					int nN = dataBuffer[nAt++];
					// Each entry has nN rows of 8 bytes, so an nN of 3 copies 24 bytes.
					mapData[i][j] = new byte[nN << 3];
					System.arraycopy(dataBuffer, nAt, mapData[i][j], 0, mapData[i][j].length);
					nAt += mapData[i][j].length;
				}
			}
		}
	}

	private static short readShortAt(byte[] nData, int nAt) {
		// Big-endian and signed: the high byte keeps its sign and the low byte is masked. Bytes
		// 0xFF, 0x10 give -240.
		return (short) ((nData[nAt] << 8) + (nData[(nAt + 1)] & 255));
	}

	/** Loads the string table from /s.bin. */
	private static void loadStrings() {
		try {
			DataInputStream dataInputStream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
			resourceNames = new String[dataInputStream.readUnsignedShort()];
			for (int i = 0; i < resourceNames.length; i++) {
				resourceNames[i] = dataInputStream.readUTF();
			}
			dataInputStream.close();
			// This runs only if every string was read.
			Actor.loadGameTables();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/** Runs one step of level loading and returns the progress reached. */
	private int loadStageStep() {
		try {
			if (loadProgress <= 0) {
				if (hasModeFlag(8) || hasModeFlag(32)) {
					// In modes 8 and 32 the level comes from player1Hero, otherwise from player2Hero.
					levelIndex = player1Hero;
				} else {
					levelIndex = player2Hero;
				}
				loadProgress = 1;
				MessageCodec.quitting = false;
			} else {
				if (loadProgress < 2) {
					loadFont("/gamefont.bin");
					releaseStage(true);
					loadProgress = 2;
				} else if (loadProgress < 3) {
					try {
						backBuffer = Image.createImage("/bg_" + (levelIndex + 1) + ".img");
					} catch (IOException iOException) {
					}
					// If the background fails to load, backBuffer may be null here. The exception
					// is then logged and loadProgress stays 2, so this step repeats on the next
					// call.
					bgWidth = backBuffer.getWidth();
					backBuffer.getHeight();
					loadProgress = 3;
				} else if (loadProgress < 3 + imageSets.length) {
					int nId = loadProgress - 3;
					if (Actor.isFighterKind(nId)) {
						loadPage(nId, true);
					} else if (hasMatchingAction(nId)) {
						loadPage(nId, true);
					} else if ((nId == 28) || (nId == 26) || (nId == 32) || (nId == 34)) {
						loadPage(nId, true);
					} else if ((nId == 25) && (hasModeFlag(1))) {
						loadPage(nId, true);
					} else if ((hasModeFlag(8)) && (nId == 23)) {
						loadPage(nId, true);
					} else if ((hasModeFlag(32)) && (nId == 24)) {
						loadPage(nId, true);
					} else if (((hasModeFlag(8)) || (hasModeFlag(32)))) {
						if (nId == 29) {
							loadPage(nId, true);
						} else {
							loadPage(nId, false);
						}
					} else {
						loadPage(nId, false);
					}
					loadProgress += 1;
				} else if (loadProgress < 68) {
					if (player1Hero == player2Hero) {
						currentImageSet = new DialogBox();
						currentImageSet.setFileName(imageFileNames[player1Hero]);
						currentImageSet.setVariant(1, 0);
						currentImageSet.init();
					}
					loadProgress = 68;
				} else {
					if (loadProgress == 68) {
						// One missing image skips the rest of this block, yet progress still moves
						// to 69.
						try {
							barImage = Image.createImage("/Hp01.img");
							backImage = Image.createImage("/Hp02.img");
							barFlashImage = Image.createImage("/Hp03.img");
							int nH2 = backImage.getWidth();
							barWidth = nH2;

							fontImage = Image.createImage("/Sp.img");
							int nH3 = fontImage.getWidth();
							fontWidth = nH3;

							bottomBarImage = Image.createImage("/Tp.img");
							int nH4 = bottomBarImage.getWidth();
							bottomBarWidth = nH4;

							buttonImages[0] = Image.createImage("/Num01.img");
							buttonImages[1] = Image.createImage("/Num02.img");

							cursorImage = Image.createImage("/Num03.img");
							buttonImage = Image.createImage("/Num04.img");

							backgroundImage = Image.createImage("/hero0" + (player1Hero + 1) + "_body.img");
							if ((hasModeFlag(8)) || (hasModeFlag(32))) {
								gangImage = Image.createImage("/gang.img");
							} else {
								frameImage = Image.createImage("/hero0" + (player2Hero + 1) + "_body.img");
							}

							helpImage = Image.createImage("/menu.img");
						} catch (IOException iOException2) {
						}
						loadProgress = 69;
					} else {
						if (loadProgress == 69) {
							loadProgress = 70;
						} else {
							if (loadProgress == 70) {
								loadProgress = 71;
							} else {
								if (loadProgress == 71) {
									int nLevelIndex = levelIndex;
									int nLevelIndex2 = nLevelIndex;
									String sPath = "/c.bin";
									DataInputStream dataInputStream = new DataInputStream(
											sPath.getClass().getResourceAsStream(sPath));
									cEntryCount = dataInputStream.readUnsignedShort();
									levelOffsets = new byte[cEntryCount << 2];
									dataInputStream.readFully(levelOffsets, 0, cEntryCount << 2);
									int nStart = 0;
									if (nLevelIndex2 > 0) {
										// c.bin holds the entry count, then one 4-byte end offset
										// per level, counted from after that table. A level spans
										// from the previous end (0 for level 0) to its own end.
										// With ends 100 and 250, level 1 skips 100 bytes and reads
										// 150.
										nStart = readInt(levelOffsets, nLevelIndex2 - 1 << 2, 4);
									}
									dataInputStream.readFully(new byte[nStart]);
									DataInputStream dataInputStream2 = dataInputStream;
									int nLevelIndex22 = nLevelIndex;
									int nStart2 = 0;
									if (nLevelIndex22 > 0) {
										nStart2 = readInt(levelOffsets, nLevelIndex22 - 1 << 2, 4);
									}
									dataBuffer = new byte[readInt(levelOffsets, nLevelIndex22 << 2, 4)
											- nStart2];
									dataInputStream2.readFully(dataBuffer, 0,
											dataBuffer.length);
									dataInputStream2.close();
									System.gc();
									loadProgress = 72;
								} else {
									// Steps 72 to 98 do no work; they only advance the reported
									// progress.
									if (loadProgress == 72) {
										loadProgress = 73;
									} else {
										if (loadProgress == 73) {
											loadProgress = 80;
										} else {
											if (loadProgress == 80) {
												loadProgress = 90;
											} else {
												if (loadProgress == 90) {
													loadProgress += 1;
												} else {
													if (loadProgress < 99) {
														loadProgress += 1;
													} else {
														if (loadProgress == 99) {
															// actorSlotIndex is sized from actorSlotLimit, which
															// parseLevelData sets, so parsing must come first.
															parseLevelData();
															actorSlotIndex = new short[actorSlotLimit];
															resetLevel();
															loadProgress += 1;

														} else {
															// This branch never changes loadProgress, so each
															// further call repeats the whole setup. Callers
															// should stop once 100 is returned.
															if (loadProgress == 100) {
																Actor.initMatch();
																Actor.initRound();
																setupSprites();
																setupHud();
																if (hasModeFlag(1)) {

																	actors[25].renderer = imageSets[25];
																	lessonStep = 0;
																	addModeFlag(2);
																	lessonsDone = false;
																	// lessonStep was just set to 0, so this takes
																	// column 2 of the stage's first row. enemyTable has
																	// enemyCount rows per stage.
																	keyPrompt = Actor.create(25
																			, enemyTable[lessonStep
																					+ player1Hero * enemyCount][2]
																			, 0, 30720, false);
																	Actor.stats[4] = (short) Actor.maxStock;
																	Actor.stats[5] = (short) Actor.maxStock;
																	bgImage = loadImage("/helpTrainingBack.img");
																}

																if (hasModeFlag(4)) {
																	// Difficulty 0 to 5 gives player2Costume 0, 0, 1, 2, 3, 4 and
																	// Actor.aiLevel 2, 2, 1, 1, 0, 0. Other values
																	// leave both unchanged.
																	switch (difficulty) {
																	case 0:
																		player2Costume = 0;
																		Actor.aiLevel = (2);
																		break;
																	case 1:
																		player2Costume = 0;
																		Actor.aiLevel = (2);
																		break;
																	case 2:
																		player2Costume = 1;
																		Actor.aiLevel = (1);
																		break;
																	case 3:
																		player2Costume = 2;
																		Actor.aiLevel = (1);
																		break;
																	case 4:
																		player2Costume = 3;
																		Actor.aiLevel = (0);
																		break;
																	case 5:
																		player2Costume = 4;
																		Actor.aiLevel = (0);
																		break;
																	}
																}

																if (hasModeFlag(128)) {
																	Actor.stats[4] = (short) Actor.maxStock;
																	Actor.stats[5] = (short) Actor.maxStock;
																}

																initCurtain();
																if (hasModeFlag(1)) {
																	playMusic(5 + player1Hero, -1);
																	setState(10);
																} else {
																	if (hasModeFlag(8)) {
																		Actor.create(26, 6
																				, 120 + scrollX
																				<< 8
																				, 48640, false);
																		Actor.create(45, 0, 0, 0, false);
																		playMusic(5 + player1Hero, -1);
																		setState(64);
																	} else {
																		if (hasModeFlag(32)) {
																			Actor.create(26, 6
																					, 120 + scrollX
																					<< 8
																					, 48640, false);
																			Actor.create(45, 1, 0, 0, false);
																			playMusic(5 + player1Hero, -1);
																			setState(64);
																		} else if (hasModeFlag(4)) {
																			fadeBg = loadImage("/rezhan.img");
																			setState(99);
																		} else {
																			setState(61);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			System.gc();
		} catch (Exception exception2) {
			logError("CGame LoadLevel", exception2);
		}
		return loadProgress;
	}

	private static void loadFont(String nName) {
		try {
			// fontData is nulled first, so a failed read leaves it null or only partly filled.
			// Each record is 18 bytes.
			fontData = null;
			DataInputStream dataInputStream = new DataInputStream(nName.getClass().getResourceAsStream(nName));
			short nPale = dataInputStream.readShort();
			fontData = new byte[nPale][][];
			for (int i = 0; i < nPale; i++) {
				byte nByte = dataInputStream.readByte();
				fontData[i] = new byte[nByte][18];
				for (int i2 = 0; i2 < nByte; i2++) {
					dataInputStream.read(fontData[i][i2], 0, 18);
				}
			}
			dataInputStream.close();
		} catch (IOException iOException) {
		}
	}

	/**
	 * Draws nA in decimal from nCol and returns the x after the last digit. Each digit is 12 px
	 * wide, so 305 returns nCol + 36.
	 */
	static int drawNumber(int nA, Graphics nG, int nCol, int nRow, int nColor) {
		int nColX = nCol;
		String sS = new StringBuffer(String.valueOf(nA)).toString();
		for (int i = 0; i < sS.length(); i++) {
			int nC = 0;
			// Only non-negative values work, since a '-' would make parseInt throw.
			drawText(messages[(nC + Integer.parseInt(sS.substring(i, i + 1)))], nG, nColX, nRow, -1
					, 0, nColor);
			nColX += 12;
		}
		return nColX;
	}

	static int drawText(byte[][] nS, Graphics nG, int nW, int nH, int nMaxW, int nA
			, int nB) {
		if (nA == 0) {
			int nC2 = nW;
			for (int i = 0; i < nS.length; i++) {
				drawBitmap(nS[i], nG, nW, nH, nB);
				nW += 12;
				// Mode 0 wraps to a new 15 px line once the next glyph would pass nMaxW; -1 means
				// no wrapping.
				if (nW - nC2 + 12 > nMaxW && nMaxW != -1) {
					nH += 15;
					nW = nC2;
				}
			}
		} else if (nA == 2) {
			// Mode 2 centres text on nW in full rows of nMaxW / 12 glyphs, then centres the
			// remainder; nMaxW must be at least 12. With nMaxW 60 and 12 glyphs, it draws two rows
			// of 5 and a last row of 2 starting at nW - 12.
			int nR = nMaxW / 12;
			int nN = nS.length / nR;
			int nY = nS.length % nR;
			int nIndex = 0;
			int nFoly = nW - (nMaxW >> 1);
			for (int i = 0; i < nN; i++) {
				int nX = nFoly;
				for (int j = 0; j < nR; j++) {
					drawBitmap(nS[j + nIndex * nR], nG, nX, nH, nB);
					nX += 12;
				}
				nH += 15;
				nIndex += 1;
			}
			if (nY != 0) {
				int nX = nW - (nY * 12 >> 1);
				for (int i = nS.length - nY; i < nS.length; i++) {
					drawBitmap(nS[i], nG, nX, nH, nB);
					nX += 12;
				}
			}
		}
		// Returns the y of the last line. Other values of nA draw nothing.
		return nH;
	}


/**
 * Game Canvas
 * 游戏主画布类
 */






























































































































	/**
	 * Draws one 12x12 bitmap glyph, one point per set bit.
	 */
	private static void drawBitmap(byte[] glyph, Graphics g, int x, int y, int color) {
		// Only the top-left corner is tested against the 240x320 screen; a glyph starting near the
		// edge is still drawn in full.
		if (x >= 240) {
			return;
		}
		if (y >= 320) {
			return;
		}
		g.setColor(color);
		int bit = 7;
		int byteIndex = 0;
		int px = x;
		int py = y;
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 12; col++) {
				// The shift binds tighter than the mask, so this tests a single bit; bits are read
				// high bit first.
				int set = (glyph[byteIndex] & 0xff) & 1 << bit;
				// Rows are not padded, so bits run on across row ends: 12x12 = 144 bits = 18 bytes
				// per glyph.
				if (--bit < 0) {
					bit = 7;
					byteIndex++;
				}
				if (set != 0) {
					g.drawLine(px, py, px, py);
				}
				px++;
			}
			py++;
			px = x;
		}
	}

	/**
	 * 释放关卡资源
	 */
	private static void releaseStage(boolean full) {
		scoreTable = null;
		actorSlotIndex = null;
		groupIds = null;
		groupSizes = null;
		frameTable = null;
		mapData = null;
		activeGroup = -1;
		groupStep = -1;
		focusId = -1;
		dirty = false;
		Actor.instances = null;
		Actor.spriteCache = null;
		resetActorPool();
		resetMap();
		frameTick = 0;
		activeGroup = -1;
		groupStep = -1;
		focusId = -1;
		currentItem = null;
		dirty = false;
		resetScroll();
		// The viewport array is reused, so it must already exist when a stage is released.
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = 0;
		viewport[3] = 0;
		// Everything above is dropped before collecting, so the maps and actors can be reclaimed
		// before the image sets go too.
		System.gc();
		for (int i = 0; i < imageSets.length; i++) {
			imageSets[i] = null;
		}
		for (int i = 0; i < actors.length; i++) {
			// Slot 33 keeps its renderer through a stage release.
			if (i != 33) {
				actors[i].renderer = null;
			}
		}
		currentImageSet = null;
		dataBuffer = null;
		System.gc();
	}

	/**
	 * 载入page
	 * @param page 整数值
	 * @param currently 是否按当前关卡载入
	 */
	private static void loadPage(int page, boolean currently) {
		if (currently) {
			// Optional pages load only when they belong to the current stage or the client; pages
			// already loaded are never reloaded.
			if (Actor.isFighterKind(page) && player1Hero != page && player2Hero != page) {
				return;
			}
			if (imageSets[page] == null) {
				imageSets[page] = new DialogBox();
				imageSets[page].setFileName(imageFileNames[page]);
				imageSets[page].setVariant(0, 0);
				imageSets[page].init();
			}
		} else if ((FrameData.bitMasks[page] & 1L << levelIndex) != 0L && imageSets[page] == null) {
			imageSets[page] = new DialogBox();
			imageSets[page].setFileName(imageFileNames[page]);
			imageSets[page].setVariant(0, 0);
			imageSets[page].init();
		}
	}

	/**
	 * Reads a big-endian integer of the given byte length.
	 */
	static int readInt(byte[] data, int offset, int length) {
		int result = 0;
		for (int i = 0; i < length; i++) {
			// Example: bytes 0x01 0x02 with length 2 give 258. Past four bytes the high bytes are
			// shifted out.
			result = result << 8 | data[offset + i] & 0xff;
		}
		return result;
	}

	static short makeShort(byte high, byte low) {
		// The low byte is masked so it does not sign-extend, while the high byte keeps the sign:
		// (0x01, 0xFF) gives 511.
		return (short) (high << 8 | low & 0xff);
	}

	/**
	 * 载入菜单图片和读条字体
	 */
	private void loadImages() {
		background = loadImage("/Background.img");
		backgroundTop = loadImage("/BackgTOP.img");
		headerWidth = backgroundTop.getWidth();
		headerHeight = backgroundTop.getHeight();
		waterImage = loadImage("/water.img");
		topTitleImage = loadImage("/BackgTOPStr.img");
		headStrip = loadImage("/BackgHeadStr.img");
		softKeyImage = loadImage("/CommdStr.img");
		commandBack = loadImage("/CommdBack.img");
		selectorImage = loadImage("/PropsCommd.img");
		actionTile = loadImage("/BackActionimg.img");
		actionBackground = Image.createImage(138, 141);
		Graphics graphics = actionBackground.getGraphics();
		// One extra tile covers the part of the 138-pixel width that is left over: a 40-pixel tile
		// is drawn 4 times, 160 pixels in all.
		for (byte i = 0; i < 138 / actionTile.getWidth() + 1; i++) {
			graphics.drawImage(actionTile, 0 + i * actionTile.getWidth(), 0, 0);
		}
		if (optionBox == null) {
			optionBox = loadImage("/optionbox.img");
		}
		gaugeFrameWidth = optionBox.getWidth();
		gaugeFrameHeight = optionBox.getHeight();
		if (optionVoice == null) {
			optionVoice = loadImage("/optionvoice.img");
		}
		pipWidth = (byte) optionVoice.getWidth();
		pipHeight = (byte) optionVoice.getHeight();
		if (chains == null) {
			chains = loadImage("/Chains.img");
		}
		chainsWidth = (byte) chains.getWidth();
		chainsHeight = (byte) chains.getHeight();
		if (goldBox == null) {
			goldBox = loadImage("/BOX_Gold_brink.img");
		}
		highlightCornerWidth = goldBox.getWidth();
		highlightCornerHeight = goldBox.getHeight();
		highlightTileImage = loadImage("/BOX_back_Board.img");
		highlightTileWidth = highlightTileImage.getWidth();
		highlightTileHeight = highlightTileImage.getHeight();
		if (boxTileImage == null) {
			boxTileImage = loadImage("/MenuGrayBox.img");
		}
		boxTileWidth = boxTileImage.getWidth();
		boxTileHeight = boxTileImage.getHeight();
		if (frameBorder == null) {
			frameBorder = loadImage("/choosebox.img");
		}
		frameBorder.getWidth();
		frameBorder.getHeight();
		sliderKnobImage = loadImage("/Smallnumber.img");
		loadingBar = loadImage("/Loginbar.img");
		try {
			// Cleared first, so a read that fails early leaves no old glyphs behind.
			messages = null;
			// File layout: a short group count, then for each group a byte glyph count and 18
			// bytes per glyph.
			DataInputStream stream = new DataInputStream("/loadingfont.bin".getClass()
					.getResourceAsStream("/loadingfont.bin"));
			short count = stream.readShort();
			messages = new byte[count][][];
			for (int i = 0; i < count; i++) {
				byte glyphCount = stream.readByte();
				messages[i] = new byte[glyphCount][18];
				for (int j = 0; j < glyphCount; j++) {
					stream.read(messages[i][j], 0, 18);
				}
			}
			stream.close();
			return;
		} catch (IOException e) {
			return;
		}
	}

	private static void loadProgressReset() {
		if (loader == null) {
			if (!(loader = new ResourceLoader()).load()) {
				System.out.println("\u8bb0\u5f55\u635f\u574f\u6216\u7a7a\u8bb0\u5f55");
			}
			// Saved even when loading failed, so a fresh record gets written.
			loader.save();
		}
	}

	/**
	 * 释放资源
	 */
	private void prepareStageLoad() {
		if (bossActor != null) {
			releaseActor(bossActor.slot);
		}
		bossActor = null;
		if (cursorActor != null) {
			releaseActor(cursorActor.slot);
		}
		cursorActor = null;
		actors[30].renderer = null;
		actors[31].renderer = null;

		panelImage = null;
		cellImage = null;
		chooseUserIcon = null;
		playNameBak = null;
		playNameImage = null;
		chestImage = null;
		bridgeImage = null;
		jumpImage = null;
		panelDecorImage = null;
		hudImage = null;
		panelTile = null;
		arrowImage = null;
		bigNumbers = null;
		overlayImage = null;

		if (bgSprite != null) {
			releaseActor(bgSprite.slot);
		}
		arrowImages[0] = null;
		arrowImages[1] = null;
		// A slot of -1 means the actor holds no slot, so there is nothing to release.
		if (cornerEffect != null && cornerEffect.slot != -1) {
			releaseActor(cornerEffect.slot);
		}
		if (bulletActor != null && bulletActor.slot != -1) {
			releaseActor(bulletActor.slot);
		}
		if (craftActor != null) {
			releaseActor(craftActor.slot);
		}
		craftActor = null;
		bigNumberImg = null;
		brickImage = null;
		System.gc();

		System.out.println("释放资源");
	}

	private static void startFade() {
		curtainOpening = true;
		curtainDropping = false;
		// A shake left over from the last scene would hold a speed-1 drop at -1 for good.
		shakeTimer = 0;
	}

	private static void slideToState(int mode) {
		nextState = mode;
		curtainClosing = true;
	}

	private static boolean isInputTick() {
		if (!curtainOpening && !curtainDropping && !curtainClosing) {
			return true;
		}
		return false;
	}

	/**
	 * Steps the curtain: opens sideways, drops down with a short shake,
	 * or closes and then switches to the given mode.
	 */
	private static void moveCurtain(int mode) {
		if (shakeTimer > 0) {
			curtainY += shakeTimer % 2 == 0 ? 1 : -1;
			shakeTimer--;
		}
		if (curtainDropping) {
			// Each dropping step sets curtainY to twice itself plus curtainSpeed, so the fall
			// speeds up: from 10 with speed 4 it goes 24, 52, 108, and is then clamped to
			// curtainTargetY.
			if ((curtainY += curtainY + curtainSpeed) > curtainTargetY) {
				curtainY = curtainTargetY;
				// Eight shake frames alternate +1 and -1 starting with +1, so the curtain ends the
				// shake where it landed.
				shakeTimer = 8;
				curtainOpening = false;
				curtainDropping = false;
				curtainClosing = false;
				return;
			}
		} else if (curtainOpening) {
			// Opening sets curtainX to 2x+2: 0, 2, 6, 14, 30, and so on until it is clamped at
			// curtainTargetX.
			if ((curtainX += curtainX + 2) > curtainTargetX) {
				curtainX = curtainTargetX;
				curtainOpening = false;
				curtainDropping = true;
				// Every finished opening lowers curtainTargetY by 20 before the drop starts.
				curtainTargetY -= 20;
				return;
			}
		} else if (curtainClosing) {
			// Closing lifts the curtain 40 per frame down to -20, and only at -20 does it slide in
			// 20 per frame; setState gets this method's argument.
			if ((curtainY -= 40) <= -20) {
				curtainY = -20;
			}
			if (curtainY == -20 && (curtainX -= 20) <= 0) {
				curtainX = 0;
				System.out.println(new StringBuffer("gotomode=").append(mode).toString());
				setState(mode);
			}
		}
	}

	/**
	 * Draws the reel with the previous, current and next item.
	 */
	private void drawMainMenu(Graphics g, int x, int y, int index) {
		// Actor positions are fixed point with 8 fraction bits.
		bgSprite.posX = x << 8;
		bgSprite.posY = y << 8;
		bgSprite.paint(g);
		x++;
		// Clipped to the reel window, so the neighbouring items only show in part.
		g.setClip(88, 219, 66, 61);
		if (index == 0) {
			// Item 0 shows the last item above it and the last item shows item 0 below it, so the
			// reel wraps. Items are stacked vertically in the strips, reelItemHeight apart.
			drawRegion(arrowImages[0], 0, 0 + reelItemHeight * (GameData.reelItems.length - 1), reelItemWidth, reelItemHeight, 0, x, y - 20 + 4 - 61 + reelOffsets[reelOffsetIndex], 17);
		} else {
			drawRegion(arrowImages[0], 0, 0 + (index - 1) * reelItemHeight, reelItemWidth, reelItemHeight, 0, x, y - 20 + 4 - 61 + reelOffsets[reelOffsetIndex], 17);
		}
		drawRegion(arrowImages[1], 0, 0 + index * reelItemHeight, reelItemWidth, reelItemHeight, 0, x, y + 5 - 61 + reelOffsets[reelOffsetIndex], 17);
		if (index == GameData.reelItems.length - 1) {
			drawRegion(arrowImages[0], 0, 0, reelItemWidth, reelItemHeight, 0, x, y + 20 + 7 - 61 + reelOffsets[reelOffsetIndex], 17);
		} else {
			drawRegion(arrowImages[0], 0, 0 + (index + 1) * reelItemHeight, reelItemWidth, reelItemHeight, 0, x, y + 20 + 7 - 61 + reelOffsets[reelOffsetIndex], 17);
		}
		g.setClip(0, 0, 240, 320);
		if (bgSprite.animation == 1) {
			// The scroll offset moves on while animation 1 plays and stops at its last entry; once
			// the animation ends it is set to the last entry and animation 2 starts.
			if (++reelOffsetIndex >= reelOffsets.length - 1) {
				reelOffsetIndex = (short) (reelOffsets.length - 1);
			}
			if (bgSprite.animDone) {
				reelOffsetIndex = (short) (reelOffsets.length - 1);
				bgSprite.setAnimation(2);
			}
		}
	}

	private void drawCard(Graphics g, int x, int y, int index, boolean firstPick, boolean secondPick, boolean firstDone, boolean secondDone) {
		drawRegion(g, cellImage, 0 + index * cellWidth, 0, cellWidth, cellHeight, 0, x, y);
		if (firstPick) {
			drawRegion(g, chooseUserIcon, 0, 0, markerWidth, markerHeight, 0, x - 2, y - 19);
			if (firstDone) {
				drawRegion(g, chooseUserIcon, 56, 0, 10, 10, 0, x - 2 + 9, y - 19 + 2);
			}
		}
		if (secondPick) {
			drawRegion(g, chooseUserIcon, markerWidth, 0, markerWidth, markerHeight, 0, x - 2, y + cellHeight - 10);
			if (secondDone) {
				drawRegion(g, chooseUserIcon, 56, 0, 10, 10, 0, x - 2 + 9, y + cellHeight - 10 + 17);
			}
		}
	}

	/**
	 * Draws the six cards; picked ones rise and blink until the pick is settled.
	 */
	private void drawCharacterSelect(Graphics g, int x, int y, int first, int second, int mode) {
		for (byte i = 0; i < cellRaise.length; i++) {
			if (first != i && second != i) {
				// Offsets change 6 per frame, clamped to 0..20: 0, 6, 12, 18, 20.
				cellRaise[i] -= 6;
				if (cellRaise[i] <= 0) {
					cellRaise[i] = 0;
				}
			} else {
				cellRaise[i] += 6;
				if (cellRaise[i] >= 20) {
					cellRaise[i] = 20;
				}
			}
		}
		if (firstBlinkTimer > 0) {
			// The card shows on odd counts and hides on even ones; line 677 draws a card only when
			// both blink flags are on.
			firstBlinkOn[first] = firstBlinkTimer % 2 != 0;
			if (--firstBlinkTimer == 0) {
				firstPicked[first] = true;
				// Modes 13, 9, 86 and 87 close the curtain as soon as the first pick is settled;
				// other modes wait 20 frames for the result.
				if (mode != 13 && mode != 9 && mode != 86 && mode != 87) {
					rouletteTimer = 20;
				} else {
					slideToState(mode);
					pickLocked = false;
				}
			}
		}
		if (secondBlinkTimer > 0) {
			secondBlinkOn[second] = secondBlinkTimer % 2 != 0;
			if (--secondBlinkTimer == 0) {
				levelScores[0] = second;
				byte[] types = GameData.cardTypes;
				Vector candidates = new Vector();
				// Candidates are indices of cards whose type differs from the picked card.
				for (int i = 0; i < types.length; i++) {
					if (types[i] != GameData.cardTypes[levelScores[0]]) {
						candidates.addElement(new StringBuffer(String.valueOf(i)).toString());
					}
				}
				// Five are drawn without repeats, so at least five cards must have another type.
				for (int i = 1; i < 6; i++) {
					byte pick = (byte) GameData.randomBetween(0, candidates.size() - 1);
					String entry = (String) candidates.elementAt(pick);
					levelScores[i] = Integer.parseInt(entry);
					candidates.removeElementAt(pick);
				}
				slideToState(mode);
				pickLocked = false;
				secondPicked[second] = true;
			}
		}
		if (firstBlinkOn[0] && secondBlinkOn[0]) {
			// Three cards from x=6 and three from x=143, each cellWidth+10 apart.
			drawCard(g, 6 + 0 * (cellWidth + 10), y + cellRaise[0], 0, first == 0, second == 0, firstPicked[0], secondPicked[0]);
		}
		if (firstBlinkOn[1] && secondBlinkOn[1]) {
			drawCard(g, 6 + 1 * (cellWidth + 10), y + cellRaise[1], 1, first == 1, second == 1, firstPicked[1], secondPicked[1]);
		}
		if (firstBlinkOn[2] && secondBlinkOn[2]) {
			drawCard(g, 6 + 2 * (cellWidth + 10), y + cellRaise[2], 2, first == 2, second == 2, firstPicked[2], secondPicked[2]);
		}
		if (firstBlinkOn[3] && secondBlinkOn[3]) {
			drawCard(g, 143 + 0 * (cellWidth + 10), y + cellRaise[3], 3, first == 3, second == 3, firstPicked[3], secondPicked[3]);
		}
		if (firstBlinkOn[4] && secondBlinkOn[4]) {
			drawCard(g, 143 + 1 * (cellWidth + 10), y + cellRaise[4], 4, first == 4, second == 4, firstPicked[4], secondPicked[4]);
		}
		if (firstBlinkOn[5] && secondBlinkOn[5]) {
			drawCard(g, 143 + 2 * (cellWidth + 10), y + cellRaise[5], 5, first == 5, second == 5, firstPicked[5], secondPicked[5]);
		}
	}

	private static void drawValue(Graphics g, int x, int y, int value, boolean withArrow, int align) {
		x -= 16;
		if (withArrow) {
			drawNumber(bigNumbers, value, x + arrowWidth + 2, y + 1, 2, align, g);
			// The arrow is placed from digitsEndX, so it relies on the number just drawn having
			// set it.
			g.drawImage(arrowImage, numberEndX - arrowWidth, y, 0);
			return;
		}
		drawNumber(bigNumbers, value, x, y + 1, 2, align, g);
	}

	/**
	 * 读条: draws the loading bar and, if asked, the percentage below it.
	 */
	private void drawLoadingBar(Graphics g, int barY, int progress, boolean flag, boolean showPercent) {
		// The bar animation moves one frame every third call.
		if (barTick < 2) {
			barTick++;
		} else {
			barFrame++;
			if (barFrame >= barFrames.length) {
				barFrame = 0;
			}
			barTick = 0;
		}
		boolean showText = showPercent;
		int value = progress;
		int barWidth = 100;
		int top = barY;
		Graphics barGraphics = g;
		GameCanvas canvas = this;
		// About one segment per 2.941 percent: 100 gives 34 segments at a 3-pixel pitch, and 50
		// gives 17.
		int segments = value == 0 ? 0 : value * 1000 / 2941;
		for (byte i = 0; i < segments; i++) {
			int segmentY = top + 7;
			int segmentX = 70 + i * 3;
			Graphics segmentGraphics = barGraphics;
			barGraphics.setColor(11009792);
			segmentGraphics.fillRect(segmentX, segmentY, 2, 4);
			segmentGraphics.setColor(8570624);
			segmentGraphics.fillRect(segmentX, segmentY + 3, 2, 1);
		}
		barGraphics.setColor(2105376);
		barGraphics.fillRect(70, top + 4, 100, 1);
		barGraphics.fillRect(70, top + 13, 100, 1);
		barGraphics.setColor(1186112);
		barGraphics.fillRect(70, top + 5, 100, 1);
		barGraphics.fillRect(70, top + 12, 100, 1);
		barGraphics.setColor(5921370);
		barGraphics.fillRect(70, top + 6, 100, 1);
		barGraphics.fillRect(70, top + 11, 100, 1);
		barGraphics.drawImage(canvas.loadingBar, 71, top, 24);
		drawRegion(canvas.loadingBar, 0, 0, canvas.loadingBar.getWidth(), canvas.loadingBar.getHeight(), 2, 169, top, 20);
		if (showText) {
			drawText(messages[13], screenGraphics, 105, top + 27, 240, 2, 11403008);
			int glyphWidth = 6;
			int color = 11403008;
			int spacing = 2;
			int maxX = 240;
			int textY = top + 27;
			int startX = 120;
			Graphics textGraphics = barGraphics;
			int number = value;
			int textX = 120;
			String digits = new StringBuffer(String.valueOf(number)).toString();
			for (int i = 0; i < digits.length(); i++) {
				// Glyph groups 0..9 are the digits, and each one is 6 pixels on from the one
				// before.
				drawText(messages[0 + Integer.parseInt(digits.substring(i, i + 1))], textGraphics, textX, textY, 240, 2, 11403008);
				textX += 6;
			}
			int endX = textX;
			drawText(messages[12], screenGraphics, endX, top + 27, 240, 2, 11403008);
			drawText(messages[13], screenGraphics, endX + 15, top + 27, 240, 2, 11403008);
			return;
		}
	}

	/**
	 * Draws the menu background with the scrolling water strip.
	 */
	private void drawBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(53, 94, 138, 138);
		g.drawImage(waterImage, 0 - waterScroll, 64 + progressBarX, 0);
		// A mirrored copy follows right after the strip, so the 10-pixel scroll has no gap until
		// it wraps at the image width.
		drawRegion(waterImage, 0, 0, waterImage.getWidth(), waterImage.getHeight(), 2, 0 + waterImage.getWidth() - waterScroll, 64 + progressBarX, 0);
		waterScroll += 10;
		if (waterScroll > waterImage.getWidth()) {
			waterScroll = 0;
		}
		g.drawImage(actionBackground, 53, 94 + progressBarX, 0);
		// The background is drawn last so it lies over the water and the action panel.
		g.drawImage(background, 0, 0, 0);
	}

	private static void drawLoadingTip() {
		drawText(messages[60 + tipIndex], screenGraphics, 24, 240, 187, 0, 16763904);
	}

	/**
	 * Draws the score zero-padded to seven digits, centred at the top.
	 */
	private static void drawNumberImage(Image digits, int score, int x, int y, int spacing, int align, Graphics g) {
		int digitWidth = digits.getWidth() / 10;
		int height = digits.getHeight();
		String text = Integer.toString(score);
		// Pads to seven digits (1234 becomes 0001234); longer scores are drawn as they are.
		int padding = 7 - text.length();
		String zeros = "";
		for (byte i = 0; i < padding; i++) {
			zeros = new StringBuffer(String.valueOf(zeros)).append("0").toString();
		}
		String padded = new StringBuffer(String.valueOf(zeros)).append(text).toString();
		// x and y are not used: the digits always go at y=28, centred on x=117.
		int drawX = 117 - padded.length() * digitWidth / 2;
		for (int i = 0; i < padded.length(); i++) {
			int digit = padded.charAt(i) - 48;
			// The clip shows one cell of the ten-digit strip, and the strip is shifted left by
			// digit times digitWidth.
			g.setClip(drawX, 28, digitWidth, height);
			g.drawImage(digits, drawX + -digit * digitWidth, 28, 0);
			drawX += digitWidth + 1;
		}
		// Includes the 1-pixel gap after the last digit.
		numberEndX = drawX;
		g.setClip(0, 0, 240, 320);
	}

/**
 * Drawing helpers for menus, panels, highlights and help pages. Anchors are the MIDP Graphics
 * values: 20 is TOP|LEFT, 24 TOP|RIGHT, 17 TOP|HCENTER and 3 centred on both axes.
 */


    // Draws the overlay and raises/decays the stage flags; returns true once the frame passes 80.
    private boolean drawTitleScreen(Graphics graphics, int frame) {
        // The overlay is centred on (120, 160).
        graphics.drawImage(this.overlayImage, 120, 160, 3);
        // Each flag is set to 1 on its start frame and brought back to 0 on the next call. With
        // consecutive frames it is therefore 1 for exactly one frame. Flag 5 is never decremented
        // here and stays 1 after frame 80.
        if (frame == 1) {
            stageFlags[0] = 1;
        } else if (frame == 16) {
            stageFlags[1] = 1;
        } else if (frame == 32) {
            stageFlags[2] = 1;
        } else if (frame == 48) {
            stageFlags[3] = 1;
        } else if (frame == 64) {
            stageFlags[4] = 1;
        } else if (frame == 80) {
            stageFlags[5] = 1;
        }

        // Testing frame > start keeps a flag at 1 during the call that raised it.
        if (frame > 1 && stageFlags[0] > 0) {
            --stageFlags[0];
        }

        if (frame > 16 && stageFlags[1] > 0) {
            --stageFlags[1];
        }

        if (frame > 32 && stageFlags[2] > 0) {
            --stageFlags[2];
        }

        if (frame > 48 && stageFlags[3] > 0) {
            --stageFlags[3];
        }

        if (frame > 64 && stageFlags[4] > 0) {
            --stageFlags[4];
        }

        if (frame > 80) {
            return true;
        } else {
            return false;
        }
    }

    private void drawTitle(Graphics graphics, byte title, int y) {
		// The banner ends at x 120. The second copy, drawn with transform 2 and a TOP|LEFT anchor,
		// starts there, so the two halves meet at 120.
		graphics.drawImage(this.backgroundTop, 120, y + 0, 24);
        drawRegion(this.backgroundTop, 0, 0, this.headerWidth, this.headerHeight, 2, 120, y + 0, 20);
        // A title of -1 draws the banner alone and leaves currentTitle unchanged.
        if (title == -1) {
            return;
        }

        this.currentTitle = title;
        byte frame = this.currentTitle;
        drawRegion(this.headStrip, GameData.titleFrames[frame][0], GameData.titleFrames[frame][1],
                GameData.titleFrames[frame][2], GameData.titleFrames[frame][3], 0, 120, y + 23, 17);
    }

    private void drawMenuLabel(byte button, int x, int y, int unused, boolean pressed) {
		// The sheet holds the pressed frame first and the released frame one frame-width to its
		// right. Pressed buttons are also drawn 3 px lower. The fourth parameter is not read.
		drawRegion(this.topTitleImage, GameData.buttonFrames[button][0] + (pressed ? 0 : GameData.buttonFrames[button][2]),
                GameData.buttonFrames[button][1], GameData.buttonFrames[button][2], GameData.buttonFrames[button][3],
                0, x, y + (pressed ? 3 : 0), 17);
    }

	private void drawSoftKeys(Graphics graphics, byte leftKey, byte rightKey, int offsetY) {
        // Twelve 21 px tiles cover 252 px along offsetY+310.
        for (byte i = 0; i < 12; ++i) {
			drawRegion(this.commandBack, 0, 24, 21, 10, 0, 0 + i * 21, offsetY + 310, 0);
		}

		// The same 51x34 piece is drawn at x 189 and, with transform 2, at x 0.
		drawRegion(this.commandBack, 21, 0, 51, 34, 0, 189, offsetY + 286, 0);
		drawRegion(this.commandBack, 21, 0, 51, 34, 2, 0, offsetY + 286, 0);
        // A key of -1 skips its label and keeps the previous leftSoftKey; the right key works the
        // same way.
        if (leftKey != -1) {
			this.leftSoftKey = leftKey;
			drawRegion(this.softKeyImage, GameData.softKeyFrames[this.leftSoftKey][0], GameData.softKeyFrames[this.leftSoftKey][1],
                    GameData.softKeyFrames[this.leftSoftKey][2], GameData.softKeyFrames[this.leftSoftKey][3], 0, 25, offsetY + 304, 20);
        }

        if (rightKey != -1) {
			this.rightSoftKey = rightKey;
			drawRegion(this.softKeyImage, GameData.softKeyFrames[this.rightSoftKey][0], GameData.softKeyFrames[this.rightSoftKey][1],
                    GameData.softKeyFrames[this.rightSoftKey][2], GameData.softKeyFrames[this.rightSoftKey][3], 0, 203, offsetY + 304, 20);
        }
    }

    // Draws one help page starting at y and returns the y below it.
    private static int drawHelpText(int x, int y, int page, int width) {
        int rowY = y;
        if (page == 0) {
            // Page 0 uses messages 22 to 36, page 1 uses 37 to 44, page 2 uses 45 and page 3 uses
            // 46 to 57, so messages needs at least 58 entries. Each returned y, plus a 15 px gap,
            // is where the next line starts.
            for (byte i = 0; i < 15; ++i) {
				rowY = drawText(messages[i + 22], screenGraphics, x, rowY, width, 0, 16777215);
                rowY += 15;
            }
            return rowY;
        }

        // Only the results for messages 37, 43 and 44 are kept. Messages 38 to 42 each start a
        // fixed 15 px below the previous one. The returned y has no trailing gap, unlike pages 0
        // and 3.
        if (page == 1) {
            int lineY = drawText(messages[37], screenGraphics, x, y, width, 0, 16777215);
            lineY += 15;
            drawText(messages[38], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(messages[39], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(messages[40], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(messages[41], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(messages[42], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            int nextY = drawText(messages[43], screenGraphics, x, lineY, width, 0, 16777215);
            nextY += 15;
            rowY = drawText(messages[44], screenGraphics, x, nextY, width, 0, 16777215);
        } else if (page == 2) {
            rowY = drawText(messages[45], screenGraphics, x, y, width, 0, 16777215);
            rowY += 15;
            // The first row pairs 40x40 icons inset 16 px from each side. The icons below are
            // aligned on a column at x + 68 (16 + 12 + 43 - 3).
            drawRegion(ceilingImage, 0, 0, 40, 40, 0, x + 16, rowY, 0);
            drawRegion(ceilingImage, 40, 0, 40, 40, 0, x + width - 16 - 40, rowY, 0);
            rowY += 43;
            drawRegion(ceilingImage, 8, 40, 43, 43, 0, x + 16 + 12 - 3, rowY, 0);
            drawRegion(ceilingImage, 110, 40, 43, 43, 0, x + width - 16 - 40 - 12 + 2, rowY, 0);
            rowY += 14;
            drawRegion(ceilingImage, 80, 0, 40, 40, 0, x + 16 + 12 + 43 - 3, rowY, 0);
            rowY += 40;
            drawRegion(ceilingImage, 73, 40, 15, 28, 0, x + 16 + 12 + 43 - 3 + 12, rowY, 0);
            rowY += 28;
            drawRegion(ceilingImage, 120, 0, 40, 40, 0, x + 16 + 12 + 43 - 3, rowY, 0);
            drawRegion(ceilingImage, 57, 68, 47, 14, 0, x + 16 + 12 + 43 - 3 + 40 + 4, rowY + 14, 0);
            rowY += 40;
        } else if (page == 3) {
            // Alternating headings (cyan) and body text (white).
            int lineY = drawText(messages[46], screenGraphics, x, y, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[47], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[48], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[49], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[50], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[51], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[52], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[53], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[54], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[55], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[56], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            rowY = drawText(messages[57], screenGraphics, x, lineY, width, 0, 16777215);
            rowY += 15;
        }

        // Pages other than 0 to 3 draw nothing and return y unchanged.
        return rowY;
    }

    private static void drawScrollBar(Graphics graphics, int x, int y, int height, int position, int total) {
        graphics.setColor(2359296);
        graphics.drawLine(x, y, x, y + height - 1);
        graphics.setColor(0);
        graphics.drawLine(x + 1, y, x + 1, y + height - 1);
        graphics.setColor(16732672);
        // Scaling by 100 before dividing keeps two decimal places in the per-step offset. Height
        // 10 and total 4 give 1000 / 4 = 250, so position 3 lands 7 px down rather than the 6 px
        // that 10 / 4 = 2 would give. The thumb length 250 / 100 = 2 truncates. When height is
        // below total it becomes 0, which still draws one pixel. A total of 0 throws
        // ArithmeticException.
        graphics.drawLine(x, y + position * (height * 100 / total) / 100, x,
                y + position * (height * 100 / total) / 100 + height * 100 / total / 100);
        graphics.setColor(15813131);
        graphics.drawLine(x + 1, y + position * (height * 100 / total) / 100, x + 1,
                y + position * (height * 100 / total) / 100 + height * 100 / total / 100);
    }

    private void drawSideBar(Graphics graphics, int x, int y, int height) {
        // The counter is a byte, so height / stripHeight + 1 must stay at or below 127, or the
        // counter wraps negative and the loop never ends. The extra copy covers the remainder and
        // may run past height. A stripHeight of 0 throws ArithmeticException.
        for (byte i = 0; i < height / this.chainsWidth + 1; ++i) {
			graphics.drawImage(this.chains, x, y + i * this.chainsHeight, 20);
        }
    }

    private void drawPortfolio(int x, int y) {
		drawRegion(this.jumpImage, 0, 0, this.jumpState, this.jumpCount, 0, x, y, 0);
		drawRegion(this.jumpImage, 0, 0, this.jumpState, this.jumpCount, 2, x + this.jumpState, y, 0);
		// Two 10x10 pieces, cut from below the header row, sit 14 px inside each end at y+21. A
		// headerWidth of 60 puts the right one at x + 120 - 24 = x + 96.
		drawRegion(this.jumpImage, 0, this.jumpCount, 10, 10, 0, x + 14, y + 21, 0);
		drawRegion(this.jumpImage, 10, this.jumpCount, 10, 10, 0, x + (this.jumpState << 1) - 14 - 10, y + 21, 0);
    }

    private void drawHighlight(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(338459);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(15313410);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(9663488);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(4597760);
        graphics.drawLine(x, y + 1, x + width, y + 1);
        graphics.drawLine(x, y + height - 2, x + width, y + height - 2);
        // Transforms 0, 2, 3 and 1 place the same corner piece at top-left, top-right,
        // bottom-right and bottom-left.
        drawRegion(this.panelDecorImage, 5, 5, this.panelCornerWidth, this.panelCornerHeight, 0, x, y, 20);
        drawRegion(this.panelDecorImage, 5, 5, this.panelCornerWidth, this.panelCornerHeight, 2, x + width - this.panelCornerWidth, y, 20);
        drawRegion(this.panelDecorImage, 5, 5, this.panelCornerWidth, this.panelCornerHeight, 3, x + width - this.panelCornerWidth, y + height - this.panelCornerHeight, 20);
        drawRegion(this.panelDecorImage, 5, 5, this.panelCornerWidth, this.panelCornerHeight, 1, x, y + height - this.panelCornerHeight, 20);

        if (width - 20 > 15) {
            // Decorations are 13 px wide on a 15 px pitch and centred. Width 100 gives count 5 and
            // startX = x + 50 - 37 = x + 13. Top and bottom pieces appear only when width exceeds
            // 35, side pieces only when height exceeds 37.
            int count = (width - 20) / 15;
            int startX = x + width / 2 - count * 15 / 2;

            for (byte i = 0; i < count; ++i) {
                drawRegion(this.panelDecorImage, 0, 0, 13, 5, 0, startX + 1 + i * 15, y + 2, 20);
                drawRegion(this.panelDecorImage, 0, 0, 13, 5, 3, startX + 1 + i * 15, y + height - 2 - 5, 20);
            }
        }

        if (height - 22 > 15) {
            int count = (height - 22) / 15;
            int startY = y + height / 2 - count * 15 / 2;

            for (byte i = 0; i < count; ++i) {
                drawRegion(this.panelDecorImage, 0, 5, 5, 13, 0, x + 2, startY + 1 + i * 15, 20);
                drawRegion(this.panelDecorImage, 0, 5, 5, 13, 0, x + width - 2 - 5, startY + 1 + i * 15, 20);
            }
        }

        graphics.setColor(1271621);
        graphics.drawRect(x + 8, y + 8, width - 17, height - 17);
        graphics.setColor(673326);
        graphics.drawRect(x + 9, y + 9, width - 19, height - 19);
        graphics.setColor(0);
        // The black frame sits one pixel outside the given rectangle, so the panel covers x-1 to
        // x+width and y-1 to y+height.
        graphics.drawLine(x - 1, y - 1, x + width, y - 1);
        graphics.drawLine(x - 1, y, x - 1, y + height - 1);
        graphics.drawLine(x + width, y, x + width, y + height - 1);
        graphics.drawLine(x - 1, y + height, x + width, y + height);
    }

    // openSide 1 leaves the top outline open, 2 the bottom one.
    private void drawPanel(Graphics graphics, int x, int y, int width, int height, int openSide) {
		// Tiles are drawn first so the outlines and corners drawn after them stay on top.
		fillHighlightTiles(x, y, width, height);
        graphics.setColor(16776960);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(16773120);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(9589504);
        graphics.drawLine(x, y + 1, x + width, y + 1);
        graphics.drawLine(x, y + height - 2, x + width, y + height - 2);
        graphics.setColor(0);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        drawRegion(this.goldBox, 0, 0, this.highlightCornerWidth, this.highlightCornerHeight, 0, x, y, 20);
        drawRegion(this.goldBox, 0, 0, this.highlightCornerWidth, this.highlightCornerHeight, 2, x + width - this.highlightCornerWidth, y, 20);
        drawRegion(this.goldBox, 0, 0, this.highlightCornerWidth, this.highlightCornerHeight, 3, x + width - this.highlightCornerWidth, y + height - this.highlightCornerHeight, 20);
        drawRegion(this.goldBox, 0, 0, this.highlightCornerWidth, this.highlightCornerHeight, 1, x, y + height - this.highlightCornerHeight, 20);
        // The black outline runs one pixel outside the rectangle. openSide leaves out only its top
        // or bottom line.
        if (openSide != 1) {
            graphics.drawLine(x - 1, y - 1, x + width, y - 1);
        }

        graphics.drawLine(x - 1, y, x - 1, y + height - 1);
        graphics.drawLine(x + width, y, x + width, y + height - 1);
        if (openSide != 2) {
            graphics.drawLine(x - 1, y + height, x + width, y + height);
        }
    }

    // Fills the area by tiling the highlight texture, clipping the last row and column.
    private void fillHighlightTiles(int x, int y, int width, int height) {
        // A width or height equal to the tile size takes the single-tile branch for that axis.
        if (width <= this.highlightTileWidth && height <= this.highlightTileHeight) {
            drawRegion(this.highlightTileImage, 0, 0, width, height, 0, x, y, 0);
            return;
        }
        if (width <= this.highlightTileWidth && height > this.highlightTileHeight) {
            byte row;
            for (row = 0; row < height / this.highlightTileHeight; ++row) {
                drawRegion(this.highlightTileImage, 0, 0, width, this.highlightTileHeight, 0, x, y + row * this.highlightTileHeight, 0);
            }
            if (height % this.highlightTileHeight > 0) {
                drawRegion(this.highlightTileImage, 0, 0, width, height % this.highlightTileHeight, 0, x, y + row * this.highlightTileHeight, 0);
                return;
            }
            return;
        }
        if (width > this.highlightTileWidth && height <= this.highlightTileHeight) {
            byte column;
            for (column = 0; column < width / this.highlightTileWidth; ++column) {
                drawRegion(this.highlightTileImage, 0, 0, this.highlightTileWidth, height, 0, x + column * this.highlightTileWidth, y, 0);
            }
            if (width % this.highlightTileWidth > 0) {
                drawRegion(this.highlightTileImage, 0, 0, width % this.highlightTileWidth, height, 0, x + column * this.highlightTileWidth, y, 0);
                return;
            }
            return;
        }
        if (width > this.highlightTileWidth && height > this.highlightTileHeight) {
            byte row = 0;
            byte column;
            // After these loops, column equals width / highlightTileWidth and row equals height /
            // highlightTileHeight. The partial column and row below are placed from those leftover
            // counters. Width 40 with 16 px tiles gives full columns at x and x+16 and an 8 px
            // remainder at x+32.
            for (column = 0; column < width / this.highlightTileWidth; ++column) {
                for (row = 0; row < height / this.highlightTileHeight; ++row) {
                    drawRegion(this.highlightTileImage, 0, 0, this.highlightTileWidth, this.highlightTileHeight, 0,
                            x + column * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
                }
            }
            if (width % this.highlightTileWidth > 0) {
                for (row = 0; row < height / this.highlightTileHeight; ++row) {
                    drawRegion(this.highlightTileImage, 0, 0, width % this.highlightTileWidth, this.highlightTileHeight, 0,
                            x + column * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
                }
                drawRegion(this.highlightTileImage, 0, 0, width % this.highlightTileWidth, height % this.highlightTileHeight, 0,
                        x + column * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
            }
            if (height % this.highlightTileHeight > 0) {
                byte lastColumn;
                for (lastColumn = 0; lastColumn < width / this.highlightTileWidth; ++lastColumn) {
                    drawRegion(this.highlightTileImage, 0, 0, this.highlightTileWidth, height % this.highlightTileHeight, 0,
                            x + lastColumn * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
                }
                drawRegion(this.highlightTileImage, 0, 0, width % this.highlightTileWidth, height % this.highlightTileHeight, 0,
                        x + lastColumn * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
                return;
            }
            return;
        }
    }

    // Fills the area by tiling the box texture, then draws its bevelled edge.
    private void drawPopup(Graphics graphics, int x, int y, int width, int height) {
        // Tiling happens before drawBevel so the edge lines are not overdrawn.
        if (width <= this.boxTileWidth && height <= this.boxTileHeight) {
            drawRegion(this.boxTileImage, 0, 0, width, height, 0, x, y, 0);
        } else if (width <= this.boxTileWidth && height > this.boxTileHeight) {
            byte row;
            for (row = 0; row < height / this.boxTileHeight; ++row) {
                drawRegion(this.boxTileImage, 0, 0, width, this.boxTileHeight, 0, x, y + row * this.boxTileHeight, 0);
            }
            if (height % this.boxTileHeight > 0) {
                drawRegion(this.boxTileImage, 0, 0, width, height % this.boxTileHeight, 0, x, y + row * this.boxTileHeight, 0);
            }
        } else if (width > this.boxTileWidth && height <= this.boxTileHeight) {
            byte column;
            for (column = 0; column < width / this.boxTileWidth; ++column) {
                drawRegion(this.boxTileImage, 0, 0, this.boxTileWidth, height, 0, x + column * this.boxTileWidth, y, 0);
            }
            if (width % this.boxTileWidth > 0) {
                drawRegion(this.boxTileImage, 0, 0, width % this.boxTileWidth, height, 0, x + column * this.boxTileWidth, y, 0);
            }
        } else if (width > this.boxTileWidth && height > this.boxTileHeight) {
            byte row = 0;
            byte column;
            // As in the highlight tiling, column and row keep their final counts after the loops
            // and place the partial column and row.
            for (column = 0; column < width / this.boxTileWidth; ++column) {
                for (row = 0; row < height / this.boxTileHeight; ++row) {
                    drawRegion(this.boxTileImage, 0, 0, this.boxTileWidth, this.boxTileHeight, 0,
                            x + column * this.boxTileWidth, y + row * this.boxTileHeight, 0);
                }
            }
            if (width % this.boxTileWidth > 0) {
                for (row = 0; row < height / this.boxTileHeight; ++row) {
                    drawRegion(this.boxTileImage, 0, 0, width % this.boxTileWidth, this.boxTileHeight, 0,
                            x + column * this.boxTileWidth, y + row * this.boxTileHeight, 0);
                }
                drawRegion(this.boxTileImage, 0, 0, width % this.boxTileWidth, height % this.boxTileHeight, 0,
                        x + column * this.boxTileWidth, y + row * this.boxTileHeight, 0);
            }
            if (height % this.boxTileHeight > 0) {
                byte lastColumn;
                for (lastColumn = 0; lastColumn < width / this.boxTileWidth; ++lastColumn) {
                    drawRegion(this.boxTileImage, 0, 0, this.boxTileWidth, height % this.boxTileHeight, 0,
                            x + lastColumn * this.boxTileWidth, y + row * this.boxTileHeight, 0);
                }
                drawRegion(this.boxTileImage, 0, 0, width % this.boxTileWidth, height % this.boxTileHeight, 0,
                        x + lastColumn * this.boxTileWidth, y + row * this.boxTileHeight, 0);
            }
        }

        drawBevel(graphics, x, y, width, height);
    }

    private static void drawBevel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0);
        graphics.drawLine(x, y, x + width - 1, y);
        graphics.setColor(1313801);
        graphics.drawLine(x, y, x, y + height - 1);
        graphics.setColor(2826011);
        graphics.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        graphics.setColor(2036494);
        // The inner ring sits one pixel inside the outer lines.
        graphics.drawLine(x + 1, y + 1, x - 2 + width - 1, y + 1);
        graphics.setColor(2036494);
        graphics.drawLine(x + 1, y + 1, x + 1, y - 1 + height - 1);
        graphics.setColor(4206892);
        graphics.drawLine(x - 1 + width - 1, y + 1, x - 1 + width - 1, y - 1 + height - 1);
        graphics.drawLine(x + 1, y - 1 + height - 1, x - 2 + width - 1, y - 1 + height - 1);
    }

    // Draws a left/right selector showing "current/total", with arrows lit while their timers run.
    private void drawPageIndicator(Graphics graphics, int x, int y, int width, int current, int total,
    		boolean showArrows) {
        graphics.setColor(0);
        // The black fill starts one pixel left of and above the coloured bar, leaving a 1 px dark
        // edge on the left, top and bottom.
        graphics.fillRect(x + 30 - 1, y, width - 60 + 1, 15);
        graphics.setColor(4592128);
        graphics.fillRect(x + 30, y + 1, width - 60, 13);
        // Each draw uses up one tick, so a timer set to n lights the arrow for the next n draws.
        if (this.leftArrowTimer > 0) {
			drawRegion(selectorImage, 0, 24, 30, 15, 0, x, y, 0);
			--this.leftArrowTimer;
        } else {
			drawRegion(selectorImage, 0, 9, 30, 15, 0, x, y, 0);
        }

        if (this.playerFrame > 0) {
			// The TOP|RIGHT anchor makes the right cap end at x + width.
			drawRegion(selectorImage, 0, 24, 30, 15, 2, x + width, y, 24);
			--this.playerFrame;
        } else {
			drawRegion(selectorImage, 0, 9, 30, 15, 2, x + width, y, 24);
        }

        if (showArrows) {
			drawRegion(selectorImage, 0, 0, 10, 9, 0, x + 15, y + 3, 0);
			drawRegion(selectorImage, 10, 0, 9, 9, 0, x + width - 15, y + 3, 24);
        }

        // current is zero-based and shown plus one; total is shown as is.
        drawNumber(sliderKnobImage, current + 1, sliderKnobImage.getHeight() / 2, sliderKnobImage.getHeight() / 2, x + (width >> 1) - 3, y + 5, 1, 1, graphics);
		drawRegion(selectorImage, 19, 2, 5, 5, 0, x + (width >> 1) - 2, y + 5, 0);
        drawNumber(sliderKnobImage, total, sliderKnobImage.getHeight() / 2, sliderKnobImage.getHeight() / 2, x + (width >> 1) + 5, y + 5, 1, 0, graphics);
    }

	static int drawNumber(Image digits, int value, int srcY, int height, int x, int y, int reserved, int align,
			Graphics graphics) {
		// The digit strip holds ten equal glyphs side by side, so a 100 px wide strip gives 10 px
		// per digit.
		int digitW = digits.getWidth() / 10;
		String str = Integer.toString(value);
		if (align == 0) {
			for (int i = 0; i < str.length(); i++) {
				int digit = str.charAt(i) - 48;
				graphics.setClip(x, y, digitW, height);
				// The image is shifted left by digit * digitW so the one-digit clip shows only
				// that glyph. srcY selects the row.
				graphics.drawImage(digits, x + -digit * digitW, y - srcY, 0);
				x += digitW + 1;
			}
		} else if (align == 1) {
			// Right-aligned: x is the right edge, and digits are drawn from last to first with a 1
			// px gap.
			for (int i = str.length() - 1; i >= 0; i--) {
				x -= digitW;
				int digit = str.charAt(i) - 48;
				graphics.setClip(x, y, digitW, height);
				graphics.drawImage(digits, x + -digit * digitW, y - srcY, 0);
				x--;
			}
		} else if (align == 2) {
			// Centred by half the digit widths, without the gaps. "123" with 8 px digits moves x
			// left by 12.
			x -= str.length() * digitW / 2;
			for (int i = 0; i < str.length(); i++) {
				int digit = str.charAt(i) - 48;
				graphics.setClip(x, y, digitW, height);
				graphics.drawImage(digits, x + -digit * digitW, y - srcY, 0);
				x += digitW + 1;
			}
		}
		// Records where drawing stopped so following text can continue from there.
		numberEndX = x;
		// The clip goes back to the full 240x320 screen, or later drawing would stay cut to the
		// last digit.
		graphics.setClip(0, 0, 240, 320);
		return x;
	}

	static int drawTwoDigits(Image img, int value, int mode, int rows, int x, int y, int paramA, int paramB,
			Graphics g) {
		int digitW = img.getWidth() / 10;
		String str = Integer.toString(value);
		// Pads to at least two digits: 7 becomes "07". Longer values give zero or negative padding
		// and are left unchanged.
		int padding = 2 - str.length();
		String padded = "";
		for (byte i = 0; i < padding; i++)
			padded = padded + "0";
		padded = padded + str;
		for (int j = 0; j < padded.length(); j++) {
			int digit = padded.charAt(j) - '0';
			g.setClip(x, y, digitW, rows);
			g.drawImage(img, x + -digit * digitW, y, 0);
			x += digitW + 1;
		}
		numberEndX = x;
		g.setClip(0, 0, 240, 320);
		return x;
	}

	private void drawMoney(Graphics gfx, int ignored, int y) {
		// Four panel tiles form a 2x2 grid from x 130 with 9 px gaps.
		gfx.drawImage(panelTile, 130, y, 0);
		gfx.drawImage(panelTile, (130 + panelTile.getWidth()) + 9, y, 0);
		gfx.drawImage(panelTile, 130, (y + panelTile.getHeight()) + 9, 0);
		gfx.drawImage(panelTile, (130 + panelTile.getWidth()) + 9, (y + panelTile.getHeight()) + 9, 0);
		battleUnits[heroIndex].drawIconAt(chestImage, 133, y + 3, 0);
		if (loader.getItems() != null) {
			for (int i = 0; i < loader.getItems().length; i++) {
				// Units on the selected stage go to a cell by anchor: 0 is top left, right is top
				// right, and bottom is the bottom row, with the column chosen by a score of 0 or
				// not.
				if (GameData.characterIds[heroIndex] == loader.getItems()[i].getOwner()) {
					if (loader.getItems()[i].getAnchor() == 0)
						loader.getItems()[i].drawIconAt(chestImage, 133, y + 3, 0);
					else if (loader.getItems()[i].getAnchor() == ResourceLoader.ANCHOR_RIGHT)
						loader.getItems()[i].drawIconAt(chestImage, 133 + panelTile.getWidth() + 9, y + 3, 0);
					else if (loader.getItems()[i].getAnchor() == ResourceLoader.ANCHOR_BOTTOM)
						if (loader.getItems()[i].getSlot() == 0)
							loader.getItems()[i].drawIconAt(chestImage, 133 + (0 * (panelTile.getWidth() + 9)),
									(y + 3) + panelTile.getHeight() + 9, 0);
						else
							loader.getItems()[i].drawIconAt(chestImage, 133 + (1 * (panelTile.getWidth() + 9)),
									(y + 3) + panelTile.getHeight() + 9, 0);
				}
			}
		}
	}

	private void drawPageHeader(Graphics gfx, int baseX, int baseY, int count) {
		// Anchor 24 is RIGHT|TOP and transform 2 mirrors the image, so the two halves meet at
		// baseX.
		gfx.drawImage(optionBox, baseX, baseY, 24);
		drawRegion(optionBox, 0, 0, gaugeFrameWidth, gaugeFrameHeight, 2, baseX, baseY, 20);
		// five empty pips, then "count" filled ones drawn over them
		for (byte i = 0; i < 5; i++) {
			// The pip image holds two halves, the left filled and the right empty. Pips step by
			// half width plus 8, and the first sits at baseX - pipWidth/4 - 2 steps - 1. For
			// pipWidth 16 that is a step of 16 and a first pip at baseX - 37.
			drawRegion(optionVoice, pipWidth >> 1, 0, pipWidth >> 1, pipHeight, 0,
					baseX - (pipWidth >> 2) - ((pipWidth >> 1) + 8 << 1) - 1 + i * ((pipWidth >> 1) + 8), baseY + 38,
					0);
		}
		// Filled pips overdraw the empty ones from the left. A count above 5 keeps stepping right
		// past the fifth slot.
		for (byte j = 0; j < count; j++)
			drawRegion(optionVoice, 0, 0, pipWidth >> 1, pipHeight, 0,
					baseX - (pipWidth >> 2) - ((pipWidth >> 1) + 8 << 1) - 1 + j * ((pipWidth >> 1) + 8), baseY + 38,
					0);
	}

	private void drawMenuButton(Graphics graphics, int boxX, int boxY, int boxWidth, int boxHeight, boolean draw) {
		// The background and bevel go first so the border lines paint over them.
		fillHighlightTiles(boxX + 2, boxY + 3, boxWidth - 3, boxHeight - 5);
		drawBevel(graphics, boxX + 4, boxY + 4, boxWidth - 7, boxHeight - 7);
		if (draw) {
			graphics.setColor(0);
			graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
			graphics.setColor(11045423);
			graphics.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
			graphics.setColor(0);
			graphics.drawLine(boxX, boxY + boxHeight - 2, boxX + boxWidth, boxY + boxHeight - 2);
			byte i;
			// The top edge is tiled in 20 px pieces with a partial last piece. Width 150 gives 7
			// tiles plus 10 px at boxX + 140.
			for (i = 0; i < boxWidth / 20; i++) {
				drawRegion(frameBorder, 36, 0, 20, 8, 0, boxX + i * 20, boxY, 0);
			}
			if (boxWidth % 20 > 0) {
				drawRegion(frameBorder, 36, 0, boxWidth % 20, 8, 0, boxX + i * 20, boxY, 0);
			}
			drawRegion(frameBorder, 0, 0, 36, 34, 0, boxX - 29, boxY - 9, 0);
			// Transform 2 mirrors each left piece to make its right counterpart.
			drawRegion(frameBorder, 0, 0, 36, 34, 2, boxX + boxWidth - 6, boxY - 9, 0);
			drawRegion(frameBorder, 0, 34, 27, 10, 0, boxX, boxY + boxHeight - 9, 0);
			drawRegion(frameBorder, 0, 34, 27, 10, 2, boxX + boxWidth - 26, boxY + boxHeight - 9, 0);
			drawRegion(frameBorder, 28, 40, 43, 4, 0, boxX + (boxWidth >> 1) - 43, boxY + boxHeight - 3, 0);
			drawRegion(frameBorder, 28, 40, 43, 4, 2, boxX + (boxWidth >> 1), boxY + boxHeight - 3, 0);
			// A slot of -1 means nothing is drawn. The effect is flipped on the right so the two
			// sides mirror.
			if (cornerEffect != null && cornerEffect.slot != -1) {
				// Actor positions are fixed point with 8 fractional bits. For boxX 50, the left
				// effect sits at pixel 50 - 29 + 20 = 41, stored as 41 << 8 = 10496.
				cornerEffect.posX = (boxX - 29 + 20) << 8;
				cornerEffect.posY = (boxY - 9 + 15) << 8;
				cornerEffect.setFlipped(false);
				cornerEffect.paint(graphics);
				cornerEffect.posX = (boxX + boxWidth - 6 - 3 + 20) << 8;
				cornerEffect.posY = (boxY - 9 + 15) << 8;
				cornerEffect.setFlipped(true);
				cornerEffect.paint(graphics);
			}
			if (bulletActor != null && bulletActor.slot != -1) {
				bulletActor.posX = (boxX - 29 + 20) << 8;
				bulletActor.posY = (boxY - 9 + 15) << 8;
				bulletActor.paint(graphics);
				bulletActor.posX = (boxX + boxWidth - 6 - 3 + 20) << 8;
				bulletActor.posY = (boxY - 9 + 15) << 8;
				bulletActor.paint(graphics);
			}
		}
	}

	private static void setVolume(int volume) {
		VolumeControl vc;
		(vc = (VolumeControl) bgMusic.getControl("VolumeControl")).setLevel(volume * 20);
	}

	static void playMusic(int trackIndex, int loopCount) {
		// Does nothing when not running or when the index is negative.
		if (firstRun) {
			if (trackIndex >= 0)
				try {
					// The same track is not restarted.
					if (currentTrack == trackIndex)
						return;
					// The old player is stopped and closed before the new one is created.
					stopAllSounds();
					currentTrack = trackIndex;
					String nameMusic = (new StringBuffer()).append(stageNames[trackIndex]).append(".mid").toString();
					bgMusic = Manager.createPlayer("".getClass()
							.getResourceAsStream(nameMusic), "audio/midi");
					bgMusic.realize();
					bgMusic.prefetch();
					currentTrack = trackIndex;
					int i = musicVolume;
					setVolume(i);
					bgMusic.setLoopCount(loopCount);
					bgMusic.start();
					setVolume(i);
				} catch (Exception e) {
					currentTrack = -1;
					System.out.println((new StringBuffer()).append("playsound=").append(e.toString()).toString());
				}
		}
	}

	public static void stopAllSounds() {
		// Cleared even when no player exists, so the next playMusic of any track will start it.
		currentTrack = -1;
		try {
			if (bgMusic == null)
				return;
			bgMusic.stop();
			bgMusic.close();
			bgMusic = null;
			System.gc();
		} catch (Exception exception) {
		}
	}

	static byte readByte(DataInputStream dataInputStream) {
		try {
			byte i;
			return i = dataInputStream.readByte();
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	static byte readRawByte(DataInputStream dataInputStream) {
		try {
			int i;
			return (byte) (i = dataInputStream.readByte() & 0xff);
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	static int readCount(DataInputStream dataInputStream) {
		try {
			int i;
			// Both bytes are masked, so the value is unsigned and big-endian. Bytes FF FE give
			// 65534.
			return i = (dataInputStream.readByte() & 0xff) << 8 | dataInputStream.readByte() & 0xff;
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	static short readShort(DataInputStream dataInputStream) {
		try {
			int i;
			// The high byte keeps its sign, so the result is signed. Bytes FF FE give -2.
			return (short) (i = dataInputStream.readByte() << 8 | dataInputStream.readByte() & 0xff);
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	static int readInt(DataInputStream dataInputStream) {
		try {
			int i;
			// The four bytes are read big-endian, most significant first.
			return i = ((dataInputStream.readByte() & 0xff) << 24 | (dataInputStream.readByte() & 0xff) << 16
					| (dataInputStream.readByte() & 0xff) << 8 | dataInputStream.readByte() & 0xff);
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	/**
	 * Bytes are always stored from index 0. Returns -1 for a null array, a length beyond the
	 * array, or a failed read; bytes read before a failure stay in the array.
	 */
	static int readFully(DataInputStream dataInputStream, byte is[], int reserved, int length) {
		if (is == null)
			return -1;
		if (length + 0 > is.length)
			return -1;
		int i;
		for (i = 0; i < length; i++) {
			try {
				is[i + 0] = dataInputStream.readByte();
			} catch (Exception exception) {
				return -1;
			}
		}
		return i;
	}

	public static void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x_dest, int y_dest,
			int anchor) {
		try {
			// Any drawing exception is swallowed, so a bad region draws nothing. This draws on the
			// static g.
			screenGraphics.drawRegion(image, sx, sy, w, h, transform, x_dest, y_dest, anchor);
		} catch (Exception e) {
		}
	}

	private static void drawRegion(Graphics gfx, Image img, int clipCropX, int clipCropY, int clipW, int clipH,
			int alpha, int targetX, int targetY) {
		// The clip is clipW x clipH at the target, and the image is shifted left by clipCropX.
		// clipCropY and alpha are not used.
		gfx.setClip(targetX, targetY, clipW, clipH);
		gfx.drawImage(img, targetX - clipCropX, targetY, 0);
		resetClip();
	}

	private static void logError(String msg, Exception ex) {
		screenGraphics.setColor(16711680);
		screenGraphics.drawString(msg, 10, 10, 20);
		screenGraphics.drawString(ex.toString(), 0, 50, 20);
		System.out.println((new StringBuffer()).append("Catch Exception in: ").append(msg).toString());
		ex.printStackTrace();
	}

	private static Image loadImage(String path) {
		Image image = null;
		try {
			// Returns null when the image cannot be created.
			image = Image.createImage(path);
		} catch (Exception exception) {
			String errorMsg = (new StringBuffer()).append("CGame createImage=").append(path).toString();
			logError(errorMsg, exception);
		}
		return image;
	}

	private static void resetClip() {
		screenGraphics.setClip(0, 0, 240, 320);
	}

	private static void setIntroState(int target) {
		if (introState != target)
			introState = target;
	}

	private boolean loadLogoImages() {
		try {
			if (logoImage == null)
				logoImage = Image.createImage((new StringBuffer()).append(resourceDir).append("/logo.png").toString());
			if (hXinImage == null)
				hXinImage = Image.createImage((new StringBuffer()).append(resourceDir).append("/h_xin.png").toString());
			if (rXinImage == null)
				rXinImage = Image.createImage((new StringBuffer()).append(resourceDir).append("/r_xin.png").toString());
			if (bannerImage == null)
				bannerImage = Image.createImage((new StringBuffer()).append(resourceDir).append("/b.png").toString());
			return true;
		} catch (IOException exception) {
			// One failure drops all four images, so the next call reloads them together.
			logoImage = hXinImage = rXinImage = bannerImage = null;
			System.out.println((new StringBuffer()).append("asd").append(exception).toString());
			return false;
		}
	}

	private boolean loadSoundAskImage() {
		try {
			if (soundAskImage == null)
				soundAskImage = Image
						.createImage((new StringBuffer()).append(resourceDir).append("/soundAsk.png").toString());
			return true;
		} catch (IOException exception) {
			soundAskImage = null;
			return false;
		}
	}

	private void resetIntro() {
		soundAskImage = null;
		resourceDir = null;
		logoImage = null;
		hXinImage = null;
		rXinImage = null;
		bannerImage = null;
		splashBackground = null;
		for (byte i = 0; i < logoFrames.length; i++)
			logoFrames[i] = null;
		logo51Image = null;
		logo52Image = null;
		introSound = null;
	}

	private void drawStartMenu() {
		if (introRunning) {
			if (isKeyPressed(yesKey)) {
				loadOk = true;
				splashActive = true;
				introRunning = false;
			} else if (isKeyPressed(noKey)) {
				loadOk = false;
				splashActive = true;
				introRunning = false;
			}
			// Either answer moves to state 2 and drops the prompt images.
			if (isKeyPressed(yesKey) || isKeyPressed(noKey)) {
				setIntroState(2);
				logoImage = hXinImage = rXinImage = bannerImage = null;
				soundAskImage = null;
			}
		}
	}

	private void paintIntro(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		switch (introState) {
		case 0:
		case 1:
			int logoY = screenHeight / 2;
			if (loadLogoImages()) {
				int centerX = screenWidth / 2;
				int centerY = screenHeight / 2;
				graphics.drawImage(logoImage, centerX - logoImage.getWidth() / 2, centerY - logoImage.getHeight() - 5,
						0);
				logoImage.getWidth();
				// On screens 129 to 176 px tall, the banner moves down by its own height.
				logoY += (screenHeight > 128 && screenHeight <= 176) ? bannerImage.getHeight() : 0;
				graphics.drawImage(bannerImage, getWidth() / 2 - bannerImage.getWidth() / 2, logoY, 0);
			} else
				setIntroState(1);
			// With the prompt disabled, the intro goes straight to state 2.
			if (!showMessage) {
				setIntroState(2);
				logoImage = hXinImage = rXinImage = bannerImage = null;
				return;
			}
			if (introState == 1) {
				if (loadSoundAskImage()) {
					graphics.drawImage(soundAskImage, 0, screenHeight, 36);
					return;
				}
				graphics.setColor(255, 255, 255);
				// The prompt is centred above the bottom edge; the two answers sit bottom-left and
				// bottom-right.
				graphics.drawString("是否开启音乐", screenWidth / 2, screenHeight - 25, 33);
				graphics.drawString("是", 1, screenHeight - 1, 36);
				graphics.drawString("否", screenWidth - 1, screenHeight - 1, 40);
				return;
			}
			break;
		case 2:
			// If the splash images fail to load, the splash is switched off.
			if (!loadGameImages()) {
				splashActive = false;
				return;
			}
			if (splashActive) {
				Graphics g = graphics;
				g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
				g.setColor(16777215);
				g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
				g.drawImage(splashBackground, 0, 0, 0);
				// each script row holds three (logo index, y offset) pairs; -1 skips a column
				for (int i = 0; i < 3; i++) {
					if (splashScript[splashStep][i << 1] != -1) {
						int ox = screenWidth < 240 ? smallColumnX[i] : largeColumnX[i];
						if (splashScript[splashStep][i << 1] == 3)
							ox = screenWidth < 240 ? smallColumnX[0] : largeColumnX[0];
						else if (splashScript[splashStep][i << 1] == 4)
							ox = screenWidth < 240 ? smallColumnX[2] : largeColumnX[2];
						if (splashScript[splashStep][i << 1] == 5) {
							// The offset is 0 for column 0 and -1 for the other two.
							int imageOff[] = new int[3];
							imageOff[1] = -1;
							imageOff[2] = -1;
							if (splashScript[splashStep][(i << 1) + 1] == barSpeeds[0])
								g.drawImage(logo51Image, ox + imageOff[i], 107, 17);
							else if (splashScript[splashStep][(i << 1) + 1] == barSpeeds[1])
								g.drawImage(logoFrames[splashScript[splashStep][i << 1]], ox, 134, 3);
							else if (splashScript[splashStep][(i << 1) + 1] == barSpeeds[2])
								g.drawImage(logo52Image, ox + imageOff[i], 106, 17);
						} else
							g.drawImage(logoFrames[splashScript[splashStep][i << 1]], ox,
									splashScript[splashStep][(i << 1) + 1] + 100 + 34, 3);
					}
				}
				return;
			}
			break;
		default:
			break;
		}
	}

	private boolean loadGameImages() {
		try {
			if (splashBackground == null)
				splashBackground = Image
						.createImage((new StringBuffer()).append(resourceDir).append("/bg.png").toString());
			if (logoFrames == null || logoFrames[5] == null) {
				// Six frames, logo0 to logo5.
				logoFrames = new Image[6];
				for (int i = 0; i < 6; i++)
					logoFrames[i] = Image
							.createImage((new StringBuffer()).append(resourceDir).append("/logo").append(i)
									.append(".png").toString());
			}
			if (logo51Image == null)
				logo51Image = Image
						.createImage((new StringBuffer()).append(resourceDir).append("/logo51.png").toString());
			if (logo52Image == null)
				logo52Image = Image
						.createImage((new StringBuffer()).append(resourceDir).append("/logo52.png").toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void initMenus() {
		try {
			introSound = Manager.createPlayer(getClass()
					.getResourceAsStream((new StringBuffer()).append(resourceDir).append("/sound1.mid").toString()),
					"audio/midi");
			introSound.realize();
			introSound.setLoopCount(1);
		} catch (Exception e) {
		}
	}

	private void beginLoading() {
		try {
			if (loadOk) {
				if (introSound != null)
					introSound.start();
			} else {
				// Turning sound off closes the intro player and drops it.
				introSound.close();
				introSound = null;
			}
		} catch (Exception e) {
		}
	}

	private void releaseLoading() {
		soundAskImage = null;
		splashBackground = null;
		logo51Image = null;
		logo52Image = null;
		introSound = null;
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Two steps that the callers take together.
	private static void saveState() { stopAllSounds(); if (loader != null) loader.save(); }
	private void resetHud() { setupHud(); initCurtain(); }

	/** Clears the actor-id map, as resetLevel does; releaseStage has already dropped it. */
	private static void resetMap() {
		if (actorSlotIndex != null)
			for (int idx = 0; idx < actorSlotLimit; ++idx)
				actorSlotIndex[idx] = -1;
	}

	/** The match is decided: the round's music stops before the next scene. */
	private static void endRound() {
		stopAllSounds();
	}

	/**
	 * Nothing is left to draw over the stage: the black bars of the curtain are drawn by the scenes
	 * that move it (61 and 66), over the HUD; the stages entered straight from loading (training,
	 * challenges) show no curtain.
	 */
	private static void drawStatus() {
	}

	/** Nothing more to set up: setState has set what scenes 77, 78 and 98 draw. */
	private static void refreshStage() {
	}

	/** Scene 64 needs no step of its own beyond the actor, timer and HUD updates. */
	private void updateEnemies() {
	}

	/** The barrel stage's rules run in updateEffects and the actors; nothing is left for scene 64. */
	private void updateTutorial() {
	}

	/** State 90 is never entered: the boot loader that runs is state 96. */
	private void loadCoreResources() {
	}
}
