import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The player's saved profile: gold, the items with their owners, the challenge stages cleared,
 * the ranking and the Bluetooth wins and losses. It lives in record 1 of the record store
 * "profile", written with a DataOutputStream:
 *
 *   int money; int wins; int losses
 *   u16 n; n x { u16 item id; s8 owner (-1 none); s8 slot (-1 none) }
 *   u16 c; c x u16 id of a cleared stage
 *   u8 r;  r x UTF ranking entry (ActorInfo.serialize)
 *
 * The stages are the rows of Actor.challengeTable (/s.bin 258..), so it must be built after
 * Actor.loadGameTables: ten Skill values, then name, description and the four line texts (-1 none).
 */
public final class ResourceLoader {
    /** Anchors of an equipped item in the hero's panel: 0 is the top-left cell. */
    public static final byte ANCHOR_RIGHT = 1;
    public static final byte ANCHOR_BOTTOM = 2;
    public static final int noOwner = -1;

    /** Per item id - 1: {name, description} in the menu font (BattleUnit.drawRecipeDetail names item v by (v - 1) * 2). */
    public static final short[][] unitData = new short[106][];

    private static final String STORE = "profile";

    private int money;
    private int wins;
    private int losses;
    private BattleUnit[] items;
    private int[] recipeIndices;
    private Skill[] skills;
    private Vector skillList = new Vector();
    private Vector rankings = new Vector();

    static {
        for (int i = 0; i < unitData.length; i++) {
            unitData[i] = new short[] { (short) (i << 1), (short) ((i << 1) + 1) };
        }
    }

    public ResourceLoader() {
        this.skills = new Skill[Actor.challengeTable.length];
        for (int i = 0; i < this.skills.length; i++) {
            short[] row = Actor.challengeTable[i];
            Skill skill = new Skill(row);
            skill.setNameIndex(row[10]);
            skill.setDescriptionIndex(row[11]);
            skill.setLine1TextIndex(row[12]);
            skill.setLine2TextIndex(row[13]);
            skill.setLine3TextIndex(row[14]);
            skill.setLine4TextIndex(row[15]);
            this.skills[i] = skill;
            this.skillList.addElement(skill);
        }
        this.updateSkills();
    }

