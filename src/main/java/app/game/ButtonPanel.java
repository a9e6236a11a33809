/*
 * Handles taps on a panel of sound buttons. A tap inside the panel bounds starts that button's
 * cooldown and plays one of its sounds, unless a cooldown still blocks it. A timers slot above
 * zero counts as running; tap only sets slots and never counts them down. playEventSound is a
 * separate static mapping from event numbers to sounds.
 */
package app.game;

import unnamed.HG;

public final class ButtonPanel {

    /**
     * Indexed by button number; tap writes only slots 0 to 3 and 10 to 12.
     */
    public int[] timers;

    /**
     * Sound choice from the last accepted tap of each of buttons 0 to 3; only the switch in tap
     * reads it.
     */
    private int[] variants;

    private int[] cooldowns = {1500, 1500, 1500, 1500};

    private int[] longCooldowns = {2000, 2000, 2000};

    public ButtonPanel() {
        this.timers = new int[20];
        this.variants = new int[10];
    }

    public final void tap(int button, int x, int y) {
        // Strict comparisons ignore a tap on the border, and the extent is twice panelWidth and
        // panelHeight: with panelX 10 and panelWidth 40, x must lie from 11 to 89.
        if (x <= HG.panelX || y <= HG.panelY || x >= HG.panelX + (HG.panelWidth << 1) || y >= HG.panelY + (HG.panelHeight << 1)) {
            return;
        }
        if (button < 10) {
            // (button / 2) << 1 is the even member of the pair, so tapping 3 checks timers 2 and 3
            // and is blocked while either is running.
            if (this.timers[(button / 2) << 1] > 0 || this.timers[((button / 2) << 1) + 1] > 0) {
                return;
            }
            // Picks one of two sounds for the button; only buttons 0 to 3 have sounds, and
            // cooldowns has four entries, so button of 4 to 9 throws here.
            this.variants[button] = Draw.random(2);
            // Set after the pair check, so this slot also blocks its partner until it falls back
            // to zero.
            this.timers[button] = this.cooldowns[button];
            switch (button) {
                case 0:
                    if (this.variants[button] == 0) {
                        Draw.playSound(14);
                    }
                    if (this.variants[button] == 1) {
                        Draw.playSound(19);
                        return;
                    }
                    return;
                case 1:
                    if (this.variants[button] == 0) {
                        Draw.playSound(11);
                    }
                    if (this.variants[button] == 1) {
                        Draw.playSound(16);
                        return;
                    }
                    return;
                case 2:
                    if (this.variants[button] == 0) {
                        Draw.playSound(13);
                    }
                    if (this.variants[button] == 1) {
                        Draw.playSound(18);
                        return;
                    }
                    return;
                case 3:
                    if (this.variants[button] == 0) {
                        Draw.playSound(12);
                    }
                    if (this.variants[button] == 1) {
                        Draw.playSound(17);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (this.timers[button] <= 0) {
            // longCooldowns has three entries, so only button of 10 to 12 is valid; 11 sets a
            // cooldown but plays nothing.
            this.timers[button] = this.longCooldowns[button - 10];
            switch (button) {
                case 10:
                    Draw.playSound(15);
                    return;
                case 12:
                    Draw.playSound(7);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Events 1 to 4 each have their own sound, events 10 to 12 and 20 to 22 share one, and any
     * other value plays nothing.
     */
    public static void playEventSound(int event) {
        switch (event) {
            case 1:
                Draw.playSound(22);
                return;
            case 2:
                Draw.playSound(24);
                return;
            case 3:
                Draw.playSound(23);
                return;
            case 4:
                Draw.playSound(21);
                return;
            case 10:
            case 11:
            case 12:
            case 20:
            case 21:
            case 22:
                Draw.playSound(20);
                return;
            default:
                return;
        }
    }
}
