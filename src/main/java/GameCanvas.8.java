import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers for menus, panels, highlights and help pages. Anchors are the MIDP Graphics
 * values: 20 is TOP|LEFT, 24 TOP|RIGHT, 17 TOP|HCENTER and 3 centred on both axes.
 */
public final class GameCanvas extends Canvas implements Runnable {

    static int[]				intData;
    static short[]				shortData;
    static int[]				extraData;
    static Graphics				screenGraphics;
    private static byte[][][]	messages;
    private Image				bannerImage;
    private int					bannerWidth;
    private int					bannerHeight;
    private Image               buttonImage;
    private Image               titleTextImage;
    private Image               softKeyImage;
    private Image				bottomBarImage;
    private Image				stripImage;
    private Image				highlightCornerImage;
    private int					highlightCornerWidth;
    private int					highlightCornerHeight;
    private byte				stripHeight;
    private byte				stripSpacing;
    private Image				highlightTileImage;
    private int					highlightTileWidth;
    private int					highlightTileHeight;
    private Image				boxTileImage;
    private int					boxTileWidth;
    private int					boxTileHeight;
    static Image				selectorImage;
    private static Image		digitImage;
    private Image				headerImage;
    private byte				headerWidth;
    private byte				headerHeight;
    private Image				panelDecorImage;
    private byte				panelCornerWidth;
    private byte				panelCornerHeight;
    private static Image		helpImage;
    private Image				overlayImage;
    private static int[]		stageFlags;
    private byte				currentTitle;
    private byte				leftArrowTimer;
    private byte				rightArrowTimer;
    private byte				leftSoftKey;
    private byte				rightSoftKey;

    // Draws the overlay and raises/decays the stage flags; returns true once the frame passes 80.
    private boolean drawIntroFrame(Graphics graphics, int frame) {
        // The overlay is centred on (120, 160).
        graphics.drawImage(this.overlayImage, 120, 160, 3);
        // Each flag is set to 1 on its start frame and brought back to 0 on the next call. With
        // consecutive frames it is therefore 1 for exactly one frame. Flag 5 is never decremented
        // here and stays 1 after frame 80.
        if (frame == 1) {
            stageFlags[0] = 1;
        } else if (frame == 16) {
            stageFlags[1] = 1;
        } else if (frame == 32) {
            stageFlags[2] = 1;
        } else if (frame == 48) {
            stageFlags[3] = 1;
        } else if (frame == 64) {
            stageFlags[4] = 1;
        } else if (frame == 80) {
            stageFlags[5] = 1;
        }

        // Testing frame > start keeps a flag at 1 during the call that raised it.
        if (frame > 1 && stageFlags[0] > 0) {
            --stageFlags[0];
        }

        if (frame > 16 && stageFlags[1] > 0) {
            --stageFlags[1];
        }

        if (frame > 32 && stageFlags[2] > 0) {
            --stageFlags[2];
        }

        if (frame > 48 && stageFlags[3] > 0) {
            --stageFlags[3];
        }

        if (frame > 64 && stageFlags[4] > 0) {
            --stageFlags[4];
        }

        if (frame > 80) {
            return true;
        } else {
            return false;
        }
    }

    private void drawTitleBar(Graphics graphics, byte title, int y) {
		// The banner ends at x 120. The second copy, drawn with transform 2 and a TOP|LEFT anchor,
		// starts there, so the two halves meet at 120.
		graphics.drawImage(this.bannerImage, 120, y + 0, 24);
        drawRegion(this.bannerImage, 0, 0, this.bannerWidth, this.bannerHeight, 2, 120, y + 0, 20);
        // A title of -1 draws the banner alone and leaves currentTitle unchanged.
        if (title == -1) {
            return;
        }

        this.currentTitle = title;
        byte frame = this.currentTitle;
        drawRegion(this.titleTextImage, SpriteFrames.titleFrames[frame][0], SpriteFrames.titleFrames[frame][1],
                SpriteFrames.titleFrames[frame][2], SpriteFrames.titleFrames[frame][3], 0, 120, y + 23, 17);
    }

