import java.util.Random;

/**
 * Static tables and helpers shared by the screens and the fight code.
 */
public class GameData {

    // Layout of one screen per row: [0], [1] x of the two side bars, [2] side-bar y, [3] side-bar
    // length, [4..7] main panel x, y, w, h, [8..11] second panel or list x, y, w, h. Rows by
    // scene: 0 74, 1 75, 2 18/88, 3 73/86, 4 8/59, 5 68, 6 7/98, 7 13/71, 8 6/22/89,
    // 9 54-57/60/79 and the popups, 10 11/67/77/78, 11 83, 12 94, 13 91, 14 97. Row 2 holds the
    // slider centre x, y and the y, x/y, x/y of labels 14, 15, 16; row 6 the reel x, y.
    static final short[][] boxLayouts = {
        {31, 202, 0, 148, 23, 148, 195, 24, 23, 176, 195, 96},
        {31, 202, 0, 148, 23, 148, 195, 24, 23, 176, 195, 96},
        {0, 0, 0, 0, 120, 130, 0, 95, 30, 140, 210, 140},
        {48, 184, 0, 80, 40, 80, 160, 40, 0, 0, 0, 0},
        {31, 202, 0, 50, 23, 50, 195, 215, 39, 62, 162, 150},
        {31, 202, 0, 50, 23, 50, 195, 225, 31, 58, 178, 175},
        {0, 0, 0, 0, 120, 235, 0, 0, 0, 0, 0, 0},
        {48, 184, 0, 55, 40, 55, 160, 40, 52, 105, 135, 70},
        {31, 202, 0, 50, 23, 50, 195, 230, 31, 75, 178, 180},
        {0, 0, 0, 0, 30, 130, 180, 60, 0, 0, 0, 0},
        {48, 184, 0, 60, 40, 60, 160, 36, 0, 0, 0, 0},
        {31, 202, 0, 70, 23, 70, 195, 40, 0, 0, 0, 0},
        {0, 0, 0, 0, 23, 60, 195, 200, 31, 68, 178, 180},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {31, 202, 0, 55, 23, 55, 195, 215, 0, 0, 0, 0}};

    // Main-menu reel: a scene id, 800 for the quit confirmation or 1000 for the link item. The
    // reel images stack one frame per entry.
    static final short[] reelItems = {67, 97, 18, 22, 6, 800, 1000};

    // Hero id of each hero-menu position (the owner id of the hero's items, name 225 + id).
    static final short[] characterIds = {4, 3, 0, 2, 5, 1};

    // Source rectangle {x, y, w, h} of each hero's name plate in /chooseplayname.img.
    static final short[][] bounds = {
        {0, 0, 80, 20}, {0, 20, 80, 20}, {0, 40, 80, 20}, {0, 60, 80, 20}, {0, 80, 80, 20}, {0, 100, 80, 20}};

    // Type of each of the six cards; the CPU opponents are cards of another type than the pick.
    static final byte[] cardTypes = {0, 1, 2, 3, 4, 5};

    // Item-action popup entries (menufont indices): 212 equip, 213 unequip, 214 sell, 215 close,
    // 216 craft, 217 details. menuOptions is the list shown now.
    static short[] menuOptions;
    static final short[] equipOptions = {212, 214, 217, 215};
    static final short[] viewOptions = {214, 217, 215};
    static final short[] unequipOptions = {213, 215};
    static final short[] craftOptions = {216, 217, 215};
    static short[] sharedData;

    // Number of 8-slot pages of the item or recipe grid.
    static int pageCount;

    // Source rectangles {x, y, w, h}: screen titles in /BackgHeadStr.img, soft-key labels in
    // /CommdStr.img, and the pressed button labels in /BackgTOPStr.img (released one w to the
    // right).
    static final short[][] titleFrames = {
        {0, 0, 120, 16}, {0, 16, 120, 16}, {0, 32, 120, 16}, {0, 48, 120, 16}, {0, 64, 120, 16},
        {0, 80, 120, 16}, {0, 96, 120, 16}, {0, 112, 120, 16}, {0, 128, 120, 16}, {0, 144, 120, 16},
        {0, 160, 120, 16}, {0, 176, 120, 16}, {0, 192, 120, 16}, {0, 208, 120, 16}, {0, 224, 120, 16},
        {0, 240, 120, 16}, {0, 256, 120, 16}, {0, 272, 120, 16}, {0, 288, 120, 16}, {0, 304, 120, 16}};
    static final short[][] softKeyFrames = {{0, 0, 32, 16}, {0, 16, 32, 16}, {0, 32, 32, 16}};
    static final short[][] buttonFrames = {
        {0, 0, 56, 18}, {0, 18, 56, 18}, {0, 36, 56, 18}, {0, 54, 56, 18}, {0, 72, 56, 18},
        {0, 90, 56, 18}, {0, 108, 56, 18}, {0, 126, 56, 18}, {0, 144, 56, 18}, {0, 162, 56, 18},
        {0, 180, 56, 18}, {0, 198, 56, 18}, {0, 216, 56, 18}, {0, 234, 56, 18}, {0, 252, 56, 18},
        {0, 270, 56, 18}, {0, 288, 56, 18}, {0, 306, 56, 18}, {0, 324, 56, 18}, {0, 342, 56, 18},
        {0, 360, 56, 18}, {0, 378, 56, 18}};

    private static final Random rnd = new Random();

    GameData() {
    }

    // A random number from min to max, both included.
    static int randomBetween(int min, int max) {
        return min + rnd.nextInt(max - min + 1);
    }

    // Parses a comma-separated list of decimals such as "12,-3,40".
    static int[] parseInts(String s) {
        int valueCount = 1;
        for (int i = s.indexOf(','); i >= 0; i = s.indexOf(',', i + 1)) {
            valueCount++;
        }
        int[] values = new int[valueCount];
        int start = 0;
        for (int i = 0; i < valueCount; i++) {
            int end = s.indexOf(',', start);
            if (end < 0) {
                end = s.length();
            }
            values[i] = Integer.parseInt(s.substring(start, end).trim());
            start = end + 1;
        }
        return values;
    }

    static short[] parseShorts(String s) {
        int[] values = parseInts(s);
        short[] shorts = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            shorts[i] = (short) values[i];
        }
        return shorts;
    }

    // Rows start .. start + count - 1 of the /s.bin string table, each parsed with parseShorts.
    static short[][] loadShorts2D(int start, int count) {
        short[][] rows = new short[count][];
        for (int i = 0; i < count; i++) {
            rows[i] = parseShorts(GameCanvas.resourceNames[start + i]);
        }
        return rows;
    }

    // Moves a {left, top, right, bottom} box by dx, dy.
    static void shiftBox(short[] box, int dx, int dy) {
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }

    // True when the {left, top, right, bottom} boxes a and b intersect.
    static boolean overlaps(short[] a, short[] b) {
        return a[0] < b[2] && a[1] < b[3] && a[2] > b[0] && a[3] > b[1];
    }
}
