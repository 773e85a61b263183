import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill {
	private byte type;
	private int id;
	private int imageIndex;
	private int titleIndex;
	private byte tier;
	private int cost;
	private int iconFrame;
	private boolean unlocked;
	private boolean available;
	private int prereqId, altPrereqId;
	private BattleUnit effects[];
	private int effectIndex;
	private int maxEffectIndex;
	private int line1Icon, line2Icon, line3Icon, line4Icon;
	private int maxLevel;

	/**
	 * Reads one data row: type, id, tier, prerequisite, alternate prerequisite, max level, three
	 * effect unit ids (-1 for none), then cost. Effect ids are 1-based indexes into
	 * ResourceLoader.unitData and Actor.unitKinds.
	 */
	public Skill(short data[]) {
		line1Icon = line2Icon = line3Icon = line4Icon = -1;
		maxLevel = 0;
		effectIndex = 0;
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
		// When all three effect slots are -1, effects stays null and the draw methods fall back to
		// their placeholder text.
		if (effectCount > 0) {
			effects = new BattleUnit[effectCount];
			// Slots set to -1 are skipped, so the effects fill up from the first one set.
			for (byte i = 0, slot = 6; i < effectCount; slot++){
				if (data[slot] != -1) {
			        effects[i++] = new BattleUnit(data[slot], ResourceLoader.unitData[data[slot] - 1][0], ResourceLoader.unitData[data[slot] - 1][1], Actor.unitKinds[data[slot]-1], -1, -1);
				}
		}
			maxEffectIndex = effectCount - 1;
			chooseEffect();
		}
		cost = data[9];
		unlocked = false;
		// Icon frame rises with tier from 261, so tier 3 gives 263; tier 0 or below uses 261.
		if (tier > 0)
			iconFrame = 261 + (tier - 1);
		else
			iconFrame = 261;
	}

	// picks one of the effects at random
	public final void chooseEffect(){
		effectIndex = GameData.randomBetween(0, maxEffectIndex);
	}
	/**
	 * Recomputed from scratch on each call. When an alternate prerequisite is set, both it and the
	 * main prerequisite must be unlocked, not either one. With only an alternate prerequisite set,
	 * the skill never becomes available.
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
		if (prereqId == -1 && altPrereqId == -1)
			available = true;
	}

	public final void drawName(Graphics g, int x, int y) {
		// Unlocked, available and locked skills differ only in colour, except that unlocked skills
		// show a different glyph at x + 112.
		if (unlocked) {
			GameCanvas.drawText(GameCanvas.fontData[imageIndex], g, x, y, 240, 0, 0xffffff);
			GameCanvas.drawText(GameCanvas.fontData[iconFrame], g, x + 79, y, 240, 0, 0xffffff);
			GameCanvas.drawText(GameCanvas.fontData[0x103], g, x + 112, y, 240, 0, 0xffffff);
		} else if (available) {
			GameCanvas.drawText(GameCanvas.fontData[imageIndex], g, x, y, 240, 0, 0x3F9D83);
			GameCanvas.drawText(GameCanvas.fontData[iconFrame], g, x + 79, y, 240, 0, 0x3F9D83);
			GameCanvas.drawText(GameCanvas.fontData[0x104], g, x + 112, y, 240, 0, 0x3F9D83);
		} else {
			GameCanvas.drawText(GameCanvas.fontData[imageIndex], g, x, y, 240, 0, 0x6B6B6B);
			GameCanvas.drawText(GameCanvas.fontData[iconFrame], g, x + 79, y, 240, 0, 0x6B6B6B);
			GameCanvas.drawText(GameCanvas.fontData[0x104], g, x + 112, y, 240, 0, 0x6B6B6B);
		}
	}

	public final void drawEffectImage(Image db, int x,	int y) {
		if(effects != null)
			if(effects[effectIndex] != null)
				effects[effectIndex].drawIconAt(db, x, y, 0);
	}

	/**
	 * Returns the y below the last line drawn. Each set line adds 16 pixels before its header and
	 * another 16 before its text.
	 */
	public final int drawDetails(Graphics g, int x, int y, int w) {
		y = GameCanvas.drawText(GameCanvas.fontData[titleIndex], g, x, y, w, 0, 0x6B6B6B);
		if (line1Icon != -1) {
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[0x10A], g, x, y, w, 0, 0x1766F5);
			y = y + 16;
			y =	GameCanvas.drawText(GameCanvas.fontData[line1Icon], g, x, y, w, 0, 0x6B6B6B);
		}
		if (line2Icon != -1) {
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[0x10B], g, x, y, w, 0, 0x1766F5);
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[line2Icon], g, x, y, w, 0, 0x6B6B6B);
		}
		if (line3Icon != -1) {
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[0x10C], g, x, y, w, 0, 0x1766F5);
			y = y + 16;
			y =	GameCanvas.drawText(GameCanvas.fontData[line3Icon], g, x, y, w, 0, 0x6B6B6B);
		}
		if (line4Icon != -1) {
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[0x10D], g, x, y, w, 0, 0x1766F5);
			y = y + 16;
			y = GameCanvas.drawText(GameCanvas.fontData[line4Icon], g, x, y, w, 0, 0x6B6B6B);
		}
		return y;
	}

	/**
	 * Returns the drawn width, 12 per text row plus a 10 pixel gap. For example, 2 name rows and 3
	 * icon rows give 24 + 10 + 36 = 70. Returns 0 when there is no effect.
	 */
	public final int drawEffectHeader(Graphics g, int x, int y) {
		int width = 0;	

		if(effects != null){
			if(effects[effectIndex] != null) {
				GameCanvas.drawText(GameCanvas.fontData[effects[effectIndex].getNameIndex()], g, x, y, GameCanvas.fontData[effects[effectIndex].getIconIndex()].length*12, 0, 0xFF7800);
				GameCanvas.drawText(GameCanvas.fontData[effects[effectIndex].getIconIndex()], g, x+10+GameCanvas.fontData[effects[effectIndex].getNameIndex()].length*12, y, GameCanvas.fontData[effects[effectIndex].getIconIndex()].length*12, 0, 0x6B6B6B);
				width = GameCanvas.fontData[effects[effectIndex].getIconIndex()].length*12+10+GameCanvas.fontData[effects[effectIndex].getNameIndex()].length*12;
			} else {
				GameCanvas.drawText(GameCanvas.fontData[0xF7], g, x, y, 240, 0, 0x6B6B6B);
			}
		} else {
			GameCanvas.drawText(GameCanvas.fontData[0xF7], g, x, y, 240, 0, 0x6B6B6B);
		}
		
		return width;
		
	}
	
	/**
	 * Returns 12 pixels per text row drawn, or 0 when only the placeholder is shown.
	 */
	public final int drawEffectBody(Graphics g, int x, int y, int w) {
		int height = 0;	

		if(effects != null){
			if(effects[effectIndex] != null) {
				
				GameCanvas.drawText(GameCanvas.fontData[effects[effectIndex].getIconIndex()], g, x, y, w, 0, 0x6B6B6B);
				height = GameCanvas.fontData[effects[effectIndex].getIconIndex()].length*12;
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
	 * Throws NullPointerException when the skill was built with no effects.
	 */
	public final BattleUnit getRewardItem(){
		return effects[effectIndex];
	}
	
	public final int getPrize() {
		return cost;
	}
	
	public final void setLine1Icon(int line1Icon) {
		this.line1Icon = line1Icon;
	}

	public final void setLine2Icon(int line2Icon) {
		this.line2Icon = line2Icon;
	}

	public final void setLine3Icon(int line3Icon) {
		this.line3Icon = line3Icon;
	}

	public final void setLine4Icon(int line4Icon) {
		this.line4Icon = line4Icon;
	}
	
	public final void setTitleIndex(int titleIndex) {
		this.titleIndex = titleIndex;
	}

	public final int getId() {
		return id;
	}

	public final int getNameIndex() {
		return imageIndex;
	}

	public final void setImageIndex(int i) {
		imageIndex = i;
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

	public final void unlock(boolean setTalent) {
		unlocked = true;
	}
	
	public final boolean isAvailable() {
		return available;
	}

}
