import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game Canvas
 * 游戏主画布类
 */
public final class GameCanvas extends Canvas implements Runnable {
	private static String[] imageFileNames;

	// lib resource
	public static DialogBox[] imageSets;

	public static DialogBox currentImageSet;

	static FrameData[] actors;

	static byte[] dataBuffer;

	static int[] valueTable;

	static int loadStep;

	private static short[] mapTiles;

	private static byte[] mapFlags;

	private static short[][] mapLayers;

	static byte[][][] mapData;

	static int currentMap;

	static int currentRoom;

	static int currentScene;

	private static int targetIndex;

	private static Actor focusActor;

	private static boolean mapLoaded;

	private static short[] viewport;

	static int[] tileIndices;

	private static int levelIndex;

	private static short[] hitBoxes;

	private static int objectCount;

	static int curStageId;

	static int clientId;

	static int menuIndex;

	// right edge of the last number drawn by drawScore
	private static int digitsEndX;

	static boolean paused;

	static boolean[] levelUnlocked;

	static int selectedLevel;

	// [0] is the picked card, [1..5] are random cards of another type
	private static int[] cardChoices;

	static boolean soundOn;

	static int volume;

	static short[][] scriptTables;

	static Graphics screenGraphics;

	// 12x12 bitmap glyphs, 18 bytes each
	private static byte[][][] fontGlyphs;

	static SaveRecord saveRecord;

	private Actor cursorActor;

	private static Actor bossActor;

	private static Actor dialogB;

	private static Actor bulletActor;

	private Actor bottomEntry;

	// curtain transition phases
	private static boolean curtainOpening;

	private static boolean curtainDropping;

	private static boolean curtainClosing;

	private static int nextMode;

	private Image background;

	private Image backgroundTop;

	private Image actionBackground;

	private Image actionTile;

	private static int panelOffsetY;

	private int headerWidth;

	private int headerHeight;

	private Image topTitleImage;

	private Image headStrip;

	private Image commandStrip;

	private Image commandBack;

	private Image chains;

	private Image goldBox;

	private int goldBoxWidth;

	private int goldBoxHeight;

	private byte chainsWidth;

	private byte chainsHeight;

	private Image backBoard;

	private int backBoardWidth;

	private int backBoardHeight;

	private Image grayBox;

	private int grayBoxWidth;

	private int grayBoxHeight;

	static Image propsCommand;

	private Image cloudImage;

	private static Image smallNumbers;

	static Image bigNumberImg;

	private Image jumpImage;

	private static Image arrowImage;

	private static byte arrowWidth;

	private static Image bigNumbers;

	private Image optionBox;

	private int optionBoxWidth;

	private int optionBoxHeight;

	private Image optionVoice;

	private byte voiceWidth;

	private byte voiceHeight;

	private Image chooseBox;

	private Image chestImage;

	static Image hudImage;

	private Image frameImage2;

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

	private Image waterImage;

	// how far each card is raised
	private static byte[] cellRaise;

	private static boolean[] firstBlinkOn;

	private static boolean[] secondBlinkOn;

	private static boolean[] firstPicked;

	private static boolean[] secondPicked;

	private static byte firstBlink;

	private static byte secondBlink;

	private static byte resultDelay;

	private static boolean picking;

	private static int shakeTimer;

	private static int tipIndex;

	private Image overlayImage;

	private Image[] arrowImages;

	private static int reelItemWidth;

	private static int reelItemHeight;

	private static Actor bgSprite;

	private Image loadingBar;

	private short[] reelOffsets;

	private static short reelOffsetIndex;

	private byte barFrame;

	private byte barTick;

	private short[] barFrames;

	private int waterScroll;

	private static int curtainTargetY;

	private static int curtainTargetX;

	private static int curtainX;

	private static int curtainY;

	private static int curtainSpeed;

