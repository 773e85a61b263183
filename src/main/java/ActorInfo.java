/*
 * Holds one saved record (five date/time fields, a score and a hero index) and can draw it as a
 * row or turn it back into comma-separated text. The constructor copies the first seven ints of
 * its array. With null input the date stays null, so draw shows only the score and serialize
 * returns null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActorInfo {
    private int score;
    private int hero;
    private int[] dateTime;

    /**
     * fields must hold at least seven values: indices 0 to 4 are the date/time, 5 is the score and
     * 6 is the hero.
     */
    public ActorInfo(int[] fields) {
        if (fields != null) {
            this.dateTime = new int[5];
            this.dateTime[0] = fields[0];
            this.dateTime[1] = fields[1];
            this.dateTime[2] = fields[2];
            this.dateTime[3] = fields[3];
            this.dateTime[4] = fields[4];
            this.score = fields[5];
            this.hero = fields[6];
        }
    }

    /**
     * Draws from the left a 14-pixel-high strip of img chosen by hero (hero 2 starts at row 28),
     * then dateTime[1], a separator, dateTime[2], dateTime[3], a second separator and dateTime[4]
     * as two digits. Each returned x is used as the start of the next piece, and the score follows
     * 10 pixels after the last x. dateTime[0] is not drawn.
     */
    public final void draw(Graphics g, Image img, int x, int y) {
        int cx = x + 5;
        if (this.dateTime != null) {
            GameCanvas.drawRegion(img, 0, this.hero * 14, img.getWidth(), 14, 0, cx, y - 2, 0);
            cx += 36;
            int afterMonthX = GameCanvas.drawNumber(GameCanvas.bigNumberImg, this.dateTime[1], 0, GameCanvas.bigNumberImg.getHeight(), cx, y, 1, 0, g);
            GameCanvas.drawRegion(GameCanvas.selectorImage, 19, 2, 5, 5, 0, afterMonthX, y + 2, 0);
            afterMonthX += 6;
            int afterDayX = GameCanvas.drawNumber(GameCanvas.bigNumberImg, this.dateTime[2], 0, GameCanvas.bigNumberImg.getHeight(), afterMonthX, y, 1, 0, g);
            afterDayX += 6;
            int afterHourX = GameCanvas.drawNumber(GameCanvas.bigNumberImg, this.dateTime[3], 0, GameCanvas.bigNumberImg.getHeight(), afterDayX, y, 1, 0, g);
            GameCanvas.drawRegion(GameCanvas.selectorImage, 25, 2, 2, 6, 0, afterHourX + 2, y + 2, 0);
            afterHourX += 6;
            cx = GameCanvas.drawTwoDigits(GameCanvas.bigNumberImg, this.dateTime[4], 0, GameCanvas.bigNumberImg.getHeight(), afterHourX, y, 1, 0, g);
        }
        cx += 10;
        GameCanvas.drawNumber(GameCanvas.bigNumberImg, this.score, 0, GameCanvas.bigNumberImg.getHeight(), cx, y, 1, 0, g);
    }

    public final String serialize() {
        if (this.dateTime != null) {
            String s = "";
            // Builds five comma-terminated values from fields 0 to 4, then score and hero follow,
            // so the text holds seven values in the constructor's order.
            for (byte i = 0; i < this.dateTime.length; i++) s += this.dateTime[i] + ",";
            return s + this.score + "," + this.hero;
        }
        return null;
    }

    public final int getScore() {
        return this.score;
    }
}
