/*
 * Lays out strings, sprites, spacers, labels and tallies and paints the slice that fits a width by
 * height window, with arrows when content overflows. Each add method appends the item and its
 * layout array to two parallel vectors, writes the measured size into layout[1] and layout[2], and
 * grows contentWidth and contentHeight. paint advances the scroll state, then draws items top
 * down; reset empties the lists and scrollBy starts eased scrolling.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ScrollPanel {

    int scrollX;

    int scrollMode;

    int scrollY;

    private int contentWidth;

    private int scrollYDelay;

    private int scrollXDelay;

    private int arrowSprite;

    private Vector items;

    private Vector layouts;

    /**
     * Bit 1 keeps text on one line, bits 1 and 4 together lay text out in a row, and bit 2 wraps
     * both scroll offsets around the content size.
     */
    public int flags = 0;

    public int width;

    public int height;

    public int contentHeight;

    private int targetScrollY;

    public int arrowOffset;

    /**
     * layout[3] picks the font, and the caller's layout array is written to and kept, not copied.
     * With bit 1 set the text stays one item: with bit 4 too it extends a row, adding width and
     * keeping the tallest height; otherwise it stacks, keeping the widest width and adding height.
     */
    public final void addText(String text, int[] layout) {
        int height = Draw.getFontHeight(layout[3]);
        if ((this.flags & 1) == 1) {
            int stringWidth = Draw.getFont(layout[3]).stringWidth(text);
            layout[1] = stringWidth;
            layout[2] = height;
            this.items.addElement(text);
            this.layouts.addElement(layout);
            if ((this.flags & 5) == 5) {
                this.contentWidth += stringWidth;
                this.contentHeight = this.contentHeight > height ? this.contentHeight : height;
                return;
            }
            this.contentWidth = this.contentWidth > stringWidth ? this.contentWidth : stringWidth;
            this.contentHeight += height;
            return;
        }
        // All wrapped lines share one layout array; three lines of height 12 add 36 to
        // contentHeight.
        String[] lines = Draw.wrapText(text, Draw.getFont(layout[3]), this.width);
        layout[1] = this.width;
        layout[2] = height;
        int i = 0;
        while (i < lines.length) {
            this.items.addElement(lines[i]);
            this.layouts.addElement(layout);
            i++;
            this.contentHeight += height;
        }
        this.contentWidth = this.contentWidth > this.width ? this.contentWidth : this.width;
    }

    /**
     * Icons stack vertically whatever the flags, taking the sprite's own width and height.
     */
    public final void addIcon(int sprite, int[] layout) {
        int height = Draw.spriteHeight(sprite);
        int width = Draw.spriteWidth(sprite);
        layout[1] = width;
        layout[2] = height;
        // sprite id in the upper 16 bits, frame 0 in the lower
        this.items.addElement(new Integer(sprite << 16));
        this.layouts.addElement(layout);
        this.contentWidth = this.contentWidth > width ? this.contentWidth : width;
        this.contentHeight += height;
    }

    /**
     * paint has no branch for a Byte item, so a spacer draws nothing and only adds its value as
     * height.
     */
    public final void addSpacer(Byte size, int[] layout) {
        byte height = size;
        layout[1] = 1;
        layout[2] = height;
        this.items.addElement(size);
        this.layouts.addElement(layout);
        this.contentWidth = this.contentWidth > 1 ? this.contentWidth : 1;
        this.contentHeight += height;
    }

    /**
     * Label rows span the panel width and are as tall as the taller of sprite 132 and a line of
     * font 1.
     */
    public final void addLabel(LabeledText labeledText, int[] layout) {
        int height = Math.max(Draw.spriteHeight(132), Draw.getFontHeight(1));
        layout[1] = this.width;
        layout[2] = height;
        this.items.addElement(labeledText);
        this.layouts.addElement(layout);
        this.contentWidth = this.contentWidth > this.width ? this.contentWidth : this.width;
        this.contentHeight += height;
    }

    /**
     * Height is 24 plus 20 per unlocked row, matching paint's row step; three unlocked rows give
     * 84. Width 160 is the span paint draws across.
     */
    public final void addTally(Tally tally, int[] layout) {
        int height = 24;
        for (int i = 0; i < 5; i++) {
            if (HG.sequence.unlocked[i]) {
                height += 20;
            }
        }
        layout[1] = 160;
        layout[2] = height;
        this.items.addElement(tally);
        this.layouts.addElement(layout);
        this.contentWidth = this.contentWidth > 160 ? this.contentWidth : 160;
        this.contentHeight += height;
    }

    /**
     * Keeps scrollX, scrollY and scrollMode, so a new list starts at the old offsets.
     */
    public final void reset(int width, int height, int flags) {
        this.flags = flags;
        this.width = width;
        this.height = height;
        this.items.removeAllElements();
        this.layouts.removeAllElements();
        this.contentWidth = 0;
        this.contentHeight = 0;
        this.targetScrollY = 0;
    }

    public ScrollPanel(int width, int height) {
        this.flags = 0;
        this.width = width;
        this.height = height;
        this.arrowSprite = 2;
        this.items = new Vector(10, 10);
        this.layouts = new Vector(10, 10);
        this.scrollMode = 0;
        this.targetScrollY = 0;
    }

    public final void paint(Graphics graphics, int x, int y, int anchor) {
        // An empty panel changes no scroll state and draws nothing; this also keeps the wrap step
        // below from dividing by zero.
        if (this.contentWidth == 0 || this.contentHeight == 0) {
            return;
        }
        // Anchor bits follow the lcdui Graphics constants (1 centre, 8 right, 2 vertical centre,
        // 32 bottom) and become a top-left corner: anchor 1, width 100, x 120 gives left edge 70.
        if (anchor != 0) {
            if ((anchor & 1) == 1) {
                x -= this.width / 2;
            } else if ((anchor & 8) == 8) {
                x -= this.width;
            }
            if ((anchor & 2) == 2) {
                y -= this.height / 2;
            } else if ((anchor & 32) == 32) {
                y -= this.height;
            }
        }
        // Scroll state moves only when not paused, though drawing happens either way; in mode 0
        // the two delays fall by one per paint, the horizontal one only while content is wider
        // than the panel.
        if (!HG.isPaused()) {
            if (this.scrollMode == 0) {
                if (this.contentWidth > this.width) {
                    if (this.scrollXDelay > 0) {
                        this.scrollXDelay--;
                    }
                }
                if (this.scrollYDelay > 0) {
                    this.scrollYDelay--;
                }
            }
            if (this.scrollMode == 1) {
                if (this.targetScrollY < this.scrollY) {
                    // Each paint closes a fraction rates[4] over rates[5] of the gap, at least 1
                    // so small gaps still shrink; with a fraction of 1/4, a gap of 40 moves 10,
                    // then 7.
                    int step = (this.scrollY - this.targetScrollY) * Scroller.rates[4] / Scroller.rates[5];
                    if (step == 0) {
                        step = 1;
                    }
                    this.scrollY -= step;
                }
                if (this.targetScrollY > this.scrollY) {
                    int step = (this.targetScrollY - this.scrollY) * Scroller.rates[4] / Scroller.rates[5];
                    if (step == 0) {
                        step = 1;
                    }
                    this.scrollY += step;
                }
            }
            // Java's remainder keeps the sign, so negatives are shifted up: with contentHeight
            // 100, a scrollY of -30 stays -30 after the remainder and becomes 70.
            if ((this.flags & 2) == 2) {
                this.scrollX %= this.contentWidth;
                this.scrollY %= this.contentHeight;
                if (this.scrollX < 0) {
                    this.scrollX += this.contentWidth;
                }
                if (this.scrollY < 0) {
                    this.scrollY += this.contentHeight;
                }
            } else if ((this.flags & 1) == 1) {
                if (this.scrollX > this.contentWidth) {
                    this.scrollX = -this.contentWidth;
                }
            } else {
                this.scrollX = Draw.clamp(this.scrollX, this.contentWidth - this.width);
                this.scrollY = Draw.clamp(this.scrollY, this.contentHeight - this.height);
                // scrollBy lets the target pass an end; once scrollY reaches that end, the target
                // is pulled back to it so the next scrollBy starts from the edge.
                if (this.scrollMode == 1) {
                    if (this.scrollY <= 0) {
                        this.targetScrollY = 0;
                    }
                    if (this.scrollY >= this.contentHeight - this.height) {
                        this.targetScrollY = this.contentHeight - this.height;
                    }
                }
            }
        }
        // The caller's clip is saved here and restored at the end.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        int clipWidth = graphics.getClipWidth();
        if (this.width <= 0 || this.height <= 0) {
            return;
        }
        graphics.setClip(x, y, this.width, this.height);
        int bottom = this.scrollY + this.height;
        int itemTop = -this.scrollY;
        int halfArrowWidth = Draw.spriteWidth(this.arrowSprite) / 2;
        int arrowHeight = Draw.spriteHeight(this.arrowSprite);
        for (int i = 0; i < this.items.size(); i++) {
            Object item = this.items.elementAt(i);
            int[] layout = (int[]) this.layouts.elementAt(i);
            if (itemTop + layout[2] < 0) {
                itemTop += layout[2];
            } else {
                int itemY = itemTop + y;
                if (item instanceof String) {
                    int itemX;
                    int itemAnchor;
                    // Mask 13 keeps alignment bits 1, 4 and 8: centred items use anchor 17,
                    // right-aligned 24, the rest 20. The centre moves 1 right unless all content
                    // fits with scrollY at or below 0.
                    switch (layout[0] & 13) {
                        case 1:
                            if (this.scrollY <= 0 && this.height >= this.contentHeight - this.scrollY) {
                                itemX = x + (this.width / 2);
                            } else {
                                itemX = x + (this.width / 2) + 1;
                            }
                            itemAnchor = 17;
                            break;
                        case 8:
                            itemX = x + this.width;
                            itemAnchor = 24;
                            break;
                        default:
                            itemX = x;
                            itemAnchor = 20;
                            break;
                    }
                    Draw.drawString(graphics, itemX, itemY, (String) item, layout[3], itemAnchor, layout[4], layout[5], layout[6]);
                }
                if (item instanceof Integer) {
                    int itemX;
                    int itemAnchor;
                    switch (layout[0] & 13) {
                        case 1:
                            if (this.scrollY <= 0 && this.height >= this.contentHeight - this.scrollY) {
                                itemX = x + (this.width / 2);
                            } else {
                                itemX = x + (this.width / 2) + 1;
                            }
                            itemAnchor = 17;
                            break;
                        case 8:
                            itemX = x + this.width;
                            itemAnchor = 24;
                            break;
                        default:
                            itemX = x;
                            itemAnchor = 20;
                            break;
                    }
                    int packed = ((Integer) item).intValue();
                    Draw.drawSprite(graphics, itemX, itemY, packed / 65536, packed & 65535, itemAnchor);
                }
                // Tallies ignore alignment and draw from x: per unlocked row, sprite 143 frame
                // row, the count centred on x + 80, the score right-aligned at x + 160.
                if (item instanceof Tally) {
                    Tally tally = (Tally) item;
                    for (int row = 0; row < 5; row++) {
                        if (HG.sequence.unlocked[row]) {
                            Draw.drawSprite(graphics, x, itemY, 143, row, 20);
                            // Sprite 133 ends 8 left of the centred count: with 3 digits each 6
                            // wide the count starts 9 left of x + 80, so the sprite's right edge
                            // is at x + 63.
                            Draw.drawSprite(graphics, (x + 80) - (((Draw.digitCount(tally.counts[row]) * Draw.spriteWidth(Draw.DIGITS)) / 2) + 8), itemY, 133, 0, 24);
                            Draw.drawNumber(graphics, x + 80, itemY, tally.counts[row], 17);
                            Draw.drawNumber(graphics, x + 160, itemY, tally.scores[row], 24);
                            itemY += 20;
                        }
                    }
                    graphics.setColor(0);
                    graphics.drawLine(x, itemY, x + 160, itemY);
                    int totalY = itemY + 4;
                    // The total row is built right to left from x + 160: the digits, a gap of 2,
                    // sprite 132, then a gap of 6 before sprite 133 frame 1.
                    Draw.drawSprite(graphics, (x + 160) - (Draw.digitCount(tally.total) * Draw.spriteWidth(Draw.DIGITS)) - Draw.spriteWidth(132) - 8, totalY, 133, 1, 24);
                    Draw.drawSprite(graphics, (x + 160) - (Draw.digitCount(tally.total) * Draw.spriteWidth(Draw.DIGITS)) - 2, totalY, 132, 0, 24);
                    Draw.drawNumber(graphics, x + 160, totalY, tally.total, 24);
                }
                if (item instanceof LabeledText) {
                    LabeledText labeledText = (LabeledText) item;
                    int itemX;
                    // Mask 5 keeps only centring and left, so labels have no right alignment;
                    // centring uses measure(), which adds the same widths and gaps drawn below.
                    switch (layout[0] & 5) {
                        case 1:
                            if (this.scrollY <= 0 && this.height >= this.contentHeight - this.scrollY) {
                                itemX = x + (this.width / 2) - labeledText.measure() / 2;
                            } else {
                                itemX = x + (this.width / 2) - labeledText.measure() / 2 + 1;
                            }
                            break;
                        default:
                            itemX = x;
                            break;
                    }
                    int centerY = (layout[2] / 2) + itemY;
                    int textWidth = Draw.textWidth(labeledText.text, Draw.getFont(1));
                    if (textWidth > 0) {
                        Draw.drawString(graphics, itemX, centerY, labeledText.text, 1, 6, 0, 0, 0);
                        itemX += 4;
                        itemX += textWidth;
                    }
                    Draw.drawSprite(graphics, itemX, centerY, 132, labeledText.frame, 6);
                    Draw.drawNumber(graphics, itemX + (Draw.spriteWidth(132) + 4), centerY, labeledText.value, 6);
                }
                itemTop += layout[2];
                if (itemTop > bottom) {
                    break;
                }
            }
        }
        // Arrows draw in a barWidth strip at the left, only when content is taller than the
        // window: frame 5 at the top while scrolled down, frame 6 on the bottom edge while content
        // remains below, both anchored centre-bottom.
        if (this.arrowSprite != 0) {
            graphics.setClip(x, y, Draw.barWidth, this.height);
            if (this.height < this.contentHeight) {
                if (this.scrollY > 0) {
                    Draw.drawSprite(graphics, x + this.arrowOffset + ((halfArrowWidth * 2) / 3), y + arrowHeight, this.arrowSprite, 5, 33);
                }
                if (this.height < this.contentHeight - this.scrollY) {
                    Draw.drawSprite(graphics, x + this.arrowOffset + ((halfArrowWidth * 2) / 3), y + this.height, this.arrowSprite, 6, 33);
                }
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void resetDelays() {
        this.scrollXDelay = 0;
        this.scrollYDelay = 0;
    }

    private ScrollPanel() {
    }

    /**
     * The target may go down to -|step|, and for a positive step one step past the bottom: with
     * contentHeight 300, height 100 and step 20 it stops at 220, and paint pulls it back to 200
     * once scrollY gets there.
     */
    public final void scrollBy(int step) {
        this.scrollMode = 1;
        this.targetScrollY += step;
        if (this.targetScrollY > (this.contentHeight - this.height) + step) {
            this.targetScrollY = (this.contentHeight - this.height) + step;
        }
        if (this.targetScrollY < -Math.abs(step)) {
            this.targetScrollY = -Math.abs(step);
        }
    }
}