	/**
	 * Draws one 12x12 bitmap glyph, one point per set bit.
	 */
	private static void drawGlyph(byte[] glyph, Graphics g, int x, int y, int color) {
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
		tileIndices = null;
		hitBoxes = null;
		mapTiles = null;
		mapFlags = null;
		mapLayers = null;
		mapData = null;
		currentMap = -1;
		currentRoom = -1;
		targetIndex = -1;
		mapLoaded = false;
		Actor.instances = null;
		Actor.spriteCache = null;
		releaseActors();
		resetMap();
		objectCount = 0;
		currentMap = -1;
		currentRoom = -1;
		targetIndex = -1;
		focusActor = null;
		mapLoaded = false;
		resetView();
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
			if (Actor.isOptionalPage(page) && curStageId != page && clientId != page) {
				return;
			}
			if (imageSets[page] == null) {
				imageSets[page] = new DialogBox();
				imageSets[page].load(imageFileNames[page]);
				imageSets[page].setPosition(0, 0);
				imageSets[page].init();
			}
		} else if ((FrameData.bitMasks[page] & 1L << levelIndex) != 0L && imageSets[page] == null) {
			imageSets[page] = new DialogBox();
			imageSets[page].load(imageFileNames[page]);
			imageSets[page].setPosition(0, 0);
			imageSets[page].init();
		}
		new StringBuffer("loadGli : ").append(page).toString();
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

	static short toShort(byte high, byte low) {
		// The low byte is masked so it does not sign-extend, while the high byte keeps the sign:
		// (0x01, 0xFF) gives 511.
		return (short) (high << 8 | low & 0xff);
	}

	/**
	 * 载入菜单图片和读条字体
	 */
	private void loadMenuImages() {
		background = loadImage("/Background.img");
		backgroundTop = loadImage("/BackgTOP.img");
		headerWidth = backgroundTop.getWidth();
		headerHeight = backgroundTop.getHeight();
		waterImage = loadImage("/water.img");
		topTitleImage = loadImage("/BackgTOPStr.img");
		headStrip = loadImage("/BackgHeadStr.img");
		commandStrip = loadImage("/CommdStr.img");
		commandBack = loadImage("/CommdBack.img");
		propsCommand = loadImage("/PropsCommd.img");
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
		optionBoxWidth = optionBox.getWidth();
		optionBoxHeight = optionBox.getHeight();
		if (optionVoice == null) {
			optionVoice = loadImage("/optionvoice.img");
		}
		voiceWidth = (byte) optionVoice.getWidth();
		voiceHeight = (byte) optionVoice.getHeight();
		if (chains == null) {
			chains = loadImage("/Chains.img");
		}
		chainsWidth = (byte) chains.getWidth();
		chainsHeight = (byte) chains.getHeight();
		if (goldBox == null) {
			goldBox = loadImage("/BOX_Gold_brink.img");
		}
		goldBoxWidth = goldBox.getWidth();
		goldBoxHeight = goldBox.getHeight();
		backBoard = loadImage("/BOX_back_Board.img");
		backBoardWidth = backBoard.getWidth();
		backBoardHeight = backBoard.getHeight();
		if (grayBox == null) {
			grayBox = loadImage("/MenuGrayBox.img");
		}
		grayBoxWidth = grayBox.getWidth();
		grayBoxHeight = grayBox.getHeight();
		if (chooseBox == null) {
			chooseBox = loadImage("/choosebox.img");
		}
		chooseBox.getWidth();
		chooseBox.getHeight();
		smallNumbers = loadImage("/Smallnumber.img");
		loadingBar = loadImage("/Loginbar.img");
		try {
			// Cleared first, so a read that fails early leaves no old glyphs behind.
			fontGlyphs = null;
			// File layout: a short group count, then for each group a byte glyph count and 18
			// bytes per glyph.
			DataInputStream stream = new DataInputStream("/loadingfont.bin".getClass()
					.getResourceAsStream("/loadingfont.bin"));
			short count = stream.readShort();
			fontGlyphs = new byte[count][][];
			for (int i = 0; i < count; i++) {
				byte glyphCount = stream.readByte();
				fontGlyphs[i] = new byte[glyphCount][18];
				for (int j = 0; j < glyphCount; j++) {
					stream.read(fontGlyphs[i][j], 0, 18);
				}
			}
			return;
		} catch (IOException e) {
			return;
		}
	}