    private void drawButton(byte button, int x, int y, int unused, boolean pressed) {
		// The sheet holds the pressed frame first and the released frame one frame-width to its
		// right. Pressed buttons are also drawn 3 px lower. The fourth parameter is not read.
		drawRegion(this.buttonImage, SpriteFrames.buttonFrames[button][0] + (pressed ? 0 : SpriteFrames.buttonFrames[button][2]),
                SpriteFrames.buttonFrames[button][1], SpriteFrames.buttonFrames[button][2], SpriteFrames.buttonFrames[button][3],
                0, x, y + (pressed ? 3 : 0), 17);
    }

	private void drawSoftKeyBar(Graphics graphics, byte leftKey, byte rightKey, int offsetY) {
        // Twelve 21 px tiles cover 252 px along offsetY+310.
        for (byte i = 0; i < 12; ++i) {
			drawRegion(this.bottomBarImage, 0, 24, 21, 10, 0, 0 + i * 21, offsetY + 310, 0);
		}

		// The same 51x34 piece is drawn at x 189 and, with transform 2, at x 0.
		drawRegion(this.bottomBarImage, 21, 0, 51, 34, 0, 189, offsetY + 286, 0);
		drawRegion(this.bottomBarImage, 21, 0, 51, 34, 2, 0, offsetY + 286, 0);
        // A key of -1 skips its label and keeps the previous leftSoftKey; the right key works the
        // same way.
        if (leftKey != -1) {
			this.leftSoftKey = leftKey;
			drawRegion(this.softKeyImage, SpriteFrames.softKeyFrames[this.leftSoftKey][0], SpriteFrames.softKeyFrames[this.leftSoftKey][1],
                    SpriteFrames.softKeyFrames[this.leftSoftKey][2], SpriteFrames.softKeyFrames[this.leftSoftKey][3], 0, 25, offsetY + 304, 20);
        }

        if (rightKey != -1) {
			this.rightSoftKey = rightKey;
			drawRegion(this.softKeyImage, SpriteFrames.softKeyFrames[this.rightSoftKey][0], SpriteFrames.softKeyFrames[this.rightSoftKey][1],
                    SpriteFrames.softKeyFrames[this.rightSoftKey][2], SpriteFrames.softKeyFrames[this.rightSoftKey][3], 0, 203, offsetY + 304, 20);
        }
    }