    /** False when the record is missing or damaged; the profile then stays empty. */
    public final boolean load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            if (data == null) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int money = in.readInt();
            int wins = in.readInt();
            int losses = in.readInt();
            BattleUnit[] items = new BattleUnit[in.readUnsignedShort()];
            for (int i = 0; i < items.length; i++) {
                items[i] = makeItem(in.readUnsignedShort(), in.readByte(), in.readByte());
            }
            int[] cleared = new int[in.readUnsignedShort()];
            for (int i = 0; i < cleared.length; i++) {
                cleared[i] = in.readUnsignedShort();
            }
            Vector rankings = new Vector();
            for (int i = in.readUnsignedByte(); i > 0; i--) {
                rankings.addElement(new ActorInfo(GameData.parseInts(in.readUTF())));
            }
            this.money = money;
            this.wins = wins;
            this.losses = losses;
            this.items = items.length > 0 ? items : null;
            this.rankings = rankings;
            for (int i = 0; i < cleared.length; i++) {
                for (int j = 0; j < this.skills.length; j++) {
                    if (this.skills[j].getId() == cleared[i]) {
                        this.skills[j].unlock(true);
                    }
                }
            }
            this.updateSkills();
            this.refreshRecipes();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.money);
            out.writeInt(this.wins);
            out.writeInt(this.losses);
            out.writeShort(this.items == null ? 0 : this.items.length);
            for (int i = 0; this.items != null && i < this.items.length; i++) {
                out.writeShort(this.items[i].getItemId());
                out.writeByte(this.items[i].getOwner());
                out.writeByte(this.items[i].getSlot());
            }
            int cleared = 0;
            for (int i = 0; i < this.skills.length; i++) {
                if (this.skills[i].isUnlocked()) {
                    cleared++;
                }
            }
            out.writeShort(cleared);
            for (int i = 0; i < this.skills.length; i++) {
                if (this.skills[i].isUnlocked()) {
                    out.writeShort(this.skills[i].getId());
                }
            }
            out.writeByte(this.rankings.size());
            for (int i = 0; i < this.rankings.size(); i++) {
                out.writeUTF(((ActorInfo) this.rankings.elementAt(i)).serialize());
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("save : " + ex);
        }
    }

    private static BattleUnit makeItem(int id, int owner, int slot) {
        return new BattleUnit(id, unitData[id - 1][0], unitData[id - 1][1], Actor.itemStats[id - 1], owner, slot);
    }

    private void updateSkills() {
        for (int i = 0; i < this.skills.length; i++) {
            this.skills[i].updateAvailability(this.skillList);
        }
    }

    public final int getMoney() {
        return this.money;
    }

    public final void setMoney(int money) {
        this.money = money;
    }

    /** The inventory, or null when it is empty. */
    public final BattleUnit[] getItems() {
        return this.items;
    }

    public final void addItem(int id, int owner, int slot) {
        int count = this.items == null ? 0 : this.items.length;
        BattleUnit[] grown = new BattleUnit[count + 1];
        if (count > 0) {
            System.arraycopy(this.items, 0, grown, 0, count);
        }
        grown[count] = makeItem(id, owner, slot);
        this.items = grown;
    }

    /** Only empties the slot, so the other indices hold until refreshRecipes closes the gaps. */
    public final void removeItem(int index) {
        this.items[index] = null;
    }

    public final void sellItem(int index) {
        this.money += this.items[index].getSellPrice();
        this.removeItem(index);
        this.refreshRecipes();
    }

    /** Closes the gaps left by removeItem and lists the recipe items (type 2). */
    public final void refreshRecipes() {
        int keptCount = 0;
        int recipeCount = 0;
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (this.items[i] != null) {
                this.items[keptCount++] = this.items[i];
            }
        }
        if (keptCount == 0) {
            this.items = null;
            this.recipeIndices = new int[0];
            return;
        }
        BattleUnit[] kept = new BattleUnit[keptCount];
        System.arraycopy(this.items, 0, kept, 0, keptCount);
        this.items = kept;
        for (int i = 0; i < keptCount; i++) {
            if (kept[i].getType() == 2) {
                recipeCount++;
            }
        }
        this.recipeIndices = new int[recipeCount];
        recipeCount = 0;
        for (int i = 0; i < keptCount; i++) {
            if (kept[i].getType() == 2) {
                this.recipeIndices[recipeCount++] = i;
            }
        }
    }

    /** Indices into getItems() of the recipes; empty when there is no recipe. */
    public final int[] getRecipeIndices() {
        return this.recipeIndices;
    }

    /**
     * Row i is {index of an unowned item whose id is recipe[i], or -1; recipe[i]}. Row 0 is the
     * product; the caller puts the recipe's own index there.
     */
    public final int[][] findIngredients(int[] recipe) {
        int[][] found = new int[3][2];
        for (int i = 0; i < 3; i++) {
            found[i][0] = -1;
            found[i][1] = recipe[i];
            for (int j = 0; i > 0 && this.items != null && j < this.items.length; j++) {
                if (this.items[j].getItemId() == recipe[i] && this.items[j].getOwner() == noOwner
                        && (i == 1 || found[1][0] != j)) {
                    found[i][0] = j;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Gives item index to hero, in slot 0 or 1 for type 0; whatever the hero wore there is taken
     * off. The unit is rebuilt so that its anchor follows the new owner.
     */
    public final void equipItem(int hero, int type, int index, int slot) {
        for (int i = 0; i < this.items.length; i++) {
            if (i != index && this.items[i].getOwner() == hero && this.items[i].getType() == type
                    && (type != 0 || this.items[i].getSlot() == slot)) {
                this.setOwner(i, noOwner, -1);
            }
        }
        this.setOwner(index, hero, slot);
    }

    public final void unequipItem(int index) {
        this.setOwner(index, noOwner, -1);
    }

    private void setOwner(int index, int owner, int slot) {
        BattleUnit unit = this.items[index];
        unit.setOwner(owner);
        unit.setSlot(slot);
        this.items[index] = new BattleUnit(unit);
    }

    /** Sum of one stat over the items the hero at menu position heroIndex wears (-1 counts 0). */
    private int sumStat(int heroIndex, int stat) {
        int hero = GameData.characterIds[heroIndex];
        int sum = 0;
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (this.items[i].getOwner() == hero) {
                int v = stat == 0 ? this.items[i].getAttackBonus() : stat == 1 ? this.items[i].getDefenseBonus()
                        : stat == 2 ? this.items[i].getRegenInterval() : this.items[i].getRegenAmount();
                if (v > 0) {
                    sum += v;
                }
            }
        }
        return sum;
    }

    /** Attack bonus. */
    public final int getAttackBonus(int heroIndex) {
        return this.sumStat(heroIndex, 0);
    }

    /** Defence bonus. */
    public final int getDefenseBonus(int heroIndex) {
        return this.sumStat(heroIndex, 1);
    }

    /** Regeneration period in ticks. */
    public final int getRegenInterval(int heroIndex) {
        return this.sumStat(heroIndex, 2);
    }

    /** Regeneration amount. */
    public final int getRegenAmount(int heroIndex) {
        return this.sumStat(heroIndex, 3);
    }

    /** The hero's costume (frame bank): the highest rating among the items the hero wears. */
    public final int getCostume(int heroIndex) {
        int hero = GameData.characterIds[heroIndex];
        int best = 0;
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (this.items[i].getOwner() == hero && this.items[i].getRating() > best) {
                best = this.items[i].getRating();
            }
        }
        return best;
    }

    /** Entering a hero's item screen. */
    public final void enterItemScreen(int hero) {
        this.refreshRecipes();
    }

    /** Entering the ranking screen: the ranking is kept in memory since load, nothing to read. */
    public final void enterRankingScreen() {
    }

    public final Skill[] getSkills() {
        return this.skills;
    }

    /** A cleared stage pays its prize and its reward item, and may open others. */
    public final void unlockStage(int id) {
        for (int i = 0; i < this.skills.length; i++) {
            if (this.skills[i].getId() == id) {
                this.skills[i].unlock(true);
                this.money += this.skills[i].getPrize();
                this.addItem(this.skills[i].getRewardItem().getItemId(), noOwner, -1);
                this.skills[i].chooseReward();
            }
        }
        this.updateSkills();
        this.refreshRecipes();
        this.save();
    }

    /** Ranks a score by hero with the date and time; the best 10 stay. */
    public final void addScore(int score, int hero) {
        Calendar now = Calendar.getInstance();
        int[] entry = { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), score, hero };
        int at = 0;
        while (at < this.rankings.size() && ((ActorInfo) this.rankings.elementAt(at)).getScore() >= score) {
            at++;
        }
        this.rankings.insertElementAt(new ActorInfo(entry), at);
        if (this.rankings.size() > 10) {
            this.rankings.removeElementAt(10);
        }
        this.save();
    }

    public final Vector getRankings() {
        return this.rankings;
    }

    /** Bluetooth matches this player won (the host plays the left side). */
    public final int getWinCount() {
        return this.wins;
    }

    public final void setWinCount(int wins) {
        this.wins = wins;
    }

    /** Bluetooth matches this player lost. */
    public final int getLossCount() {
        return this.losses;
    }

    public final void setLossCount(int losses) {
        this.losses = losses;
    }

    /** Share of matches won, in percent. */
    public final int getWinPercent() {
        return this.wins + this.losses == 0 ? 0 : this.wins * 100 / (this.wins + this.losses);
    }
}
