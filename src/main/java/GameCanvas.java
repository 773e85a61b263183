import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas that keeps the game's shared state in static fields and runs as a Runnable. Actors come
 * from a fixed pool of 200 shells, kept on two doubly linked lists (free and active) built from
 * parallel index arrays.
 */
public final class GameCanvas extends Canvas implements Runnable {
  private static int animTick = 0;
  private static boolean selecting;
  private static String[] imageFileNames;
   private static byte[][] stateActionIds;
   static final int imageSlotCount;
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
  static int cameraX2;
  static int cameraY2;
  static int gameMode;
  private static int focusActor;
  private static Actor currentItem;
  private static boolean dirty;
  static int scrollX;
  static int cameraY3;
  private static short[] hitBoxes;
  private static int actorSlotLimit;
  static int[] scoreTable;
  private static int levelIndex;
  /**
   * Shell index for each non-negative actor id, -1 while that id has no shell.
   */
  private static short[] actorSlotIndex;
  private static int frameTick;
  private static int hitIndex;
  static int phase;
  private int bgOffsetX;
  static int cameraWidth;
  private int bgOffsetY;
  static int menuPage;
  static int delay;
  static Actor pendingActorA;
  static Actor pendingActorB;
  private Image backBuffer;
  public static int bgWidth;
  static boolean paused;
  private static long lastFrameTime;
  private static boolean paused2;
  private boolean hidden;
  private boolean active;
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
  static int curStageId;
  static int clientId;
  private static short[] barPositions;
  private static int barDelayA;
  private static int barDelayB;
  private static Actor dialogActor;
  private static Actor dialogActorAlt;
  static boolean[] menuEnabled;
  static int holdTimer;
  private static short[] bonusXs;
  private static int comboState;
  private static int comboFrame;
  private static int comboLength;
  static int maxCombo;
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
  static boolean flagR;
  static boolean animating;
  static short[][] mapR;
  static short[][] mapCols;
  private static int morebuttontime;
  private static int touchidx;
  private static int tick;
  private static boolean routeDone;
  private static int waitTicks;
  static int selectedLevel;
  static boolean map;
  static boolean[] flags2;
  static int difficulty;
  private static int[] levelScores;
  static boolean finished;
  static int levelIndex2;
  private static Actor bonusSprite;
  private static int inputFlags;
  private static Image bgImage;
  static short[][] enemyTable;
  static int enemyCount;
  private static short[] speedTable;
  private static short[] timeLimits;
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
  private static boolean firstRun;
  static int layoutLeft;
  static int layoutTop;
  static int layoutRight;
  static int layoutBottom;
  static int layoutWidth;
  static int layoutHeight;
  private static int cacheKey;
  private static int keyHoldTicks;
  private static int flagBits;
  private static int[] keyQueue;
  private static int progress;
  private static int progressMax;
  private static byte[] cData;
  private static int cEntryCount;
  public static String[] messages;
  private static byte[] entryFlags;
  static byte[][][] spriteData;
  private static byte[][][] digitSprites;
  private static DataInputStream resourceStream;
  static ResourceLoader loader;
  private Actor cursorActor;
  private static Actor bossActor;
  private static Actor dialogB;
  private static Actor bulletActor;
  private static Actor effectActor;
  private Actor bottomEntry;
  private static Vector chatLines;
  private static int[] cooldowns;
  private static int[] damages;
  private static byte optionSel;
  private static boolean[] buttonHeld;
  private static boolean fadingOut;
  private static boolean fadedOut;
  private static boolean advanceFlag;
  private static int keyMask;
  private static int pageCounter;
  private Image background;
  private Image bodyImage;
  private Image legImage;
  private Image actionStrip;
  private static int progressBarX;
  private int headerWidth;
  private int headerHeight;
  private Image badgeImage;
  private Image headStrip;
  private Image commandStrip;
  private Image commandBack;
  private Image chains;
  private Image goldBox;
  private int frameIndex;
  private int frameCount;
  private byte chainWidth;
  private byte chainHeight;
  private Image backgroundImage2;
  private int backgroundTileWidth;
  private int backgroundTileHeight;
  private Image fireImage;
  private int fireX;
  private int fireY;
   static Image logoBuffer;
  private Image cloudImage;
   private static Image sliderKnobImage;
   static Image bigNumberImg;
   private Image jumpImage;
   private byte jumpState;
   private byte jumpCount;
   private static Image arrowImage;
   private static byte arrowWidth;
   private static Image bigNumbers;
   private Image coinImage;
   private int coinX;
   private int coinY;
   private Image keyImage;
   private byte keyState;
   private byte doorState;
   private Image chooseBox;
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
   private Image fenceImage;
   private Image brickImage;
   private static Image bottomBar;
   private Image pillarImage;
   private static Image ceilingImage;
   private boolean itemPicked;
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
   static int frameDelay;
   private static int countX;
   private static int countY;
   private static boolean flagZ;
   private static int countEa;
   private static int cameraOffsetY;
   private static int selIndex;
   private static int pageRow;
   private static int selMenuIndex;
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
   private static Actor bgSprite;
   private Image menuImage;
   private static int counterD;
   private static Image buttonBgImage;
   private static byte buttonState;
   private static Image iconAImage;
   private static Image iconBImage;
   private static Image diguanImage;
   private Image iconDImage;
   private short[] bossPath;
   private static short bossTimer;
   private byte bossState;
   private byte bossPhase;
   private short[] bossSpeeds;
   private int bossHp;
   private static int[] bossDamage;
   private byte bossAi;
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
   private byte leftArrowTimer;
   private byte playerFrame;
   private byte fadeState;
   private byte fadeLevel;
   private BattleUnit[] effects;
   private static int lastStage;
   private static Player bgmPlayer;
   private static String[] stageNames;
   private static int difficultyLevel2;
   private int hitX;
   private int hitY;
   private int hitW;
   private int hitH;
   private static boolean loadOk;
   private static boolean loadingSplash;
   private static boolean introPending;
   private static boolean introRunning;
   private Image logoImage;
   private static int selectedStage;
   private String logoPath;
   private static boolean showMessage;
   private Image heartImage;
   private Image imageB;
   private Image arrowImage2;
   private Image exitImage2;
   private long lastLoadTime;
   private static int loadFrameTime;
   private Image imageE;
   private Image faceImage;
   private Player sfxPlayer;
   private Image imageG;
   private Image[] spriteFrames;
   private static int lastMenuIndex;
   private int[] barX;
   private int[] barY;
   private int[] barOffsets;
   private int[] barSpeeds;
   private int[][] frameTable2;

