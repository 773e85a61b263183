import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable {

	public static AnimationData[] imageSets;

	static Animation[] actors;

	static int[] intTable;

	static short[] shortTable;

	static Actor[] actorPool;

	static short[] shortValues;

	static int cursorY;

	static int cameraY2;

	static int cameraWidth;

	static int delay;

	static int scrollX;

	static int[] intValues;

	static int viewX;

	static int viewY;

	static int viewSpeed;

	static Actor mainActor;

	static Actor targetActor;

	public static int bgWidth;

	static boolean ready;

	private Image barImage;

	private Image backImage;

	private Image barFlashImage;

	private int barWidth;

	private Image fontImage;

	private int fontWidth;

	private Image bottomBarImage;

	private int bottomBarWidth;

	static Image[] buttonImages;

	private Image timerImage;

	private Image comboImage;

	static Image resultsImage;

	static Image overlayImage;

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

	static int levelIndex2;

	private static int bonusA;
	private static int bombs;
	private static int bonusC;
	private static int bonusD;

	static int holdCount;

	static boolean inputLockedFlag;

	static int musicTrack;

	static boolean[] readyFlags;

	static int cameraX;

	static int cameraY;

	static int fillBlue;

	static boolean routeOn;

	static boolean animating;

	static short[][] mapRows;

	static short[][] mapCols;

	private static int routeFrame;

	private static int fadeStep;

	private static int stepRepeat;

	private static boolean routeDone;

	private static int numberEndX;

	static int curtain;

	static boolean mirrored;

	static boolean[] curtainFlags;

	static int difficulty;

	private static int[] levelScores;

	static boolean finished;

	static int levelIndex;

	private static Actor roundActor;

	private static int inputFlags;

	static short[][] enemyTable;

	static int enemyCount;

	private static short[] speedTable;

	private static short[] timeLimits;

	static int currentMenu;

	static int frame;

	static Graphics screenGraphics;

	static GameSettings settings;

	private static int idleTicks;

	public static String[] texts;

	static ScoreRecords loader;

	private void setupHud() {
		if (hasInputFlag(8) || hasInputFlag(32)) {
			actors[29].renderer = imageSets[29];
		}
		actors[28].renderer = imageSets[28];
		dialogActor = Actor.createActor(28, 6, 0, 0, false);
		dialogActorAlt = Actor.createActor(28, 6, 0, 0, false);
		barPositions[0] = 23;
		barPositions[1] = (short) this.barWidth;
	}

	private void drawHud() {

		// busy stays true for the whole HUD draw.
		GameCanvas.busy = true;
		int offset = -4;

		if (hasInputFlag(8)) {
			actors[29].drawFrame(0, 1, 120, 53, false, false);

			drawScoreBars();
			offset = 2;

		} else if (hasInputFlag(32)) {
			actors[29].drawFrame(0, 0, 120, 53, false, false);

			// Same layout as drawScoreBars, but with a single pair: index 0 is left-aligned and
			// index 1 is right-aligned.
			short x = timeLimits[0];
			this.drawNumber(buttonImages[0], Actor.progress[0], x, 31, 0, 0, screenGraphics);
			int n = numberEndX;

			// 中间图片
			screenGraphics.drawImage(gangImage, n, 31, 0);
			n += gangImage.getWidth();

			// 未达标时用另一套数字图片
			if (Actor.progress[0] >= Actor.goal[0]) {
				this.drawNumber(buttonImages[0], Actor.goal[0], n, 31, 0, 0, screenGraphics);
			} else {
				this.drawNumber(buttonImages[1], Actor.goal[0], n, 31, 0, 0, screenGraphics);
			}

			// 第2个，右对齐
			int d = 1;
			x = timeLimits[1];

			if (Actor.progress[d] >= Actor.goal[d]) {
				this.drawNumber(buttonImages[0], Actor.goal[d], x, 31, 0, d, screenGraphics);
			} else {
				this.drawNumber(buttonImages[1], Actor.goal[d], x, 31, 0, d, screenGraphics);
			}

			int n2 = numberEndX;
			n2 -= gangImage.getWidth();
			screenGraphics.drawImage(gangImage, n2, 31, 0);

			this.drawNumber(buttonImages[0], Actor.progress[d], n2, 31, 0, d, screenGraphics);

			offset = 2;

		} else {

			actors[28].drawFrame(0, 0, 120, 92, false, false);

			// The back layer is clipped from the trailing position, so the part just lost stays
			// visible behind the fill until the trail catches up.
			screenGraphics.setClip(barPositions[0], 35, this.barWidth, backImage.getHeight());
			screenGraphics.drawImage(backImage, 23, 35, 0);

			int val;
			// Fill length is proportional to the value, so 50 of barMaxA 200 on a 100-px bar gives
			// 25 px. barMaxA must be nonzero. The left bar is anchored at its right end, so the
			// clip starts at 23 + (barWidth - val).
			val = (Actor.values[0]) * this.barWidth / Actor.barMaxA;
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
			if (barPositions[0] < n) {
				barDelayA ++;
				if (barDelayA > 0) {
					barPositions[0] ++;
					barDelayA = 0;
				}
			} else {
				barPositions[0] = (short) n;
				barDelayA = 0;
			}

			screenGraphics.setClip(137, 35, barPositions[1], backImage.getHeight());
			screenGraphics.drawRegion(backImage, 0, 0, backImage.getWidth(), backImage
					.getHeight(), Sprite.TRANS_MIRROR, 137, 35, 0);

			val = (Actor.values[1]) * this.barWidth / Actor.barMaxA;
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
			if (barPositions[1] > val) {
				barDelayB ++;
				if (barDelayB > 0) {
					barPositions[1] --;
					barDelayB = 0;
				}
			} else {
				barPositions[1] = (short) val;
			}

			val = (Actor.values[13]) * this.fontWidth / Actor.barMaxB;
			screenGraphics.setClip(58 + (this.fontWidth - val), 63, val, fontImage.getHeight());
			screenGraphics.drawImage(fontImage, 58, 63, 0);

			val = (Actor.values[14]) * this.fontWidth / Actor.barMaxB;

			this.screenGraphics.setClip(132, 63, val, fontImage.getHeight());
			this.screenGraphics.drawRegion(fontImage, 0, 0, fontImage.getWidth(), fontImage
					.getHeight(), Sprite.TRANS_MIRROR, 132, 63, 0);

		}

		// values[8] is shown in units of 12 ticks. The y offset is -4 in the normal layout and 2
		// in flag 8 or 32 layouts, so the timer sits at y=16 or y=10.
		this.drawNumber(timerImage, Actor.values[8] / 12, 120, 12 - offset, 0, 2, screenGraphics);

		if (Actor.showBottomBar) {
			actors[28].drawFrame(0, 1, 120, 318, false, false);

			int val;
			val = (Actor.values[6]) * this.bottomBarWidth / Actor.barMaxC;
			screenGraphics.setClip(49 + (this.bottomBarWidth - val), 300, val, this.bottomBarImage
					.getHeight());
			screenGraphics.drawImage(this.bottomBarImage, 49, 300, 0);

			val = (Actor.values[7]) * this.bottomBarWidth / Actor.barMaxC;
			this.screenGraphics.setClip(131, 300, val, this.bottomBarImage.getHeight());
			this.screenGraphics.drawRegion(this.bottomBarImage, 0, 0, this.bottomBarImage
					.getWidth(), this.bottomBarImage.getHeight(), Sprite.TRANS_MIRROR, 131, 300, 0);

			screenGraphics.setClip(0, 0, 240, 320);

			if (Actor.values[4] > 0) {

				// Actor positions are 8-bit fixed point, so whole pixels are shifted left by 8.
				this.dialogActor.posX = (scrollX + 23) << 8;
				this.dialogActor.posY = 293 << 8;

				this.dialogActor.draw(screenGraphics);
			}
			actors[28].drawFrame(0, 3, 23, 293, false, false);

			if (Actor.values[5] > 0) {
				this.dialogActorAlt.posX = (scrollX + 218) << 8;
				this.dialogActorAlt.posY = 293 << 8;

				this.dialogActorAlt.draw(screenGraphics);
			}
			actors[28].drawFrame(0, 3, 218, 293, false, false);

			for (int kk = 0; kk < Actor.values[15]; kk++) {
				actors[28].drawFrame(0, 10, bonusXs[kk], 10, false, false);
			}
			for (int kk = 0; kk < Actor.values[16]; kk++) {
				actors[28].drawFrame(0, 10, bonusXs[kk + 2], 10, false, false);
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
			this.drawNumber(img, Actor.values[4], 36, 296, 0, 0, screenGraphics);

			if (this.menuEnabled[1]) {
				img = this.buttonImages[1];
				this.menuEnabled[1] = false;
			} else {
				img = this.buttonImages[0];
			}
			this.drawNumber(img, Actor.values[5], 198, 296, 0, 0, screenGraphics);

		}

		if (Actor.values[22] > 1) {

			this.drawNumber(this.comboImage, Actor.values[22], 10, 97, 0, 0, screenGraphics);

			actors[28].drawFrame(0, GameCanvas.comboFrame, numberEndX + 5, 92, false, false);

			// Frame 18 appears for exactly one draw after the streak count changes; otherwise
			// frame 17 is used.
			if (GameCanvas.comboLength == Actor.values[22] || GameCanvas.comboFrame == 18) {
				GameCanvas.comboFrame = 17;
			} else {
				GameCanvas.comboFrame = 18;
			}
			GameCanvas.comboLength = Actor.values[22];

		}

		GameCanvas.busy = false;

	}

	static void resetCombo() {
		Actor.values[22] = 0;
		comboFrame = 18;

		if (GameCanvas.comboState == 2) {
			// Adds the triangular number of the streak length, so a streak of 4 adds 10. This
			// happens only when the streak belonged to the side recorded as state 2.
			GameCanvas.bombs += (GameCanvas.comboLength + 1) * GameCanvas.comboLength / 2;
		}

		GameCanvas.comboLength = 0;
		GameCanvas.comboState = 0;
	}

	/**
	 * A hit extends the streak only while the same side keeps hitting. A hit from the other side
	 * switches the recorded side without counting.
	 */
	static void countCombo(Actor owner) {
		if (GameCanvas.comboState == 0) {
			Actor.values[22]++;
			if (owner == Actor.leftActor) {
				GameCanvas.comboState = 1;
			} else {
				GameCanvas.comboState = 2;
			}
		} else if ((GameCanvas.comboState == 1 && owner == Actor.leftActor)
				|| (GameCanvas.comboState == 2 && owner == Actor.rightActor)) {
			Actor.values[22]++;
		} else {
			if (owner == Actor.leftActor) {
				GameCanvas.comboState = 1;
			} else {
				GameCanvas.comboState = 2;
			}
		}
		// levelIndex2 keeps the longest streak reached by the right actor.
		if (owner == Actor.rightActor) {
			if (Actor.values[22] > GameCanvas.levelIndex2) {
				GameCanvas.levelIndex2 = Actor.values[22];
			}
		}
	}

	static void resetScores() {
		GameCanvas.bombs = 0;
		GameCanvas.bonusC = 0;
		GameCanvas.bonusD = 0;
	}

	private void drawResults() {
		this.paintScene(screenGraphics);

		this.drawHud();

		screenGraphics.drawImage(resultsImage, 30, 55, 0);

		actors[32].renderer = this.imageSets[32];

		actors[32].drawFrame(0, 8, 120, 278, false, false);

		drawNumber(buttonImages[0], levelIndex2, 200, 186, 1, 1, screenGraphics);

		drawNumber(buttonImages[0], bonusC, 200, 186 + 20, 1, 1,
				screenGraphics);
		drawNumber(buttonImages[0], bonusD, 200, 186 + 40, 1, 1,
				screenGraphics);
		drawNumber(buttonImages[0], bonusA, 200, 186 + 70, 1, 1,
				screenGraphics);

		this.drawPanel(screenGraphics, (byte) 0, (byte) -1, 0);

		if (this.isKeyDown(65536) || this.isKeyDown(1048576) || this.isKeyDown(512)) {

			// Same stage progression as closeCurtain: difficulty 5 ends the run and any lower
			// level advances one stage.
			if (this.difficulty == 5) {
				if (this.hasInputFlag(4) && bonusA > 0) {
					loader.submitScore(bonusA, GameCanvas.curStageId);
				}

				this.enterScene(101);

				System.out.println("通关");
				return;

			} else {
				this.difficulty++;
				this.releaseImages2();
				GameCanvas.clientId = levelScores[this.difficulty];
				this.enterScene(9);

				System.out.println("进入下一关");
			}

		}
	}

	private void updateRoute() {

		this.updateTimer();

		if (readyFlags[0] && readyFlags[1] && !GameCanvas.animating) {
			GameCanvas.resetCombo();
			this.enterScene(65);
			GameCanvas.idleTicks = 0;
		}

		if (GameCanvas.animating) {

			// Each mapRows entry is {steps, repeats}, and one repeat lasts steps + 1 ticks, so {3,
			// 2} runs 8 ticks. routeDone is true only on the tick that closes a repeat.
			if (GameCanvas.routeFrame < GameCanvas.mapRows.length) {
				if (GameCanvas.stepRepeat < mapRows[GameCanvas.routeFrame][1]) {
					if (GameCanvas.fadeStep < mapRows[GameCanvas.routeFrame][0]) {

						GameCanvas.fadeStep++;
						GameCanvas.routeDone = false;
					} else {
						GameCanvas.routeDone = true;
						GameCanvas.fadeStep = 0;
						GameCanvas.stepRepeat++;
					}
				} else {
					// 当前段结束，进入下一段
					GameCanvas.routeFrame++;
					GameCanvas.fadeStep = 0;
					GameCanvas.stepRepeat = 0;
					if (GameCanvas.routeFrame >= GameCanvas.mapRows.length) {
						GameCanvas.animating = false;
						GameCanvas.routeDone = true;
					}
				}

			}

			// Checked again because finishing the last segment clears animating; reading mapCols
			// then would index past its end.
			if (GameCanvas.animating) {

				GameCanvas.routeOn = true;

				GameCanvas.cameraX = GameCanvas.mapCols[GameCanvas.routeFrame][0];
				GameCanvas.cameraY = GameCanvas.mapCols[GameCanvas.routeFrame][1];
				GameCanvas.fillBlue = GameCanvas.mapCols[GameCanvas.routeFrame][2];

			}

		}

	}

	private static void checkActions() {

		switch (musicTrack) {
			case 0:

				if (Actor.isPressed(Actor.leftActor) && Actor.leftActor.animDone == true) {
					Actor.createActor(26, 7, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.active = false;
					// The bonus is 500 minus 5 per 12 ticks used. With 240 ticks used it adds 400,
					// and it goes negative past 1200 ticks.
					bonusC += 500 - (Actor.timeMax - Actor.values[8]) / 12 * 5;
					bonusD += Actor.values[0];
					showResult(2, 1);
				}
				break;

			case 1:

				if (Actor.isPressed(Actor.rightActor) && Actor.rightActor.animDone == true) {
					Actor.createActor(26, 9, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.active = false;
					showResult(3, 1);
				}
				break;
			case 2:

				if (Actor.isReleased(Actor.rightActor)
						&& Actor.rightActor.animDone == true
						&& Actor.isReleased(Actor.leftActor)
						&& Actor.leftActor.animDone == true) {
					Actor.createActor(26, 8, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.active = false;

				}
				break;
			case 3:

				if (Actor.isPressed(Actor.leftActor) && Actor.leftActor.animDone == true) {
					Actor.createActor(26, 7, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.active = false;
				}
				break;
			case 4:

				if (Actor.isReleased(Actor.leftActor)
						&& Actor.leftActor.animDone == true ) {
					Actor.createActor(26, 9, (120 + scrollX) << 8,
							(190) << 8, false);
					Actor.active = false;
				}
				break;
			default:
				break;

		}

	}

	private static void updateTimer() {

		if (hasInputFlag(8)) {
			// In both hold modes the timer is reset each tick from holdCount, at 12 ticks per
			// unit, and this returns before the countdown below.
			GameCanvas.holdTimer = GameCanvas.holdCount * 12;

			Actor.pressLeft();

			if (GameCanvas.holdCount <= 0) {

				Actor.releaseLeft();

			}

			return;
		} else if (hasInputFlag(32)) {
			GameCanvas.holdTimer = GameCanvas.holdCount * 12;

			Actor.pressRight();

			if (GameCanvas.holdCount <= 0) {

				Actor.releaseRight();

			}

			return;
		}

		if (hasInputFlag(2) || GameCanvas.inputLockedFlag
				|| hasInputFlag(64) || GameCanvas.currentMenu != 10) {
			return;
		}
		// The countdown runs only in menu 10 while no flag 2 or 64 is set and input is unlocked.
		GameCanvas.holdTimer--;
		if (GameCanvas.holdTimer <= 0) {

			GameCanvas.holdTimer = 0;

			// 时间到，按双方数值判定本局结果
			if (Actor.values[0] == Actor.values[1]) {

				// A tie adds a win to neither side, and closeCurtain skips the values[10]
				// increment while mirrored is set.
				GameCanvas.mirrored = true;
				GameCanvas.musicTrack = 2;
			} else {

				// Ties were handled above, so reaching this branch means values[0] is strictly
				// greater.
				if (Actor.values[0] >= Actor.values[1]) {

					GameCanvas.musicTrack = 0;
					Actor.values[15]++;
				} else if (Actor.values[0] < Actor.values[1]) {

					GameCanvas.musicTrack = 1;
					Actor.values[16]++;
				}
			}

			GameCanvas.animating = false;
			GameCanvas.inputLockedFlag = true;
		}

	}

	/**
	 * routeDone starts true, so isRouteDone reports done before the first step runs.
	 */
	static void startRoute() {
		GameCanvas.inputLockedFlag = true;
		GameCanvas.animating = true;
		GameCanvas.routeFrame = 0;
		GameCanvas.fadeStep = 0;
		GameCanvas.stepRepeat = 0;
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
		curtainFlags = new boolean[2];
	}

	private static void openCurtain() {
		if (curtain <= 0) {
			enterScene(62);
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
	private static void drawCurtain() {
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, 240, curtain);
		screenGraphics.fillRect(0, 320 - curtain, 240, curtain);
	}

	private static boolean canContinue() {
		if (!hasInputFlag(8) && !hasInputFlag(32)
				&& (Actor.values[15] >= 2 || Actor.values[16] >= 2)
				&& !hasInputFlag(16) && Actor.values[16] >= 2) {
			return false;
		}
		return true;
	}

	private void closeCurtain() {
		if (curtain >= 320) {
			if (!hasInputFlag(8) && !hasInputFlag(32)) {
				if (!mirrored) {
					Actor.values[10]++;
				}
				// 双方都未满两胜，继续下一局
				if (Actor.values[15] < 2 && Actor.values[16] < 2) {
					resetStage();
					initRound();
					prepareRound();
					setupHud();
					initCurtain();
					enterScene(61);
					return;
				}
				endRound();
				// Under flag 16 the match winner's tally is incremented and saved.
				if (hasInputFlag(16)) {
					if (settings.getMode() == 1) {
						enterScene(82);
					}
					if (Actor.values[15] >= 2) {
						loader.setLeftWins(loader.getLeftWins() + 1);
					} else if (Actor.values[16] >= 2) {
						loader.setRightWins(loader.getRightWins() + 1);
					}
					loader.save();
					return;
				}
				if (Actor.values[15] >= 2) {
					// Difficulty 5 is the last stage, so levelScores needs at least 6 entries.
					if (difficulty == 5) {
						enterScene(101);
						System.out.println("通关");
						return;
					}
					difficulty++;
					releaseImages2();
					clientId = levelScores[difficulty];
					enterScene(9);
					System.out.println("进入下一关");
				}
				return;
			}
			if (musicTrack == 3) {
				enterScene(92);
			} else {
				enterScene(93);
			}
			endRound();
			return;
		}
		curtain += 15;
	}

	private static void drawClosingCurtain() {
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, 240, curtain);
		screenGraphics.fillRect(0, 320 - curtain, 240, curtain);
	}

	static void stepLeftUnit() {
		Actor.leftActor.state = 39;
		switch (Actor.leftActor.kind) {

		case 0:
			// Kind 0 is moved 110 px past the right edge of the 240-px view.
			Actor.leftActor.posX = (scrollX + 240 + 110) << 8;
			Actor.leftActor.flipped = true;
			break;
		case 1:

			Actor.leftActor.flipped = false;
			break;
		case 2:

			Actor.leftActor.flipped = false;
			break;
		case 3:

			Actor.leftActor.flipped = false;
			break;
		case 4:
			Actor.leftActor.flipped = false;
			break;
		case 5:
			Actor.leftActor.flipped = false;

			Actor.createActor(11, 4, Actor.leftActor.posX, Actor.leftActor.posY,
					Actor.leftActor.flipped);

			break;
		default:
			break;

		}
		Actor.finishActor(Actor.leftActor);
	}

	static void stepRightUnit() {
		Actor.rightActor.state = 39;
		switch (Actor.rightActor.kind) {

		case 0:
			// Kind 0 is moved 110 px past the left edge of the view.
			Actor.rightActor.posX = (scrollX - 110) << 8;
			Actor.rightActor.flipped = false;
			break;
		case 1:
			Actor.rightActor.flipped = true;
			break;
		case 2:
			Actor.rightActor.flipped = true;
			break;
		case 3:
			Actor.rightActor.flipped = true;
			break;
		case 4:
			Actor.rightActor.flipped = true;
			break;
		case 5:
			Actor.rightActor.flipped = true;

			Actor.createActor(11, 4, Actor.rightActor.posX, Actor.rightActor.posY,
					Actor.rightActor.flipped);
			break;
		default:
			break;

		}
		Actor.finishActor(Actor.rightActor);
	}

	/**
	 * Replaces all flags rather than adding to them.
	 */
	private static void setInputState(int state) {
		GameCanvas.inputFlags = 0;
		GameCanvas.addInputFlag(state);
	}

	private static void addInputFlag(int mask) {
		GameCanvas.inputFlags |= mask;
	}

	static boolean hasInputFlag(int state) {
		if ((GameCanvas.inputFlags & state) != 0) {
			return true;
		}
		return false;
	}

	private static void clearInputFlag(int mask) {
		GameCanvas.inputFlags &= ~2;
	}

	private static void clearInputFlags() {
		GameCanvas.inputFlags = 0;
	}

	static void loadEnemyTable() {
		// texts[279] must hold a decimal integer, or parseInt throws NumberFormatException. The
		// table read holds enemyCount * tableColumns entries.
		enemyCount = Integer.parseInt(texts[279]);
		enemyTable = Resources.readShortTable(280, enemyCount * Actor.tableColumns);
	}

	private static void advanceRound() {
		GameCanvas.levelIndex++;
		roundActor.setAction(17, true);

		// finished is set once every enemy entry has been used.
		if (GameCanvas.levelIndex >= enemyCount) {
			GameCanvas.finished = true;
		}
	}

	private static void drawScoreBars() {
		// Columns 0-1 are drawn left-aligned as progress / goal. Columns 2-3 are right-aligned at
		// their x, with goal drawn first and progress placed left of the separator. A goal not yet
		// reached uses the second digit image.
		for (int col = 0; col < 2; col++) {

			short x = speedTable[col];

			drawNumber(buttonImages[0], Actor.progress2[col], x, 31, 0, 0, screenGraphics);

			int n = numberEndX;

			// 中间图片
			screenGraphics.drawImage(gangImage, n, 31, 0);
			n += gangImage.getWidth();

			if (Actor.progress2[col] >= Actor.goal2[col]) {
				drawNumber(buttonImages[0], Actor.goal2[col], n, 31, 0, 0, screenGraphics);
			} else {

				drawNumber(buttonImages[1], Actor.goal2[col], n, 31, 0, 0, screenGraphics);
			}
		}
		for (int col = 2; col < 4; col++) {

			int x = speedTable[col];

			if (Actor.progress2[col] >= Actor.goal2[col]) {
				drawNumber(buttonImages[0], Actor.goal2[col], x, 31, 0, 1, screenGraphics);
			} else {
				drawNumber(buttonImages[1], Actor.goal2[col], x, 31, 0, 1, screenGraphics);
			}

			int n;
			n = numberEndX;
			n -= gangImage.getWidth();
			screenGraphics.drawImage(gangImage, n, 31, 0);

			drawNumber(buttonImages[0], Actor.progress2[col], n, 31, 0, 1, screenGraphics);
		}
	}
}
