import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	private static String[] imageFileNames;

	static final int imageSlotCount;

	public static DialogBox[] imageSets;

	public static DialogBox currentImageSet;

	static FrameData[] actors;

	static byte[] dataBuffer;

	static int[] indexTable;

	static short[] shortTable;

	private static int entryCount;

	static Actor[] actorList;

	static short[] entityTypes;

	static int activeHead;

	static int currentIndex;

	private static int groupCount;

	private static short[] groupIds;

	private static byte[] groupSizes;

	private static short[][] frameTable;

	static byte[][][] mapData;

	static int cameraX2;

	static int cameraY2;

	static int gameMode;

	static int scrollX;

	private static int actorSlotLimit;

	static int[] scoreTable;

	private static int levelIndex;

	private static short[] actorSlotIndex;

	static int cameraWidth;

	static int delay;

	private Image backBuffer;

	public static int bgWidth;

	private boolean hidden;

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

	static int curStageId;

	static int clientId;

	static boolean inputLocked;

	static int frameSkip;

	static boolean[] flags;

	static int cameraX;

	static int cameraY;

	static int fillBlue;

	static boolean paused;

	static boolean animating;

	static short[][] mapRows;

	static short[][] mapCols;

	static int curtain;

	static int difficulty;

	static boolean finished;

	static int levelIndex2;

	private static Actor bonusSprite;

	private static Image bgImage;

	static short[][] enemyTable;

	static int enemyCount;

	private static int loadProgress;

	static int frameTick2;

	/** 与对方联接通讯 */
	static GameLink gameLink;

	private static int menuBackTarget;

	static int actionMaskB;

	static int actionMaskA;

	static int actionMaskC;

	static int keysDown;

	static int keysPressed;

	static int hitCount;

	private static int cacheKey;

	private static int keyHoldTicks;

	private static int flagBits;

	/**
	 * Ring buffer of 6 key states.
	 */
	private static int[] keyQueue;

	/**
	 * Write index into keyQueue.
	 */
	private static int progress;

	/**
	 * Read index into keyQueue.
	 */
	private static int progressMax;

	private static byte[] cData;

	private static int cEntryCount;

	public static String[] resourceNames;

	private static byte[] entryFlags;

	static byte[][][] fontData;

	private static byte[][][] digitSprites;

	private static DataInputStream resourceStream;

	private static int countK;

	private static Image fadeBg;

	private static boolean isScreenReady() {
		// Flag 16 marks a linked game. Unlinked games are always ready; linked ones are ready only
		// when the link reports 1.
		if ((hasInputFlag(16)) && (gameLink.getErrorCode() == 1) || (!(hasInputFlag(16)))) {
			return true;
		}
		return false;
	}

	private static void updateScreen() {
		if (hasInputFlag(16)) {
			if (gameLink.getErrorCode() == 1) {
				MessageCodec.sendActors(gameLink);
			}
			if (gameLink.getErrorCode() == 2) {
				MessageCodec.sendGameState(gameLink);
			}
		}
		int nId = frameTick2;
		// Receiving is skipped when frameTick2 is 81. In that state the link is stopped and
		// replaced with a fresh GameLink, with Bluetooth checked first.
		if ((nId != 81) && (hasInputFlag(16))) {
			if (gameLink.getErrorCode() == 2) {
				MessageCodec.receiveFromLink(gameLink);
			}
			if (gameLink.getErrorCode() == 1) {
				MessageCodec.receiveFromPeer(gameLink);
			}
		}
		nId = frameTick2;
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

	private static void handleScreenActions() {
		if (hasInputFlag(16)) {
			if (gameLink.getErrorCode() == 1) {
				MessageCodec.sendServerId(gameLink);
			}
			if (gameLink.getErrorCode() == 2) {
				MessageCodec.sendClientId(gameLink);
			}
		}
		if (hasInputFlag(16)) {
			if (gameLink.getErrorCode() == 2) {
				MessageCodec.receiveFromClient(gameLink);
			}
			if (gameLink.getErrorCode() == 1) {
				MessageCodec.receiveFromServer(gameLink);
			}
		}
	}

	private static void handleStartInput() {
		// Mask 131072 comes from key codes -7, 22 and -22. Every branch stores frameTick2 in
		// menuBackTarget before switching scenes.
		if (isKeyDown(131072) && !(hasInputFlag(16))) {
			clearKeys();
			menuBackTarget = frameTick2;
			enterScene(11);
		}
		if ((hasInputFlag(16)) && (gameLink.getErrorCode() == 1)) {
			if (isKeyDown(131072)) {
				clearKeys();
				menuBackTarget = frameTick2;
				enterScene(77);
			} else if (isActionHeld(Actor.START, 131072)) {
				clearKeys();
				menuBackTarget = frameTick2;
				enterScene(78);
			}
		}
	}

	/** Loading Resource */
	private static void loadResourcePhase() {
		try {
			// Each call runs the one step chosen by countK. The a.bin stream opened at step 1
			// stays open until step 7, so steps 1, 5 and 7 must run in that order. Other values do
			// nothing.
			if (countK == 1) {
				resourceStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
				entryFlags = new byte[entryCount = ((DataInputStream) resourceStream).readUnsignedShort()];
				FrameData.bitMasks = new long[entryCount];
				for (int i = 0; i < entryCount; i++) {
					entryFlags[i] = ((DataInputStream)resourceStream).readByte();
					FrameData.bitMasks[i] = resourceStream.readLong();
				}
				actors = new FrameData[entryCount];
				FrameData.indexTable = new int[entryCount];
			} else if (countK == 5) {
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
			} else if (countK == 7) {
				resourceStream.close();
				resourceStream = null;
				loadStrings();
			} else if (countK == 8) {
				loadRecords("/menufont.bin");
			} else if (countK == 9) {
			} else if (countK == 10) {
				MessageCodec.registerCommands();
			}

		} catch (Exception exception) {
			logError("CGame LoadingLogoRes", exception);
		}
	}

	/** 虚拟按键 */
	static void clearActionMasks() {
		actionMaskA = actionMaskB = actionMaskC = 0;
	}

	static void addActionBitsA(int nActionA) {
		actionMaskA = (actionMaskA | nActionA);
	}

	static void addActionBitsB(int nActionB) {
		actionMaskB = (actionMaskB | nActionB);
	}

	static void addActionBitsC(int nActionC) {
		actionMaskC = (actionMaskC | nActionC);
	}

	static boolean isActionActive(Actor nActionSprite, int nActionA) {
		// inputLocked blocks every query. MENU reads the key-derived state and other actors read
		// the virtual masks, which only accumulate until clearActionMasks.
		if (inputLocked) {
			return false;
		}
		if (nActionSprite == Actor.MENU) {
			if (((hitCount & nActionA) != 0))
				return true;
		} else if (((actionMaskA & nActionA) != 0)) {
			return true;
		}
		return false;
	}

	static boolean isActionHeld(Actor nActionSprite, int nActionB) {
		if (inputLocked) {
			return false;
		}
		if (nActionSprite == Actor.MENU) {
			if (((keysPressed & nActionB) != 0))
				return true;
		} else if (((actionMaskB & nActionB) != 0)) {
			return true;
		}
		return false;
	}

	static boolean isActionTriggered(Actor nActionSprite, int nActionC) {
		if (inputLocked) {
			return false;
		}
		if (nActionSprite == Actor.MENU) {
			if (((keysDown & nActionC) != 0))
				return true;
		} else if (((actionMaskC & nActionC) != 0)) {
			return true;
		}
		return false;
	}

	/** 按键码 */
	private static void resetKeyState() {
		keysDown = (keysPressed = hitCount = cacheKey = (keyHoldTicks = 0));
		flagBits = 0;
		for (int i = 0; i < 6; i++) {
			keyQueue[i] = 0;
		}
		progress = progressMax = 0;
	}

	/** Adds a key state to the 6-slot ring buffer; returns false when it is full. */
	private static boolean enqueueKey(int nKey) {
		// One slot always stays empty so a full ring can be told from an empty one, so at most 5
		// states can wait. When full, the state is dropped, but flagBits still holds it for the
		// empty-queue fallback in pollKeyQueue.
		if ((progress + 1) % 6 == progressMax) {
			return false;
		}
		keyQueue[progress] = nKey;
		progress = (progress + 1) % 6;
		return true;
	}

	/** Takes the next key state; a second press of the same key within 4 ticks sets hitCount. */
	private static void pollKeyQueue() {
		int nKey;
		// progress is the write index and progressMax the read index. With nothing queued, the
		// live flagBits state is used, so held keys still register.
		if (progress == progressMax) {
			nKey = flagBits;
		} else {
			nKey = keyQueue[progressMax];
			progressMax = (progressMax + 1) % 6;
		}
		// These are the bits set now but not on the previous poll. With keysDown 4 and nKey 5,
		// keysPressed is 1.
		keysPressed = ~keysDown & nKey;
		keysDown = nKey;
		keyHoldTicks++;
		if (keysPressed != 0) {
			// keyHoldTicks is zeroed on the first press and incremented each poll. So the same key
			// pressed again within 3 polls counts as a double press. cacheKey is then cleared so a
			// third press starts a new pair.
			if ((cacheKey != 0) && (keyHoldTicks < 4) && (cacheKey == keysPressed)) {
				hitCount = keysPressed;
				cacheKey = 0;
			} else {
				keyHoldTicks = (hitCount = 0);
				cacheKey = keysPressed;
			}
		} else {
			// hitCount lasts for one poll only.
			if (hitCount != 0) {
				hitCount = 0;
			}
		}
	}

	private static boolean hasKeyPressed() {
		if (keysPressed != 0) {
			return true;
		}
		return false;
	}

	static boolean isKeyDown(int nKey) {
		if ((keysPressed & nKey) != 0) {
			return true;
		}
		return false;
	}

	protected final void keyPressed(int nKey) {
		// While hidden, only key code -7 is handled. It unhides and may change the stage depending
		// on frameTick2, and no key state is queued. frameTick2 values 10 and 11 change nothing.
		if (hidden) {
			if ((nKey == -7)) {
				hidden = false;
				if ((frameTick2 == 7) || (frameTick2 == 18) || (frameTick2 == 22) || (frameTick2 == 67)
						|| (frameTick2 == 6) || (frameTick2 == 97) || (frameTick2 == 80) || (frameTick2 == 70)
						|| (frameTick2 == 71) || (frameTick2 == 74) || (frameTick2 == 75) || (frameTick2 == 8)
						|| (frameTick2 == 68) || (frameTick2 == 69) || (frameTick2 == 13) || (frameTick2 == 73)
						|| (frameTick2 == 84) || (frameTick2 == 86) || (frameTick2 == 85) || (frameTick2 == 87)
						|| (frameTick2 == 79) || (frameTick2 == 83)) {
					setStage(1, -1);
				} else {
					if ((frameTick2 == 10) || (frameTick2 == 11)) {
					} else {
						if ((hasInputFlag(4)) || (hasInputFlag(1)) || (hasInputFlag(32)) || (hasInputFlag(8))) {
							setStage(3, -1);
						}
					}
				}
			}
			return;
		}
		// Unmapped codes give mask 0, but the current state is still queued.
		int nKeyCode = keyCodeToMask(nKey);
		flagBits = (flagBits | nKeyCode);
		enqueueKey(flagBits);
	}

	protected final void keyReleased(int nCode2) {
		flagBits = (flagBits & ~keyCodeToMask(nCode2));
		enqueueKey(flagBits);
	}

	public final void pointerPressed(int nX, int nY) {
		// All key state and the queue are cleared before the soft key is sent, so a touch never
		// combines with held keys.
		resetKeyState();
		// frameTick2 1 and 9 take -7 from any touch. Otherwise the two 40 x 20 px zones, with
		// exclusive bounds, send -6 on the left and -7 on the right.
		if ((frameTick2 == 1) || (frameTick2 == 9)) {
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
		keyReleased(0);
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
				int nL = (groupSizes[i] = (byte) (dataBuffer[nAt++]));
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
			Actor.loadTables();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/** Runs one step of level loading and returns the progress reached. */
	private int advanceLoading() {
		try {
			if (loadProgress <= 0) {
				if (hasInputFlag(8) || hasInputFlag(32)) {
					// In modes 8 and 32 the level comes from curStageId, otherwise from clientId.
					levelIndex = curStageId;
				} else {
					levelIndex = clientId;
				}
				loadProgress = 1;
				MessageCodec.quitting = false;
			} else {
				if (loadProgress < 2) {
					loadRecords("/gamefont.bin");
					resetState(true);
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
					if (Actor.isPreloaded(nId)) {
						loadPage(nId, true);
					} else if (hasMatchingAction(nId)) {
						loadPage(nId, true);
					} else if ((nId == 28) || (nId == 26) || (nId == 32) || (nId == 34)) {
						loadPage(nId, true);
					} else if ((nId == 25) && (hasInputFlag(1))) {
						loadPage(nId, true);
					} else if ((hasInputFlag(8)) && (nId == 23)) {
						loadPage(nId, true);
					} else if ((hasInputFlag(32)) && (nId == 24)) {
						loadPage(nId, true);
					} else if (((hasInputFlag(8)) || (hasInputFlag(32)))) {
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
					if (curStageId == clientId) {
						currentImageSet = new DialogBox();
						currentImageSet.setTitle(imageFileNames[curStageId]);
						currentImageSet.setPosition(1, 0);
						currentImageSet.show();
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

							backgroundImage = Image.createImage("/hero0" + (curStageId + 1) + "_body.img");
							if ((hasInputFlag(8)) || (hasInputFlag(32))) {
								gangImage = Image.createImage("/gang.img");
							} else {
								frameImage = Image.createImage("/hero0" + (clientId + 1) + "_body.img");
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
									cData = new byte[cEntryCount << 2];
									dataInputStream.readFully(cData, 0, cEntryCount << 2);
									int nStart = 0;
									if (nLevelIndex2 > 0) {
										// c.bin holds the entry count, then one 4-byte end offset
										// per level, counted from after that table. A level spans
										// from the previous end (0 for level 0) to its own end.
										// With ends 100 and 250, level 1 skips 100 bytes and reads
										// 150.
										nStart = readInt(cData, nLevelIndex2 - 1 << 2, 4);
									}
									dataInputStream.skip(nStart);
									DataInputStream dataInputStream2 = dataInputStream;
									int nLevelIndex22 = nLevelIndex;
									int nStart2 = 0;
									if (nLevelIndex22 > 0) {
										nStart2 = readInt(cData, nLevelIndex22 - 1 << 2, 4);
									}
									dataBuffer = new byte[readInt(cData, nLevelIndex22 << 2, 4)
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
																Actor.resetActors();
																resetCamera();
																setupSprites();
																initScene();
																if (hasInputFlag(1)) {

																	actors[25].renderer = imageSets[25];
																	levelIndex2 = 0;
																	addInputFlag(2);
																	finished = false;
																	// levelIndex2 was just set to 0, so this takes
																	// column 2 of the stage's first row. enemyTable has
																	// enemyCount rows per stage.
																	bonusSprite = Actor.spawn(25
																			, enemyTable[levelIndex2
																					+ curStageId * enemyCount][2]
																			, 0, 30720, false);
																	Actor.limits[4] = (short) Actor.fullValue;
																	Actor.limits[5] = (short) Actor.fullValue;
																	bgImage = loadImage("/helpTrainingBack.img");
																}

																if (hasInputFlag(4)) {
																	// Difficulty 0 to 5 gives delay 0, 0, 1, 2, 3, 4 and
																	// difficultyLevel 2, 2, 1, 1, 0, 0. Other values
																	// leave both unchanged.
																	switch (difficulty) {
																	case 0:
																		delay = 0;
																		Actor.difficultyLevel = (2);
																		break;
																	case 1:
																		delay = 0;
																		Actor.difficultyLevel = (2);
																		break;
																	case 2:
																		delay = 1;
																		Actor.difficultyLevel = (1);
																		break;
																	case 3:
																		delay = 2;
																		Actor.difficultyLevel = (1);
																		break;
																	case 4:
																		delay = 3;
																		Actor.difficultyLevel = (0);
																		break;
																	case 5:
																		delay = 4;
																		Actor.difficultyLevel = (0);
																		break;
																	}
																}

																if (hasInputFlag(128)) {
																	Actor.limits[4] = (short) Actor.fullValue;
																	Actor.limits[5] = (short) Actor.fullValue;
																}

																setupLevel();
																if (hasInputFlag(1)) {
																	setStage(5 + curStageId, -1);
																	enterScene(10);
																} else {
																	if (hasInputFlag(8)) {
																		Actor.spawn(26, 6
																				, 120 + scrollX
																				<< 8
																				, 48640, false);
																		Actor.spawn(45, 0, 0, 0, false);
																		setStage(5 + curStageId, -1);
																		enterScene(64);
																	} else {
																		if (hasInputFlag(32)) {
																			Actor.spawn(26, 6
																					, 120 + scrollX
																					<< 8
																					, 48640, false);
																			Actor.spawn(45, 1, 0, 0, false);
																			setStage(5 + curStageId, -1);
																			enterScene(64);
																		} else if (hasInputFlag(4)) {
																			fadeBg = loadImage("/rezhan.img");
																			enterScene(99);
																		} else {
																			enterScene(61);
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
			String sS = "loading level " + loadProgress + "%, : ";
		} catch (Exception exception2) {
			logError("CGame LoadLevel", exception2);
		}
		return loadProgress;
	}

	private static void loadRecords(String nName) {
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
			drawRows(digitSprites[(nC + Integer.parseInt(sS.substring(i, i + 1)))], nG, nColX, nRow, -1
					, 0, nColor);
			nColX += 12;
		}
		return nColX;
	}

	static int drawRows(byte[][] nS, Graphics nG, int nW, int nH, int nMaxW, int nA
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

}
