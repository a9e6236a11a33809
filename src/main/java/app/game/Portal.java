/*
 * An entity with opening and closing flags and a timer; draw blinks its sprite while either flag
 * is set.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * A gate that Spawner opens on a free tile: it opens over a second, then waits for a unit (types
 * 1 to 3 give that unit their power) or lets a creature through (type 4), and closes.
 */
public final class Portal extends Entity {

	public boolean opening;

	public boolean closing;

	public boolean removed;

	public int timer;

	public int level;

	public Portal(int x, int y, int type, int level) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.level = level;
		this.tileX = x / 7680;
		this.tileY = y / 7680;
		this.opening = true;
		// It starts opening, with the timer at 1000.
		this.timer = 1000;
	}

	public final void draw(Graphics g, int camX, int camY) {
		// While changing state, the sprite shows for ticks 0 to 99, hides for 100 to 199, and so
		// on.
		if (!opening && !closing || HG.tick / 100 % 2 == 0) {
			// Anchor 3 is HCENTER | VCENTER, and types 1 to 4 use frames 0 to 3.
			Draw.drawSprite(g, (x - camX) * HG.zoomScale / 7680, (y - camY) * HG.zoomScale / 7680, 14, type - 1, 3);
		}
	}
}
