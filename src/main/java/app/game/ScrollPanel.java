package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Holds a vertical list of text lines, icons, spacers, labels and tallies, each with a layout
 * array whose entry 1 is width and entry 2 is height.
 */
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

    public int flags = 0;

    public int width;

    public int height;

    public int contentHeight;

    private int targetScrollY;

    public int arrowOffset;

    /**
     * Flag bit 1 keeps the string on one line; with bits 1 and 4 both set, items run side by side,
     * so widths add and height is the tallest.
     */
    public final void addText(String str, int[] iArr) {
        int g = Draw.getFontHeight(iArr[3]);
        if ((this.flags & 1) == 1) {
            int stringWidth = Draw.getFont(iArr[3]).stringWidth(str);
            iArr[1] = stringWidth;
            iArr[2] = g;
            this.items.addElement(str);
            this.layouts.addElement(iArr);
            if ((this.flags & 5) == 5) {
                this.contentWidth += stringWidth;
                this.contentHeight = this.contentHeight > g ? this.contentHeight : g;
                return;
            }
            this.contentWidth = this.contentWidth > stringWidth ? this.contentWidth : stringWidth;
            this.contentHeight += g;
            return;
        }
        // Without bit 1 the text is wrapped to the panel width, and all wrapped lines share the
        // same layout array, so later changes to it affect every line.
        String[] lines = Draw.wrapText(str, Draw.getFont(iArr[3]), this.width);
        int i = this.width;
        iArr[1] = i;
        iArr[2] = g;
        int i2 = 0;
        while (i2 < lines.length) {
            this.items.addElement(lines[i2]);
            this.layouts.addElement(iArr);
            i2++;
            this.contentHeight = g + this.contentHeight;
        }
        this.contentWidth = this.contentWidth > i ? this.contentWidth : i;
    }

    public final void addIcon(int i, int[] iArr) {
        int g = Draw.spriteHeight(i);
        int f = Draw.spriteWidth(i);
        // sprite id in the upper 16 bits, frame 0 in the lower
        Integer num = new Integer(i << 16);
        iArr[1] = f;
        iArr[2] = g;
        this.items.addElement(num);
        this.layouts.addElement(iArr);
        this.contentWidth = this.contentWidth > f ? this.contentWidth : f;
        this.contentHeight += g;
    }

    /**
     * A spacer takes its byte value as height and a width of 1.
     */
    public final void addSpacer(Byte size, int[] iArr) {
        byte byteValue = size;
        iArr[1] = 1;
        iArr[2] = byteValue;
        this.items.addElement(size);
        this.layouts.addElement(iArr);
        this.contentWidth = this.contentWidth > 1 ? this.contentWidth : 1;
        this.contentHeight += byteValue;
    }

    public final void addLabel(LabeledText labeledText, int[] iArr) {
        // A label row is as tall as the larger of sprite 132 and a line of font 1.
        int max = Math.max(Draw.spriteHeight(132), Draw.getFontHeight(1));
        int i = this.width;
        iArr[1] = i;
        iArr[2] = max;
        this.items.addElement(labeledText);
        this.layouts.addElement(iArr);
        this.contentWidth = this.contentWidth > i ? this.contentWidth : i;
        this.contentHeight += max;
    }

    public final void addTally(Tally tally, int[] iArr) {
        // A tally is 24 pixels plus 20 per unlocked entry, so three unlocked entries give 84;
        // paint must draw rows with the same spacing.
        int i2 = 24;
        for (int i3 = 0; i3 < 5; i3++) {
            if (HG.sequence.unlocked[i3]) {
                i2 += 20;
            }
        }
        iArr[1] = 160;
        iArr[2] = i2;
        this.items.addElement(tally);
        this.layouts.addElement(iArr);
        this.contentWidth = this.contentWidth > 160 ? this.contentWidth : 160;
        this.contentHeight += i2;
    }

    /**
     * Clears content and the scroll target but keeps scrollX and scrollY, which paint clamps on
     * its next call.
     */
    public final void reset(int i, int i2, int i3) {
        this.flags = i3;
        this.width = i;
        this.height = i2;
        this.items.removeAllElements();
        this.layouts.removeAllElements();
        this.contentWidth = 0;
        this.contentHeight = 0;
        this.targetScrollY = 0;
    }

    public ScrollPanel(int i, int i2) {
        this.flags = 0;
        this.width = i;
        this.height = i2;
        this.arrowSprite = 2;
        this.items = new Vector(10, 10);
        this.layouts = new Vector(10, 10);
        this.scrollMode = 0;
        this.targetScrollY = 0;
    }

    /**
     * Anchor bit 1 centres horizontally and bit 8 right-aligns; bit 2 centres vertically and bit
     * 32 bottom-aligns. Empty content draws nothing.
     */
    public final void paint(Graphics graphics, int i, int i2, int i3) {
        if (this.contentWidth == 0 || this.contentHeight == 0) {
            return;
        }
        if (i3 != 0) {
            if ((i3 & 1) == 1) {
                i -= this.width / 2;
            } else if ((i3 & 8) == 8) {
                i -= this.width;
            }
            if ((i3 & 2) == 2) {
                i2 -= this.height / 2;
            } else if ((i3 & 32) == 32) {
                i2 -= this.height;
            }
        }
        if (!HG.isPaused()) {
            if (this.scrollMode == 0) {
                if (this.contentWidth > this.width) {
                    if (this.scrollXDelay > 0) {
                        this.scrollXDelay--;
                    } else {
                        this.scrollX = this.scrollX;
                    }
                }
                if (this.scrollYDelay > 0) {
                    this.scrollYDelay--;
                } else {
                    this.scrollY = this.scrollY;
                }
            }
            if (this.scrollMode == 1) {
                // Eases toward the target by a fraction of the remaining distance, with a minimum
                // step of 1 so it never stalls short of the target.
                if (this.targetScrollY < this.scrollY) {
                    int i4 = (this.scrollY - this.targetScrollY) * Scroller.rates[4] / Scroller.rates[5];
                    if (i4 == 0) {
                        i4 = 1;
                    }
                    this.scrollY -= i4;
                }
                if (this.targetScrollY > this.scrollY) {
                    int i5 = (this.targetScrollY - this.scrollY) * Scroller.rates[4] / Scroller.rates[5];
                    if (i5 == 0) {
                        i5 = 1;
                    }
                    this.scrollY += i5;
                }
            }
            // Bit 2 wraps the scroll around the content; the added correction keeps a negative
            // remainder within 0 and the content size.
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
                // When not wrapping, the scroll is clamped to the content overflow, and the target
                // is pinned at either end so easing stops there.
                this.scrollX = Draw.clamp(this.scrollX, this.contentWidth - this.width);
                this.scrollY = Draw.clamp(this.scrollY, this.contentHeight - this.height);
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
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        int clipWidth = graphics.getClipWidth();
        int savedClipX = clipX;
        int savedClipY = clipY;
        if (i2 < 0) {
            clipY = i2;
        }
        if (i < 0) {
            clipX = i;
        }
        int max = Math.max(clipX, i);
        int max2 = Math.max(clipY, i2);
        int min = Math.min(clipY - i + clipWidth, this.width);
        int min2 = Math.min(clipY - i2 + clipHeight, this.height);
        int i6 = this.width;
        int i7 = this.height;
        if (i6 <= 0 || i7 <= 0) {
            return;
        }
        // Clips drawing to the panel; the caller's clip saved above is restored at the end.
        graphics.setClip(i, i2, i6, i7);
        int i8 = this.scrollY + i7;
        int i9 = -this.scrollY;
        int halfArrowWidth = Draw.spriteWidth(this.arrowSprite) / 2;
        int arrowHeight = Draw.spriteHeight(this.arrowSprite);
        for (int i10 = 0; i10 < this.items.size(); i10++) {
            Object elementAt = this.items.elementAt(i10);
            int[] iArr = (int[]) this.layouts.elementAt(i10);
            // Items that lie wholly above the visible area are skipped but still advance the
            // running y.
            if (i9 + iArr[2] < 0) {
                i9 += iArr[2];
            } else {
                int i11 = i9 + i2;
                if (elementAt instanceof String) {
                    int x;
                    int anchor;
                    switch (iArr[0] & 13) {
                        case 1:
                            // When all content fits, centred items sit one pixel left of where
                            // they go while scrolling.
                            if (this.scrollY <= 0 && i7 >= this.contentHeight - this.scrollY) {
                                x = i + (i6 / 2);
                            } else {
                                x = i + (i6 / 2) + 1;
                            }
                            anchor = 17;
                            break;
                        case 8:
                            if (this.scrollY <= 0 && i7 >= this.contentHeight - this.scrollY) {
                                x = i + i6;
                            } else {
                                x = i + i6;
                            }
                            anchor = 24;
                            break;
                        default:
                            x = i;
                            anchor = 20;
                            break;
                    }
                    Draw.drawString(graphics, x, i11, (String) elementAt, iArr[3], anchor, iArr[4], iArr[5], iArr[6]);
                }
                if (elementAt instanceof Integer) {
                    int x;
                    int anchor;
                    switch (iArr[0] & 13) {
                        case 1:
                            if (this.scrollY <= 0 && i7 >= this.contentHeight - this.scrollY) {
                                x = i + (i6 / 2);
                            } else {
                                x = i + (i6 / 2) + 1;
                            }
                            anchor = 17;
                            break;
                        case 8:
                            if (this.scrollY <= 0 && i7 >= this.contentHeight - this.scrollY) {
                                x = i + i6;
                            } else {
                                x = i + i6;
                            }
                            anchor = 24;
                            break;
                        default:
                            x = i;
                            anchor = 20;
                            break;
                    }
                    int intValue = ((Integer) elementAt).intValue();
                    // The value packs sprite id in the upper 16 bits and frame in the lower, as
                    // written by addIcon.
                    Draw.drawSprite(graphics, x, i11, intValue / 65536, intValue & 65535, anchor);
                }
                if (elementAt instanceof Tally) {
                    Tally tally = (Tally) elementAt;
                    // Rows are 20 pixels apart, matching the height that addTally reserves per
                    // unlocked entry.
                    for (int i14 = 0; i14 < 5; i14++) {
                        if (HG.sequence.unlocked[i14]) {
                            Draw.drawSprite(graphics, i, i11, 143, i14, 20);
                            Draw.drawSprite(graphics, (i + 80) - (((Draw.digitCount(tally.counts[i14]) * Draw.spriteWidth(131)) / 2) + 8), i11, 133, 0, 24);
                            Draw.drawNumber(graphics, i + 80, i11, tally.counts[i14], 17);
                            Draw.drawNumber(graphics, i + 160, i11, tally.scores[i14], 24);
                            i11 += 20;
                        }
                    }
                    graphics.setColor(0);
                    graphics.drawLine(i, i11, i + 160, i11);
                    int totalY = i11 + 4;
                    Draw.drawSprite(graphics, (i + 160) - (Draw.digitCount(tally.total) * Draw.spriteWidth(131)) - Draw.spriteWidth(132) - 8, totalY, 133, 1, 24);
                    Draw.drawSprite(graphics, (i + 160) - (Draw.digitCount(tally.total) * Draw.spriteWidth(131)) - 2, totalY, 132, 0, 24);
                    Draw.drawNumber(graphics, i + 160, totalY, tally.total, 24);
                }
                if (elementAt instanceof LabeledText) {
                    LabeledText labeledText = (LabeledText) elementAt;
                    int x;
                    switch (iArr[0] & 5) {
                        case 1:
                            if (this.scrollY <= 0 && i7 >= this.contentHeight - this.scrollY) {
                                x = i + (i6 / 2) - labeledText.measure() / 2;
                            } else {
                                x = i + (i6 / 2) - labeledText.measure() / 2 + 1;
                            }
                            break;
                        default:
                            x = i;
                            break;
                    }
                    int i15 = (iArr[2] / 2) + i11;
                    int textWidth = Draw.textWidth(labeledText.text, Draw.getFont(1));
                    if (textWidth > 0) {
                        Draw.drawString(graphics, x, i15, labeledText.text, 1, 6, 0, 0, 0);
                        x += 4;
                        x += textWidth;
                    }
                    Draw.drawSprite(graphics, x, i15, 132, labeledText.mode, 6);
                    Draw.drawNumber(graphics, x + (Draw.spriteWidth(132) + 4), i15, labeledText.value, 6);
                }
                i9 += iArr[2];
                // Stops once the running y passes the bottom of the view, so items below it are
                // not drawn.
                if (i9 > i8) {
                    break;
                }
            }
        }
        if (this.arrowSprite != 0) {
            graphics.setClip(i, i2, Draw.barWidth, i7);
            // Up and down arrows show only when content overflows and more lies in that direction.
            if (this.height < this.contentHeight) {
                if (this.scrollY > 0) {
                    Draw.drawSprite(graphics, i + this.arrowOffset + ((halfArrowWidth * 2) / 3), i2 + arrowHeight, this.arrowSprite, 5, 33);
                }
                if (this.height < this.contentHeight - this.scrollY) {
                    Draw.drawSprite(graphics, i + this.arrowOffset + ((halfArrowWidth * 2) / 3), ((i2 + i7) - arrowHeight) + arrowHeight, this.arrowSprite, 6, 33);
                }
            }
        }
        graphics.setClip(savedClipX, savedClipY, clipWidth, clipHeight);
    }

    public final void resetDelays() {
        this.scrollXDelay = 0;
        this.scrollYDelay = 0;
    }

    private ScrollPanel() {
    }

    /**
     * Sets the target and switches to eased scrolling; the target may overshoot either end by up
     * to the step size and is then pinned back by paint.
     */
    public final void scrollBy(int i) {
        this.scrollMode = 1;
        this.targetScrollY += i;
        if (this.targetScrollY > (this.contentHeight - this.height) + i) {
            this.targetScrollY = (this.contentHeight - this.height) + i;
        }
        if (this.targetScrollY < -Math.abs(i)) {
            this.targetScrollY = -Math.abs(i);
        }
    }
}