	private static void initSaveRecord() {
		if (saveRecord == null) {
			if (!(saveRecord = new SaveRecord()).load()) {
				System.out.println("\u8bb0\u5f55\u635f\u574f\u6216\u7a7a\u8bb0\u5f55");
			}
			// Saved even when loading failed, so a fresh record gets written.
			saveRecord.save();
		}
	}

	/**
	 * 释放资源
	 */
	private void releaseImages() {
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
		fenceImage = null;
		chestImage = null;
		bridgeImage = null;
		jumpImage = null;
		frameImage2 = null;
		hudImage = null;
		cloudImage = null;
		arrowImage = null;
		bigNumbers = null;
		overlayImage = null;

		if (bgSprite != null) {
			releaseActor(bgSprite.slot);
		}
		arrowImages[0] = null;
		arrowImages[1] = null;
		// A slot of -1 means the actor holds no slot, so there is nothing to release.
		if (dialogB != null && dialogB.slot != -1) {
			releaseActor(dialogB.slot);
		}
		if (bulletActor != null && bulletActor.slot != -1) {
			releaseActor(bulletActor.slot);
		}
		if (bottomEntry != null) {
			releaseActor(bottomEntry.slot);
		}
		bottomEntry = null;
		bigNumberImg = null;
		brickImage = null;
		System.gc();

		System.out.println("释放资源");
	}

	private static void openCurtain() {
		curtainOpening = true;
		curtainDropping = false;
	}

	private static void closeCurtainTo(int mode) {
		nextMode = mode;
		curtainClosing = true;
	}

	private static boolean isCurtainIdle() {
		if (!curtainOpening && !curtainDropping && !curtainClosing) {
			return true;
		}
		return false;
	}