    // Draws one help page starting at y and returns the y below it.
    private static int drawRows(int x, int y, int page, int width) {
        int rowY = y;
        if (page == 0) {
            // Page 0 uses messages 22 to 36, page 1 uses 37 to 44, page 2 uses 45 and page 3 uses
            // 46 to 57, so messages needs at least 58 entries. Each returned y, plus a 15 px gap,
            // is where the next line starts.
            for (byte i = 0; i < 15; ++i) {
				rowY = drawText(messages[i + 22], screenGraphics, x, rowY, width, 0, 16777215);
                rowY += 15;
            }
            return rowY;
        }

        // Only the results for messages 37, 43 and 44 are kept. Messages 38 to 42 each start a
        // fixed 15 px below the previous one. The returned y has no trailing gap, unlike pages 0
        // and 3.
        if (page == 1) {
            int lineY = drawText(messages[37], screenGraphics, x, y, width, 0, 16777215);
            lineY += 15;
            drawText(messages[38], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(messages[39], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(messages[40], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(messages[41], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(messages[42], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            int nextY = drawText(messages[43], screenGraphics, x, lineY, width, 0, 16777215);
            nextY += 15;
            rowY = drawText(messages[44], screenGraphics, x, nextY, width, 0, 16777215);
        } else if (page == 2) {
            rowY = drawText(messages[45], screenGraphics, x, y, width, 0, 16777215);
            rowY += 15;
            // The first row pairs 40x40 icons inset 16 px from each side. The icons below are
            // aligned on a column at x + 68 (16 + 12 + 43 - 3).
            drawRegion(helpImage, 0, 0, 40, 40, 0, x + 16, rowY, 0);
            drawRegion(helpImage, 40, 0, 40, 40, 0, x + width - 16 - 40, rowY, 0);
            rowY += 43;
            drawRegion(helpImage, 8, 40, 43, 43, 0, x + 16 + 12 - 3, rowY, 0);
            drawRegion(helpImage, 110, 40, 43, 43, 0, x + width - 16 - 40 - 12 + 2, rowY, 0);
            rowY += 14;
            drawRegion(helpImage, 80, 0, 40, 40, 0, x + 16 + 12 + 43 - 3, rowY, 0);
            rowY += 40;
            drawRegion(helpImage, 73, 40, 15, 28, 0, x + 16 + 12 + 43 - 3 + 12, rowY, 0);
            rowY += 28;
            drawRegion(helpImage, 120, 0, 40, 40, 0, x + 16 + 12 + 43 - 3, rowY, 0);
            drawRegion(helpImage, 57, 68, 47, 14, 0, x + 16 + 12 + 43 - 3 + 40 + 4, rowY + 14, 0);
            rowY += 40;
        } else if (page == 3) {
            // Alternating headings (cyan) and body text (white).
            int lineY = drawText(messages[46], screenGraphics, x, y, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[47], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[48], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[49], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[50], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[51], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[52], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[53], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[54], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(messages[55], screenGraphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(messages[56], screenGraphics, x, lineY, width, 0, 65535);
            lineY += 15;
            rowY = drawText(messages[57], screenGraphics, x, lineY, width, 0, 16777215);
            rowY += 15;
        }

        // Pages other than 0 to 3 draw nothing and return y unchanged.
        return rowY;
    }

    private static void drawScrollBar(Graphics graphics, int x, int y, int height, int position, int total) {
        graphics.setColor(2359296);
        graphics.drawLine(x, y, x, y + height - 1);
        graphics.setColor(0);
        graphics.drawLine(x + 1, y, x + 1, y + height - 1);
        graphics.setColor(16732672);
        // Scaling by 100 before dividing keeps two decimal places in the per-step offset. Height
        // 10 and total 4 give 1000 / 4 = 250, so position 3 lands 7 px down rather than the 6 px
        // that 10 / 4 = 2 would give. The thumb length 250 / 100 = 2 truncates. When height is
        // below total it becomes 0, which still draws one pixel. A total of 0 throws
        // ArithmeticException.
        graphics.drawLine(x, y + position * (height * 100 / total) / 100, x,
                y + position * (height * 100 / total) / 100 + height * 100 / total / 100);
        graphics.setColor(15813131);
        graphics.drawLine(x + 1, y + position * (height * 100 / total) / 100, x + 1,
                y + position * (height * 100 / total) / 100 + height * 100 / total / 100);
    }

    private void drawStrip(Graphics graphics, int x, int y, int height) {
        // The counter is a byte, so height / stripHeight + 1 must stay at or below 127, or the
        // counter wraps negative and the loop never ends. The extra copy covers the remainder and
        // may run past height. A stripHeight of 0 throws ArithmeticException.
        for (byte i = 0; i < height / this.stripHeight + 1; ++i) {
			graphics.drawImage(this.stripImage, x, y + i * this.stripSpacing, 20);
        }
    }

    private void drawHeader(int x, int y) {
		drawRegion(this.headerImage, 0, 0, this.headerWidth, this.headerHeight, 0, x, y, 0);
		drawRegion(this.headerImage, 0, 0, this.headerWidth, this.headerHeight, 2, x + this.headerWidth, y, 0);
		// Two 10x10 pieces, cut from below the header row, sit 14 px inside each end at y+21. A
		// headerWidth of 60 puts the right one at x + 120 - 24 = x + 96.
		drawRegion(this.headerImage, 0, this.headerHeight, 10, 10, 0, x + 14, y + 21, 0);
		drawRegion(this.headerImage, 10, this.headerHeight, 10, 10, 0, x + (this.headerWidth << 1) - 14 - 10, y + 21, 0);
    }

    private void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(338459);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(15313410);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(9663488);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(4597760);
        graphics.drawLine(x, y + 1, x + width, y + 1);
        graphics.drawLine(x, y + height - 2, x + width, y + height - 2);
        // Transforms 0, 2, 3 and 1 place the same corner piece at top-left, top-right,
        // bottom-right and bottom-left.
        drawRegion(this.panelDecorImage, 5, 5, this.panelCornerWidth, this.panelCornerHeight, 0, x, y, 20);
        drawRegion(this.panelDecorImage, 5, 5, this.panelCornerWidth, this.panelCornerHeight, 2, x + width - this.panelCornerWidth, y, 20);
        drawRegion(this.panelDecorImage, 5, 5, this.panelCornerWidth, this.panelCornerHeight, 3, x + width - this.panelCornerWidth, y + height - this.panelCornerHeight, 20);
        drawRegion(this.panelDecorImage, 5, 5, this.panelCornerWidth, this.panelCornerHeight, 1, x, y + height - this.panelCornerHeight, 20);

        if (width - 20 > 15) {
            // Decorations are 13 px wide on a 15 px pitch and centred. Width 100 gives count 5 and
            // startX = x + 50 - 37 = x + 13. Top and bottom pieces appear only when width exceeds
            // 35, side pieces only when height exceeds 37.
            int count = (width - 20) / 15;
            int startX = x + width / 2 - count * 15 / 2;

            for (byte i = 0; i < count; ++i) {
                drawRegion(this.panelDecorImage, 0, 0, 13, 5, 0, startX + 1 + i * 15, y + 2, 20);
                drawRegion(this.panelDecorImage, 0, 0, 13, 5, 3, startX + 1 + i * 15, y + height - 2 - 5, 20);
            }
        }

        if (height - 22 > 15) {
            int count = (height - 22) / 15;
            int startY = y + height / 2 - count * 15 / 2;

            for (byte i = 0; i < count; ++i) {
                drawRegion(this.panelDecorImage, 0, 5, 5, 13, 0, x + 2, startY + 1 + i * 15, 20);
                drawRegion(this.panelDecorImage, 0, 5, 5, 13, 0, x + width - 2 - 5, startY + 1 + i * 15, 20);
            }
        }

        graphics.setColor(1271621);
        graphics.drawRect(x + 8, y + 8, width - 17, height - 17);
        graphics.setColor(673326);
        graphics.drawRect(x + 9, y + 9, width - 19, height - 19);
        graphics.setColor(0);
        // The black frame sits one pixel outside the given rectangle, so the panel covers x-1 to
        // x+width and y-1 to y+height.
        graphics.drawLine(x - 1, y - 1, x + width, y - 1);
        graphics.drawLine(x - 1, y, x - 1, y + height - 1);
        graphics.drawLine(x + width, y, x + width, y + height - 1);
        graphics.drawLine(x - 1, y + height, x + width, y + height);
    }

    // openSide 1 leaves the top outline open, 2 the bottom one.
    private void drawHighlight(Graphics graphics, int x, int y, int width, int height, int openSide) {
		// Tiles are drawn first so the outlines and corners drawn after them stay on top.
		fillHighlightTiles(x, y, width, height);
        graphics.setColor(16776960);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(16773120);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(9589504);
        graphics.drawLine(x, y + 1, x + width, y + 1);
        graphics.drawLine(x, y + height - 2, x + width, y + height - 2);
        graphics.setColor(0);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        drawRegion(this.highlightCornerImage, 0, 0, this.highlightCornerWidth, this.highlightCornerHeight, 0, x, y, 20);
        drawRegion(this.highlightCornerImage, 0, 0, this.highlightCornerWidth, this.highlightCornerHeight, 2, x + width - this.highlightCornerWidth, y, 20);
        drawRegion(this.highlightCornerImage, 0, 0, this.highlightCornerWidth, this.highlightCornerHeight, 3, x + width - this.highlightCornerWidth, y + height - this.highlightCornerHeight, 20);
        drawRegion(this.highlightCornerImage, 0, 0, this.highlightCornerWidth, this.highlightCornerHeight, 1, x, y + height - this.highlightCornerHeight, 20);
        // The black outline runs one pixel outside the rectangle. openSide leaves out only its top
        // or bottom line.
        if (openSide != 1) {
            graphics.drawLine(x - 1, y - 1, x + width, y - 1);
        }

        graphics.drawLine(x - 1, y, x - 1, y + height - 1);
        graphics.drawLine(x + width, y, x + width, y + height - 1);
        if (openSide != 2) {
            graphics.drawLine(x - 1, y + height, x + width, y + height);
        }
    }

    // Fills the area by tiling the highlight texture, clipping the last row and column.
    private void fillHighlightTiles(int x, int y, int width, int height) {
        // A width or height equal to the tile size takes the single-tile branch for that axis.
        if (width <= this.highlightTileWidth && height <= this.highlightTileHeight) {
            drawRegion(this.highlightTileImage, 0, 0, width, height, 0, x, y, 0);
            return;
        }
        if (width <= this.highlightTileWidth && height > this.highlightTileHeight) {
            byte row;
            for (row = 0; row < height / this.highlightTileHeight; ++row) {
                drawRegion(this.highlightTileImage, 0, 0, width, this.highlightTileHeight, 0, x, y + row * this.highlightTileHeight, 0);
            }
            if (height % this.highlightTileHeight > 0) {
                drawRegion(this.highlightTileImage, 0, 0, width, height % this.highlightTileHeight, 0, x, y + row * this.highlightTileHeight, 0);
                return;
            }
            return;
        }
        if (width > this.highlightTileWidth && height <= this.highlightTileHeight) {
            byte column;
            for (column = 0; column < width / this.highlightTileWidth; ++column) {
                drawRegion(this.highlightTileImage, 0, 0, this.highlightTileWidth, height, 0, x + column * this.highlightTileWidth, y, 0);
            }
            if (width % this.highlightTileWidth > 0) {
                drawRegion(this.highlightTileImage, 0, 0, width % this.highlightTileWidth, height, 0, x + column * this.highlightTileWidth, y, 0);
                return;
            }
            return;
        }
        if (width > this.highlightTileWidth && height > this.highlightTileHeight) {
            byte row = 0;
            byte column;
            // After these loops, column equals width / highlightTileWidth and row equals height /
            // highlightTileHeight. The partial column and row below are placed from those leftover
            // counters. Width 40 with 16 px tiles gives full columns at x and x+16 and an 8 px
            // remainder at x+32.
            for (column = 0; column < width / this.highlightTileWidth; ++column) {
                for (row = 0; row < height / this.highlightTileHeight; ++row) {
                    drawRegion(this.highlightTileImage, 0, 0, this.highlightTileWidth, this.highlightTileHeight, 0,
                            x + column * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
                }
            }
            if (width % this.highlightTileWidth > 0) {
                for (row = 0; row < height / this.highlightTileHeight; ++row) {
                    drawRegion(this.highlightTileImage, 0, 0, width % this.highlightTileWidth, this.highlightTileHeight, 0,
                            x + column * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
                }
                drawRegion(this.highlightTileImage, 0, 0, width % this.highlightTileWidth, height % this.highlightTileHeight, 0,
                        x + column * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
            }
            if (height % this.highlightTileHeight > 0) {
                byte lastColumn;
                for (lastColumn = 0; lastColumn < width / this.highlightTileWidth; ++lastColumn) {
                    drawRegion(this.highlightTileImage, 0, 0, this.highlightTileWidth, height % this.highlightTileHeight, 0,
                            x + lastColumn * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
                }
                drawRegion(this.highlightTileImage, 0, 0, width % this.highlightTileWidth, height % this.highlightTileHeight, 0,
                        x + lastColumn * this.highlightTileWidth, y + row * this.highlightTileHeight, 0);
                return;
            }
            return;
        }
    }

    // Fills the area by tiling the box texture, then draws its bevelled edge.
    private void drawBox(Graphics graphics, int x, int y, int width, int height) {
        // Tiling happens before drawBevel so the edge lines are not overdrawn.
        if (width <= this.boxTileWidth && height <= this.boxTileHeight) {
            drawRegion(this.boxTileImage, 0, 0, width, height, 0, x, y, 0);
        } else if (width <= this.boxTileWidth && height > this.boxTileHeight) {
            byte row;
            for (row = 0; row < height / this.boxTileHeight; ++row) {
                drawRegion(this.boxTileImage, 0, 0, width, this.boxTileHeight, 0, x, y + row * this.boxTileHeight, 0);
            }
            if (height % this.boxTileHeight > 0) {
                drawRegion(this.boxTileImage, 0, 0, width, height % this.boxTileHeight, 0, x, y + row * this.boxTileHeight, 0);
            }
        } else if (width > this.boxTileWidth && height <= this.boxTileHeight) {
            byte column;
            for (column = 0; column < width / this.boxTileWidth; ++column) {
                drawRegion(this.boxTileImage, 0, 0, this.boxTileWidth, height, 0, x + column * this.boxTileWidth, y, 0);
            }
            if (width % this.boxTileWidth > 0) {
                drawRegion(this.boxTileImage, 0, 0, width % this.boxTileWidth, height, 0, x + column * this.boxTileWidth, y, 0);
            }
        } else if (width > this.boxTileWidth && height > this.boxTileHeight) {
            byte row = 0;
            byte column;
            // As in the highlight tiling, column and row keep their final counts after the loops
            // and place the partial column and row.
            for (column = 0; column < width / this.boxTileWidth; ++column) {
                for (row = 0; row < height / this.boxTileHeight; ++row) {
                    drawRegion(this.boxTileImage, 0, 0, this.boxTileWidth, this.boxTileHeight, 0,
                            x + column * this.boxTileWidth, y + row * this.boxTileHeight, 0);
                }
            }
            if (width % this.boxTileWidth > 0) {
                for (row = 0; row < height / this.boxTileHeight; ++row) {
                    drawRegion(this.boxTileImage, 0, 0, width % this.boxTileWidth, this.boxTileHeight, 0,
                            x + column * this.boxTileWidth, y + row * this.boxTileHeight, 0);
                }
                drawRegion(this.boxTileImage, 0, 0, width % this.boxTileWidth, height % this.boxTileHeight, 0,
                        x + column * this.boxTileWidth, y + row * this.boxTileHeight, 0);
            }
            if (height % this.boxTileHeight > 0) {
                byte lastColumn;
                for (lastColumn = 0; lastColumn < width / this.boxTileWidth; ++lastColumn) {
                    drawRegion(this.boxTileImage, 0, 0, this.boxTileWidth, height % this.boxTileHeight, 0,
                            x + lastColumn * this.boxTileWidth, y + row * this.boxTileHeight, 0);
                }
                drawRegion(this.boxTileImage, 0, 0, width % this.boxTileWidth, height % this.boxTileHeight, 0,
                        x + lastColumn * this.boxTileWidth, y + row * this.boxTileHeight, 0);
            }
        }

        drawBevel(graphics, x, y, width, height);
    }

    private static void drawBevel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0);
        graphics.drawLine(x, y, x + width - 1, y);
        graphics.setColor(1313801);
        graphics.drawLine(x, y, x, y + height - 1);
        graphics.setColor(2826011);
        graphics.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        graphics.setColor(2036494);
        // The inner ring sits one pixel inside the outer lines.
        graphics.drawLine(x + 1, y + 1, x - 2 + width - 1, y + 1);
        graphics.setColor(2036494);
        graphics.drawLine(x + 1, y + 1, x + 1, y - 1 + height - 1);
        graphics.setColor(4206892);
        graphics.drawLine(x - 1 + width - 1, y + 1, x - 1 + width - 1, y - 1 + height - 1);
        graphics.drawLine(x + 1, y - 1 + height - 1, x - 2 + width - 1, y - 1 + height - 1);
    }

    // Draws a left/right selector showing "current/total", with arrows lit while their timers run.
    private void drawSelector(Graphics graphics, int x, int y, int width, int current, int total,
    		boolean showArrows) {
        graphics.setColor(0);
        // The black fill starts one pixel left of and above the coloured bar, leaving a 1 px dark
        // edge on the left, top and bottom.
        graphics.fillRect(x + 30 - 1, y, width - 60 + 1, 15);
        graphics.setColor(4592128);
        graphics.fillRect(x + 30, y + 1, width - 60, 13);
        // Each draw uses up one tick, so a timer set to n lights the arrow for the next n draws.
        if (this.leftArrowTimer > 0) {
			drawRegion(selectorImage, 0, 24, 30, 15, 0, x, y, 0);
			--this.leftArrowTimer;
        } else {
			drawRegion(selectorImage, 0, 9, 30, 15, 0, x, y, 0);
        }

        if (this.rightArrowTimer > 0) {
			// The TOP|RIGHT anchor makes the right cap end at x + width.
			drawRegion(selectorImage, 0, 24, 30, 15, 2, x + width, y, 24);
			--this.rightArrowTimer;
        } else {
			drawRegion(selectorImage, 0, 9, 30, 15, 2, x + width, y, 24);
        }

        if (showArrows) {
			drawRegion(selectorImage, 0, 0, 10, 9, 0, x + 15, y + 3, 0);
			drawRegion(selectorImage, 10, 0, 9, 9, 0, x + width - 15, y + 3, 24);
        }

        // current is zero-based and shown plus one; total is shown as is.
        drawNumber(digitImage, current + 1, digitImage.getHeight() / 2, digitImage.getHeight() / 2, x + (width >> 1) - 3, y + 5, 1, 1, graphics);
		drawRegion(selectorImage, 19, 2, 5, 5, 0, x + (width >> 1) - 2, y + 5, 0);
        drawNumber(digitImage, total, digitImage.getHeight() / 2, digitImage.getHeight() / 2, x + (width >> 1) + 5, y + 5, 1, 0, graphics);
    }
}
