import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActorInfo {
    private int value;
    private int row;
    private int[] stats;

    public ActorInfo(int[] p) {
        if (p != null) {
            this.stats = new int[5];
            this.stats[0] = p[0];
            this.stats[1] = p[1];
            this.stats[2] = p[2];
            this.stats[3] = p[3];
            this.stats[4] = p[4];
            this.value = p[5];
            this.row = p[6];
        }
    }

    public final void draw(Graphics g, Image img, int x, int y) {
        int cx = x + 5;
        if (this.stats != null) {
            GameCanvas.drawRegion(img, 0, this.row * 14, img.getWidth(), 14, 0, cx, y - 2, 0);
            cx += 36;
            int x2 = GameCanvas.drawNumber(GameCanvas.bigNumberImg, this.stats[1], 0, GameCanvas.bigNumberImg.getHeight(), cx, y, 1, 0, g);
            GameCanvas.drawRegion(GameCanvas.selectorImage, 19, 2, 5, 5, 0, x2, y + 2, 0);
            x2 += 6;
            int x3 = GameCanvas.drawNumber(GameCanvas.bigNumberImg, this.stats[2], 0, GameCanvas.bigNumberImg.getHeight(), x2, y, 1, 0, g);
            x3 += 6;
            int x4 = GameCanvas.drawNumber(GameCanvas.bigNumberImg, this.stats[3], 0, GameCanvas.bigNumberImg.getHeight(), x3, y, 1, 0, g);
            GameCanvas.drawRegion(GameCanvas.selectorImage, 25, 2, 2, 6, 0, x4 + 2, y + 2, 0);
            x4 += 6;
            cx = GameCanvas.drawTwoDigits(GameCanvas.bigNumberImg, this.stats[4], 0, GameCanvas.bigNumberImg.getHeight(), x4, y, 1, 0, g);
        }
        cx += 10;
        GameCanvas.drawNumber(GameCanvas.bigNumberImg, this.value, 0, GameCanvas.bigNumberImg.getHeight(), cx, y, 1, 0, g);
    }

    public final String serialize() {
        if (this.stats != null) {
            String s = "";
            for (byte i = 0; i < this.stats.length; i++) s += this.stats[i] + ",";
            return s + this.value + "," + this.row;
        }
        return null;
    }

    public final int getValue() {
        return this.value;
    }
}
