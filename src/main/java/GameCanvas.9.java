import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

	static FrameData actors[];

	static short[] shortTable;

	static int activeHead;

	static int camY;

	static int hp[];

	static short map[][];

	private static int numberEndX;

	static int selected;

	static int frameTick2;

	static int heroDriving;

	static Graphics g;

	static GameLink currentScreen;

	private static boolean running;

	static int KEY_SOFT_LEFT;

	static int KEY_SOFT_RIGHT;

	static int KEY_FIRE;

	static int keyFlags;

	static ResourceLoader resLoader;

	private static Actor touchEffect;

	private static Actor frameOverlay;

	private Image panelTile;

	private Image gaugeFrame;

	private int gaugeFrameWidth;

	private int gaugeFrameHeight;

	private Image pipImage;

	private byte pipWidth;

	private byte pipHeight;

	private Image frameBorder;

	private Image portraitSheet;

	static byte command;

	private BattleUnit battleUnits[];

	private static int currentTrack;

	private static Player bgMusic;

	private static String musicNames[];

	private static int musicVolume;

	private int screenWidth;

	private int screenHeight;

	private int yesKey;

	private int noKey;

	private static boolean soundOn;

	private static boolean splashActive;

	private static boolean askingSound;

	private Image soundAskImage;

	private static int introState;

	private String resourceDir;

	private static boolean soundPromptEnabled;

	private Image logoImage;

	private Image hXinImage;

	private Image rXinImage;

	private Image bannerImage;

	private Image logo51Image;

	private Image logo52Image;

	private Player introSound;

	private Image splashBackground;

	private Image logoFrames[];

	private static int splashStep;

	private int smallColumnX[];

	private int largeColumnX[];

	private int splashMarkers[];

	private int splashScript[][];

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

	static int drawPaddedNumber(Image img, int value, int mode, int rows, int x, int y, int paramA, int paramB,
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

	private void drawCloudPanel(Graphics gfx, int ignored, int y) {
		// Four panel tiles form a 2x2 grid from x 130 with 9 px gaps.
		gfx.drawImage(panelTile, 130, y, 0);
		gfx.drawImage(panelTile, (130 + panelTile.getWidth()) + 9, y, 0);
		gfx.drawImage(panelTile, 130, (y + panelTile.getHeight()) + 9, 0);
		gfx.drawImage(panelTile, (130 + panelTile.getWidth()) + 9, (y + panelTile.getHeight()) + 9, 0);
		battleUnits[command].drawPortrait(portraitSheet, 133, y + 3, 0);
		if (resLoader.getUnits() != null) {
			for (int i = 0; i < resLoader.getUnits().length; i++) {
				// Units on the selected stage go to a cell by anchor: 0 is top left, right is top
				// right, and bottom is the bottom row, with the column chosen by a score of 0 or
				// not.
				if (Collision.stages[command] == resLoader.getUnits()[i].getStage()) {
					if (resLoader.getUnits()[i].getAnchor() == 0)
						resLoader.getUnits()[i].drawPortrait(portraitSheet, 133, y + 3, 0);
					else if (resLoader.getUnits()[i].getAnchor() == ResourceLoader.ANCHOR_RIGHT)
						resLoader.getUnits()[i].drawPortrait(portraitSheet, 133 + panelTile.getWidth() + 9, y + 3, 0);
					else if (resLoader.getUnits()[i].getAnchor() == ResourceLoader.ANCHOR_BOTTOM)
						if (resLoader.getUnits()[i].getScore() == 0)
							resLoader.getUnits()[i].drawPortrait(portraitSheet, 133 + (0 * (panelTile.getWidth() + 9)),
									(y + 3) + panelTile.getHeight() + 9, 0);
						else
							resLoader.getUnits()[i].drawPortrait(portraitSheet, 133 + (1 * (panelTile.getWidth() + 9)),
									(y + 3) + panelTile.getHeight() + 9, 0);
				}
			}
		}
	}

	private void drawKeyRow(Graphics gfx, int baseX, int baseY, int count) {
		// Anchor 24 is RIGHT|TOP and transform 2 mirrors the image, so the two halves meet at
		// baseX.
		gfx.drawImage(gaugeFrame, baseX, baseY, 24);
		drawRegion(gaugeFrame, 0, 0, gaugeFrameWidth, gaugeFrameHeight, 2, baseX, baseY, 20);
		// five empty pips, then "count" filled ones drawn over them
		for (byte i = 0; i < 5; i++) {
			// The pip image holds two halves, the left filled and the right empty. Pips step by
			// half width plus 8, and the first sits at baseX - pipWidth/4 - 2 steps - 1. For
			// pipWidth 16 that is a step of 16 and a first pip at baseX - 37.
			drawRegion(pipImage, pipWidth >> 1, 0, pipWidth >> 1, pipHeight, 0,
					baseX - (pipWidth >> 2) - ((pipWidth >> 1) + 8 << 1) - 1 + i * ((pipWidth >> 1) + 8), baseY + 38,
					0);
		}
		// Filled pips overdraw the empty ones from the left. A count above 5 keeps stepping right
		// past the fifth slot.
		for (byte j = 0; j < count; j++)
			drawRegion(pipImage, 0, 0, pipWidth >> 1, pipHeight, 0,
					baseX - (pipWidth >> 2) - ((pipWidth >> 1) + 8 << 1) - 1 + j * ((pipWidth >> 1) + 8), baseY + 38,
					0);
	}

	private void drawFramedBox(Graphics graphics, int boxX, int boxY, int boxWidth, int boxHeight, boolean draw) {
		// The background and bevel go first so the border lines paint over them.
		drawTiledBackground(boxX + 2, boxY + 3, boxWidth - 3, boxHeight - 5);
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
			if (touchEffect != null && touchEffect.slot != -1) {
				// Actor positions are fixed point with 8 fractional bits. For boxX 50, the left
				// effect sits at pixel 50 - 29 + 20 = 41, stored as 41 << 8 = 10496.
				touchEffect.posX = (boxX - 29 + 20) << 8;
				touchEffect.posY = (boxY - 9 + 15) << 8;
				touchEffect.setFlip(false);
				touchEffect.draw(graphics);
				touchEffect.posX = (boxX + boxWidth - 6 - 3 + 20) << 8;
				touchEffect.posY = (boxY - 9 + 15) << 8;
				touchEffect.setFlip(true);
				touchEffect.draw(graphics);
			}
			if (frameOverlay != null && frameOverlay.slot != -1) {
				frameOverlay.posX = (boxX - 29 + 20) << 8;
				frameOverlay.posY = (boxY - 9 + 15) << 8;
				frameOverlay.draw(graphics);
				frameOverlay.posX = (boxX + boxWidth - 6 - 3 + 20) << 8;
				frameOverlay.posY = (boxY - 9 + 15) << 8;
				frameOverlay.draw(graphics);
			}
		}
	}

	private static void setVolume(int volume) {
		VolumeControl vc;
		(vc = (VolumeControl) bgMusic.getControl("VolumeControl")).setLevel(volume * 20);
	}

	static void playMusic(int trackIndex, int loopCount) {
		// Does nothing when not running or when the index is negative.
		if (running) {
			if (trackIndex >= 0)
				try {
					// The same track is not restarted.
					if (currentTrack == trackIndex)
						return;
					// The old player is stopped and closed before the new one is created.
					stopMusic();
					currentTrack = trackIndex;
					String nameMusic = (new StringBuffer()).append(musicNames[trackIndex]).append(".mid").toString();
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
					System.out.println((new StringBuffer()).append("playsound=").append(e.toString()).toString());
				}
		}
	}

	public static void stopMusic() {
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

	static byte readUnsignedByte(DataInputStream dataInputStream) {
		try {
			int i;
			return (byte) (i = dataInputStream.readByte() & 0xff);
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	static int readUnsignedShort(DataInputStream dataInputStream) {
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

	static int readInt32(DataInputStream dataInputStream) {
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
	static int readBytes(DataInputStream dataInputStream, byte is[], int reserved, int length) {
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
			g.drawRegion(image, sx, sy, w, h, transform, x_dest, y_dest, anchor);
		} catch (Exception e) {
		}
	}

	private static void drawClippedImage(Graphics gfx, Image img, int clipCropX, int clipCropY, int clipW, int clipH,
			int alpha, int targetX, int targetY) {
		// The clip is clipW x clipH at the target, and the image is shifted left by clipCropX.
		// clipCropY and alpha are not used.
		gfx.setClip(targetX, targetY, clipW, clipH);
		gfx.drawImage(img, targetX - clipCropX, targetY, 0);
		resetClip();
	}

	private static void logError(String msg, Exception ex) {
		g.setColor(16711680);
		g.drawString(msg, 10, 10, 20);
		g.drawString(ex.toString(), 0, 50, 20);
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
		g.setClip(0, 0, 240, 320);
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

	private void releaseImages() {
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

	private void updateIntro() {
		if (askingSound) {
			if (isKeyDown(yesKey)) {
				soundOn = true;
				splashActive = true;
				askingSound = false;
			} else if (isKeyDown(noKey)) {
				soundOn = false;
				splashActive = true;
				askingSound = false;
			}
			// Either answer moves to state 2 and drops the prompt images.
			if (isKeyDown(yesKey) || isKeyDown(noKey)) {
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
			if (!soundPromptEnabled) {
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
							if (splashScript[splashStep][(i << 1) + 1] == splashMarkers[0])
								g.drawImage(logo51Image, ox + imageOff[i], 107, 17);
							else if (splashScript[splashStep][(i << 1) + 1] == splashMarkers[1])
								g.drawImage(logoFrames[splashScript[splashStep][i << 1]], ox, 134, 3);
							else if (splashScript[splashStep][(i << 1) + 1] == splashMarkers[2])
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
			if (logoFrames == null) {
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

	private void loadSound() {
		try {
			introSound = Manager.createPlayer(getClass()
					.getResourceAsStream((new StringBuffer()).append(resourceDir).append("/sound1.mid").toString()),
					"audio/midi");
			introSound.realize();
			introSound.setLoopCount(1);
		} catch (Exception e) {
		}
	}

	private void toggleSound() {
		try {
			if (soundOn) {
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

	private void releaseGameImages() {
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
}
