/*
 * Runs every on-screen object as one pooled class whose integer kind selects its behaviour: kinds
 * 0 to 5 are fighters driven by an input state machine, 6 to 11 are attack objects spawned by
 * fighters, 23 and 24 are the barrels and targets of the bonus rounds, 45 spawns them, and other
 * kinds drive effects, faces, prompts and intro pages. Active actors are linked through
 * GameCanvas.activeHead and entityTypes; update advances state, motion and collisions for one
 * tick, and paint draws the actor and then advances its animation frame. Positions and speeds are
 * 8.8 fixed point, boxes come from the sprite's per-frame table, and much state is static and
 * shared by both fighters, such as stats, the scratch boxes tmpBox and tmpBox2, hitPoint and the
 * frozen flag. loadGameTables fills the tables that initMatch, initRound and the fighters read,
 * and create sets kind, position and animation before calling initState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances are reused: slot is -1 while free, init and release switch it, and reset clears motion
 * and flags before the next use.
 */
public final class Actor
{
  /**
   * The two fighters, bound by setupPlayer1 and setupPlayer2; code throughout compares identity
   * with them to pick per-side entries such as stats[0]/[1], stats[13]/[14] or
   * projectileReady[0]/[1], and in several of those checks any actor that is not player1 falls to
   * the player2 side.
   */
  static Actor player1;
  static Actor player2;

  /**
   * Tick counter restarted at 50 by reset and raised once per update while not frozen.
   */
  private int stateTimer = 50;
  /**
   * Index in GameCanvas.actorList; -1 means free, which init requires before it loads anything and
   * release restores.
   */
  int slot;
  /**
   * Record index from the level data: selects the GameCanvas.indexTable entry that init reads, the
   * scoreTable entry marked with 0x400 on removal, and the four shorts getBox type 2 copies from
   * shortTable.
   */
  int objectId;
  private int fxTimer;
  private FrameData sprite;
  /**
   * Current animation index into the sprite tables; normally set through setAnimation, but the
   * air-combo override writes it directly so the jump's velocities are kept.
   */
  int animation;
  /**
   * Last combo animation that connected, used to continue a chain at returnAnim + 1, and also the
   * animation restored when a frameSeq override ends.
   */
  private int returnAnim;
  /**
   * While comboOpen, the next combo press continues the chain; comboTimer counts ticks since the
   * last connecting hit and closes the chain at comboWindow.
   */
  private boolean comboOpen;
  private int comboTimer;
  /**
   * Extra per-object values from the level record, one short for every two bytes of the declared
   * length (a length byte of 6 gives 3 shorts).
   */
  private short[] extraShorts;
  private boolean upsideDown;
  /**
   * Facing: true mirrors boxes horizontally and negates horizontal motion; fighters set it false
   * when the opponent is to their right.
   */
  boolean flipped;
  /**
   * State machine index; for fighters it also indexes flagsForState, while kind 8 and 10
   * projectiles and the faces reuse it for their own phases.
   */
  int state;
  /**
   * Position in 8.8 fixed point, so posX >> 8 is the pixel; the floor used throughout is posY
   * 71680, which is pixel 280.
   */
  int posX;
  int posY;
  /**
   * Per-tick motion in 8.8 fixed point; setAnimation reloads all four from the sprite's motion
   * table, so a value that must survive an animation change has to be restored afterwards.
   */
  private int velX;
  private int velY;
  private int accelX;
  private int accelY;
  /**
   * Barrel vertical speed copied from velY after every barrel tick, so hit reactions can restore
   * the fall speed that setAnimation just overwrote.
   */
  private int savedVelY;
  /**
   * Draw order; fighters use 12, rising to 14 (and the other fighter 13) during attacks with bit 8
   * or the air combo, and projectiles and effects mostly 15.
   */
  int drawLayer;
  /**
   * Behaviour selector and index into GameCanvas.actors and imageSets; -1 for an actor initialised
   * without a record.
   */
  int kind;
  int shieldTime;
  /**
   * Bits kept apart from stateFlags and untouched by setFlagsOnly: 0x10 holds an animation on its
   * last step instead of looping, 0x400 marks the record in scoreTable on release, and 0x4000
   * makes paint release the actor once its animation is done.
   */
  int flags;
  /**
   * Animation cursor: animStep is the step within the animation, frame and frameLength are decoded
   * from that step, and subFrame counts the ticks already spent on it.
   */
  private int subFrame;
  private int frameLength;
  int frame;
  private int animStep;
  /**
   * Set when the last step has run out; only setAnimation clears it (startSuperFreeze also sets
   * it), so state machines read it as the end-of-animation trigger.
   */
  boolean animDone;
  private int tick;
  /**
   * Path row set in GameCanvas.mapData for this actor, and the row of it currently reached.
   */
  int groupIndex;
  int pathPoint = 0;
  /**
   * Ticks since the last setAnimation, paused while frozen; the effect, fill and fuse tables
   * compare it with fixed tick numbers.
   */
  private int age;
  /**
   * Reused per kind: a face's idle ticks, the type index of a barrel or target, and for kind 6
   * projectiles whether they drift after their animation (0 keeps them in place, create sets -1).
   */
  private int idleWait;
  /**
   * Barrel hit points, set from barrelHealth at spawn and lowered by frame damage values.
   */
  private int health;
  /**
   * Whether a finished barrel break adds to barrelsBroken; cleared when the barrel breaks on the
   * player's head.
   */
  private boolean countsForGoal;
  /**
   * 0 and 1 mark the two fighters for the image-set choice in paint when both picked the same
   * hero; initState sets 2.
   */
  public int drawMode;
  /**
   * Behaviour bits replaced by setFlagsOnly on each state change. The code reads 1 and 2 as locks
   * on horizontal and vertical motion, 4 as reversed motion, 8 as an attack that draws on top and
   * makes the other side guard, 16 as guarding, 32 as no auto-facing, 64 as airborne, 128 as hits
   * that only spark, 256 as untouchable, 512 as no pushing, 1024 as a connected attack, 4096 as no
   * melee hit, 131072 as a projectile and 262144 as the hurt states.
   */
  private int stateFlags;
  /**
   * Position in frameSeq during the air-combo override.
   */
  private int seqIndex;
  /**
   * Allows one air attack or air combo per jump; landing outside state 19 restores it.
   */
  private boolean canAirAttack = true;
  /**
   * CPU combo row copied from aiOptions: weight, first key, then pairs of chance and key that
   * runCpu replays.
   */
  private short[] script;
  /**
   * For projectiles, the slot of the fighter that fired them, used to skip the owner, find the
   * damage row and rearm it; barrels reuse it as their lane index.
   */
  private int ownerSlot;
  /**
   * 0 while a kind 8 or 9 projectile is live; -99 makes its next update release it, so two
   * clashing projectiles can mark each other in mid-scan and be removed afterwards.
   */
  private int cancelMark = 0;
  /**
   * Animation a projectile switches to on contact, set per kind and start animation in initState.
   */
  private int impactAnim;

  /**
   * Static, so once any actor reaches a path row whose third byte is non-negative, followGroupPath
   * stops for every actor.
   */
  private static boolean pathDone = false;
  /**
   * Shared scratch boxes as left, top, right, bottom in pixels; getBox, bodyOverlaps and
   * attackBoxOverlaps overwrite them, so a box must be used before the next such call, and both
   * overlap tests leave the calling actor's own box in tmpBox2 for computeHitPoint and
   * resolveCollision.
   */
  static short[] tmpBox = new short[4];
  private static short[] tmpBox2 = new short[4];
  /**
   * Intro state: introReady is false while an intro actor runs, introPage counts pages 0 to 3,
   * introSliding is true while the page image slides in and introX is its left edge.
   */
  static boolean introReady = true;
  private static int introPage;
  private static boolean introSliding;
  private static int introX;
  /**
   * Set when the prompt animation 17 ends, so the next idle moment of player1 moves the prompt on.
   */
  private static boolean nextPromptPending;
  static boolean ready = true;
  /**
   * Shared match values, 25 entries: 0/1 fighter health, 4/5 stock, 6/7 gauge, 8 timer, 9 game
   * state, 11/12 scroll, 13/14 guard, 15/16 rounds won, 19 to 21 fill colour or -1, 23 curtain and
   * 24 frozen.
   */
  public static short[] stats;
  /**
   * Tuning values parsed from GameCanvas.resourceNames by loadGameTables; gauge gains apply on
   * being hurt, on starting an attack and on landing a hit.
   */
  static int hpBase;
  static int maxStock;
  static int maxGuard;
  static int gaugePerStock;
  static int timeLimit;
  private static int gainOnHurt;
  private static int gainOnAttack;
  private static int gainOnHit;
  /**
   * Per side [attack bonus, defense bonus, regen interval, regen amount]: row 0 from the loader
   * for the chosen hero, row 1 from rankBonus for the difficulty, and all zero in mode flags 1 or
   * 16.
   */
  private static short[][] fighterModifiers;
  private static short[][] rankBonus;
  static int heroCount;
  /**
   * regenRates and guardRegen are [interval in frames, amount added].
   */
  private static short[] regenRates;
  private static short[] guardRegen;
  /**
   * Per hero rows of [animation, then groups of age, red, green, blue]; hitFillTable rows apply
   * only on the tick after a landed hit, animFillTable rows on every fighter tick.
   */
  private static short[][][] hitFillTable;
  private static short[][][] animFillTable;
  /**
   * Pixels an attacker recoils per hit, and the ticks a combo stays open.
   */
  private static int pushDistance;
  private static int comboWindow;
  /**
   * Per hero animations that put a grounded opponent into the air when they hit.
   */
  private static short[][] launchAnims;
  private static short[][] frameEffectTable;
  /**
   * Two rows per hero of [min, max) pixel distance; the first matching row is the CPU's distance
   * zone.
   */
  private static short[][] aiDistanceBands;
  /**
   * Per hero six option blocks (three situations by two zones), each three equal thirds, one per
   * AI level.
   */
  private static short[][][][] aiOptions;
  private static int threatRange;
  private static short[] aiWaitRange;
  /**
   * 0 to 2; picks the third of each option block and the guardChance entry.
   */
  static int aiLevel = 0;
  private static short[] guardChance;
  private static short[][] hitEffectTable;
  /**
   * Two rows per hero: the even row for melee frames, the odd row for that hero's projectiles,
   * each a list of (frame, damage) pairs.
   */
  private static short[][] frameDamage;
  /**
   * Set when a fighter lands a normal hit, consumed by the next fighter update to apply
   * hitFillTable.
   */
  private static boolean hitFillPending = false;
  /**
   * stateFlags for each fighter state 0 to 69, applied with setFlagsOnly(flagsForState[state]);
   * e.g. state 13 gives 16, and state 18 gives 262240 = 262144 + 64 + 32.
   */
  private static int[] flagsForState = { 0, 0, 0, 33, 32, 36, 32, 32, 32, 32,
    32, 32, 32, 16, 128, 128, 800, 800, 262240, 262240,
    288, 262144, 262144, 262144, 0, 0, 4352, 256, 40, 40,
    40, 32, 32, 48, 8192, 262240, 256, 262240, 32, 0,
    4128, 40, 4136, 4136, 4128, 104, 4128, 4136, 4136, 4136,
    40, 40, 40, 40, 4200, 104, 40, 4136, 4136, 4136,
    40, 40, 40, 40, 4128, 40, 4128, 4128, 4128, 4128 };
  /**
   * Per hero frame list played one frame per tick during the air combo.
   */
  private static short[][] frameSeq;
  /**
   * CPU timing: aiTicks counts up to aiTickLimit for holds and waits, aiFlags holds the single
   * active plan bit, aiDir is the direction being held and scriptIndex the next script pair.
   */
  private static int aiTicks;
  private static int aiTickLimit;
  private static int aiFlags;
  private static int aiDir;
  private static int scriptIndex;
  /**
   * Contact point in pixels shared by hit sparks; computeHitPoint writes it and the spawning code
   * reads it right after.
   */
  private static short[] hitPoint = new short[2];
  /**
   * One per side; false while that fighter's projectile exists, so projectile attacks that check
   * canFireProjectile are refused.
   */
  private static boolean[] projectileReady;
  /**
   * Whether hero 5's grab special caught the opponent on its contact animation.
   */
  private static boolean specialConnected;
  /**
   * Super freeze: while true, update skips most kinds and paint advances only kind 27 animations 8
   * and 11; the end of animation 8 clears it.
   */
  static boolean frozen = false;
  /**
   * Barrel round lanes: laneBusy is true while a lane's barrel exists, laneTimer counts the lane's
   * wait.
   */
  private static boolean[] laneBusy;
  /**
   * Five rows per stage: lane count, lane delays, delay range, stock per barrel type and goals per
   * type.
   */
  private static short[][] barrelRoundData;
  private static int laneCount = 4;
  /**
   * Ticks each lane waits before its next barrel; replaced by a random value from laneDelayRange
   * after each spawn.
   */
  private static short[] laneDelay = { 10, 20, 30, 40, 50 };
  private static short[] laneTimer;
  private static short[] laneDelayRange = { 10, 20 };
  /**
   * Lane n sits at (n + 1) * laneSpacing pixels.
   */
  private static int laneSpacing;
  private static int barIndex = 0;
  /**
   * Barrels still to spawn of each of the four types.
   */
  private static short[] barrelStock = { 5, 5, 5, 5 };
  static short[] barrelGoals;
  /**
   * Pairs per barrel type: start animation, then the animation played when it breaks on the
   * player's head.
   */
  private static byte[] barrelAnims = { 0, 1, 2, 4, 5, 8, 9, 8 };
  private static int barrelHealth = 100;
  /**
   * Ticks before a landed fuse barrel explodes; paint shows (fuseTime - age) / 12 as its
   * countdown.
   */
  private static int fuseTime = 40;
  static int stageIndex = 0;
  /**
   * Barrels broken per type, compared with barrelGoals at the end of the round; barrelsLeft counts
   * barrels not yet spawned.
   */
  static short[] barrelsBroken;
  private static int barrelsLeft;
  /**
   * Per hero rows of [animation, step, delay] that set GameCanvas.frameDelay.
   */
  private static short[][] delayTableA;
  private static short[][] delayTableB;
  private static short[][] delayTableC;
  private static short[][] delayTableD;
  private static short[][] delayTableE;
  private static short[][] delayTableF;
  /**
   * Three rows per stage: count per target type, goals per type and the random spawn-wait range.
   */
  private static short[][] bonusRoundData;
  private static short[] bonusCounts = { 5, 5 };
  private static int bonusWait;
  private static int bonusTick;
  private static int bonusLeft;
  static short[] bonusCaught;
  static short[] bonusGoals;
  static short[][] itemStats;
  static short[][] challengeTable;
  static int challengeCount;
  static int itemCount;
  static boolean resultSignPending;
  int groupFlag;
  static Object instances;
  static Object spriteCache;

  public Actor()
  {
    this.slot = -1;
  }
  
  /**
   * Claims a free actor for `slot` and, for model >= 0, fills it from the level record at
   * GameCanvas.indexTable[model] + 2: kind and animation bytes, a 4-byte word whose bits 0x1 and
   * 0x2 give flipped and upsideDown, the draw layer, an extra-data length, x and y as 2-byte
   * values, 8 skipped bytes, then the extra shorts. Returns false before touching anything when
   * the actor is already in use.
   */
  final boolean init(int slot, int model)
  {
    if (this.slot >= 0) return false;
    this.objectId = model;

    // reset clears sprite, flags and extraShorts, so it has to run before the record is read.
    reset();

    if (model >= 0)
    {
      byte[] tbuf = GameCanvas.dataBuffer; int pos = GameCanvas.indexTable[model] + 2;
      this.kind = (tbuf[pos++]);
      this.animation = (tbuf[pos++]);

      // The 4-byte flag word is read at pos and the cursor is moved past it separately.
      int next = GameCanvas.readInt(tbuf,pos,4);
      pos += 4;
      this.flipped = ((next & 0x1) != 0);
      this.upsideDown = ((next & 0x2) != 0);

      this.drawLayer = (tbuf[pos++]);
      int cupplens = tbuf[pos++] >> 1;
      this.extraShorts = new short[cupplens];
      // Record pixels become 8.8 fixed point; a stored 100 becomes 25600.
      this.posX = (GameCanvas.readInt(tbuf,pos,2) << 8);
      pos += 2;
      this.posY = (GameCanvas.readInt(tbuf,pos,2) << 8);
      pos += 2;
      // These eight bytes of the record are not read here.
      pos += 8;
      if (cupplens > 0) {
        for (int i=0; i<cupplens; i++) {
          this.extraShorts[i] = (short)GameCanvas.readInt(tbuf,pos,2);
          pos += 2;
        }
      }

      // sprite must be set before setAnimation, which reads the sprite's frame and motion tables.
      this.sprite= GameCanvas.actors[this.kind];
      setAnimation(this.animation, true);
    }
    else
    {
      this.kind = -1;
    }
    // model -1 leaves an actor with kind -1, which initState skips entirely.
    this.slot = slot;
    return true;
  }
  
  /**
   * Frees the slot and returns false if it was already free; an actor whose flags hold 0x400 also
   * marks its record in scoreTable with 0x400.
   */
  final boolean release()
  {
    this.flipped = false;
    this.upsideDown = false;
    if (this.sprite != null)
      this.sprite= null;
    if (this.slot < 0) return false;
    if ((this.flags & 0x400) != 0) {
      GameCanvas.scoreTable[this.objectId] |= 0x400;
    }
    this.slot = -1;
    return true;
  }
  
  /**
   * Takes an actor from GameCanvas.activateActor(-1, true) and sets it up without a level record:
   * position in 8.8, sprite from GameCanvas.actors[what], layer 10 and idleWait -1, then the
   * animation (skipped for -1) and initState, which may change the layer. Effects, projectiles and
   * round objects are all made this way.
   */
  static Actor create(int what, int action, int x, int y, boolean flipped) {
    Actor created = GameCanvas.activateActor(-1,true);
    created.posX= x;
    created.posY= y;
    created.kind= what;
    created.sprite = GameCanvas.actors[what];
    created.flipped = flipped;
    created.drawLayer = 10;
    created.idleWait = -1;
    if (action!= -1)
      created.setAnimation(action,true);
    created.initState();
    return created;
  }
  
  /**
   * Clears motion, timers, flags and tables before reuse; animation and position are left alone
   * for the caller to set.
   */
  final boolean reset()
  {
    this.velX = 0;
    this.velY = 0;
    this.accelX = 0;
    this.accelY = 0;
    this.drawLayer = -1;
    this.tick = 0;
    this.fxTimer = 0;
    this.shieldTime = 0;
    this.flags = 0;
    this.stateTimer = 50;
    this.extraShorts = null;
    this.sprite = null;
    return true;
  }
  
  /**
   * Fills boxBuf with a box in pixels and returns it. Types 0 and 1 read four shorts from the
   * sprite's frameValues at frame * 8 (body) or frame * 8 + 4 (attack), relative to the actor's
   * origin, mirror them for flipped or upsideDown and pass the pixel position to
   * GameData.shiftBox; type 2 copies four shorts from GameCanvas.shortTable at objectId * 4.
   */
  private short[] getBox(int type, short[] boxBuf) {
    int framePos = this.frame << 3;
    try {
      if (type != 2) {
        System.arraycopy(this.sprite.frameValues, framePos + (type == 0 ? 0 : 4), boxBuf, 0, 4);
        // Mirroring swaps and negates the two edges so left stays below right: (-4, -40, 12, 0)
        // flipped becomes (-12, -40, 4, 0).
        if (this.flipped) {
          short lastLeft = boxBuf[0];
          boxBuf[0] = (short)-boxBuf[2];
          boxBuf[2] = (short)-lastLeft;
        }
        if (this.upsideDown) {
          short lastTop = boxBuf[1];
          boxBuf[1] = (short)-boxBuf[3];
          boxBuf[3] = (short)-lastTop;
        }
        GameData.shiftBox(boxBuf, this.posX >> 8, this.posY >> 8);
      } else {
        System.arraycopy(GameCanvas.shortTable, this.objectId << 2, boxBuf, 0, 4);
      }
    } catch (Exception e) {}
    // If a table read fails, boxBuf is returned holding whatever it held before the call.
    return boxBuf;
  }
  
  final void setAnimation(int desired) {
    setAnimation(desired, true);
  }
  
  /**
   * Starts animation `desired` at step 0 unless it is already playing and reset is false. Besides
   * decoding the first step it replaces all motion: the sprite's extraBytes entry for the
   * animation picks four values in sprite.boxes, read as vx, vy, ax, ay; horizontal values are
   * negated when flipped and once more when stateFlags bit 4 is set, and age restarts at 0.
   */
  final void setAnimation(int desired, boolean reset)
  {
    if (desired == -1) System.out.println("Unnnnnnnnnnnnnndefinedddddddddddddd");
    // With reset false a running animation keeps its step and motion, which lets walk, guard and
    // hurt code call this every tick.
    if ((desired == this.animation) && (!reset)) return;
    this.animDone = false;
    this.animation = desired;
    this.animStep = 0;
    this.subFrame = 0;
    loadFrameData();
    // The motion row is extraBytes[animation] * 4, so an entry of 3 reads boxes[12] to boxes[15].
    byte ci = this.sprite.extraBytes[this.animation];
    this.accelY = 0;
    this.velY = 0;
    this.velY = this.sprite.boxes[(ci << 2) + 1];
    this.accelY = this.sprite.boxes[(ci << 2) + 3];
    this.velX = 0;
    this.accelX = 0;
    this.velX = this.sprite.boxes[(ci << 2)];
    if (this.flipped) this.velX = (-this.velX);
    this.accelX = this.sprite.boxes[(ci << 2) + 2];
    if (this.flipped) { this.accelX = (-this.accelX);
    }

    this.age = 0;
    // Bit 4 reverses the animation's horizontal motion on top of the facing.
    if (hasFlag(4)) {
      this.velX = (-this.velX);
      this.accelX = (-this.accelX);
    }
  }

