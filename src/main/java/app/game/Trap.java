/*
 * Takes tile coordinates by dividing world units by 7680 and registers itself with the collision
 * world when constructed, so it blocks movement from the moment it exists.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * A fixed obstacle of the map (rocks, crates, huts and the like), standing in the collision world.
 */
public final class Trap extends Entity {

	public Trap(int x, int y, int type, CollisionWorld world) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.tileX = x / 7680;
		this.tileY = y / 7680;
		this.layer = 1;
		world.register(this);
	}

	public final void draw(Graphics g, int camX, int camY) {
		Draw.drawSprite(g, (x - camX) * HG.zoomScale / 7680, (y + 3840 - camY) * HG.zoomScale / 7680, 20, type, 33);
	}
}
