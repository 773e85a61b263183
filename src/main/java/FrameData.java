/*
 * Loads a packed sprite description from a stream and draws one frame of it. load fills parallel
 * arrays: per-image sizes in colorTable, per-frame op lists in drawOps (located through
 * frameOffsets and frameCounts), up to eight values per frame in frameValues, byte groups with
 * flags and extraBytes, and four-short boxes. drawFrame walks the four-byte ops of one frame,
 * applies mirror and flip, and clips to a 240 by 320 screen. It then hands each part to renderer,
 * or to GameCanvas.drawRegion when renderer is null. load must run before drawFrame.
 */
import java.io.DataInputStream;

public final class FrameData {

    public byte[] flags;
    private byte[] frameCounts;
    public short[] boxes;
    public byte[][] pixelData;
    byte[] extraBytes;
    public short[] frameValues;  
    private short[] colorTable;   

    private short[] frameOffsets; 

    private byte[] drawOps;       

    /**
     * When set, drawFrame draws each part through it with the given palette; otherwise parts go
     * through GameCanvas.drawRegion with a null image.
     */
    public DialogBox renderer;    
 
    public int frameCount;

    private boolean useWideIndex; 
 
    public static int[] indexTable;

    public static long[] bitMasks;

    public final void load(DataInputStream in) {
        this.frameCount = GameCanvas.readInt(in);
        // This count is read and discarded, keeping the stream aligned with the fields that
        // follow.
        GameCanvas.readCount(in);

        int colorCount = GameCanvas.readCount(in);
        // Two shorts per entry; with useWideIndex set just below, each entry is a width and height
        // pair, so a colorCount of 3 reads 6 shorts.
        this.colorTable = new short[colorCount << 1];
        this.useWideIndex = true;
        int width = this.useWideIndex ? 2 : 4;

        for (int i = 0; i < colorCount; i++) {
            for (int j = 0; j < width; j++) {
                this.colorTable[i * width + j] = GameCanvas.readShort(in);
            }
        }

        int frameTotal = GameCanvas.readCount(in);
        // Eight slots per frame. Slots 0 to 3 are filled when bit 0x80 of the frame's flags is
        // set, and slots 4 to 7 when 0x40 is set; unset slots stay 0.
        this.frameValues = new short[frameTotal << 3];
        this.frameCounts = new byte[frameTotal];
        this.frameOffsets = new short[frameTotal];
        // Running total of ops read so far; each frame's ops start at byte offset*4. For example,
        // frames with 2 and 3 ops get offsets 0 and 2, using bytes 0 to 7 and 8 to 19.
        short offset = 0;

        int opTotal = GameCanvas.readCount(in);
        // Four bytes per op: index low byte, mode bits with index high bits, x offset, y offset.
        this.drawOps = new byte[opTotal << 2];

        for (int i = 0; i < frameTotal; i++) {
            byte flags = GameCanvas.readByte(in);
            byte opCount = GameCanvas.readByte(in);

            this.frameCounts[i] = opCount;
            this.frameOffsets[i] = offset;

            int opIndex = offset << 2;
            offset = (short) (offset + opCount);

            // Copies opCount*4 raw bytes into this frame's slot of drawOps, counting down.
            for (int n = opCount << 2; --n >= 0;) {
                this.drawOps[opIndex++] = GameCanvas.readRawByte(in);
            }

            if ((flags & 0x80) != 0) {
                this.frameValues[i << 3]       = GameCanvas.readRawByte(in);
                this.frameValues[(i << 3) + 1] = GameCanvas.readRawByte(in);
                this.frameValues[(i << 3) + 2] = GameCanvas.readRawByte(in);
                this.frameValues[(i << 3) + 3] = GameCanvas.readRawByte(in);
            }
            if ((flags & 0x40) != 0) {
                this.frameValues[(i << 3) + 4] = GameCanvas.readRawByte(in);
                this.frameValues[(i << 3) + 5] = GameCanvas.readRawByte(in);
                this.frameValues[(i << 3) + 6] = GameCanvas.readRawByte(in);
                this.frameValues[(i << 3) + 7] = GameCanvas.readRawByte(in);
            }
        }

        int groupCount = GameCanvas.readCount(in);
        this.flags = new byte[groupCount];
        this.pixelData = new byte[groupCount][];
        this.extraBytes = new byte[groupCount];

        for (int i = 0; i < groupCount; i++) {
            // size counts two-byte units, so a size of 5 reads 10 bytes. A read failure leaves the
            // rest of that group zeroed and moves on to the next group.
            byte size = GameCanvas.readByte(in);
            this.flags[i] = size;
            this.pixelData[i] = new byte[size << 1];
            try {
                GameCanvas.readFully(in, this.pixelData[i], 0, size << 1);
                this.extraBytes[i] = GameCanvas.readByte(in);
            } catch (Exception ex) {
                // ignore read errors
            }
        }

        // Stored as count minus one, so a byte of 0 yields one box; each box is four shorts.
        int boxCount = GameCanvas.readByte(in);
        boxCount++;
        this.boxes = new short[boxCount << 2];

        for (int i = 0; i < boxCount; i++) {
            this.boxes[i << 2]       = GameCanvas.readShort(in);
            this.boxes[(i << 2) + 1] = GameCanvas.readShort(in);
            this.boxes[(i << 2) + 2] = GameCanvas.readShort(in);
            this.boxes[(i << 2) + 3] = GameCanvas.readShort(in);
        }
    }

