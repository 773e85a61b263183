/*
 * Builds one skill from a row of short values, holding its prerequisites, tier, prize and up to
 * three reward items as BattleUnit objects, one of which is picked at random. updateAvailability
 * scans a Vector of Skill objects and sets the available flag from the unlocked state of the
 * prerequisite skills. drawName colours the skill row from the unlocked and available flags. The
 * name, description and detail text indexes are filled in through setters after construction and
 * then looked up in GameCanvas.fontData by the draw methods. drawDetails returns the y position
 * and drawRewardBody the height, so a caller can lay out more content below what they draw.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill {
	private byte type;
	private int id;
	private int nameIndex;
	private int descriptionIndex;
	private byte tier;
	private int prize;
	private int tierTextIndex;
	private boolean unlocked;
	private boolean available;
	/**
	 * Each holds a skill id, or -1 for no requirement. When both are set, updateAvailability
	 * requires both skills to be unlocked, not just one of them.
	 */
	private int prereqId, altPrereqId;
	private BattleUnit rewards[];
	/**
	 * Position in rewards chosen by chooseReward. It stays between 0 and maxRewardIndex, and the
	 * draw methods and getRewardItem all read this slot.
	 */
	private int rewardIndex;
	private int maxRewardIndex;
	/**
	 * A value of -1 makes drawDetails skip that section entirely, including its blue heading.
	 */
	private int line1TextIndex, line2TextIndex, line3TextIndex, line4TextIndex;
	private int maxLevel;

	/**
	 * Reads one data row: type, id, tier, prerequisite, alternate prerequisite, max level, three
	 * reward item ids (-1 for none), then prize. Reward ids are 1-based indexes into
	 * ResourceLoader.unitData and Actor.itemStats.
	 */
	public Skill(short data[]) {
		line1TextIndex = line2TextIndex = line3TextIndex = line4TextIndex = -1;
		maxLevel = 0;
		rewardIndex = 0;
		type = (byte)data[0];
		id = data[1];
		tier = (byte)data[2];
		prereqId = data[3];
		altPrereqId = data[4];
		maxLevel = data[5];
		int effectCount = 0;
		if (data[6] != -1) effectCount++;
		if (data[7] != -1) effectCount++;
		if (data[8] != -1) effectCount++;
		// When all three reward slots are -1, rewards stays null and the draw methods fall back to
		// their placeholder text.
		if (effectCount > 0) {
			rewards = new BattleUnit[effectCount];
			// Slots set to -1 are skipped, so the rewards fill up from the first one set.
			for (byte i = 0, slot = 6; i < effectCount; slot++){
				if (data[slot] != -1) {
			        rewards[i++] = new BattleUnit(data[slot], ResourceLoader.unitData[data[slot] - 1][0], ResourceLoader.unitData[data[slot] - 1][1], Actor.itemStats[data[slot]-1], -1, -1);
				}
		}
			// This is the last valid index, so the random pick stays inside the array. For
			// example, two set slots give 1.
			maxRewardIndex = effectCount - 1;
			chooseReward();
		}
		// Read after the rewards are built. getPrize returns it unchanged.
		prize = data[9];
		unlocked = false;
		// The tier text index rises with tier from 261, so tier 3 gives 263; tier 0 or below uses 261.
		if (tier > 0)
			tierTextIndex = 261 + (tier - 1);
		else
			tierTextIndex = 261;
	}

	// picks one of the rewards at random
	public final void chooseReward(){
		// The constructor calls this only when at least one reward exists. Calling it again can
		// change which reward is shown and returned.
		rewardIndex = GameData.randomBetween(0, maxRewardIndex);
	}
	/**
	 * Sets available to true only if some skill with prereqId is unlocked and, when altPrereqId is
	 * not -1, some skill with altPrereqId is also unlocked. For example, with prereq 5 unlocked
	 * and alt 7 locked, the result is false. If prereqId is -1 but altPrereqId is set, the loop is
	 * skipped and the result stays false.
	 */
	public final void updateAvailability(Vector skills) {
		available = false;
		Skill skill;
		if (prereqId != -1)
			for (int i = 0; i < skills.size(); i++) {
				skill = (Skill) skills.elementAt(i);
				if (skill.id == prereqId && skill.unlocked) {
					available = true;
					if (altPrereqId != -1) {
						available = false;
						for (int j = 0; j < skills.size(); j++) {
							skill = (Skill) skills.elementAt(j);
							if (skill.id == altPrereqId && skill.unlocked)
								available = true;
						}
					}
				}
			}
		// A skill with no prerequisites at all is always available.
		if (prereqId == -1 && altPrereqId == -1)
			available = true;
	}

	/**
	 * Draws name, tier and status in three columns at x, x + 79 and x + 112. The text is white
	 * when unlocked, green when only available, and grey otherwise. The status column uses entry
	 * 0x103 for unlocked skills and 0x104 for the other two cases.
	 */
	public final void drawName(Graphics g, int x, int y) {
		if (unlocked) {
			GameCanvas.drawText(GameCanvas.fontData[nameIndex], g, x, y, 240, 0, 0xffffff);
			GameCanvas.drawText(GameCanvas.fontData[tierTextIndex], g, x + 79, y, 240, 0, 0xffffff);
			GameCanvas.drawText(GameCanvas.fontData[0x103], g, x + 112, y, 240, 0, 0xffffff);
		} else if (available) {
			GameCanvas.drawText(GameCanvas.fontData[nameIndex], g, x, y, 240, 0, 0x3F9D83);
			GameCanvas.drawText(GameCanvas.fontData[tierTextIndex], g, x + 79, y, 240, 0, 0x3F9D83);
			GameCanvas.drawText(GameCanvas.fontData[0x104], g, x + 112, y, 240, 0, 0x3F9D83);
		} else {
			GameCanvas.drawText(GameCanvas.fontData[nameIndex], g, x, y, 240, 0, 0x6B6B6B);
			GameCanvas.drawText(GameCanvas.fontData[tierTextIndex], g, x + 79, y, 240, 0, 0x6B6B6B);
			GameCanvas.drawText(GameCanvas.fontData[0x104], g, x + 112, y, 240, 0, 0x6B6B6B);
		}
	}

	public final void drawRewardIcon(Image image, int x,	int y) {
		if(rewards != null)
			if(rewards[rewardIndex] != null)
				rewards[rewardIndex].drawIconAt(image, x, y, 0);
	}

	/**
	 * Draws the description, then each detail line that is set as a blue heading followed by grey
	 * text, with 16 pixels added before each. The value returned by every drawText becomes the
	 * next y, so the final y marks the bottom of what was drawn.
	 */
	public final int drawDetails(Graphics g, int x, int y, int w) {
		y = GameCanvas.drawText(GameCanvas.fontData[descriptionIndex], g, x, y, w, 0, 0x6B6B6B);
		if (line1TextIndex != -1) {
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[0x10A], g, x, y, w, 0, 0x1766F5);
			y = y + 16;
			y =	GameCanvas.drawText(GameCanvas.fontData[line1TextIndex], g, x, y, w, 0, 0x6B6B6B);
		}
		if (line2TextIndex != -1) {
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[0x10B], g, x, y, w, 0, 0x1766F5);
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[line2TextIndex], g, x, y, w, 0, 0x6B6B6B);
		}
		if (line3TextIndex != -1) {
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[0x10C], g, x, y, w, 0, 0x1766F5);
			y = y + 16;
			y =	GameCanvas.drawText(GameCanvas.fontData[line3TextIndex], g, x, y, w, 0, 0x6B6B6B);
		}
		if (line4TextIndex != -1) {
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[0x10D], g, x, y, w, 0, 0x1766F5);
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[line4TextIndex], g, x, y, w, 0, 0x6B6B6B);
		}
		return y;
	}

	/**
	 * Returns the drawn width, 12 per text row plus a 10 pixel gap. For example, 2 name rows and 3
	 * description rows give 24 + 10 + 36 = 70. Returns 0 when there is no reward.
	 */
	public final int drawRewardHeader(Graphics g, int x, int y) {
		int width = 0;	

		if(rewards != null){
			if(rewards[rewardIndex] != null) {
				// The wrap width is the description's row count times 12, the same per-row figure
				// used in the returned width.
				GameCanvas.drawText(GameCanvas.fontData[rewards[rewardIndex].getNameIndex()], g, x, y, GameCanvas.fontData[rewards[rewardIndex].getDescriptionIndex()].length*12, 0, 0xFF7800);
				GameCanvas.drawText(GameCanvas.fontData[rewards[rewardIndex].getDescriptionIndex()], g, x+10+GameCanvas.fontData[rewards[rewardIndex].getNameIndex()].length*12, y, GameCanvas.fontData[rewards[rewardIndex].getDescriptionIndex()].length*12, 0, 0x6B6B6B);
				width = GameCanvas.fontData[rewards[rewardIndex].getDescriptionIndex()].length*12+10+GameCanvas.fontData[rewards[rewardIndex].getNameIndex()].length*12;
			} else {
				GameCanvas.drawText(GameCanvas.fontData[0xF7], g, x, y, 240, 0, 0x6B6B6B);
			}
		} else {
			GameCanvas.drawText(GameCanvas.fontData[0xF7], g, x, y, 240, 0, 0x6B6B6B);
		}
		
		return width;
		
	}
	
	/**
	 * Returns 12 per description row of the current reward. It returns 0 when the placeholder text
	 * is drawn instead, either because there are no rewards or because the slot is null.
	 */
	public final int drawRewardBody(Graphics g, int x, int y, int w) {
		int height = 0;	

		if(rewards != null){
			if(rewards[rewardIndex] != null) {
				
				GameCanvas.drawText(GameCanvas.fontData[rewards[rewardIndex].getDescriptionIndex()], g, x, y, w, 0, 0x6B6B6B);
				height = GameCanvas.fontData[rewards[rewardIndex].getDescriptionIndex()].length*12;
			} else {
				g.setColor(0x6B6B6B);
				GameCanvas.drawText(GameCanvas.fontData[0xF7], g, x, y, 240, 0, 0x6B6B6B);
			}
		} else {
			g.setColor(0x6B6B6B);
			GameCanvas.drawText(GameCanvas.fontData[0xF7], g, x, y, 240, 0, 0x6B6B6B);
		}
		
		return height;
		
	}	
	/**
	 * Throws NullPointerException when the skill was built with no rewards.
	 */
	public final BattleUnit getRewardItem(){
		return rewards[rewardIndex];
	}
	
	public final int getPrize() {
		return prize;
	}
	
	public final void setLine1TextIndex(int line1TextIndex) {
		this.line1TextIndex = line1TextIndex;
	}

	public final void setLine2TextIndex(int line2TextIndex) {
		this.line2TextIndex = line2TextIndex;
	}

	public final void setLine3TextIndex(int line3TextIndex) {
		this.line3TextIndex = line3TextIndex;
	}

	public final void setLine4TextIndex(int line4TextIndex) {
		this.line4TextIndex = line4TextIndex;
	}
	
	public final void setDescriptionIndex(int descriptionIndex) {
		this.descriptionIndex = descriptionIndex;
	}

	public final int getId() {
		return id;
	}

	public final int getNameIndex() {
		return nameIndex;
	}

	public final void setNameIndex(int i) {
		nameIndex = i;
	}

	public final byte getType() {
		return type;
	}

	public final int getPrereqId() {
		return prereqId;
	}

	public final int getAltPrereqId() {
		return altPrereqId;
	}

	public final int getMaxLevel() {
		return maxLevel;
	}

	public final boolean isUnlocked() {
		return unlocked;
	}

	/**
	 * Only marks this skill unlocked. Other skills see the change after their own
	 * updateAvailability runs again.
	 */
	public final void unlock(boolean setTalent) {
		unlocked = true;
	}
	
	public final boolean isAvailable() {
		return available;
	}

}
