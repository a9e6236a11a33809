/*
 * The common fields and the draw contract of everything placed in a level; subclasses fill the
 * fields in their constructors and draw maps them to pixels against the camera.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every entity placed in a level: a position in world units (7680 make one tile), the tile
 * it stands on, its draw layer and the index EntityManager last stored it at.
 */
public abstract class Entity {

	public int x;

	public int y;

	/**
	 * Barracks and Particle start this at 7680, one tile.
	 */
	public int z;

	public int tileX;

	public int tileY;

	public int layer;

	public int type;

	public int group;

	/**
	 * Added to x when Barracks draws.
	 */
	public int drawOffsetX;

	public int drawOffsetY;

	public int index;

	public abstract void draw(Graphics g, int camX, int camY);
}