	/**
	 * Steps the curtain: opens sideways, drops down with a short shake,
	 * or closes and then switches to the given mode.
	 */
	private static void updateCurtain(int mode) {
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
			// 20 per frame; gotoMode gets this method's argument.
			if ((curtainY -= 40) <= -20) {
				curtainY = -20;
			}
			if (curtainY == -20 && (curtainX -= 20) <= 0) {
				curtainX = 0;
				System.out.println(new StringBuffer("gotomode=").append(mode).toString());
				gotoMode(mode);
			}
		}
	}

	/**
	 * Draws the reel with the previous, current and next item.
	 */
	private void drawReel(Graphics g, int x, int y, int index) {
		// Actor positions are fixed point with 8 fraction bits.
		bgSprite.posX = x << 8;
		bgSprite.posY = y << 8;
		bgSprite.draw(g);
		x++;
		// Clipped to the reel window, so the neighbouring items only show in part.
		g.setClip(88, 219, 66, 61);
		if (index == 0) {
			// Item 0 shows the last item above it and the last item shows item 0 below it, so the
			// reel wraps. Items are stacked vertically in the strips, reelItemHeight apart.
			drawImageRegion(arrowImages[0], 0, 0 + reelItemHeight * (GameData.reelItems.length - 1), reelItemWidth, reelItemHeight, 0, x, y - 20 + 4 - 61 + reelOffsets[reelOffsetIndex], 17);
		} else {
			drawImageRegion(arrowImages[0], 0, 0 + (index - 1) * reelItemHeight, reelItemWidth, reelItemHeight, 0, x, y - 20 + 4 - 61 + reelOffsets[reelOffsetIndex], 17);
		}
		drawImageRegion(arrowImages[1], 0, 0 + index * reelItemHeight, reelItemWidth, reelItemHeight, 0, x, y + 5 - 61 + reelOffsets[reelOffsetIndex], 17);
		if (index == GameData.reelItems.length - 1) {
			drawImageRegion(arrowImages[0], 0, 0, reelItemWidth, reelItemHeight, 0, x, y + 20 + 7 - 61 + reelOffsets[reelOffsetIndex], 17);
		} else {
			drawImageRegion(arrowImages[0], 0, 0 + (index + 1) * reelItemHeight, reelItemWidth, reelItemHeight, 0, x, y + 20 + 7 - 61 + reelOffsets[reelOffsetIndex], 17);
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
	private void drawCards(Graphics g, int x, int y, int first, int second, int mode) {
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
		if (firstBlink > 0) {
			// The card shows on odd counts and hides on even ones; line 677 draws a card only when
			// both blink flags are on.
			firstBlinkOn[first] = firstBlink % 2 != 0;
			if (--firstBlink == 0) {
				firstPicked[first] = true;
				// Modes 13, 9, 86 and 87 close the curtain as soon as the first pick is settled;
				// other modes wait 20 frames for the result.
				if (mode != 13 && mode != 9 && mode != 86 && mode != 87) {
					resultDelay = 20;
				} else {
					closeCurtainTo(mode);
					picking = false;
				}
			}
		}
		if (secondBlink > 0) {
			secondBlinkOn[second] = secondBlink % 2 != 0;
			if (--secondBlink == 0) {
				cardChoices[0] = second;
				byte[] types = GameData.cardTypes;
				Vector candidates = new Vector();
				// Candidates are indices of cards whose type differs from the picked card.
				for (int i = 0; i < types.length; i++) {
					if (types[i] != GameData.cardTypes[cardChoices[0]]) {
						candidates.addElement(new StringBuffer(String.valueOf(i)).toString());
					}
				}
				// Five are drawn without repeats, so at least five cards must have another type.
				for (int i = 1; i < 6; i++) {
					byte pick = (byte) GameData.random(0, candidates.size() - 1);
					String entry = (String) candidates.elementAt(pick);
					cardChoices[i] = Integer.parseInt(entry);
					candidates.removeElementAt(pick);
				}
				closeCurtainTo(mode);
				picking = false;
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

	private static void drawNumberWithArrow(Graphics g, int x, int y, int value, boolean withArrow, int align) {
		x -= 16;
		if (withArrow) {
			drawNumber(bigNumbers, value, x + arrowWidth + 2, y + 1, 2, align, g);
			// The arrow is placed from digitsEndX, so it relies on the number just drawn having
			// set it.
			g.drawImage(arrowImage, digitsEndX - arrowWidth, y, 0);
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
		drawImageRegion(canvas.loadingBar, 0, 0, canvas.loadingBar.getWidth(), canvas.loadingBar.getHeight(), 2, 169, top, 20);
		if (showText) {
			drawGlyphText(fontGlyphs[13], screenGraphics, 105, top + 27, 240, 2, 11403008);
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
				drawGlyphText(fontGlyphs[0 + Integer.parseInt(digits.substring(i, i + 1))], textGraphics, textX, textY, 240, 2, 11403008);
				textX += 6;
			}
			int endX = textX;
			drawGlyphText(fontGlyphs[12], screenGraphics, endX, top + 27, 240, 2, 11403008);
			drawGlyphText(fontGlyphs[13], screenGraphics, endX + 15, top + 27, 240, 2, 11403008);
			return;
		}
	}

	/**
	 * Draws the menu background with the scrolling water strip.
	 */
	private void drawMenuBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(53, 94, 138, 138);
		g.drawImage(waterImage, 0 - waterScroll, 64 + panelOffsetY, 0);
		// A mirrored copy follows right after the strip, so the 10-pixel scroll has no gap until
		// it wraps at the image width.
		drawImageRegion(waterImage, 0, 0, waterImage.getWidth(), waterImage.getHeight(), 2, 0 + waterImage.getWidth() - waterScroll, 64 + panelOffsetY, 0);
		waterScroll += 10;
		if (waterScroll > waterImage.getWidth()) {
			waterScroll = 0;
		}
		g.drawImage(actionBackground, 53, 94 + panelOffsetY, 0);
		// The background is drawn last so it lies over the water and the action panel.
		g.drawImage(background, 0, 0, 0);
	}

	private static void drawTip() {
		drawGlyphText(fontGlyphs[60 + tipIndex], screenGraphics, 24, 240, 187, 0, 16763904);
	}

	/**
	 * Draws the score zero-padded to seven digits, centred at the top.
	 */
	private static void drawScore(Image digits, int score, int x, int y, int spacing, int align, Graphics g) {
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
		digitsEndX = drawX;
		g.setClip(0, 0, 240, 320);
	}
}
