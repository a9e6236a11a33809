/*
 * Static menu-screen drawing: tick slides a pattern of diagonal lines, drawBackground paints them
 * in a colour dimmed by a fade value, and the key helpers draw outlined soft-key labels in the
 * bottom corners.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * The menus' moving background and soft-key labels. fadeLevel (255 down to 0) dims the background
 * as a menu fades in; rates[4] / rates[5] is the share of the distance an eased scroll covers per
 * frame.
 */
public final class Scroller {

	public static int fadeLevel = 255;

	public static int[] rates = { 0, 0, 0, 0, 1, 3 };

	private static int offset;

	public static void tick(int ms) {
		// ms / 500 is integer division, so shorter ticks never move it; offset cycles 0 to 23, the
		// line spacing.
		offset = (offset + ms / 500) % 24;
	}

	public static void drawBackground(Graphics g, int fade) {
		int c = Draw.getColor(9);
		// Each channel of colour 9 is lightened by 24 before dimming.
		int r = ((c >> 16) & 255) + 24;
		int gr = ((c >> 8) & 255) + 24;
		int b = (c & 255) + 24;
		// Fade 0 keeps the full colour and 255 gives black; e.g. r 200 at fade 128 gives 200 * 127
		// / 255 = 99.
		g.setColor(r * (255 - fade) / 255, gr * (255 - fade) / 255, b * (255 - fade) / 255);
		// Lines rise at 45 degrees, so starting a screen height to the left still covers the left
		// edge.
		for (int x = offset - Draw.screenHeight; x < Draw.screenWidth; x += 24) {
			g.drawLine(x, Draw.screenHeight, x + Draw.screenHeight, 0);
		}
	}

	public static void drawLeftKey(Graphics g, int icon) {
		// Anchor 36 is LEFT | BOTTOM, the label is string 30 + icon, and style 1 gives it an
		// outline.
		Draw.drawString(g, 2, Draw.screenHeight - 1, Draw.getString(30 + icon), 1, 36, 1, Draw.getColor(14), Draw.getColor(15));
	}

	public static void drawRightKey(Graphics g, int icon) {
		// Anchor 40 is RIGHT | BOTTOM, which mirrors the left key.
		Draw.drawString(g, Draw.screenWidth - 2, Draw.screenHeight - 1, Draw.getString(30 + icon), 1, 40, 1, Draw.getColor(14), Draw.getColor(15));
	}
}