   /**
    * True when actionId appears in the row for curStageId or the row for clientId. Ids outside
    * 0..5 match no row. With the default stage 0 and client 1, ids 6, 7 and 27 return true.
    */
   private static boolean hasMatchingAction(int actionId) {
      for (int state = 0; state < stateActionIds.length; ++state) {
         if (curStageId == state || clientId == state) {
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
  private static void resetActorPool() {
    activeCount = 0;
    // chain every shell into one free list, linked both ways
    for (int idx = 0; idx < 200; ++idx) {
      // Next is idx + 1 and previous is idx - 1, so the free list runs 0, 1, ..., 199 in order.
      entityTypes[idx] = (short)(idx + 1); prevActor[idx] = (short)(idx - 1);
      actorList[idx].slot = -1; actorList[idx].reset();
      // Each shell starts with handle -idx - 64. For shell 3 that is -67, and -(-67) & 0x3F = 3
      // recovers the shell.
      actorIds[idx] = -idx - 64;
    }
    // Close both ends: a forward walk of the free list stops after 199 and a backward walk stops
    // at 0.
    prevActor[0] = -1; entityTypes[199] = -1;
    // The active list starts empty, and activeCount was zeroed above.
    activeHead = -1; freeHead = 0;
  }

  /**
   * Takes the head of the free list and pushes it onto the active list. Returns null when the pool
   * is empty, when actorId is already mapped and forceNew is false, or when canActivate refuses
   * the shell.
   */
  static Actor activateActor(int actorId, boolean forceNew) {
    new StringBuffer("actor #").append(actorId).append(" has been already activated.").toString();
    short shell;
    if ((shell = (short)freeHead) < 0) return null;
    int ok;
    // ok is 1 for a negative id, with forceNew, or when the id has no shell yet. With forceNew, an
    // id that is already mapped is remapped to the new shell, and the old shell stays active.
    if ((ok = (actorId >= 0 && !forceNew && actorSlotIndex[actorId] >= 0) ? 0 : 1) != 0 &&
      actorList[shell].canActivate(shell, actorId)) {
      if (actorId >= 0) { actorSlotIndex[actorId] = shell;
        }
      else {
        // An actor without an id takes the shell's handle, so findActor can reach it later.
        actorId = actorList[shell].spriteIndex = actorIds[shell];
      }
      // move the shell from the free list to the head of the active list
      if ((freeHead = entityTypes[shell]) >= 0) prevActor[freeHead] = -1;
      // The new shell becomes the active head, so the active list runs newest first.
      entityTypes[shell] = (short)activeHead;
      if (activeHead >= 0) prevActor[activeHead] = shell;
      activeHead = shell; ++activeCount;
      new StringBuffer(" ++ _active_actors_count ").append(activeCount).append(" : actorID = ").append(actorId).append(" : shellID = ").append(shell).append(", pos = (").append((actorList[shell]).posX >> 8).append(", ").append((actorList[shell]).posY >> 8).append(")").append(", class = ").append((actorId < 0) ? "unknown now" : (new StringBuffer(" kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shell_id].m_classID ](").append(0).append(")").toString())).toString();
      // onActivated runs only for actors with a real id, not for handle-only ones.
      if (actorId >= 0) actorList[shell].onActivated();
      return actorList[shell];
    }
    return null;
  }

  /**
   * Inverse of activateActor. It clears the id mapping, unlinks the shell from the active list and
   * pushes it onto the free list, so the next activation reuses this shell first. If canRelease
   * refuses, it returns null and changes nothing.
   */
  static Actor releaseActor(int shellId) {
    try {
      if (!actorList[shellId].canRelease()) return null;
      int spriteIdx;
      // A mapped id is unmapped. A handle-only shell gets its handle lowered by 64, so old copies
      // of the handle stop matching while the low six bits still give the same shell. For example,
      // shell 5 goes from -69 to -133, and 133 & 0x3F is still 5.
      if ((spriteIdx = actorList[shellId].spriteIndex) >= 0) { actorSlotIndex[spriteIdx] = -1;
        }
      else actorIds[shellId] -= 64;

      // unlink from the active list and push onto the free list
      if (prevActor[shellId] >= 0) entityTypes[prevActor[shellId]] = entityTypes[shellId];
      else activeHead = entityTypes[shellId];
      // Fix the back link of the following shell. At the tail there is none to fix.
      if (entityTypes[shellId] >= 0) prevActor[entityTypes[shellId]] = prevActor[shellId];
      prevActor[shellId] = -1; entityTypes[shellId] = (short)freeHead;
      if (freeHead >= 0) prevActor[freeHead] = (short)shellId;
      freeHead = shellId; --activeCount;
      new StringBuffer(" -- _active_actors_count ").append(activeCount).append(" : actorID = ").append(spriteIdx).append(" : shellID = ").append(shellId).append(", pos = (").append((actorList[shellId]).posX >> 8).append(", ").append((actorList[shellId]).posY >> 8).append(")").append(", class = ").append(" kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shellID].m_classID ]").append("(").append(0).append(")").toString();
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
    // negative ids carry the shell index in their low six bits
    if (actorId >= 0) { slot = actorSlotIndex[rawId]; } else { int hashSlot = -rawId & 0x3F;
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
    cameraX2 = -1; cameraY2 = -1;
    short slot;
    if ((slot = actorSlotIndex[focusActor]) >= 0) { scoreTable[focusActor] |= 64; releaseActor((actorList[slot]).slot); }
    focusActor = -1; currentItem = null; dirty = false; selecting = false;
    hitIndex = -1;
  }
  private static void resetScroll() { scrollX = 0; cameraY3 = 0;}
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
    cameraX2 = -1; cameraY2 = -1;
    focusActor = -1; currentItem = null; dirty = false;
    resetScroll(); hitBoxes[0] = 0; hitBoxes[1] = 0; hitBoxes[2] = 0; hitBoxes[3] = 0;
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


   hitBoxes = new short[4];
   hitIndex = -1;
    menuPage = 1;
   delay = 1;
    paused2 = false;
    buttonImages = new Image[2];
    curStageId = 0;
    // Stage 0 and client 1 make hasMatchingAction read rows 0 and 1 of stateActionIds.
    clientId = 1;
    barPositions = new short[2];
    barDelayA = 0;
    barDelayB = 0;
    menuEnabled = new boolean[2];
   // The entries pair up symmetrically about 120: 21 + 219 = 40 + 200 = 240.
   bonusXs = new short[] {21, 40, 219, 200};

    flags = new boolean[2];
   animating = false;
   mapR = new short[0][];
   mapCols = new short[0][];
   routeDone = false;
   map= false;
   flags2 = new boolean[2];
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
    fadingOut = false;
    fadedOut = false;
    advanceFlag = false;
    pageCounter = 0;
    progressBarX = 0;
    cameraMode = (byte)0;
    cellLevels = new byte[6];
    cellVisible = new boolean[6];
    cellSelected = new boolean[6];
    cellDone = new boolean[6];
    cellLocked = new boolean[6];
    dirA = (byte)0;
    dirB = (byte)0;
    dirC = (byte)0;
   direction = (byte)0;
    exitFlag = (byte)-1;
    inputLocked2 = false;
    actionCount = 0;
    keyCount = (byte)0;
    gemCount = (byte)0;
    doorOpen = false;
    chestOpen = false;
    flagO = false;
    hintIndex = (byte)0;
    bossSpawned = false;
    bossDefeated = false;
    errorOpen = false;
   checkpoint = -1;
    difficultyLevel = (byte)0;
    gridW = null;
   frameDelay = 0;
    countX = 0;
    countY = 0;
    flagZ = true;
    countEa = 0;
   cameraOffsetY = -50;
   selIndex = 0;
   pageRow = 0;
   selMenuIndex = 0;
   pageSel = 0;
   confirmOpen = false;
   diffLevel = 0;
   listScroll = 0;
    countK = 0;
    fogLevel = 0;
    animFrame = 0;
    ambient = 0;
   gravity = 5;
    fadeOffset = 0;
    fadeDelay = 0;
    minimapState = (byte)0;
    counterD = 0;
    buttonState = (byte)0;
   bossTimer = 0;
   bossDamage = new int[6];
   lastStage = -1;
   bgmPlayer = null;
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
    difficultyLevel2 = 2;
    loadOk = false;
    loadingSplash = true;
    introPending = true;
    introRunning = false;
    selectedStage = -1;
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
    lastMenuIndex = 0;
  }
}
