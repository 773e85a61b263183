import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite set (an ".img" page of GameCanvas.imageFileNames): the images a FrameData draws its
 * modules from. The file is big-endian (DataInputStream):
 *
 *   u16 M                               module count, the same as the FrameData of that kind
 *   M x { u16 x; u16 y; u16 w; u16 h }  rectangle of module m inside the sheet
 *   u8  P                               colour variants, at least 1
 *   P x { u32 len; len bytes PNG }      the whole sheet once per variant
 *
 * setVariant's first argument picks the variant (clamped to P - 1): 0 normally, 1 for the second
 * fighter when both players picked the same hero.
 */
public final class DialogBox {
    private String fileName;
    private int variant;
    private short[] modules;
    private Image sheet;

    public final void setFileName(String name) {
        // Names come with and without the leading '/'.
        this.fileName = name.startsWith("/") ? name : "/" + name;
    }

    public final void setVariant(int variant, int unused) {
        this.variant = variant;
    }

    /**
     * Reads the file and builds the sheet of the chosen variant. It never throws: the level loader
     * would retry a page forever; a page that cannot be read draws nothing.
     */
    public final void init() {
        try {
            InputStream stream = this.fileName.getClass().getResourceAsStream(this.fileName);
            DataInputStream in = new DataInputStream(stream);
            int moduleCount = in.readUnsignedShort();
            this.modules = new short[moduleCount << 2];
            for (int i = 0; i < moduleCount << 2; i++) {
                this.modules[i] = (short) in.readUnsignedShort();
            }
            int variants = in.readUnsignedByte();
            int wanted = this.variant < variants ? this.variant : variants - 1;
            for (int i = 0; i <= wanted; i++) {
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                if (i == wanted) {
                    this.sheet = Image.createImage(png, 0, png.length);
                }
            }
            in.close();
        } catch (Exception ex) {
            System.out.println("DialogBox " + this.fileName + " : " + ex);
        }
    }

    /** Every caller passes 0; the variant is already chosen by setVariant. */
    public final void setPalette(int palette) {
    }

    /**
     * Draws module m with its top-left at (x, y). transform is FrameData's 2-bit mode (bit 1 mirrors
     * left-right, bit 0 flips top-bottom), which are the values of Sprite.TRANS_NONE,
     * TRANS_MIRROR_ROT180, TRANS_MIRROR and TRANS_ROT180.
     */
    public final void draw(Graphics g, int module, int x, int y, int transform) {
        if (this.sheet == null || module < 0 || (module << 2) + 3 >= this.modules.length) {
            return;
        }
        int i = module << 2;
        try {
            g.drawRegion(this.sheet, this.modules[i], this.modules[i + 1], this.modules[i + 2], this.modules[i + 3],
                    transform, x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
            // a rectangle outside the sheet draws nothing
        }
    }
}