    public final void drawFrame(int palette, int frame, int x, int y, boolean mirror, boolean flip) {
        byte[] op = this.drawOps;
        int start = this.frameOffsets[frame] << 2;
        int end = start + (this.frameCounts[frame] << 2);

        for (int i = start; i < end; i += 4) {
            // The top two bits of op byte 1 give the anchor. Value 2 makes the part extend left of
            // dx, and value 1 makes it extend up from dy. The same mode is passed on as the draw
            // transform.
            int mode = (op[i + 1] & 0xFF) >> 6;
            int index;
            short sx, sy, sw, sh;

            if (this.useWideIndex) {
                // A 14-bit image number: byte 0 plus the low six bits of byte 1 shifted up. For
                // example, bytes 0x05 and 0x41 give 261 with mode 1. It is then doubled to address
                // that image's width and height pair.
                index = (op[i] & 0xFF) + ((op[i + 1] & 0x3F) << 8);
                index <<= 1;
                sx = 0;
                sy = 0;
                sw = this.colorTable[index];
                sh = this.colorTable[index + 1];
            } else {
                index = (op[i] & 0xFF) << 2;
                sx = this.colorTable[index];
                sy = this.colorTable[index + 1];
                sw = this.colorTable[index + 2];
                sh = this.colorTable[index + 3];
            }

            int dx;
            // Mirroring negates the x offset and toggles mode bit 2, so the part lands on the
            // opposite side of x.
            if (mirror) {
                dx = x - op[i + 2];
                mode ^= 2;
            } else {
                dx = x + op[i + 2];
            }

            int dy;
            if (flip) {
                dy = y - op[i + 3];
                mode ^= 1;
            } else {
                dy = y + op[i + 3];
            }

            // Example: x offset 10, width 16, mirrored at x 100. dx = 90, mode bit 2 becomes set,
            // dx drops to 74, and the part covers 74 to 90, the mirror of the unmirrored 110 to
            // 126.
            if ((mode & 2) != 0) {
                dx -= sw;
            }
            if ((mode & 1) != 0) {
                dy -= sh;
            }

            int left = dx;
            int top = dy;
            int right = dx + sw;
            int bottom = dy + sh;

            // Only right and bottom are capped to the 240 by 320 screen; left and top may stay
            // negative, and the clip then starts off-screen.
            if (right > 240) {
                right = 240;
            }
            if (bottom > 320) {
                bottom = 320;
            }

            // Skips parts lying wholly left of or above the screen, and parts that the cap reduced
            // to zero or negative size.
            if (right > 0 && bottom > 0 && right - left > 0 && bottom - top > 0) {
                GameCanvas.screenGraphics.setClip(left, top, right - left, bottom - top);
                if (this.renderer != null) {
                    this.renderer.setPalette(palette);
                    if (this.useWideIndex) {
                        // The index was doubled in wide mode or quadrupled otherwise, so shifting
                        // back recovers the image number.
                        this.renderer.draw(GameCanvas.screenGraphics, index >> 1, dx, dy, mode);
                    } else {
                        this.renderer.draw(GameCanvas.screenGraphics, index >> 2, dx, dy, mode);
                    }
                } else {
                    try {
                        GameCanvas.drawRegion(null, sx, sy, sw, sh, mode, dx, dy, 20);
                    } catch (Exception ex) {
                        // ignore
                    }
                }
                // Restores the full-screen clip so later drawing is not confined to this part.
                GameCanvas.screenGraphics.setClip(0, 0, 240, 320);
            }
        }
    }
}
