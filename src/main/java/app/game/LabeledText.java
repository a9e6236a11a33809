/*
 * Holds a text, a number and a sprite frame choice for one label row, and measures the width that
 * row takes when drawn.
 */
package app.game;

public final class LabeledText {

    public String text;

    public int value;

    public int frame;

    /**
     * Frame 0 or 1 of sprite 132 is drawn beside the value.
     */
    public LabeledText(String text, int value, boolean firstFrame) {
        this.text = text;
        this.value = value;
        if (firstFrame) {
            this.frame = 0;
        } else {
            this.frame = 1;
        }
    }

    public final int measure() {
        int stringWidth = Draw.textWidth(this.text, Draw.getFont(1));
        // Empty text adds no gap; otherwise 4 follows it, and 4 more follow sprite 132 before the
        // digits.
        if (stringWidth > 0) {
            stringWidth += 4;
        }
        return stringWidth + Draw.spriteWidth(132) + 4 + (Draw.digitCount(this.value) * Draw.spriteWidth(Draw.DIGITS));
    }
}