  /**
   * Moves the animation on by one tick and returns the frame, or 0 on the tick it ends. A step
   * lasts frameLength ticks; past the last step (sprite.flags[animation] steps) animDone is set
   * and animStep becomes -1, so the next call restarts at step 0 while animDone stays true, or
   * with flags 0x10 it stays on the last step and the final frame holds.
   */
  private int advanceFrame()
  {
    if (this.subFrame >= 0) { this.subFrame += 1;
    }
    if (this.subFrame < this.frameLength) { return this.frame;
    }
    this.animStep += 1;
    try
    {
      if (this.animStep >= this.sprite.flags[this.animation])
      {
        if ((this.flags & 0x10) == 0) {
          this.animStep = -1;
        } else {
          this.animStep -= 1;
        }
        this.animDone = true;
        return 0;
      }
    }
    catch (Exception e) {}
    this.subFrame = 0;
    loadFrameData();
    return this.frame;
  }
  
  /**
   * Decodes the current step's two bytes big-endian: the upper bits are the frame number and the
   * low 5 bits its length in ticks, so bytes 0x01, 0x45 give 325, frame 10 for 5 ticks.
   */
  private void loadFrameData()
  {
    int value = (this.sprite.pixelData[this.animation][(this.animStep << 1)] << 8) + 
      (this.sprite.pixelData[this.animation][((this.animStep << 1) + 1)] & 0xFF);
    this.frame = (value >> 5);
    this.frameLength = (value & 0x1F);
  }

