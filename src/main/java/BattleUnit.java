/*
 * Holds one item's stats, prices, recipe and sprite rectangle, built from a row of shorts or
 * copied from another unit, and draws it on fixed-layout detail screens through the GameCanvas
 * text and number helpers. Both constructors apply the same rules: a negative sell price becomes
 * 0, a craft cost of -1 clears the recipe, ids 0 to 5 map to name indexes 225 to 230, an anchor
 * comes from the type only when an owner is set, and only type 0 keeps a slot. Stat bytes use -1
 * for absent, and drawDetails adds a row only for each stat that is set. drawRecipeDetail matches
 * recipe entries against a caller's ingredient table and unit array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleUnit
{
    /**
     * Type code: 0, 1 and 3 each give an anchor when an owner is set, and only 0 keeps a slot.
     */
    private byte type;
    /**
     * A value of -1 means no recipe; both constructors then store -1 in all three recipe entries.
     */
    private int craftCost;
    private int sellPrice;
    /**
     * Three item ids; entries 1 and 2 are compared with ingredient units in drawRecipeDetail. Each
     * instance gets its own array, so the copy constructor copies values rather than sharing the
     * source's array.
     */
    private int[] recipe = new int[3];
    /**
     * Stat bytes start at -1. drawDetails treats -1 as not present and skips that row.
     */
    private byte modifier = -1;
    private byte attackBonus = -1;
    private byte defenseBonus = -1;
    private byte regenAmount = -1;
    private byte regenInterval = -1;
    private byte power = -1;
    private byte armor = -1;
    /**
     * A rating of -1 is turned into 0 by the first getRating call.
     */
    private byte rating = -1;
    private int nameIndex;
    private int descriptionIndex;
    private int itemId;
    /**
     * Sprite rectangle passed to drawRegion; entries 2 and 3 also size the border behind the icon,
     * as width and height.
     */
    private int[] bounds = new int[4];
    private byte anchor = -1;
    private byte requiredCharacter = -1;
    /**
     * 225 plus the required character for ids 0 to 5, otherwise -1.
     */
    private int requiredCharacterNameIndex = -1;
    private int owner = -1;
    private int ownerNameIndex = -1;
    private int slot = -1;

    /**
     * Draws, from top to bottom, the bordered icon, the name, the sell price, a divider, one 16 px
     * row per set stat, a divider, the requirement block, a divider and the wrapped description.
     * Horizontal positions are fixed constants. It returns whatever drawText returns for the
     * description.
     */
    public final int drawDetails(final Graphics graphics, final Image image, final int x, final int y, final int width, final int characterId) {
        graphics.setColor(1271621);
        // The two rectangles are 2 px and 1 px larger than the sprite on each side, so they frame
        // it. Example: a 32x32 sprite gets a 36x36 rectangle at (57, y+11) and a 34x34 one at (58,
        // y+12), and the icon sits at (59, y+13).
        graphics.fillRect(57, y + 13 - 2, this.bounds[2] + 4, this.bounds[3] + 4);
        graphics.setColor(673326);
        graphics.fillRect(58, y + 13 - 1, this.bounds[2] + 2, this.bounds[3] + 2);
        this.drawIconAt(image, 59, y + 13, 0);
        GameCanvas.drawText(GameCanvas.fontData[this.nameIndex], graphics, 96, y + 14, 240, 0, 57969);
        GameCanvas.drawText(GameCanvas.fontData[241], graphics, 96, y + 28, 240, 0, 16765272);
        // The price starts after the label at 12 px per element of the text array, minus 2. A
        // five-element label puts it at x 154.
        GameCanvas.drawNumber(this.sellPrice, graphics, 94 + GameCanvas.fontData[241].length * 12, y + 28, 16765272);
        graphics.drawImage(GameCanvas.hudImage, 120, y + 53, 17);
        // Vertical distance below y+64 of the next row; each row adds 16 and each divider adds 10.
        int rowOffset = 0;
        GameCanvas.drawText(GameCanvas.fontData[242], graphics, 45, y + 64, 240, 0, 1533685);
        rowOffset += 16;
        // Example: with only attack and armor set, the rows sit at offsets 16 and 32, and the
        // divider lands at y+64+48.
        if (this.attackBonus != -1) {
            GameCanvas.drawText(GameCanvas.fontData[231], graphics, 45, y + 64 + 16, 240, 0, 16711680);
            GameCanvas.drawText(GameCanvas.fontData[249], graphics, 45 + GameCanvas.fontData[231].length * 12, y + 64 + 16, 240, 0, 16711680);
            // The number starts 12 px past the label's end, which leaves room for one element of
            // text 249.
            GameCanvas.drawNumber(this.attackBonus, graphics, 45 + GameCanvas.fontData[231].length * 12 + 12, y + 64 + 16, 16711680);
            rowOffset += 16;
        }
        if (this.defenseBonus != -1) {
            GameCanvas.drawText(GameCanvas.fontData[232], graphics, 45, y + 64 + rowOffset, 240, 0, 16711680);
            GameCanvas.drawText(GameCanvas.fontData[249], graphics, 45 + GameCanvas.fontData[232].length * 12, y + 64 + rowOffset, 240, 0, 16711680);
            GameCanvas.drawNumber(this.defenseBonus, graphics, 45 + GameCanvas.fontData[232].length * 12 + 12, y + 64 + rowOffset, 16711680);
            rowOffset += 16;
        }
        if (this.regenAmount != -1) {
            GameCanvas.drawText(GameCanvas.fontData[233], graphics, 45, y + 64 + rowOffset, 240, 0, 16711680);
            GameCanvas.drawText(GameCanvas.fontData[250], graphics, 45 + GameCanvas.fontData[233].length * 12, y + 64 + rowOffset, 240, 0, 16711680);
            // Integer part of regenInterval / 12. The x returned by drawNumber is used as the
            // start of the next piece.
            int cursorX = GameCanvas.drawNumber(this.regenInterval / 12, graphics, 45 + GameCanvas.fontData[233].length * 12 + 12, y + 64 + rowOffset, 16711680);
            // The cursor moves back 6 px before text 252 and another 6 px before the fractional
            // digit, which tightens the spacing around it.
            GameCanvas.drawText(GameCanvas.fontData[252], graphics, cursorX -= 6, y + 64 + rowOffset, 240, 0, 16711680);
            cursorX -= 6;
            // Tenths digit of regenInterval / 12. Example: 30 gives 30/12 = 2 above, then 300/12 =
            // 25 and 25 % 10 = 5, so 2 and 5 are shown.
            final int fractionEndX = GameCanvas.drawNumber(this.regenInterval * 10 / 12 % 10, graphics, cursorX + GameCanvas.fontData[252].length * 12, y + 64 + rowOffset, 16711680);
            GameCanvas.drawText(GameCanvas.fontData[251], graphics, fractionEndX, y + 64 + rowOffset, 240, 0, 16711680);
            GameCanvas.drawText(GameCanvas.fontData[249], graphics, fractionEndX + GameCanvas.fontData[251].length * 12, y + 64 + rowOffset, 240, 0, 16711680);
            // The amount follows both texts 251 and 249, whose widths are summed at 12 px per
            // element.
            GameCanvas.drawNumber(this.regenAmount, graphics, fractionEndX + (GameCanvas.fontData[249].length + GameCanvas.fontData[251].length) * 12, y + 64 + rowOffset, 16711680);
            rowOffset += 16;
            // A regen stat uses two rows, its values plus the line of text 253, so it adds 32 px
            // in all.
            GameCanvas.drawText(GameCanvas.fontData[253], graphics, 45, y + 64 + rowOffset, 240, 0, 5592959);
            rowOffset += 16;
        }
        if (this.power != -1) {
            GameCanvas.drawText(GameCanvas.fontData[234], graphics, 45, y + 64 + rowOffset, 240, 0, 16711680);
            GameCanvas.drawText(GameCanvas.fontData[249], graphics, 45 + GameCanvas.fontData[234].length * 12, y + 64 + rowOffset, 240, 0, 16711680);
            GameCanvas.drawNumber(this.power, graphics, 45 + GameCanvas.fontData[234].length * 12 + 12, y + 64 + rowOffset, 16711680);
            rowOffset += 16;
        }
        if (this.armor != -1) {
            GameCanvas.drawText(GameCanvas.fontData[235], graphics, 45, y + 64 + rowOffset, 240, 0, 16711680);
            GameCanvas.drawText(GameCanvas.fontData[249], graphics, 45 + GameCanvas.fontData[235].length * 12, y + 64 + rowOffset, 240, 0, 16711680);
            GameCanvas.drawNumber(this.armor, graphics, 45 + GameCanvas.fontData[235].length * 12 + 12, y + 64 + rowOffset, 16711680);
            rowOffset += 16;
        }
        graphics.drawImage(GameCanvas.hudImage, 120, y + 64 + rowOffset, 17);
        rowOffset += 10;
        GameCanvas.drawText(GameCanvas.fontData[243], graphics, 45, y + 64 + rowOffset, 240, 0, 1533685);
        rowOffset += 16;
        // Ends at 32 when a required character is set (name row and status row) and at 16 when
        // none is set.
        int requirementHeight = 0;
        // When a required character is set and differs from n4, the row is grey with text 244. When it equals
        // n4, it is white with text 245. With none, only text 245 is written.
        if (this.requiredCharacter != -1 && this.requiredCharacter != characterId) {
            GameCanvas.drawText(GameCanvas.fontData[this.requiredCharacterNameIndex], graphics, 45, y + 64 + rowOffset, 240, 0, 7763317);
            GameCanvas.drawText(GameCanvas.fontData[237], graphics, 45 + GameCanvas.fontData[this.requiredCharacterNameIndex].length * 12, y + 64 + rowOffset, 240, 0, 7763317);
            requirementHeight += 16;
            GameCanvas.drawText(GameCanvas.fontData[244], graphics, 45, y + 64 + rowOffset + 16, 240, 0, 7763317);
            requirementHeight += 16;
        }
        else if (this.requiredCharacter != -1) {
            GameCanvas.drawText(GameCanvas.fontData[this.requiredCharacterNameIndex], graphics, 45, y + 64 + rowOffset, 240, 0, 16777215);
            GameCanvas.drawText(GameCanvas.fontData[237], graphics, 45 + GameCanvas.fontData[this.requiredCharacterNameIndex].length * 12, y + 64 + rowOffset, 240, 0, 16777215);
            requirementHeight += 16;
            GameCanvas.drawText(GameCanvas.fontData[245], graphics, 45, y + 64 + rowOffset + 16, 240, 0, 16777215);
            requirementHeight += 16;
        }
        else {
            GameCanvas.drawText(GameCanvas.fontData[245], graphics, 45, y + 64 + rowOffset, 240, 0, 16777215);
            requirementHeight += 16;
        }
        rowOffset += requirementHeight;
        graphics.drawImage(GameCanvas.hudImage, 120, y + 64 + rowOffset, 17);
        rowOffset += 10;
        GameCanvas.drawText(GameCanvas.fontData[239], graphics, 45, y + 64 + rowOffset, 170, 0, 1533685);
        rowOffset += 16;
        // The description wraps at width 170. drawRecipeDetail uses the same call's return as the
        // y for the rows below it.
        return GameCanvas.drawText(GameCanvas.fontData[this.descriptionIndex], graphics, 37, y + 64 + rowOffset, 170, 0, 16765272);
    }

    /**
     * Draws the same header as drawDetails, then the description and an ingredient list: two
     * ingredient rows and a result row. Only ingredients[1] and ingredients[2] are read. In each,
     * element 0 is an index into items or -1, and element 1 picks the placeholder text. Returns
     * drawText's result for the last row.
     */
    public final int drawRecipeDetail(final Graphics graphics, final Image image, final int[][] ingredients, final BattleUnit[] items, final int x, final int y, final int width, final boolean showSellPrice) {
        graphics.setColor(1271621);
        graphics.fillRect(57, y + 13 - 2, this.bounds[2] + 4, this.bounds[3] + 4);
        graphics.setColor(673326);
        graphics.fillRect(58, y + 13 - 1, this.bounds[2] + 2, this.bounds[3] + 2);
        this.drawIconAt(image, 59, y + 13, 0);
        GameCanvas.drawText(GameCanvas.fontData[this.nameIndex], graphics, 96, y + 14, 240, 0, 57969);
        // b selects whether the sell price or the craft cost is shown on the second line.
        if (showSellPrice) {
            GameCanvas.drawText(GameCanvas.fontData[241], graphics, 96, y + 28, 240, 0, 16765272);
            GameCanvas.drawNumber(this.sellPrice, graphics, 94 + GameCanvas.fontData[241].length * 12, y + 28, 16765272);
        }
        else {
            GameCanvas.drawText(GameCanvas.fontData[240], graphics, 96, y + 28, 240, 0, 16765272);
            GameCanvas.drawNumber(this.craftCost, graphics, 94 + GameCanvas.fontData[240].length * 12, y + 28, 16765272);
        }
        graphics.drawImage(GameCanvas.hudImage, 120, y + 53, 17);
        GameCanvas.drawText(GameCanvas.fontData[239], graphics, 45, y + 64, 170, 0, 1533685);
        // rowY starts from the description's drawText result, so everything below moves with the
        // description's height.
        int rowY = GameCanvas.drawText(GameCanvas.fontData[this.descriptionIndex], graphics, 37, y + 64 + 16, 170, 0, 16765272);
        rowY += 16;
        graphics.drawImage(GameCanvas.hudImage, 120, rowY, 17);
        rowY += 13;
        GameCanvas.drawText(GameCanvas.fontData[238], graphics, 42, rowY, 240, 0, 1533685);
        rowY += 16;
        // Slot 1 and slot 2 show the referenced unit's name only when that unit's item id equals the
        // matching recipe entry. An index of -1 or an id mismatch falls back to the grey placeholder row.
        if (ingredients[1][0] != -1 && items[ingredients[1][0]].itemId == this.recipe[1]) {
            GameCanvas.drawText(GameCanvas.fontData[items[ingredients[1][0]].nameIndex], graphics, 42, rowY, 240, 0, 16777215);
            GameCanvas.drawText(GameCanvas.fontData[246], graphics, 190, rowY, 240, 0, 16777215);
        }
        else {
            // Placeholder index is (ingredients[1][1] - 1) << 1, because minus binds tighter than
            // shift. A value of 1 gives fontData[0] and 3 gives fontData[4].
            GameCanvas.drawText(GameCanvas.fontData[0 + (ingredients[1][1] - 1 << 1)], graphics, 42, rowY, 240, 0, 6710886);
            GameCanvas.drawText(GameCanvas.fontData[247], graphics, 190, rowY, 240, 0, 6710886);
        }
        rowY += 16;
        if (ingredients[2][0] != -1 && items[ingredients[2][0]].itemId == this.recipe[2]) {
            GameCanvas.drawText(GameCanvas.fontData[items[ingredients[2][0]].nameIndex], graphics, 42, rowY, 240, 0, 16777215);
            GameCanvas.drawText(GameCanvas.fontData[246], graphics, 190, rowY, 240, 0, 16777215);
        }
        else {
            GameCanvas.drawText(GameCanvas.fontData[0 + (ingredients[2][1] - 1 << 1)], graphics, 42, rowY, 240, 0, 6710886);
            GameCanvas.drawText(GameCanvas.fontData[247], graphics, 190, rowY, 240, 0, 6710886);
        }
        rowY += 16;
        // The result row repeats this unit's name with text 246, in the same style as a matched
        // ingredient.
        GameCanvas.drawText(GameCanvas.fontData[this.nameIndex], graphics, 42, rowY, 240, 0, 16777215);
        return GameCanvas.drawText(GameCanvas.fontData[246], graphics, 190, rowY, 240, 0, 16777215);
    }

    /**
     * Copies another unit field by field, but re-derives the recipe, name indexes, anchor and slot
     * by the same rules as the array constructor.
     */
    public BattleUnit(final BattleUnit battleUnit) {
        this.itemId = battleUnit.itemId;
        this.nameIndex = battleUnit.nameIndex;
        this.descriptionIndex = battleUnit.descriptionIndex;
        this.type = battleUnit.type;
        this.craftCost = battleUnit.craftCost;
        // Negative sell prices are clamped to 0, here and in the array constructor.
        if ((this.sellPrice = battleUnit.sellPrice) < 0) {
            this.sellPrice = 0;
        }
        // A craft cost of -1 forces all three recipe entries to -1, whatever the source holds.
        if (this.craftCost == -1) {
            this.recipe[0] = -1;
            this.recipe[1] = -1;
            this.recipe[2] = -1;
        }
        else {
            this.recipe[0] = battleUnit.recipe[0];
            this.recipe[1] = battleUnit.recipe[1];
            this.recipe[2] = battleUnit.recipe[2];
        }
        this.modifier = battleUnit.modifier;
        this.attackBonus = battleUnit.attackBonus;
        this.defenseBonus = battleUnit.defenseBonus;
        this.regenAmount = battleUnit.regenAmount;
        this.regenInterval = battleUnit.regenInterval;
        this.power = battleUnit.power;
        this.armor = battleUnit.armor;
        // getRating on the source writes 0 into the source's rating if it held -1, so both units
        // end with 0, not -1.
        this.rating = (byte)battleUnit.getRating();
        this.owner = battleUnit.owner;
        // Bounds are copied element by element into this unit's own array.
        this.bounds[0] = battleUnit.bounds[0];
        this.bounds[1] = battleUnit.bounds[1];
        this.bounds[2] = battleUnit.bounds[2];
        this.bounds[3] = battleUnit.bounds[3];
        this.requiredCharacter = battleUnit.requiredCharacter;
        // Characters 0 to 5 map to fontData 225 to 230, that is 225 + id. Any other value, including
        // -1, gets no label.
        if (this.requiredCharacter == 0) {
            this.requiredCharacterNameIndex = 225;
        }
        else if (this.requiredCharacter == 1) {
            this.requiredCharacterNameIndex = 226;
        }
        else if (this.requiredCharacter == 2) {
            this.requiredCharacterNameIndex = 227;
        }
        else if (this.requiredCharacter == 3) {
            this.requiredCharacterNameIndex = 228;
        }
        else if (this.requiredCharacter == 4) {
            this.requiredCharacterNameIndex = 229;
        }
        else if (this.requiredCharacter == 5) {
            this.requiredCharacterNameIndex = 230;
        }
        else {
            this.requiredCharacterNameIndex = -1;
        }
        // The anchor is not copied. It is worked out again from the current Battle values, and
        // only when an owner is set; without an owner it stays -1.
        if (this.owner != ResourceLoader.noOwner) {
            if (this.type == 3) {
                this.anchor = 0;
            }
            else if (this.type == 1) {
                this.anchor = ResourceLoader.ANCHOR_RIGHT;
            }
            else if (this.type == 0) {
                this.anchor = ResourceLoader.ANCHOR_BOTTOM;
            }
            else {
                this.anchor = -1;
            }
            if (this.owner == 0) {
                this.ownerNameIndex = 225;
            }
            else if (this.owner == 1) {
                this.ownerNameIndex = 226;
            }
            else if (this.owner == 2) {
                this.ownerNameIndex = 227;
            }
            else if (this.owner == 3) {
                this.ownerNameIndex = 228;
            }
            else if (this.owner == 4) {
                this.ownerNameIndex = 229;
            }
            else if (this.owner == 5) {
                this.ownerNameIndex = 230;
            }
            else {
                this.ownerNameIndex = -1;
            }
        }
        // Only type 0 carries a slot. Every other type keeps -1, whatever the source holds.
        if (this.type == 0) {
            this.slot = battleUnit.slot;
        }
    }

    /**
     * The array must hold at least 19 entries: type, craft cost, sell price, three recipe entries, eight byte stats
     * from modifier to rating, four bounds values, and the required character. Byte fields keep only the low 8 bits
     * of each short.
     */
    public BattleUnit(final int itemId, final int nameIndex, final int descriptionIndex, final short[] array, final int owner, final int slot) {
        this.itemId = itemId;
        this.nameIndex = nameIndex;
        this.descriptionIndex = descriptionIndex;
        // The byte casts keep only the low 8 bits. A short of 255 becomes -1, which reads as
        // absent later, and 200 becomes -56. Craft cost and sell price keep the full short value.
        this.type = (byte)array[0];
        this.craftCost = array[1];
        if ((this.sellPrice = array[2]) < 0) {
            this.sellPrice = 0;
        }
        if (this.craftCost == -1) {
            this.recipe[0] = -1;
            this.recipe[1] = -1;
            this.recipe[2] = -1;
        }
        else {
            this.recipe[0] = array[3];
            this.recipe[1] = array[4];
            this.recipe[2] = array[5];
        }
        this.modifier = (byte)array[6];
        this.attackBonus = (byte)array[7];
        this.defenseBonus = (byte)array[8];
        this.regenAmount = (byte)array[9];
        this.regenInterval = (byte)array[10];
        this.power = (byte)array[11];
        this.armor = (byte)array[12];
        // The rating is stored as read; -1 stays until getRating normalizes it.
        this.rating = (byte)array[13];
        this.owner = owner;
        this.bounds[0] = array[14];
        this.bounds[1] = array[15];
        this.bounds[2] = array[16];
        this.bounds[3] = array[17];
        this.requiredCharacter = (byte)array[18];
        if (this.requiredCharacter == 0) {
            this.requiredCharacterNameIndex = 225;
        }
        else if (this.requiredCharacter == 1) {
            this.requiredCharacterNameIndex = 226;
        }
        else if (this.requiredCharacter == 2) {
            this.requiredCharacterNameIndex = 227;
        }
        else if (this.requiredCharacter == 3) {
            this.requiredCharacterNameIndex = 228;
        }
        else if (this.requiredCharacter == 4) {
            this.requiredCharacterNameIndex = 229;
        }
        else if (this.requiredCharacter == 5) {
            this.requiredCharacterNameIndex = 230;
        }
        else {
            this.requiredCharacterNameIndex = -1;
        }
        if (this.owner != ResourceLoader.noOwner) {
            if (this.type == 3) {
                this.anchor = 0;
            }
            else if (this.type == 1) {
                this.anchor = ResourceLoader.ANCHOR_RIGHT;
            }
            else if (this.type == 0) {
                this.anchor = ResourceLoader.ANCHOR_BOTTOM;
            }
            else {
                this.anchor = -1;
            }
            if (this.owner == 0) {
                this.ownerNameIndex = 225;
            }
            else if (this.owner == 1) {
                this.ownerNameIndex = 226;
            }
            else if (this.owner == 2) {
                this.ownerNameIndex = 227;
            }
            else if (this.owner == 3) {
                this.ownerNameIndex = 228;
            }
            else if (this.owner == 4) {
                this.ownerNameIndex = 229;
            }
            else if (this.owner == 5) {
                this.ownerNameIndex = 230;
            }
            else {
                this.ownerNameIndex = -1;
            }
        }
        if (this.type == 0) {
            // The slot argument is dropped unless the type is 0, so slot stays -1.
            this.slot = slot;
        }
    }

    /**
     * Draws the sprite region from the image at (x, y), then the owner overlay.
     */
    public final void drawIcon(final Graphics graphics, final Image image, final Image equippedFrame, final int x, final int y, final int n3) {
        GameCanvas.drawRegion(image, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], 0, x, y, 0);
        // The owner overlay is drawn 1 px up and left of the sprite, and only when an owner is set.
        if (this.owner != ResourceLoader.noOwner) {
            graphics.drawImage(equippedFrame, x - 1, y - 1, 0);
        }
    }

    /**
     * Draws the same region as drawIcon, but takes no Graphics and draws no owner overlay.
     */
    public final void drawIconAt(final Image image, final int x, final int y, final int n3) {
        GameCanvas.drawRegion(image, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], 0, x, y, 0);
    }

    public final byte getRegenAmount() {
        return this.regenAmount;
    }

    public final byte getAttackBonus() {
        return this.attackBonus;
    }

    public final byte getType() {
        return this.type;
    }

    public final int getCraftCost() {
        return this.craftCost;
    }

    public final byte getDefenseBonus() {
        return this.defenseBonus;
    }

    public final int getSellPrice() {
        return this.sellPrice;
    }

    public final byte getRegenInterval() {
        return this.regenInterval;
    }

    public final int getDescriptionIndex() {
        return this.descriptionIndex;
    }

    public final int getNameIndex() {
        return this.nameIndex;
    }

    public final int getItemId() {
        return this.itemId;
    }

    public final int getOwner() {
        return this.owner;
    }

    /**
     * Only the owner's name index follows the new owner. The anchor set in the constructor is left
     * unchanged.
     */
    public final void setOwner(final int owner) {
        // The assignment inside the condition stores the owner before the chain runs. Example: 3
        // gives 228, and any value outside 0 to 5 gives -1.
        if ((this.owner = owner) == 0) {
            this.ownerNameIndex = 225;
        }
        else if (this.owner == 1) {
            this.ownerNameIndex = 226;
        }
        else if (this.owner == 2) {
            this.ownerNameIndex = 227;
        }
        else if (this.owner == 3) {
            this.ownerNameIndex = 228;
        }
        else if (this.owner == 4) {
            this.ownerNameIndex = 229;
        }
        else if (this.owner == 5) {
            this.ownerNameIndex = 230;
        }
        else {
            this.ownerNameIndex = -1;
        }
    }

    public final byte getAnchor() {
        return this.anchor;
    }

    /**
     * Stores any value with no check against the type or owner.
     */
    public final void setAnchor(final byte anchor) {
        this.anchor = anchor;
    }

    public final byte getRequiredCharacter() {
        return this.requiredCharacter;
    }

    public final int getSlot() {
        return this.slot;
    }

    /**
     * Unlike the constructors, this stores the slot whatever the type.
     */
    public final void setSlot(final int slot) {
        this.slot = slot;
    }

    public final int getOwnerNameIndex() {
        return this.ownerNameIndex;
    }

    /**
     * Returns the field itself, so a caller's writes change this unit's recipe.
     */
    public final int[] getRecipe() {
        return this.recipe;
    }

    /**
     * Normalizes lazily: the first call on -1 writes 0 back, so later reads and copies see 0.
     */
    public final int getRating() {
        if (this.rating == -1) {
            this.rating = 0;
        }
        return this.rating;
    }

}