  /**
   * Draws the actor with its extras and then advances its animation, so frames move only for
   * actors that are painted; an actor with flags 0x4000 whose animation finished is released
   * instead of drawn.
   */
  final void paint(Graphics g)
  {
    // Kind 26 is hidden while the game state is 76.
    if ((GameCanvas.currentState == 76) && (this.kind == 26)) { return;
    }
    // Faces and kind 25 are pinned to the camera by rewriting posX on every paint: 14, 226 and 120
    // pixels right of the screen's left edge.
    if (this.kind == 34)
    {
      if (this == GameCanvas.leftFace) {
        this.posX = (GameCanvas.scrollX + 14 << 8);
      } else if (this == GameCanvas.rightFace) {
        this.posX = (GameCanvas.scrollX + 226 << 8);
      }
    }
    if (this.kind == 25) {
      this.posX = (GameCanvas.scrollX + 120 << 8);
    }
    try {
      if ((this.animDone) && ((this.flags & 0x4000) != 0)) {
        GameCanvas.releaseActor(this.slot);
        return; }
      // When both sides picked the same hero, fighter 0 uses imageSets[kind] and fighter 1
      // GameCanvas.currentImageSet, so the shared sprite switches renderer per draw.
      if (this.drawMode == 0) {
        if (GameCanvas.player1Hero == GameCanvas.player2Hero)
          this.sprite.renderer = GameCanvas.imageSets[this.kind];
      } else if (this.drawMode == 1) {
        if (GameCanvas.player1Hero == GameCanvas.player2Hero) {
          this.sprite.renderer = GameCanvas.currentImageSet;
        }
      }
      // Kind 45 has no image.
      if (this.kind == 45) { return;
      }
      if (isFighterKind(this.kind))
      {
        // shadow under the fighter, shrinking while airborne
        getBox(0, tmpBox);
        // Shadow width is the body width less (278 - y) / 8: width 50 at y 200 gives 50 - 9 = 41;
        // on the floor (y 280) the term is -1 and the width is at least 40, in the air at least 8;
        // the ellipse is centred under the body box at y 278.
        int bx = Math.abs(tmpBox[2] - tmpBox[0]);
        bx -= 278 - (this.posY >> 8) >> 3;
        if (this.posY >= 71680) {
          if (bx < 40) bx = 40;
        } else if (bx < 8) { bx = 8;
        }
        int by = 8;
        by -= 278 - (this.posY >> 8) >> 3;
        if (by < 6) by = 6;
        GameCanvas.screenGraphics.setColor(0);
        GameCanvas.screenGraphics.fillArc(tmpBox[0] - GameCanvas.scrollX + 
          (Math.abs(tmpBox[2] - tmpBox[0]) - bx) / 2, 278 - by / 2, bx, by, 
          0, 360);
      }
      
      // Each costume stores the hero's frames after the previous costume's, so the frame is offset
      // by the per-kind frame count times the costume: kind 0 frame 5 in costume 2 draws frame 5 +
      // 222.
      int frameIndex = this.frame;
      int off = 0;
      switch (this.kind) {
      case 0: 
        off = 111;break;
      case 1: 
        off = 98;break;
      case 2: 
        off = 116;break;
      case 3: 
        off = 83;break;
      case 4: 
        off = 120;break;
      case 5: 
        off = 149;break;
      }
      
      if (this == player1) {
        frameIndex += off * GameCanvas.player1Costume;
      } else if (this == player2) {
        frameIndex += off * GameCanvas.player2Costume;
      }
      
      // Intro pages alternate the background image on even pages with frameImage (drawn with
      // transform argument 2) on odd pages, at introX with their bottom on y 320.
      if ((this.kind == 32) && (this.animation == 1))
      {
        if (introPage % 2 == 0)
          GameCanvas.screenGraphics.drawImage(GameCanvas.backgroundImage, introX, 320 - GameCanvas.backgroundImage.getHeight(), 0);
        else {
          GameCanvas.drawRegion(GameCanvas.frameImage,0,0,GameCanvas.frameImage.getWidth(),GameCanvas.frameImage.getHeight(),2,introX, 320 - GameCanvas.frameImage.getHeight(),0);
        }
      }
      
      // In game states 11, 77 and 78 positions are already screen coordinates, so the scroll is
      // not subtracted.
      if ((GameCanvas.currentState != 11) && (GameCanvas.currentState != 78) && (GameCanvas.currentState != 77))
      {
        this.sprite.drawFrame(
          0, 
          frameIndex, 
          (this.posX >> 8) - GameCanvas.scrollX, 
          (this.posY >> 8) - GameCanvas.scrollY, 
          this.flipped, 
          this.upsideDown);
      }
      else
      {
        this.sprite.drawFrame(
          0, 
          frameIndex, 
          this.posX >> 8, 
          this.posY >> 8, 
          this.flipped, 
          this.upsideDown);
      }
      
      // A landed fuse barrel shows its countdown (fuseTime - age) / 12 above its body box.
      if ((this.kind == 23) && (this.animation == 6)) {
        getBox(0, tmpBox);
        GameCanvas.drawNumber(GameCanvas.buttonImages[0], (fuseTime - this.age) / 12, (this.posX >> 8) - GameCanvas.scrollX, tmpBox[1], 0, 2, GameCanvas.screenGraphics);
      }
      // Restores the clip to the whole 240 by 320 screen for later drawing.
      g.setClip(0, 0, 240, 320);

      // Frames do not advance in linked play with mode flag 16 while gameLink reports mode 4;
      // during the super freeze only the freeze effects advance, so animation 8 can finish and
      // clear frozen; otherwise frames wait for GameCanvas.isRouteDone.
      boolean trans = true;
      if ((GameCanvas.hasModeFlag(16)) && (GameCanvas.gameLink.getMode() == 4)) trans = false;
      if (trans) {
        if (frozen) {
          if (((this.kind == 27) && (this.animation == 8)) || 
            ((this.kind == 27) && (this.animation == 11))) advanceFrame();
        }
        else if (GameCanvas.isRouteDone()) { advanceFrame();
        }
      }
      
      // Page text appears only once the page has stopped sliding; each hero pairing owns four
      // consecutive text entries, so heroCount 6, heroes 1 and 2 and page 3 give 24 + 24 + 8 + 3 =
      // 59.
      if ((this.kind != 32) || (this.animation != 1) || (introSliding)) return;
      int fnum = 24 + ((
        GameCanvas.player1Hero << 2) * heroCount + (
        GameCanvas.player2Hero << 2)) + 
        introPage;
      GameCanvas.drawText(GameCanvas.fontData[fnum], GameCanvas.screenGraphics, 
        30, (this.posY >> 8) - 35, 180, 0, 16777215);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Moves a scripted actor along 8-byte rows of mapData[activeGroup][groupIndex]: start step,
   * animation, end marker, x and y as shorts, and flag bits. pathPoint is walked back or forward
   * until its row brackets GameCanvas.groupStep; on a row's exact step its action fires, and
   * between rows the position is interpolated, with groupTime running three ticks per step.
   */
  final void followGroupPath()
  {
    if (pathDone) { return;
    }
    byte[] tbuf = GameCanvas.mapData[GameCanvas.activeGroup][this.groupIndex];
    int lines = tbuf.length / 8;
    int mo;
    while (true) {
      mo = this.pathPoint << 3;
      byte entryFlags = tbuf[(mo + 7)];
      if (GameCanvas.groupStep == (tbuf[mo] & 0xFF)) {
        // Row actions fire only on the first of the step's three ticks: flag bit 4 removes the
        // actor and marks its record, a non-negative third byte ends every path and sets game
        // state 16, otherwise bit 1 sets facing and the row's animation starts.
        if (GameCanvas.groupTime % 3 == 0) {
          if ((entryFlags & 0x4) != 0) {
            GameCanvas.releaseActor(this.slot);
            GameCanvas.scoreTable[this.objectId] |= 0x400;
            return;
          }
          byte t = tbuf[(mo + 2)];
          if (t >= 0) {
            pathDone = true;
            GameCanvas.setState(16);
            return;
          }
          int action = tbuf[(mo + 1)] & 0xFF;
          this.flipped = ((entryFlags & 0x1) == 1);
          setAnimation(action, true);
        }
        break;
      }
      // The search stops once groupStep lies beyond the last row's step or strictly between this
      // row and the next.
      if ((GameCanvas.groupStep > (tbuf[(tbuf.length - 8)] & 0xFF)) || 
        ((GameCanvas.groupStep > (tbuf[mo] & 0xFF)) && (GameCanvas.groupStep < (tbuf[(mo + 8)] & 0xFF)))) {
        break;
      }
      // Walks back while this row starts after groupStep, clamping at row 0 and returning without
      // moving the actor.
      if (GameCanvas.groupStep < (tbuf[mo] & 0xFF)) {
        this.pathPoint -= 1;
        if (this.pathPoint < 0) {
          this.pathPoint = 0;
          return;
        }
        continue;
      }
      if (GameCanvas.groupStep >= (tbuf[(mo + 8)] & 0xFF)) {
        this.pathPoint += 1;
      }
    }
    // Linear interpolation in ticks: rows at steps 10 and 14 with x 100 and 180 give lineLen 12,
    // and groupTime 36 gives delta 6 and x 100 + 80 * 6 / 12 = 140.
    if (this.pathPoint < lines - 1) {
      // interpolate between this path point and the next
      short p1x = GameCanvas.makeShort(tbuf[(mo + 3)], tbuf[(mo + 3 + 1)]);
      short p1y = GameCanvas.makeShort(tbuf[(mo + 5)], tbuf[(mo + 5 + 1)]);
      short p2x = GameCanvas.makeShort(tbuf[(mo + 3 + 8)], tbuf[(mo + 3 + 8 + 1)]);
      short p2y = GameCanvas.makeShort(tbuf[(mo + 5 + 8)], tbuf[(mo + 5 + 8 + 1)]);
      int lineLen = ((tbuf[(mo + 8)] & 0xFF) - (tbuf[mo] & 0xFF)) * 3;
      int delta = GameCanvas.groupTime - (tbuf[mo] & 0xFF) * 3;
      this.posX = (p1x + (p2x - p1x) * delta / lineLen << 8);
      this.posY = (p1y + (p2y - p1y) * delta / lineLen << 8);
    }
  }
  
  /**
   * Turns the actor and mirrors its current horizontal motion, so travel follows the new facing
   * without reloading the animation.
   */
  final void setFlipped(boolean flipped)
  {
    if (this.flipped != flipped)
    {
      this.flipped = (!this.flipped);
      this.velX = (-this.velX);
      this.accelX = (-this.accelX);
    }
  }
  
  /**
   * One tick for one actor: age and stateTimer count up unless frozen, then kind picks the
   * behaviour. Fighters run updateFighter; kinds 6 to 11 test their attack box against every
   * active actor, hurting fighters, clashing with projectiles that carry bit 65536, breaking
   * barrels (23) and catching targets (24); other kinds step their own sequences, and kinds 25 and
   * above keep running during the freeze.
   */
  final void update()
  {
    if (this.slot == -1) { return;
    }
    if (!frozen) {
      this.age += 1;
      this.stateTimer += 1;
    }
    // The label lets a branch that releases the actor leave the whole switch at once.
    kindSwitch:
    switch (this.kind) {
    case 0: 
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
      if (!frozen) updateFighter();
      break;
    case 6: 
      if (!frozen) {
        switch (this.animation) {
        case 0: 
          if (this.animDone) {
            this.setAnimation(1, false);
          }
          break;
        case 1: 
        case 4: 
          {
            short next;
            // Active actors form a list from GameCanvas.activeHead through entityTypes; the next
            // index is read first, before any release or spawn in the loop body.
            for (int j = GameCanvas.activeHead; j >= 0; j = next) {
              next = GameCanvas.entityTypes[j];
              Actor target = GameCanvas.actorList[j];
              if (isFighterKind(target.kind)) {
                // The projectile's owner and fighters with bit 256 are never hit.
                if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                  target.getBox(0, tmpBox);
                  // hitPoint is computed from tmpBox2, which attackBoxOverlaps just filled with
                  // this projectile's attack box, so the spark spawns at the contact point before
                  // onHit runs.
                  if (this.attackBoxOverlaps(tmpBox)) {
                    this.computeHitPoint(tmpBox2, tmpBox);
                    create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                    target.onHit(this, tmpBox2, tmpBox);
                    this.setAnimation(2, true);
                    // A guarding target is put into state 33 with animation 32 instead of a hit
                    // reaction, after onHit has taken the damage from its guard meter.
                    if (target.hasFlag(16)) {
                      target.state = 33;
                      target.setFlagsOnly(flagsForState[target.state]);
                      target.setAnimation(32, false);
                    }
                  }
                }
              } else if ((target.hasFlag(65536)) && (target != this)) {
                // Two clashing projectiles both switch to their impact animations.
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.setAnimation(this.impactAnim, true);
                  target.setAnimation(target.impactAnim, true);
                }
              } else if (target.kind == 23) {
                // Barrel reactions depend on its current animation: 0 breaks at once (1), 2 and 3
                // lose health and flash (3) or break (8), and 5, 6 and 9 break (8); every change
                // restores savedVelY because setAnimation reloads vertical speed from the table.
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.computeHitPoint(tmpBox2, tmpBox);
                  create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                  if (target.animation == 0) {
                    target.setAnimation(1, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 2) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, true);
                      target.velY = target.savedVelY;
                    }
                  } else if (target.animation == 5) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 9) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 3) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      // A barrel already flashing keeps the animation running when it still has
                      // health.
                      target.setAnimation(3, false);
                    }
                  } else if (target.animation == 6) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  }
                  // The projectile ends in its impact animation 2, whose end rearms the owner.
                  this.setAnimation(2, true);
                }
              } else if (target.kind == 24) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.setAnimation(2, true);
                  target.setAnimation(7, true);
                }
              }
            }
            // In flight, animation 1 is released once its attack box leaves the 240-pixel view in
            // its travel direction, which also rearms the owner's projectile slot.
            if (this.animation == 1) {
              this.getBox(1, tmpBox);
              if (this.flipped) {
                if (tmpBox[2] < GameCanvas.scrollX) {
                  rearmOwner(this);
                  GameCanvas.releaseActor(this.slot);
                }
                break;
              }
              if (tmpBox[0] > GameCanvas.scrollX + 240) {
                rearmOwner(this);
                GameCanvas.releaseActor(this.slot);
              }
              break;
            }
            // Animation 4 falls until the floor and then plays 5, whose end releases it.
            if ((this.animation == 4) && (this.posY >= 71680)) {
              this.setAnimation(5, true);
            }
            break;
          }
        case 2: 
          if (this.animDone) {
            rearmOwner(this);
            GameCanvas.releaseActor(this.slot);
          }
          break;
        case 3: 
          if (this.animDone) {
            this.setAnimation(4, true);
          }
          break;
        case 5: 
          if (this.animDone) {
            rearmOwner(this);
            GameCanvas.releaseActor(this.slot);
          }
          break;
        // Animations 6 and 7 hit on every overlapping tick and set the airborne bit on unguarded
        // fighters first, so onHit knocks them down.
        case 6: 
        case 7: 
          {
            short next;
            for (int j = GameCanvas.activeHead; j >= 0; j = next) {
              next = GameCanvas.entityTypes[j];
              Actor target = GameCanvas.actorList[j];
              if (isFighterKind(target.kind)) {
                if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    if (!target.hasFlag(16)) {
                      target.addFlags(64);
                    }
                    target.onHit(this, tmpBox2, tmpBox);
                    if (target.hasFlag(16)) {
                      target.state = 33;
                      target.setFlagsOnly(flagsForState[target.state]);
                      target.setAnimation(32, false);
                    }
                  }
                }
              } else if (target.hasFlag(65536)) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  target.setAnimation(target.impactAnim, true);
                }
              } else if (target.kind == 23) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.computeHitPoint(tmpBox2, tmpBox);
                  create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                  if (target.animation == 0) {
                    target.setAnimation(1, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 2) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, true);
                      target.velY = target.savedVelY;
                    }
                  } else if (target.animation == 5) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 9) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 3) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, false);
                    }
                  } else if (target.animation == 6) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  }
                }
              } else if (target.kind == 24) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  target.setAnimation(7, true);
                }
              }
            }
            this.getBox(1, tmpBox);
            if (this.flipped) {
              if (tmpBox[2] < GameCanvas.scrollX) {
                rearmOwner(this);
                GameCanvas.releaseActor(this.slot);
              }
            } else if (tmpBox[0] > GameCanvas.scrollX + 240) {
              rearmOwner(this);
              GameCanvas.releaseActor(this.slot);
            }
            // Parts made with idleWait 0 are released when their animation ends; parts with -1
            // instead start moving and leave by the view edges.
            if ((this.animDone) && (this.idleWait == 0)) {
              GameCanvas.releaseActor(this.slot);
            }
            break;
          }
        }
        // Other animations move every tick; 6 and 7 stay where they spawned until their animation
        // ends.
        if ((this.animation != 6) && (this.animation != 7)) {
          this.posX += this.velX;
          this.posY += this.velY;
          break;
        }
        if ((this.animDone) && (this.idleWait != 0)) {
          this.posX += this.velX;
          this.posY += this.velY;
        }
        // Every tick spent on step 1 of animation 6 spawns effect 12 at the projectile.
        if ((this.animation == 6) && (this.animStep == 1)) {
          create(27, 12, this.posX, this.posY, this.flipped);
        }
      }
      break;
    // Kind 7 hits while in animations 0 and 1, never moves by itself, and is removed when its
    // animation ends.
    case 7: 
      if (!frozen) {
        switch (this.animation) {
        case 0: 
        case 1: 
          {
            short next;
            for (int j = GameCanvas.activeHead; j >= 0; j = next) {
              next = GameCanvas.entityTypes[j];
              Actor target = GameCanvas.actorList[j];
              if (isFighterKind(target.kind)) {
                if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    if (!target.hasFlag(16)) {
                      target.addFlags(64);
                    }
                    target.onHit(this, tmpBox2, tmpBox);
                  }
                }
              } else if ((target.hasFlag(65536)) && (target != this)) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  target.setAnimation(target.impactAnim, true);
                }
              } else if (target.kind == 23) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.computeHitPoint(tmpBox2, tmpBox);
                  create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                  if (target.animation == 0) {
                    target.setAnimation(1, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 2) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, true);
                      target.velY = target.savedVelY;
                    }
                  } else if (target.animation == 5) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 9) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 3) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, false);
                    }
                  } else if (target.animation == 6) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  }
                }
              } else if (target.kind == 24) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  target.setAnimation(7, true);
                }
              }
            }
            break;
          }
        }
        if (this.animDone) {
          rearmOwner(this);
          GameCanvas.releaseActor(this.slot);
        }
      }
      break;
    // Kind 8 runs the phase initState chose: state 0 stops at its first contact by switching to
    // impactAnim and is removed when that ends, state 1 passes through targets; cancelMark -99,
    // set by clashes and barrel hits, removes it on its next tick.
    case 8: 
      if (!frozen) {
        if (this.cancelMark == 0) {
          switch (this.state) {
          case 0: 
            if (this.animation != this.impactAnim) {
              short next;
              for (int j = GameCanvas.activeHead; j >= 0; j = next) {
                next = GameCanvas.entityTypes[j];
                Actor target = GameCanvas.actorList[j];
                if (isFighterKind(target.kind)) {
                  if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                    target.getBox(0, tmpBox);
                    if (this.attackBoxOverlaps(tmpBox)) {
                      this.computeHitPoint(tmpBox2, tmpBox);
                      create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                      if (target.hasFlag(16)) {
                        target.state = 33;
                        target.setFlagsOnly(flagsForState[target.state]);
                        target.setAnimation(32, false);
                      } else {
                        target.addFlags(64);
                        target.onHit(this, tmpBox2, tmpBox);
                      }
                      this.setAnimation(this.impactAnim, true);
                    }
                  }
                } else if ((target.hasFlag(65536)) && (target != this)) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    this.cancelMark = -99;
                    target.cancelMark = -99;
                  }
                } else if (target.kind == 23) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    this.computeHitPoint(tmpBox2, tmpBox);
                    create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                    this.cancelMark = -99;
                    if (target.animation == 0) {
                      target.setAnimation(1, true);
                      target.velY = target.savedVelY;
                    } else if (target.animation == 2) {
                      target.health -= this.getProjectileDamage();
                      if (target.health <= 0) {
                        target.setAnimation(8, true);
                        target.velY = target.savedVelY;
                      } else {
                        target.setAnimation(3, true);
                        target.velY = target.savedVelY;
                      }
                    } else if (target.animation == 5) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else if (target.animation == 9) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else if (target.animation == 3) {
                      target.health -= this.getProjectileDamage();
                      if (target.health <= 0) {
                        target.setAnimation(8, true);
                        target.velY = target.savedVelY;
                      } else {
                        target.setAnimation(3, false);
                      }
                    } else if (target.animation == 6) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    }
                  }
                } else if (target.kind == 24) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    target.setAnimation(7, true);
                    this.setAnimation(this.impactAnim, true);
                  }
                }
              }
              break;
            }
            if (this.animDone) {
              rearmOwner(this);
              GameCanvas.releaseActor(this.slot);
            }
            break;
          case 1: 
            {
              short next;
              for (int j = GameCanvas.activeHead; j >= 0; j = next) {
                next = GameCanvas.entityTypes[j];
                Actor target = GameCanvas.actorList[j];
                if (isFighterKind(target.kind)) {
                  if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                    target.getBox(0, tmpBox);
                    if (this.attackBoxOverlaps(tmpBox)) {
                      this.computeHitPoint(tmpBox2, tmpBox);
                      create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                      if (!target.hasFlag(16)) {
                        target.addFlags(64);
                      }
                      target.onHit(this, tmpBox2, tmpBox);
                      if (target.hasFlag(16)) {
                        target.state = 33;
                        target.setFlagsOnly(flagsForState[target.state]);
                        target.setAnimation(32, false);
                      }
                    }
                  }
                } else if (target.hasFlag(65536)) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    target.cancelMark = -99;
                  }
                } else if (target.kind == 23) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    this.computeHitPoint(tmpBox2, tmpBox);
                    create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                    if (target.animation == 0) {
                      target.setAnimation(1, true);
                      target.velY = target.savedVelY;
                    } else if (target.animation == 2) {
                      target.health -= this.getProjectileDamage();
                      if (target.health <= 0) {
                        target.setAnimation(8, true);
                        target.velY = target.savedVelY;
                      } else {
                        target.setAnimation(3, true);
                        target.velY = target.savedVelY;
                      }
                    } else if (target.animation == 5) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else if (target.animation == 9) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else if (target.animation == 3) {
                      target.health -= this.getProjectileDamage();
                      if (target.health <= 0) {
                        target.setAnimation(8, true);
                        target.velY = target.savedVelY;
                      } else {
                        target.setAnimation(3, false);
                      }
                    } else if (target.animation == 6) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    }
                  }
                } else if (target.kind == 24) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    target.setAnimation(7, true);
                    this.setAnimation(this.impactAnim, true);
                  }
                }
              }
              break;
            }
          }
          this.posX += this.velX;
          this.posY += this.velY;
          // Animation 3 leads into 4 when done.
          if ((this.animation == 3) && (this.animDone)) {
            this.setAnimation(4, true);
          }
          // Leaving the view horizontally, judged by the 8.8 position rather than the box, removes
          // it.
          if ((this.posX < GameCanvas.scrollX << 8) || 
            (this.posX > GameCanvas.scrollX + 240 << 8)) {
            rearmOwner(this);
            GameCanvas.releaseActor(this.slot);
          }
          // Reaching the floor pins it there and ends it in its impact animation, except during
          // animation 2.
          if ((this.animation != 2) && (this.posY >= 71680)) {
            this.posY = 71680;
            this.setAnimation(this.impactAnim, true);
          }
          break;
        }
        if (this.cancelMark == -99) {
          rearmOwner(this);
          GameCanvas.releaseActor(this.slot);
        }
      }
      break;
    // Kind 9 moves only horizontally; animation 0 is removed on its first fighter hit, 1 keeps
    // hitting, and 2 cancels at once.
    case 9: 
      if (!frozen) {
        if (this.cancelMark == 0) {
          switch (this.animation) {
          case 0: 
          case 1: 
            {
              short next;
              for (int j = GameCanvas.activeHead; j >= 0; j = next) {
                next = GameCanvas.entityTypes[j];
                Actor target = GameCanvas.actorList[j];
                if (isFighterKind(target.kind)) {
                  if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                    target.getBox(0, tmpBox);
                    if (this.attackBoxOverlaps(tmpBox)) {
                      if (!target.hasFlag(16)) {
                        target.addFlags(64);
                      }
                      this.computeHitPoint(tmpBox2, tmpBox);
                      create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                      target.onHit(this, tmpBox2, tmpBox);
                      if (target.hasFlag(16)) {
                        target.state = 33;
                        target.setFlagsOnly(flagsForState[target.state]);
                        target.setAnimation(32, false);
                      }
                      if (this.animation == 0) {
                        rearmOwner(this);
                        GameCanvas.releaseActor(this.slot);
                      }
                    }
                  }
                } else if ((target.hasFlag(65536)) && (target != this)) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    // A clashing kind 9 marks itself only when it can clash too; the projectile it
                    // touched is always marked.
                    if (this.hasFlag(65536)) {
                      this.cancelMark = -99;
                    }
                    target.cancelMark = -99;
                  }
                } else if (target.kind == 23) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    this.computeHitPoint(tmpBox2, tmpBox);
                    create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                    this.cancelMark = -99;
                    if (target.animation == 0) {
                      target.setAnimation(1, true);
                      target.velY = target.savedVelY;
                    } else if (target.animation == 2) {
                      target.health -= this.getProjectileDamage();
                      if (target.health <= 0) {
                        target.setAnimation(8, true);
                        target.velY = target.savedVelY;
                      } else {
                        target.setAnimation(3, true);
                        target.velY = target.savedVelY;
                      }
                    } else if (target.animation == 5) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else if (target.animation == 9) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else if (target.animation == 3) {
                      target.health -= this.getProjectileDamage();
                      if (target.health <= 0) {
                        target.setAnimation(8, true);
                        target.velY = target.savedVelY;
                      } else {
                        target.setAnimation(3, false);
                      }
                    } else if (target.animation == 6) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    }
                  }
                } else if (target.kind == 24) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    target.setAnimation(7, true);
                    this.cancelMark = -99;
                  }
                }
              }
              break;
            }
          case 2: 
            this.cancelMark = -99;
            break;
          }
          this.posX += this.velX;
          if ((this.posX >= GameCanvas.scrollX << 8) && 
            (this.posX <= GameCanvas.scrollX + 240 << 8)) {
            break;
          }
          rearmOwner(this);
          GameCanvas.releaseActor(this.slot);
          break;
        }
        if (this.cancelMark == -99) {
          rearmOwner(this);
          GameCanvas.releaseActor(this.slot);
        }
      }
      break;
    // Kind 10 state 0 plays animations 0 to 5 in order and is removed when 5 or 6 ends; state 1
    // (animations 7 to 9) switches to 10 at the floor and is removed when 10 or 11 ends; state 2
    // hits on every tick until its animation ends. Hits switch state 0 to 5 and state 1 to 10
    // without restarting them.
    case 10: 
      if (!frozen) {
        switch (this.state) {
        case 0: 
          switch (this.animation) {
          case 0: 
            if (this.animDone) {
              this.setAnimation(1, true);
            }
            break;
          case 1: 
            if (this.animDone) {
              this.setAnimation(2, true);
            }
            break;
          case 2: 
            if (this.animDone) {
              this.setAnimation(3, true);
            }
            break;
          case 3: 
            if (this.animDone) {
              this.setAnimation(4, true);
            }
            break;
          case 4: 
            if (this.animDone) {
              this.setAnimation(5, true);
            }
            break;
          case 5: 
          case 6: 
            if (this.animDone) {
              GameCanvas.releaseActor(this.slot);
              break kindSwitch;
            }
            break;
          }
          if (this.animation != this.impactAnim) {
            short next;
            for (int j = GameCanvas.activeHead; j >= 0; j = next) {
              next = GameCanvas.entityTypes[j];
              Actor target = GameCanvas.actorList[j];
              if (isFighterKind(target.kind)) {
                if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    this.computeHitPoint(tmpBox2, tmpBox);
                    create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                    target.onHit(this, tmpBox2, tmpBox);
                    this.setAnimation(5, false);
                    if (target.hasFlag(16)) {
                      target.state = 33;
                      target.setFlagsOnly(flagsForState[target.state]);
                      target.setAnimation(32, false);
                    } else if (this.animation == 5) {
                      target.addFlags(64);
                      target.onHit(this, tmpBox2, tmpBox);
                    }
                  }
                }
              } else if ((target.hasFlag(65536)) && (target != this) && (target.ownerSlot != this.ownerSlot)) {
                // Clashes skip projectiles of the same owner, and animation 5 no longer clashes.
                if (this.animation != 5) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    target.setAnimation(target.impactAnim, true);
                    this.setAnimation(this.impactAnim, true);
                  }
                }
              } else if (target.kind == 23) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.computeHitPoint(tmpBox2, tmpBox);
                  create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                  if (target.animation == 0) {
                    target.setAnimation(1, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 2) {
                    this.setAnimation(5, false);
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, true);
                      target.velY = target.savedVelY;
                    }
                  } else if (target.animation == 5) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 9) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 3) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, false);
                    }
                  } else if (target.animation == 6) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  }
                  this.setAnimation(5, false);
                }
              } else if (target.kind == 24) {
                target.getBox(0, tmpBox);
                // Targets are caught by this projectile's body box, not its attack box.
                if (this.bodyOverlaps(tmpBox)) {
                  target.setAnimation(7, true);
                  this.setAnimation(5, false);
                }
              }
            }
          }
          break;
        case 1: 
          switch (this.animation) {
          case 10: 
          case 11: 
            if (this.animDone) {
              GameCanvas.releaseActor(this.slot);
              break kindSwitch;
            }
            break;
          }
          if ((this.posY >= 71680) && (this.animation != 10)) {
            this.setAnimation(10, true);
          }
          if (this.animation != this.impactAnim) {
            short next;
            for (int j = GameCanvas.activeHead; j >= 0; j = next) {
              next = GameCanvas.entityTypes[j];
              Actor target = GameCanvas.actorList[j];
              if (isFighterKind(target.kind)) {
                if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    this.computeHitPoint(tmpBox2, tmpBox);
                    create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                    target.onHit(this, tmpBox2, tmpBox);
                    this.setAnimation(10, false);
                    if (target.hasFlag(16)) {
                      target.state = 33;
                      target.setFlagsOnly(flagsForState[target.state]);
                      target.setAnimation(32, false);
                    } else if (this.animation == 10) {
                      target.addFlags(64);
                      target.onHit(this, tmpBox2, tmpBox);
                    }
                  }
                }
              } else if ((target.hasFlag(65536)) && (target != this) && (target.ownerSlot != this.ownerSlot)) {
                if (this.animation != 5) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    target.setAnimation(target.impactAnim, true);
                    this.setAnimation(this.impactAnim, true);
                  }
                }
              } else if (target.kind == 23) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.computeHitPoint(tmpBox2, tmpBox);
                  create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                  if (target.animation == 0) {
                    target.setAnimation(1, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 2) {
                    this.setAnimation(5, false);
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, true);
                      target.velY = target.savedVelY;
                    }
                  } else if (target.animation == 5) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 9) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 3) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, false);
                    }
                  } else if (target.animation == 6) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  }
                  this.setAnimation(10, false);
                }
              } else if (target.kind == 24) {
                target.getBox(0, tmpBox);
                if (this.bodyOverlaps(tmpBox)) {
                  target.setAnimation(7, true);
                  this.setAnimation(10, false);
                }
              }
            }
          }
          break;
        case 2: 
          {
            if (this.animDone) {
              GameCanvas.releaseActor(this.slot);
              break kindSwitch;
            }
            short next;
            for (int j = GameCanvas.activeHead; j >= 0; j = next) {
              next = GameCanvas.entityTypes[j];
              Actor target = GameCanvas.actorList[j];
              if (isFighterKind(target.kind)) {
                if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    if (!target.hasFlag(16)) {
                      target.addFlags(64);
                      target.onHit(this, tmpBox2, tmpBox);
                    }
                    if (target.hasFlag(16)) {
                      target.state = 33;
                      target.setFlagsOnly(flagsForState[target.state]);
                      target.setAnimation(32, false);
                    }
                  }
                }
              } else if ((target.hasFlag(65536)) && (target != this) && (target.ownerSlot != this.ownerSlot)) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  target.setAnimation(target.impactAnim, true);
                }
              } else if (target.kind == 23) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.computeHitPoint(tmpBox2, tmpBox);
                  create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                  if (target.animation == 0) {
                    target.setAnimation(1, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 2) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, true);
                      target.velY = target.savedVelY;
                    }
                  } else if (target.animation == 5) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 9) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 3) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, false);
                    }
                  } else if (target.animation == 6) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  }
                }
              } else if (target.kind == 24) {
                target.getBox(0, tmpBox);
                if (this.bodyOverlaps(tmpBox)) {
                  target.setAnimation(7, true);
                }
              }
            }
            break;
          }
        }
        // Every kind 10 phase moves, is removed past the view's sides and stops at the floor.
        this.posX += this.velX;
        this.posY += this.velY;
        if ((this.posX < GameCanvas.scrollX << 8) || 
          (this.posX > GameCanvas.scrollX + 240 << 8)) {
          GameCanvas.releaseActor(this.slot);
        }
        if (this.posY >= 71680) this.posY = 71680;
      }
      break;
    // Kind 11 starts with 0, travels and hits as 1, ends with 2 and rearms its owner; any other
    // animation, such as those hero 5's grab spawns, is removed when it ends without rearming.
    case 11: 
      if (!frozen) {
        switch (this.animation) {
        case 0: 
          if (this.animDone) this.setAnimation(1, true);
          break;
        case 1: 
          {
            short next;
            for (int j = GameCanvas.activeHead; j >= 0; j = next) {
              next = GameCanvas.entityTypes[j];
              Actor target = GameCanvas.actorList[j];
              if (isFighterKind(target.kind)) {
                if ((target.slot != this.ownerSlot) && (!target.hasFlag(256))) {
                  target.getBox(0, tmpBox);
                  if (this.attackBoxOverlaps(tmpBox)) {
                    this.computeHitPoint(tmpBox2, tmpBox);
                    create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                    target.onHit(this, tmpBox2, tmpBox);
                    this.setAnimation(this.impactAnim, true);
                    if (target.hasFlag(16)) {
                      target.state = 33;
                      target.setFlagsOnly(flagsForState[target.state]);
                      target.setAnimation(32, false);
                    }
                  }
                }
              } else if ((target.hasFlag(65536)) && (target != this)) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.setAnimation(this.impactAnim, true);
                  target.setAnimation(target.impactAnim, true);
                }
              } else if (target.kind == 23) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.computeHitPoint(tmpBox2, tmpBox);
                  create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
                  if (target.animation == 0) {
                    target.setAnimation(1, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 2) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, true);
                      target.velY = target.savedVelY;
                    }
                  } else if (target.animation == 5) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 9) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  } else if (target.animation == 3) {
                    target.health -= this.getProjectileDamage();
                    if (target.health <= 0) {
                      target.setAnimation(8, true);
                      target.velY = target.savedVelY;
                    } else {
                      target.setAnimation(3, false);
                    }
                  } else if (target.animation == 6) {
                    target.setAnimation(8, true);
                    target.velY = target.savedVelY;
                  }
                  this.setAnimation(2, true);
                }
              } else if (target.kind == 24) {
                target.getBox(0, tmpBox);
                if (this.attackBoxOverlaps(tmpBox)) {
                  this.setAnimation(2, true);
                  target.setAnimation(7, true);
                }
              }
            }
            this.getBox(1, tmpBox);
            if (this.flipped) {
              if (tmpBox[2] < GameCanvas.scrollX) {
                rearmOwner(this);
                GameCanvas.releaseActor(this.slot);
              }
              break;
            }
            if (tmpBox[0] > GameCanvas.scrollX + 240) {
              rearmOwner(this);
              GameCanvas.releaseActor(this.slot);
            }
            break;
          }
        case 2: 
          if (this.animDone) {
            rearmOwner(this);
            GameCanvas.releaseActor(this.slot);
          }
          break;
        default: 
          if (this.animDone) GameCanvas.releaseActor(this.slot);
          break;
        }
        this.posX += this.velX;
        this.posY += this.velY;
      }
      break;
    case 23: 
      if (!frozen) {
        updateBarrel();
      }
      break;
    // Bonus targets: animation 7 is the catch, whose end lowers targetsLeft and counts bonusCaught
    // for the type kept in idleWait.
    case 24: 
      if (!frozen) {
        if (this.animation == 7) {
          if (this.animDone) {
            GameCanvas.targetsLeft -= 1;
            GameCanvas.releaseActor(this.slot);
            bonusCaught[this.idleWait]++;
          }
          break;
        }
        // Animations 1 to 6 loop as 1, 2, ..., 6, 1; animation 0 holds until caught.
        if ((this.animation != 0) && 
          (this.animation != 7) && (this.animDone)) {
          if (this.animation == 6) {
            this.setAnimation(1, true);
          } else {
            this.setAnimation(this.animation + 1, true);
          }
        }
        this.getBox(0, tmpBox);
        // Only player1's attack box catches, and not while player1 has bit 4096 or is hero 4 in
        // state 61.
        if ((player1.attackBoxOverlaps(tmpBox)) && (!player1.hasFlag(4096))) {
          if ((player1.kind != 4) || (player1.state != 61)) {
            this.setAnimation(7, true);
          }
        } else if (this.flipped) {
          // Uncaught targets leave the stage: flipped ones below x -20 pixels, others past bgWidth
          // - 20, each lowering targetsLeft.
          if (this.posX < -5120) {
            GameCanvas.targetsLeft -= 1;
            GameCanvas.releaseActor(this.slot);
          }
        } else if (this.posX > GameCanvas.bgWidth - 20 << 8) {
          GameCanvas.targetsLeft -= 1;
          GameCanvas.releaseActor(this.slot);
        }
        
        // Targets fall under accelY and are held at the floor.
        this.posX += this.velX;
        this.posY += this.velY;
        if (this.posY >= 71680) this.posY = 71680;
        this.velY += this.accelY;
        this.velX += this.accelX;
      }
      break;
    // Prompt actor: after animation 17 has finished once, the next tick player1 is idle it shows
    // 18 when GameCanvas.lessonsDone, or else the animation in column 2 of enemyTable for the
    // current lesson and hero.
    case 25: 
      switch (this.animation) {
      case 17: 
        if ((nextPromptPending) && (player1.state == 0)) {
          nextPromptPending = false;
          if (GameCanvas.lessonsDone) {
            this.setAnimation(18, true);
          } else {
            this.setAnimation(GameCanvas.enemyTable[
              GameCanvas.lessonStep + GameCanvas.player1Hero * GameCanvas.enemyCount][2], true);
          }
        }
        if (this.animDone) {
          nextPromptPending = true;
        }
        break;
      }
      break;
    // Animations 0 to 5 each lead into 6, whose end removes the actor and sets game state 10, the
    // only state in which fighters act.
    case 26: 
      switch (this.animation) {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
        if (this.animDone) {
          this.setAnimation(6, true);
        }
        break;
      case 6: 
        if (this.animDone) {
          GameCanvas.releaseActor(this.slot);
          GameCanvas.setState(10);
        }
        break;
      }
      break;
    // Effects are removed when their animation ends; the end of 8 also lifts the super freeze.
    case 27: 
      switch (this.animation)
      {
      case 8: 
        if (this.animDone) {
          GameCanvas.releaseActor(this.slot);
          frozen = false;
        }
        break;
      default: 
        if (this.animDone) GameCanvas.releaseActor(this.slot);
        break;
      }
      break;
    case 32: 
      updateIntro();
      break;
    case 34: 
      updateFace();
      break;
    case 45: 
      updateSpawner();
      break;
    }
    // Screen fills: hit fills once after a landed hit, animation fills whenever age matches a
    // table entry.
    if (isFighterKind(this.kind)) {
      if (hitFillPending) {
        applyScreenFill(hitFillTable);
        hitFillPending = false;
      }
      applyScreenFill(animFillTable);
    }
  }
  
  /**
   * Per-kind setup once kind, animation and position are known: renderer, layer, projectile bits
   * (196608 = 131072 | 65536 for projectiles that can clash, 131072 alone for those that cannot),
   * impact animations and phases, and the round data for the spawner. drawMode becomes 2 and
   * stateFlags 0 first, and fighters reset their combo and air-attack state.
   */
  public void initState()
  {
    if (this.kind != -1) {
      // Only kinds below actorSlotLimit get a renderer from imageSets.
      if (this.kind < GameCanvas.actorSlotLimit) {
        this.sprite.renderer = GameCanvas.imageSets[this.kind]; }
      this.drawMode = 2;
      this.stateFlags = 0;
      switch (this.kind) {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
        this.drawLayer = 12;
        this.stateFlags = 0;
        this.seqIndex = 0;
        this.comboOpen = false;
        this.canAirAttack = true;
        return;
      // Projectile kind and start animation decide impactAnim, the phase in state and whether the
      // projectile can clash.
      case 6: 
      case 7: 
      case 8: 
      case 9: 
      case 10: 
      case 11: 
        this.drawLayer = 15;
        switch (this.kind) {
        case 6: 
          switch (this.animation) {
          case 0: 
            this.impactAnim = 2;
            setFlagsOnly(196608);
            break;
          case 3: 
            this.impactAnim = 5;
            setFlagsOnly(196608);
            break;
          case 6: 
          case 7: 
            setFlagsOnly(131072);
            break;
          }
          break;
        case 7: 
          setFlagsOnly(131072);
          break;
        case 8: 
          switch (this.animation) {
          case 0: 
          case 1: 
            setFlagsOnly(196608);
            this.impactAnim = 2;
            this.state = 0;
            break;
          case 3: 
          case 4: 
            setFlagsOnly(131072);
            this.state = 1;
            break;
          }
          break;
        case 9: 
          if (this.animation == 0) {
            setFlagsOnly(196608);
          } else {
            setFlagsOnly(131072);
          }
          this.impactAnim = 2;
          break;
        case 10: 
          setFlagsOnly(196608);
          switch (this.animation) {
          case 0: 
            this.impactAnim = 6;
            this.state = 0;
            break;
          case 7: 
          case 8: 
          case 9: 
            this.impactAnim = 11;
            this.state = 1;
            break;
          case 12: 
            setFlagsOnly(131072);
            this.state = 2;
            break;
          }
          break;
        case 11: 
          switch (this.animation) {
          case 0: 
            this.impactAnim = 2;
            setFlagsOnly(196608);
            break;
          case 3: 
            this.drawLayer = 11;
            break;
          case 4: 
            this.drawLayer = 11;
            break;
          }
          break;
        }
        this.cancelMark = 0;
        return;
      case 23: 
        this.countsForGoal = true;
        return;
      case 24: 
        return;
      case 25: 
        this.drawLayer = 11;
        nextPromptPending = false;
        return;
      case 26: 
        this.flags |= 0x10;
        return;
      case 27: 
        this.drawLayer = 15;
        switch (this.animation) {
        case 8: 
          frozen = true;
          break;
        case 11: 
          this.drawLayer = 11;
          break;
        }
        return;
      case 32: 
        introReady = false;
        this.drawLayer = 15;
        this.posX = (120 + GameCanvas.scrollX << 8);
        this.posY = 81920;
        introPage = 0;
        introSliding = false;
        return;
      case 34: 
        startIdle();
        return;
      case 45: 
        this.drawLayer = 15;
        switch (this.animation) {
        case 0: 
          // Barrel round from five rows at stageIndex * 5 (stage 2 reads rows 10 to 14);
          // laneSpacing splits the stage into laneCount + 1 gaps, so bgWidth 480 with 4 lanes puts
          // lanes at 96, 192, 288 and 384.
          laneCount = barrelRoundData[(stageIndex * 5)][0];
          // laneDelay keeps five entries; the stage row overwrites as many of them as it holds.
          System.arraycopy(
            barrelRoundData[(stageIndex * 5 + 1)], 
            0, laneDelay, 0, 
            barrelRoundData[(stageIndex * 5 + 1)].length);
          laneDelayRange = barrelRoundData[(stageIndex * 5 + 2)];
          System.arraycopy(
            barrelRoundData[(stageIndex * 5 + 3)], 
            0, barrelStock, 0, 4);
          barrelGoals = barrelRoundData[(stageIndex * 5 + 4)];
          laneBusy = new boolean[laneCount];
          laneTimer = new short[laneCount];
          laneSpacing = GameCanvas.bgWidth / (laneCount + 1);
          barrelsBroken = new short[4];
          // targetsLeft and barrelsLeft start at the total stock, e.g. stock {5, 5, 5, 5} gives
          // 20.
          GameCanvas.targetsLeft = 0;
          for (int i = 0; i < barrelStock.length; i++) {
            GameCanvas.targetsLeft += barrelStock[i];
          }
          barrelsLeft = GameCanvas.targetsLeft;
          return;
        case 1: 
          // Bonus round from three rows at stageIndex * 3: counts for the two target types, goals,
          // and the range for the first random spawn wait.
          System.arraycopy(
            bonusRoundData[(stageIndex * 3)], 0, 
            bonusCounts, 0, 2);
          GameCanvas.targetsLeft = 0;
          for (int i = 0; i < bonusCounts.length; i++) {
            GameCanvas.targetsLeft += bonusCounts[i];
          }
          bonusLeft = GameCanvas.targetsLeft;
          short[] range = bonusRoundData[(stageIndex * 3 + 2)];
          bonusWait = GameData.randomBetween(range[0], range[1]);
          bonusTick = 0;
          bonusCaught = new short[2];
          bonusGoals = bonusRoundData[(stageIndex * 3 + 1)];
          break;
        }
        break;
      }
    }
  }
  
  /**
   * Returns a face to idle with a fresh wait from GameData.randomBetween(50, 100) ticks before its
   * next idle animation.
   */
  private void startIdle() {
    this.state = 0;
    this.idleWait = GameData.randomBetween(50, 100);
    this.drawLayer = 12;
  }
  
  /**
   * Face animations come in groups of four: base, idle extra (+1), hurt (+2) and super (+3). State
   * 0 waits idleWait ticks of age and then plays +1; states 1 to 3 return to the base when done.
   */
  private void updateFace() {
    // With input locked every face is forced back to idle and age is held at 0, so no idle extra
    // can start.
    if (GameCanvas.inputLocked) {
      if (this.state != 0) {
        alignAnim();
        setAnimation(this.animation, true);
        startIdle();
        this.state = 0;
      }
      this.age = 0;
    }
    switch (this.state) {
    case 0: 
      if (this.age >= this.idleWait) {
        alignAnim();
        setAnimation(this.animation + 1, true);
        this.state = 1;
        return;
      }
      break;
    case 1: 
      if (this.animDone) {
        alignAnim();
        setAnimation(this.animation, true);
        startIdle();
        this.state = 0;
        return;
      }
      break;
    case 2: 
      if (this.animDone) {
        alignAnim();
        setAnimation(this.animation, true);
        startIdle();
        this.state = 0;
        return;
      }
      break;
    case 3: 
      if (this.animDone) {
        alignAnim();
        setAnimation(this.animation, true);
        startIdle();
        this.state = 0;
      }
      break;
    }
  }
  
  /**
   * Called from onHit for the hurt side's face; reset false leaves a hurt animation that is
   * already running undisturbed.
   */
  private void playFaceHurt()
  {
    alignAnim();
    setAnimation(this.animation + 2, false);
    this.state = 2;
  }
  
  private void playFaceSuper() {
    alignAnim();
    setAnimation(this.animation + 3, false);
    this.state = 3;
  }
  
  /**
   * Rounds the animation down to its group's base, e.g. 6 becomes 4.
   */
  private void alignAnim() {
    this.animation = (this.animation / 4 << 2);
  }
  
  /**
   * Intro pages: animation 0 plays, then animation 1 slides the page image in and waits for key
   * 512 or 1048576; four pages end the intro, set introReady and remove the actor.
   */
  private void updateIntro() {
    switch (this.animation) {
    case 0: 
      if (this.animDone) {
        setAnimation(1, true);
        introSliding = true;
        if (introPage % 2 == 0) {
          introX = 0 - GameCanvas.backgroundImage.getWidth();
          return;
        }
        introX = 240;
        return;
      }
      break;
    case 1: 
      if (introSliding) {
        if (introPage % 2 == 0) {
          // Pages slide 40 pixels per tick: even pages from the left until x 0, odd ones from the
          // right until the image's right edge meets x 240; a 240-pixel background starts at -240
          // and stops after 6 ticks.
          if ((introX += 40) >= 0) {
            introX = 0;
            introSliding = false;
          }
        } else if ((introX -= 40) <= 240 - GameCanvas.frameImage.getWidth()) {
          introX = 240 - GameCanvas.frameImage.getWidth();
          introSliding = false;
        }
      }
      // The key is accepted while the page is still sliding too.
      if ((!GameCanvas.isKeyPressed(1048576)) && (!GameCanvas.isKeyPressed(512))) {
        break;
      }
      // A new page restarts animation 0; introPage reaching 4 ends the intro.
      if (++introPage < 4) {
        setAnimation(0, true);
        return;
      }
      introReady = true;
      GameCanvas.releaseActor(this.slot);
      break;
    }
  }
  
  /**
   * Barrel behaviour by animation. Spawns start at 0, 2, 5 or 9 from barrelAnims: 0 breaks on any
   * player1 hit, 2 has health and flashes through 3 until it breaks, 5 and 9 break when hit; on
   * landing 5 lights a fuse (6) and 9 goes straight to 7, which knocks player1 down while
   * overlapping. Break animations 1, 4 and 8 count toward the goals, 7 does not.
   */
  private void updateBarrel()
  {
    switch (this.animation) {
    case 0: 
    case 2: 
    case 5: 
    case 9: 
      getBox(0, tmpBox);
      // player1's attack box against the barrel's body; damage comes from player1's current frame
      // in frameDamage.
      if (player1.attackBoxOverlaps(tmpBox)) {
        if (this.animation == 0) {
          setAnimation(1, true);
          this.velY = this.savedVelY;
        } else if (this.animation == 2) {
          this.health -= player1.getMeleeDamage();
          if (this.health <= 0) {
            setAnimation(8, true);
            this.velY = this.savedVelY;
          } else {
            setAnimation(3, true);
            this.velY = this.savedVelY;
          }
        } else if (this.animation == 5) {
          setAnimation(8, true);
          this.velY = this.savedVelY;
        } else if (this.animation == 9) {
          setAnimation(8, true);
          this.velY = this.savedVelY;
        }
        // A combo attack (state 28) that hits a barrel marks bit 1024, so the combo can continue
        // as after a fighter hit.
        if (player1.state == 28) {
          player1.addFlags(1024);
        }
        break;
      }
      // Unhit barrels stop at the floor; fuse barrels start their countdown from age 0.
      if (this.posY >= 71680) {
        this.posY = 71680;
        if (this.animation == 5) {
          setAnimation(6, true);
          this.age = 0;
          break;
        }
        if (this.animation == 9) {
          setAnimation(7, true);
        }
      }
      break;
    case 1: 
    case 4: 
    case 8: 
      // When a break finishes, its lane is freed for the next barrel; only barrels still counting
      // for the goal add to barrelsBroken for their type.
      if (this.animDone) {
        if (this.countsForGoal) {
          barrelsBroken[this.idleWait]++;
        }
        laneBusy[this.ownerSlot] = false;
        GameCanvas.releaseActor(this.slot);
        GameCanvas.targetsLeft -= 1;
      }
      break;
    case 3: 
      getBox(0, tmpBox);
      if (player1.attackBoxOverlaps(tmpBox)) {
        this.health -= player1.getMeleeDamage();
        if (this.health <= 0) {
          setAnimation(8, true);
          this.velY = this.savedVelY;
        } else {
          setAnimation(3, false);
        }
        if (player1.state == 28) {
          player1.addFlags(1024);
        }
      }
      if (this.animDone) {
        setAnimation(2, false);
      }
      break;
    case 6: 
      getBox(0, tmpBox);
      if (player1.attackBoxOverlaps(tmpBox)) {
        setAnimation(8, true);
        this.velY = this.savedVelY;
        break;
      }
      // Explodes when the shown countdown reaches 0: fuseTime 40 triggers at age 29, since (40 -
      // 29) / 12 is 0.
      if ((fuseTime - this.age) / 12 <= 0) {
        setAnimation(7, true);
      }
      break;
    case 7: 
      // The explosion's attack box turns player1 toward the barrel and, unless player1 has bit
      // 256, knocks it down (state 18, animation 17).
      player1.getBox(0, tmpBox);
      if (attackBoxOverlaps(tmpBox)) {
        if (this.posX > player1.posX) {
          player1.flipped = false;
        } else {
          player1.flipped = true;
        }
        if (!player1.hasFlag(256)) {
          player1.state = 18;
          player1.setFlagsOnly(flagsForState[player1.state]);
          player1.setAnimation(17, true);
        }
      }
      if (this.animDone) {
        laneBusy[this.ownerSlot] = false;
        GameCanvas.releaseActor(this.slot);
        GameCanvas.targetsLeft -= 1;
      }
      break;
    }
    // Motion runs after every reaction; savedVelY records the speed after acceleration so the next
    // hit can restore it.
    this.posY += this.velY;
    this.posX += this.velX;
    this.velY += this.accelY;
    this.velX += this.accelX;
    this.savedVelY = this.velY;
    if (this.posY >= 71680) { this.posY = 71680;
    }
  }
  
  /**
   * Ends the barrel round: locks input and sets roundResult 3 when every type reached its goal in
   * barrelsBroken, else 4.
   */
  static void finishBarrelRound() {
    GameCanvas.inputLocked = true;
    boolean won = true;
    for (int i = 0; i < 4; i++) {
      if (barrelsBroken[i] < barrelGoals[i]) {
        won = false;
        break;
      }
    }
    if (won) {
      GameCanvas.roundResult = 3;
      return;
    }
    GameCanvas.roundResult = 4;
  }
  
  /**
   * Early win check: sets roundResult 3 and locks input as soon as all four goals are met,
   * otherwise changes nothing.
   */
  static void checkBarrelRoundWin() {
    boolean won = true;
    for (int i = 0; i < 4; i++) {
      if (barrelsBroken[i] < barrelGoals[i]) {
        won = false;
        break;
      }
    }
    if (won) {
      GameCanvas.roundResult = 3;
      GameCanvas.inputLocked = true;
    }
  }
  
  /**
   * Ends the bonus round: locks input and sets roundResult 3 when both target types reached their
   * goals, else 4.
   */
  static void finishBonusRound() {
    GameCanvas.inputLocked = true;
    boolean won = true;
    for (int i = 0; i < 2; i++) {
      if (bonusCaught[i] < bonusGoals[i]) {
        won = false;
        break;
      }
    }
    if (won) {
      GameCanvas.roundResult = 3;
      return;
    }
    GameCanvas.roundResult = 4;
  }
  
  /**
   * Early win check for the bonus round; changes nothing until both goals are met.
   */
  static void checkBonusRoundWin() {
    boolean won = true;
    for (int i = 0; i < 2; i++) {
      if (bonusCaught[i] < bonusGoals[i]) {
        won = false;
        break;
      }
    }
    if (won) {
      GameCanvas.roundResult = 3;
      GameCanvas.inputLocked = true;
    }
  }
  
  /**
   * Per-round reset of the shared values: health 0 to 3 from resourceNames[1], stock and gauge to
   * 0, timer to timeLimit, guard meters full, fill colour unset, both projectile slots ready,
   * freeze off, input unlocked and roundResult -1. initMatch must have created stats first.
   */
  static void initRound()
  {
    hpBase = Integer.parseInt(GameCanvas.resourceNames[1]);
    stats[0] = ((short)hpBase);
    stats[1] = ((short)hpBase);
    stats[2] = ((short)hpBase);
    stats[3] = ((short)hpBase);
    stats[4] = 0;
    stats[5] = 0;
    stats[6] = 0;
    stats[7] = 0;
    stats[8] = ((short)timeLimit);
    stats[9] = 10;
    stats[11] = ((short)GameCanvas.scrollX);
    stats[12] = ((short)GameCanvas.scrollY);
    stats[13] = ((short)maxGuard);
    stats[14] = ((short)maxGuard);
    stats[19] = -1;
    stats[20] = -1;
    stats[21] = -1;
    GameCanvas.roundTimer = timeLimit;
    GameCanvas.needsFill = false;
    hitFillPending = false;
    projectileReady = new boolean[2];
    frozen = false;
    projectileReady[0] = true;
    projectileReady[1] = true;
    GameCanvas.resetCombo();
    GameCanvas.menuEnabled = new boolean[2];
    GameCanvas.inputLocked = false;
    GameCanvas.poseDone = new boolean[2];
    GameCanvas.roundResult = -1;
    resultSignPending = true;
  }
  
  /**
   * Per-match setup: per-side modifiers, a fresh 25-entry stats array with rounds won at 0, and
   * GameCanvas combo and score resets; the modifiers stay zero in mode flags 1 and 16.
   */
  static void initMatch()
  {
    fighterModifiers = new short[2][4];
    if ((!GameCanvas.hasModeFlag(16)) && (!GameCanvas.hasModeFlag(1)))
    {
      fighterModifiers[0][0] = (short)GameCanvas.loader.getAttackBonus(GameCanvas.heroIndex);
      fighterModifiers[0][1] = (short)GameCanvas.loader.getDefenseBonus(GameCanvas.heroIndex);
      fighterModifiers[0][2] = (short)GameCanvas.loader.getRegenInterval(GameCanvas.heroIndex);
      fighterModifiers[0][3] = (short)GameCanvas.loader.getRegenAmount(GameCanvas.heroIndex);
      fighterModifiers[1][0] = rankBonus[GameCanvas.difficulty][0];
      fighterModifiers[1][1] = rankBonus[GameCanvas.difficulty][1];
      fighterModifiers[1][2] = rankBonus[GameCanvas.difficulty][2];
      fighterModifiers[1][3] = rankBonus[GameCanvas.difficulty][3];
    }
    stats = new short[25];
    GameCanvas.mirrored = false;
    stats[10] = 0;
    stats[15] = 0;
    stats[16] = 0;
    GameCanvas.maxCombo = 0;
    GameCanvas.resetScores();
  }
  
  /**
   * Copies live GameCanvas values into stats; the fill colour goes into entries 19 to 21 only
   * while needsFill is set, else they hold -1.
   */
  static void updateStats()
  {
    stats[11] = ((short)GameCanvas.scrollX);
    stats[12] = ((short)GameCanvas.scrollY);
    stats[8] = ((short)GameCanvas.roundTimer);
    stats[9] = ((short)GameCanvas.currentState);
    stats[23] = ((short)GameCanvas.curtain);
    if (frozen) stats[24] = 1; else
      stats[24] = 0;
    if (GameCanvas.needsFill) {
      stats[19] = ((short)GameCanvas.fillRed);
      stats[20] = ((short)GameCanvas.fillGreen);
      stats[21] = ((short)GameCanvas.fillBlue);
      return;
    }
    stats[19] = -1;
    stats[20] = -1;
    stats[21] = -1;
  }
  
  /**
   * Reads all tuning values and tables from GameCanvas.resourceNames by fixed index; counts read
   * first decide how many rows follow, so every index depends on the resource layout. It has to
   * run before initMatch, which reads rankBonus.
   */
  static void loadGameTables()
  {
    heroCount = Integer.parseInt(GameCanvas.resourceNames[0]);
    hpBase = Integer.parseInt(GameCanvas.resourceNames[1]);
    maxStock = Integer.parseInt(GameCanvas.resourceNames[8]);
    maxGuard = Integer.parseInt(GameCanvas.resourceNames[9]);
    Integer.parseInt(GameCanvas.resourceNames[10]);
    regenRates = GameData.parseShorts(GameCanvas.resourceNames[11]);
    guardRegen = GameData.parseShorts(GameCanvas.resourceNames[12]);
    gaugePerStock = Integer.parseInt(GameCanvas.resourceNames[13]);
    // timeLimit is held in ticks at 12 per unit of the resource value.
    timeLimit = Integer.parseInt(GameCanvas.resourceNames[14]) * 12;
    gainOnHurt = Integer.parseInt(GameCanvas.resourceNames[15]);
    gainOnAttack = Integer.parseInt(GameCanvas.resourceNames[16]);
    gainOnHit = Integer.parseInt(GameCanvas.resourceNames[17]);
    hitFillTable = new short[heroCount][][];
    animFillTable = new short[heroCount][][];
    // Fill tables: per-hero row counts come from entries 73 and 79, and each hero's rows follow
    // the previous hero's from 85 for hit fills and 130 for animation fills; heroes with 3 and 4
    // rows read hit-fill rows 85 to 87 and 88 to 91.
    short[][] onCounts = GameData.loadShorts2D(73, heroCount);
    short[][] offCounts = GameData.loadShorts2D(79, heroCount);
    int off = 85;
    for (int i = 0; i < heroCount; i++) {
      hitFillTable[i] = GameData.loadShorts2D(off, onCounts[i][0]);
      off += onCounts[i][0];
    }
    int offB = 130;
    for (int i = 0; i < heroCount; i++) {
      animFillTable[i] = GameData.loadShorts2D(offB, offCounts[i][0]);
      offB += offCounts[i][0];
    }
    frameSeq = GameData.loadShorts2D(61, heroCount);
    pushDistance = Integer.parseInt(GameCanvas.resourceNames[18]);
    comboWindow = Integer.parseInt(GameCanvas.resourceNames[19]);
    launchAnims = GameData.loadShorts2D(67, heroCount);
    itemCount = Integer.parseInt(GameCanvas.resourceNames[187]);
    itemStats = GameData.loadShorts2D(188, itemCount);
    challengeCount = Integer.parseInt(GameCanvas.resourceNames[257]);
    challengeTable = GameData.loadShorts2D(258, challengeCount);
    hitEffectTable = GameData.loadShorts2D(163, heroCount);
    frameDamage = GameData.loadShorts2D(169, heroCount << 1);
    int count = Integer.parseInt(GameCanvas.resourceNames[32]);
    GameCanvas.routeTimings = GameData.loadShorts2D(33, count);
    GameCanvas.routeColors = GameData.loadShorts2D(47, count);
    GameData.loadShorts2D(20, heroCount << 1);
    aiWaitRange = GameData.parseShorts(GameCanvas.resourceNames[466]);
    threatRange = Integer.parseInt(GameCanvas.resourceNames[467]);
    aiDistanceBands = GameData.loadShorts2D(471, heroCount << 1);
    guardChance = new short[3];
    for (int i = 0; i < 3; i++) {
      guardChance[i] = ((short)Integer.parseInt(GameCanvas.resourceNames[(i + 468)]));
    }
    
    // aiOptions follow the distance bands: for each hero six blocks, each a count entry followed
    // by count * 3 rows; a count of 4 reads 12 rows and moves pos on by 13.
    int pos = 471 + (heroCount << 1);
    aiOptions = new short[heroCount][6][][];
    for (int n = 0; n < heroCount; n++) {
      for (int j = 0; j < 6; j++) {
        int rows = Integer.parseInt(GameCanvas.resourceNames[pos]) * 3;
        aiOptions[n][j] = GameData.loadShorts2D(pos + 1, rows);
        pos += rows + 1;
      }
    }
    GameCanvas.loadMap();
    int len = Integer.parseInt(GameCanvas.resourceNames[382]);
    barrelHealth = Integer.parseInt(GameCanvas.resourceNames[383]);
    fuseTime = Integer.parseInt(GameCanvas.resourceNames[384]);
    barrelRoundData = GameData.loadShorts2D(385, len * 5);
    bonusRoundData = GameData.loadShorts2D(436, Integer.parseInt(GameCanvas.resourceNames[435]) * 3);
    delayTableA = GameData.loadShorts2D(2188, 
      Integer.parseInt(GameCanvas.resourceNames[2187]));
    delayTableB = GameData.loadShorts2D(2191, 
      Integer.parseInt(GameCanvas.resourceNames[2190]));
    delayTableC = GameData.loadShorts2D(2194, 
      Integer.parseInt(GameCanvas.resourceNames[2193]));
    delayTableD = GameData.loadShorts2D(2197, 
      Integer.parseInt(GameCanvas.resourceNames[2196]));
    delayTableE = GameData.loadShorts2D(2200, 
      Integer.parseInt(GameCanvas.resourceNames[2199]));
    delayTableF = GameData.loadShorts2D(2203, 
      Integer.parseInt(GameCanvas.resourceNames[2202]));
    frameEffectTable = GameData.loadShorts2D(181, heroCount);
    rankBonus = GameData.loadShorts2D(2, heroCount);
  }
  
  /**
   * Spawns the first effect from frameEffectTable[kind] whose animation and age match, reading
   * triples of animation, age and effect animation; a hero with no table does nothing.
   */
  private void checkSpecialFrame() {
    short[] table = frameEffectTable[this.kind];
    if (table == null) {
      return;
    }
    for (int i = 0; i < table.length / 3; i++) {
      if ((table[i * 3] == this.animation) && (this.age == table[i * 3 + 1])) {
        create(27, table[i * 3 + 2], this.posX, this.posY, this.flipped);
        return;
      }
    }
  }
  
  /**
   * Builds an image with every non-transparent pixel given the same alpha, percent * 255 / 100 (50
   * gives 127), while pixels whose alpha byte is 0 are copied unchanged.
   */
  static Image createTranslucentImage(int[] argb, int width, int height, int percent) {
    int length = argb.length;
    int[] out = new int[length];
    int alpha = percent * 255 / 100;
    for (int i = 0; i < length; i++) {
      if (argb[i] >> 24 == 0) {
        out[i] = argb[i];
      } else {
        out[i] = (alpha << 24) | (argb[i] & 0xFFFFFF);
      }
    }
    return Image.createRGBImage(out, width, height, true);
  }
  
  /**
   * Damage of this fighter's current frame from frameDamage row kind * 2, read as (frame, damage)
   * pairs: row {12, 8, 13, 10} gives 10 on frame 13; no match or locked input gives 0.
   */
  private int getMeleeDamage()
  {
    if (GameCanvas.inputLocked) return 0;
    int k = this.kind;
    for (int j = 0; j < frameDamage[(k << 1)].length; j += 2) {
      if (this.frame == frameDamage[(k << 1)][j]) {
        return frameDamage[(k << 1)][(j + 1)];
      }
    }
    return 0;
  }
  
  /**
   * Same lookup for a projectile, in row kind * 2 + 1 of the owning fighter's kind, matched
   * against the projectile's own frame.
   */
  private int getProjectileDamage() {
    if (GameCanvas.inputLocked) return 0;
    int k = GameCanvas.actorList[this.ownerSlot].kind;
    for (int j = 0; j < frameDamage[((k << 1) + 1)].length; j += 2) {
      if (this.frame == frameDamage[((k << 1) + 1)][j]) {
        return frameDamage[((k << 1) + 1)][(j + 1)];
      }
    }
    return 0;
  }
  
  /**
   * Hit sparks at hitPoint, which must be computed first: a triple in hitEffectTable[kind]
   * matching animation and age spawns its effect plus effect 4, anything else the default effect
   * 3.
   */
  private void spawnHitEffect() {
    int k = this.kind;
    for (int i = 0; i < hitEffectTable[k].length / 3; i++) {
      short anim = hitEffectTable[k][i * 3];
      short when = hitEffectTable[k][i * 3 + 1];
      short effect = hitEffectTable[k][i * 3 + 2];
      if ((this.animation == anim) && (this.age == when)) {
        create(27, effect, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
        create(27, 4, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
        return;
      }
    }
    create(27, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
  }
  
  /**
   * Rows of table[kind] begin with an animation and then hold groups of age, red, green, blue; the
   * first group whose age matches sets GameCanvas.needsFill and the colour, so row {30, 2, 255, 0,
   * 0} fills red at age 2 of animation 30.
   */
  private void applyScreenFill(short[][][] table) {
    int k = this.kind;
    for (int i = 0; i < table[k].length; i++) {
      if (table[k][i][0] == this.animation) {
        for (int j = 0; j < (table[k][i].length - 1) / 4; j++) {
          if (this.age == table[k][i][1 + (j << 2)]) {
            GameCanvas.needsFill = true;
            GameCanvas.fillRed = table[k][i][2 + (j << 2)];
            GameCanvas.fillGreen = table[k][i][3 + (j << 2)];
            GameCanvas.fillBlue = table[k][i][4 + (j << 2)];
            return;
          }
        }
      }
    }
  }
  
  static boolean isWinAnimation(Actor actor) {
    if (actor.animation == 26) return true;
    return false;
  }
  
  static boolean isLoseAnimation(Actor actor) {
    if (actor.animation == 27) return true;
    return false;
  }
  
  static void playEndAnimation(Actor actor) {
    actor.setAnimation(33, true);
  }
  
  /**
   * Starts each hero's first free special: state, its flags, animation and gainOnAttack gauge;
   * heroes 0 and 2 fire a projectile and do nothing while their previous one exists.
   */
  private void startAttackA()
  {
    switch (this.kind) {
    case 0: 
      if (canFireProjectile(this)) {
        this.state = 40;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(35, true);
        addGauge(gainOnAttack);
        return;
      }
      break;
    case 1: 
      this.state = 45;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(36, true);
      addGauge(gainOnAttack);
      return;
    case 2: 
      if (canFireProjectile(this)) {
        this.state = 50;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(35, true);
        addGauge(gainOnAttack);
        return;
      }
      break;
    case 3: 
      this.state = 55;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(35, true);
      addGauge(gainOnAttack);
      return;
    case 4: 
      this.state = 60;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(36, true);
      addGauge(gainOnAttack);
      return;
    case 5: 
      this.state = 65;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(36, true);
      addGauge(gainOnAttack);
      break;
    }
  }

  /**
   * Second free special; heroes 1, 3 and 5 fire a projectile and need a free slot, the others
   * always start.
   */
  private void startAttackB()
  {
    switch (this.kind) {
    case 0: 
      this.state = 41;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(36, true);
      addGauge(gainOnAttack);
      return;
    case 1: 
      if (canFireProjectile(this)) {
        this.state = 46;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(35, true);
        addGauge(gainOnAttack);
        return;
      }
      break;
    case 2: 
      this.state = 51;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(36, true);
      addGauge(gainOnAttack);
      return;
    case 3: 
      if (canFireProjectile(this)) {
        this.state = 56;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(39, true);
        addGauge(gainOnAttack);
        return;
      }
      break;
    case 4: 
      this.state = 61;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(35, true);
      addGauge(gainOnAttack);
      return;
    case 5: 
      if (canFireProjectile(this)) {
        this.state = 66;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(35, true);
        addGauge(gainOnAttack);
      }
      break;
    }
  }
  
  /**
   * Air attack for each hero, always state 11; heroes 0 and 2 need a free projectile slot. Hero 0
   * keeps its current flags and loses further air attacks at once, the others add bit 8 to state
   * 11's flags and lose that right when the attack ends.
   */
  private void startAirAttack() {
    switch (this.kind) {
    case 0: 
      if (canFireProjectile(this)) {
        this.state = 11;
        setAnimation(41, true);
        this.canAirAttack = false;
        return;
      }
      break;
    case 1: 
      this.state = 11;
      setFlagsOnly(flagsForState[this.state]);
      addFlags(8);
      setAnimation(36, true);
      return;
    case 2: 
      if (canFireProjectile(this)) {
        this.state = 11;
        setFlagsOnly(flagsForState[this.state]);
        addFlags(8);
        setAnimation(37, true);
        return;
      }
      break;
    case 3: 
      this.state = 11;
      setFlagsOnly(flagsForState[this.state]);
      addFlags(8);
      setAnimation(35, true);
      return;
    case 4: 
      this.state = 11;
      setFlagsOnly(flagsForState[this.state]);
      addFlags(8);
      setAnimation(38, true);
      return;
    case 5: 
      this.state = 11;
      setFlagsOnly(flagsForState[this.state]);
      addFlags(8);
      setAnimation(41, true);
      break;
    }
  }

  /**
   * First stock special per hero; the caller has already checked hasStock.
   */
  private void startAttackD()
  {
    switch (this.kind) {
    case 0: 
      this.state = 42;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(43, true);
      useStock();
      return;
    case 1: 
      this.state = 47;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(41, true);
      useStock();
      return;
    case 2: 
      this.state = 52;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(39, true);
      useStock();
      return;
    case 3: 
      this.state = 57;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(40, true);
      useStock();
      return;
    case 4: 
      this.state = 62;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(40, true);
      useStock();
      return;
    case 5: 
      this.state = 67;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(42, true);
      useStock();
      break;
    }
  }

  /**
   * Second stock special; hero 0 needs a free projectile slot and spends nothing without one, and
   * hero 5 clears specialConnected before its grab.
   */
  private void startAttackE()
  {
    switch (this.kind) {
    case 0: 
      if (canFireProjectile(this)) {
        this.state = 44;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(55, true);
        useStock();
        return;
      }
      break;
    case 1: 
      this.state = 48;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(39, true);
      useStock();
      return;
    case 2: 
      this.state = 53;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(47, true);
      useStock();
      return;
    case 3: 
      this.state = 58;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(43, true);
      useStock();
      return;
    case 4: 
      this.state = 64;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(56, true);
      useStock();
      return;
    case 5: 
      specialConnected = false;
      this.state = 68;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(44, true);
      useStock();
      break;
    }
  }

  /**
   * Third stock special per hero.
   */
  private void startAttackF()
  {
    switch (this.kind) {
    case 0: 
      this.state = 43;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(46, true);
      useStock();
      return;
    case 1: 
      this.state = 49;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(46, true);
      useStock();
      return;
    case 2: 
      this.state = 54;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(43, true);
      useStock();
      return;
    case 3: 
      this.state = 59;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(45, true);
      useStock();
      return;
    case 4: 
      this.state = 63;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(44, true);
      useStock();
      return;
    case 5: 
      this.state = 69;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(53, true);
      useStock();
      break;
    }
  }
  
  /**
   * Binds this actor as player1 with drawMode 0; without mode flags 1, 8 and 32 it calls
   * GameCanvas.stepLeftUnit and leaves the state as it is, otherwise it starts idle.
   */
  final void setupPlayer1()
  {
    player1 = this;
    this.drawMode = 0;
    if ((!GameCanvas.hasModeFlag(1)) && (!GameCanvas.hasModeFlag(8)) && 
      (!GameCanvas.hasModeFlag(32))) {
      GameCanvas.stepLeftUnit();
      return;
    }
    this.state = 0;
  }
  
  /**
   * Binds this actor as player2 with drawMode 1, mirroring setupPlayer1 with stepRightUnit, and
   * clears any CPU plan.
   */
  final void setupPlayer2() {
    player2 = this;
    this.drawMode = 1;
    if ((!GameCanvas.hasModeFlag(1)) && (!GameCanvas.hasModeFlag(8)) && 
      (!GameCanvas.hasModeFlag(32))) {
      GameCanvas.stepRightUnit();
    } else {
      this.state = 0;
    }
    aiFlags = 0;
  }

  /**
   * Replaces every stateFlags bit; used with flagsForState on each state change, so bits added
   * during a state last only until the next change.
   */
  private void setFlagsOnly(int appliedFlags)
  {
    this.stateFlags = 0;
    addFlags(appliedFlags);
  }

  private void addFlags(int appliedFlags)
  {
    this.stateFlags |= appliedFlags;
  }
  
  private boolean hasFlag(int appliedFlags) {
    if ((this.stateFlags & appliedFlags) != 0) return true;
    return false;
  }
  
  private void clearFlagBits(int appliedFlags) {
    this.stateFlags &= ~appliedFlags;
  }
  
  /**
   * Fills the gauge by regenRates[1] every regenRates[0] frames, and also by the side's regen
   * amount every regen-interval frames when both modifiers are non-zero; any actor other than
   * player1 uses row 1.
   */
  private void updateRegen() {
    if (GameCanvas.frameTick % regenRates[0] == 0) {
      addGauge(regenRates[1]);
    }
    if (this == player1) {
      if ((fighterModifiers[0][2] != 0) && (fighterModifiers[0][3] != 0) && (GameCanvas.frameTick % fighterModifiers[0][2] == 0)) {
        addGauge(fighterModifiers[0][3]);
        return;
      }
    } else if ((fighterModifiers[1][2] != 0) && (fighterModifiers[1][3] != 0) && (GameCanvas.frameTick % fighterModifiers[1][2] == 0)) {
      addGauge(fighterModifiers[1][3]);
    }
  }
  
  /**
   * Refills the side's guard meter (13 or 14) by guardRegen[1] every guardRegen[0] frames, capped
   * at maxGuard.
   */
  private void regenGuard()
  {
    if (GameCanvas.frameTick % guardRegen[0] == 0) {
      int i;
      if (this == player1) {
        i = 13;
      } else {
        i = 14;
      }
      stats[i] += guardRegen[1];
      if (stats[i] > maxGuard) {
        stats[i] = (short)maxGuard;
      }
    }
  }
  
  /**
   * True with mode flag 2, or when the side's stock count is above 0; false for actors that are
   * neither fighter.
   */
  private boolean hasStock()
  {
    if (GameCanvas.hasModeFlag(2)) return true;
    if (this == player1) {
      if (stats[4] > 0) return true;
    } else if ((this == player2) && 
      (stats[5] > 0)) { return true;
    }
    return false;
  }
  
  /**
   * Spends one stock, never below 0, and sets the side's menuEnabled entry; nothing is spent in
   * mode flags 1 or 128.
   */
  private void useStock()
  {
    if ((GameCanvas.hasModeFlag(1)) || (GameCanvas.hasModeFlag(128))) {
      return;
    }
    if (this == player1) {
      stats[4]--;
      GameCanvas.menuEnabled[0] = true;
      if (stats[4] < 0) {
        stats[4] = 0;
      }
    } else if (this == player2) {
      stats[5]--;
      GameCanvas.menuEnabled[1] = true;
      if (stats[5] < 0) {
        stats[5] = 0;
      }
    }
  }
  
  /**
   * Adds to the side's gauge while it is below gaugePerStock and stock is below maxStock; a full
   * gauge becomes one stock and restarts at 0, dropping any excess. With gaugePerStock 100, gauge
   * 90 plus 15 reaches 105, so stock rises by one and the gauge returns to 0.
   */
  private void addGauge(int amount) {
    if (this == player1) {
      if ((stats[6] < gaugePerStock) && (stats[4] < maxStock)) {
        stats[6] += amount;
      }
      if (stats[6] >= gaugePerStock) {
        if (stats[4] < maxStock) {
          stats[4]++;
          GameCanvas.menuEnabled[0] = true;
        }
        stats[6] = 0;
        return;
      }
    } else {
      if ((stats[7] < gaugePerStock) && (stats[5] < maxStock)) {
        stats[7] += amount;
      }
      if (stats[7] >= gaugePerStock) {
        if (stats[5] < maxStock) {
          stats[5]++;
          GameCanvas.menuEnabled[1] = true;
        }
        stats[7] = 0;
      }
    }
  }
  
  /**
   * Per-tick fighter logic in four parts: round-end and entry handling that may return early, the
   * state machine read from GameCanvas input queries (filled by the player or, for player2, by
   * runCpu), timing side effects such as frameDelay and the air combo, and finally hits, motion,
   * camera, pushing and facing. Each state change also loads stateFlags from flagsForState.
   */
  private void updateFighter()
  {
    Actor opponent;
    if (this == player1) {
      // Bonus or barrel round over (roundResult 3 or 4 with input locked): an idle player1 plays
      // win pose 26 or lose pose 27, held on its last frame by flags 0x10, and the end of the pose
      // marks both poseDone entries.
      if ((GameCanvas.inputLocked) && (GameCanvas.roundResult == 3)) {
        if (this.state == 0) {
          this.state = 26;
          setFlagsOnly(flagsForState[player1.state]);
          setAnimation(26, true);
          this.flags |= 0x10;
        }
        if ((this.animDone) && (this.state == 26)) {
          GameCanvas.poseDone[0] = true;
          GameCanvas.poseDone[1] = true;
          return;
        }
      } else if ((GameCanvas.inputLocked) && (GameCanvas.roundResult == 4)) {
        if (this.state == 0) {
          this.state = 27;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(27, true);
          this.flags |= 0x10;
        }
        if ((this.animDone) && (this.state == 27)) {
          GameCanvas.poseDone[0] = true;
          GameCanvas.poseDone[1] = true;
          return;
        }
      }
      // Duel over in game state 10: roundResult 0 means player1 won and 1 player2 won. The winner
      // in pose 26 marks its poseDone; the loser, once down (state 23) or when both idle, starts
      // the winner's win pose and, in the idle case, its own lose pose 27.
      if ((GameCanvas.inputLocked) && (GameCanvas.currentState == 10)) {
        if (GameCanvas.roundResult == 0) {
          if (this.state == 26) {
            GameCanvas.poseDone[0] = true;
          }
        } else if (GameCanvas.roundResult == 1) {
          if ((this.state == 23) && (this.animDone) && 
            (player2.state == 0) && (!GameCanvas.animating)) {
            GameCanvas.poseDone[0] = true;
            player2.state = 26;
            player2.setFlagsOnly(flagsForState[player2.state]);
            player2.setAnimation(26, true);
            player2.flags |= 0x10;
          } else if ((player2.state == 0) && (this.state == 0)) {
            GameCanvas.poseDone[0] = true;
            player2.state = 26;
            player2.setFlagsOnly(flagsForState[player2.state]);
            player2.setAnimation(26, true);
            player2.flags |= 0x10;
            this.state = 27;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(27, true);
          }
        } else if ((GameCanvas.roundResult == 2) && (this.state == 27) && (this.animDone)) {
          GameCanvas.poseDone[0] = true;
        }
      }
      opponent = player2;
      // State 39 is the entry: hero 0 walks until it reaches leftStartX, then turns and idles,
      // while the other heroes wait for their entry animation to end; only the position moves,
      // with no input or collision.
      if (this.state == 39) {
        switch (this.kind) {
        case 0: 
          if (this.posX < GameCanvas.leftStartX << 8) {
            this.posX = (GameCanvas.leftStartX << 8);
            this.state = 0;
            setFlagsOnly(flagsForState[this.state]);
            this.flipped = (!this.flipped);
            player1.setAnimation(0, true);
            GameCanvas.entryDone[0] = true;
          }
          break;
        case 1: 
        case 2: 
        case 3: 
        case 4: 
        case 5: 
          if ((this.animDone) && (this.animation != 0)) {
            player1.setAnimation(0, true);
            GameCanvas.entryDone[0] = true;
            this.state = 0;
            setFlagsOnly(flagsForState[this.state]);
          }
          break;
        }
        this.posX += this.velX;
        this.posY += this.velY;
        return;
      }
    } else {
      if ((GameCanvas.inputLocked) && (GameCanvas.currentState == 10)) {
        if (GameCanvas.roundResult == 1) {
          if (this.state == 26) {
            GameCanvas.poseDone[1] = true;
          }
        } else if (GameCanvas.roundResult == 0) {
          if ((this.state == 23) && (this.animDone) && 
            (player1.state == 0) && (!GameCanvas.animating)) {
            GameCanvas.poseDone[1] = true;
            player1.state = 26;
            player1.setFlagsOnly(flagsForState[player1.state]);
            player1.setAnimation(26, true);
            player1.flags |= 0x10;
          } else if ((player1.state == 0) && (this.state == 0)) {
            GameCanvas.poseDone[1] = true;
            player1.state = 26;
            player1.setFlagsOnly(flagsForState[player1.state]);
            player1.setAnimation(26, true);
            player1.flags |= 0x10;
            this.state = 27;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(27, true);
          }
        } else if ((GameCanvas.roundResult == 2) && (this.state == 27) && (this.animDone)) {
          GameCanvas.poseDone[1] = true;
        }
      }
      opponent = player1;
      if (this.state == 39) {
        switch (this.kind) {
        case 0: 
          if (this.posX > GameCanvas.rightStartX << 8) {
            this.posX = (GameCanvas.rightStartX << 8);
            this.state = 0;
            setFlagsOnly(flagsForState[this.state]);
            this.flipped = (!this.flipped);
            player2.setAnimation(0, true);
            GameCanvas.entryDone[1] = true;
          }
          break;
        case 1: 
        case 2: 
        case 3: 
        case 4: 
        case 5: 
          if ((this.animDone) && (this.animation != 0)) {
            player2.setAnimation(0, true);
            GameCanvas.entryDone[1] = true;
            this.state = 0;
            setFlagsOnly(flagsForState[this.state]);
          }
          break;
        }
        this.posX += this.velX;
        this.posY += this.velY;
        return;
      }
    }
    
    // Everything below runs only in game state 10.
    if (GameCanvas.currentState != 10) { return;
    }
    updateRegen();
    regenGuard();
    
    // Without mode flag 1, runCpu fills player2's input; it returns at once for player1.
    if (!GameCanvas.hasModeFlag(1)) {
      runCpu();
    }
    // The combo chain stays open for comboWindow ticks after the last connecting hit.
    if (this.comboOpen) {
      this.comboTimer += 1;
      if (this.comboTimer >= comboWindow) {
        this.comboOpen = false;
      }
    }
    // Idle (0), guarding (13) and getting up (36) accept every input, checked in a fixed priority:
    // dash, walk, jump, combo attack, stock burst, specials, then a return to idle.
    switch (this.state) {
    case 0: 
    case 13: 
    case 36: 
      // roundResult 2 puts an idle fighter into the lose pose 27; the input checks below still run
      // this tick.
      if (GameCanvas.roundResult == 2) {
        this.state = 27;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(27, true);
      }
      // Actions 8/1024 and 4/256 reported by isActionActive dash: state 16 (animation 13) toward
      // the facing side, 17 (animation 14) the other way, each with dust effect 10.
      if ((GameCanvas.isActionActive(this, 8)) || (GameCanvas.isActionActive(this, 1024))) {
        if (!this.flipped) {
          this.state = 16;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(13, true);
        } else {
          this.state = 17;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(14, true);
        }
        create(27, 10, this.posX, this.posY, false);
      }
      else if ((GameCanvas.isActionActive(this, 4)) || (GameCanvas.isActionActive(this, 256))) {
        if (!this.flipped) {
          this.state = 17;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(14, true);
        } else {
          this.state = 16;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(13, true);
        }
        create(27, 10, this.posX, this.posY, true);
      }
      else if ((GameCanvas.isActionHeld(this, 4)) || (GameCanvas.isActionTriggered(this, 4)) || (GameCanvas.isActionHeld(this, 256)) || (GameCanvas.isActionTriggered(this, 256))) {
        // Walking: input 4 while facing right, or 8 while facing left, moves away and becomes a
        // guard (state 13, animation 9) whenever shouldGuard sees an attack coming; the other
        // direction walks forward in state 1.
        if (!this.flipped) {
          if (shouldGuard(opponent)) {
            this.state = 13;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(9, false);
          } else {
            this.state = 2;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(2, true);
          }
        } else {
          this.state = 1;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(1, true);
        }
      }
      else if ((GameCanvas.isActionHeld(this, 8)) || (GameCanvas.isActionTriggered(this, 8)) || (GameCanvas.isActionHeld(this, 1024)) || (GameCanvas.isActionTriggered(this, 1024))) {
        if (this.flipped) {
          if (shouldGuard(opponent)) {
            this.state = 13;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(9, false);
          } else {
            this.state = 2;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(2, true);
          }
        } else {
          this.state = 1;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(1, true);
        }
      }
      else if ((GameCanvas.isActionHeld(this, 1)) || (GameCanvas.isActionHeld(this, 64)) || 
        (GameCanvas.isActionTriggered(this, 1)) || (GameCanvas.isActionTriggered(this, 64))) {
        // Jumps: 1/64 goes straight up (state 3), 128 and 32 pick state 4 or 5 by facing; all
        // start with animation 3 and take off when it ends.
        this.state = 3;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(3, true);
      } else if ((GameCanvas.isActionHeld(this, 128)) || (GameCanvas.isActionTriggered(this, 128))) {
        if (this.flipped) {
          this.state = 5;
        } else {
          this.state = 4;
        }
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(3, true);
      } else if ((GameCanvas.isActionHeld(this, 32)) || (GameCanvas.isActionTriggered(this, 32))) {
        if (!this.flipped) {
          this.state = 5;
        } else {
          this.state = 4;
        }
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(3, true);
      } else if ((GameCanvas.isActionHeld(this, 512)) || (GameCanvas.isActionHeld(this, 1048576))) {
        if (!this.comboOpen) {
          setAnimation(28, true);
        } else if (this.returnAnim != 31) {
          setAnimation(this.returnAnim + 1, true);
        }
        this.state = 28;
        setFlagsOnly(flagsForState[this.state]);
      } else if (GameCanvas.isActionHeld(this, 4096)) {
        if (hasStock()) {
          this.state = 25;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(25, true);
          create(27, 7, this.posX, this.posY, this.flipped);
          useStock();
        }
      }
      else if (GameCanvas.isActionHeld(this, 2048)) {
        // 2048 and 8192 start free specials; 16384, 16 and 32768 need a stock.
        startAttackA();
      }
      else if (GameCanvas.isActionHeld(this, 8192)) {
        startAttackB();
      }
      else if (GameCanvas.isActionHeld(this, 16384)) {
        if (hasStock()) {
          startAttackD();
        }
      }
      else if (GameCanvas.isActionHeld(this, 16)) {
        if (hasStock()) {
          startAttackF();
        }
      }
      else if (GameCanvas.isActionHeld(this, 32768)) {
        if (hasStock()) {
          startAttackE();
        }
      }
      else if ((this.state == 13) || (this.state == 36)) {
        // With no input, guarding and getting up return to idle, while plain idle keeps its
        // animation running.
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, false);
      }
      break;
    // Walking repeats the idle checks with jumps and attacks before direction, and falls back to
    // idle when no direction is held; reset false keeps the walk cycle running.
    case 1: 
    case 2: 
      if ((GameCanvas.isActionHeld(this, 1)) || (GameCanvas.isActionHeld(this, 64))) {
        this.state = 3;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(3, true);
      } else if (GameCanvas.isActionHeld(this, 128)) {
        if (this.flipped) {
          this.state = 5;
        } else {
          this.state = 4;
        }
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(3, true);
      } else if (GameCanvas.isActionHeld(this, 32)) {
        if (!this.flipped) {
          this.state = 5;
        } else {
          this.state = 4;
        }
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(3, true);
      } else if ((GameCanvas.isActionHeld(this, 512)) || (GameCanvas.isActionHeld(this, 1048576))) {
        if (!this.comboOpen) {
          setAnimation(28, true);
        } else if (this.returnAnim != 31) {
          setAnimation(this.returnAnim + 1, true);
        }
        this.state = 28;
        setFlagsOnly(flagsForState[this.state]);
      }
      else if (GameCanvas.isActionHeld(this, 4096)) {
        if (hasStock()) {
          this.state = 25;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(25, true);
          create(27, 7, this.posX, this.posY, this.flipped);
          useStock();
        }
      }
      else if (GameCanvas.isActionHeld(this, 2048)) {
        startAttackA();
      }
      else if (GameCanvas.isActionHeld(this, 8192)) {
        startAttackB();
      }
      else if (GameCanvas.isActionHeld(this, 16384)) {
        if (hasStock()) {
          startAttackD();
        }
      }
      else if (GameCanvas.isActionHeld(this, 16)) {
        if (hasStock()) {
          startAttackF();
        }
      }
      else if (GameCanvas.isActionHeld(this, 32768)) {
        if (hasStock()) {
          startAttackE();
        }
      }
      else if ((GameCanvas.isActionHeld(this, 4)) || (GameCanvas.isActionTriggered(this, 4)) || 
        (GameCanvas.isActionHeld(this, 256)) || (GameCanvas.isActionTriggered(this, 256))) {
        if (!this.flipped) {
          if (shouldGuard(opponent)) {
            this.state = 13;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(9, false);
          } else {
            this.state = 2;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(2, false);
          }
        } else {
          this.state = 1;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(1, false);
        }
      }
      else if ((GameCanvas.isActionHeld(this, 8)) || (GameCanvas.isActionTriggered(this, 8)) || 
        (GameCanvas.isActionHeld(this, 1024)) || (GameCanvas.isActionTriggered(this, 1024))) {
        if (this.flipped) {
          if (shouldGuard(opponent)) {
            this.state = 13;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(9, false);
          } else {
            this.state = 2;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(2, false);
          }
        } else {
          this.state = 1;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(1, false);
        }
      }
      else {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
      }
      break;
    // Jump sequence: take-off (3, 4 or 5) leads into air states 6, 7, 8 and 9 with animations 4 to
    // 7 and the airborne bit; state 9 lands at posY 71680 into 10, which returns to idle with
    // landing dust 9.
    case 3: 
    case 4: 
      if (this.animDone) {
        this.state = 6;
        addFlags(64);
        setAnimation(4, true);
        create(27, 10, this.posX, this.posY, this.flipped);
      }
      break;
    case 5: 
      if (this.animDone) {
        this.state = 6;
        addFlags(64);
        setAnimation(4, true);
        // State 5 sends its dust effect facing the other way.
        create(27, 10, this.posX, this.posY, !this.flipped);
      }
      break;
    case 6: 
      if (this.animDone) {
        this.state = 7;
        setAnimation(5, true);
      }
      break;
    case 7: 
      if (this.animDone) {
        this.state = 8;
        setAnimation(6, true);
      }
      break;
    case 8: 
      if (this.animDone) {
        this.state = 9;
        setAnimation(7, true);
      }
      break;
    case 9: 
      if (this.posY == 71680) {
        this.state = 10;
        clearFlagBits(64);
        setAnimation(8, true);
      }
      break;
    case 10: 
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
        create(27, 9, this.posX, this.posY, this.flipped);
      }
      break;
    // Air attack: most heroes chain animations up to a fixed last one and then fall as state 8;
    // hero 0 fires and goes to 12, and heroes 2 and 4 fire on one animation and fall through state
    // 32.
    case 11: 
      switch (this.kind)
      {
      case 0: 
        if (this.animDone) {
          // spawnProjectile places the projectile at the top-left of tmpBox, so the attack box has
          // to be fetched into tmpBox right before.
          getBox(1, tmpBox);
          spawnProjectile(this, 6, 3);
          this.state = 12;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(42, true);
        }
        break;
      case 1: 
        if (this.animDone)
        {
          if (this.animation < 37) {
            setAnimation(this.animation + 1, true);
          } else {
            this.canAirAttack = false;
            this.state = 8;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(6, true);
          }
        }
        break;
      case 2: 
        if (this.animDone) {
          if (this.animation < 38) {
            setAnimation(this.animation + 1, true);
          } else {
            this.canAirAttack = false;
            this.state = 32;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(52, true);
          }
        }
        if (this.animation == 38) {
          addFlags(4096);
          getBox(1, tmpBox);
          // A left edge equal to the right edge marks a frame without an attack box, so only
          // frames with one spawn.
          if (tmpBox[0] != tmpBox[2]) {
            spawnProjectile(this, 8, 1);
          }
        }
        break;
      case 3: 
        if (this.animDone)
        {
          if (this.animation < 37) {
            setAnimation(this.animation + 1, true);
          } else {
            this.canAirAttack = false;
            this.state = 8;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(6, true);
          }
        }
        break;
      case 4: 
        if (this.animDone) {
          if (this.animation < 39) {
            setAnimation(this.animation + 1, true);
          } else {
            this.canAirAttack = false;
            this.state = 32;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(65, true);
          }
        }
        if (this.animation == 39) {
          addFlags(4096);
          getBox(1, tmpBox);
          if (tmpBox[0] != tmpBox[2]) {
            spawnProjectile(this, 10, 9);
          }
        }
        break;
      case 5: 
        if (this.animDone) {
          this.canAirAttack = false;
          this.state = 8;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(6, true);
        }
        break;
      }
      break;
    case 12: 
      if (this.animDone) {
        this.state = 32;
        setAnimation(58, true);
      }
      break;
    // States 14 and 15 fall and land into 10.
    case 14: 
      if (this.animDone) {
        this.state = 15;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(11, true);
      }
      break;
    case 15: 
      if (this.posY == 71680) {
        this.state = 10;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(8, true);
      }
      break;
    // A dash can cancel into the combo attack and returns to idle when its animation ends.
    case 16: 
    case 17: 
      if ((GameCanvas.isActionHeld(this, 512)) || (GameCanvas.isActionHeld(this, 1048576))) {
        if (!this.comboOpen) {
          setAnimation(28, true);
        } else if (this.returnAnim != 31) {
          setAnimation(this.returnAnim + 1, true);
        }
        this.state = 28;
        setFlagsOnly(flagsForState[this.state]);
      }
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
      }
      break;
    // Knockdown chain: 18 (animation 17) to 35 (18) to 37 (20) to 19 (19), which falls to the
    // floor, then 20 (21) with dust 9.
    case 18: 
      if (this.animDone) {
        this.state = 35;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(18, true);
      }
      break;
    case 19: 
      if (this.posY == 71680) {
        this.state = 20;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(21, true);
        create(27, 9, this.posX, this.posY, this.flipped);
      }
      break;
    // After landing, a fighter with no health while input is locked stays down (state 23,
    // animation 22); otherwise it gets up through state 36 and the combo counter resets.
    case 20: 
      if (this.animDone) {
        int player = this == player1 ? 0 : 1;
        if ((GameCanvas.inputLocked) && (stats[player] <= 0)) {
          this.state = 23;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(22, true);
        } else {
          this.state = 36;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(23, true);
          GameCanvas.resetCombo();
        }
      }
      break;
    // Hitstun states return to idle when their animation ends.
    case 21: 
    case 22: 
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
        GameCanvas.resetCombo();
      }
      break;
    // State 24 holds while action 512 is triggered without 1048576 held, and otherwise returns to
    // idle.
    case 24: 
      if ((GameCanvas.isActionTriggered(this, 512)) && 
        (!GameCanvas.isActionHeld(this, 1048576))) {
        break;
      }
      this.state = 0;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(0, true);
      break;
    case 25: 
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
      }
      break;
    // End of a combo hit: if it connected (bit 1024) the chain opens for the next press, except
    // after the last animation 31, and a held direction is honoured at once; otherwise the chain
    // closes and the fighter idles.
    case 28: 
      if (this.animDone) {
        if (hasFlag(1024)) {
          this.comboTimer = 0;
          if (this.animation == 31) {
            this.comboOpen = false;
          } else {
            this.comboOpen = true;
          }
          this.returnAnim = this.animation;
          if ((GameCanvas.isActionHeld(this, 4)) || (GameCanvas.isActionTriggered(this, 4)) || 
            (GameCanvas.isActionHeld(this, 256)) || (GameCanvas.isActionTriggered(this, 256))) {
            if (!this.flipped) {
              if (shouldGuard(opponent)) {
                this.state = 13;
                setFlagsOnly(flagsForState[this.state]);
                setAnimation(9, false);
              } else {
                this.state = 2;
                setFlagsOnly(flagsForState[this.state]);
                setAnimation(2, true);
              }
            } else {
              this.state = 1;
              setFlagsOnly(flagsForState[this.state]);
              setAnimation(1, true);
            }
          }
          else if ((GameCanvas.isActionHeld(this, 8)) || (GameCanvas.isActionTriggered(this, 8)) || 
            (GameCanvas.isActionHeld(this, 1024)) || (GameCanvas.isActionTriggered(this, 1024))) {
            if (this.flipped) {
              if (shouldGuard(opponent)) {
                this.state = 13;
                setFlagsOnly(flagsForState[this.state]);
                setAnimation(9, false);
              } else {
                this.state = 2;
                setFlagsOnly(flagsForState[this.state]);
                setAnimation(2, true);
              }
            } else {
              this.state = 1;
              setFlagsOnly(flagsForState[this.state]);
              setAnimation(1, true);
            }
          }
          else {
            this.state = 0;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(0, true);
          }
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
          this.comboOpen = false;
        }
      }
      break;
    case 31: 
      if (this.posY == 71680) {
        this.state = 10;
        clearFlagBits(64);
        setAnimation(8, true);
      }
      break;
    // State 32 ends the air specials of heroes 0, 2 and 4 in their fall animation (57, 51, 64)
    // under state 31, which lands like state 9.
    case 32: 
      if (this.animDone) {
        switch (this.kind) {
        case 0: 
          this.state = 31;
          setAnimation(57, true);
          break;
        case 2: 
          this.state = 31;
          setAnimation(51, true);
          break;
        case 4: 
          this.state = 31;
          setAnimation(64, true);
          break;
        }
      }
      break;
    case 33: 
    case 34: 
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
      }
      break;
    case 35: 
      if (this.animDone) {
        this.state = 37;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(20, true);
      }
      break;
    case 37: 
      if (this.animDone) {
        this.state = 19;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(19, true);
      }
      break;
    // Specials: multi-part ones step through consecutive animations on animDone, call
    // startSuperFreeze on one animation and spawn projectiles on others; bit 4096 stops
    // body-contact hits while set.
    case 40: 
      switch (this.animation) {
      case 35: 
        if (this.animDone) {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 6, 0);
        }
        break;
      }
      break;
    case 41: 
      if (this.animDone) {
        if (this.animation < 39) {
          setAnimation(this.animation + 1, true);
        } else {
          this.canAirAttack = false;
          this.state = 8;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(6, true);
        }
      }
      break;
    case 42: 
      if (this.animDone) {
        clearFlagBits(4096);
        if (this.animation < 45) {
          setAnimation(this.animation + 1, true);
        } else if (hasFlag(64)) {
          this.state = 8;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(6, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      // Fighter updates pause while frozen; startSuperFreeze has set animDone, so when the freeze
      // lifts the next tick moves on to the next animation.
      if (this.animation == 43) {
        startSuperFreeze();
      }
      break;
    case 43: 
      if (this.animDone) {
        clearFlagBits(4096);
        if (this.animation < 54) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 8;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(6, true);
        }
      }
      if (this.animation == 53) {
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          // Two kind 6 parts with idleWait 0 stay in place; the second is lifted by its own body
          // height so they stack.
          Actor first = create(6, 6, tmpBox[0] << 8, tmpBox[1] << 8, this.flipped);
          first.ownerSlot = this.slot;
          first.idleWait = 0;
          Actor second = create(6, 7, tmpBox[0] << 8, tmpBox[1] << 8, this.flipped);
          second.ownerSlot = this.slot;
          second.idleWait = 0;
          second.getBox(0, tmpBox);
          second.posY -= tmpBox[3] - tmpBox[1] << 8;
        }
        break;
      }
      if (this.animation == 46) {
        startSuperFreeze();
      }
      break;
    case 44: 
      if (this.animDone) {
        clearFlagBits(4096);
        if (this.animation < 56) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 56) {
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 6, 6);
          Actor second = create(6, 7, tmpBox[0] << 8, tmpBox[1] << 8, this.flipped);
          second.ownerSlot = this.slot;
          second.getBox(0, tmpBox);
          second.posY -= tmpBox[3] - tmpBox[1] << 8;
        }
        break;
      }
      if (this.animation == 55) {
        startSuperFreeze();
      }
      break;
    case 45: 
      if (this.animDone) {
        if (this.animation < 38) {
          setAnimation(this.animation + 1, true);
        } else {
          // A special that ends in the air snaps the fighter down to the floor.
          if (this.posY < 71680) this.posY = 71680;
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      break;
    case 46: 
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
      }
      getBox(1, tmpBox);
      if (tmpBox[0] != tmpBox[2]) {
        spawnProjectile(this, 7, 0);
      }
      break;
    case 47: 
      if (this.animDone) {
        clearFlagBits(4096);
        if (this.animation < 45) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 41) {
        startSuperFreeze();
      }
      break;
    case 48: 
      if (this.animDone) {
        clearFlagBits(4096);
        if (this.animation < 40) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 40) {
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 7, 1);
        }
        break;
      }
      if (this.animation == 39) {
        startSuperFreeze();
      }
      break;
    case 49: 
      if (this.animDone) {
        clearFlagBits(4096);
        if (this.animation < 49) {
          setAnimation(this.animation + 1, true);
          // Entering animation 49 marks the fighter airborne so it falls afterwards.
          if (this.animation == 49) {
            addFlags(64);
          }
          break;
        }
        this.canAirAttack = false;
        this.state = 8;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(6, true);
        break;
      }
      if (this.animation == 46) {
        startSuperFreeze();
      }
      break;
    case 50: 
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
      }
      if (this.animation == 35) {
        addFlags(4096);
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 8, 0);
        }
      }
      break;
    case 51: 
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
      }
      break;
    case 52: 
      if (this.animDone) {
        if (this.animation < 42) {
          setAnimation(this.animation + 1, true);
        } else {
          this.canAirAttack = false;
          this.state = 8;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(6, true);
        }
      }
      if (this.animation == 39) {
        startSuperFreeze();
      }
      break;
    case 53: 
      if (this.animDone) {
        if (this.animation < 50) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 47) {
        startSuperFreeze();
      }
      break;
    case 54: 
      if (this.animDone) {
        if (this.animation < 46) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 43) {
        startSuperFreeze();
        break;
      }
      if (this.animation == 45) {
        addFlags(4096);
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 8, 3);
        }
      }
      break;
    case 55: 
      if (this.animDone)
      {
        if (this.animation < 38) {
          setAnimation(this.animation + 1, true);
        } else {
          if (this.posY < 71680) this.posY = 71680;
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      break;
    case 56: 
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
        break;
      }
      if (this.animation == 39) {
        addFlags(4096);
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 9, 0);
        }
      }
      break;
    case 57: 
      if (this.animDone) {
        clearFlagBits(4096);
        if (this.animation < 42) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      } else if (this.animation == 40) {
        startSuperFreeze();
      }
      if (this.animation == 41) {
        addFlags(4096);
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 9, 1);
        }
      }
      break;
    case 58: 
      if (this.animDone) {
        clearFlagBits(4096);
        if (this.animation < 44) {
          setAnimation(this.animation + 1, true);
          break;
        }
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
        break;
      }
      if (this.animation == 43) {
        startSuperFreeze();
      }
      break;
    case 59: 
      if (this.animDone) {
        clearFlagBits(4096);
        if (this.animation < 52) {
          setAnimation(this.animation + 1, true);
          break;
        }
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
        break;
      }
      if (this.animation == 45) {
        startSuperFreeze();
      }
      break;
    case 60: 
      if (this.animDone) {
        if (this.animation < 37) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 36) {
        addFlags(4096);
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 10, 8);
        }
      }
      break;
    case 61: 
      if (this.animDone) {
        clearFlagBits(4096);
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
      }
      getBox(1, tmpBox);
      if (tmpBox[0] != tmpBox[2]) {
        spawnProjectile(this, 10, 0);
      }
      break;
    case 62: 
      if (this.animDone) {
        if (this.animation < 43) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 40) {
        startSuperFreeze();
      }
      if (this.animation == 43) {
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 10, 12);
        }
      }
      break;
    case 63: 
      if (this.animDone) {
        if (this.animation < 55) {
          setAnimation(this.animation + 1, true);
        } else {
          this.canAirAttack = false;
          this.state = 8;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(6, true);
        }
      }
      if (this.animation == 44) {
        startSuperFreeze();
        break;
      }
      if (this.animation == 46) {
        addFlags(4096);
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 10, 0);
        }
        break;
      }
      if (this.animation == 49) {
        addFlags(4096);
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          spawnProjectile(this, 10, 8);
        }
        break;
      }
      if ((this.animation != 53) && (this.animation != 55)) {
        if (this.animation == 50) {
          addFlags(64);
        }
        break;
      }
      addFlags(4096);
      getBox(1, tmpBox);
      if (tmpBox[0] != tmpBox[2]) {
        spawnProjectile(this, 10, 9);
      }
      break;
    case 64: 
      if (this.animDone) {
        if (this.animation < 63) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 56) {
        startSuperFreeze();
        break;
      }
      getBox(1, tmpBox);
      if (tmpBox[0] != tmpBox[2]) {
        spawnProjectile(this, 10, 7);
      }
      break;
    case 65: 
      if (this.animDone) {
        if (this.animation < 40) {
          setAnimation(this.animation + 1, true);
        } else {
          this.canAirAttack = false;
          this.state = 8;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(6, true);
        }
      }
      break;
    case 66: 
      getBox(1, tmpBox);
      if (tmpBox[0] != tmpBox[2]) {
        spawnProjectile(this, 11, 0);
      }
      if (this.animDone) {
        this.state = 0;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(0, true);
      }
      break;
    case 67: 
      if (this.animDone) {
        if (this.animation < 43) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 42) {
        startSuperFreeze();
        break;
      }
      clearFlagBits(4096);
      addFlags(8);
      break;
    case 68: 
      if (this.animDone) {
        // Hero 5's grab: animation 45 tests the opponent's body; a miss jumps to recovery 51, a
        // catch moves the opponent onto this fighter in hitstun with effect 3 of kind 11 and sets
        // bit 512 so they are not pushed apart, and the sequence runs on to 50.
        if ((this.animation == 45) && (!specialConnected)) {
          setAnimation(51, true);
          break;
        }
        if (this.animation == 51) {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
          break;
        }
        if (this.animation < 50) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 44) {
        clearFlagBits(8);
        addFlags(4096);
        startSuperFreeze();
        break;
      }
      if (this.animation == 45) {
        clearFlagBits(4096);
        addFlags(8);
        opponent.getBox(0, tmpBox);
        if ((attackBoxOverlaps(tmpBox)) && (!opponent.hasFlag(16))) {
          specialConnected = true;
          tmpBox[0] = ((short)(this.posX >> 8));
          tmpBox[1] = ((short)(this.posY >> 8));
          create(11, 3, this.posX, this.posY, this.flipped);
          opponent.posX = this.posX;
          opponent.posY = this.posY;
          opponent.clearFlagBits(64);
          opponent.state = 21;
          opponent.setFlagsOnly(flagsForState[opponent.state]);
          opponent.setAnimation(15, true);
          addFlags(512);
        }
        break;
      }
      if (this.animation == 48) {
        clearFlagBits(8);
        addFlags(4096);
        getBox(1, tmpBox);
        if (tmpBox[0] != tmpBox[2]) {
          create(11, 4, tmpBox[0] << 8, tmpBox[1] << 8, this.flipped);
        }
        break;
      }
      if ((this.animation != 50) && (this.animation != 51)) {
        clearFlagBits(4096);
        addFlags(8);
      }
      break;
    case 69: 
      if (this.animDone) {
        if (this.animation < 60) {
          setAnimation(this.animation + 1, true);
        } else {
          this.state = 0;
          setFlagsOnly(flagsForState[this.state]);
          setAnimation(0, true);
        }
      }
      if (this.animation == 53) {
        startSuperFreeze();
        break;
      }
      clearFlagBits(4096);
      addFlags(8);
      break;
    }
    // Hit-stop: while no frameDelay is pending, this hero's table sets GameCanvas.frameDelay for
    // the current animation step; with several matching rows the last one wins.
    if (GameCanvas.frameDelay == 0) {
      switch (this.kind) {
      case 0: 
        for (byte n = 0; n < delayTableA.length; n++) {
          if ((this.animation == delayTableA[n][0]) && (this.animStep == delayTableA[n][1])) {
            GameCanvas.frameDelay = delayTableA[n][2];
          }
        }
        break;
      case 1: 
        for (byte n = 0; n < delayTableB.length; n++) {
          if ((this.animation == delayTableB[n][0]) && (this.animStep == delayTableB[n][1])) {
            GameCanvas.frameDelay = delayTableB[n][2];
          }
        }
        break;
      case 2: 
        for (byte n = 0; n < delayTableC.length; n++) {
          if ((this.animation == delayTableC[n][0]) && (this.animStep == delayTableC[n][1])) {
            GameCanvas.frameDelay = delayTableC[n][2];
          }
        }
        break;
      case 3: 
        for (byte n = 0; n < delayTableD.length; n++) {
          if ((this.animation == delayTableD[n][0]) && (this.animStep == delayTableD[n][1])) {
            GameCanvas.frameDelay = delayTableD[n][2];
          }
        }
        break;
      case 4: 
        for (byte n = 0; n < delayTableE.length; n++) {
          if ((this.animation == delayTableE[n][0]) && (this.animStep == delayTableE[n][1])) {
            GameCanvas.frameDelay = delayTableE[n][2];
          }
        }
        break;
      case 5: 
        for (byte n = 0; n < delayTableF.length; n++) {
          if ((this.animation == delayTableF[n][0]) && (this.animStep == delayTableF[n][1])) {
            GameCanvas.frameDelay = delayTableF[n][2];
          }
        }
        break;
      }
    }
    
    // Air combo: while airborne outside the hurt states, a combo press (if allowed and not yet
    // used, bit 32768) starts frameSeq playback, setting animation 34 directly so the jump's
    // velocities remain; otherwise 2048 starts an air attack.
    if ((hasFlag(64)) && (!hasFlag(262144)) && 
      ((this.state == 6) || 
      (this.state == 7) || 
      (this.state == 8) || 
      (this.state == 9) || 
      (this.state == 31))) {
      if (((!GameCanvas.isActionHeld(this, 512)) && 
        (!GameCanvas.isActionHeld(this, 1048576))) || 
        (!this.canAirAttack)) {
        if ((GameCanvas.isActionHeld(this, 2048)) && (this.canAirAttack)) {
          startAirAttack();
        }
      } else if (!hasFlag(32768)) {
        addFlags(16384);
        addFlags(8);
        this.canAirAttack = false;
        this.seqIndex = 0;
        this.returnAnim = this.animation;
        this.animation = 34;
      }
    }
    
    // One frameSeq frame per tick replaces the decoded frame; at the end returnAnim comes back and
    // bit 32768 blocks a second air combo until the flags are replaced.
    if (hasFlag(16384)) {
      this.frame = frameSeq[getKindId()][this.seqIndex];
      this.seqIndex += 1;
      if (this.seqIndex >= frameSeq[getKindId()].length) {
        this.animation = this.returnAnim;
        this.seqIndex = 0;
        addFlags(32768);
        clearFlagBits(16384);
      }
    }

    // Duel hits: this fighter's attack box against the opponent's body, unless bit 4096 is set.
    // Untouchable opponents (256) are ignored, bit 128 only sparks, a guard goes through onHit's
    // guard branch, and other hits spark, launch if the animation is in launchAnims, deal damage
    // and queue a hit fill; the attacker then recoils by pushDistance.
    if ((!GameCanvas.hasModeFlag(8)) && (!GameCanvas.hasModeFlag(32))) {
      opponent.getBox(0, tmpBox);
      if ((attackBoxOverlaps(tmpBox)) && (!hasFlag(4096))) {
        computeHitPoint(tmpBox2, tmpBox);
        if (!opponent.hasFlag(256)) {
          if (opponent.hasFlag(128)) {
            create(27, 5, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
          } else if (opponent.hasFlag(16)) {
            opponent.onHit(this, tmpBox2, tmpBox);
          } else {
            if (!opponent.hasFlag(64)) {
              spawnHitEffect();
              for (int i = 0; i < launchAnims[this.kind].length; i++) {
                if (launchAnims[this.kind][i] == this.animation) {
                  opponent.addFlags(64);
                  break;
                }
              }
            } else {
              spawnHitEffect();
            }
            opponent.onHit(this, tmpBox2, tmpBox);
            hitFillPending = true;
          }
          if (this.state == 28) {
            addFlags(1024);
          }
          pushFromHit(this);
        }
      }
      // Motion: bits 1 and 2 lock each axis; a guarding fighter moves only while the opponent's
      // attack box touches it, and then does not drag the camera.
      boolean scroll = true;
      if (!hasFlag(1)) {
        if (hasFlag(16)) {
          getBox(0, tmpBox);
          if (!opponent.attackBoxOverlaps(tmpBox)) {
            scroll = false;
          } else {
            this.posX += this.velX;
          }
        } else {
          this.posX += this.velX;
        }
      }
      if (!hasFlag(2)) {
        this.posY += this.velY;
      }
      this.velX += this.accelX;
      this.velY += this.accelY;
      // The airborne bit follows height; landing restores the air attack, except in state 19,
      // which lands through its own check.
      if (this.posY < 71680) {
        addFlags(64);
      } else if (this.state != 19) {
        clearFlagBits(64);
        this.canAirAttack = true;
      }
      if (this.posY > 71680) {
        this.posY = 71680;
      }
      if (scroll) {
        scrollCamera(opponent);
      }
    } else {
      // Solo modes (8 or 32) have no opponent to face: backward states turn the fighter into their
      // forward versions.
      if (this.state == 2) {
        this.flipped = (!this.flipped);
        this.state = 1;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(1, true);
      } else if (this.state == 17) {
        this.flipped = (!this.flipped);
        this.state = 16;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(13, true);
      }
      if (!hasFlag(1)) {
        this.posX += this.velX;
        this.velX += this.accelX;
      }
      if (!hasFlag(2)) {
        this.posY += this.velY;
        this.velY += this.accelY;
      }
      if (this.posY < 71680) {
        addFlags(64);
      } else if (this.state != 19) {
        clearFlagBits(64);
        this.canAirAttack = true;
      }
      if (this.posY > 71680) {
        this.posY = 71680;
      }
      scrollCamera(opponent);
    }
    // Pushing apart and keeping on screen run after motion so they act on the final position.
    resolveCollision(opponent);
    
    // Auto-facing toward the opponent, skipped in solo modes and under bit 32.
    if ((!GameCanvas.hasModeFlag(8)) && (!GameCanvas.hasModeFlag(32)) && (!hasFlag(32))) {
      if (this.posX < opponent.posX) {
        this.flipped = false;
      } else {
        this.flipped = true;
      }
    }
    // A fighter attacking with bit 8 or in the air combo draws above the other.
    if (((hasFlag(8)) || (hasFlag(16384))) && (!GameCanvas.hasModeFlag(8)) && (!GameCanvas.hasModeFlag(32))) {
      this.drawLayer = 14;
      if (this == player1) {
        player2.drawLayer = 13;
      } else {
        player1.drawLayer = 13;
      }
    }
    checkSpecialFrame();
  }
  
  /**
   * Replaces the CPU plan with a single bit: 1 holds aiDir for aiTicks, 2 waits, 4 replays a combo
   * script, 8 attacks when close after a jump, 16 attacks in state 7 of a jump.
   */
  private void setAiFlag(int appliedFlags)
  {
    aiFlags = 0;
    aiFlags |= appliedFlags;
  }
  
  private static boolean hasAiFlag(int appliedFlags) {
    if ((aiFlags & appliedFlags) != 0) return true;
    return false;
  }
  
  private static void clearAiFlag(int appliedFlags) {
    aiFlags &= ~appliedFlags;
  }
  
  // computer control for the second fighter
  private void runCpu() {
    // Each tick player2's input is cleared and rebuilt. Guarding and the post-knockdown retreat
    // override everything, a running plan in aiFlags comes next, and only an idle CPU starts a new
    // plan chosen by distance zone, situation and a weighted roll within the aiLevel third of
    // aiOptions.
    if ((this == player2) && (!GameCanvas.hasModeFlag(16))) {
      GameCanvas.cpuClearInput();
      int character = GameCanvas.player2Hero;
      int distance = Math.abs(player1.posX - this.posX) >> 8;
      int zone = 0;
      // The first band with min <= distance < max sets the zone; with no match the zone stays 0.
      for (int n = 0; n < 2; n++) {
        if ((aiDistanceBands[(character << 1) + n][0] <= distance) && (aiDistanceBands[(character << 1) + n][1] > distance)) {
          zone = n;
          break;
        }
      }
      // Threat: a projectile of another owner within threatRange pixels; situation is 1 then, 0
      // when player1 has bit 8, else 2.
      boolean threatened = false;
      short next;
      for (int j = GameCanvas.activeHead; j >= 0; j = next) {
        next = GameCanvas.entityTypes[j];
        Actor projectile = GameCanvas.actorList[j];
        if ((projectile.hasFlag(131072)) && (projectile.ownerSlot != this.slot) && 
          (Math.abs(projectile.posX - this.posX) >> 8 <= threatRange)) {
          threatened = true;
          break;
        }
      }
      int situation;
      if (threatened) {
        situation = 1;
      } else if (player1.hasFlag(8)) {
        situation = 0;
      } else {
        situation = 2;
      }
      short[][] options = aiOptions[character][situation + zone * 3];
      int choice = 0;
      int roll = GameData.randomBetween(0, 99);
      // Weighted pick: with weights 30, 50 and 20 in this level's rows and a roll of 65, the
      // running sums 30 and 80 choose the second row.
      int perLevel = options.length / 3;
      int sum = 0;
      for (int n = aiLevel * perLevel; n < aiLevel * perLevel + perLevel; n++) {
        if ((sum += options[n][0]) >= roll) {
          choice = n;
          break;
        }
      }
      int pick = choice - aiLevel * perLevel;
      // Close to a threatening player1, an idle or walking CPU guards with chance
      // guardChance[aiLevel] percent by holding the direction away from player1 for 10 to 25
      // ticks.
      if ((shouldGuard(player1)) && (zone == 0) && 
        ((this.state == 0) || (this.state == 1) || (this.state == 2)) && 
        (GameData.randomBetween(0, 100) <= guardChance[aiLevel])) {
        if (this.posX < player1.posX) {
          GameCanvas.cpuHold(4);
          aiDir = 4;
        } else {
          GameCanvas.cpuHold(8);
          aiDir = 8;
        }
        beginAction(10, 25);
        setAiFlag(1);
        return;
      }
      // Right after landing from a knockdown it backs away for 10 ticks.
      if (this.state == 20) {
        if (this.posX < player1.posX) {
          GameCanvas.cpuHold(4);
          aiDir = 4;
        } else {
          GameCanvas.cpuHold(8);
          aiDir = 8;
        }
        beginAction(10, 10);
        setAiFlag(1);
        return;
      }
      // Being hurt cancels any plan.
      if (hasFlag(262144)) {
        aiFlags = 0;
      }
      // Plan 8 presses the combo attack once within 10 pixels of player1, and plan 16 presses 2048
      // in state 7; landing (state 10) ends either plan.
      if (hasAiFlag(8)) {
        if (Math.abs(player1.posX - this.posX) <= 2560) {
          GameCanvas.cpuPress(512);
          aiFlags = 0;
        }
        if (this.state == 10) {
          aiFlags = 0;
          return;
        }
        return;
      }
      if (hasAiFlag(16)) {
        if (this.state == 7) {
          GameCanvas.cpuPress(2048);
          aiFlags = 0;
        }
        if (this.state == 10) {
          aiFlags = 0;
          return;
        }
        return;
      }
      if (hasAiFlag(4)) {
        if ((!player1.hasFlag(262144)) && (!player1.hasFlag(16))) {
          clearAiFlag(4);
          return;
        }
        // Script rows are [weight, first key, chance1, key1, chance2, key2, ...]; while player1
        // stays hurt or guarding, each idle tick fires the next pair's key with its chance in
        // percent, and a failed roll ends the script. Key k below 10 presses bit 1 << (k + 4), so
        // 5 gives 512; 30 gives 16384.
        if ((scriptIndex < (this.script.length - 2) / 2) && (this.state == 0)) {
          if (GameData.randomBetween(0, 100) <= this.script[1 + (scriptIndex << 1) + 1]) {
            short key = this.script[1 + ((scriptIndex << 1) + 2)];
            if (key < 10) {
              GameCanvas.cpuPress(1 << key + 4);
            } else {
              switch (key) {
              case 30: 
                GameCanvas.cpuPress(16384);
                break;
              }
            }
            scriptIndex++;
            return;
          }
          clearAiFlag(4);
          return;
        }
        return;
      }
      // Plan 2 waits, plan 1 keeps holding aiDir, each until aiTickLimit ticks.
      if (hasAiFlag(2)) {
        if (aiTicks >= aiTickLimit) {
          clearAiFlag(2);
          return;
        }
        aiTicks++;
        return;
      }
      if (hasAiFlag(1)) {
        if (aiTicks >= aiTickLimit) {
          clearAiFlag(1);
          return;
        }
        GameCanvas.cpuHold(aiDir);
        aiTicks++;
        return;
      }
      // New plan from the chosen row's key: below 10 presses a button and starts the row's script,
      // 10 to 14 act toward player1 and 20 to 24 mirror them away (hold, tap, press 128 or 32, and
      // the same followed by plan 8 or 16), 30 and 40 press stock specials, and 50 waits a random
      // time from aiWaitRange; an index error from a short row ends the tick.
      if (this.state == 0) {
        try {
          if (options[pick][1] < 10) {
            GameCanvas.cpuPress(1 << 4 + options[pick][1]);
            if (options[pick].length > 1) {
              this.script = new short[options[pick].length];
              System.arraycopy(options[pick], 0, this.script, 0, options[pick].length);
              scriptIndex = 0;
              this.comboOpen = false;
              setAiFlag(4);
              return;
            }
            return;
          }
          switch (options[pick][1]) {
          case 10: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuHold(8);
              aiDir = 8;
            } else {
              GameCanvas.cpuHold(4);
              aiDir = 4;
            }
            beginAction(options[pick][2], options[pick][3]);
            setAiFlag(1);
            return;
          case 11: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuTap(8);
              return;
            }
            GameCanvas.cpuTap(4);
            return;
          case 12: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuPress(128);
              return;
            }
            GameCanvas.cpuPress(32);
            return;
          case 13: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuPress(128);
            } else {
              GameCanvas.cpuPress(32);
            }
            setAiFlag(8);
            return;
          case 14: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuPress(128);
            } else {
              GameCanvas.cpuPress(32);
            }
            setAiFlag(16);
            return;
          case 20: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuHold(4);
              aiDir = 4;
            } else {
              GameCanvas.cpuHold(8);
              aiDir = 8;
            }
            beginAction(options[pick][2], options[pick][3]);
            setAiFlag(1);
            return;
          case 21: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuTap(4);
              return;
            }
            GameCanvas.cpuTap(8);
            return;
          case 22: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuPress(32);
              return;
            }
            GameCanvas.cpuPress(128);
            return;
          case 23: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuPress(32);
            } else {
              GameCanvas.cpuPress(128);
            }
            setAiFlag(8);
            return;
          case 24: 
            if (this.posX < player1.posX) {
              GameCanvas.cpuPress(32);
            } else {
              GameCanvas.cpuPress(128);
            }
            setAiFlag(16);
            return;
          case 30: 
            GameCanvas.cpuPress(16384);
            return;
          case 40: 
            GameCanvas.cpuPress(32768);
            return;
          case 50: 
            beginAction(aiWaitRange[0], aiWaitRange[1]);
            setAiFlag(2);
            break;
          }
          return;
        } catch (Exception e) {
          return;
        }
      }
    }
  }
  
  /**
   * Restarts the CPU tick counter with a random limit between the two values for the plan that
   * follows.
   */
  private static void beginAction(int minHits, int maxHits) {
    aiTicks = 0;
    aiTickLimit = GameData.randomBetween(minHits, maxHits);
  }
  
  /**
   * Whether to guard against target: never in solo modes; always while the target attacks with bit
   * 8 or has a combo open; otherwise only when a projectile of another owner moves toward this
   * fighter, judged by its owner's side and the projectile's horizontal speed.
   */
  private boolean shouldGuard(Actor target)
  {
    if ((!GameCanvas.hasModeFlag(8)) && (!GameCanvas.hasModeFlag(32))) {
      if ((!target.hasFlag(8)) && (!target.comboOpen)) {
        short next;
        for (int j = GameCanvas.activeHead; j >= 0; j = next) {
          next = GameCanvas.entityTypes[j];
          Actor projectile = GameCanvas.actorList[j];
          if ((projectile.hasFlag(131072)) && (this.slot != projectile.ownerSlot)) {
            if ((GameCanvas.actorList[projectile.ownerSlot].posX > this.posX) && (projectile.velX < 0)) return true;
            if ((GameCanvas.actorList[projectile.ownerSlot].posX < this.posX) && (projectile.velX > 0)) return true;
          }
        }
        return false;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Starts the super freeze only when no edge of the attack box equals the matching coordinate of
   * the actor's pixel position, which rules out a zero-sized box at the origin: spawns effect 8 at
   * the box's top-left and effect 11 centred on screen at y 160, sets frozen, marks animDone and,
   * in duels, plays the side's face super animation.
   */
  private void startSuperFreeze() {
    this.getBox(1, tmpBox);
    if ((tmpBox[0] != this.posX >> 8) && 
      (tmpBox[1] != this.posY >> 8) && 
      (tmpBox[2] != this.posX >> 8) && 
      (tmpBox[3] != this.posY >> 8)) {
      create(27, 8, tmpBox[0] << 8, 
        tmpBox[1] << 8, this.flipped);
      create(27, 11, GameCanvas.scrollX + 
        120 << 8, 40960, this.flipped);
      frozen = true;
      this.animDone = true;
      if ((!GameCanvas.hasModeFlag(8)) && (!GameCanvas.hasModeFlag(32))) {
        if (this == player1) {
          GameCanvas.leftFace.playFaceSuper();
          return;
        }
        GameCanvas.rightFace.playFaceSuper();
      }
    }
  }
  
  /**
   * Reaction of this fighter to a hit from other, a fighter or a projectile. Without guard (16) or
   * bit 128: airborne means knockdown (18) facing the attacker or its owner, a second hit in 21
   * means 22, otherwise 21; then damage and gauge. A guard instead takes the frame damage from the
   * guard meter and breaks at 0.
   */
  private void onHit(Actor other, short[] otherBox, short[] thisBox)
  {
    if ((!hasFlag(16)) && (!hasFlag(128))) {
      if (hasFlag(64)) {
        this.state = 18;
        setFlagsOnly(flagsForState[this.state]);
        if (isFighterKind(other.kind)) {
          if (other.posX < this.posX) {
            this.flipped = true;
          } else {
            this.flipped = false;
          }
        } else if (GameCanvas.actorList[other.ownerSlot].posX < this.posX) {
          this.flipped = true;
        } else {
          this.flipped = false;
        }
        setAnimation(17, true);
      } else if (this.state == 21) {
        this.state = 22;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(16, true);
      } else {
        int previousState = this.state;
        this.state = 21;
        setFlagsOnly(flagsForState[this.state]);
        setAnimation(15, true);
      }
      GameCanvas.drawHitPoint(this);
      // Mode flags 2 and 256 turn off damage and gauge.
      if ((!GameCanvas.hasModeFlag(2)) && (!GameCanvas.hasModeFlag(256))) {
        if (this == player1) {
          GameCanvas.leftFace.playFaceHurt();
          // Damage = attacker's attack bonus - defender's defense bonus + frame damage, at least
          // 1: bonus 2, defense 3 and frame damage 5 give 4, and a result of 0 or less still deals
          // 1.
          int sum = fighterModifiers[1][0] - fighterModifiers[0][1];
          if (isFighterKind(other.kind)) {
            sum += other.getMeleeDamage();
          } else {
            sum += other.getProjectileDamage();
          }
          if (sum <= 0) sum = 1;
          stats[0] -= sum;
          if (stats[0] <= 0) {
            this.onKilled(other);
          }
        } else if (this == player2) {
          GameCanvas.rightFace.playFaceHurt();
          int sum = fighterModifiers[0][0] - fighterModifiers[1][1];
          if (isFighterKind(other.kind)) {
            sum += other.getMeleeDamage();
          } else {
            sum += other.getProjectileDamage();
          }
          if (sum <= 0) sum = 1;
          stats[1] -= sum;
          if (stats[1] <= 0) {
            this.onKilled(other);
          }
        }
        this.addGauge(gainOnHurt);
        other.addGauge(gainOnHit);
      }
      return;
    }
    // Guard branch: hitPoint is recomputed from the attacker's side for the guard spark.
    other.computeHitPoint(otherBox, thisBox);
    int player;
    if (this == player1) {
      player = 13;
    } else {
      if (this != player2) {
        return;
      }
      player = 14;
    }
    if (isFighterKind(other.kind)) {
      stats[player] -= other.getMeleeDamage();
    } else {
      stats[player] -= other.getProjectileDamage();
    }
    // A guard emptied by this hit breaks: state 34, animation 12, effect 6, and the guard meter
    // refills to maxGuard.
    if ((stats[player] <= 0) && (hasFlag(16))) {
      this.state = 34;
      setFlagsOnly(flagsForState[this.state]);
      setAnimation(12, true);
      create(27, 6, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
      stats[player] = ((short)maxGuard);
      return;
    }
    create(27, 5, hitPoint[0] << 8, hitPoint[1] << 8, this.flipped);
  }

  /**
   * Puts hitPoint between attack box a and target body d: horizontally halfway from the attack's
   * front edge to the target's near edge, vertically at the attack box's middle; facing right, a =
   * (100, 50, 140, 70) and d left 130 give (135, 60).
   */
  private void computeHitPoint(short[] a, short[] d)
  {
    if (this.flipped) {
      hitPoint[0] = ((short)(a[0] + d[2] >> 1));
    } else {
      hitPoint[0] = ((short)(a[2] + d[0] >> 1));
    }
    hitPoint[1] = ((short)(a[1] + a[3] >> 1));
  }
  
  /**
   * Recoils `other` (the attacker itself at the call site) by pushDistance pixels against its
   * facing, unless airborne or in the listed specials of heroes 2 and 5; if its body would pass
   * the stage edge at 0 or bgWidth, the excess is moved back.
   */
  private void pushFromHit(Actor other)
  {
    switch (this.kind) {
    case 2: 
      if ((this.state != 53) && (this.state != 52)) {
        break;
      }
      return;
    case 5: 
      if ((this.state != 69) && (this.state != 67) && (this.state != 68)) {
        break;
      }
      return;
    }
    if (other.hasFlag(64)) return;
    other.getBox(0, tmpBox);
    if (!other.flipped) {
      other.posX -= (pushDistance << 8);
      tmpBox[0] -= pushDistance;
      if (tmpBox[0] < 0) {
        other.posX += (0 - tmpBox[0] << 8);
        return;
      }
    } else {
      other.posX += (pushDistance << 8);
      tmpBox[2] += pushDistance;
      if (tmpBox[2] > GameCanvas.bgWidth) {
        other.posX -= (tmpBox[2] - GameCanvas.bgWidth << 8);
      }
    }
  }
  
  /**
   * Knocks this fighter down facing its killer and, only while input is unlocked, records the
   * winner: roundResult 0 and stats[15] when the hit came from player1 or its projectile, else 1
   * and stats[16], followed by GameCanvas.startRoute.
   */
  private void onKilled(Actor other) {
    this.state = 18;
    setFlagsOnly(flagsForState[this.state]);
    if (isFighterKind(other.kind)) {
      if (other.posX < this.posX) {
        this.flipped = true;
      } else {
        this.flipped = false;
      }
    } else if (GameCanvas.actorList[other.ownerSlot].posX < this.posX) {
      this.flipped = true;
    } else {
      this.flipped = false;
    }
    setAnimation(17, true);
    if (!GameCanvas.inputLocked) {
      if (isFighterKind(other.kind)) {
        if (other == player1) {
          GameCanvas.roundResult = 0;
          stats[15]++;
        } else {
          GameCanvas.roundResult = 1;
          stats[16]++;
        }
      } else if (GameCanvas.actorList[other.ownerSlot] == player1) {
        GameCanvas.roundResult = 0;
        stats[15]++;
      } else {
        GameCanvas.roundResult = 1;
        stats[16]++;
      }
      GameCanvas.startRoute();
    }
  }

  private int getKindId()
  {
    return this.kind;
  }
  
  static boolean isFighterKind(int kind) {
    if ((kind >= 0) && (kind <= 5)) return true;
    return false;
  }
  
  /**
   * Scrolls the camera with this fighter when it is within 80 pixels of a screen edge, by its
   * speed in whole pixels and clamped to the stage; in duels it then scrolls back to keep the
   * opponent's body in view and moves this fighter by the same overflow. Scroll 100 with the
   * fighter at x 170 moving at -512 (2 pixels) gives scroll 98.
   */
  private void scrollCamera(Actor other) {
    if (this.velX < 0) {
      getBox(0, tmpBox);
      if ((this.posX >> 8) - GameCanvas.scrollX < 80) {
        GameCanvas.scrollX += (this.velX >> 8);
        if (tmpBox[0] < 0) {
          this.posX += (0 - tmpBox[0] << 8);
          GameCanvas.scrollX = 0;
        } else if (GameCanvas.scrollX < 0) {
          GameCanvas.scrollX = 0;
        }
        if ((!GameCanvas.hasModeFlag(8)) && (!GameCanvas.hasModeFlag(32))) {
          other.getBox(0, tmpBox2);
          if (tmpBox2[2] > GameCanvas.scrollX + 240) {
            int overflow = tmpBox2[2] - (GameCanvas.scrollX + 240);
            GameCanvas.scrollX += overflow;
            if (tmpBox[0] < GameCanvas.scrollX) {
              this.posX += (GameCanvas.scrollX - tmpBox[0] << 8);
              return;
            }
          }
        }
      }
    } else if (this.velX > 0) {
      getBox(0, tmpBox);
      if ((this.posX >> 8) - (GameCanvas.scrollX + 240) > -80) {
        GameCanvas.scrollX += (this.velX >> 8);
        if (tmpBox[2] > GameCanvas.bgWidth) {
          this.posX -= (tmpBox[2] - GameCanvas.bgWidth << 8);
          GameCanvas.scrollX = (GameCanvas.bgWidth - 240);
        } else if (GameCanvas.scrollX + 240 > GameCanvas.bgWidth) {
          GameCanvas.scrollX = (GameCanvas.bgWidth - 240);
        }
        if ((!GameCanvas.hasModeFlag(8)) && (!GameCanvas.hasModeFlag(32))) {
          other.getBox(0, tmpBox2);
          if (tmpBox2[0] < GameCanvas.scrollX) {
            int overflow = GameCanvas.scrollX - tmpBox2[0];
            GameCanvas.scrollX -= overflow;
            if (tmpBox[2] > GameCanvas.scrollX + 240) {
              this.posX -= (overflow << 8);
            }
          }
        }
      }
    }
  }
  
  /**
   * Pushes other right by the overlap g (this body's right edge minus other's left), reading the
   * boxes resolveCollision left in tmpBox (other) and tmpBox2 (this); if that would pass bgWidth,
   * other stops at the edge and this fighter moves back by the rest. This 100 to 140 and other 130
   * to 170 give g 10.
   */
  private void moveRightOfTarget(Actor other) {
    int g = tmpBox2[2] - tmpBox[0];
    if (tmpBox[2] + g > GameCanvas.bgWidth) {
      other.posX += (GameCanvas.bgWidth - tmpBox[2] << 8);
      this.posX -= (tmpBox[2] + g - GameCanvas.bgWidth << 8);
      return;
    }
    other.posX += (g << 8);
  }
  
  /**
   * Mirror of moveRightOfTarget: pushes other left by other's right edge minus this body's left,
   * stopping other at 0 and moving this fighter right by what is left over.
   */
  private void moveLeftOfTarget(Actor other) {
    int g = tmpBox[2] - tmpBox2[0];
    if (tmpBox[0] - g < 0) {
      other.posX -= (tmpBox[0] << 8);
      this.posX += Math.abs(tmpBox[0] - g << 8);
      return;
    }
    other.posX -= (g << 8);
  }
  
  /**
   * Separates this fighter from what its body touches, then keeps its body inside the 240-pixel
   * view; solo modes handle barrels, duels push the opponent unless either side has bit 512.
   */
  private void resolveCollision(Actor other) {
    if ((GameCanvas.hasModeFlag(8)) || (GameCanvas.hasModeFlag(32))) {
      if ((hasFlag(256)) && (GameCanvas.inputLocked)) return;
      int j = GameCanvas.activeHead;
      getBox(0, tmpBox);
      short next;
      for (; j >= 0; j = next) {
        next = GameCanvas.entityTypes[j];
        Actor bar = GameCanvas.actorList[j];
        // A barrel still above the floor whose previous-tick y (posY - velY) lies above the
        // fighter's top has landed on it: the fighter is knocked down and the barrel plays its
        // break animation from barrelAnims without counting toward the goal; otherwise the fighter
        // is pushed to the barrel's side using the barrel body bodyOverlaps left in tmpBox2.
        if ((bar.kind == 23) && (bar.bodyOverlaps(tmpBox)) && (!hasFlag(256))) {
          if ((tmpBox[1] > bar.posY - bar.velY >> 8) && (bar.posY < 71680)) {
            this.state = 18;
            setFlagsOnly(flagsForState[this.state]);
            setAnimation(17, true);
            for (int i = 0; i < barrelAnims.length >> 1; i++) {
              if (bar.animation == barrelAnims[(i << 1)]) {
                bar.setAnimation(barrelAnims[((i << 1) + 1)], true);
                bar.velY = bar.savedVelY;
                bar.countsForGoal = false;
              }
            }
            continue;
          }
          if (this.posX + (tmpBox[2] - tmpBox[0] >> 1) >= bar.posX) {
            this.posX += (tmpBox2[2] - tmpBox[0] << 8);
          } else {
            this.posX -= (tmpBox[2] - tmpBox2[0] << 8);
          }
        }
      }
    }
    else {
      if ((hasFlag(512)) || (other.hasFlag(512))) { return;
      }
      other.getBox(0, tmpBox);
      if (bodyOverlaps(tmpBox)) {
        getBox(0, tmpBox2);
        // A moving fighter pushes the opponent along its travel direction; a still one moves
        // itself away by comparing centres, and equal centres nudge one side 2 pixels (512) away
        // from an edge before trying again.
        if (this.velX < 0) {
          if (this.posX > other.posX) { moveLeftOfTarget(other);
          } else { moveRightOfTarget(other);
          }
        }
        else if (this.velX > 0) {
          if (this.posX < other.posX) { moveRightOfTarget(other);
          } else { moveLeftOfTarget(other);
          }
        }
        else if (centerOf(tmpBox2) < centerOf(tmpBox)) {
          int g = tmpBox2[2] - tmpBox[0];
          if (tmpBox2[0] - g < 0) {
            other.posX -= (tmpBox2[0] - g << 8);
            this.posX += Math.abs(tmpBox2[0] << 8);
          } else {
            this.posX -= (g << 8);
          }
        } else if (centerOf(tmpBox2) > centerOf(tmpBox)) {
          int g = tmpBox[2] - tmpBox2[0];
          if (tmpBox2[2] + g > GameCanvas.bgWidth) {
            this.posX += (GameCanvas.bgWidth - tmpBox2[2] << 8);
            other.posX -= (tmpBox2[2] + g - GameCanvas.bgWidth << 8);
          } else {
            this.posX += (g << 8);
          }
        } else {
          if (tmpBox2[0] == 0) { other.posX += 512;
          } else if (tmpBox[0] == 0) { this.posX += 512;
          } else if (tmpBox2[2] == GameCanvas.bgWidth) { other.posX -= 512;
          } else { 
            short right = tmpBox[2];
            this.posX -= 512;
          }
          resolveCollision(other);
        }
      }
    }

    // Final clamp of the body box to the view, scrollX to scrollX + 240.
    getBox(0, tmpBox);
    if (tmpBox[0] < GameCanvas.scrollX) { this.posX += (GameCanvas.scrollX - tmpBox[0] << 8);
    }
    if (tmpBox[2] > GameCanvas.scrollX + 240) { this.posX -= (tmpBox[2] - (GameCanvas.scrollX + 240) << 8);
    }
  }
  
  /**
   * Midpoint of a box's horizontal edges, e.g. 100 and 140 give 120.
   */
  private static int centerOf(short[] box) {
    return (box[2] - box[0] >> 1) + box[0];
  }
  
  /**
   * True while the given fighter's side has no projectile out; any other actor gets false.
   */
  private static boolean canFireProjectile(Actor other) {
    if ((other == player1) && (projectileReady[0])) return true;
    if ((other == player2) && (projectileReady[1])) return true;
    return false;
  }
  
  /**
   * Creates projectile kind `what` with animation `action` at the top-left of tmpBox, which
   * callers fill with this fighter's attack box just before, records the owner's slot and marks
   * the owner's side as having a projectile out.
   */
  private Actor spawnProjectile(Actor owner, int what, int action) {
    Actor projectile = create(what, action, tmpBox[0] << 8, tmpBox[1] << 8, this.flipped);
    projectile.ownerSlot = owner.slot;
    if (owner == player1) {
      projectileReady[0] = false;
    } else {
      projectileReady[1] = false;
    }
    return projectile;
  }
  
  /**
   * Frees the firing side's projectile slot; any owner other than player1 counts as player2.
   */
  private static void rearmOwner(Actor projectile) {
    if (GameCanvas.actorList[projectile.ownerSlot] == player1) {
      projectileReady[0] = true;
      return;
    }
    projectileReady[1] = true;
  }
  
  /**
   * Spawns round objects while input is unlocked in game state 10: animation 0 drops barrels from
   * y 0 into free lanes whose timers expire, animation 1 sends a target from a random side every
   * bonusWait ticks.
   */
  private void updateSpawner()
  {
    if ((!GameCanvas.inputLocked) && (GameCanvas.currentState == 10)) {
      switch (this.animation) {
      case 0: 
        if (barrelsLeft > 0) {
          int x = 0;
          for (int n = 0; n < laneCount; n++) {
            x += laneSpacing;
            if (!laneBusy[n]) {
              laneTimer[n]++;
              if (laneTimer[n] >= laneDelay[n]) {
                laneDelay[n] = (short)GameData.randomBetween(laneDelayRange[0], laneDelayRange[1]);
                laneBusy[n] = true;
                laneTimer[n] = 0;
                // A random type is tried first and empty types are skipped cyclically; since
                // barrelsLeft equals the stock still left, a type with stock exists whenever this
                // runs.
                int pick = GameData.randomBetween(0, barrelStock.length - 1);
                while (true) {
                  if (barrelStock[pick] > 0) {
                    barrelStock[pick]--;
                    int type = pick;
                    // The barrel keeps its type in idleWait and its lane in ownerSlot, which
                    // updateBarrel uses to count it and free the lane.
                    Actor bar = create(23, barrelAnims[type << 1], x << 8, 0, false);
                    bar.idleWait = type;
                    bar.ownerSlot = n;
                    bar.health = barrelHealth;
                    barrelsLeft -= 1;
                    break;
                  }
                  pick++;
                  if (pick >= barrelStock.length) {
                    pick = 0;
                  }
                }
              }
            }
          }
          return;
        }
        break;
      case 1: 
        // Targets enter 20 pixels outside either stage edge on the floor, flipped when coming from
        // the right, and the wait to the next one is drawn again from the stage's range.
        if ((bonusLeft > 0) && (++bonusTick >= bonusWait)) {
          bonusTick = 0;
          int pick = GameData.randomBetween(0, bonusCounts.length - 1);
          while (true) {
            if (bonusCounts[pick] > 0) {
              bonusCounts[pick]--;
              int type = pick;
              Actor bonus;
              if (GameData.randomBetween(0, 1) == 0) {
                bonus = create(24, type, GameCanvas.bgWidth + 20 << 8, 71680, true);
              } else {
                bonus = create(24, type, -5120, 71680, false);
              }
              bonus.idleWait = type;
              short[] range = bonusRoundData[(stageIndex * 3 + 2)];
              bonusWait = GameData.randomBetween(range[0], range[1]);
              bonusLeft -= 1;
              break;
            }
            pick++;
            if (pick >= bonusCounts.length) {
              pick = 0;
            }
          }
        }
        break;
      }
    }
  }
  
  /**
   * Strict overlap of this actor's body box with box; a box whose corners coincide on both axes
   * counts as absent, and touching edges do not overlap. Leaves this actor's body box in tmpBox2.
   */
  private boolean bodyOverlaps(short[] box)
  {
    if ((box[0] == box[2]) && (box[1] == box[3])) return false;
    getBox(0, tmpBox2);
    if ((tmpBox2[0] == tmpBox2[2]) && (tmpBox2[1] == tmpBox2[3])) return false;
    if ((tmpBox2[0] < box[2]) && (tmpBox2[1] < box[3]) && 
      (tmpBox2[2] > box[0]) && (tmpBox2[3] > box[1])) return true;
    return false;
  }
  
  /**
   * Same test with this actor's attack box, which stays in tmpBox2 for computeHitPoint and onHit
   * afterwards.
   */
  private boolean attackBoxOverlaps(short[] box)
  {
    if ((box[0] == box[2]) && (box[1] == box[3])) return false;
    getBox(1, tmpBox2);
    if ((tmpBox2[0] == tmpBox2[2]) && (tmpBox2[1] == tmpBox2[3])) return false;
    if ((tmpBox2[0] < box[2]) && (tmpBox2[1] < box[3]) && 
      (tmpBox2[2] > box[0]) && (tmpBox2[3] > box[1])) return true;
    return false;
  }

}
